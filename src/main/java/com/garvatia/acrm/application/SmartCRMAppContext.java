/*
 * Keeps one shared in-memory cache of reference data for the application: config parameters,
 * country and language codes, a region hierarchy, groups, user names, online-user tokens, workflow
 * and form definitions, and a holiday calendar. It also holds the running campaign task
 * controllers and does work-day and work-hour arithmetic on top of the holiday data.
 * initAppContext must run first, because it installs the instance that getAppContext returns and
 * fetches the dbConvert bean that loadHolidayMap needs. The load methods then fill the maps from
 * the JDBC, tree, accredit and BPM services, and the getters read them. Some cache groups are
 * guarded by their own zero-length byte-array monitor; the region, country, group and holiday maps
 * use no lock.
 */
package com.garvatia.acrm.application;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormDefineBean;
import com.garvatia.acrm.bpm2.service.api.IBPM2DefinitionService;
import com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskStatusBean;
import com.garvatia.acrm.campaign2.taskmanager.TaskController2;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.DataBaseConvert;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.config.model.RegionBean;
import com.garvatia.acrm.config.model.ScheduleTaskBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * Only instance fields take part in serialization; the singleton, the locks, dbConvert and the
 * task status tables are static and are not carried with a serialized instance.
 */
public class SmartCRMAppContext implements Serializable
{
    private static final long                    serialVersionUID                  = 6324596672076861686L;
    private static Logger                       logger                     = Logger.getLogger(SmartCRMAppContext.class);

    private static String applicationDirPath = null;
    
    /**
     * Stays null until initAppContext runs; each later call replaces it with a new instance whose
     * maps start empty.
     */
    private static SmartCRMAppContext     appContext = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private Map<String, ArrayList<ParamBean>> mapParamTree      = null; // 参数树结构(参数类型->参数列表)
    /**
     * Keyed two ways: rows of PARAM_TYPE "0" by PARAM_ID, and every other row by type, underscore
     * and code. For example, type "5" with code "A" gives the key "5_A".
     */
    private Map<String, ParamBean>              mapParams            = null;
    /**
     * Holds every parameter keyed only by PARAM_ID, whatever its type.
     */
    private Map<String, ParamBean>              mapParamsNew          = null;
    /**
     * Used only as a monitor for the three parameter maps.
     */
    private byte[]                                                             paramMapLock      = null;

    private Map<String, String>                 mapCountryCode       = null; // 见TBL_CONFIG_COUNTRY_CODE表
    /**
     * Only countries whose LANG_CODE is present and not blank get an entry.
     */
    private Map<String, String>                 mapLangCode          = null; // 见TBL_CONFIG_COUNTRY_CODE表

    /**
     * Holds the nodes whose ID is two characters long, in the order the tree service returned
     * them.
     */
    private List<RegionBean>                      provinceList               = null;
    private Map<String, RegionBean>                   regionMapKeyByID           = null;
    /**
     * One entry per node code, so a later province with the same code overwrites an earlier one.
     */
    private Map<String, RegionBean>                   provinceMapKeyByCode   = null;
    /**
     * A list per code, because several cities under different provinces can share one code; the
     * lookups below use that to resolve ambiguity.
     */
    private Map<String, List<RegionBean>>             cityMapKeyByCode           = null;
    private Map<String, List<RegionBean>>             countyMapKeyByCode         = null; // 区县

    /**
     * Workflow definitions keyed by definition key; filled by loadProcess_New and
     * putProcessToCache_New.
     */
    private Map<String, BPM2DefinitionPO>              processMapNew           = null;
    /**
     * Lazily filled caches of form definitions, one map keyed by table code and one keyed by form
     * ID; each has its own lock.
     */
    private Map<String, BPM2FormDefineBean>           processFormDefineMap       = null;
    private Map<Long, BPM2FormDefineBean>              processFormDefineMapById   = null;
    private byte[]                                                             processMapLockNew         = null;
    private byte[]                                                             processFormDefineMapLock   = null;
    private byte[]                                                             processFormDefineMapByIdLock   = null;
    
    private Map<String, String>                 userNameMapKeyByUserID     = null; // 用户ID->用户名称缓存
    // 专门用于用户名称缓存的锁
    private static byte[]                                                             userCacheLock             = null;
    
    /**
     * Filled by loadGroups and never cleared.
     */
    private Map<String, GroupBean>              groupMapKeyByGroupID       = null; // 当前的部门信息

    private List<ScheduleTaskBean> scheduleTaskList     = null;

    // 正在登录的用户列表
    private Map<String, AuthorToken>          onlineUserTokenMapKeyByUserID = null;
    private byte[]                                                             userMapLock               = null;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // 当前运行中的营销活动的任务控制器
    private Map<String, TaskController2>    campaignTaskControllerMap2   = null;
    /**
     * Static like userCacheLock, and likewise assigned anew whenever an instance is constructed.
     */
    private static byte[]                                                                  campaignTaskControllerMapLock2 = null;
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // 数据库特殊SQL转换服务
    private static DataBaseConvert                                                dbConvert       = null;

