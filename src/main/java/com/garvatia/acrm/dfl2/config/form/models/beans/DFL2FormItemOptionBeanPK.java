package com.garvatia.acrm.dfl2.config.form.models.beans;

import java.io.Serializable;

/**
 * Composite key of an option: its id plus the owning form item's id. No equals or hashCode is
 * defined, so two keys are equal only when they are the same object.
 */
public class DFL2FormItemOptionBeanPK implements Serializable 
{
	private static final long serialVersionUID = 2945697541590852743L;
	
	private String id = null;
	
	private Long formItemID = null;

	public DFL2FormItemOptionBeanPK()
	{
		super();
	}
	
	public DFL2FormItemOptionBeanPK(String id, Long formItemID)
	{
		super();
		
		this.id = id;
		this.formItemID = formItemID;
	}

	/**
	 * @return the id
	 */
	public String getId() 
	{
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) 
	{
		this.id = id;
	}

	/**
	 * @return the formItemID
	 */
	public Long getFormItemID() 
	{
		return formItemID;
	}

	/**
	 * @param formItemID the formItemID to set
	 */
	public void setFormItemID(Long formItemID) 
	{
		this.formItemID = formItemID;
	} 
}
