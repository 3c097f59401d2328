/*
 * Runs stored SQL reports through a Struts2 action. A report definition holds SQL text with
 * conditional ${hasNAME()?(...):(...)} blocks, and each block's NAME links to a query-item
 * definition. extractParams builds the input form with items, defaults and option lists; execute
 * validates submitted values and then re-shows the form, forwards file-based reports to a viewer,
 * or runs the SQL; exportToExcel runs the same SQL and writes the rows to an xls, xlsx or csv
 * file. All three use localExtractParams to find parameter names, and the two that run SQL use
 * parseSql and bindParam to produce SQL with ? markers plus an ordered argument list, while
 * results and the PAGE_ERROR_MESSAGE text reach views as request attributes.
 */
package com.garvatia.acrm.report.web;

import au.com.bytecode.opencsv.CSVWriter;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.document.model.CellFormat;
import com.garvatia.acrm.commons.document.model.ExcelVO;
import com.garvatia.acrm.commons.document.model.Label;
import com.garvatia.acrm.commons.document.model.SheetVO;
import com.garvatia.acrm.commons.document.service.ExcelService;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.report.model.beans.ReportDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportItemDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportOptionDefinitionBean;
import com.garvatia.acrm.report.services.IReportService;
import com.garvatia.acrm.report.services.ReportOptionListHandler;
import com.opensymphony.xwork2.ActionSupport;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.ServletActionContext;

/**
 * Each action method reads reportID from the current request and keeps its working data in locals
 * and request attributes, so the only fields are the two services set through the setters.
 */
public class ReportExecuteAction extends ActionSupport {

    private static final long serialVersionUID = 8820386322861158547L;
    /**
     * 注入reportService对象
     */
    private IReportService reportService = null;
    /**
     * Used only by downLoadReportFile, to look up the FTP account named "report" when a report has
     * a display file.
     */
    protected IConfigService configService;
    public IConfigService getConfigService() {
        return configService;
    }

    public void setConfigService(IConfigService configService) {
        this.configService = configService;
    }

    public IReportService getReportService() {
        return reportService;
    }

    public void setReportService(IReportService reportService) {
        this.reportService = reportService;
    }