    // 营销活动状态定义
    private static List<Campaign2TaskStatusBean>                       taskStatusList2    = null;
    /**
     * Index of taskStatusList2 by status code, built in setTaskStatusList2.
     */
    private static Map<String, Campaign2TaskStatusBean>      taskStatusMap2     = null;
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private Map<String, String> holidayMap            = null;
    /**
     * Maps a "yyyy-MM-dd" date to its HOLIDAY_TYPE for rows with IS_WORKDAY "1"; work-day checks
     * treat these weekend dates as working days.
     */
    private Map<String, String> adjustWorkdayMap      = null;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void initAppContext(ServletContext servletContext)
    {
        // The new instance starts with empty maps, so every load method has to run again after
        // this call; anyone still holding the previous instance keeps its old data.
        appContext = new SmartCRMAppContext();
        // Overwrites any converter that was set earlier through setDbConvert.
        dbConvert = (DataBaseConvert) SpringContextUtil.getBean("dbConvert");

        // Used as the value of getApplicationDirPath; none outside a web application (ScheduleTaskRunner).
        applicationDirPath = servletContext == null ? null : servletContext.getRealPath("/") ;
    }

    /**
     * Returns null until initAppContext has run.
     */
    public static SmartCRMAppContext getAppContext()
    {   
        return appContext;
    }
    public static DataBaseConvert getDbConvert()
    {
        return dbConvert;
    }

    public static void setDbConvert(DataBaseConvert _dbConvert)
    {
        dbConvert = _dbConvert;
    }
    
    public static List<Campaign2TaskStatusBean> getTaskStatusList2()
    {
        return taskStatusList2;
    }
    /**
     * The index map is reused, not rebuilt, so status codes from earlier lists stay in it unless a
     * new list carries the same code. Within one list a duplicate code keeps the last entry.
     * Passing null keeps the old list's index.
     */
    public static void setTaskStatusList2(List<Campaign2TaskStatusBean> taskStatusList2)
    {
    	SmartCRMAppContext.taskStatusList2 = taskStatusList2;
        if (taskStatusList2 != null)
        {
            if (taskStatusMap2 == null)
            {
                taskStatusMap2 = new HashMap<String,Campaign2TaskStatusBean>();
            }
            for (int idx=0;idx<taskStatusList2.size();idx++)
            {
                taskStatusMap2.put(taskStatusList2.get(idx).getStatusCode(), taskStatusList2.get(idx));
            }
        }
    }
    /**
     * Returns null both when no list was ever set and when the code is unknown.
     */
    public static Campaign2TaskStatusBean getTaskStatus2(String statusCode)
    {
        if (taskStatusMap2 != null)
        {
            return taskStatusMap2.get(statusCode);
        }
        return null;
    }

    /**
     * Creates every map that is guarded by a lock or read by the getters, so those work before any
     * load. The region maps, provinceList and scheduleTaskList stay null until they are loaded or
     * set, so the region lookups need loadRegions to have run first.
     */
    public SmartCRMAppContext()
    {
        mapParamTree = new HashMap<String,ArrayList<ParamBean>>();
        mapParams = new HashMap<String, ParamBean>();
        mapParamsNew = new HashMap<String, ParamBean>();
        // A zero-length array serves as a cheap monitor object; its contents are never used.
        paramMapLock = new byte[0];
        
        mapCountryCode = new HashMap<String,String>();
        mapLangCode = new HashMap<String,String>();
        
        onlineUserTokenMapKeyByUserID = new HashMap<String,AuthorToken>();
        userMapLock = new byte[0];
        
        processMapNew = new HashMap<String,BPM2DefinitionPO>();
        processMapLockNew = new byte[0];
        processFormDefineMap = new HashMap<String,BPM2FormDefineBean>();
        processFormDefineMapLock = new byte[0];
        processFormDefineMapById = new HashMap<Long,BPM2FormDefineBean>();
        processFormDefineMapByIdLock = new byte[0];

        userNameMapKeyByUserID = new HashMap<String,String>();
        userCacheLock = new byte[0];
        
        groupMapKeyByGroupID = new HashMap<String,GroupBean>();
        
        campaignTaskControllerMap2 = new HashMap<String,TaskController2>();
        campaignTaskControllerMapLock2 = new byte[0];
        
        holidayMap = new HashMap<String,String>();
        adjustWorkdayMap = new HashMap<String,String>();
    }

