/*
 * Region tree node that adds telephone dialing data to the inherited TreeNode: international and
 * city dialing codes, a postal code, current and old phone-number lengths, and an extension-rules
 * string. Each of these is a plain property with a getter and a setter.
 */
package com.garvatia.acrm.config.model;

import com.garvatia.acrm.commons.tree.model.TreeNode;

/**
 * 地域树节点对象
 *
 */
public class RegionBean extends TreeNode{
    /**
     * Fixed serialization version; changing it makes previously serialized RegionBean instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = -3287279696931113483L;
    
    /** 国际拨号码 */
    private String iddCode              = null;
    
    /** 城市号码 */
    private String dddCode              = null;
    
    /**
     * 邮编
     */
    private String postCode             = null;
    
    /**
     * 号码长度
     */
    private Integer phoneLen            = null;

    /**
     * 老号码长度
     */
    private Integer oldPhoneLen            = null;
    
    /**
     * 延伸规则
     */
    private String extendRules          = null;
    
    
    public String getIddCode() {
        return iddCode;
    }

    public void setIddCode(String iddCode) {
        this.iddCode = iddCode;
    }

    public String getDddCode() {
        return dddCode;
    }

    public void setDddCode(String dddCode) {
        this.dddCode = dddCode;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    /**
     * Boxed Integer that is null when unset; callers that unbox it or oldPhoneLen must check for
     * null first.
     */
    public Integer getPhoneLen() {
        return phoneLen;
    }

    public void setPhoneLen(Integer phoneLen) {
        this.phoneLen = phoneLen;
    }
    
    public Integer getOldPhoneLen() {
		return oldPhoneLen;
	}

	public void setOldPhoneLen(Integer oldPhoneLen) {
		this.oldPhoneLen = oldPhoneLen;
	}

	public String getExtendRules() {
        return extendRules;
    }

    public void setExtendRules(String extendRules) {
        this.extendRules = extendRules;
    }
}
