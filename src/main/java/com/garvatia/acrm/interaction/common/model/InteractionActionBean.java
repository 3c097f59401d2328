package com.garvatia.acrm.interaction.common.model;

import java.io.Serializable;

/**
 * 联系处理动作实体类，InteractionBean的动作列表元素.
 */
public class InteractionActionBean implements Serializable {
	private static final long serialVersionUID = 3650873716417620415L;

	/** 主键：联系ID＋动作顺序. */
	private InteractionActionPK pk = null;

	public InteractionActionBean() {
		this.pk = new InteractionActionPK();
	}

	/**
	 * @return the pk
	 */
	public InteractionActionPK getPk() {
		return pk;
	}

	/**
	 * @param pk
	 *            the pk to set
	 */
	public void setPk(InteractionActionPK pk) {
		this.pk = pk;
	}
}
