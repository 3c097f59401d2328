package com.garvatia.acrm.commons.menu;

/**
 * 左侧菜单树装载器抽象类
 */
public abstract class MenuTreeLoader {

	/**
	 * 载入XML格式的树
	 */
	public abstract String loadXMLTree(String loginID);

}
