/*
 * Serves call-center statistics reports as Struts actions, backed by a SOAP call service whose
 * WSDL URL is read from a classpath property file. callReportInit loads the split configuration
 * and the statistics interval needed for the query form. splitReportExecute and agentReportExecute
 * build a CallKPIRequestBean from request parameters and fetch one page ("pack") of KPI XML. They
 * then either show that pack with paging, or, for export, fetch every remaining pack under the
 * same request ID and append each pack to one Excel file through the Spring bean excelService.
 * Results reach the views as request attributes, and the returned string selects the Struts
 * result.
 */
package com.garvatia.acrm.cti.callreport;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.document.ExcelConstants;
import com.garvatia.acrm.commons.document.model.CellFormat;
import com.garvatia.acrm.commons.document.model.ExcelVO;
import com.garvatia.acrm.commons.document.model.Label;
import com.garvatia.acrm.commons.document.model.SheetVO;
import com.garvatia.acrm.commons.document.service.ExcelService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.cti.callreport.beans.AgentStatBean;
import com.garvatia.acrm.cti.callreport.beans.AgentStatRecordBean;
import com.garvatia.acrm.cti.callreport.beans.SplitConfigBean;
import com.garvatia.acrm.cti.callreport.beans.SplitStatBean;
import com.garvatia.acrm.cti.callreport.beans.SplitStatRecordBean;
import com.garvatia.acrm.cti.callreport.beans.StatFieldBean;
import com.garvatia.acrm.cti.callreport.wsclient.AvayaCallService;
import com.garvatia.acrm.cti.callreport.wsclient.AvayaCallServiceService;
import com.garvatia.acrm.cti.callreport.wsclient.CallKPIRequestBean;
import com.garvatia.acrm.cti.callreport.wsclient.CallKPIResponseBean;
import com.garvatia.acrm.cti.callreport.wsclient.CtiConfigDataResponse;
import com.opensymphony.xwork2.ActionSupport;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Has no per-request fields. Every action method reads its inputs from the current servlet request
 * and writes its outputs back as request attributes, so the methods share only the private helpers
 * below.
 */
public class CallReportAction extends ActionSupport {
	private static final long serialVersionUID = -3638155830378321626L;
	private static Logger logger = Logger.getLogger(CallReportAction.class.getName());
	
