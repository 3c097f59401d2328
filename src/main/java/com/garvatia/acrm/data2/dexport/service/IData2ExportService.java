package com.garvatia.acrm.data2.dexport.service;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportConfigBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportDestDBBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportFilterColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportHistoryBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportTableBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 数据2.0导出配置服务，定义了数据2.0导出配置的管理逻辑及执行逻辑
 *
 */
public interface IData2ExportService {

	/**
	 * 强制停止当前正在执行的导出配置
	 * @throws Exception
	 */
	public void forceStopExport() throws Exception;
	
	/**
	 * 返回全部导出配置列表
	 * @return
	 * @throws Exception
	 */
	public List<Data2ExportConfigBean> getExportConfigList() throws Exception;
	
	/**
	 * 通过ID返回导出配置
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public Data2ExportConfigBean getExportConfigBeanByID(Long id) throws Exception;
	
	/**
	 * 保存导出配置
	 * @param pctb
	 * @throws Exception
	 */
	public void saveOrUpdateExportConfigBean(Data2ExportConfigBean pctb) throws Exception;
	
	/**
	 * 删除导出配置
	 * @param id
	 * @throws Exception
	 */
	public void deleteExportConfigBean(Long id) throws Exception;
	
	/**
	 * 获取导出配置涉及的表配置列表
	 * @param configID 导出配置ID
	 * @return
	 * @throws Exception
	 */
	public List<Data2ExportTableBean> getExportTableListByConfigID(Long configID) throws Exception;
	
	/**
	 * 获取导出配置指定父导出对象的子导出对象列表
	 * @param configID 导出配置ID
	 * @param parentTabID 父导出对象ID
	 * @return
	 * @throws Exception
	 */
	public List<Data2ExportTableBean> getChildExportTableList(Long configID, Long parentTabID) throws Exception;
	
	/**
	 * 获取指定导出对象的导出表配置列表
	 * @param tabID
	 * @return
	 * @throws Exception
	 */
	public List<Data2ExportTableBean> getExportTableListByTabID(Long tabID) throws Exception;
	
	/**
	 * 通过ID获取导出表配置
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public Data2ExportTableBean getExportTableBeanByID(Long id) throws Exception;
	
	/**
	 * 通过导出对象ID获取导出表配置
	 * @param configID
	 * @param tabID
	 * @return
	 * @throws Exception
	 */
	public Data2ExportTableBean getExportTableBeanByTabID(Long configID, Long tabID) throws Exception;
	
	/**
	 * 通过导出对象编码获取导出表配置
	 * @param configID
	 * @param tabCode
	 * @return
	 * @throws Exception
	 */
	public Data2ExportTableBean getExportTableBeanByTabCode(Long configID, String tabCode)throws Exception;
	
	/**
	 * 获取导出配置的主键表
	 * @param configID
	 * @return
	 * @throws Exception
	 */
	public Data2ExportTableBean getPKExportTableByConfigID(Long configID) throws Exception;
	
	/**
	 * 保存导出表配置
	 * @param tb
	 * @throws Exception
	 */
	public void saveOrUpdateExportTableBean(Data2ExportTableBean tb) throws Exception;
	
	/**
	 * 删除导出表配置
	 * @param id
	 * @throws Exception
	 */
	public void deleteExportTableBean(Long id) throws Exception;
	
	/**
	 * 删除导出表配置
	 * @param tb
	 * @throws Exception
	 */
	public void deleteExportTableBean(Data2ExportTableBean tb) throws Exception;
	
	/**
	 * 删除导出表配置
	 * @param tbList
	 * @throws Exception
	 */
	public void deleteExportTables(List<Data2ExportTableBean> tbList) throws Exception;
	
	/**
	 * 返回导出配置对应的全部导出列配置列表
	 * @param configID
	 * @return
	 * @throws Exception
	 */
	public List<Data2ExportColumnBean> getExportColumnListByConfigID(Long configID) throws Exception;
	
