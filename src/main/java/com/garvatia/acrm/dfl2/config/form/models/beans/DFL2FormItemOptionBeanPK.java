package com.garvatia.acrm.dfl2.config.form.models.beans;

import java.io.Serializable;

/**
 * Composite key of an option: its id plus the owning form item's id. Two keys are equal when
 * both the id and the form item id are equal.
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

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof DFL2FormItemOptionBeanPK))
		{
			return false;
		}
		DFL2FormItemOptionBeanPK other = (DFL2FormItemOptionBeanPK) obj;
		return (id == null ? other.id == null : id.equals(other.id))
			&& (formItemID == null ? other.formItemID == null : formItemID.equals(other.formItemID));
	}

	@Override
	public int hashCode()
	{
		int result = 31 + (id == null ? 0 : id.hashCode());
		return 31 * result + (formItemID == null ? 0 : formItemID.hashCode());
	}
}