    /**
     * Prepares the parameter form for one report. Each name found in the SQL must match at least
     * one query item, and the first match is used; items are then sorted, given their default
     * value and filled with options. Returns "execute" when the SQL has no parameters, SUCCESS
     * when a form is needed, and "error" with PAGE_ERROR_MESSAGE set when reportID is blank or
     * unknown, an item is missing, the display file cannot be fetched, or anything throws.
     */
    public String extractParams() throws Exception {
        HttpServletRequest request = ServletActionContext.getRequest();
        String reportID = request.getParameter("reportID");
        if (Tools.isBlank(reportID)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[] { "reportID" }));
            return "error";
        }
        // A non-numeric reportID makes Long.parseLong throw, and the catch below turns that into
        // an error page showing the exception message.
        try {
            // 获取报表主信息
            ReportDefinitionBean definition = this.reportService.getDefinition(Long.parseLong(reportID));
            if (definition == null) {
                request.setAttribute("PAGE_ERROR_MESSAGE", getText("report.validate.reportID.invalid", new String[] { reportID }));
                return "error";
            }
            request.setAttribute("definition", definition);
            // 从Sql中获取参数
            List<String> reportParamList = localExtractParams(definition.getReportText(), null);
            request.setAttribute("reportParamList", reportParamList);


            // 获取查询项信息
            List<ReportItemDefinitionBean> paramItemList = null;
            if (reportParamList != null && reportParamList.size() > 0) {
                paramItemList = new ArrayList<ReportItemDefinitionBean>();
                for (int iParamIdx = 0; iParamIdx < reportParamList.size(); iParamIdx++) {
                    String paramCode = reportParamList.get(iParamIdx);
                    List<ReportItemDefinitionBean> currItemList = this.reportService.getitemListByParams(definition.getReportID(), paramCode, null);
                    if (currItemList == null || currItemList.size() == 0) {
                        request.setAttribute("PAGE_ERROR_MESSAGE", getText("report.validate.param.invalid", new String[] { paramCode }));
                        return "error";
                    }
                    ReportItemDefinitionBean currItem = currItemList.get(0);
                    paramItemList.add(currItem);
                }
                // The sort uses ReportItemDefinitionBean's own compareTo, so the form order
                // follows that ordering, not the order in which parameters appear in the SQL.
                Collections.sort(paramItemList);
            }

            if (paramItemList != null && paramItemList.size() > 0) {
                for (int iParamIdx = 0; iParamIdx < paramItemList.size(); iParamIdx++) {
                    ReportItemDefinitionBean currItem = paramItemList.get(iParamIdx);
                    // The resolved default becomes the item's initial value and is also the
                    // current value handed to a custom option handler.
                    String itemVale = DFL2Util.getDefaultValue(currItem.getDefaultValue());
                    currItem.setValue(itemVale);
                    if (!Tools.isBlank(currItem.getOptionHandler())) {

                        // The handler class is loaded by name and must implement
                        // ReportOptionListHandler with a public no-argument constructor; a bad
                        // class name or failed cast falls into the catch and becomes the page
                        // error.
                        String optionHandler = currItem.getOptionHandler();
                        String className = optionHandler;
                        String params = null;
                        int nSplitPos = optionHandler.indexOf('?'); // 是否存在参数
                        // A handler string such as Handler?a=1 splits at the first '?' into class
                        // name and handler parameters; a '?' at index 0 does not split, so the
                        // whole string is then taken as the class name.
                        if (nSplitPos > 0) {
                            className = optionHandler.substring(0, nSplitPos);
                            params = optionHandler.substring(nSplitPos + 1);
                        }
                        if (!Tools.isBlank(params)) {
                            params = DFL2Util.localParseParams(params);
                        }
                        // 实例化类并调用方法
                        ReportOptionListHandler optionListHandler = (ReportOptionListHandler) Class.forName(className).newInstance();
                        // A null or empty option list from the handler adds no options, and the
                        // item keeps its default value.
                        List<ReportOptionDefinitionBean> optionList = optionListHandler.loadOptionList(itemVale, params);
                        if(optionList != null && optionList.size() > 0){
                            for(int iOptionIdx=0; iOptionIdx<optionList.size(); iOptionIdx++){
                                currItem.addOption(optionList.get(iOptionIdx));
                            }
                        }
                    } else {
                        List<ReportOptionDefinitionBean> optionList = null;
                        // Tree items pass null as the second argument to getOptionDefineList,
                        // while every other show type passes "0".
                        if("tree".equals(currItem.getShowType())) {
                            optionList = this.reportService.getOptionDefineList(currItem.getItemID(), null);
                        } else {
                            optionList = this.reportService.getOptionDefineList(currItem.getItemID(), "0");
                        }
                        if(optionList != null && optionList.size() > 0){
                            for(int iOptionIdx=0; iOptionIdx<optionList.size(); iOptionIdx++){
                                currItem.addOption(optionList.get(iOptionIdx));
                            }
                        }
                    }
                }
            }
            request.setAttribute("paramItemList", paramItemList);

            // 如果定义了显示文件，提前下载文件。
            if (!Tools.isBlank(definition.getReportFile())) {
                // downLoadReportFile returns the literal "error" on failure, having already set
                // PAGE_ERROR_MESSAGE; otherwise it returns the local path, which the form keeps as
                // reportFile.
                String localFileName = downLoadReportFile(definition.getReportFile(), request);
                if ("error".equals(localFileName)) {
                    return "error";
                }
                request.setAttribute("reportFile", localFileName);
            }
            // This check comes last so that a report without parameters still has its display file
            // fetched before the caller moves on to execution.
            if(reportParamList == null || reportParamList.size() == 0){
                return "execute";
            }

        } catch (Exception ex) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }

        return SUCCESS;
    }

    /**
     * 执行报表方法
     * 
     * @return
     * @throws Exception
     */
    public String execute() throws Exception {
        // Outcomes: "input" re-shows the form when required values are missing, "reportviewer"
        // hands a file-based report to the viewer without running its SQL here, SUCCESS carries
        // the rows in reList, and "error" covers blank or unknown IDs, unknown parameters and any
        // exception.
        HttpServletRequest request = ServletActionContext.getRequest();
        String reportID = request.getParameter("reportID");
        if (Tools.isBlank(reportID)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[] { "reportID" }));
            return "error";
        }
        try {
            // 获取报表主信息
            ReportDefinitionBean definition = this.reportService.getDefinition(Long.parseLong(reportID));
            if (definition == null) {
                request.setAttribute("PAGE_ERROR_MESSAGE", getText("report.validate.reportID.invalid", new String[] { reportID }));
                return "error";
            }
            // 从Sql中获取参数
            List<String> reportParamList = localExtractParams(definition.getReportText(), null);
            // 参数校验，并获取查询项明细
            String errMessage = "";
            Map<String, String> errMsgMap = new HashMap<String, String>();
            Map<String, String> attrParamMap = new HashMap<String, String>();
            // validateQueryItem reads each value from the request and puts one entry per blank
            // required item into errMsgMap, keyed by column code. It records tree selections in
            // attrParamMap, and the items stay in SQL order here, unsorted.
            List<ReportItemDefinitionBean> paramItemList = validateQueryItem(definition, reportParamList, errMsgMap, errMessage, request, attrParamMap);
            if (!Tools.isBlank(errMessage)) {
                request.setAttribute("PAGE_ERROR_MESSAGE", errMessage);
                return "error";
            }
            // When required values are missing, the form is rebuilt with the submitted values kept
            // on each item and the error map placed beside it.
            if (errMsgMap != null && errMsgMap.size() > 0) {
                request.setAttribute("definition", definition);
                request.setAttribute("errMsgMap", errMsgMap);

                if (paramItemList != null && paramItemList.size() > 0) {
                    for (int iParamIdx = 0; iParamIdx < paramItemList.size(); iParamIdx++) {

                        ReportItemDefinitionBean currItem = paramItemList.get(iParamIdx);
                        // Same handler protocol as in extractParams, except that the handler now
                        // receives the submitted value instead of the default.
                        if (!Tools.isBlank(currItem.getOptionHandler())) {

                            String optionHandler = currItem.getOptionHandler();
                            String className = optionHandler;
                            String params = null;
                            int nSplitPos = optionHandler.indexOf('?'); // 是否存在参数
                            if (nSplitPos > 0) {
                                className = optionHandler.substring(0, nSplitPos);
                                params = optionHandler.substring(nSplitPos + 1);
                            }
                            if (!Tools.isBlank(params)) {
                                params = DFL2Util.localParseParams(params);
                            }
                            // 实例化类并调用方法
                            ReportOptionListHandler optionListHandler = (ReportOptionListHandler) Class.forName(className).newInstance();
                            List<ReportOptionDefinitionBean> optionList = optionListHandler.loadOptionList(currItem.getValue(), params);
                            if(optionList != null && optionList.size() > 0){
                                for(int iOptionIdx=0; iOptionIdx<optionList.size(); iOptionIdx++){
                                    currItem.addOption(optionList.get(iOptionIdx));
                                }
                            }

                        } else {

                            // Only radio, select, checkbox and tree items reload stored options
                            // here; other show types get none, whereas extractParams loads options
                            // for every item.
                            if("radio".equals(currItem.getShowType()) ||
                                    "select".equals(currItem.getShowType()) ||
                                    "checkbox".equals(currItem.getShowType())){
                                List<ReportOptionDefinitionBean> optionList = this.reportService.getOptionDefineList(currItem.getItemID(), "0");
                                if(optionList != null && optionList.size() > 0){
                                    for(int iOptionIdx=0; iOptionIdx<optionList.size(); iOptionIdx++){
                                        currItem.addOption(optionList.get(iOptionIdx));
                                    }
                                }
                            } else if ("tree".equals(currItem.getShowType())){
                                List<ReportOptionDefinitionBean> optionList = this.reportService.getOptionDefineList(currItem.getItemID(), null);
                                if(optionList != null && optionList.size() > 0){
                                    for(int iOptionIdx=0; iOptionIdx<optionList.size(); iOptionIdx++){
                                        currItem.addOption(optionList.get(iOptionIdx));
                                    }
                                }
                            } 

                        }
                    }
                }
                request.setAttribute("paramItemList", paramItemList);

                return "input";
            }

            // 构造SQL
            String sqlExecute = definition.getReportText();
            // sqlArgs collects bind values in the order bindParam meets them, which matches the
            // order of the ? markers in the built SQL passed to executeReportSQL.
            List<Object> sqlArgs = new ArrayList<Object>();
            if (paramItemList != null && paramItemList.size() > 0) {
                // The map is keyed by column code, so parseSql finds a value only when the name
                // inside ${has...()} equals the item's column code; blank or missing values select
                // each block's else part.
                Map<String, String> mapParam = new HashMap<String, String>();
                for (int iIdx = 0; iIdx < paramItemList.size(); iIdx++) {
                    ReportItemDefinitionBean currItem = paramItemList.get(iIdx);
                    mapParam.put(currItem.getColumnCode(), currItem.getValue());
                }
                sqlExecute = parseSql(definition.getReportText(), mapParam, sqlArgs);
            }
            // A blank report text makes parseSql return null, and a report without parameters
            // keeps its own text; either blank result ends in "error" without a page message.
            if (Tools.isBlank(sqlExecute)) {
                return "error";
            }

            // 如果定义了显示文件，提前下载文件。
            if (!Tools.isBlank(definition.getReportFile())) {
                // The viewer file comes from the request parameter "file", then from the
                // "reportFile" attribute, and is fetched from FTP only when both are blank.
                String file = request.getParameter("file");
                if(Tools.isBlank(file)){
                    file = (String)request.getAttribute("reportFile");
                }
                if(Tools.isBlank(file)){
                    String localFileName = downLoadReportFile(definition.getReportFile(), request);
                    if ("error".equals(localFileName)) {
                        return "error";
                    }
                    file = localFileName;
                }

                request.setAttribute("file", file);
                // 查询参数转换为字符串
                String attributeParams = DFL2Util.getParamsFromMap(attrParamMap);
                request.setAttribute("attributeParams", attributeParams);
                return "reportviewer";
            }

            // 执行sql获取执行结果
            List<List<String>> reList = this.reportService.executeReportSQL(sqlExecute, sqlArgs.toArray());
            request.setAttribute("reList", reList);
            request.setAttribute("definition", definition);
            request.setAttribute("paramItemList", paramItemList);

        } catch (Exception ex) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }

        return SUCCESS;
    }
    
    /**
     * Runs the report with values taken straight from the request and writes all rows to a file in
     * the web root's download folder. Unlike execute, it neither checks required items nor sorts
     * them, and a report with a display file is still exported from its SQL. On success the view
     * gets fullFileName, the unique name on disk, and fileDesc, the report name with the extension
     * to show the user.
     */
    public String exportToExcel() throws Exception {

        HttpServletRequest request = ServletActionContext.getRequest();
        String reportID = request.getParameter("reportID");
        if (Tools.isBlank(reportID)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", "报告ID不能为空");
            return "error";
        }
        try {
            // 获取报表主信息
            ReportDefinitionBean definition = this.reportService.getDefinition(Long.parseLong(reportID));
            if (definition == null) {
                request.setAttribute("PAGE_ERROR_MESSAGE", getText("report.validate.reportID.invalid", new String[] { reportID }));
                return "error";
            }
            // 从Sql中获取参数
            List<String> reportParamList = localExtractParams(definition.getReportText(), null);
            // 获取查询项信息
            List<ReportItemDefinitionBean> paramItemList = null;
            if (reportParamList != null && reportParamList.size() > 0) {
                paramItemList = new ArrayList<ReportItemDefinitionBean>();
                for (int iParamIdx = 0; iParamIdx < reportParamList.size(); iParamIdx++) {
                    String paramCode = reportParamList.get(iParamIdx);
                    List<ReportItemDefinitionBean> currItemList = this.reportService.getitemListByParams(definition.getReportID(), paramCode, null);
                    if (currItemList == null || currItemList.size() == 0) {
                        request.setAttribute("PAGE_ERROR_MESSAGE", getText("report.validate.param.invalid", new String[] { paramCode }));
                        return "error";
                    }
                    ReportItemDefinitionBean currItem = currItemList.get(0);
                    // Passing null for attrParamMap means tree selections are read but not
                    // recorded.
                    String currItemValue = getReportParamValue(currItem, request, null);
                    currItem.setValue(currItemValue);
                    paramItemList.add(currItem);
                }
            }
            // 构造SQL
            String sqlExecute = definition.getReportText();
            List<Object> sqlArgs = new ArrayList<Object>();
            if (paramItemList != null && paramItemList.size() > 0) {
                Map<String, String> mapParam = new HashMap<String, String>();
                for (int iIdx = 0; iIdx < paramItemList.size(); iIdx++) {
                    ReportItemDefinitionBean currItem = paramItemList.get(iIdx);
                    mapParam.put(currItem.getColumnCode(), currItem.getValue());
                }
                sqlExecute = parseSql(definition.getReportText(), mapParam, sqlArgs);
            }
            if (Tools.isBlank(sqlExecute)) {
                return "error";
            }

            // 执行sql获取执行结果
            List<List<String>> reList = this.reportService.executeReportSQL(sqlExecute, sqlArgs.toArray());
            String fileSeperator = System.getProperty("file.separator");
            String downloadPath = request.getSession().getServletContext().getRealPath("/") 
                    + fileSeperator + "download" + fileSeperator;
            String fileType = request.getParameter("fileType");
            // The assignment inside the condition trims and lowercases fileType, so " XLSX "
            // becomes "xlsx"; null, blank, or anything other than xls, xlsx or csv falls back to
            // "xls".
            if((fileType == null) || ((fileType = fileType.trim().toLowerCase()).length()==0) || (!(fileType.equalsIgnoreCase("xls") || fileType.equalsIgnoreCase("xlsx") || fileType.equalsIgnoreCase("csv")))){
                fileType = "xls";
            }
            // The random UUID gives every export its own file, so two exports of the same report
            // never write to the same path.
            String tempDownFileName = definition.getReportName() + "_" + UUID.randomUUID().toString() + "." + fileType;
            String tempDownFullName = downloadPath + tempDownFileName;
            // Each result value goes to the first sheet at column iCol and row iRow, so the first
            // result row lands in the first sheet row; null values are written as empty strings.
            if(("xls").equalsIgnoreCase(fileType) || ("xlsx").equalsIgnoreCase(fileType)){
                ExcelVO excelVo = ExcelVO.getExcelVOToWrite(tempDownFullName,fileType);
                SheetVO sheet = excelVo.getSheets().get(0);
                Label label = null;
                CellFormat cellFormt = CellFormat.getContentFormat(sheet);
                if(reList.size() > 0 && reList != null){
                    String colValue = "";
                    for (int iRow = 0; iRow < reList.size(); iRow++) {
                        List<String> colValues = reList.get(iRow);
                        for (int iCol = 0; iCol < colValues.size(); iCol++) {
                            if (colValues.get(iCol) == null){
                                colValue = "";
                            } else {
                                colValue = colValues.get(iCol).toString();
                            }
                            label = new Label(iCol, iRow, colValue, cellFormt);
                            sheet.addCell(label);
                        }
                    }
                }
                // ExcelService is fetched from the Spring context by bean name, and writeFile
                // produces the file at the path given to getExcelVOToWrite.
                ExcelService excelService = (ExcelService) SpringContextUtil.getBean("excelService");
                excelService.writeFile(excelVo);
            } else if (fileType.equalsIgnoreCase("csv")) {
                List<String[]> csvDataList = new ArrayList<String[]>();
                // CSV output is encoded as GBK; the finally block closes the writer and then the
                // stream, so the file is released even when writing throws.
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(tempDownFullName), "GBK");
                CSVWriter writer = new CSVWriter(osw);
                try {
                    String[] data = null;
                    for (int index = 0; index < reList.size(); index++) {
                        data = reList.get(index).toArray(new String[0]);
                        csvDataList.add(data);
                    }
                    writer.writeAll(csvDataList);
                } finally {
                    writer.close();
                    osw.close();
                }
            }
            request.setAttribute("fullFileName", tempDownFileName);
            request.setAttribute("fileDesc", definition.getReportName() + "." + fileType);

        } catch (Exception ex) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
            return "error";
        }

        return SUCCESS;
    }

    /**
     * Collects parameter names from ${has...()?...} blocks, in the order they are met and without
     * duplicates, into paramList (created when null) and returns it. Blank SQL gives null, and SQL
     * without "${" gives an empty list. The greedy pattern spans from the first "${" to the last
     * "}" on a line, so one match may hold several blocks; the name is the text before the first
     * '?' stripped of "${has" and parentheses, e.g. ${hasDEPT()?(...):(...)} gives DEPT, and the
     * text after the '?' is searched recursively for further blocks.
     */
    private List<String> localExtractParams(String strSql, List<String> paramList) throws Exception {
        if (Tools.isBlank(strSql)) {
            return null;
        }
        if (paramList == null) {
            paramList = new ArrayList<String>();
        }
        try {
            String strAllParam = null;
            // 从Sql文中提取出 ${hasXXX(...)?...} 格式的参数
            if (strSql.contains("${")) {
                Pattern pat = Pattern.compile("\\$\\{.+\\}");
                Matcher mat = pat.matcher(strSql);

                while (mat.find()) {
                    int startIdx = mat.start();
                    int endIdx = mat.end();
                    strAllParam = strSql.substring(startIdx, endIdx);
                    int splitIdx = strAllParam.indexOf("?");
                    if (splitIdx < 0) {
                        continue;
                    }
                    String strParam = strAllParam.substring(0, splitIdx).trim();
                    String param = strParam.replaceAll("\\$\\{has", "").replaceAll("\\(", "").replaceAll("\\)", "").trim();
                    if (!paramList.contains(param)) {
                        paramList.add(param);
                    }
                    // 提取有逻辑的查询参数，嵌套进行
                    String strLastParam = strAllParam.substring(splitIdx);
                    if (strLastParam.contains("${")) {
                        localExtractParams(strLastParam, paramList);
                    }
                }
                return paramList;
            }
        } catch (Exception ex) {
            // Any failure is printed, and the names found so far are still returned.
            ex.printStackTrace();
        }
        return paramList;
    }

    // 校验查询参数，并获取参数的定义信息。
    private List<ReportItemDefinitionBean> validateQueryItem(ReportDefinitionBean definition, List<String> reportParamList, Map<String, String> errMsgMap, String errorMsg,
            HttpServletRequest request, Map<String, String> attrParamMap) throws Exception {
        // Returns null when the SQL has no parameters, which execute treats as a report without
        // query items.
        if (reportParamList == null || reportParamList.size() == 0) {
            return null;
        }
        if (errMsgMap == null) {
            errMsgMap = new HashMap<String, String>();
        }
        List<ReportItemDefinitionBean> paramItemList = new ArrayList<ReportItemDefinitionBean>();
        for (int iParamIdx = 0; iParamIdx < reportParamList.size(); iParamIdx++) {
            String paramCode = reportParamList.get(iParamIdx);
            List<ReportItemDefinitionBean> currItemList = this.reportService.getitemListByParams(definition.getReportID(), paramCode, null);
            if (currItemList == null || currItemList.size() == 0) {
                // errorMsg is a copy, so the message reaches execute's error page by the exception
                throw new Exception(getText("report.validate.param.invalid", new String[] { paramCode }));
            }
            ReportItemDefinitionBean currItem = currItemList.get(0);
            paramItemList.add(currItem);
            String currItemValue = getReportParamValue(currItem, request, attrParamMap);
            currItem.setValue(currItemValue);
            // 校验输入参数信息。
            if ("1".equals(currItem.getIsRequired()) && Tools.isBlank(currItemValue)) {
                errMsgMap.put(currItem.getColumnCode(), currItem.getColumnName() + getText("common.validate.required"));
            }
        }
        return paramItemList;
    }

    /**
     * 根据查询项，获取参数值
     * 
     * @param paramItem
     *            参数信息
     * @param request
     *            HTTPRequest对象
     * @param attrParamMap 
     *            属性参数Map对象
     * @return
     * @throws Exception
     */
    private String getReportParamValue(ReportItemDefinitionBean paramItem, HttpServletRequest request, Map<String,String> attrParamMap) throws Exception {
        // 获取参数的Request注意：checkbox的参数可能多个值，暂时不能从Request中获取
        String paramVal = request.getParameter(paramItem.getColumnCode());
        // A non-blank parameter named by the column code is returned unchanged, whatever the show
        // type.
        if (!Tools.isBlank(paramVal)) {
            return paramVal;
        }
        // Only tree items reach the level scan. Fields named by the column code plus _0, _1 and so
        // on are read until one is blank, keeping the last value; for example AREA_0=CN and
        // AREA_1=BJ with no AREA_2 give BJ.
        if (!"checkbox".equals(paramItem.getShowType()) && "tree".equals(paramItem.getShowType())) {
            // 树形参数取最深一层有值的字段
            paramVal = "";
            int iTreeLevel = 0;
            String fieldName = null;
            String treeValue = "";
            while(true) {
                fieldName = paramItem.getColumnCode() + "_" + iTreeLevel;
                treeValue = request.getParameter(fieldName);
                if (Tools.isBlank(treeValue)) {
                    // The deepest value is recorded only when a map was given and at least one
                    // level had a value.
                    if(attrParamMap != null && !Tools.isBlank(paramVal)) {
                        attrParamMap.put(paramItem.getColumnCode(), paramVal);
                    }
                    break;
                }
                paramVal = treeValue;
                iTreeLevel++;
            }
        }

        // Tree items with no level set return an empty string; other show types return whatever
        // getParameter gave, which may be null or blank.
        return paramVal;
    }

    /**
     * Rewrites each ${hasNAME()?(true part):(false part)} block in the report text. When NAME has
     * a non-blank value in paramValMap, the true part is kept with the value bound through
     * bindParam; otherwise the false part is used, parsed again if it holds further blocks. Blocks
     * without '?' or without "):" are removed. Matches are found in the original text but replaced
     * in the working copy, and args receives bind values in processing order.
     */
    private String parseSql(String reportText, Map<String, String> paramValMap, List<Object> args) throws Exception {
        if (Tools.isBlank(reportText)) {
            return null;
        }
        String sqlParsed = reportText;
        if (sqlParsed.contains("${")) {
            Pattern pat = Pattern.compile("\\$\\{.+\\}");
            Matcher mat = pat.matcher(reportText);

            String sqlParam = null;
            String strAllParam = null;
            String strLeftParam = null; // "?"之前的部分
            String strRightParam = null; // "?"之后的部分
            String strLimit = null;

            while (mat.find()) {
                int startIdx = mat.start();
                int endIdx = mat.end();
                sqlParam = reportText.substring(startIdx, endIdx).trim();
                strAllParam = sqlParam;
                int splitIdx = strAllParam.indexOf("?");
                if (splitIdx < 0) {
                    sqlParsed = sqlParsed.replace(strAllParam, "");
                    continue;
                }
                strLeftParam = strAllParam.substring(0, splitIdx).trim();
                String param = strLeftParam.replaceAll("\\$\\{has", "").replaceAll("\\(", "").replaceAll("\\)", "").trim();
                String paramValue = paramValMap.get(param);

                strRightParam = strAllParam.substring(splitIdx + 1).trim();
                // The text "):" separates the true part from the false part; everything before it
                // is the true part.
                splitIdx = strRightParam.indexOf("):");
                if (splitIdx < 0) {
                    sqlParsed = sqlParsed.replace(strAllParam, "");
                    continue;
                }
                strLimit = "";
                // For example, the true part ("AND dept='"+DEPT+"'" loses its (" and its trailing
                // quote, leaving AND dept='"+DEPT+"' for bindParam, which turns it into AND
                // dept=?; a leading space is added afterwards.
                if (!Tools.isBlank(paramValue)) {
                    // 判断查询参数是否为空 如果不为空则进入该模块
                    strLimit = strRightParam.substring(0, splitIdx).trim();
                    strLimit = strLimit.replaceAll("\\(\"", "").trim();
                    if (strLimit.endsWith("\"")) {
                        strLimit = strLimit.substring(0, strLimit.length() - 1);
                    }
                    // 该部分为查询参数 格式为 "+PARA1+"
                    String strParam = "\"+" + param + "+\"";
                    if (strLimit.contains(strParam)) {
                        strLimit = bindParam(strLimit, strParam, paramValue, args);
                    }
                    // 该部分为查询参数 格式为 "+PARA1
                    strParam = "\"+" + param;
                    if (strLimit.contains(strParam)) {
                        strLimit = bindParam(strLimit, strParam, paramValue, args);
                    }
                    strLimit = " " + strLimit;
                } else {
                    // 判断查询参数是否为空 如果为空则进入该模块
                    strLimit = strRightParam.substring(splitIdx + 2).trim();
                    if (strLimit.endsWith("}")) {
                        strLimit = strLimit.substring(0, strLimit.length() - 1).trim();
                    }
                    if (strLimit.contains("${")) {
                        // Nested blocks are resolved recursively with the same map and args, so
                        // their bind values join the list in order.
                        strLimit = parseSql(strLimit, paramValMap, args);
                    } else {
                        strLimit = strLimit.substring(1, strLimit.length() - 1);
                    }
                }
                // String.replace swaps every occurrence of the matched block text in the working
                // copy, not just the first.
                sqlParsed = sqlParsed.replace(strAllParam, strLimit);
            }
        }
        return sqlParsed;
    }

    // 查询参数以?代入SQL, 其值按序加入args: 引号括住的参数整体换为?, 引号内文字中的参数以||接入
    private String bindParam(String strLimit, String strParam, String paramValue, List<Object> args) {
        int startIdx;
        // Each occurrence is replaced in turn and adds its own copy of the value to args, so a
        // parameter used twice binds twice.
        while ((startIdx = strLimit.indexOf(strParam)) >= 0) {
            int endIdx = startIdx + strParam.length();
            String mark = "?";
            // Quotes directly around the parameter are swallowed, so the value binds as a whole
            // literal: name='"+P+"' becomes name=?. Otherwise an odd count of single quotes before
            // it means it sits inside a literal, so the literal is split and the value joined with
            // ||: like '%"+P+"%' becomes like '%'||?||'%'.
            if (startIdx > 0 && endIdx < strLimit.length() && strLimit.charAt(startIdx - 1) == '\'' && strLimit.charAt(endIdx) == '\'') {
                startIdx--;
                endIdx++;
            } else if (StringUtils.countMatches(strLimit.substring(0, startIdx), "'") % 2 == 1) {
                mark = "'||?||'";
            }
            strLimit = strLimit.substring(0, startIdx) + mark + strLimit.substring(endIdx);
            args.add(paramValue);
        }
        return strLimit;
    }

    // 下载报表定义的显示文件到本地
    private String downLoadReportFile(String reportFile, HttpServletRequest request) throws Exception {
        // Returns null for a blank name and the literal "error", after setting PAGE_ERROR_MESSAGE,
        // when connecting or downloading fails. Otherwise it returns the full local path in the
        // web root's download folder.
        if (Tools.isBlank(reportFile)) {
            return null;
        }
        // 获取FTP服务器配置信息及连接信息。
        FTPAccountBean ftpAccount = this.configService.getFTPAccount("report");
        FTPUtil ftpUtil = new FTPUtil();
        boolean isConnec = ftpUtil.connect(ftpAccount.getFtpServer(), ftpAccount.getFtpPort(), ftpAccount.getUserName(), ftpAccount.getPassword());
        if (!isConnec) {
            request.setAttribute("PAGE_ERROR_MESSAGE", getText("report.validate.FTP.disconnect"));
            return "error";
        }
        String fileSeperator = System.getProperty("file.separator");
        String savePath = request.getSession().getServletContext().getRealPath("/download");
        // createDir ensures the target folder exists before the download writes into it.
        FileUtil.createDir(savePath);
        String localFileName = savePath + fileSeperator + reportFile;
        try {
            FTPUtil.DownloadStatus downloadState = ftpUtil.download(reportFile, localFileName);
            // A file already present locally counts as success, just as a fresh download does; any
            // other status becomes an exception handled below.
            if (downloadState != FTPUtil.DownloadStatus.Download_New_Success && downloadState != FTPUtil.DownloadStatus.Local_File_Exist) {
                throw new Exception("FTP download failed: " + downloadState);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The FTP connection is closed on this failure path as well as after a successful
            // download.
            ftpUtil.disconnect();
            request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.cmd.fileDownLoad") + " failed.");
            return "error";
        }
        ftpUtil.disconnect();
        return localFileName;
    }
    
}
