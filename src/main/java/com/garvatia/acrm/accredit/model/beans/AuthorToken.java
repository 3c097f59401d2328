/*
 * Holds one logged-in user's identity, login details and the groups, roles, functions and
 * campaigns granted to them, plus per-user message caches and a pay order number. The list setters
 * also build lookup maps keyed by ID or code, which the matching get-by-key methods read. Those
 * setters only add to their maps and never clear them, except the group map. The message maps are
 * guarded by the token's own monitor, while payOrderNo uses the separate payLock, so the two kinds
 * of access do not block each other.
 */
package com.garvatia.acrm.accredit.model.beans;

import com.garvatia.acrm.application.RTMessageVO;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户登录后的认证信息
 *
 */
public class AuthorToken implements java.io.Serializable {
	private static final long serialVersionUID = 1032611434002573872L;
	
	/**用户ID**/
	private String userID = null;
	/**用户姓名**/
	private String userName = null;
	/**用户口令**/
	private String pass = null;	
	/**用户级别**/
	private int userLevel = 0;
	/**登陆日志id**/
	private String logID = null;
	/**登陆时间**/
	private java.util.Date loginTime = null;
	/**登陆IP地址**/
	private String loginIP = null;
	/**用户所属分组**/
	private Map<String,GroupBean> userGroupMap = null;

    /**用户所属权限分组,相关查询均采用这个组来处理**/
    private String userGroupsBrief = null;
	/**用户关联角色**/
	private List<RoleBean> userRoles = null;

    /**用户关联角色映射**/
	private Map<Long,RoleBean> userRoleMap = null;
	/**用户授权的应用功能组件**/
	private Map<String,FunctionBean> userFuncMap = null;
	/**
	 * Holds the same functions as userFuncMap, keyed by trimmed node code instead of node ID; only
	 * setUserFuncs fills it.
	 */
	private Map<String,FunctionBean> userFuncMapKeyByCode = null;
	/**
	 * Holds the subset of functions whose isPortal and isMenu are both "1", keyed by node ID.
	 */
	private Map<String,FunctionBean> userPortalFuncMap = null;
	/**用户所管理的营销活动列表**/
	private List<Campaign2Bean> userCampaign2List = null;
	/**用户所管理的营销活动映射**/
	private Map<String,Campaign2Bean> userCampaign2Map = null;
	/**用户对象实例**/
	private UserBean userBean = null;
	/**用户权限功能菜单树XML文档**/
	private String userFuncMenus = null;
	/**权限树XML的JS代码**/
	private String jsCode = null;
	/**权限树降级HTML代码**/
	private String htmlCode = null;
	/**一级功能定义列表**/
	private List<FunctionBean> firstLevelFunctions = null;
	/**二级功能定义列表(Key-父节点)**/
	private Map<String,List<FunctionBean>> secondLevelFunctions = null;
	/**三级级功能列表XML定义(Key-父节点)**/
	private Map<String,String> thirdLevelFuncTreeXML = null;
	
	private Map<String,RTMessageVO> userMsgMap = null;
	private Map<String,RTMessageVO> groupMsgMap = null;
	/**
	 * Lock object for payOrderNo only. A zero-length array is serializable, unlike a plain Object,
	 * so the token stays serializable.
	 */
	private byte[] payLock = null;
	private String payOrderNo = null;
	
	/**
	 * Only the message maps and the lock are created here; every other map stays null until its
	 * setter runs. Until then getUserGroup and addUserGroup throw NullPointerException before
	 * setUserGroups is called, and getUserRole does the same before setUserRoles.
	 */
	public AuthorToken(){
		this.userMsgMap = new HashMap<String,RTMessageVO>();
		this.groupMsgMap = new HashMap<String,RTMessageVO>();
		this.payLock = new byte[0];
	}
	
	public java.util.List<Campaign2Bean> getUserCampaign2List() {
		return userCampaign2List;
	}
	
