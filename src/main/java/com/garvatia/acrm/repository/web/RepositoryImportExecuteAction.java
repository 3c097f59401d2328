/*
 * Imports a spreadsheet of repository classes and items for one import configuration, logs the run
 * in the import history tables, and then sends the uploaded file to an FTP server. importExecute
 * reads its inputs from the "formFieldMap" request attribute and finds the uploaded file under the
 * web app's /upload folder. It checks the header columns and will not start while any history for
 * the config, or for one of its tables, is "running". It then saves a running history with one
 * table history for the class table and one for the item table. For each row it finds or creates a
 * chain of class tree nodes, adds or updates an item under the deepest node, writes per-row result
 * columns back into the file, and stores the final counts. Only after that does it upload the file
 * over FTP and delete the local copy when the upload succeeds.
 */
package com.garvatia.acrm.repository.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.document.model.ExcelVO;
import com.garvatia.acrm.commons.document.model.SheetVO;
import com.garvatia.acrm.commons.document.service.ExcelService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportConfigBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportHistoryBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableHistoryBean;
import com.garvatia.acrm.data2.dimport.service.IData2ImportService;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;
import com.garvatia.acrm.repository.model.beans.RepositoryItemBean;
import com.garvatia.acrm.repository.services.IRepositoryService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.ServletActionContext;

/**
 * Struts action whose one entry point is importExecute; the services it calls come from the fields
 * below, which are filled through the setters.
 */
public class RepositoryImportExecuteAction extends ActionSupport {
    
    private static final long serialVersionUID = 1185430551146158811L;
    
    private IData2ImportService data2ImportService = null; 
    
    private ISequenceService sequenceService = null;
    
    /**
     * Protected, unlike the other service fields, so a subclass can reach the config service that
     * supplies the "import" FTP account.
     */
    protected IConfigService configService = null;
    
    private ITreeService treeService = null;
    
    private IRepositoryService repositoryService = null;
    
    private IAccreditService accreditService = null;

    
    
    public IData2ImportService getData2ImportService() {
        return data2ImportService;
    }

    public void setData2ImportService(IData2ImportService data2ImportService) {
        this.data2ImportService = data2ImportService;
    }

    public ISequenceService getSequenceService() {
        return sequenceService;
    }

    public void setSequenceService(ISequenceService sequenceService) {
        this.sequenceService = sequenceService;
    }

    public IConfigService getConfigService() {
        return configService;
    }

    public void setConfigService(IConfigService configService) {
        this.configService = configService;
    }

    public ITreeService getTreeService() {
        return treeService;
    }

    public void setTreeService(ITreeService treeService) {
        this.treeService = treeService;
    }

    public IRepositoryService getRepositoryService() {
        return repositoryService;
    }

