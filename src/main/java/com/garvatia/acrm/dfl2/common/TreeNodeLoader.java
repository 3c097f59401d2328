/*
 * Supplies child option lists and name lookups from a generic tree table, overriding the two
 * DFL2OptionListHandler hooks. Each call parses params for tableCode and columnPrefix and reads
 * through the treeService bean fetched from the Spring context. loadOptionList finds the parent ID
 * the same way as OptionBeanLoader, by trimming two characters from the field value, then converts
 * each child TreeNode into a DFL2OptionBean. parseOptionName returns the node's name as stored,
 * with no locale applied.
 */
package com.garvatia.acrm.dfl2.common;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.services.DFL2OptionListHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreeNodeLoader extends DFL2OptionListHandler {

	private static final long serialVersionUID = -3968178858119050727L;

	/**
	 * 读取下级选项列表
	 * @param fieldValue 字段的eValue
	 * @param params 选项列表加载参数
	 * @return List<DFL2OptionBean> 选项列表
	 * @throws Exception 
	 */
	@Override
	public List<DFL2OptionBean> loadOptionList(String fieldValue, String params) throws Exception {

		// This is only a null-or-empty check, so a whitespace-only params string still gets
		// parsed, unlike parseOptionName which uses Tools.isBlank.
		if(params == null || params.length() == 0) 
			return null;

		Map<String, String> paramMap = DFL2Util.getParamMapFromStr(params);
		
		String tableCode = paramMap.get("tableCode");
		String columnPrefix = paramMap.get("columnPrefix");
		String parentID = paramMap.get("parentID");
		
		if(Tools.isBlank(tableCode)) 
			return null;
		
		if(Tools.isBlank(columnPrefix)) 
			return null;
		
		// 设定主键值
		if(Tools.isBlank(parentID) && !Tools.isBlank(fieldValue)) {
			// "0102" gives parent "01"; a two-character value gives the root "0".
			if(fieldValue.length() == 2) {
				parentID = "0";
			}
			else {
				parentID = fieldValue.substring(0, fieldValue.length()-2);
			}
		}
		
		// 主键为空
		if(Tools.isBlank(parentID)) 
			return null;
		
		// 获取下级层次关系树
		List<DFL2OptionBean> optionList = null;
		ITreeService treeService = (ITreeService)SpringContextUtil.getBean("treeService");
		List<TreeNode> nodeList = treeService.getChildrens(tableCode, columnPrefix, parentID);
		// When there are no children the result stays null rather than becoming an empty list.
		if(nodeList != null && nodeList.size()>0) {
			optionList = new ArrayList<DFL2OptionBean>();
			for(int iIdx=0; iIdx<nodeList.size(); iIdx++) {
				// Every converted option gets 0L as its first argument, whatever table it came
				// from.
				DFL2OptionBean optionBean = DFL2Util.convertTreeNodeToOption(0L, nodeList.get(iIdx));
				optionList.add(optionBean);
			}
		}		
		
		return optionList;
	}

	/**
	 * 转换选项ID到选项名称
	 * @param optionID 选项ID
	 * @param params 选项列表加载参数
	 * @return String 翻译后的选项名称
	 * @throws Exception 
	 */
	@Override
	public String parseOptionName(String optionID, String params) throws Exception {

		if(Tools.isBlank(params)) 
			return optionID;

		Map<String, String> paramMap = DFL2Util.getParamMapFromStr(params);
		
		String tableCode = paramMap.get("tableCode");
		String columnPrefix = paramMap.get("columnPrefix");
		
		// Only tableCode is required here, so a missing columnPrefix is passed to getNode as null.
		if(Tools.isBlank(tableCode)) 
			return null;
		
		String optionName = optionID;
		ITreeService treeService = (ITreeService)SpringContextUtil.getBean("treeService");
		TreeNode node = treeService.getNode(tableCode, columnPrefix, optionID);
		
		if(node != null) {
			// Falls back to the raw ID when no node matches.
			optionName = node.getNodeName();
		}

		return optionName;
	}

}
