/*
 * Serves a self-referencing tree table whose table name and column prefix arrive as the request
 * parameters tableCode and columnPrefix, and lets a page browse, view, add, modify and delete its
 * nodes. Each action method reads its parameters through ServletActionContext, calls the injected
 * tree, JDBC, DFL2 form and accredit services, and hands the results to the view as request
 * attributes. It then returns a result name, or returns null after writing XML itself. Columns are
 * found by convention: prefix plus "_ID", "_NAME", "_ORDER" and "_CODE", together with PARENT_ID,
 * and a blank parent ID falls back to "0" for the root. Exceptions inside the action bodies are
 * caught and become the "error" result.
 */
package com.garvatia.acrm.commons.tree.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.tree.TreeUtil;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.dfl2.view.form.services.IDFL2FormInstanceService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Covers the raw List that getChildrens returns in queryChildrens.
 */
@SuppressWarnings("rawtypes")
public class NewTreeAction extends ActionSupport
{
	private static final long serialVersionUID = 1099080430024063009L;

	/** 树型结构自关联操作接口 */
	private ITreeService treeService	= null;
	/** JDBC执行服务接口 */
	private IJDBCService jdbcService	= null;
	/** 系统权限控制服务接口 */
	private IAccreditService accreditService	= null;
	/** DFL2表单操作接口 */
	private IDFL2FormService dfl2FormService = null;
	/** DFL2录入表单操作接口 */
	private IDFL2FormInstanceService dfl2FormInstanceService = null;
	
	/**
	 * The services are supplied only through these setters, and every action method uses them
	 * without a null check, so all five must be set before a request is handled.
	 */
	public ITreeService getTreeService()
	{
		return treeService;
	}

	public void setTreeService(ITreeService treeService)
	{
		this.treeService = treeService;
	}
	
	public IJDBCService getJdbcService()
	{
		return jdbcService;
	}

	public void setJdbcService(IJDBCService jdbcService)
	{
		this.jdbcService = jdbcService;
	}

	public IAccreditService getAccreditService()
	{
		return accreditService;
	}

	public void setAccreditService(IAccreditService accreditService)
	{
		this.accreditService = accreditService;
	}
	
	public IDFL2FormService getDfl2FormService() 
	{
		return dfl2FormService;
	}

	public void setDfl2FormService(IDFL2FormService dfl2FormService) 
	{
		this.dfl2FormService = dfl2FormService;
	}

	public IDFL2FormInstanceService getDfl2FormInstanceService()
	{
		return dfl2FormInstanceService;
	}

	public void setDfl2FormInstanceService(IDFL2FormInstanceService dfl2FormInstanceService)
	{
		this.dfl2FormInstanceService = dfl2FormInstanceService;
	}