	/**
	 * 返回导出对象对应的导出列配置列表
	 * @param fieldID
	 * @return
	 * @throws Exception
	 */
	public List<Data2ExportColumnBean> getExportColumnListByFieldID(Long fieldID) throws Exception;
	
	/**
	 * 返回导出对象对应的导出列配置列表
	 * @param configID
	 * @param tabID
	 * @return
	 * @throws Exception
	 */
	public List<Data2ExportColumnBean> getExportColumnListByTableID(Long configID,Long tabID) throws Exception;
	
	/**
	 * 返回导出列配置
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public Data2ExportColumnBean getExportColumnBeanByID(Long id) throws Exception;
	
	/**
	 * 根据导出表配置ID和字段ID获取导出列配置
	 * @param configID
	 * @param fieldID
	 * @return
	 * @throws Exception
	 */
	public Data2ExportColumnBean getExportColumnBeanByFieldID(Long configID, Long fieldID) throws Exception;
	
	/**
	 * 保存导出列配置
	 * @param pcb
	 * @throws Exception
	 */
	public void saveOrUpdateExportColumnBean(Data2ExportColumnBean pcb) throws Exception;
	
	/**
	 * 删除导出列配置
	 * @param id
	 * @throws Exception
	 */
	public void deleteExportColumnBean(Long id) throws Exception;
	
	/**
	 * 删除导出列配置
	 * @param pcb
	 * @throws Exception
	 */
	public void deleteExportColumnBean(Data2ExportColumnBean pcb) throws Exception;
	
	/**
	 * 删除导出列配置
	 * @param pcbList
	 * @throws Exception
	 */
	public void deleteExportColumns(List<Data2ExportColumnBean> pcbList) throws Exception;
	
	/**
	 * 排序导出列配置
	 * @param pcbIDList
	 * @throws Exception
	 */
	public void orderExportColumns(String[] pcbIDList) throws Exception;
	
	/**
	 * 返回导出配置对应的全部导出过滤列配置列表
	 * @param configID
	 * @return
	 * @throws Exception
	 */
	public List<Data2ExportFilterColumnBean> getExportFilterColumnListByConfigID(Long configID) throws Exception;
	
	/**
	 * 返回导出对象对应的导出过滤列配置列表
	 * @param fieldID
	 * @return
	 * @throws Exception
	 */
	public List<Data2ExportFilterColumnBean> getExportFilterColumnListByFieldID(Long fieldID) throws Exception;
	
	/**
	 * 返回导出对象对应的导出过滤列配置列表
	 * @param configID
	 * @param tabID
	 * @return
	 * @throws Exception
	 */
	public List<Data2ExportFilterColumnBean> getExportFilterColumnListByTableID(Long configID,Long tabID) throws Exception;
	
	/**
	 * 返回导出过滤列配置
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public Data2ExportFilterColumnBean getExportFilterColumnBeanByID(Long id) throws Exception;
	
	/**
	 * 根据导出表配置ID和字段ID获取导出过滤列配置
	 * @param configID,fieldID
	 * @return
	 * @throws Exception
	 */
	public Data2ExportFilterColumnBean getExportFilterColumnBeanByFieldID(Long configID, Long fieldID) throws Exception;
	
	/**
	 * 保存导出过滤列配置
	 * @param pmfb
	 * @throws Exception
	 */
	public void saveOrUpdateExportFilterColumnBean(Data2ExportFilterColumnBean pmfb) throws Exception;
	
	/**
	 * 删除导出过滤列配置
	 * @param id
	 * @throws Exception
	 */
	public void deleteExportFilterColumnBean(Long id) throws Exception;
	
	/**
	 * 删除导出过滤列配置
	 * @param fb
	 * @throws Exception
	 */
	public void deleteExportFilterColumnBean(Data2ExportFilterColumnBean fb) throws Exception;
	