	public void setUserCampaign2List(java.util.List<Campaign2Bean> userCampaign2List) {
		this.userCampaign2List = userCampaign2List;
		// A null or empty list still replaces the list but leaves any earlier map entries, so
		// getUserCampaign2 can keep returning campaigns from a previous call. If campaign IDs
		// repeat, the later entry wins.
		if(this.userCampaign2List != null 
				&& this.userCampaign2List.size() > 0){
			if(this.userCampaign2Map == null){
				this.userCampaign2Map = new HashMap<String,Campaign2Bean>();
			}
			Campaign2Bean campaign = null;
			for(int iCamIdx=0; iCamIdx < this.userCampaign2List.size(); iCamIdx++){
				campaign = this.userCampaign2List.get(iCamIdx);
				this.userCampaign2Map.put(campaign.getCampaignID(), campaign);
			}
		}
	}
	
	public Campaign2Bean getUserCampaign2(String sCampaignID) {
		if(this.userCampaign2Map != null){
			return this.userCampaign2Map.get(sCampaignID);
		}
		return null;
	}
	
	public void setPayOrderNo(String orderNo){
		// Reads and writes take the same payLock, so a reader sees the latest completed set.
		synchronized(this.payLock){
			this.payOrderNo = orderNo;
		}
	}
	
	public String getPayOrderNo(){
		String retOrderNo = null;
		synchronized(this.payLock){
			retOrderNo = this.payOrderNo;
		}
		return retOrderNo;
	}
	
	public synchronized void setUserMsg(String msgId, RTMessageVO userMsg){
		userMsgMap.put(msgId, userMsg);
	}
	
	public synchronized void clearUserMsg(String msgId){
		userMsgMap.remove(msgId);
	}
	
	public synchronized RTMessageVO getUserMsgCache(String msgId){
		return userMsgMap.get(msgId);
	}

	public synchronized void setUserGroupMsg(String msgId, RTMessageVO userMsg){
		groupMsgMap.put(msgId, userMsg);
	}
	
	public synchronized void clearUserGroupMsg(String msgId){
		groupMsgMap.remove(msgId);
	}
	
	
	/**
	 * Returns the live map that the synchronized setUserMsg and clearUserMsg change, not a copy.
	 */
	public Map<String,RTMessageVO> getUserMsgMap(){
		return this.userMsgMap;
	}
	