	/**
	 * 树型结构异步加载机构节点树
	 */
	public String treeMeanAsyn() throws Exception 
	{
		// Writes one level of children as XML straight to the response and returns null, so no
		// view is rendered; any failure instead returns "error" with the message in
		// PAGE_ERROR_MESSAGE.
		HttpServletRequest request = ServletActionContext.getRequest();

		//树的表名、前缀（字段前缀）
		String tableCode	= request.getParameter("tableCode");
		String columnPrefix	= request.getParameter("columnPrefix");
		//父节点ID
		String parentID		= request.getParameter("id");
		// A missing id means the first load, so the children of the root parent "0" are returned.
		if(Tools.isBlank( parentID ))
		{
			parentID = "0";
		}
		

		try
		{
			// Both values are pasted unquoted into the SQL text below as table and column names,
			// so each must pass isSqlIdentifier; the exception is caught below and becomes the
			// error result.
			if(!isSqlIdentifier(tableCode) || !isSqlIdentifier(columnPrefix))
			{
				throw new IllegalArgumentException("Invalid tableCode or columnPrefix");
			}
			List<TreeNode> nodeList	= new ArrayList<TreeNode>();
			// Maps node ID to child count, filled only for nodes that have at least one child; the
			// XML loop looks nodes up by ID here to choose folder or leaf icons.
			Map<String, Integer> isHasChildren = new HashMap<String, Integer>();
			
			//计算是否有子节点：COUNT() AS NUMCOUNT
			StringBuilder sbSql = new StringBuilder(256);
			sbSql.append("SELECT o.*,");
			// A correlated subquery counts the rows whose PARENT_ID equals each row's own ID; for
			// prefix ORG this reads "WHERE PARENT_ID=o.ORG_ID" and is returned as NUMCOUNT.
			sbSql.append(" (SELECT COUNT(*) FROM ").append(tableCode)
					.append(" WHERE PARENT_ID=o.").append(columnPrefix + "_ID").append(") AS NUMCOUNT");
			sbSql.append(" FROM ").append(tableCode).append(" AS o");
			//单引号转义，防止SQL注入
			sbSql.append(" WHERE o.PARENT_ID = '").append(parentID.replace("'", "''")).append("'");
			sbSql.append(" ORDER BY o.").append(columnPrefix + "_ORDER");
			List<Map<String, Object>> allNodeMapList = jdbcService.selectForList(sbSql.toString());
			if(allNodeMapList!=null && allNodeMapList.size()>0){
				for(int iIdx=0; iIdx<allNodeMapList.size(); iIdx++){
					Map<String, Object> treeNodeMap = allNodeMapList.get(iIdx);
					// The ID and count are read from the row map under the same column names used
					// in the SQL, so the map keys must match prefix + "_ID" and "NUMCOUNT"
					// exactly.
					String treeNodeID = String.valueOf(treeNodeMap.get(columnPrefix + "_ID"));
					String childTreeCount = String.valueOf(treeNodeMap.get("NUMCOUNT"));
					TreeNode node = getTreeNodeRecord(tableCode, columnPrefix, treeNodeMap);
					nodeList.add(node);
					
					//是否有子节点
					if(Integer.valueOf(childTreeCount)>0){
						isHasChildren.put(treeNodeID, Integer.valueOf(childTreeCount));
					}
				}
			}
			
			//得到父节点
			TreeNode parentTreeNode = treeService.getNode(tableCode, columnPrefix, parentID);
			//将查询结果转换为XML格式
			Document document = DocumentHelper.createDocument();
	        // 创建根节点
	        Element parentElement = document.addElement("tree");
	        //树根加入<item></item>
	        if("0".equals(parentID)){
	        	// For the root level the <tree> element gets the placeholder id -1, and a nested
	        	// <item> becomes the parent element, so the root row shows as one visible top
	        	// item. For deeper levels the children go directly under <tree>, which carries the
	        	// parent's ID.
	        	parentElement.addAttribute("id", String.valueOf(-1));
	        	parentElement.addAttribute("ID", String.valueOf(-1));
	            parentElement = parentElement.addElement("item");
	        }
	        //父节点赋值
	        if(parentTreeNode != null)
	        {
	        	// When no row exists for parentID, the element keeps no ID of its own, and the
	        	// first-level check below reads the ID attribute once any child is present.
	        	parentElement.addAttribute("id", parentTreeNode.getNodeID());
	        	parentElement.addAttribute("ID", parentTreeNode.getNodeID());
	            parentElement.addAttribute("text", parentTreeNode.getNodeName(tableCode, columnPrefix, request.getLocale()));
	            parentElement.addAttribute("im0", "leaf.gif");
	            parentElement.addAttribute("im1", "leaf.gif");
	            parentElement.addAttribute("im2", "leaf.gif");
	        }
	        
	        //子节点赋值 
	        //xml中不显示第一层父节点，或接着xml中第一层遐想虚节点root
			if(nodeList != null && nodeList.size()>0)
			{
				//遍历子节点节点
				Element childNode = null;
				for(int iIdx=0;iIdx<nodeList.size();iIdx++)
				{
					TreeNode node = nodeList.get(iIdx);
					
					//加入item节点
					childNode = parentElement.addElement("item");
					// id and ID both carry the node ID, and text carries the localized name from
					// getNodeName.
					childNode.addAttribute("id", node.getNodeID());
					childNode.addAttribute("ID", node.getNodeID());
					childNode.addAttribute("text", node.getNodeName(tableCode, columnPrefix, request.getLocale()));
					
					//是否有子节点
					if(isHasChildren.get(node.getNodeID()) != null)
					{
						// child="1" together with the folder icons marks a node whose children
						// must be fetched by another call to this action when it is expanded.
						childNode.addAttribute("im0", "folderClosed.gif");
						childNode.addAttribute("im1", "folderOpen.gif");
						childNode.addAttribute("im2", "folderClosed.gif");
						childNode.addAttribute("child", "1");
					}
					else
					{
						childNode.addAttribute("im0", "leaf.gif");
						childNode.addAttribute("im1", "leaf.gif");
						childNode.addAttribute("im2", "leaf.gif");
					}
					
					//用于加载的父节点也要加
					parentElement.setAttributeValue("im0", "folderClosed.gif");
					parentElement.setAttributeValue("im1", "folderOpen.gif");
					parentElement.setAttributeValue("im2", "folderClosed.gif");
					
					//是不是第一层节点
					if(parentElement.attributeValue("ID").equals( "0" ) && nodeList.size() <= 1)
					{
						childNode.addAttribute("call", "1");
						childNode.addAttribute("select", "1");
					}
				}
			}
	        
	        String treeXML = document.asXML();
	        // Line breaks are removed so the response body is a single line of XML.
	        treeXML = treeXML.replace("\n", "");
	        treeXML = treeXML.replace("\r", "");
	        //输出XML
	        ServletActionContext.getResponse().setContentType("text/xml;charset=UTF-8");
	        ServletActionContext.getResponse().getWriter().print( treeXML );
			
			return null;
		}
		catch(Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	
	/**
	 * 判断名称是否只由字母、数字、下划线和点组成，可用作表名或字段名
	 */
	private static boolean isSqlIdentifier(String name)
	{
		// Null or empty names are rejected before the character loop.
		if(name == null || name.length() == 0)
		{
			return false;
		}
		for(int i=0; i<name.length(); i++)
		{
			char c = name.charAt(i);
			// Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII; the
			// dot admits qualified names. Example: "SYS.TBL_ORG" passes, while "TBL ORG" fails at
			// the space.
			if(!Character.isLetterOrDigit(c) && c != '_' && c != '.')
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 根据表记录Map涉嫌，获取树节点对象
	 * @param treeNodeMap 树节点记录Map对象
	 */
	private TreeNode getTreeNodeRecord(String tableCode, String columnPrefix, Map<String, Object> treeNodeMap){
		// ID and PARENT_ID must be present, because toString is called on them directly; NAME,
		// ORDER and CODE are optional and are skipped when null.
		TreeNode node = new TreeNode();
		Object objValue = treeNodeMap.get(columnPrefix + "_ID");
		node.setNodeID(objValue.toString());
		objValue = treeNodeMap.get(columnPrefix + "_NAME");
		if(objValue != null) {
			node.setNodeName(objValue.toString());
		}
		objValue = treeNodeMap.get("PARENT_ID");
		node.setParentID(objValue.toString());
		objValue = treeNodeMap.get(columnPrefix + "_ORDER");
		if(objValue != null){
			// The order is parsed from its text form, so a value whose text is not an integer
			// throws NumberFormatException, which treeMeanAsyn turns into the error result.
			node.setNodeOrder( Integer.parseInt(objValue.toString()));
		}
		objValue = treeNodeMap.get(columnPrefix + "_CODE");
		if(objValue != null){
			node.setNodeCode(objValue.toString());
		}
		
		return node;
	}

	/**
	 * 显示树型节点的基本信息
	 */
	public String view() throws Exception
	{
		// Loads the parent and the node, fills in their localized names, takes the first "detail"
		// form defined for the table, reads the node's record by primary key and fills in value
		// descriptions for the page.
		HttpServletRequest request = ServletActionContext.getRequest();

		//得到树型节点的ID，树型节点表名，树型节点字段名前缀
		String tableCode	= request.getParameter("tableCode");
		String columnPrefix	= request.getParameter("columnPrefix");
		
		String parentID		= request.getParameter("parentID");
		
		String nodeID		= request.getParameter("nodeID");
		
		//保存后返回树编辑器，刷新所要删除的ID
		String deledNodeID	= (String)request.getAttribute("deledNodeID");
		
		// Blank parentID and nodeID both fall back to the root ID "0".
		if(Tools.isBlank( parentID ))
		{
			parentID = "0";
		}
		
		if(Tools.isBlank( nodeID ))
		{
			nodeID = "0";
		}
		
		try
		{
			//获取父节点
			TreeNode parentNode = treeService.getNode( tableCode, columnPrefix, parentID );
			//如果刚删除，刷新当前节点
			if(nodeID.equals( deledNodeID ))
			{
				// The node just deleted can no longer be shown, so the view moves up one level.
				// Example: after deleting 15 under parent 7, whose parent is 2, node 7 is shown
				// with parent 2. A null parent here throws and yields the error result.
				nodeID = parentID;
				parentID = parentNode.getParentID();
				//刚才删除了当前处理的树节点，所以需要将父节点替换为当前节点的爷爷节点
				parentNode = treeService.getNode( tableCode, columnPrefix, parentID );
			}
					
			//父节点显示时，加载国际化资源
			if(parentNode != null)
			{
				// The returned name is ignored; the call is made with the request locale so the
				// node object holds its localized name for the page.
				parentNode.getNodeName(tableCode, columnPrefix, request.getLocale());
			}
					
			//获取节点对象，并加载国际化资源
			TreeNode node = treeService.getNode( tableCode, columnPrefix, nodeID );
			node.getNodeName(tableCode, columnPrefix, request.getLocale());
			
			request.setAttribute( "deledNodeID", deledNodeID );
			request.setAttribute( "parentNode", parentNode );
			request.setAttribute( "node", node );
			
			/////////////////加载显示表单相关处理内容/////////////////////////////
			DFL2FormBean detailForm = null;
			List<DFL2FormBean> detailFormList = dfl2FormService.getFormListByTableCode( tableCode, "detail" );
			if( detailFormList!=null && detailFormList.size()>0 )
			{
				// Only the first matching form is used, even when several forms are defined for
				// the table.
				detailForm = detailFormList.get(0);
			}
			if(detailForm!=null)
			{
				//加载显示表单的基本信息
				detailForm = dfl2FormInstanceService.loadFormBeanByID(detailForm.getId(), null, request.getLocale());
			}
			
			//获取该条记录的基本内容信息
			//查询的主键编号字段名，默认为列前缀+"_ID"
			String pkFieldCode = columnPrefix + "_ID";
			//查询的字段列表
			List<DFL2FieldBean> fieldList = new ArrayList<DFL2FieldBean>();
			//如果表单对象及其主键字段不为空，获取其中的信息
			if( detailForm!=null && detailForm.getTableBean().getPKFieldBean()!=null )
			{
				// Without a form, or when the form's table has no primary key field, the default
				// key prefix + "_ID" and an empty field list are used.
				pkFieldCode = detailForm.getTableBean().getPKFieldBean().getFieldCode();
				fieldList = detailForm.getUserdFieldList();
			}
			//查询
			DFL2FormRecordBean record = dfl2FormInstanceService.getFormRecordByPK(tableCode, pkFieldCode, null, fieldList, nodeID);
			//处理错误以及编码和描述
			if(fieldList!=null && fieldList.size()>0)
			{
				DFL2FieldBean fieldBean = null;
				for(int iIdx=0; iIdx<fieldList.size(); iIdx++)
				{
					fieldBean = fieldList.get(iIdx);
					// Each field of the form gets its display value or description filled from the
					// record, in the request locale.
					DFL2Util.fillFieldValueDesc(record, fieldBean, request.getLocale());
				}
			}
			//存放记录对象至参数
			request.setAttribute( "record", record );	
									
			//表单信息放入参数
			request.setAttribute( "formBean", detailForm );
			if(detailForm != null)
			{
				// formItemList is set only when a form exists, so the page must allow the
				// attribute to be absent.
				request.setAttribute( "formItemList", detailForm.getFormItemList() );
			}
			
			return "success";
		}
		catch(Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 显示加载新建或编辑树节点相关信息
	 */
	public String load() throws Exception
	{
		// Prepares the add or modify page: builds or loads the node, chooses the matching edit
		// form, loads the record and presets the key, parent and order fields.
		HttpServletRequest request = ServletActionContext.getRequest();

		//查询的标记，add 或者modify
		String operFlag		= request.getParameter("operFlag");
		
		//得到树型节点的ID，树型节点表名，树型节点字段名前缀
		String tableCode	= request.getParameter("tableCode");
		String columnPrefix	= request.getParameter("columnPrefix");
		
		//父节点的Id
		String parentID		= request.getParameter("parentID");
		//操作节点Id
		String nodeID		= request.getParameter("nodeID");
		
		if(Tools.isBlank( parentID ))
		{
			parentID = "0";
		}
		
		try
		{
			//获取父节点
			TreeNode parentNode = treeService.getNode( tableCode, columnPrefix, parentID );
			if(parentNode != null)
			{
				parentNode.getNodeName(tableCode, columnPrefix, request.getLocale());
			}
			
			//当前节点或新建节点
			TreeNode node = null;
			//如果是添加，直接获取新节点对象
			if("add".equals( operFlag ))
			{
				// Only "add" and "modify" assign a node; any other operFlag leaves it null and
				// falls through to the modify form below.
				node = treeService.getNewNode(tableCode, columnPrefix, parentID);
			}
			//如果是修改，则获取当前节点的信息
			else if("modify".equals( operFlag ))
			{
				node = treeService.getNode( tableCode, columnPrefix, nodeID );
				node.getNodeName(tableCode, columnPrefix, request.getLocale());
				
				//当前节点顺序号为空的话，默认使用下一个
				if(node.getNodeOrder() == null)
				{
					// A node without an order gets the highest sibling order plus one. Example: a
					// maximum of 4 gives 5; no siblings gives null, then 0, then 1.
					Integer nodeOrder = treeService.getMaxNodeOrder(tableCode, columnPrefix, parentID);
					if(nodeOrder == null)
					{
						nodeOrder = 0;
					}
					nodeOrder = nodeOrder + 1;
					node.setNodeOrder( nodeOrder );
				}
			}
			
			request.setAttribute( "parentNode", parentNode );
			request.setAttribute( "node", node );
				
			/////////////////加载编辑表单相关处理内容/////////////////////////////
			DFL2FormBean editForm = null;
			List<DFL2FormBean> editFormList = null;
			//编辑表单，根据添加或修改条件获取对应的表单
			if( "add".equals( operFlag ) )
			{
				// Every operFlag other than "add" selects the "modify" form.
				editFormList = dfl2FormService.getFormListByTableCode( tableCode, "add" );
			}
			else
			{
				editFormList = dfl2FormService.getFormListByTableCode( tableCode, "modify" );
			}
			
			if( editFormList != null && editFormList.size()>0 )
			{
				editForm = editFormList.get(0);
			}
			if(editForm!=null)
			{
				//加载表单的基本信息
				editForm = dfl2FormInstanceService.loadFormBeanByID(editForm.getId(), null, request.getLocale());
			}
			
			//获取该条记录的基本内容信息
			//查询的主键编号字段名，默认为列前缀+"_ID"
			String pkFieldCode = columnPrefix + "_ID";
			//查询的字段列表
			List<DFL2FieldBean> fieldList = new ArrayList<DFL2FieldBean>();
			//如果编辑表单对象及其主键字段不为空，获取其中的信息
			if( editForm!=null && editForm.getTableBean().getPKFieldBean()!=null )
			{
				pkFieldCode = editForm.getTableBean().getPKFieldBean().getFieldCode();
				fieldList = editForm.getUserdFieldList();
			}
			//查询
			DFL2FormRecordBean record = dfl2FormInstanceService.getFormRecordByPK(tableCode, pkFieldCode, null, fieldList, nodeID);
			// In add mode nodeID usually matches no row, so an empty record that carries the field
			// list lets the form render blank inputs.
			if( record == null )
			{
				record = new DFL2FormRecordBean();
				record.setFieldList(fieldList);
			}
			
			//处理错误以及编码和描述
			if(fieldList!=null && fieldList.size()>0)
			{
				DFL2FieldBean fieldBean = null;
				for(int iIdx=0; iIdx<fieldList.size(); iIdx++)
				{
					fieldBean = fieldList.get(iIdx);
					
					//处理主键ID，父节点ID，树顺序号
					if(fieldBean.getFieldCode().equals(pkFieldCode))
					{
						// The key, PARENT_ID and prefix_ORDER fields are overwritten with the
						// node's ID, the request's parentID and the node order, so the form shows
						// the values that save will use. The order must be non-null here, because
						// toString is called on it.
						fieldBean.setValue(node.getNodeID());
					}
					else if(fieldBean.getFieldCode().equals("PARENT_ID"))
					{
						fieldBean.setValue(parentID);
					}
					else if(fieldBean.getFieldCode().equals(columnPrefix + "_ORDER"))
					{
						fieldBean.setValue(node.getNodeOrder().toString());
					}
					
					DFL2Util.fillFieldValueDesc(record, fieldBean, request.getLocale());
				}
			}
			//存放记录对象至参数
			request.setAttribute( "record", record );
		
			//表单信息放入参数
			request.setAttribute( "formBean", editForm );
			if(editForm != null)
			{
				request.setAttribute( "formItemList", editForm.getFormItemList() );
			}
				
			return "success";
		}
		catch(Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 保存树型节点信息
	 */
	public String save() throws Exception
	{
		// Builds the node, copies the submitted form fields into allFieldMap and loads the old
		// record. It then writes the data through the tree service when no form exists, or through
		// the DFL2 service otherwise. Validation errors return "input"; success updates the node
		// name and, for group or function tables, grants the new node to the current user.
		HttpServletRequest request = ServletActionContext.getRequest();

		// The session token supplies the user ID for audit fields and the save call; a missing
		// token throws inside the try block and ends in the error result.
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		//查询的标记，add 或者modify
		String operFlag		= request.getParameter("operFlag");
		
		//得到树型节点的ID，树型节点表名，树型节点字段名前缀
		String tableCode	= request.getParameter("tableCode");
		String columnPrefix	= request.getParameter("columnPrefix");
		
		//父节点的Id
		String parentID		= request.getParameter("parentID");
		//操作节点Id
		String nodeID		= request.getParameter("nodeID");
		
		if(Tools.isBlank( parentID ))
		{
			parentID = "0";
		}
		
		String nodeName		= request.getParameter("nodeName");
		String nodeCode		= request.getParameter("nodeCode");
		String nodeOrder	= request.getParameter("nodeOrder");
		
		try
		{
			TreeNode node = null;
			
			//如果是添加，新建树对象
			if("add".equals( operFlag ))
			{
				node = new TreeNode();
				node.setParentID( parentID );
				node.setNodeID( nodeID );
				// A blank or non-numeric nodeOrder throws NumberFormatException here and yields
				// the error result.
				node.setNodeOrder( Integer.parseInt(nodeOrder) );
			}
			//如果是修改，获取当前节点的对象
			else
			{
				node = treeService.getNode( tableCode, columnPrefix, nodeID );
			}
			//修改节点的信息
			node.setNodeName( nodeName );
			node.setNodeCode( nodeCode );
			
			/////////////////保存编辑表单相关处理内容/////////////////////////////
			DFL2FormBean editForm = null;
			List<DFL2FormBean> editFormList = null;
			//编辑表单，根据添加或修改条件获取对应的表单
			if( "add".equals( operFlag ) )
			{
				editFormList = dfl2FormService.getFormListByTableCode( tableCode, "add" );
			}
			else
			{
				editFormList = dfl2FormService.getFormListByTableCode( tableCode, "modify" );
			}
			
			if( editFormList != null && editFormList.size()>0 )
			{
				editForm = editFormList.get(0);
			}
			if(editForm!=null)
			{
				//加载表单的基本信息
				editForm = dfl2FormInstanceService.loadFormBeanByID(editForm.getId(), null, request.getLocale());
			}
			
			//存放表单字段的相关信息
			Map<String, DFL2FieldBean> allFieldMap = new HashMap<String, DFL2FieldBean>();
			
			//创建表单表的字段MAP
			DFL2FormItemBean formItemBean = null;
			DFL2FieldBean fieldBean = null;
			//查询表单对象对应的录入项目，以及录入项目对应的字段
			List<DFL2FormItemBean> formItemList = editForm != null ? editForm.getFormItemList() : new ArrayList<DFL2FormItemBean>();
			
			//遍历录入项目
			for (int iItemIdx = 0; iItemIdx < formItemList.size(); iItemIdx++)
			{
				//获取录入项目对象
				formItemBean = formItemList.get(iItemIdx);
				
				//获取录入项目对应的字段对象
				fieldBean = formItemBean.getFieldBean();
	
				//是否为创建时间字段
				if("CREATE_TIME".equals(fieldBean.getFieldCode()) && "add".equals(operFlag))
				{
					Date createTime = new Date();
				
					//设置添加记录的创建时间
					fieldBean.setValue(DateTimeUtil.convertDateToStr(createTime));
					allFieldMap.put(fieldBean.getFieldCode(), fieldBean);
					
					continue;
				}
				//是否是创建人字段
				else if("CREATE_BY".equals(fieldBean.getFieldCode()) && "add".equals(operFlag))
				{
					//设置添加记录的创建人ID
					fieldBean.setValue(authorToken.getUserID());
					allFieldMap.put(fieldBean.getFieldCode(), fieldBean);
					
					continue;
				}
				//是否为更新时间字段
				else if("UPDATE_TIME".equals(fieldBean.getFieldCode()))
				{
					Date updateTime = new Date();
					
					//设置添加记录的更新时间
					fieldBean.setValue(DateTimeUtil.convertDateToStr(updateTime));
					allFieldMap.put(fieldBean.getFieldCode(), fieldBean);
					
					continue;
				}
				//是否为更新人字段
				else if("UPDATE_BY".equals(fieldBean.getFieldCode()))
				{
					//设置添加记录的更新人ID
					fieldBean.setValue(authorToken.getUserID());
					allFieldMap.put(fieldBean.getFieldCode(), fieldBean);
					
					continue;
				}
			
	
				String fieldValue = "";
				//树关联字段
				if( "tree".equals( fieldBean.getShowType() ) )
				{
					if(Tools.isBlank( fieldBean.getRefTableCode() ))
					{
						// A tree field with no reference table is posted as one parameter per
						// level, named FIELD_0, FIELD_1 and so on. Reading stops at the first
						// blank one, and the last non-blank value wins. Example: REGION_ID_0=1,
						// REGION_ID_1=15 and no REGION_ID_2 give "15".
						int iTreeLevel = 0;
						//获取多层树父节点参数值
						while(true)
						{
							String fieldName = fieldBean.getFieldCode() + "_" + iTreeLevel;
							String treeValue = request.getParameter(fieldName);
							if(Tools.isBlank(treeValue))
							{
								break;
							}
							fieldValue = treeValue;
							++ iTreeLevel;
						}
					}
					else
					{
						fieldValue = request.getParameter(fieldBean.getFieldCode());
					}
				}
				else
				{
					fieldValue = request.getParameter(fieldBean.getFieldCode());
				}
				// A missing or blank value becomes "", so every visited field still reaches the
				// map.
				if( !Tools.isBlank(fieldValue) )
				{
					//去掉前后空格
					fieldValue = fieldValue.trim();
					//例如这样：abc's level，应该是abc''s level
					fieldValue = fieldValue.replaceAll("'", "''");
					fieldBean.setValue(fieldValue);					
				}
				else
				{
					fieldBean.setValue("");
				}
				
				//存放到MAP中，用于检测字段显示控制
				allFieldMap.put(fieldBean.getFieldCode(), fieldBean);
			}
			
			/////////////////数据保存操作/////////////////////////////
			//获取该条记录的基本内容信息
			//查询的主键编号字段名，默认为列前缀+"_ID"
			String pkFieldCode = columnPrefix + "_ID";
			//查询的字段列表
			List<DFL2FieldBean> fieldList = new ArrayList<DFL2FieldBean>();
			//如果编辑表单对象及其主键字段不为空，获取其中的信息
			if( editForm!=null && editForm.getTableBean().getPKFieldBean()!=null )
			{
				pkFieldCode = editForm.getTableBean().getPKFieldBean().getFieldCode();
				fieldList = editForm.getUserdFieldList();
			}
			//查询原数据信息
			DFL2FormRecordBean oldRecord = dfl2FormInstanceService.getFormRecordByPK(tableCode, pkFieldCode, null, fieldList, nodeID);
			if(oldRecord == null)
			{
				oldRecord = new DFL2FormRecordBean();
				oldRecord.setFieldList(fieldList);
			}
			//存储录入错误到错误对象
			List<String> fieldErrorList	= new ArrayList<String>();
			List<String> notEmptyErrorList	= new ArrayList<String>();
			List<String> uniqueErrorList	= new ArrayList<String>();
			List<String> customClassErrorList	= new ArrayList<String>();
			
			//执行信息到数据库的保存（保存提交的参数到数据库）
			if(editForm == null)
			{
				//没有编辑表单时，直接保存节点的名称和代码
				if("add".equals( operFlag ))
				{
					// Without a form only the node object is written, with the name and code taken
					// from the nodeName and nodeCode parameters.
					treeService.addNode( tableCode, columnPrefix, node );
				}
				else
				{
					treeService.updateNode( tableCode, columnPrefix, node );
				}
			}
			else
			{
				// The pre-save record and the map of submitted fields are passed together, so the
				// service can compare old and new values and report problems through the four
				// lists.
				dfl2FormInstanceService.saveOrUpdateFormRecord(editForm, null, authorToken.getUserID(), nodeID, oldRecord, allFieldMap, fieldErrorList, notEmptyErrorList, uniqueErrorList, customClassErrorList, null, request.getLocale());
			}
			
			List<String> errList = new ArrayList<String>();
			// Errors are merged in a fixed order: field, not-empty, unique, then custom-class.
			errList.addAll(fieldErrorList);
			errList.addAll(notEmptyErrorList);
			errList.addAll(uniqueErrorList);
			errList.addAll(customClassErrorList);
			
			//反馈
			if(errList != null && errList.size()>0)
			{
				//获取父节点
				TreeNode parentNode = treeService.getNode( tableCode, columnPrefix, parentID );
				//存放错误信息
				request.setAttribute("errorList", errList);
				
				request.setAttribute( "parentNode", parentNode );
				request.setAttribute( "node", node );
					
				//表单信息放入参数
				request.setAttribute( "formBean", editForm );
		
				//存放记录对象至参数
				request.setAttribute( "record", oldRecord );
				if(editForm != null)
				{
					request.setAttribute( "formItemList", editForm.getFormItemList() );
				}
				// "input" sends the user back to the edit page with the merged errors, the node
				// and the form.
				return "input";
			}
			
			//保存节点至数据库
			treeService.setNodeName(tableCode, columnPrefix, node, request.getLocale());
			
			//当添加的是系统权限分组节点或当前功能节点，需要将上级节点授权给当前操作员
			if( "add".equals( operFlag ) )
			{
				//分组节点
				if( "TBL_SYS_GROUPS".equals(tableCode) )
				{
					accreditService.addUserGroup( authorToken.getUserID(),node.getNodeID() );
				}
				//功能树
				else if( "TBL_SYS_FUNCTIONS".equals(tableCode) )
				{
					accreditService.addUserFunc( authorToken.getUserID(),node.getNodeID() );
				}
			}
			
			return "success";
		}
		catch(Exception e)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return "error";
		}
	}

	/**
	 * 删除树型节点及其子节点
	 */
	public String delete() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();

		//得到树型节点的ID，树型节点表名，树型节点字段名前缀
		String tableCode	= request.getParameter("tableCode");
		String columnPrefix	= request.getParameter("columnPrefix");
		//要删除节点的节点ID
		String nodeID		= request.getParameter("nodeID");
		
		try
		{
			// nodeID is passed straight to the service; the view results depend on what deleteNode
			// does with the node's descendants.
			treeService.deleteNode( tableCode, columnPrefix, nodeID );
			//重定向的目标里，防止参数丢失
			request.setAttribute( "deledNodeID", nodeID );
			return "success";
		}
		catch(Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/**
	 * 查询树节点的自己节点，专门给js使用的异步方式
	 */
	public String queryChildrens()
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		//得到当前节点的表名信息
		String tableCode	= request.getParameter("tableCode");
		String columnPrefix	= request.getParameter("columnPrefix");
		//得到父节点ID，先期数据将通过传入变量类型进行选取
		String parentID		= request.getParameter("parentID");
		if(Tools.isBlank( parentID ))
		{
			parentID = "0";
		}
		
		try
		{
			//获取当前节点
			TreeNode curNode = treeService.getNode( tableCode, columnPrefix, parentID );
			//获取当前节点的所有子节点
			List childrens = treeService.getChildrens( tableCode, columnPrefix, parentID );
			
			//存放树节点对象和子节点信息列表
			request.setAttribute("node", curNode);
			request.setAttribute("childrens", childrens);
			
			//针对地域的出来，需要进入地域编辑页面
			if("TBL_CONFIG_REGION".equals( tableCode ))
			{
				// The region table has its own result, so its children are edited on a separate
				// page.
				return "region";
			}
			
			return "success";
		}
		catch(Exception ex)
		{
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 显示树型下拉选择框的树视图
	 */
	public String showTree()
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		//得到当前节点的表名信息
		String tableCode = request.getParameter("tableCode");
		//得到当前节点的列前缀
		String columnPrefix = request.getParameter("columnPrefix");
		if(!Tools.isBlank( columnPrefix ))
		{
			// The prefix is cut at the first underscore, so "ORG_ID" becomes "ORG"; a leading
			// underscore, at index 0, leaves the value unchanged.
			int nSplit = columnPrefix.indexOf('_');
			if(nSplit > 0)
			{
				columnPrefix = columnPrefix.substring(0, nSplit);
			}
		}

		try
		{
			//获取根节点
			TreeNode rootNode = treeService.getNode( tableCode, columnPrefix, "0" );
			//获取当前树的第一层次节点
			List<TreeNode> firstNodeList = treeService.getChildrens( tableCode, columnPrefix, "0" );
			// treeXML is set only when the first level has nodes; otherwise the attribute is
			// absent. The root row "0" must exist, because its name labels the XML.
			if(firstNodeList != null && firstNodeList.size()>0)
			{
				//设置所有子节点
				loadChildrens( firstNodeList );
				//获取树节点的XML信息
				String treeXML = TreeUtil.getCommonTreeXML( rootNode.getNodeName(tableCode, columnPrefix, request.getLocale()), firstNodeList, null );
				//存放树节点对象和子节点信息列表
				request.setAttribute("treeXML", treeXML);
			}
			
			//需要转发到另一个位置
			String forward = request.getParameter("forward");
			// Only the presence of the forward parameter is checked here; its value is not read.
			if(Tools.isBlank( forward ))
			{
				return "success";
			}
			
			return "forward";
		}
		catch(Exception ex)
		{
			// Unlike the other actions, no PAGE_ERROR_MESSAGE is stored here.
			return "error";
		}
	}
	
	/**
	 * 根据传入节点列表获取所有的子节点的方法
	 * @param nodeList 树型节点对象列表
	 */
	private void loadChildrens(List<TreeNode> nodeList)
	{
		//获取请求对象
		HttpServletRequest request = ServletActionContext.getRequest();
		
		//得到当前节点的表名信息
		String tableCode	= request.getParameter("tableCode");
		String columnPrefix	= request.getParameter("columnPrefix");
		
		if(!Tools.isBlank( columnPrefix ) && columnPrefix.indexOf('_') > 0)
		{
			columnPrefix = columnPrefix.substring(0, columnPrefix.indexOf('_'));
		}
		
		// A null or empty list ends the recursion at leaf nodes.
		if( nodeList == null || nodeList.size() <= 0 )
		{
			return;
		}
		
		for(int nNodeIdx=0; nNodeIdx<nodeList.size(); nNodeIdx++)
		{
			//获取当前节点
			TreeNode node = nodeList.get( nNodeIdx );
			//设置当前节点的子节点
			List<TreeNode> childrens = treeService.getChildrens( tableCode, columnPrefix, node.getNodeID() );
			node.setChildrens( childrens );
			
			//递归设置子节点的所有子节点
			loadChildrens( childrens );
		}
	}
}