	/**
	 * 删除导出过滤列配置
	 * @param fbList
	 * @throws Exception
	 */
	public void deleteExportFilterColumns(List<Data2ExportFilterColumnBean> fbList) throws Exception;
	
	/**
	 * 保存导出过滤列顺序
	 * @param pcbIDList 导出过滤列ID，按顺序排列
	 * @throws Exception
	 */
	public void orderExportFilterColumns(String[] pcbIDList) throws Exception;
	
	
	/**
	 * 获取导出历史记录
	 * @param configID
	 * @param executeUser
	 * @param executeStatus
	 * @param beginDate
	 * @param endDate
	 * @param pager
	 * @return
	 * @throws Exception
	 */
	public List<Data2ExportHistoryBean> queryExportHistoryList(Long configID, String executeUser, String executeStatus,
			Date beginDate, Date endDate, Pager pager) throws Exception;
	
	/**
	 * 获取导出历史记录
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public Data2ExportHistoryBean getExportHistoryBeanByID(Long id) throws Exception;
	
	/**
	 * 保存导出历史记录
	 * @param bh
	 */
	void saveOrUpdateExportHistory(Data2ExportHistoryBean bh) throws Exception;
	
	/**
	 * 查询导出记录
	 * @param eConfigBean
	 * @param eHistoryBean
	 * @param eColumnList,要导出的表和列信息
	 * @param eFilterColumnList
	 * @param pager
	 * @return
	 * @throws Exception
	 */
	public List<DFL2FormRecordBean> queryRecords(Data2ExportConfigBean eConfigBean, Data2ExportHistoryBean eHistoryBean, List<Data2ExportColumnBean> eColumnList, List<Data2ExportFilterColumnBean> eFilterColumnList, Pager pager) throws Exception;
	
	/**
	 * 获取导出目的库配置
	 * @param eConfigID
	 * @return
	 * @throws Exception
	 */
	public Data2ExportDestDBBean getExportDestDBBeanByID(Long eConfigID) throws Exception;
	
	/**
	 * 保存导出目的库配置
	 * @param destDBBean
	 * @throws Exception
	 */
	public void saveOrUpdateExportDestDBBean(Data2ExportDestDBBean destDBBean) throws Exception;
	
	/**
	 * 删除导出目的库配置
	 * @param destDBBean
	 * @throws Exception
	 */
	public void deleteExportDestDBBean(Data2ExportDestDBBean destDBBean) throws Exception;
	
	/**
	 * 创建原始数据导出表
	 * @param destDBBean
	 * @param eColumnList
	 * @throws Exception
	 */
	public void createOriginExportTable(Data2ExportDestDBBean destDBBean, List<Data2ExportColumnBean> eColumnList)  throws Exception;
	
	/**
	 * 执行导出
	 * @param destDBBean 目的库配置
	 * @param eHistoryBean 导出历史纪录
	 * @param eColumnList,要导出的表和列信息
	 * @param eFilterColumnList，过滤列配置条件
	 * @param strRowBegin 起始索引
	 * @param strRowEnd 结束索引
	 * @param operator 操作人账号 
	 * @param locale 国际化
	 * @return
	 * @throws Exception
	 */
	public String executeExportToDestDB(Data2ExportDestDBBean destDBBean, Data2ExportHistoryBean eHistoryBean, List<Data2ExportColumnBean> eColumnList, 
			List<Data2ExportFilterColumnBean> eFilterColumnList, String strRowBegin, String strRowEnd, String operator, Locale locale) throws Exception;
	
	/**
	 * 查询原始导出表记录
	 * @param eConfigID,导出配置ID
	 * @param historyID,导出记录ID
	 * @param eColumnList,要导出的表和列信息
	 * @param pager，分页
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, String>> queryExportOriginRecords(Long eConfigID, String historyID, List<Data2ExportColumnBean> eColumnList, Pager pager) throws Exception;

}
