/*
 * Holds one role: its ID, name, description, home page, type code and level. Roles sort by numeric
 * ID through compareTo, so a sorted collection of roles comes out in ascending ID order.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 角色类，对应业务表：TBL_SYS_ROLES
 */
public class RoleBean implements Serializable, Comparable<RoleBean> {

    private static final long serialVersionUID = -7264031985527480136L;

    private Long roleID;
    private String roleName;
    private String roleDesc;
    private String homePage;
    /** 1：页面新建；2：经DAO新增 */
    private String roleType;
    /**
     * This is an Integer, so it is null until set, and unboxing it without a check throws.
     */
    private Integer roleLevel;

    public Long getRoleID() {
        return roleID;
    }

    public void setRoleID(Long roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleDesc() {
        return roleDesc;
    }

    public void setRoleDesc(String roleDesc) {
        this.roleDesc = roleDesc;
    }

    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public Integer getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * 按角色标识排序
     */
    public int compareTo(RoleBean other) {
        // Long.compareTo orders numerically, so ID 3 sorts before ID 10; a null roleID on either
        // side throws NullPointerException.
        return roleID.compareTo(other.roleID);
    }
}
