/*
 * Builds the XML string a DHX left-side menu tree reads from a list of tree nodes. The public
 * method sorts the nodes, then makes one pass over the whole list per ID length (2, 4, 6 and so
 * on), so a parent element exists before editDoc attaches its children. editDoc adds an item
 * element under the parent found by ID, falling back to the root tree element whose ID is 0, and
 * adds a url userdata child for function and repository nodes.
 */
package com.garvatia.acrm.commons.menu;

import com.garvatia.acrm.accredit.model.beans.FunctionBean;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;

import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DHXMenuUtil {
	/**
	 * 输入节点集合,输出该节点转换成DHX左侧菜单所要求格式的XML文档的字符串
	 * 节点先排序，再按节点ID长度逐层加入文档，即第n层的节点先于第n+1层的节点
	 * 
	 * @param nodeList
	 *            一个存放树节点对象的集合，即TreeNode
	 * @return 返回一个XML的字符串，注意：该串中包括'"'；nodeList为空时返回null
	 * 
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String convertTreeListToXMLString(List nodeList) {
		if (null == nodeList || nodeList.size() == 0) {
			// 如果为nodeList为空，返回null
			return null;
		}
		// The sort fixes sibling order: each level pass walks the list from index 0, so the
		// children of one parent are appended in the nodes' natural order.
		Collections.sort(nodeList);
		
		Document document = DocumentHelper.createDocument();
		
		Element rootElement = document.addElement("tree");
		rootElement.addAttribute("id", "0");
		// Both spellings are set on every element: lower-case id is what the DHX output carries,
		// while dom4j's elementByID finds elements by the upper-case ID attribute, which editDoc
		// relies on.
		rootElement.addAttribute("ID", "0");
        int level = 2;// 从2位长度的节点ID开始，每层增加2位
		// Every ID length must be a multiple of 2, because size drops only for matched lengths.
		// For example, a top-level knowledge class 01 is placed at level 2 and 0101 at level 4.
		int size = nodeList.size();
		TreeNode orgNode = null;
		// 层序遍历
		while (size > 0) {// 当节点个数为0时，停止查找
			// 从第一级开始查找
			for (int i = 0; i < nodeList.size(); i++) {
				orgNode = (TreeNode)nodeList.get(i);

				// 如果找到本层的节点信息,将其加入到document中
				if (orgNode.getNodeID().length() == level) {
					editDoc(document, orgNode);

					// 已处理的节点计数减一
					size--;
				}
			}

			// 到下一级继续查找
			level += 2;
		}
		
		String funcTreeXML = document.asXML();
		// 去除其中的换行字符
		funcTreeXML=funcTreeXML.replace("\n", "");
		funcTreeXML=funcTreeXML.replace("\r", "");
		return funcTreeXML;
	}


	/**
	 * 对Document进行编辑
	 * 
	 * @param orgNode
	 *            权限树节点
	 * */
	@SuppressWarnings("unchecked")
	private static void editDoc(Document document, TreeNode orgNode) {
		// A parent is found only if an earlier, shorter-ID pass already added it; a node whose
		// parent ID matches no element is hung under the root.
		Element parentElement = document.elementByID(orgNode.getParentID());
		if (null == parentElement) {
			// 处理第一级的节点
			parentElement = document.elementByID("0");
		}
		Element childNode = parentElement.addElement("item");
		childNode.addAttribute("id", orgNode.getNodeID());
		childNode.addAttribute("ID", orgNode.getNodeID());
		childNode.addAttribute("text", orgNode.getNodeName());
		if (orgNode instanceof FunctionBean){
			FunctionBean funcNode=(FunctionBean)orgNode;
			if(null != funcNode.getFuncURL() && funcNode.getFuncURL().length()>0&& !"null".equals(funcNode.getFuncURL()))
			{
				// 处理包含有url的节点
				Element userDataEle = childNode.addElement("userdata");
				userDataEle.addAttribute("name", "url");
				userDataEle.addText(funcNode.getFuncURL());
			}
		}else if(orgNode instanceof RepositoryClassBean){
			//处理菜单树最末端子菜单的url
			Element userDataEle = childNode.addElement("userdata");
			userDataEle.addAttribute("name", "url");
			userDataEle.addText("/acrm/repository/itemView.action?nodeID="+orgNode.getNodeID());
		}	

		// 根节点下的第一个节点被设为select状态
		if (parentElement.attributeValue("ID").equals("0")
				&& parentElement.elements().size() <= 1) {
			childNode.addAttribute("call", "1");
			childNode.addAttribute("select", "1");
		}
	}
}