    public void setRepositoryService(IRepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public IAccreditService getAccreditService() {
        return accreditService;
    }

    public void setAccreditService(IAccreditService accreditService) {
        this.accreditService = accreditService;
    }

    /**
     * Returns ERROR with a PAGE_ERROR_MESSAGE on any check or processing failure, "running" when
     * an import for this config or one of its tables is already in progress, and SUCCESS only when
     * both the database phase and the FTP upload succeed.
     */
    @SuppressWarnings("unchecked")
    public String importExecute(){
        HttpServletRequest request = ServletActionContext.getRequest(); 
        // The form values come from a request attribute rather than request parameters, so
        // whatever stores "formFieldMap" must run before this action; without it the action stops
        // at once.
        Map<String, String> formFieldMap = (Map<String, String>)request.getAttribute("formFieldMap");
        if(formFieldMap == null){
            request.setAttribute("PAGE_ERROR_MESSAGE", "导入变量不存在");
            return ERROR;
        }
                
        String batchNum = formFieldMap.get("batchNum");
        String remark = formFieldMap.get("remark");
        
        // Unlike the injected services, the Excel service is looked up by bean name from the
        // Spring context on every call.
        ExcelService excelService = (ExcelService)SpringContextUtil.getBean("excelService");
        
        // The session author token supplies the user ID that is written into the histories,
        // grants, and created or updated items.
        AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        
        //总记录数
        int nTotalRowCount = 0;
        //配置ID
        String configID = formFieldMap.get("configID");
        
        //上传文件
        String uploadFileName = formFieldMap.get("uploadFile");
        
        // Created before the try block so that the catch block can check its state; it is marked
        // failed there only if it was already saved as "running".
        Data2ImportHistoryBean importHistoryBean = new Data2ImportHistoryBean();
        
        String fullSavedFile = null;
        String remoteFileName = null;
        
        Data2ImportConfigBean configBean = null;
        
        String[] arrTitle = null;
        
        // Per-table counters: class rows are added (at least one tree level was created), ignored
        // (every level already existed) or failed (blank "目录1"); item rows are added, updated or
        // failed on length checks. The catch block also writes these counters, so they keep
        // partial totals.
        int nClassAddRecCount=0, nClassIgnoreRecCount=0, nClassFailedRecCount=0;
        int nItemAddRecCount=0, nItemUpdateRecCount=0, nItemFailedRecCount=0;
        
        Data2ImportTableHistoryBean classTableHist = null;
        Data2ImportTableHistoryBean itemTableHist = null;

        // One two-cell result entry per spreadsheet row, added before the row is processed so that
        // entry i always matches sheet row i, even when the row fails or is skipped.
        List<String[]> appendRow = new ArrayList<String[]>();
        String[] appendTitle = new String[2];
        
        try{
            // The literal text "null" is rejected as well as a missing or empty ID, because the
            // form value can arrive as that string.
            if(configID == null || configID.length() == 0 || "null".equals(configID)){
                request.setAttribute("PAGE_ERROR_MESSAGE", "导入配置ID不能为空");
                return ERROR;
            }
            
            if(!StringUtils.isBlank(uploadFileName)){
                // The upload value holds two parts split by ";": index 0 is kept as the original
                // file name, and index 1 is the saved file name used for both the local path and
                // the remote path.
                String[] arrFiles = uploadFileName.split(";");
                if(arrFiles != null && StringUtils.isNotBlank(arrFiles[1])){
                    
                    // The remote path groups uploads by the current day; for example, saved name
                    // "a.xls" on 2020-01-05 becomes "/2020-01-05/a.xls".
                    String createDay = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
                    remoteFileName = new StringBuilder("/").
                                         append(createDay).append("/").
                                         append(arrFiles[1]).toString();
                    
                    // The local file is resolved inside the web app's /upload folder, and the
                    // folder check below rejects a saved name that resolves outside that folder.
                    String uploadDir = new StringBuilder(String.valueOf(request.getSession().getServletContext().getRealPath("/upload"))).toString();
                    
                    fullSavedFile = new StringBuilder(uploadDir).
                                        append(System.getProperty("file.separator")).
                                        append(arrFiles[1]).toString();
                    
                    if(!FileUtil.isInsideFolder(uploadDir, fullSavedFile)){
                        request.setAttribute("PAGE_ERROR_MESSAGE", "没有发现上传文件");
                        return ERROR;
                    }
                    
                    // Only the first sheet is read; its header row gives the column names, and
                    // every data row counts toward nTotalRowCount.
                    ExcelVO excelVo = excelService.readFile(fullSavedFile);
                    SheetVO sheetVo = excelVo.getSheets().get(0);
                    
                    List<String[]> rowList = sheetVo.getRowList();
                    arrTitle = sheetVo.getHeaderTitle();
                    nTotalRowCount = rowList.size();
                    
                    // Maps each trimmed header text to its column index. If two headers trim to
                    // the same text, the later column wins because put overwrites.
                    Map<String, Integer> mapFieldKeyByName = new HashMap<String, Integer>();
                    
                    for(int iColIdx=0; iColIdx<arrTitle.length; iColIdx++){
                        mapFieldKeyByName.put(arrTitle[iColIdx].trim(), iColIdx);
                    }
                    
                    //开始验证
                    if(mapFieldKeyByName.get("目录1") == null){
                        // "目录1" is always required; the checks below enforce that directory
                        // columns run without gaps from 1 up to the highest one present.
                        request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录1");
                        return ERROR;
                    }
                    
                    // Each "目录N" present requires "目录N-1". For example, headers "目录1" and "目录3"
                    // without "目录2" fail here with the message naming "目录2".
                    if(mapFieldKeyByName.get("目录3") != null){
                        if(mapFieldKeyByName.get("目录2") == null){
                            request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录2");
                            return ERROR;
                        }
                    }
                    if(mapFieldKeyByName.get("目录4") != null){
                        if(mapFieldKeyByName.get("目录3") == null){
                            request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录3");
                            return ERROR;
                        }
                    }
                    if(mapFieldKeyByName.get("目录5") != null){
                        if(mapFieldKeyByName.get("目录4") == null){
                            request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录4");
                            return ERROR;
                        }
                    }
                    if(mapFieldKeyByName.get("目录6") != null){
                        if(mapFieldKeyByName.get("目录5") == null){
                            request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录5");
                            return ERROR;
                        }
                    }
                    if(mapFieldKeyByName.get("目录7") != null){
                        if(mapFieldKeyByName.get("目录6") == null){
                            request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录6");
                            return ERROR;
                        }
                    }
                    if(mapFieldKeyByName.get("目录8") != null){
                        if(mapFieldKeyByName.get("目录7") == null){
                            request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录7");
                            return ERROR;
                        }
                    }
                    if(mapFieldKeyByName.get("目录9") != null){
                        if(mapFieldKeyByName.get("目录8") == null){
                            request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录8");
                            return ERROR;
                        }
                    }
                    if(mapFieldKeyByName.get("目录10") != null){
                        if(mapFieldKeyByName.get("目录9") == null){
                            request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录9");
                            return ERROR;
                        }
                    }
                    
                    // "标题", "关键字" and "内容" are required column names, even though a row may leave
                    // their cells blank.
                    if(mapFieldKeyByName.get("标题") == null){
                        request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:标题");
                        return ERROR;
                    }
                    if(mapFieldKeyByName.get("关键字") == null){
                        request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:关键字");
                        return ERROR;
                    }
                    if(mapFieldKeyByName.get("内容") == null){
                        request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:内容");
                        return ERROR;
                    }     
                    
                    configBean = data2ImportService.getImportConfigBeanByID(Long.parseLong(configID));
                    
                    // Any history for this config in "running" state blocks a new import; the list
                    // is handed to the "running" view instead of starting.
                    List<Data2ImportHistoryBean> importHistoryList = data2ImportService.queryImportHistoryList(
                            Long.parseLong(configID), null, null, "running", null, null, null);
                    
                    if(importHistoryList!=null && importHistoryList.size()>0){
                        request.setAttribute("importHistoryList", importHistoryList);
                        return "running";
                    }
                    
                    // The config's tables are scanned to pick the class and item tables by table
                    // code and to gather any of their table histories that are still running.
                    List<Data2ImportTableBean> importTableList = data2ImportService.getImportTableListByConfigID(Long.parseLong(configID));
                    
                    Data2ImportTableBean classTable = null;
                    Data2ImportTableBean itemTable = null;
                    List<Data2ImportTableHistoryBean> importTableHistoryList = new ArrayList<Data2ImportTableHistoryBean>();
                    
                    for(int iTabIdx=0; iTabIdx<importTableList.size(); iTabIdx++){
                        Data2ImportTableBean tableBean = importTableList.get(iTabIdx);
                        if(tableBean.getTableCode().equals("TBL_REPOSITORY_ITEM")){
                            itemTable = tableBean;
                        } else if(tableBean.getTableCode().equals("TBL_REPOSITORY_CLASS")){
                            classTable = tableBean;
                        }
                        
                        List<Data2ImportTableHistoryBean> tableHistoryList = 
                                    data2ImportService.getImportTabHistoryList(tableBean.getId(), "running");
                        if(tableHistoryList!=null && tableHistoryList.size()>0){
                            importTableHistoryList.addAll(tableHistoryList);
                        }  
                    }
                    
                    //已经有数据表在导入状态
                    if(importTableHistoryList.size() > 0){
                        // A running table-level import blocks this one as well, even when the
                        // config-level history showed none running.
                        request.setAttribute("importTableHistoryList", importTableHistoryList);
                        return "running";
                    }
                    
                    // History IDs come from the named sequence, and the string result is parsed to
                    // a long.
                    String historyID = sequenceService.getNewSeq(
                            "DATA2_DIMPORT_HISTORY", 1);
                    importHistoryBean.setId(Long.parseLong(historyID));
                    importHistoryBean.setConfigBean(configBean);
                    importHistoryBean.setBatchNum(batchNum);
                    importHistoryBean.setUserID(authorToken.getUserID());
                    importHistoryBean.setRemark(remark);
                    importHistoryBean.setOrgFileName(arrFiles[0]);
                    importHistoryBean.setSavedFileName(remoteFileName);
                    importHistoryBean.setStartTime(new Date());
                    importHistoryBean.setImportState("running");
                    
                    // The history is saved as "running" before any rows are processed, so
                    // concurrent requests for the same config hit the running check above.
                    data2ImportService.saveOrUpdateImportHistory(importHistoryBean);
                    
                    // Two table histories are created, one for the class table and one for the
                    // item table, each starting with the total row count and zero outcome
                    // counters.
                    classTableHist = new Data2ImportTableHistoryBean();
                    
                    String tableHistID = sequenceService.getNewSeq("DATA2_DIMPORT_TABLE_HISTORY", 1);
                    classTableHist.setId(Long.parseLong(tableHistID));
                    classTableHist.setHistoryBean(importHistoryBean);
                    classTableHist.setImportTableBean(classTable);
                    classTableHist.setUserID(authorToken.getUserID());
                    classTableHist.setStartTime(new Date());
                    classTableHist.setImportState("running");
                    classTableHist.setTotalRecord(nTotalRowCount);
                    classTableHist.setInsertRecord(0);
                    classTableHist.setUpdateRecord(0);
                    classTableHist.setIgnoreRecord(0);
                    classTableHist.setFailRecord(0);
                    
                    data2ImportService.saveOrUpdateImportTableHistory(classTableHist);
                    
                    itemTableHist = new Data2ImportTableHistoryBean();
                    
                    tableHistID = sequenceService.getNewSeq("DATA2_DIMPORT_TABLE_HISTORY", 1);
                    itemTableHist.setId(Long.parseLong(tableHistID));
                    itemTableHist.setHistoryBean(importHistoryBean);
                    itemTableHist.setImportTableBean(itemTable);
                    itemTableHist.setUserID(authorToken.getUserID());
                    itemTableHist.setStartTime(new Date());
                    itemTableHist.setImportState("running");
                    itemTableHist.setTotalRecord(nTotalRowCount);
                    itemTableHist.setInsertRecord(0);
                    itemTableHist.setUpdateRecord(0);
                    itemTableHist.setIgnoreRecord(0);
                    itemTableHist.setFailRecord(0);
                    
                    data2ImportService.saveOrUpdateImportTableHistory(itemTableHist);
                    
                    // Localized headers for the two result columns appended to the spreadsheet:
                    // import result and description.
                    appendTitle[0] = getText("common.label.importResult");
                    appendTitle[1] = getText("common.label.importDesc");
                    
                    String sucessStr = getText("common.importResult.success");
                    
                    // These start as success values and are written unchanged into all three
                    // histories at the end of a run that throws nothing.
                    String exceptionMessage = "";
                    String importFlag = "successed";
                    
                    // Each row walks its directory columns to reach a class node, then adds or
                    // updates one item under that node.
                    for(int rowNo=0; rowNo<nTotalRowCount; rowNo++){
                        String[] appendValues = new String[2];
                        appendRow.add(appendValues);
                        
                        boolean bNewClassFlag = false;
                        
                        String[] arrValues = rowList.get(rowNo);
                        
                        // The root class node has ID "0" and is fetched again for every row; if it
                        // is missing, the exception aborts the whole import through the catch
                        // block.
                        TreeNode rootNode = treeService.getNode(RepositoryClassBean.class, "0");
                        if(rootNode == null){
                            request.setAttribute("PAGE_ERROR_MESSAGE", "缺少根节点");
                            throw new Exception("缺少根节点");
                        }
                        
                        // Starts at "目录1" with the root as parent, so each found or created level
                        // becomes the parent of the next.
                        int nDirColIndex = 1;
                        String dirTitle = String.format("目录%d", nDirColIndex);
                        TreeNode parentDirNode = rootNode;
                        TreeNode lastDirNode = null;
                        
                        // At most ten levels are read; the walk stops at the first missing
                        // directory column or blank cell.
                        while(nDirColIndex <= 10){
                            Integer nDirColNo = mapFieldKeyByName.get(dirTitle);
                            if(nDirColNo == null)break;
                            
                            String strDirName = arrValues[nDirColNo];
                            // A blank cell ends the walk. Only a blank "目录1" is a failure; a blank
                            // at level 2 or deeper leaves the item under the last level reached.
                            // For example, "A","B","" puts the item under B.
                            if(strDirName == null || strDirName.length() == 0){
                                if(nDirColIndex == 1){
                                    appendValues[0] = "目录导入失败";
                                    appendValues[1] = "目录1不允许为空";
                                    nClassFailedRecCount++;
                                }
                                break;
                            }
                            
                            // A child is matched by name under the current parent, so the same
                            // name under different parents gives different nodes.
                            lastDirNode = treeService.getNode(
                                    RepositoryClassBean.class, 
                                    parentDirNode.getNodeID(), 
                                    strDirName);
                            // A missing level is created as a new CLASS node under its parent.
                            if(lastDirNode == null){
                                lastDirNode = treeService.getNewNode(
                                        "TBL_REPOSITORY_CLASS", 
                                        "CLASS", 
                                        parentDirNode.getNodeID());
                                lastDirNode.setNodeName(strDirName);
                                
                                treeService.addNode(
                                        "TBL_REPOSITORY_CLASS", 
                                        "CLASS", 
                                        lastDirNode);
                                
                                // The row counts as a class add if any level was created. The user
                                // who ran the import is granted "repoClass" rights on each node it
                                // creates.
                                bNewClassFlag = true;
                                
                                //数据操作权限
                                accreditService.saveUserGrant(authorToken.getUserID(), lastDirNode.getNodeID(), "repoClass");
                            }
                            
                            nDirColIndex++;
                            
                            parentDirNode = lastDirNode;
                            dirTitle = String.format("目录%d", nDirColIndex);
                        }
                        
                        // When "目录1" is blank, lastDirNode stays null, so the row touches no item
                        // and keeps its failure text.
                        if(lastDirNode != null){
                            if(bNewClassFlag){
                                nClassAddRecCount++;
                            } else {
                                nClassIgnoreRecCount++;
                            }
                            
                            // Missing cells become empty strings, which makes the length checks
                            // below null-safe.
                            int nTitleColNo = mapFieldKeyByName.get("标题");
                            String strTitleText = StringUtils.defaultString(arrValues[nTitleColNo]);
                            
                            int nKeywordColNo = mapFieldKeyByName.get("关键字");
                            String strKewordText = StringUtils.defaultString(arrValues[nKeywordColNo]);
                            
                            int nContentColNo = mapFieldKeyByName.get("内容");
                            String strContentText = StringUtils.defaultString(arrValues[nContentColNo]);
                            
                            String strErrorMsg = "";
                            
                            // Items are written only when at least one of title, keywords or
                            // content is non-empty; a row with all three blank still gets the
                            // success mark.
                            if((strTitleText != null && strTitleText.length() > 0) ||
                               (strKewordText != null && strKewordText.length() > 0) ||
                               (strContentText != null && strContentText.length() > 0)){
                                // Both length errors are joined with "|", so a row with a
                                // 120-character title and a 150-character keyword reports both
                                // messages.
                                if(strTitleText.length() > 100){
                                    strErrorMsg = "标题不允许超过100个字符";
                                }
                                if(strKewordText.length() > 100){
                                    if(strErrorMsg.length() > 0){
                                        strErrorMsg += "|";
                                    }
                                    strErrorMsg += "关键字不允许超过100个字符";
                                } 
                                
                                if(strErrorMsg.length() > 0){
                                    appendValues[0] = "知识点导入失败";
                                    appendValues[1] = strErrorMsg;
                                    
                                    nItemFailedRecCount++;
                                    
                                    // Skips the rest of the row, so the success text below does
                                    // not overwrite this failure; any class nodes created for this
                                    // row stay in place.
                                    continue;
                                }
                                
                                // Removes every tab, newline, carriage return and space from the
                                // content; for example, "a b\nc" becomes "abc".
                                strContentText = strContentText.replace("\t", "");
                                strContentText = strContentText.replace("\n", "");
                                strContentText = strContentText.replace("\r", "");
                                strContentText = strContentText.replace(" ", "");
                                
                                // The title is the match key within the class: no match adds a new
                                // item, and otherwise only the first match is updated.
                                List<RepositoryItemBean> repositoryItemBeans = repositoryService.getItemsByTitle(lastDirNode.getNodeID(), strTitleText);
                                
                                if(repositoryItemBeans == null || repositoryItemBeans.size() == 0){
                                    RepositoryItemBean repositoryItemBean = new RepositoryItemBean();
                                    repositoryItemBean.setClassID(lastDirNode.getNodeID());
                                    repositoryItemBean.setItemTitle(strTitleText);
                                    repositoryItemBean.setKeywords(strKewordText);
                                    repositoryItemBean.setItemText(strContentText);
                                    repositoryItemBean.setItemContent(strContentText);
                                    repositoryItemBean.setCreateTime(new Date());
                                    repositoryItemBean.setCreateBy(authorToken.getUserID());
                                    repositoryItemBean.setUpdateTime(new Date());
                                    repositoryItemBean.setUpdateBy(authorToken.getUserID());
                                    // New items start published with a read count of zero, and the
                                    // importing user is recorded as both creator and updater.
                                    repositoryItemBean.setItemStatus(Constants.REPOSITORY_ITEM_STATUS_published);
                                    repositoryItemBean.setReadTimes(0);
                                    
                                    repositoryService.addItem(repositoryItemBean);
                                    
                                    nItemAddRecCount++;
                                } else {
                                    // Updates replace title, keywords and both text fields; the
                                    // creator and status of the existing item are left as they
                                    // were.
                                    RepositoryItemBean repositoryItemBean = repositoryItemBeans.get(0) ;
                                    repositoryItemBean.setItemTitle(strTitleText);
                                    repositoryItemBean.setKeywords(strKewordText);
                                    repositoryItemBean.setItemText(strContentText);
                                    repositoryItemBean.setItemContent(strContentText);
                                    repositoryItemBean.setUpdateTime(new Date());
                                    repositoryItemBean.setUpdateBy(authorToken.getUserID());
                                    
                                    repositoryService.modifyItem(repositoryItemBean);
                                    
                                    nItemUpdateRecCount++;
                                }
                            }
                            
                            // Marks every row that reached a class node as successful, whether its
                            // item was added, updated or not touched at all.
                            appendValues[0] = sucessStr;
                            appendValues[1] = "";
                        }                        
                    }
                    
                    // Writes the result headers and per-row results back into the local file,
                    // passing the sheet's original column count along with them. Rows whose
                    // entries were never set stay null.
                    excelService.appendDataToFile(
                            fullSavedFile, 
                            appendTitle, 
                            appendRow, 
                            arrTitle.length);
                    
                    // The final counts go into the table histories before the run history is
                    // closed with its end time and state.
                    itemTableHist.setImportState(importFlag);
                    itemTableHist.setInsertRecord(nItemAddRecCount);
                    itemTableHist.setUpdateRecord(nItemUpdateRecCount);
                    itemTableHist.setFailRecord(nItemFailedRecCount);
                    
                    data2ImportService.saveOrUpdateImportTableHistory(itemTableHist);
                    
                    classTableHist.setImportState(importFlag);
                    classTableHist.setInsertRecord(nClassAddRecCount);
                    classTableHist.setIgnoreRecord(nClassIgnoreRecCount);
                    classTableHist.setFailRecord(nClassFailedRecCount);
                    
                    data2ImportService.saveOrUpdateImportTableHistory(classTableHist);
                    
                    importHistoryBean.setEndTime(new Date());
                    importHistoryBean.setImportState(importFlag);
                    importHistoryBean.setTotalRecord(nTotalRowCount);
                    importHistoryBean.setErrorMessage(exceptionMessage);
                    
                    data2ImportService.saveOrUpdateImportHistory(importHistoryBean);
                    
                    // The request gets the run history, both table histories and the config bean
                    // for the result view.
                    List<Data2ImportTableHistoryBean> importTableHistList = 
                            new ArrayList<Data2ImportTableHistoryBean>();
                    importTableHistList.add(classTableHist);
                    importTableHistList.add(itemTableHist);
                    
                    request.setAttribute("importHistoryBean", importHistoryBean);
                    request.setAttribute("importTableHistList", importTableHistList);
                    request.setAttribute("configBean", configBean);
                } else {
                    request.setAttribute("PAGE_ERROR_MESSAGE", "没有发现上传文件");
                    return ERROR;
                }
                
            } else {
                request.setAttribute("PAGE_ERROR_MESSAGE", "没有发现上传文件");
                return ERROR;
            }
            
        }catch(Exception ex){
            // Any exception, including the missing-root case, sets its message as the page error,
            // and the histories are marked failed with the counts reached so far.
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            
            try{
                // The table histories are null when the failure came before they were created, so
                // only records that were already saved get updated.
                if(itemTableHist != null){
                    itemTableHist.setImportState("failed");
                    itemTableHist.setInsertRecord(nItemAddRecCount);
                    itemTableHist.setUpdateRecord(nItemUpdateRecCount);
                    itemTableHist.setFailRecord(nItemFailedRecCount);
                    
                    data2ImportService.saveOrUpdateImportTableHistory(itemTableHist);
                }
                
                if(classTableHist != null){
                    classTableHist.setImportState("failed");
                    classTableHist.setInsertRecord(nClassAddRecCount);
                    classTableHist.setIgnoreRecord(nClassIgnoreRecCount);
                    classTableHist.setFailRecord(nClassFailedRecCount);
                    
                    data2ImportService.saveOrUpdateImportTableHistory(classTableHist);
                }
                
                // The run history is closed as failed only if it had been saved as "running";
                // earlier failures leave it unsaved.
                if("running".equals(importHistoryBean.getImportState())){
                    importHistoryBean.setEndTime(new Date());
                    importHistoryBean.setImportState("failed");
                    importHistoryBean.setTotalRecord(nTotalRowCount);
                    importHistoryBean.setErrorMessage(ex.getMessage());
                    
                    data2ImportService.saveOrUpdateImportHistory(importHistoryBean);
                }
            } catch(Exception ex1){
                // Errors while recording the failure are only printed, so the action still returns
                // ERROR with the original message.
                ex1.printStackTrace();
            }
            
            return ERROR;
        }
        
        try{
            // The FTP phase runs only after the database phase has completed; the histories it
            // saved stay as they are even if the upload then fails.
            FTPAccountBean ftpAccount = configService.getFTPAccount("import");
            
            FTPUtil ftpUtil = new FTPUtil();
            // If the connection fails, the status stays at its initial value, which leads to the
            // upload-failure error.
            FTPUtil.UploadStatus uploadStatus = FTPUtil.UploadStatus.Initial_State;
            
            if(ftpUtil.connect(
                    ftpAccount.getFtpServer(), 
                    ftpAccount.getFtpPort(), 
                    ftpAccount.getUserName(), 
                    ftpAccount.getPassword())){
                try{
                    uploadStatus = ftpUtil.upload(fullSavedFile, remoteFileName);
                } finally {
                    ftpUtil.disconnect();
                }
            }
            
            // An already existing remote file counts as success just like a new upload; only then
            // is the local copy deleted.
            if(FTPUtil.UploadStatus.Remote_File_Exist == uploadStatus ||
                    FTPUtil.UploadStatus.Upload_New_File_Success == uploadStatus){
                
                FileUtil.deleteFile(fullSavedFile);
                
                return SUCCESS;
            } else {
                // On failure the local file is kept, so the copy with the appended results is
                // still on disk.
                request.setAttribute("PAGE_ERROR_MESSAGE", "文件上传失败!");
                return ERROR;
            }
            
        }catch(Exception ex){
            // A failure in this phase, such as a missing FTP account for "import", is reported
            // through PAGE_ERROR_MESSAGE and returns ERROR.
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return ERROR;
        }
    }

}