	//CallReport初始化
	public String callReportInit() throws Exception {
		// Returns the statObjType parameter itself as the Struts result name, so the view shown
		// after initialisation depends on the object type the caller asked for. A non-zero result
		// code or any exception yields "error" with PAGE_ERROR_MESSAGE set.
		HttpServletRequest request = ServletActionContext.getRequest();
		String projectCode = request.getParameter("projectCode");
		String statObjType = request.getParameter("statObjType");
		String reportType = request.getParameter("reportType");
		
		try {
			// A new service factory is created on each call, so the WSDL location is read from the
			// property file every time.
			AvayaCallServiceService factory = newCallServiceFactory();
			AvayaCallService callService = factory.getAvayaCallServicePort();
			//获取技能组配置信息初始化选项
			CtiConfigDataResponse responedata = callService.getConfigData(
					projectCode, "split");
			
			// Result code 0 is the only success value, and the split list for the form is built
			// only then. Each split element's ID attribute must be an integer; otherwise parseInt
			// throws and the catch below turns it into the error result.
			if(responedata.getResultCode().intValue() == 0) {
				List<SplitConfigBean> splitList = new ArrayList<SplitConfigBean>();
				Document doc = parseXml(responedata.getConfigData());
				Element rootElt = doc.getRootElement();
				Iterator iter = rootElt.elementIterator("split");
				while(iter.hasNext()) {
					Element recordEle = (Element)iter.next();
					String id = recordEle.attributeValue("ID");
					String name = recordEle.attributeValue("name");
					SplitConfigBean configBean = new SplitConfigBean();
					configBean.setSplitID(Integer.parseInt(id));
					configBean.setSplitName(name);
					splitList.add(configBean);
				}
				
				request.setAttribute("splitList", splitList);
			} else {
				request.setAttribute("PAGE_ERROR_MESSAGE", responedata.getResultDesc());
				return "error";
			}
			
			// The default is 30. Only interval reports look up CALL_STAT_INTERVAL, and if no param
			// element carries that type the default stays. The loop stops at the first match, so a
			// later duplicate entry is ignored.
			String callInterval = "30";
			if("interval".equals(reportType)) {
				//获取统计间隔
				responedata = callService.getConfigData(projectCode, 
						"common");
				
				Document doc = parseXml(responedata.getConfigData());
				Element rootElt = doc.getRootElement();
				Iterator iter = rootElt.elementIterator("param");
				while(iter.hasNext()) {
					Element recordEle = (Element)iter.next();
					String type = recordEle.attributeValue("type");
					String value = recordEle.attributeValue("value");
					if("CALL_STAT_INTERVAL".equals(type)) {
						callInterval = value;
						break;
					}
				}
			}
			
			// callInterval is always set as a string, whether it comes from the configuration or
			// from the default.
			request.setAttribute("callInterval", callInterval);
			return statObjType;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	//技能组统计
	public String splitReportExecute() throws Exception {
		// Runs one split KPI query. Without operFlag "export" it returns a single pack for
		// on-screen paging ("success"). With export it writes all packs to an .xls file and
		// returns "download". Empty data gives "nodata", and a non-zero result code gives "error"
		// carrying the service's detail messages.
		HttpServletRequest request = ServletActionContext.getRequest();
		String projectCode = request.getParameter("projectCode");
		String reportType = request.getParameter("reportType");
		String interval = request.getParameter("interval");
		String reqID = Tools.formatStringOutput(request.getParameter("reqID"));
		String[] splits = request.getParameterValues("split");
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		String operFlag = request.getParameter("operFlag");
		
		// The pager built from the request supplies the pack number to fetch, so page N on screen
		// is pack N from the service.
		Pager pager = new Pager(request);

		//月报、日报统计时间段修正
		if(Tools.isBlank(interval)) {
			// A blank interval is an error only for interval reports. Monthly and daily reports
			// fall back to "15" and keep startTime and endTime exactly as submitted, with no hour
			// or minute appended.
			if("interval".equals(reportType)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "请选择统计时段");
				return "error";
			} else
				interval = "15";
		} else {
			// When an interval is chosen, hour and minute fields are appended to the dates. For 15
			// or 30 the submitted minutes are used: startTime "D", startHour "08" and startMinute
			// "30" give "D 08:30". Any other interval, such as 60, covers whole hours: start hour
			// "08" gives "D 08:00", and end hour "17" gives "D 17:59".
			String startHour = request.getParameter("startHour");
			String endHour = request.getParameter("endHour");
			startTime += " " + startHour;
			endTime += " " + endHour;
			
			if("15".equals(interval) || "30".equals(interval)) {
				String startMinute = request.getParameter("startMinute");
				String endMinute = request.getParameter("endMinute");
				startTime += ":" + startMinute;
				endTime += ":" + endMinute;
			} else {
				startTime += ":00";
				endTime += ":59";
			}
		}
		
		try {
			AvayaCallServiceService factory = newCallServiceFactory();
			AvayaCallService callService = factory.getAvayaCallServicePort();
			CallKPIRequestBean requestData = new CallKPIRequestBean();
			requestData.setStatObjType("split");
			requestData.setProjectCode(projectCode);
			requestData.setReportType(reportType);
			// A non-numeric interval makes parseInt throw NumberFormatException, which the catch
			// turns into "error".
			requestData.setInterval(Integer.parseInt(interval));
			// The selected split IDs are joined with commas and the trailing comma is cut off, so
			// {"3","7"} becomes "3,7". If there is no split parameter at all, no split filter is
			// set on the request.
			if(splits != null) {
				String strAllSplitIDs = "";
				for(int idx=0; idx<splits.length; idx++) {
					strAllSplitIDs += splits[idx] + ",";
				}
				strAllSplitIDs = strAllSplitIDs.substring(0, strAllSplitIDs.length() -1);
				requestData.setSplitIDs(strAllSplitIDs);
			}
			requestData.setStartTime(startTime);
			requestData.setEndTime(endTime);
			
			// The reqID kept from the previous page is sent back, as the export loop also does for
			// later packs, so paging reuses the same service request ID.
			if(!Tools.isBlank(reqID))
				requestData.setRequestID(reqID);
			
			requestData.setCurPackNo(pager.getCurrentPage());
			//获取包数据
			CallKPIResponseBean responedata = callService.getCallKPI(requestData);
			
			// Only result code 0 counts as success. A successful response with blank callKPIData
			// is reported as "nodata" rather than as an error.
			if(responedata.getResultCode().intValue() == 0) {
				if(!Tools.isBlank(responedata.getCallKPIData())) {
					System.out.print(responedata.getCallKPIData());
					//将XML转换为列表数据
					Document doc = parseXml(responedata.getCallKPIData());
					Element rootElt = doc.getRootElement();
					// timesize is read once from the first pack's root element and reused for
					// every pack the export loop writes. It must be an integer, or the parseInt
					// calls below fail.
					String timeSize = rootElt.attributeValue("timesize");
					List<SplitStatBean> statList = this.convertSplitDataFromXMLToList(rootElt);
					//导出操作
					if("export".equals(operFlag)) {
						//执行导出处理
						String fileType = "xls";
						// The file is named after the service request ID and placed in the web
						// application's /download directory. Only the bare file name goes to the
						// download view, and fileDesc is the name shown to the user.
						String fileName = responedata.getRequestID() + "." + fileType;
						String fileSeperator = System.getProperty("file.separator");
						String downloadPath = ServletActionContext.getRequest().getRealPath("/download") + fileSeperator;
						String fullFileName = downloadPath + fileName;
						// nPackNo starts from the pack just received, so the loop below fetches
						// only the remaining packs. For example, when pack 1 of 3 has been
						// received, it requests packs 2 and 3.
						int nPackNo = responedata.getCurPackNo();
						//获取每次读取的数目,以判断是否应生成文件
						if(this.isNeedWriteFile(fullFileName, responedata.getTotalRecordCount(), 
								Integer.parseInt(timeSize), statList.size())) {
							// When isNeedWriteFile agrees, the first pack is written, then each
							// later pack is fetched under the same request ID and appended to the
							// same file. The loop stops at the first failed or empty pack and
							// keeps whatever was written so far. The download result is returned
							// either way.
							this.exportSplitStatData(fileType, fullFileName, 
									requestData.getStatObjType(), 
									requestData.getReportType(), 
									requestData.getInterval(),
									statList, startTime, Integer.parseInt(timeSize));
							
							while(nPackNo < responedata.getTotalPackNum()) {
								nPackNo++;
								requestData.setRequestID(responedata.getRequestID());
								requestData.setCurPackNo(nPackNo);
								responedata = callService.getCallKPI(requestData);
								if(responedata.getResultCode().intValue() == 0 
										&& !Tools.isBlank(responedata.getCallKPIData())) {
									//将XML转换为列表数据
									doc = parseXml(responedata.getCallKPIData());
									rootElt = doc.getRootElement();
									statList = this.convertSplitDataFromXMLToList(rootElt);
									// The pack number is taken from the response rather than from
									// the local counter, so the next request follows the position
									// the service reports.
									nPackNo = responedata.getCurPackNo();
									this.exportSplitStatData(fileType, fullFileName, 
											requestData.getStatObjType(), 
											requestData.getReportType(), 
											requestData.getInterval(),
											statList, startTime, Integer.parseInt(timeSize));
								} else
									break;
							}
						}
						
						// The display name is built from the report type. An interval report with
						// interval "30" gives 技能组分时段报告(30分钟).xls, and an unrecognised report type
						// leaves only the prefix plus .xls.
						String fileDesc = "技能组";
						if("monthly".equals(reportType))
							fileDesc += "月报";
						else if("daily".equals(reportType))
							fileDesc += "日报";
						else if("interval".equals(reportType)) {
							fileDesc += "分时段报告";
							fileDesc += "(" + interval + "分钟)";
						}
						fileDesc += ".xls";
						
						ServletActionContext.getRequest().setAttribute("fullFileName", fileName);
						ServletActionContext.getRequest().setAttribute("fileDesc", fileDesc);
						return "download";
					} else {
						//设定翻页信息
						pager.setCurrentPage(responedata.getCurPackNo());
						pager.setTotalPages(responedata.getTotalPackNum());
						pager.setTotalRows(responedata.getTotalRecordCount());
					
						request.setAttribute("statList", statList);
						request.setAttribute("pager", pager);
						request.setAttribute("reqID", responedata.getRequestID());
						return "success";
					}
				} else {
					request.setAttribute("PAGE_PROMPT_MESSAGE", "没有统计数据");
					return "nodata";
				}
			} else {
				// Builds the error text from resultDesc plus the desc of each parameter element in
				// resultDetail, one per line, then drops the final newline. For example,
				// resultDesc "Bad request" with parameters a and b gives "Bad request", "a" and
				// "b" on three lines.
				String strErrMsg = responedata.getResultDesc() + "\n";
				if(!Tools.isBlank(responedata.getResultDetail())) {
					Document doc = parseXml(responedata.getResultDetail());
					Element rootElt = doc.getRootElement();
					Iterator iter = rootElt.elementIterator("parameter");
					while(iter.hasNext()) {
						Element recordEle = (Element)iter.next();
						String desc = recordEle.attributeValue("desc");
						strErrMsg += desc + "\n";
					}
				}
				strErrMsg = strErrMsg.substring(0, strErrMsg.length() -1);
				
				request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
				return "error";
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}	
	
	//坐席统计
	public String agentReportExecute() throws Exception {
		// Mirrors splitReportExecute for agent statistics and adds an optional agentID filter. The
		// export path differs in one way: exportAgentStatData returns the row where the next agent
		// block starts, and that value is passed through each pack.
		HttpServletRequest request = ServletActionContext.getRequest();
		String projectCode = request.getParameter("projectCode");
		String reportType = request.getParameter("reportType");
		String interval = request.getParameter("interval");
		String reqID = Tools.formatStringOutput(request.getParameter("reqID"));
		String[] splits = request.getParameterValues("split");
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		String agentID = request.getParameter("agentID");
		String operFlag = request.getParameter("operFlag");
		
		Pager pager = new Pager(request);

		//月报、日报统计时间段修正
		if(Tools.isBlank(interval)) {
			if("interval".equals(reportType)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "请选择统计时段");
				return "error";
			} else
				interval = "15";
		} else {
			String startHour = request.getParameter("startHour");
			String endHour = request.getParameter("endHour");
			
			startTime += " " + startHour;
			endTime += " " + endHour;
			if("15".equals(interval) || "30".equals(interval)) {
				String startMinute = request.getParameter("startMinute");
				String endMinute = request.getParameter("endMinute");
				startTime += ":" + startMinute;
				endTime += ":" + endMinute;
			} else {
				startTime += ":00";
				endTime += ":59";
			}
		}
		
		try {
			AvayaCallServiceService factory = newCallServiceFactory();
			AvayaCallService callService = factory.getAvayaCallServicePort();
			CallKPIRequestBean requestData = new CallKPIRequestBean();
			requestData.setStatObjType("agent");
			requestData.setProjectCode(projectCode);
			requestData.setReportType(reportType);
			requestData.setInterval(Integer.parseInt(interval));
			if(splits != null) {
				String strAllSplitIDs = "";
				for(int idx=0; idx<splits.length; idx++) {
					strAllSplitIDs += splits[idx] + ",";
				}
				strAllSplitIDs = strAllSplitIDs.substring(0, strAllSplitIDs.length() -1);
				requestData.setSplitIDs(strAllSplitIDs);
			}
			// agentID is sent exactly as submitted. A blank value sets no agent filter.
			if(!Tools.isBlank(agentID))
				requestData.setAgentIDs(agentID);
			
			requestData.setStartTime(startTime);
			requestData.setEndTime(endTime);
			
			if(!Tools.isBlank(reqID))
				requestData.setRequestID(reqID);
			
			requestData.setCurPackNo(pager.getCurrentPage());
			
			//获取包数据
			CallKPIResponseBean responedata = callService.getCallKPI(requestData);
			
			if(responedata.getResultCode().intValue() == 0) {
				if(!Tools.isBlank(responedata.getCallKPIData())) {
					System.out.print(responedata.getCallKPIData());
					//将XML转换为列表数据
					Document doc = parseXml(responedata.getCallKPIData());
					Element rootElt = doc.getRootElement();
					// In the agent path, timesize is used only for the isNeedWriteFile check.
					// Agent block boundaries are tracked by contentBeginRow instead.
					String timeSize = rootElt.attributeValue("timesize");
					List<AgentStatBean> statList = this.convertAgentDataFromXMLToList(rootElt);
					//导出操作
					if("export".equals(operFlag)) {
						//执行导出处理
						String fileType = "xls";
						String fileName = responedata.getRequestID() + "." + fileType;
						String fileSeperator = System.getProperty("file.separator");
						String downloadPath = ServletActionContext.getRequest().getRealPath("/download") + fileSeperator;
						String fullFileName = downloadPath + fileName;
						int nPackNo = responedata.getCurPackNo();
						// contentBeginRow starts at 0. The call that writes the header sets it to
						// the first content row, and each export call returns it updated for the
						// next pack.
						int contentBeginRow = 0;
						//获取每次读取的数目,以判断是否应生成文件
						if(this.isNeedWriteFile(fullFileName, responedata.getTotalRecordCount(), 
								Integer.parseInt(timeSize), statList.size())) {
							// The returned row is fed into the next pack's call. This lets an
							// agent block that began in one pack be merged from its real start
							// when its subtotal arrives in a later pack.
							contentBeginRow = this.exportAgentStatData(fileType, fullFileName, 
									requestData.getStatObjType(), 
									requestData.getReportType(), 
									requestData.getInterval(),
									statList, startTime, contentBeginRow);
							
							while(nPackNo < responedata.getTotalPackNum()) {
								nPackNo++;
								requestData.setRequestID(responedata.getRequestID());
								requestData.setCurPackNo(nPackNo);
								responedata = callService.getCallKPI(requestData);
								if(responedata.getResultCode().intValue() == 0 
										&& !Tools.isBlank(responedata.getCallKPIData())) {
									//将XML转换为列表数据
									doc = parseXml(responedata.getCallKPIData());
									rootElt = doc.getRootElement();
									statList = this.convertAgentDataFromXMLToList(rootElt);
									nPackNo = responedata.getCurPackNo();
									contentBeginRow = this.exportAgentStatData(fileType, fullFileName, 
											requestData.getStatObjType(), 
											requestData.getReportType(), 
											requestData.getInterval(),
											statList, startTime, contentBeginRow);
								} else
									break;
							}
						}
						String fileDesc = "坐席";
						if("monthly".equals(reportType))
							fileDesc += "月报";
						else if("daily".equals(reportType))
							fileDesc += "日报";
						else if("interval".equals(reportType)) {
							fileDesc += "分时段报告";
							fileDesc += "(" + interval + "分钟)";
						}
						fileDesc += ".xls";
						
						ServletActionContext.getRequest().setAttribute("fullFileName", fileName);
						ServletActionContext.getRequest().setAttribute("fileDesc", fileDesc);
						return "download";
					} else {
						//设定翻页信息
						pager.setCurrentPage(responedata.getCurPackNo());
						pager.setTotalPages(responedata.getTotalPackNum());
						pager.setTotalRows(responedata.getTotalRecordCount());
					
						request.setAttribute("statList", statList);
						request.setAttribute("pager", pager);
						request.setAttribute("reqID", responedata.getRequestID());
						return "success";
					}
				} else {
					request.setAttribute("PAGE_PROMPT_MESSAGE", "没有统计数据");
					return "nodata";
				}
			} else {
				String strErrMsg = responedata.getResultDesc() + "\n";
				if(!Tools.isBlank(responedata.getResultDetail())) {
					Document doc = parseXml(responedata.getResultDetail());
					Element rootElt = doc.getRootElement();
					Iterator iter = rootElt.elementIterator("parameter");
					while(iter.hasNext()) {
						Element recordEle = (Element)iter.next();
						String desc = recordEle.attributeValue("desc");
						strErrMsg += desc + "\n";
					}
				}
				strErrMsg = strErrMsg.substring(0, strErrMsg.length() -1);
				
				request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
				return "error";
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}	
	
	//服务的WSDL地址取自全局参数 param.ctiCallServiceWsdl
	private static AvayaCallServiceService newCallServiceFactory() throws Exception {
		Properties paramProp = new Properties();
		// The properties file is read from the classpath root's conf folder. The stream is closed
		// in finally even if load fails.
		InputStream paramIn = CallReportAction.class.getResourceAsStream("/conf/acrm_global_param.properties");
		try {
			paramProp.load(paramIn);
		} finally {
			if(paramIn != null)
				paramIn.close();
		}
		// param.ctiCallServiceWsdl must hold a valid URL. If the property is missing or malformed,
		// the URL constructor throws, and the calling action reports "error".
		return new AvayaCallServiceService(new URL(paramProp.getProperty("param.ctiCallServiceWsdl")));
	}
	
	//解析XML文本，禁止DOCTYPE声明以防止外部实体注入
	private static Document parseXml(String text) throws Exception {
		// Every service payload goes through this method: configuration data, KPI data and result
		// details. Because DOCTYPE declarations are rejected, any payload that carries one fails
		// to parse, and the exception reaches the calling action's catch.
		SAXReader reader = new SAXReader();
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return reader.read(new StringReader(text));
	}
	
	//将XML转换成技能组统计列表
	private List<SplitStatBean> convertSplitDataFromXMLToList(Element rootElt) throws Exception{
		// Builds one SplitStatBean per split element. Each bean holds its statRecord children in
		// document order, and each record holds its KPI children as StatFieldBeans. Order matters:
		// the export takes column titles from the first record's KPI order, and places subtotal
		// and total rows by record order. Split IDs must parse as integers.
		List<SplitStatBean> statList = new ArrayList<SplitStatBean>();
		
		Iterator iter = rootElt.elementIterator("split");
		while(iter.hasNext()) {
			Element recordEle = (Element)iter.next();
			String id = recordEle.attributeValue("ID");
			String name = recordEle.attributeValue("name");
			SplitStatBean statBean = new SplitStatBean(Integer.parseInt(id), name);
			Iterator statTimeIter = recordEle.elementIterator("statRecord");
			while(statTimeIter.hasNext()) {
				Element eleStatTime = (Element)statTimeIter.next();
				String statTime = eleStatTime.attributeValue("statTime");
				SplitStatRecordBean statRecord = new SplitStatRecordBean(statTime);
				
				Iterator kpiIter = eleStatTime.elementIterator("KPI");
				while(kpiIter.hasNext()) {
					Element eleKPI = (Element)kpiIter.next();
					String code = eleKPI.attributeValue("code");
					String desc = eleKPI.attributeValue("name");
					String value = eleKPI.attributeValue("value");
					String format = eleKPI.attributeValue("format");
					
					StatFieldBean statFiled = new StatFieldBean();
					statFiled.setCode(code);
					statFiled.setName(desc);
					statFiled.setValue(value);
					statFiled.setFormat(format);
					statRecord.addKPIFiled(statFiled);
				}
				statBean.addStatRecord(statRecord);
			}
			statList.add(statBean);
		}
		
		return statList;
	}
	
	//判断是否应该继续写文件
	private boolean isNeedWriteFile(String fullFileName, int totalRecordCount, int timeSize, int objSize) throws Exception {
		// Looks up excelService from the Spring context on every call. It passes the file path,
		// the total record count, the timesize and the number of objects in the current pack, and
		// its answer alone decides whether any pack is written.
		ExcelService excelService = (ExcelService)SpringContextUtil.getBean("excelService");
		return excelService.isNeedWriteFile(fullFileName, totalRecordCount, 
				timeSize, objSize);
	}
	
	//导出技能组统计信息
	private void exportSplitStatData(String fileType, String fullFileName, 
			String objType, String reportType, int interval,
			List<SplitStatBean> statList, String startTime, int statTimeSize) throws Exception {
		// For interval 60 the caller appended ":00", which is cut here, so "D 08:00" becomes "D
		// 08". The first-row check below compares statTime against this shorter form.
		if(interval == 60)
			startTime = startTime.substring(0, startTime.length() -3);
		// Each call opens the file through getExcelVOToAppend, works on its first sheet and writes
		// the result at the end. nRowNum continues from the sheet's current row count, so rows of
		// a later pack follow those already present.
		ExcelVO excelVo = ExcelVO.getExcelVOToAppend(fullFileName, fileType);
		SheetVO wsheet = excelVo.getSheets().get(0);
		
		Label label;
		Label numberCell;
		
		int nRowNum = wsheet.getTotalRows();
	    // Normal rows use the content format. Subtotal rows get a 25% grey background and
	    // grand-total rows 50% grey. Each style has an integer "0" variant and a percent "0.00%"
	    // variant, and text values reuse the integer variant.
	    CellFormat headerCSS = CellFormat.getHeaderFormat_Report(wsheet);
	    CellFormat intContentRowCSS = CellFormat.getContentFormat_Report(wsheet);
	    intContentRowCSS.setDataFormat(wsheet, "0");
	    CellFormat percentContentRowCSS = CellFormat.getContentFormat_Report(wsheet);
	    percentContentRowCSS.setDataFormat(wsheet, "0.00%");
	    CellFormat intSTRowCSS = CellFormat.getContentFormat_Report(wsheet);
	    intSTRowCSS.setDataFormat(wsheet, "0");
	    intSTRowCSS.setBgColour(wsheet, ExcelConstants.GREY_25_PERCENT);
	    CellFormat percentSTRowCSS = CellFormat.getContentFormat_Report(wsheet);
	    percentSTRowCSS.setDataFormat(wsheet, "0.00%");
	    percentSTRowCSS.setBgColour(wsheet, ExcelConstants.GREY_25_PERCENT);
	    CellFormat intGTRowCSS = CellFormat.getContentFormat_Report(wsheet);
	    intGTRowCSS.setDataFormat(wsheet, "0");
	    intGTRowCSS.setBgColour(wsheet, ExcelConstants.GREY_50_PERCENT);
	    CellFormat percentGTRowCSS = CellFormat.getContentFormat_Report(wsheet);
	    percentGTRowCSS.setDataFormat(wsheet, "0.00%");
	    percentGTRowCSS.setBgColour(wsheet, ExcelConstants.GREY_50_PERCENT);
		
		int nRecCount = statList.size();
		int nColNum = 0;
		//第一次时，先写入表头
		if(nRowNum == 0) {
			// The header row is written only when the sheet has zero rows. It holds the split
			// name, the time period, then one column per KPI. Titles come from the first record of
			// the first split, so every record must list its KPIs in the same order.
			wsheet.setRowView(nRowNum, 20 * 18, false);
			//取第一条记录作为表头信息
			SplitStatBean statBean = statList.get(0);
			List<SplitStatRecordBean> statRecList = statBean.getRecordList();
			SplitStatRecordBean statRecord = statRecList.get(0);
			List<StatFieldBean> KPIList = statRecord.getKPIList();
			
			label = new Label(nColNum, 0, "技能组名称", headerCSS);
			wsheet.addCell(label);
			wsheet.setColumnView(nColNum, 15);
			nColNum++;
			
			label = new Label(nColNum, 0, "统计时段", headerCSS);
			wsheet.addCell(label);
			wsheet.setColumnView(nColNum, 15);
			nColNum++;
			
			for(int iFldIdx=0; iFldIdx<KPIList.size(); iFldIdx++) {
				StatFieldBean statField = KPIList.get(iFldIdx);
				
				label = new Label(nColNum, 0, statField.getName(), headerCSS);
				wsheet.addCell(label);
				wsheet.setColumnView(nColNum, 15);
				nColNum++;
			}
			
			nRowNum++;
		}
		
		// Each record of each split becomes one row. Column 0 carries the split name only on the
		// split's first record, and only when that record's statTime equals the trimmed start
		// time. Other normal rows leave column 0 empty, so the merge at the subtotal can cover it.
		for(int iSplitIdx=0; iSplitIdx<nRecCount; iSplitIdx++) {
			SplitStatBean statBean = statList.get(iSplitIdx);
			List<SplitStatRecordBean> statRecList = statBean.getRecordList();
			for(int iRecIdx=0; iRecIdx < statRecList.size(); iRecIdx++) {
				wsheet.setRowView(nRowNum, 20 * 18, false);
				nColNum = 0;
				SplitStatRecordBean statRecord = statRecList.get(iRecIdx);
				List<StatFieldBean> KPIList = statRecord.getKPIList();
				
				//输出合并项
				if("总计".equals(statRecord.getStatTime())) {
					// The grand-total row writes an empty cell in column 0 with the 50% grey
					// style. A subtotal row writes nothing in that column.
					label = new Label(nColNum, nRowNum, "", intGTRowCSS);
					wsheet.addCell(label);
				} else
				if("小计".equals(statRecord.getStatTime())) {
				} else {
					if(iRecIdx == 0) {
						if(startTime.equals(statRecord.getStatTime())) {
							label = new Label(nColNum, nRowNum, statBean.getSplitName(), intContentRowCSS);
							wsheet.addCell(label);
						}
					}
				}
				nColNum++;
				
				//输出统计时段
				if("总计".equals(statRecord.getStatTime())) {
					label = new Label(nColNum, nRowNum, "总计", intGTRowCSS);
					wsheet.addCell(label);
				} else
				if("小计".equals(statRecord.getStatTime())) {
					label = new Label(nColNum, nRowNum, "小计", intSTRowCSS);
					wsheet.addCell(label);
				} else {
					label = new Label(nColNum, nRowNum, statRecord.getStatTime(), intContentRowCSS);
					wsheet.addCell(label);
				}
				nColNum++;
				
				//输出统计项数据
				for(int iFldIdx=0; iFldIdx<KPIList.size(); iFldIdx++) {
					// The cell type follows the KPI's format attribute. "percent" values are
					// parsed as double, "number" values as int, and anything else is written as
					// getFormatValue text. A value that fails to parse aborts the export through
					// the action's catch. The row kind (total, subtotal or normal) only picks the
					// background variant.
					StatFieldBean statField = KPIList.get(iFldIdx);
					
					//输出总计的值
					if("总计".equals(statRecord.getStatTime())) {
						if("percent".equals(statField.getFormat())) {
							numberCell = new Label(nColNum, nRowNum, Double.parseDouble(statField.getValue()), percentGTRowCSS);
							wsheet.addCell(numberCell);
						} else
						if("number".equals(statField.getFormat())) {
							numberCell = new Label(nColNum, nRowNum, Integer.parseInt(statField.getValue()), intGTRowCSS);
							wsheet.addCell(numberCell);
						} else {
							label = new Label(nColNum, nRowNum, statField.getFormatValue(), intGTRowCSS);
							wsheet.addCell(label);
						}
					} else	//输出小计的值
					if("小计".equals(statRecord.getStatTime())) {
						if("percent".equals(statField.getFormat())) {
							numberCell = new Label(nColNum, nRowNum, Double.parseDouble(statField.getValue()), percentSTRowCSS);
							wsheet.addCell(numberCell);
						} else
						if("number".equals(statField.getFormat())) {
							numberCell = new Label(nColNum, nRowNum, Integer.parseInt(statField.getValue()), intSTRowCSS);
							wsheet.addCell(numberCell);
						} else {
							label = new Label(nColNum, nRowNum, statField.getFormatValue(), intSTRowCSS);
							wsheet.addCell(label);
						}
					} else {	//输出普通值
						if("percent".equals(statField.getFormat())) {
							numberCell = new Label(nColNum, nRowNum, Double.parseDouble(statField.getValue()), percentContentRowCSS);
							wsheet.addCell(numberCell);
						} else
						if("number".equals(statField.getFormat())) {
							numberCell = new Label(nColNum, nRowNum, Integer.parseInt(statField.getValue()), intContentRowCSS);
							wsheet.addCell(numberCell);
						} else {
							label = new Label(nColNum, nRowNum, statField.getFormatValue(), intContentRowCSS);
							wsheet.addCell(label);
						}
					}
					nColNum++;
				}
				//合并对应合计数据
				if("小计".equals(statRecord.getStatTime())) {
					// A subtotal closes a split's block: column 0 is merged from statTimeSize rows
					// above down to this row. For example, timesize 4 with the subtotal on row 5
					// merges rows 1 to 5, covering four period rows and the subtotal.
					wsheet.mergeCells(0, nRowNum - statTimeSize, 0, nRowNum);
				} else
				if("总计".equals(statRecord.getStatTime())) {
					// The grand total merges only when this pack has exactly two split entries and
					// more than one period. It then merges column 0 over the statTimeSize rows
					// just above the total row.
					if(nRecCount == 2 && statTimeSize > 1)
						wsheet.mergeCells(0, nRowNum - statTimeSize, 0, nRowNum - 1);
				}
				nRowNum++;
			}
		}
		
		// The file is written once per call, after all rows of this pack have been placed.
		ExcelService excelService = (ExcelService)SpringContextUtil.getBean("excelService");
		excelService.writeFile(excelVo);
	}
	
	//将XML转换成坐席统计列表
	private List<AgentStatBean> convertAgentDataFromXMLToList(Element rootElt) throws Exception {
		// Builds one AgentStatBean per agent element. Each statRecord child holds the agent-level
		// KPI fields plus one SplitStatBean per nested split element. Each such split gets exactly
		// one SplitStatRecordBean with no statTime, which is why the export reads
		// getRecordList().get(0) for split data.
		List<AgentStatBean> statList = new ArrayList<AgentStatBean>();
		
		Iterator iterAgent = rootElt.elementIterator("agent");
		while(iterAgent.hasNext()) {
			Element agentEle = (Element)iterAgent.next();
			String agentID = agentEle.attributeValue("ID");
			String agentName = agentEle.attributeValue("name");
			AgentStatBean statBean = new AgentStatBean(agentID, agentName);
			statList.add(statBean);
			
			Iterator statRecordIter = agentEle.elementIterator("statRecord");
			while(statRecordIter.hasNext()) {
				Element statRecordEle = (Element)statRecordIter.next();
				String statTime = statRecordEle.attributeValue("statTime");
				AgentStatRecordBean statRecord = new AgentStatRecordBean(statTime);
				statBean.addStatRecord(statRecord);
				
				Iterator KPIIter = statRecordEle.elementIterator("KPI");
				while(KPIIter.hasNext()) {
					Element KPIEle = (Element)KPIIter.next();
					String code = KPIEle.attributeValue("code");
					String desc = KPIEle.attributeValue("name");
					String value = KPIEle.attributeValue("value");
					String format = KPIEle.attributeValue("format");
					
					StatFieldBean statFiled = new StatFieldBean();
					statFiled.setCode(code);
					statFiled.setName(desc);
					statFiled.setValue(value);
					statFiled.setFormat(format);
					statRecord.addKPIFiled(statFiled);
				}
				
				Iterator splitIter = statRecordEle.elementIterator("split");
				while(splitIter.hasNext()) {
					Element splitEle = (Element)splitIter.next();
					String splitID = splitEle.attributeValue("ID");
					String splitName = splitEle.attributeValue("name");
					SplitStatBean splitStat = new SplitStatBean(Integer.parseInt(splitID), splitName);
					statRecord.addSplitStat(splitStat);
					
					SplitStatRecordBean splitStatRecord = 
							new SplitStatRecordBean();
					splitStat.addStatRecord(splitStatRecord);
					
					Iterator splitKPIIter = splitEle.elementIterator("KPI");
					while(splitKPIIter.hasNext()) {
						Element KPIEle = (Element)splitKPIIter.next();
						String code = KPIEle.attributeValue("code");
						String desc = KPIEle.attributeValue("name");
						String value = KPIEle.attributeValue("value");
						String format = KPIEle.attributeValue("format");
						
						StatFieldBean statFiled = new StatFieldBean();
						statFiled.setCode(code);
						statFiled.setName(desc);
						statFiled.setValue(value);
						statFiled.setFormat(format);
						splitStatRecord.addKPIFiled(statFiled);
					}
				}
			}
		}
		
		return statList;
	}
	
	//导出坐席统计信息
	private int exportAgentStatData(String fileType, String fullFileName, 
			String objType, String reportType, int interval, 
			List<AgentStatBean> statList, String startTime, 
			int contentBeginRow) throws Exception {
		// Applies the same hour trimming as the split export. The first sheet is also renamed on
		// every call, so the name stays the same however many packs are appended.
		if(interval == 60)
			startTime = startTime.substring(0, startTime.length() -3);
		ExcelVO excelVo = ExcelVO.getExcelVOToAppend(fullFileName, fileType);
		
		SheetVO wsheet = excelVo.getSheets().get(0);
		wsheet.setSheetName("统计数据");
		
		Label label;
		Label numberCell;
		
		// nRowNum continues from the existing row count. A zero count means the two header rows
		// still have to be written.
		int nRowNum = wsheet.getTotalRows();
	    CellFormat headerCSS = CellFormat.getHeaderFormat_Report(wsheet);
	    CellFormat intContentRowCSS = CellFormat.getContentFormat_Report(wsheet);
	    intContentRowCSS.setDataFormat(wsheet, "0");
	    CellFormat percentContentRowCSS = CellFormat.getContentFormat_Report(wsheet);
	    percentContentRowCSS.setDataFormat(wsheet, "0.00%");
	    CellFormat intSTRowCSS = CellFormat.getContentFormat_Report(wsheet);
	    intSTRowCSS.setDataFormat(wsheet, "0");
	    intSTRowCSS.setBgColour(wsheet, ExcelConstants.GREY_25_PERCENT);
	    CellFormat percentSTRowCSS = CellFormat.getContentFormat_Report(wsheet);
	    percentSTRowCSS.setDataFormat(wsheet, "0.00%");
	    percentSTRowCSS.setBgColour(wsheet, ExcelConstants.GREY_25_PERCENT);
	    CellFormat intGTRowCSS = CellFormat.getContentFormat_Report(wsheet);
	    intGTRowCSS.setDataFormat(wsheet, "0");
	    intGTRowCSS.setBgColour(wsheet, ExcelConstants.GREY_50_PERCENT);
	    CellFormat percentGTRowCSS = CellFormat.getContentFormat_Report(wsheet);
	    percentGTRowCSS.setDataFormat(wsheet, "0.00%");
	    percentGTRowCSS.setBgColour(wsheet, ExcelConstants.GREY_50_PERCENT);
		
		int nRecCount = statList.size();
		int nColNum = 0;
		//第一次时，先写入表头
		if(nRowNum == 0) {
			// The header has two rows. Row 0 holds agent ID, agent name, time period and the agent
			// KPI titles, then each split's name at the start of a block as wide as its KPI count.
			// Row 1 holds the KPI titles under each split. All titles come from the first record
			// of the first agent.
			wsheet.setRowView(nRowNum, 20 * 18, false);
			//取第一条记录作为表头信息
			AgentStatBean statBean = statList.get(0);
			List<AgentStatRecordBean> statRecList = statBean.getRecordList();
			AgentStatRecordBean statRecord = statRecList.get(0);
			List<StatFieldBean> KPIList = statRecord.getKPIList();
			List<SplitStatBean> splitStatList = statRecord.getSplitStatList();
			
			label = new Label(nColNum, 0, "坐席工号", headerCSS);
			wsheet.addCell(label);
			wsheet.setColumnView(nColNum, 15);
			nColNum++;
			
			label = new Label(nColNum, 0, "坐席名称", headerCSS);
			wsheet.addCell(label);
			wsheet.setColumnView(nColNum, 15);
			nColNum++;
			
			label = new Label(nColNum, 0, "统计时段", headerCSS);
			wsheet.addCell(label);
			wsheet.setColumnView(nColNum, 15);
			nColNum++;
			
			for(int iFldIdx=0; iFldIdx<KPIList.size(); iFldIdx++) {
				StatFieldBean statField = KPIList.get(iFldIdx);
				
				label = new Label(nColNum, 0, statField.getName(), headerCSS);
				wsheet.addCell(label);
				wsheet.setColumnView(nColNum, 15);
				nColNum++;
			}
			
			int nSplitStartColNum = nColNum;
			List<StatFieldBean> splitKPIList = null;
			for(int iSplitIdx=0; iSplitIdx<splitStatList.size(); iSplitIdx++) {
				SplitStatBean splitStat = splitStatList.get(iSplitIdx);
				SplitStatRecordBean splitStatRecord = 
						splitStat.getRecordList().get(0);
				splitKPIList = splitStatRecord.getKPIList();
				
				label = new Label(nColNum, 0, splitStat.getSplitName(), headerCSS);
				wsheet.addCell(label);
				wsheet.setColumnView(nColNum, 15);
				
				// Each split name advances the column by that split's KPI count. With two agent
				// KPIs and two splits of three KPIs each, the fixed and KPI columns are 0 to 4,
				// and the split blocks start at columns 5 and 8.
				nColNum += splitKPIList.size();
			}
			
			nRowNum++;
			
			//第二行表头(技能组的表头显示)
			nColNum = nSplitStartColNum;
			// Row 1 reuses the KPI list of the last split for every split block, so all splits are
			// expected to share one KPI layout.
			for(int iSplitIdx=0; iSplitIdx<splitStatList.size(); iSplitIdx++) {
				for(int iSplitKPIIdx=0; iSplitKPIIdx<splitKPIList.size(); iSplitKPIIdx++) {
					StatFieldBean statField = splitKPIList.get(iSplitKPIIdx);
					
					label = new Label(nColNum, nRowNum, statField.getName(), 
							headerCSS);
					wsheet.addCell(label);
					wsheet.setColumnView(nColNum, 15);
					
					nColNum++;
				}
			}
			
			//单元格合并
			nColNum = 0;
			// Fixed and agent KPI columns are merged vertically across rows 0 and 1. Each split
			// name is merged across its block in row 0, for example columns 5 to 7 and 8 to 10 in
			// the example above.
			wsheet.mergeCells(nColNum, 0, nColNum, 1);
			nColNum++;
			wsheet.mergeCells(nColNum, 0, nColNum, 1);
			nColNum++;
			wsheet.mergeCells(nColNum, 0, nColNum, 1);
			nColNum++;
			for(int iFldIdx=0; iFldIdx<KPIList.size(); iFldIdx++) {
				wsheet.mergeCells(nColNum, 0, nColNum, 1);
				nColNum++;
			}
			for(int iSplitIdx=0; iSplitIdx<splitStatList.size(); iSplitIdx++) {
				wsheet.mergeCells(nColNum, 0, nColNum + splitKPIList.size() - 1, 0);
				nColNum += splitKPIList.size();
			}
			
			nRowNum++;
			// After the two header rows, content starts at row 2, and the first agent block begins
			// there.
			contentBeginRow = nRowNum;
		}
		
		//输出坐席统计内容
		for(int iAgentIdx=0; iAgentIdx<nRecCount; iAgentIdx++) {
			// Each agent record becomes one row. Columns 0 and 1 get the agent ID and name only on
			// the agent's first record, and only when its statTime equals the start time.
			// Otherwise they are skipped, leaving room for the merge at the subtotal.
			AgentStatBean statBean = statList.get(iAgentIdx);
			List<AgentStatRecordBean> statRecList = statBean.getRecordList();
			for(int iRecIdx=0; iRecIdx < statRecList.size(); iRecIdx++) {
				wsheet.setRowView(nRowNum, 20 * 18, false);
				nColNum = 0;
				AgentStatRecordBean statRecord = statRecList.get(iRecIdx);
				List<StatFieldBean> KPIList = statRecord.getKPIList();
				List<SplitStatBean> splitStatList = statRecord.getSplitStatList();
				
				//输出合并项(仅输出坐席ID和坐席名称)
				if("总计".equals(statRecord.getStatTime())) {
					//输出坐席ID
					label = new Label(nColNum, nRowNum, "", intGTRowCSS);
					// The grand-total row fills both the ID and name columns with empty 50% grey
					// cells, whereas a subtotal row only skips them.
					wsheet.addCell(label);
					nColNum++;
					//输出坐席名称
					label = new Label(nColNum, nRowNum, "", intGTRowCSS);
					wsheet.addCell(label);
					nColNum++;
				} else
				if("小计".equals(statRecord.getStatTime())) {
					nColNum += 2;//跳过坐席ID和坐席名称
				} else {
					if(iRecIdx == 0) {
						if(startTime.equals(statRecord.getStatTime())) {
							//输出坐席ID
							label = new Label(nColNum, nRowNum, statBean.getAgentID(), intContentRowCSS);
							wsheet.addCell(label);
							nColNum++;
							//输出坐席名称
							label = new Label(nColNum, nRowNum, statBean.getAgentName(), intContentRowCSS);
							wsheet.addCell(label);
							nColNum++;
						} else
							nColNum += 2;
					} else
						nColNum += 2;
				}
				
				//输出统计时段
				if("总计".equals(statRecord.getStatTime())) {
					label = new Label(nColNum, nRowNum, "总计", intGTRowCSS);
					wsheet.addCell(label);
				} else
				if("小计".equals(statRecord.getStatTime())) {
					label = new Label(nColNum, nRowNum, "小计", intSTRowCSS);
					wsheet.addCell(label);
				} else {
					label = new Label(nColNum, nRowNum, statRecord.getStatTime(), intContentRowCSS);
					wsheet.addCell(label);
				}
				nColNum++;
				
				//输出统计项数据
				for(int iFldIdx=0; iFldIdx<KPIList.size(); iFldIdx++) {
					StatFieldBean statField = KPIList.get(iFldIdx);
					
					//输出总计的值
					if("总计".equals(statRecord.getStatTime())) {
						if("percent".equals(statField.getFormat())) {
							numberCell = new Label(nColNum, nRowNum, Double.parseDouble(statField.getValue()), percentGTRowCSS);
							wsheet.addCell(numberCell);
						} else
						if("number".equals(statField.getFormat())) {
							numberCell = new Label(nColNum, nRowNum, Integer.parseInt(statField.getValue()), intGTRowCSS);
							wsheet.addCell(numberCell);
						} else {
							label = new Label(nColNum, nRowNum, statField.getFormatValue(), intGTRowCSS);
							wsheet.addCell(label);
						}
					} else	//输出小计的值
					if("小计".equals(statRecord.getStatTime())) {
						if("percent".equals(statField.getFormat())) {
							numberCell = new Label(nColNum, nRowNum, Double.parseDouble(statField.getValue()), percentSTRowCSS);
							wsheet.addCell(numberCell);
						} else
						if("number".equals(statField.getFormat())) {
							numberCell = new Label(nColNum, nRowNum, Integer.parseInt(statField.getValue()), intSTRowCSS);
							wsheet.addCell(numberCell);
						} else {
							label = new Label(nColNum, nRowNum, statField.getFormatValue(), intSTRowCSS);
							wsheet.addCell(label);
						}
					} else {	//输出普通值
						if("percent".equals(statField.getFormat())) {
							numberCell = new Label(nColNum, nRowNum, Double.parseDouble(statField.getValue()), percentContentRowCSS);
							wsheet.addCell(numberCell);
						} else
						if("number".equals(statField.getFormat())) {
							numberCell = new Label(nColNum, nRowNum, Integer.parseInt(statField.getValue()), intContentRowCSS);
							wsheet.addCell(numberCell);
						} else {
							label = new Label(nColNum, nRowNum, statField.getFormatValue(), intContentRowCSS);
							wsheet.addCell(label);
						}
					}
					nColNum++;
				}
				
				//输出技能组数据
				for(int iSplitIdx=0; iSplitIdx<splitStatList.size(); iSplitIdx++) {
					// Split KPIs follow the agent KPIs in the same row, in the order of the
					// record's split list, using the same format and style rules. Each record must
					// list its splits in the header's order for values to land under the right
					// titles.
					SplitStatBean splitStat = splitStatList.get(iSplitIdx);
					SplitStatRecordBean splitStatRecord = 
							splitStat.getRecordList().get(0);
					List<StatFieldBean> splitKPIList = splitStatRecord.getKPIList();
					for(int iKPIIdx=0; iKPIIdx<splitKPIList.size(); iKPIIdx++) {
						StatFieldBean statField = splitKPIList.get(iKPIIdx);
						
						//输出总计的值
						if("总计".equals(statRecord.getStatTime())) {
							if("percent".equals(statField.getFormat())) {
								numberCell = new Label(nColNum, nRowNum, Double.parseDouble(statField.getValue()), percentGTRowCSS);
								wsheet.addCell(numberCell);
							} else
							if("number".equals(statField.getFormat())) {
								numberCell = new Label(nColNum, nRowNum, Integer.parseInt(statField.getValue()), intGTRowCSS);
								wsheet.addCell(numberCell);
							} else {
								label = new Label(nColNum, nRowNum, statField.getFormatValue(), intGTRowCSS);
								wsheet.addCell(label);
							}
						} else	//输出小计的值
						if("小计".equals(statRecord.getStatTime())) {
							if("percent".equals(statField.getFormat())) {
								numberCell = new Label(nColNum, nRowNum, Double.parseDouble(statField.getValue()), percentSTRowCSS);
								wsheet.addCell(numberCell);
							} else
							if("number".equals(statField.getFormat())) {
								numberCell = new Label(nColNum, nRowNum, Integer.parseInt(statField.getValue()), intSTRowCSS);
								wsheet.addCell(numberCell);
							} else {
								label = new Label(nColNum, nRowNum, statField.getFormatValue(), intSTRowCSS);
								wsheet.addCell(label);
							}
						} else {	//输出普通值
							if("percent".equals(statField.getFormat())) {
								numberCell = new Label(nColNum, nRowNum, Double.parseDouble(statField.getValue()), percentContentRowCSS);
								wsheet.addCell(numberCell);
							} else
							if("number".equals(statField.getFormat())) {
								numberCell = new Label(nColNum, nRowNum, Integer.parseInt(statField.getValue()), intContentRowCSS);
								wsheet.addCell(numberCell);
							} else {
								label = new Label(nColNum, nRowNum, statField.getFormatValue(), intContentRowCSS);
								wsheet.addCell(label);
							}
						}
						nColNum++;
					}
				}
				
				//进行合并操作
				if("小计".equals(statRecord.getStatTime())) {
					// A subtotal ends an agent block: the ID and name columns are merged from
					// contentBeginRow down to this row, and the next block begins on the row
					// after. The clamp keeps the range valid when the stored start lies past this
					// row.
					if(contentBeginRow > nRowNum)
						contentBeginRow = nRowNum;
					wsheet.mergeCells(0, contentBeginRow, 0, nRowNum);
					wsheet.mergeCells(1, contentBeginRow, 1, nRowNum);
					contentBeginRow = nRowNum + 1;
				} else
				if("总计".equals(statRecord.getStatTime())) {
					if(nRecCount == 2) {
					}
				}
				nRowNum++;
			}
		}
		
		ExcelService excelService = (ExcelService)SpringContextUtil.getBean("excelService");
		excelService.writeFile(excelVo);
		// The returned row is where the next agent block begins. The caller passes it into the
		// next pack's call.
		return contentBeginRow;
	}
	
}
