/*
 * Adds to a tree node the data a permission function needs: its URL and icon, the menu, portal and
 * checked flags held as strings, the DOM element describing it, and two integer type codes. Every
 * field starts null and is only set and read through plain accessors.
 */
package com.garvatia.acrm.accredit.model.beans;

import com.garvatia.acrm.commons.tree.model.TreeNode;

/**
 * 应用功能节点
 *
 */
public class FunctionBean extends TreeNode {

	private static final long serialVersionUID = -8396459044532162139L;

	/**功能节点URL路径**/
	private String funcURL = null;
	/**是否菜单(0-不是 1-是)**/
	private String isMenu = null;
	/**是否门户功能(0-不是 1-是)**/
	private String isPortal = null;
	/**是否选定**/
	private String isChecked = null;
	/**该权限节点XML文档描述对象**/
	private org.dom4j.Element domElement = null;
	
	/**图标地址**/
	private String iconURL = null;
	
	/**视图类型 0==URL OR 1==HTML **/
	private Integer viewType = null;
	/**实现类型 0==NODE OR 1==JSP **/
	private Integer implType = null;
	
	
	
	public String getIconURL() {
		return iconURL;
	}
	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
	public Integer getImplType() {
		return implType;
	}
	public void setImplType(Integer implType) {
		this.implType = implType;
	}
	public Integer getViewType() {
		return viewType;
	}
	public void setViewType(Integer viewType) {
		this.viewType = viewType;
	}
	public String getFuncURL() {
		return funcURL;
	}
	public void setFuncURL(String funcURL) {
		this.funcURL = funcURL;
	}
	public String getIsMenu() {
		return isMenu;
	}
	public void setIsMenu(String isMenu) {
		this.isMenu = isMenu;
	}
	/**
	 * AuthorToken.setUserFuncs compares this value and getIsMenu with "1". Any other value,
	 * including null, keeps the function out of the portal map.
	 */
	public String getIsPortal() {
		return isPortal;
	}
	public void setIsPortal(String isPortal) {
		this.isPortal = isPortal;
	}
	public String getIsChecked() {
		return isChecked;
	}
	public void setIsChecked(String isChecked) {
		this.isChecked = isChecked;
	}
	public org.dom4j.Element getDomElement() {
		return domElement;
	}
	public void setDomElement(org.dom4j.Element domElement) {
		this.domElement = domElement;
	}	
}