	public Map<String,RTMessageVO> getGroupMsgMap(){
		return this.groupMsgMap;
	}
	
	
	public UserBean getUserBean() {
		return userBean;
	}
	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}
	
	public Map<String,GroupBean> getUserGroupMap() {
		return userGroupMap;
	}
	
	public List<GroupBean> getUserGroups(){
		if(userGroupMap != null){
			// Builds a fresh list on each call, in HashMap order, so changing it does not touch
			// the map. Returns null when no groups were ever set.
			return new ArrayList<GroupBean>(userGroupMap.values());
		}
		return null;
	}
	
	
	
	public GroupBean getUserGroup(String sKey){
		return userGroupMap.get(sKey);
	}
	
	/**
	 * Requires the group map to exist, so setUserGroups must have been called first. The brief
	 * keeps a comma on both sides of every ID: starting from null, adding groups A then B gives
	 * ",A,B,". Adding a group that is already present appends its ID again, though the map holds
	 * it only once.
	 */
	public void addUserGroup(GroupBean userGroup){
		this.userGroupMap.put(userGroup.getNodeID(),userGroup);
		if(userGroupsBrief == null){
			userGroupsBrief = ",";
		}		
		userGroupsBrief = userGroupsBrief + userGroup.getNodeID()+",";
	}


	
	public String getUserGroupsBrief() {
		return userGroupsBrief;
	}

	
	public void setUserGroupsBrief(String userGroupsBrief) {
		this.userGroupsBrief = userGroupsBrief;
	}

	public void setUserGroups(List<GroupBean> userGroups) {
		// The brief is reset to "," even for a null list, while the group map is then left
		// unchanged.
		userGroupsBrief = ",";
		if(userGroups != null){
			if(this.userGroupMap == null){
				this.userGroupMap = new HashMap<String,GroupBean>();
			}
		
			this.userGroupMap.clear();
			for(int i = 0; i < userGroups.size(); i++){
				GroupBean userGroup = userGroups.get(i);				
				this.userGroupMap.put(userGroup.getNodeID(), userGroup);
				userGroupsBrief = userGroupsBrief+userGroup.getNodeID()+",";
			}
		}
	}
	
	public List<RoleBean> getUserRoles() {
		return userRoles;
	}
	public void setUserRoles(List<RoleBean> userRoles) {
		// Throws NullPointerException for a null list. Existing role map entries are kept, so
		// roles dropped from the new list still resolve through getUserRole.
		this.userRoles = userRoles;
		if(this.userRoleMap == null){
			this.userRoleMap = new HashMap<Long,RoleBean>();
		}
		for(int iRoleIdx=0; iRoleIdx < this.userRoles.size(); iRoleIdx++){
			this.userRoleMap.put(this.userRoles.get(iRoleIdx).getRoleID(), this.userRoles.get(iRoleIdx));
		}
	}
	
	public RoleBean getUserRole(Long lRoleID) {
		return this.userRoleMap.get(lRoleID);
	}
	public String getUserFuncMenus() {
		return userFuncMenus;
	}
	public void setUserFuncMenus(String userFuncMenus) {
		this.userFuncMenus = userFuncMenus;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public String getLogID() {
		return logID;
	}
	public void setLogID(String logID) {
		this.logID = logID;
	}
	public java.util.Date getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(java.util.Date loginTime) {
		this.loginTime = loginTime;
	}
	public String getLoginIP() {
		return loginIP;
	}
	public void setLoginIP(String loginIP) {
		this.loginIP = loginIP;
	}
	
	public int getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}
	public void setUserFuncs(List<FunctionBean> userFuncList) {
		// A null or empty list leaves all three maps as they were, possibly still null.
		if(userFuncList != null && userFuncList.size() > 0){
			if(this.userFuncMap == null){
				this.userFuncMap = new HashMap<String,FunctionBean>();
			}
			if(this.userFuncMapKeyByCode == null){
				this.userFuncMapKeyByCode = new HashMap<String,FunctionBean>();
			}
			if(this.userPortalFuncMap == null){
				this.userPortalFuncMap = new HashMap<String,FunctionBean>();
			}
			FunctionBean func = null;
			String sCode = null;
			for(int i = 0; i < userFuncList.size(); i++){
				func = userFuncList.get(i);
				this.userFuncMap.put(func.getNodeID(), func);
				if(func.getNodeCode() != null){
					sCode = func.getNodeCode().trim();
					// Codes that are blank or the text "null" after trimming are left out of the
					// code map; the function can still be found by ID.
					if(sCode.length() > 0 && !"null".equals(sCode)){
						this.userFuncMapKeyByCode.put(sCode, func);
					}
				}
				if(("1".equals(func.getIsPortal()) && "1".equals(func.getIsMenu()))){
					this.userPortalFuncMap.put(func.getNodeID(), func);
				}
			}			
		}
	}
	
	/**
	 * Returns null instead of throwing when no functions were ever set.
	 */
	public FunctionBean getUserFuncByID(String sFuncID){
		if(this.userFuncMap != null){
			return this.userFuncMap.get(sFuncID);
		}
		return null;
	}
	
	public FunctionBean getUserFuncByCode(String sFuncCode){
		if(this.userFuncMapKeyByCode != null){
			return this.userFuncMapKeyByCode.get(sFuncCode);
		}
		return null;
	}

	
	public Map<String, FunctionBean> getUserPortalFuncMap() {
		return userPortalFuncMap;
	}
	public String getJsCode() {
		return jsCode;
	}
	public void setJsCode(String jsCode) {
		this.jsCode = jsCode;
	}
	public String getHtmlCode() {
		return htmlCode;
	}
	public void setHtmlCode(String htmlCode) {
		this.htmlCode = htmlCode;
	}
	public List<FunctionBean> getFirstLevelFunctions() {
		return firstLevelFunctions;
	}
	public void setFirstLevelFunctions(List<FunctionBean> firstLevelFunctions) {
		this.firstLevelFunctions = firstLevelFunctions;
	}
	public Map<String, List<FunctionBean>> getSecondLevelFunctions() {
		return secondLevelFunctions;
	}
	public void setSecondLevelFunctions(
			Map<String, List<FunctionBean>> secondLevelFunctions) {
		this.secondLevelFunctions = secondLevelFunctions;
	}
	public Map<String, String> getThirdLevelFuncTreeXML() {
		return thirdLevelFuncTreeXML;
	}
	public void setThirdLevelFuncTreeXML(Map<String, String> thirdLevelFuncTreeXML) {
		this.thirdLevelFuncTreeXML = thirdLevelFuncTreeXML;
	}
}
