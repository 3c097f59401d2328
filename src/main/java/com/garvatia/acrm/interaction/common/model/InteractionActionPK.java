/*
 * Composite key for one processing action, made of an interaction ID plus the action's position in
 * that interaction's order. Two keys are equal when both fields match, and nulls count as equal to
 * nulls; hashCode is derived from the same two fields so the key behaves consistently in hash
 * collections.
 */
package com.garvatia.acrm.interaction.common.model;

import java.io.Serializable;

/**
 * 处理动作实体主键类.
 */
public class InteractionActionPK implements Serializable {
	private static final long serialVersionUID = -1712951344174235346L;
	/** 动作列表对应的业务ID */
	private String interactionID = null;
	/** 动作顺序 */
	private Integer actionOrder = null;

	public InteractionActionPK() {
		super();
	}

	public InteractionActionPK(String interactionID, Integer actionOrder) {
		super();
		this.interactionID = interactionID;
		this.actionOrder = actionOrder;
	}

	/**
	 * @return the interactionID
	 */
	public String getInteractionID() {
		return interactionID;
	}

	/**
	 * @param interactionID the interactionID to set
	 */
	public void setInteractionID(String interactionID) {
		this.interactionID = interactionID;
	}

	/**
	 * @return the actionOrder
	 */
	public Integer getActionOrder() {
		return actionOrder;
	}

	/**
	 * @param actionOrder the actionOrder to set
	 */
	public void setActionOrder(Integer actionOrder) {
		// Both setters change the hash, so don't modify a key while it sits in a hash-based
		// collection.
		this.actionOrder = actionOrder;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing exact classes means a subclass instance never equals this class.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		InteractionActionPK other = (InteractionActionPK) obj;
		return (interactionID == null ? other.interactionID == null : interactionID.equals(other.interactionID))
				&& (actionOrder == null ? other.actionOrder == null : actionOrder.equals(other.actionOrder));
	}

	@Override
	public int hashCode() {
		// Example: with both fields null, the result is 31 * (31 * 17 + 0) + 0 = 16337.
		int result = 17;
		result = 31 * result + (interactionID == null ? 0 : interactionID.hashCode());
		result = 31 * result + (actionOrder == null ? 0 : actionOrder.hashCode());
		return result;
	}
}