    /**
     * Lookup and creation both happen under the controller lock, so two threads asking for the
     * same campaign get the same controller. With bLoadFlag false a missing controller gives null.
     * If the TaskController2 constructor throws, nothing is stored.
     */
    public TaskController2 getTaskController2(Campaign2Bean campaign,boolean bLoadFlag) throws Exception
    {
        synchronized (campaignTaskControllerMapLock2)
        {
            TaskController2 controller = campaignTaskControllerMap2.get(campaign.getCampaignID());
            if (controller != null)
            {
                return controller;
            }
            else if (bLoadFlag)
            {
                controller = new TaskController2(campaign);
                campaignTaskControllerMap2.put(campaign.getCampaignID(), controller);
                
                return controller;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Calls clearData on the controller before dropping it from the map, while still holding the
     * lock; an unknown campaign ID does nothing.
     */
    public void unloadTaskController2(String campaignID) throws Exception
    {
        synchronized (campaignTaskControllerMapLock2)
        {
        	TaskController2 controller = campaignTaskControllerMap2.get(campaignID);
            if (controller != null)
            {
                controller.clearData();
                campaignTaskControllerMap2.remove(campaignID);
            }
        }
    }

    public List<ScheduleTaskBean> getScheduleTaskList()
    {
        return scheduleTaskList;
    }

    public void setScheduleTaskList(List<ScheduleTaskBean> scheduleTaskList)
    {
        this.scheduleTaskList = scheduleTaskList;
    }
    
    /**
     * Returns the live list, which is null before loadRegions.
     */
    public List<RegionBean> getProvinceList()
    {
        return provinceList;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void loadParams_New(IJDBCService jdbcService) throws Exception
    {
        // The whole reload runs under paramMapLock, so getters block until the new maps are
        // complete rather than seeing them half built.
        synchronized (paramMapLock)
        {
            // Rows come ordered by PARAM_TYPE and then PARAM_ORDER, so each type's list in
            // mapParamTree ends up in display order.
            String strSql = "SELECT PARAM_ID,PARAM_TYPE,PARAM_NAME,PARAM_CODE"
                    + " FROM TBL_CONFIG_PARAMS"
                    + " ORDER BY PARAM_TYPE,PARAM_ORDER";

            List<Map<String,Object>> rstList = jdbcService.selectForList(strSql);
            List<ParamBean> allParams = null;
            if (rstList != null && rstList.size() > 0)
            {
                allParams = new ArrayList<ParamBean>();

                for (int iRecNo = 0; iRecNo < rstList.size(); iRecNo++)
                {
                    Map<String,Object> recordMap = rstList.get(iRecNo);
                    ParamBean param = new ParamBean();
                    // PARAM_ID, PARAM_TYPE and PARAM_NAME must be non-null; calling toString on a
                    // null value throws NullPointerException and aborts the load partway.
                    param.setNodeID(recordMap.get("PARAM_ID").toString());
                    param.setParamType(recordMap.get("PARAM_TYPE").toString());
                    param.setNodeName(recordMap.get("PARAM_NAME").toString());
                    if (recordMap.get("PARAM_CODE")!=null)
                    {
                        param.setNodeCode(recordMap.get("PARAM_CODE").toString());
                    }
                    else
                    {
                        // A null code becomes "", so a typed row without a code is stored under a
                        // key like "5_".
                        param.setNodeCode("");
                    }
                    
                    allParams.add(param);
                }
            }
            
            // When the query returns no rows, the previous maps are left in place instead of being
            // emptied.
            if (allParams != null && allParams.size() > 0)
            {
                this.mapParamTree = new HashMap<String, ArrayList<ParamBean>>();
                this.mapParams = new HashMap<String, ParamBean>();
                this.mapParamsNew = new HashMap<String, ParamBean>();
                for (int i = 0; i < allParams.size(); i++)
                {
                    ParamBean param = allParams.get(i);
                    
                    String key = null;
                    // Example: a row with ID "17", type "3" and code "M" goes into mapParams as
                    // "3_M", into mapParamsNew as "17", and is appended to the list for "3". A
                    // duplicate key in mapParams keeps the later row, but both rows stay in the
                    // tree list.
                    if (param.getParamType().equals("0"))
                    {
                        key = param.getNodeID();
                    }
                    else
                    {
                        key = param.getParamType() + "_" + param.getNodeCode();
                    }
                    this.mapParams.put(key, param);
                    this.mapParamsNew.put(param.getNodeID(), param);
                    
                    ArrayList<ParamBean> subNodeList = mapParamTree.get(param.getParamType());
                    if (subNodeList == null)
                    {
                        subNodeList = new ArrayList<ParamBean>();
                        mapParamTree.put(param.getParamType(), subNodeList);
                    }
                    subNodeList.add(param);
                }

                logger.debug(mapParams);
                logger.debug(mapParamsNew);
            }
        }
    }

    public void loadRegions(ITreeService treeService)
    {
        // Each returned TreeNode is cast to RegionBean below, so the service must return
        // RegionBean instances here.
        List<TreeNode> regionList = treeService.getAllNodes(RegionBean.class);

        // A null result keeps the previous indexes; a non-null list replaces all five structures.
        if (regionList != null)
        {
            this.provinceList = new ArrayList<RegionBean>();
            this.regionMapKeyByID = new HashMap<String,RegionBean>();
            this.provinceMapKeyByCode = new HashMap<String,RegionBean>();
            this.cityMapKeyByCode = new HashMap<String,List<RegionBean>>();
            this.countyMapKeyByCode = new HashMap<String,List<RegionBean>>();
            
            for (int iRegIdx=0;iRegIdx<regionList.size();iRegIdx++)
            {
                RegionBean regionNode = (RegionBean)regionList.get(iRegIdx);
                regionMapKeyByID.put(regionNode.getNodeID(), regionNode);
                
                // The ID length picks the level: 2 characters for a province, 4 for a city and 6
                // for a county. Nodes of any other length are only reachable through
                // regionMapKeyByID.
                if (regionNode.getNodeID().length()==2)
                {
                    provinceMapKeyByCode.put(regionNode.getNodeCode(), regionNode);
                    provinceList.add(regionNode);
                }
                else if (regionNode.getNodeID().length()==4)
                {
                    List<RegionBean> cityList = cityMapKeyByCode.get(regionNode.getNodeCode());
                    if (cityList == null)
                    {
                        cityList = new ArrayList<RegionBean>();
                        cityMapKeyByCode.put(regionNode.getNodeCode(), cityList);
                    }
                    cityList.add(regionNode);
                }
                else if (regionNode.getNodeID().length()==6)
                {
                    List<RegionBean> countyList = countyMapKeyByCode.get(regionNode.getNodeCode());
                    if (countyList == null)
                    {
                        countyList = new ArrayList<RegionBean>();
                        countyMapKeyByCode.put(regionNode.getNodeCode(), countyList);
                    }
                    countyList.add(regionNode);
                }
            }
        }
    }

    public void loadCountrys(IJDBCService jdbcService) throws Exception
    {
        // Only the country map is cleared; mapLangCode keeps entries from earlier loads unless a
        // new row overwrites them.
        this.mapCountryCode.clear();
        List<Map<String,Object>> retList = jdbcService.selectForList("SELECT * FROM TBL_CONFIG_COUNTRY_CODE");
        if (retList != null && retList.size() > 0)
        {
            for (int i = 0; i < retList.size(); i++)
            {
                Map<String,Object> recordMap = retList.get(i);
                // COUNTRY_CODE and NAME_CN must be non-null, or toString throws.
                String countryCode = recordMap.get("COUNTRY_CODE").toString();
                String countryName = recordMap.get("NAME_CN").toString();

                Object langCodeObj = recordMap.get("LANG_CODE");
                if (langCodeObj != null)
                {
                    String langCode = langCodeObj.toString();
                    if (!Tools.isBlank(langCode))
                    {
                        mapLangCode.put(countryCode, langCode);
                    }
                }

                mapCountryCode.put(countryCode, countryName);
            }
        }
    }
 
    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getMapCountryCode()
    {
        return mapCountryCode;
    }

    public String getCountryByCode(String countryCode)
    {
        return mapCountryCode.get(countryCode);
    }

    public String getLangByCountryCode(String countryCode)
    {
        if (mapLangCode != null && mapLangCode.get(countryCode) != null)
        {
            // Stored codes are returned upper-cased; an unknown country gives null.
            return mapLangCode.get(countryCode).toUpperCase();
        }
        
        return null;
    }

    /**
     * Matches the first two characters of the trimmed text against province codes, then the first
     * three if that fails. For " ABCD" it tries "AB" and then "ABC". Text shorter than two
     * characters gives null.
     */
    public RegionBean getProvinceByName(String orgProvince)
    {
        if (orgProvince == null)
        {
            return null;
        }
        
        orgProvince = orgProvince.trim();
        
        if (orgProvince.length() < 2)
        {
            return null;
        }

        RegionBean province = null;
        String pureProvince = orgProvince.substring(0,2);
        province = this.provinceMapKeyByCode.get(pureProvince);

        if (province==null && orgProvince.length()>=3)
        {
            pureProvince = orgProvince.substring(0,3);
            province = this.provinceMapKeyByCode.get(pureProvince);
        }
            
        return province;
    }

    /**
     * Grows a prefix one character at a time and stops at the first prefix that is a city code. If
     * exactly one city has that code, the result is its parent node; if several do, the name is
     * treated as ambiguous and null is returned at once. For "ABCD" it tries "A", "AB", "ABC" and
     * "ABCD", so the shortest matching prefix wins.
     */
    public RegionBean getProvinceByCityName(String orgCity)
    {
        if (orgCity == null)
        {
            return null;
        }
        
        orgCity = orgCity.trim();
        
        // The literal text "null" is treated as a missing value here and in the other lookups.
        if (orgCity.length() == 0 || "null".equals(orgCity))
        {
            return null;
        }
        
        int nGetLen = 1;
        RegionBean cityBean = null;
        while (nGetLen <= orgCity.length())
        {
            String pureCityName = orgCity.substring(0, nGetLen);
            nGetLen++;

            List<RegionBean> cityList = cityMapKeyByCode.get(pureCityName);
            if (cityList != null && cityList.size() > 0)
            {
                if (cityList.size() == 1)
                {
                    cityBean = cityList.get(0);
                    break;
                }
                else
                {
                    return null;
                }
            }
        }

        if (cityBean!=null)
        {
            return this.regionMapKeyByID.get(cityBean.getParentID());
        }
        else
        {
            return null;
        }
    }

    /**
     * Uses the same two-then-three-character prefix match as getProvinceByName, but also rejects
     * the text "null".
     */
    public RegionBean getProvinceByAddress(String address)
    {
        if (address == null)
        {
            return null;
        }
        
        address = address.trim();
        
        if (address.length() < 2 || "null".equals(address))
        {
            return null;
        }

        RegionBean provinceBean = null;
        String pureProvince = address.substring(0, 2);
        provinceBean = this.provinceMapKeyByCode.get(pureProvince);

        if (provinceBean==null && address.length()>=3)
        {
            pureProvince = address.substring(0,3);
            provinceBean = this.provinceMapKeyByCode.get(pureProvince);
        }
            
        return provinceBean;
    }
    
    /**
     * Uses the same growing-prefix search as getProvinceByCityName. A single match is returned
     * without checking its province. Several matches are narrowed to the one whose parent ID
     * equals the province's node ID.
     */
    public RegionBean getCity(RegionBean provinceObj,String orgString)
    {
        if (provinceObj == null)
        {
            return null;
        }
        
        if (orgString == null)
        {
            return null;
        }
        
        orgString = orgString.trim();
        
        if (orgString.length() == 0 || "null".equals(orgString))
        {
            return null;
        }
        
        RegionBean cityBean = null;
        int nGetLen = 1;
        while (nGetLen <= orgString.length())
        {
            String pureCityName = orgString.substring(0, nGetLen);
            nGetLen++;
            List<RegionBean> cityList = cityMapKeyByCode.get(pureCityName);
            if (cityList != null && cityList.size() > 0)
            {
                if (cityList.size() == 1)
                {
                    cityBean = cityList.get(0);
                    break;
                }
                else
                {
                    // 如果在多个城市中存在的时候,不够准确
                    // 判断一下当前的城市是否在指定省份中存在
                    for (int idex=0;idex<cityList.size();idex++)
                    {
                        if (cityList.get(idex).getParentID().equals(provinceObj.getNodeID()))
                        {
                            cityBean = cityList.get(idex);
                            break;
                        }
                    }
                    
                    // Stops after the first ambiguous prefix whether or not a city in the province
                    // was found, so longer prefixes are never tried; in that case the result is
                    // null.
                    break;
                }
            }
        }

        return cityBean;
    }

    /**
     * Mirrors getCity one level down: the growing-prefix search runs over county codes, and an
     * ambiguous prefix is resolved by the county's parent ID matching the city's node ID.
     */
    public RegionBean getCounty(RegionBean cityObj,String orgCountyName)
    {
        if (cityObj == null)
        {
            return null;
        }
        
        if (orgCountyName == null)
        {
            return null;
        }
        
        orgCountyName = orgCountyName.trim();
        
        if (orgCountyName.length() <= 0 || "null".equals(orgCountyName))
        {
            return null;
        }
        
        int nGetLen = 1;
        RegionBean countyBean = null;
        while (nGetLen <= orgCountyName.length())
        {
            String pureCountyName = orgCountyName.substring(0,nGetLen);
            nGetLen++;
            
            List<RegionBean> countyList = countyMapKeyByCode.get(pureCountyName);
            if (countyList != null && countyList.size() > 0)
            {
                if (countyList.size() == 1)
                {
                    countyBean = countyList.get(0);
                    break;
                }
                else
                {
                    // 如果当前区县存在于多个城市当中,则取属于指定城市的区县
                    for (int idx=0;idx<countyList.size();idx++)
                    {
                        if (countyList.get(idx).getParentID().equals(cityObj.getNodeID()))
                        {
                            countyBean = countyList.get(idx);
                            break;
                        }
                    }
                    
                    // As in getCity, stops at the first ambiguous prefix even when no county
                    // belongs to the city.
                    break;
                }
            }
        }
        
        return countyBean;
    }

    public RegionBean getRegionByID(String regionID)
    {
        return this.regionMapKeyByID.get(regionID);
    }

    /**
     * Returns the list held in the map, not a copy, so callers share it with the cache.
     */
    public List<ParamBean> getParams(String paramClass)
    {
        synchronized (paramMapLock)
        {
            return mapParamTree.get(paramClass);
        }
    }

    /**
     * Takes a mapParams key, meaning the PARAM_ID only for type "0" rows and "type_code" for all
     * others; use getParamByParamID_New to look up any row by its ID.
     */
    public ParamBean getParamByParamID(String paramID)
    {
        synchronized (paramMapLock)
        {
            return mapParams.get(paramID);
        }
    }
    public ParamBean getParamByParamID_New(String paramID)
    {
        synchronized (paramMapLock)
        {
            return mapParamsNew.get(paramID);
        }
    }

    /**
     * With a null code the key is paramClass alone, the form under which type "0" rows are stored.
     * An empty code gives "class_", which matches rows whose PARAM_CODE was null.
     */
    public ParamBean getParam(String paramClass, String paramCode)
    {
        String key = paramClass;
        if (paramCode != null)
        {
            key += "_" + paramCode;
        }
        synchronized (paramMapLock)
        {
            return mapParams.get(key);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 在线用户
    public void addOnlineUser(AuthorToken authorToken)
    {
        // Replaces any earlier token stored for the same user ID.
        synchronized (userMapLock)
        {
            this.onlineUserTokenMapKeyByUserID.put(authorToken.getUserID(), authorToken);
        }
    }
    
    public void removeOnlineUser(String userID)
    {
        synchronized (userMapLock)
        {
            // An unknown user ID leaves the map unchanged.
            AuthorToken authorToken = onlineUserTokenMapKeyByUserID.get(userID);

            if (authorToken != null)
            {
                onlineUserTokenMapKeyByUserID.remove(userID);
            }
        }
    }
    
    public AuthorToken getOnlineUser(String userID)
    {
        synchronized (userMapLock)
        {
            return onlineUserTokenMapKeyByUserID.get(userID);
        }
    }
    
    public List<AuthorToken> getOnlineUsers()
    {
        synchronized (userMapLock)
        {
            // Copies the tokens while holding the lock, so the caller can iterate the result
            // without the lock and without seeing later changes.
            return new ArrayList<AuthorToken>(this.onlineUserTokenMapKeyByUserID.values());
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 以下是ACCREDIT模块

    public void loadGroups(ITreeService treeService) throws Exception
    {
        // Adds or overwrites entries but never removes any, so a group deleted from the tree stays
        // cached until the instance is replaced. No lock guards this map.
        List<GroupBean> allGroups = treeService.getAllNodes(GroupBean.class);
        if (allGroups != null && allGroups.size() > 0)
        {
            for (int i = 0; i < allGroups.size(); i++)
            {
                GroupBean group = allGroups.get(i);
                groupMapKeyByGroupID.put(group.getNodeID(), group);
            }
        }
    }

    public String getGroupName(String groupID)
    {
        GroupBean group = groupMapKeyByGroupID.get(groupID);
        
        if (group != null)
        {
            return group.getNodeName();
        }
        else
        {
            return null;
        }
    }
    public GroupBean getGroup(String groupID)
    {
        return groupMapKeyByGroupID.get(groupID);
    }
    /**
     * Returns the live map.
     */
    public Map<String, GroupBean> getGroupMapKeyByGroupID()
    {
        return groupMapKeyByGroupID;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void loadUsers(IAccreditService accreditService) throws Exception
    {
        // Calls getUserList with every filter argument null and adds each ID-to-name pair without
        // clearing first; call clearUserCache beforehand to drop users that no longer exist.
        synchronized (userCacheLock)
        {
            List<UserBean> userList = accreditService.getUserList(null, null, null, null, null);

            if (userList != null && userList.size() > 0)
            {
                for (int i = 0; i < userList.size(); i++)
                {
                    UserBean user = userList.get(i);
                    userNameMapKeyByUserID.put(user.getUserID(), user.getUserName());
                }
            }
        }
    }

    public String getUserName(String userID)
    {
        // Rejects null, empty and the text "null" before taking the lock.
        if (userID == null || userID.length() <= 0 || "null".equals(userID))
        {
            return null;
        }

        synchronized (userCacheLock)
        {
            return userNameMapKeyByUserID.get(userID);
        }
    }
    public void clearUserCache()
    {
        synchronized (userCacheLock)
        {
            this.userNameMapKeyByUserID.clear();
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PROCESS处理
    public void loadProcess_New(IBPM2DefinitionService bpm2DefinitionService,FTPAccountBean ftpAccount) throws Exception
    {
        // Works in two phases. First it downloads the file of each "active" definition over FTP
        // into a workflow folder under the working directory. Then it parses each local file and
        // caches the definitions that load without errors.
        List<BPM2DefinitionPO> definitionList = bpm2DefinitionService.getDefinitionList(null, null, "active");
        if (definitionList != null && definitionList.size() > 0)
        {
            FTPUtil ftpUtil = new FTPUtil();
            try
            {
                // If connect returns false nothing is downloaded, yet the second phase still runs
                // and parses whatever files are already on local disk.
                if (ftpUtil.connect(ftpAccount.getFtpServer(), ftpAccount.getFtpPort()
                        , ftpAccount.getUserName(), ftpAccount.getPassword()))
                {
                    for (int iDefIdx = 0; iDefIdx < definitionList.size(); iDefIdx++)
                    {
                        BPM2DefinitionPO defPO = definitionList.get(iDefIdx);
                        String curPath = System.getProperty("user.dir");
                        String fileSeperator = System.getProperty("file.separator");
                        String localPath = curPath + fileSeperator + "workflow";
                    
                        FileUtil.createDir(localPath);
                    
                        String localFileName = localPath + fileSeperator + defPO.getDefFile();
                        ftpUtil.download(defPO.getDefFile(), localFileName);
                    }
                    ftpUtil.disconnect();
                }
            }
            catch (Exception ex)
            {
                // On a download failure the connection is closed, the error logged and rethrown
                // wrapped, and the parsing phase does not run.
                ftpUtil.disconnect();
                logger.error(ex.getMessage(), ex);
                throw new Exception(ex);
            }
            try
            {
                for (int iDefIdx = 0; iDefIdx < definitionList.size(); iDefIdx++)
                {
                    BPM2DefinitionPO defPO = definitionList.get(iDefIdx);
                    String curPath = System.getProperty("user.dir");
                    String fileSeperator = System.getProperty("file.separator");
                    String localPath = curPath + fileSeperator + "workflow";
                    
                    String localFileName = localPath + fileSeperator + defPO.getDefFile();
                    // A definition whose load returns errors is logged and left out of the cache;
                    // the remaining definitions are still processed.
                    List<String> errList = defPO.load(localFileName);
                    if (errList != null && errList.size() > 0)
                    {
                        logger.error("load def:"+defPO.getDefKey()+" faild:");
                        logger.error(errList);
                    }
                    else
                    {
                        this.putProcessToCache_New(defPO);
                    }
                }
            } 
            catch (Exception ex)
            {
                logger.error(ex.getMessage(), ex);
                throw new Exception(ex);
            }
        }
    }

    public BPM2DefinitionPO getProcessFromCache_New(String defKey)
    {
        synchronized (processMapLockNew)
        {
            return this.processMapNew.get(defKey);
        }
    }

    public void removeProcessFromCache_New(String defKey)
    {
        synchronized (processMapLockNew)
        {
            this.processMapNew.remove(defKey);
        }
    }

    public void putProcessToCache_New(BPM2DefinitionPO defPO)
    {
        synchronized (processMapLockNew)
        {
            // Keyed by definition key, so this replaces any cached definition with the same key.
            this.processMapNew.put(defPO.getDefKey(), defPO);
        }
    }
    
    public BPM2FormDefineBean getProcessFormDefine(String tableCode) throws Exception
    {
        // A miss loads the definition through the service while holding the lock, so concurrent
        // misses run one after another. A null result is not cached, so the next call queries
        // again.
        synchronized (this.processFormDefineMapLock)
        {
            BPM2FormDefineBean formDefine = this.processFormDefineMap.get(tableCode);
            if (formDefine == null)
            {
                IBPM2FormDefineService bpm2FormDefineService = (IBPM2FormDefineService) SpringContextUtil.getBean("bpm2FormDefineService");
                formDefine = bpm2FormDefineService.loadFormDefine(tableCode);
                if (formDefine != null)
                {
                    this.processFormDefineMap.put(tableCode, formDefine);
                }
            }
            
            return formDefine;
        }
    }
    
    public void unloadProcessFormDefine(String tableCode) throws Exception
    {
        synchronized (this.processFormDefineMapLock)
        {
            // The next getProcessFormDefine for this table code reloads it from the service.
            this.processFormDefineMap.remove(tableCode);
        }
    }
    
    ///////////////////////
    public BPM2FormDefineBean getProcessFormDefine(Long dataFormID) throws Exception
    {
        // Works like the table-code version but uses its own map and lock keyed by form ID, so a
        // form cached here is not visible through the other map and has to be unloaded from each
        // one separately.
        synchronized (this.processFormDefineMapByIdLock)
        {
            BPM2FormDefineBean formDefine = this.processFormDefineMapById.get(dataFormID);
            if (formDefine == null)
            {
                IBPM2FormDefineService bpm2FormDefineService = (IBPM2FormDefineService) SpringContextUtil.getBean("bpm2FormDefineService");
                formDefine = bpm2FormDefineService.loadFormDefineByFormID(dataFormID);
                if (formDefine != null)
                {
                    this.processFormDefineMapById.put(dataFormID, formDefine);
                }
            }
            
            return formDefine;
        }
    }
    
    public void unloadProcessFormDefine(Long dataFormID) throws Exception
    {
        synchronized (this.processFormDefineMapByIdLock)
        {
            this.processFormDefineMapById.remove(dataFormID);
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public void loadHolidayMap(IJDBCService jdbcService)
    {
        // Loads only rows dated today or later. Today is formatted as yyyy-MM-dd and passed
        // through dbConvert to get the database's date literal for the query. Entries are added
        // without clearing; any exception is logged and swallowed, leaving the maps partly filled.
        try
        {
            String curDay = DateTimeUtil.convertDateToStr(new Date(),"yyyy-MM-dd");
            String dayConverted = dbConvert.convertDate(curDay);

            String strSql = "SELECT HOLIDAY_DATE,HOLIDAY_TYPE,IS_WORKDAY FROM TBL_CONFIG_HOLIDAY WHERE HOLIDAY_DATE>="+dayConverted;
            List<Map<String,Object>> retList = jdbcService.selectForList(strSql);
            if (retList!=null && retList.size()>0)
            {
                for (int iRecIdx=0;iRecIdx<retList.size();iRecIdx++)
                {
                    Map<String,Object> recordMap = retList.get(iRecIdx);
                    // HOLIDAY_DATE is cast to java.util.Date; IS_WORKDAY and HOLIDAY_TYPE must be
                    // non-null. A failure in any row is caught below and ends the load.
                    String strDate = DateTimeUtil.convertDateToStr((Date)recordMap.get("HOLIDAY_DATE"), "yyyy-MM-dd");
                    String strIsWorkday = recordMap.get("IS_WORKDAY").toString();
                    String strHolidayType = recordMap.get("HOLIDAY_TYPE").toString();
                    
                    // Only "1" marks a working day; any other IS_WORKDAY value files the date as a
                    // holiday.
                    if ("1".equals(strIsWorkday))
                    {
                        adjustWorkdayMap.put(strDate, strHolidayType);
                    }
                    else
                    {
                        holidayMap.put(strDate, strHolidayType);
                    }
                }
            }
        }
        catch(Exception e)
        {
            logger.error(e.getMessage(), e);
        }
    }

    public void reloadHolidayMap(IJDBCService jdbcService)
    {
        // Both maps are emptied before reloading, so if the load fails they stay empty or partly
        // filled.
        this.adjustWorkdayMap.clear();
        this.holidayMap.clear();
        
        loadHolidayMap(jdbcService);
    }
    
    /**
     * The date must be in yyyy-MM-dd form to match the stored keys.
     */
    public boolean isAdjustWorkday(String strCurDay)
    {
        if (adjustWorkdayMap.get(strCurDay)!=null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isWorkDay(Date dateCurDay)
    {
        // DAY_OF_WEEK is read in GMT+8, where 7 is Saturday and 1 is Sunday.
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
        Calendar calInitTime = Calendar.getInstance(timeZone);
        calInitTime.setTime(dateCurDay);

        String strDay = DateTimeUtil.convertDateToStr(calInitTime.getTime(),"yyyy-MM-dd");
        // A holiday entry wins over everything else. A weekend day is a working day only if it is
        // listed as adjusted, and every other day is a working day. So a Saturday in
        // adjustWorkdayMap gives true and a Wednesday in holidayMap gives false.
        if (isHoliday(strDay))
        {
            return false;
        }
        else
        {
            if (calInitTime.get(Calendar.DAY_OF_WEEK) == 7 || calInitTime.get(Calendar.DAY_OF_WEEK) == 1)
            {
                if (isAdjustWorkday(strDay))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return true;
            }
        }
    }
    
    public boolean isHoliday(String strCurDay)
    {
        if (holidayMap.get(strCurDay)!=null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Moves the caller's Calendar forward in place, one day at a time starting with the next day,
     * and counts each day that is a working day by the rules of isWorkDay. For nDays zero or below
     * the time is returned unchanged. Example with no holiday entries: Friday plus one work day
     * skips Saturday and Sunday and returns Monday.
     */
    public Date addWorkDays(Calendar calInitTime, int nDays) throws Exception
    {
        int nWorkDays = 0;
        while (nWorkDays < nDays)
        {
            calInitTime.add(Calendar.DAY_OF_MONTH, 1);

            String strDay = DateTimeUtil.convertDateToStr(calInitTime.getTime(),"yyyy-MM-dd");
            if (isHoliday(strDay))
            {
                continue;
            }
            else
            {
                if (calInitTime.get(Calendar.DAY_OF_WEEK) == 7
                        || calInitTime.get(Calendar.DAY_OF_WEEK) == 1)
                {
                    if (isAdjustWorkday(strDay))
                    {
                        nWorkDays++;
                    }
                }
                else
                {
                    nWorkDays++;
                }
            }
        }

        return calInitTime.getTime();
    }
    public Date addWorkHours(Calendar calInitTime, int nHours) throws Exception
    {
        // Reads the range from the singleton that getAppContext returns, which is not necessarily
        // this instance.
        ParamBean workHourRange = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_WORKHOUR_RANGE, null);
        // Default working window is 08:00 to 18:00; the start minutes in a configured range are
        // never used.
        int nStartHour = 8;
        int nEndHour = 18;
        int nEndMinute = 0;
        if (workHourRange!=null && workHourRange.getNodeCode()!=null && workHourRange.getNodeCode().length()>0)
        {
            // The code must look like "HH:MM-HH:MM": exactly two parts around "-", each with
            // exactly two parts around ":". Any other shape keeps the defaults, and non-numeric
            // parts make parseInt throw.
            String[] arrRange = workHourRange.getNodeCode().split("-");
            if (arrRange.length==2)
            {
                String startTime = arrRange[0];
                String endTime = arrRange[1];
                
                String[] arrStart = startTime.split(":");
                String[] arrEnd = endTime.split(":");
                if (arrStart.length==2 && arrEnd.length==2)
                {
                    nStartHour = Integer.parseInt(arrStart[0]);
                    nEndHour = Integer.parseInt(arrEnd[0]);
                    nEndMinute = Integer.parseInt(arrEnd[1]);
                }
            }            
        }
        
        int nWorkHours = 0;
        // Each step adds one hour to the caller's Calendar and counts the hour only if the new
        // time falls inside the window on a working day. Example with the defaults: Monday 17:30
        // plus 2 hours skips 18:30 because its minute 30 is not below the end minute 0, skips the
        // evening and night, then counts Tuesday 08:30 and 09:30, and returns Tuesday 09:30.
        while (nWorkHours < nHours)
        {
            calInitTime.add(Calendar.HOUR_OF_DAY, 1);

            String strDay = DateTimeUtil.convertDateToStr(calInitTime.getTime(),"yyyy-MM-dd");
            if (isHoliday(strDay))
            {
                continue;
            }
            else
            {
                if (calInitTime.get(Calendar.DAY_OF_WEEK) == 7 || calInitTime.get(Calendar.DAY_OF_WEEK) == 1)
                {
                    if (isAdjustWorkday(strDay))
                    {
                        if (calInitTime.get(Calendar.HOUR_OF_DAY)>=nStartHour)
                        {
                            if (calInitTime.get(Calendar.HOUR_OF_DAY)<nEndHour)
                            {
                                nWorkHours++;
                            }
                            else if (calInitTime.get(Calendar.HOUR_OF_DAY)==nEndHour && calInitTime.get(Calendar.MINUTE)<nEndMinute)
                            {
                                nWorkHours++;
                            }
                        }
                    }
                }
                else
                {
                    if (calInitTime.get(Calendar.HOUR_OF_DAY)>=nStartHour)
                    {
                        if (calInitTime.get(Calendar.HOUR_OF_DAY)<nEndHour)
                        {
                            nWorkHours++;
                        }
                        else if (calInitTime.get(Calendar.HOUR_OF_DAY)==nEndHour && calInitTime.get(Calendar.MINUTE)<nEndMinute)
                        {
                            nWorkHours++;
                        }
                    }
                }
            }
        }

        return calInitTime.getTime();
    }

    /////////////////////////////////////////////////////////////
    public static String getApplicationDirPath()
    {
        // Null before initAppContext has run and whenever it ran without a ServletContext.
        return applicationDirPath;
    }
}
