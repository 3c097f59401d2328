/*
 * Struts 2 action that manages workflow process definitions: listing the ones a user may access,
 * uploading a definition XML as a new key or the next version of a key, deploying, undeploying,
 * deleting, editing settings, reordering, and listing a data table's fields. Each public method
 * takes its inputs from the current servlet request, calls the injected services, and puts results
 * or an error text in request attributes. It then returns a result name. Upload stores the XML on
 * the workflow FTP account as key.version.xml. Deploy fetches that file back, builds the case data
 * form from its non-system variables and caches the process. Each method catches its own
 * exceptions, logs them and returns ERROR with PAGE_ERROR_MESSAGE.
 */
package com.garvatia.acrm.bpm2.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.BPM2Util;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.service.api.IBPM2DefinitionService;
import com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.opensymphony.xwork2.ActionSupport;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * 流程定义管理Action
 */
public class BPMDefinitionAction extends ActionSupport {
	private static final long serialVersionUID = -3457127127933634761L;
	private static Logger logger = Logger.getLogger(BPMDefinitionAction.class);
	/**
	 * 流程定义管理的业务处理类
	 */
	private IBPM2DefinitionService bpm2DefinitionService = null;
	/**
	 * 工作流表单及数据定义接口
	 */
	private IBPM2FormDefineService bpm2FormDefineService = null;
	/**
	 * 表单及数据定义接口
	 */
	private IDFL2DataService dfl2DataService = null;
	/**
	 * 表单及数据定义接口
	 */
	private IDFL2FormService dfl2FormService = null;
	/**
	 * 权限管理的业务处理类
	 */
	private IAccreditService accreditService = null;
	/**
	 * 字典参数接口
	 */
	private IConfigService configService = null;
	/**
	 * 树形结构(树形字典等)的树形服务
	 */
	private ITreeService treeService = null;
	/**
	 * @return the bpm2DefinitionService
	 */
	public IBPM2DefinitionService getBpm2DefinitionService() {
		return bpm2DefinitionService;
	}
	/**
	 * @param bpm2DefinitionService the bpm2DefinitionService to set
	 */
	public void setBpm2DefinitionService(
			IBPM2DefinitionService bpm2DefinitionService) {
		this.bpm2DefinitionService = bpm2DefinitionService;
	}
	/**
	 * @return the bpm2FormDefineService
	 */
	public IBPM2FormDefineService getBpm2FormDefineService() {
		return bpm2FormDefineService;
	}
	/**
	 * @param bpm2FormDefineService the bpm2FormDefineService to set
	 */
	public void setBpm2FormDefineService(
			IBPM2FormDefineService bpm2FormDefineService) {
		this.bpm2FormDefineService = bpm2FormDefineService;
	}
	/**
	 * @return the dfl2DataService
	 */
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}
	/**
	 * @param dfl2DataService the dfl2DataService to set
	 */
	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}
	/**
	 * @return the dfl2FormService
	 */
	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}
	/**
	 * @param dfl2FormService the dfl2FormService to set
	 */
	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}
	/**
	 * @return the accreditService
	 */
	public IAccreditService getAccreditService() {
		return accreditService;
	}
	/**
	 * @param accreditService the accreditService to set
	 */
	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}
	/**
	 * @return the configService
	 */
	public IConfigService getConfigService() {
		return configService;
	}
	/**
	 * @param configService the configService to set
	 */
	public void setConfigService(IConfigService configService) {
		this.configService = configService;
	}
	/**
	 * @return the treeService
	 */
	public ITreeService getTreeService() {
		return treeService;
	}
	/**
	 * @param treeService the treeService to set
	 */
	public void setTreeService(ITreeService treeService) {
		this.treeService = treeService;
	}
	/**
	 * 读取可见流程定义文件
	 * @return
	 * @throws Exception
	 * String
	 */
	public String definitionList() throws Exception {
		// Every action reads the request from the Struts thread-bound context rather than from
		// injected properties, so these methods rely on being called while a request is being
		// handled.
		HttpServletRequest request = ServletActionContext.getRequest();
		/** 取得当前登陆用户信息 */
		AuthorToken authorToken = (AuthorToken) request.getSession()
				.getAttribute("SESSION_AUTHOR_TOKEN");
		// operFlag only picks the result name: "order" and "createInstance" return results of the
		// same name, anything else, including null, returns SUCCESS; the list put in the request
		// is the same in every case.
		String operFlag = request.getParameter("operFlag");
		try {
			// 根据用户可访问的权限取流程定义列表信息
			List<BPM2DefinitionPO> definitionList = this.accreditService
					.getUserAllBusinesses(authorToken.getUserID(),
							"bpm2");
			// Sorted in place by the natural order of BPM2DefinitionPO, so the list returned by
			// the service is itself reordered before the page reads it.
			Collections.sort(definitionList);
			request.setAttribute("definitionList", definitionList);
			if ("order".equals(operFlag)) {
				return "order";
			} else if ("createInstance".equals(operFlag)) {
				return "createInstance";
			} else {
				return SUCCESS;
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	/**
	 * 上传流程定义文件
	 * @return
	 * @throws Exception
	 * String
	 */
	public String definitionUpload() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		/** 取得当前登陆用户信息 */
		AuthorToken authorToken = (AuthorToken) request.getSession()
				.getAttribute("SESSION_AUTHOR_TOKEN");
		try {
			// The upload's form fields arrive as a request attribute named formFieldMap rather
			// than as request parameters; when the attribute is missing, operFlag stays null and
			// the check below rejects the request.
			Map<String, String> formFieldMap = (Map<String, String>) request
					.getAttribute("formFieldMap");
			String operFlag = null;
			if (formFieldMap != null) {
				operFlag = formFieldMap.get("operFlag");
			}
			// Only "add", for the first version of a new key, and "modify", for the next version
			// of an existing key, are accepted.
			if (!"add".equals(operFlag) && !"modify".equals(operFlag)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "请指定操作方式");
				return ERROR;
			}

			String uploadFileName = null;
			if (formFieldMap != null) {
				uploadFileName = formFieldMap.get("uploadFileName");
			}
			if (Tools.isBlank(uploadFileName)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "没有发现上传文件");
				return ERROR;
			}
			// uploadFileName must split into exactly two names on a semicolon; only the second is
			// used, as the file to read from the web application's /upload folder.
			// "leave.xml;u123.xml" reads upload/u123.xml, while "a;b;c" gives three parts and "a;"
			// gives one, since split drops the trailing empty part, so both are rejected.
			String[] arrFiles = uploadFileName.split(";");
			if (arrFiles.length != 2) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "上传文件名格式错误");
				return ERROR;
			}
			// 获取FTP用户帐号
			FTPAccountBean ftpAccount = this.configService
					.getFTPAccount("workflow");
			if (ftpAccount == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "尚未配置流程定义文件存储FTP帐号");
				return ERROR;
			}
			String uploadPath = request.getSession().getServletContext()
					.getRealPath("/upload");
			String saveFileName = uploadPath
					+ System.getProperty("file.separator")
					+ arrFiles[1];
			// The joined path is accepted only when FileUtil.isInsideFolder accepts it for the
			// upload folder; otherwise the same file-name error as above is reported.
			if (!FileUtil.isInsideFolder(uploadPath, saveFileName)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "上传文件名格式错误");
				return ERROR;
			}
			// 解析上传的流程定义文件
			FileInputStream in = new FileInputStream(saveFileName);
			// The three features turn off external general entities, external parameter entities
			// and loading of an external DTD, so parsing does not fetch outside resources declared
			// in the uploaded file.
			SAXReader saxReader = new SAXReader();
			// 禁止加载外部实体
			saxReader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			saxReader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			saxReader.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			Document document = null;
			// The stream is closed in finally so a parse failure does not leave the uploaded file
			// open; the parse exception still reaches the outer catch.
			try {
				document = saxReader.read(in);
			} finally {
				in.close();
			}
			// The root element carries the process key in its name attribute and the display name
			// in its text attribute; both must be non-blank.
			String defKey = document.getRootElement().attributeValue("name");
			String defText = document.getRootElement().attributeValue("text");
			if (Tools.isBlank(defKey)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "流程关键字不可以为空");
				return ERROR;
			}
			if (Tools.isBlank(defText)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "流程名称不可以为空");
				return ERROR;
			}
			// The key is capped at 19 characters; it later becomes the prefix of the stored file
			// name key.version.xml.
			if (defKey.length() > 19) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "流程关键字的长度不得超过19位");
				return ERROR;
			}
			// defKey is non-null at this point, since a null key would already have thrown at the
			// length check, so the branch below runs and the saved description is the root's text
			// attribute, the same value as defText.
			String defDesc = defKey;
			Attribute descAttribute = document.getRootElement().attribute(
					"text");
			if (defDesc != null) {
				defDesc = descAttribute.getValue();
			}
			// 根据DefKey查询当前流程定义的已有版本
			List<BPM2DefinitionPO> defList = this.bpm2DefinitionService
					.getDefinitionList(defKey, null, null);
			BPM2DefinitionPO defPO = null;
			int newVersionNo = 1;
			// For an existing key, "add" is refused; for "modify" the new version is one more than
			// that of the last entry in the returned list, and the first entry is the record that
			// gets updated. If the list ends with version 3, the upload becomes version 4.
			if (defList != null && defList.size() > 0) {
				if (!"modify".equals(operFlag)) {
					String errMsg = String
							.format("key值为:%s的流程文件已存在,请使用更新流程定义功能进行更新!",
									defKey);
					request.setAttribute("PAGE_ERROR_MESSAGE", errMsg);
					return ERROR;
				}
				newVersionNo = defList.get(defList.size() - 1).getVersionNo()
						+ 1;
				defPO = defList.get(0);
			}
			// A "modify" of a key with no stored versions is refused, so the update branch below
			// always has a record to change.
			if ("modify".equals(operFlag) && defPO == null) {
				String errMsg = String.format("key值为:%s的流程定义不存在", defKey);
				request.setAttribute("PAGE_ERROR_MESSAGE", errMsg);
				return ERROR;
			}

			// 生成文件名
			String newDefID = defKey + "." + newVersionNo;
			String newFileName = newDefID + ".xml";
			FTPUtil ftpUtil = new FTPUtil();
			// The upload is attempted only when the connection succeeds, and the connection is
			// closed in finally. The local copy is deleted only when the server reports the file
			// as uploaded or as already present. Whatever the FTP outcome, the method goes on to
			// save the record below.
			if (ftpUtil.connect(ftpAccount.getFtpServer(),
					ftpAccount.getFtpPort(), ftpAccount.getUserName(),
					ftpAccount.getPassword())) {
				try {
					FTPUtil.UploadStatus uploaState = ftpUtil.upload(saveFileName,
							newFileName);
					if (FTPUtil.UploadStatus.Remote_File_Exist == uploaState
							|| FTPUtil.UploadStatus.Upload_New_File_Success == uploaState) {
						// 删除上传的文件
						FileUtil.deleteFile(saveFileName);
					}
				} finally {
					ftpUtil.disconnect();
				}
			}

			// A new key gets a fresh inactive record plus a user grant for the uploader under the
			// bpm2 type that definitionList queries. A modified key keeps its existing record and
			// grants, but is set back to inactive with the new version and file, so it has to be
			// deployed again.
			if ("add".equals(operFlag)) {
				// 生成新的记录
				defPO = new BPM2DefinitionPO();

				defPO.setDefKey(defKey);
				defPO.setDefText(defDesc);
				defPO.setStatus("inactive");
				defPO.setVersionNo(newVersionNo);
				defPO.setDefFile(newFileName);
				defPO.setDeployUserID(authorToken.getUserID());
				defPO.setDeployTime(new Date());
				defPO.setIsStandAlone("1");

				this.bpm2DefinitionService.addDefinition(defPO);

				// 添加权限
				this.accreditService.saveUserGrant(authorToken.getUserID(),
						defPO.getDefKey(), "bpm2");
			} else {
				defPO.setDefText(defDesc);
				defPO.setStatus("inactive");
				defPO.setVersionNo(newVersionNo);
				defPO.setDefFile(newFileName);
				defPO.setDeployUserID(authorToken.getUserID());
				defPO.setDeployTime(new Date());
				defPO.setIsStandAlone("1");

				this.bpm2DefinitionService.updateDefinition(defPO);
			}
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	/**
	 * 部署流程定义
	 * @return
	 * @throws Exception
	 */
	public String deployDefintion() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String defKey = request.getParameter("defKey");
		try {
			// 获取FTP用户帐号
			FTPAccountBean ftpAccount = this.configService
					.getFTPAccount("workflow");
			if (ftpAccount == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "尚未配置流程定义文件存储FTP帐号");
				return ERROR;
			}
			// 取出流程定义信息
			BPM2DefinitionPO definitionPO = this.bpm2DefinitionService
					.getDefinitionByKey(defKey);
			// The definition must have a case data table code, which updateDefinition sets from
			// the dataFormCode parameter.
			if (Tools.isBlank(definitionPO.getDataFormCode())) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "尚未指定案例数据存储表");
				return ERROR;
			}
			// FTP连接
			FTPUtil ftpUtil = new FTPUtil();

			// 读取本地工作目录
			String curPath = System.getProperty("user.dir");
			// 读取操作系统的分割符
			String fileSeperator = System.getProperty("file.separator");
			// The file is downloaded into a workflow folder under the JVM's working directory with
			// the remote file's name, for example user.dir/workflow/leave.4.xml.
			String localPath = curPath + fileSeperator
					+ "workflow";
			// 创建本地文件夹
			FileUtil.createDir(localPath);
			// 定义本地文件路径
			String localFileName = localPath + fileSeperator
					+ definitionPO.getDefFile();
			// The state starts at Initial_State, so a failed connection, or an exception during
			// download that is swallowed after disconnecting, leaves it there and produces the
			// download error below; a file already present locally counts as success.
			FTPUtil.DownloadStatus downloadState = FTPUtil.DownloadStatus.Initial_State;
			try {
				if (ftpUtil.connect(ftpAccount.getFtpServer(),
						ftpAccount.getFtpPort(), ftpAccount.getUserName(),
						ftpAccount.getPassword())) {
					downloadState = ftpUtil.download(
							definitionPO.getDefFile(), localFileName);
					ftpUtil.disconnect();
				}
			} catch (Exception ftpException) {
				ftpUtil.disconnect();
			}
			if ((FTPUtil.DownloadStatus.Local_File_Exist != downloadState)
					&& (FTPUtil.DownloadStatus.Download_New_Success != downloadState)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "流程文件下载失败");
				return ERROR;
			}
			// load parses the local file into this record and returns its problems; any problem
			// sends the list to the page as errorList and stops before deploying.
			List<String> errList = definitionPO.load(localFileName);
			if (errList != null && errList.size() > 0) {
				request.setAttribute("errorList", errList);
				return ERROR;
			}
			List<BPM2ItemDefineBean> orgVarList = null;
			List<BPM2ItemDefineBean> formVarList = null;
			BPM2ItemDefineBean variable = null;
			// A definition without variables is deployed and cached directly, with no data form
			// built.
			if (definitionPO.getVarMap() == null
					|| definitionPO.getVarMap().size() <= 0) {
				// 部署流程定义
				this.bpm2DefinitionService.deployProcess(definitionPO
						.getDefKey());
				// 将当前定义放入缓存中
				SmartCRMAppContext.getAppContext().putProcessToCache_New(
						definitionPO);
				return SUCCESS;
			}
			orgVarList = new ArrayList<BPM2ItemDefineBean>(definitionPO
					.getVarMap().values());
			formVarList = new ArrayList<BPM2ItemDefineBean>();
			// 过滤系统变量
			for (int iVarIdx = 0; iVarIdx < orgVarList.size(); iVarIdx++) {
				variable = orgVarList.get(iVarIdx);
				if (BPM2Util.isSysVariable(variable.getCode())) {
					continue;
				}
				formVarList.add(variable);
			}

			if (formVarList.size() == 0) {
				// 部署流程定义
				this.bpm2DefinitionService.deployProcess(definitionPO
						.getDefKey());
				// 将当前定义放入缓存中
				SmartCRMAppContext.getAppContext().putProcessToCache_New(
						definitionPO);
				return SUCCESS;
			}
			// 创建流程数据定义
			BPM2FormDefineBean bpmFormBean = this.bpm2DefinitionService
					.createBPMDataTable(definitionPO, request.getLocale());

			// 给变量定义排序
			Collections.sort(formVarList);
			BPM2ItemDefineBean itemDefine = null;
			for (int iVarIdx = 0; iVarIdx < formVarList.size(); iVarIdx++) {
				variable = formVarList.get(iVarIdx);
				// An item already stored for this form and code is updated with the variable's
				// name, order, default, help, required, access, format and validation settings.
				// Otherwise a copy of the variable becomes a new item with single row and column
				// span, zero decimals and the new table's code. Type, show type and length are
				// then set the same way for both.
				itemDefine = this.bpm2FormDefineService.getItemDefine(
						definitionPO.getDataFormID(), variable.getCode());
				if (itemDefine == null) {
					itemDefine = variable.cloneMe();
					itemDefine.setCreateTime(new Date());
					itemDefine.setCreateBy(definitionPO.getDeployUserID());
					itemDefine.setUpdateTime(new Date());
					itemDefine.setUpdateBy(definitionPO.getDeployUserID());
					itemDefine.setTableCode(bpmFormBean.getTableCode());
					itemDefine.setDecimalLen(0);
					itemDefine.setRowSpan(1);
					itemDefine.setColSpan(1);
				} else {
					itemDefine.setUpdateTime(new Date());
					itemDefine.setUpdateBy(definitionPO.getDeployUserID());
					itemDefine.setName(variable.getName());
					itemDefine.setOrder(variable.getOrder());
					itemDefine.setDefaultValue(variable.getDefaultValue());
					itemDefine.setHelpText(variable.getHelpText());
					itemDefine.setIsRequired(variable.getIsRequired());
					itemDefine.setIsForceSize(variable.getIsForceSize());
					itemDefine.setAccess(variable.getAccess());
					itemDefine.setShowFormat(variable.getShowFormat());
					itemDefine.setValidateMethod(variable.getValidateMethod());
					itemDefine.setValidateMethodName(variable
							.getValidateMethodName());
					itemDefine.setValidateMethodPos(variable
							.getValidateMethodPos());
				}
				// 关联数据定义
				itemDefine.setFormDefine(bpmFormBean);
				itemDefine.setCode(variable.getCode());
				// A missing validate type becomes "0", which itemDefineList labels with the
				// no-validation text when no parameter describes it.
				if (itemDefine.getValidateType() == null) {
					itemDefine.setValidateType("0");
				}
				// An explicit data type wins; otherwise it follows the variable's validate type:
				// date or datetime give datetime, number and money give number, anything else
				// gives text. A variable with validate type money and no data type is stored as
				// number.
				if (!Tools.isBlank(variable.getDataType())) {
					itemDefine.setDataType(variable.getDataType());
				} else {
					if ("date".equals(variable
							.getValidateType())
							|| "datetime"
									.equals(variable.getValidateType())) {
						itemDefine.setDataType("datetime");
					} else if ("number"
							.equals(variable.getValidateType())) {
						itemDefine.setDataType("number");
					} else if ("money"
							.equals(variable.getValidateType())) {
						itemDefine.setDataType("number");
					} else {
						itemDefine.setDataType("text");
					}
				}
				if (!Tools.isBlank(variable.getShowType())) {
					itemDefine.setShowType(variable.getShowType());
				} else {
					itemDefine.setShowType("text");
				}
				// An explicit maximum length wins; otherwise validate type is checked before show
				// type. Money gives 19 with 2 decimals, number 19 with 0, date or datetime 20;
				// then show type text gives 32, textarea and file 255, date, datetime, select,
				// radio and checkbox 20, tree 64. A show type outside these leaves the length as
				// it was, and decimals are set only in the validate-type cases.
				if (variable.getMaxLen() != null) {
					itemDefine.setMaxLen(variable.getMaxLen());
				} else {
					if ("date".equals(variable
							.getValidateType())
							|| "datetime"
									.equals(variable.getValidateType())) {
						itemDefine.setMaxLen(20);
						itemDefine.setDecimalLen(0);
					} else if ("number"
							.equals(variable.getValidateType())) {
						itemDefine.setMaxLen(19);
						itemDefine.setDecimalLen(0);
					} else if ("money"
							.equals(variable.getValidateType())) {
						itemDefine.setMaxLen(19);
						itemDefine.setDecimalLen(2);
					} else if ("text".equals(variable
							.getShowType())) {
						itemDefine.setMaxLen(32);
					} else if ("textarea".equals(variable
							.getShowType())) {
						itemDefine.setMaxLen(255);
					} else if ("date".equals(variable
							.getShowType())
							|| "datetime".equals(variable
									.getShowType())) {
						itemDefine.setMaxLen(20);
					} else if ("select".equals(variable
							.getShowType())
							|| "radio".equals(variable
									.getShowType())
							|| "checkbox".equals(variable
									.getShowType())) {
						itemDefine.setMaxLen(20);
					} else if ("tree".equals(variable
							.getShowType())) {
						itemDefine.setMaxLen(64);
					} else if ("file".equals(variable
							.getShowType())) {
						itemDefine.setMaxLen(255);
					}
				}
				// The localized names and the namespace handling below work on the field and
				// form-item beans attached to the item after this save.
				this.bpm2FormDefineService.saveOrUpdateItemDefine(itemDefine);
				// 设置描述
				if (itemDefine.getFieldBean() != null) {
					itemDefine.getFieldBean().setFieldName(
							itemDefine.getFieldBean().getFieldName(),
							request.getLocale());
				}
				if (itemDefine.getFormItemBean() != null) {
					itemDefine.getFormItemBean().setItemName(
							itemDefine.getFormItemBean().getItemName(),
							request.getLocale());
				}
				// 下拉框、单选框、多选框、树形结构类型的变量，如果namespaceid为空则需要维护namespaceid
				if (("select".equals(variable.getShowType())
						|| "radio".equals(variable.getShowType())
						|| "checkbox".equals(variable
								.getShowType())
						|| "tree".equals(variable.getShowType()))
						&& Tools.isBlank(itemDefine.getOptionNamespaceID())) {
					DFL2FieldBean fieldBean = itemDefine.getFieldBean();
					fieldBean.setOptionNamespaceID("0");
					this.dfl2DataService.saveOrUpdateFieldBean(fieldBean);
				}

				// 创建枚举值
				String parentID = "0";
				List<DFL2OptionBean> optionList = variable.getOptionList();
				if (optionList != null && optionList.size() > 0) {
					addItemOptions(itemDefine.getFieldID(), parentID,
							optionList, definitionPO.getDeployUserID(),
							request.getLocale());
				}
			}
			// 更新定义表单信息
			List<BPM2ItemDefineBean> itemList = this.bpm2FormDefineService
					.getItemDefineList(bpmFormBean.getFormID());
			this.bpm2FormDefineService.enableFormDefine(bpmFormBean, itemList);
			// 部署流程定义
			BPM2DefinitionPO deployedPO = this.bpm2DefinitionService.deployProcess(definitionPO.getDefKey());
			// Read again now that the form exists, so that the variables are bound to its fields
			deployedPO.load(localFileName);
			// 将当前定义放入缓存中
			SmartCRMAppContext.getAppContext().putProcessToCache_New(
					deployedPO);
			// 更新表单状态
			bpmFormBean.setState("1");
			// The form state is set to "1" only after the process has been deployed and cached; an
			// exception before this point leaves the state as it was.
			this.bpm2FormDefineService.updateFormDefine(bpmFormBean);
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	/**
	 * 撤销部署流程定义
	 * @return
	 * @throws Exception
	 * String
	 */
	public String undeployDefinition() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String defKey = request.getParameter("defKey");
		try {
			BPM2DefinitionPO definitionPO = this.bpm2DefinitionService
					.getDefinitionByKey(defKey);
			// Undeploying marks the record inactive and saves it, drops the process from the cache
			// by key, and unloads the form definition by table code and, when set, by form ID.
			definitionPO.setStatus("inactive");
			this.bpm2DefinitionService.updateDefinition(definitionPO);
			// 从缓存中删除该定义
			SmartCRMAppContext.getAppContext().removeProcessFromCache_New(
					definitionPO.getDefKey());
			// 卸载流程表单定义
			SmartCRMAppContext.getAppContext().unloadProcessFormDefine(
					definitionPO.getDataFormCode());
			if (definitionPO.getDataFormID() != null) {
				SmartCRMAppContext.getAppContext().unloadProcessFormDefine(
						definitionPO.getDataFormID());
			}
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	/**
	 * 删除流程定义,同时删除该流程定义对应的权限
	 * 
	 * @return
	 * @throws Exception
	 */
	public String deleteDefinition() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String defKey = request.getParameter("defKey");
		try {
			// The definition is deleted first, then the group and user grants under the bpm2 type
			// for this key; a failure in one step leaves the later ones undone and reports ERROR.
			this.bpm2DefinitionService.deleteDefinition(defKey);
			// 删除该流程定义的组权限信息
			this.accreditService.deleteGroupGrantByBusiKey(defKey,
					"bpm2");
			// 删除该流程定义的人员权限信息
			this.accreditService.deleteUserGrantByBusiKey(defKey,
					"bpm2");
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	/**
	 * 更新流程定义
	 * @return
	 * @throws Exception
	 * String
	 */
	public String updateDefinition() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String operFlag = request.getParameter("operFlag");
		String defKey = request.getParameter("defKey");
		try {
			BPM2DefinitionPO definitionPO = this.bpm2DefinitionService
					.getDefinitionByKey(defKey);
			// The stored record and the class and logic parameter lists are put in the request in
			// both modes, so the page has them for the initial form and when errors are shown.
			request.setAttribute("definitionPO", definitionPO);

			List<ParamBean> defClassList = this.treeService.getChildrens(
					ParamBean.class, Constants.PARAM_CLASS_BPM_DEF_CLASS);
			List<ParamBean> logicList = this.treeService.getChildrens(
					ParamBean.class, Constants.PARAM_CLASS_LOGIC);
			request.setAttribute("defClassList", defClassList);
			request.setAttribute("logicList", logicList);
			// With operFlag "init" the method only prepares the edit page, adding the QA forms
			// returned for "add" and "qa" with names resolved for the request locale, and saves
			// nothing.
			if ("init".equals(operFlag)) {
				List<DFL2FormBean> qaFormList = this.dfl2FormService
						.getFormList(null, null, "add",
								"qa", null);
				if (qaFormList != null && qaFormList.size() > 0) {
					for (int iIdx = 0; iIdx < qaFormList.size(); iIdx++) {
						DFL2FormBean qaForm = qaFormList.get(iIdx);
						qaForm.setFormName(qaForm.getFormName(request
								.getLocale()));
					}
				}
				request.setAttribute("qaFormList", qaFormList);
				return "update";
			}
			String isStandAlone = request.getParameter("isStandAlone");
			// A non-numeric qaFormID makes Long.valueOf throw NumberFormatException, which the
			// catch turns into ERROR; a blank one clears the QA form.
			String qaFormID = request.getParameter("qaFormID");
			String dataFormCode = request.getParameter("dataFormCode");
			definitionPO.setIsStandAlone(isStandAlone);
			if (!Tools.isBlank(qaFormID)) {
				definitionPO.setQaFormID(Long.valueOf(qaFormID));
			} else {
				definitionPO.setQaFormID(null);
			}
			definitionPO.setDataFormCode(dataFormCode);

			// Errors are keyed by field name, so a later message for the same field replaces an
			// earlier one: a table-code mismatch followed by a missing table or missing foreign
			// key leaves only the last dataFormCode message.
			Map<String, String> errorMessage = new HashMap<String, String>();
			if (Tools.isBlank(definitionPO.getIsStandAlone())) {
				errorMessage.put("isStandAlone", "是否可独立存在 不允许为空");
			}
			if (Tools.isBlank(definitionPO.getDataFormCode())) {
				errorMessage.put("dataFormCode", "案例数据存储表不允许为空");
			}
			// These checks run only when the definition already has a data form ID: that form must
			// exist with the chosen table code, the table must exist, and the table must have a
			// field referencing INST_ID of TBL_BPM_INSTANCE.
			if (definitionPO.getDataFormID() != null) {
				// 检查FormID是否存在
				BPM2FormDefineBean dataFormDefine = this.bpm2FormDefineService
						.getFormDefine(definitionPO.getDataFormID());
				if (dataFormDefine == null) {
					errorMessage.put("dataFormID", "表单:"
							+ definitionPO.getDataFormID() + "的定义信息不存在");
				} else if (!definitionPO.getDataFormCode().equals(
						dataFormDefine.getTableCode())) {
					errorMessage.put("dataFormCode", "此表与工作流使用的表单来源表("
							+ dataFormDefine.getTableCode() + ")不同");
				}

				// 检查DataTable是否存在
				DFL2TableBean dataTableBean = this.dfl2DataService
						.getTableBeanByTabCode(definitionPO.getDataFormCode());
				if (dataTableBean == null) {
					errorMessage.put("dataFormCode", "表:"
							+ definitionPO.getDataFormCode() + "的定义信息不存在");
				} else {
					// 检查表中是否存在对InstanceID的引用外键
					List<DFL2FieldBean> refFieldList = this.dfl2DataService
							.getTableRefFieldBean(dataTableBean.getId(),
									"TBL_BPM_INSTANCE",
									"INST_ID", null);
					if (refFieldList == null || refFieldList.size() == 0) {
						errorMessage.put("dataFormCode", "表:"
								+ definitionPO.getDataFormCode()
								+ "字段定义中不存在指向TBL_BPM_INSTANCE(INST_ID)的外键");
					}
				}
			}
			// Any error returns INPUT with the edited, unsaved record so the page can show the
			// values entered.
			if (errorMessage.size() > 0) {
				request.setAttribute("definitionPO", definitionPO);
				request.setAttribute("errorMessage", errorMessage);
				return INPUT;
			}
			this.bpm2DefinitionService.updateDefinition(definitionPO);
			// Success returns the "list" result rather than SUCCESS.
			return "list";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	/**
	 * 流程定义排序
	 * @return
	 * @throws Exception
	 * String
	 */
	public String orderDefinition() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		try {
			// The position of each defKey value in the request becomes its order, starting at 1:
			// keys a, b, c get 1, 2, 3. Keys with no stored definition are skipped, so their
			// position numbers go unused; no keys at all still returns SUCCESS.
			String[] arrDefKey = request.getParameterValues("defKey");
			if (arrDefKey != null && arrDefKey.length > 0) {
				for (int i = 0; i < arrDefKey.length; i++) {
					BPM2DefinitionPO definitionPO = this.bpm2DefinitionService
							.getDefinitionByKey(arrDefKey[i]);
					if (definitionPO != null) {
						definitionPO.setDefOrder(i + 1);
						this.bpm2DefinitionService
								.updateDefinition(definitionPO);
					}
				}
				return SUCCESS;
			} else {
				return SUCCESS;
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	/**
	 * 查询表单字段定义信息
	 * @return
	 * @throws Exception
	 * String
	 */
	public String itemDefineList() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String tableCode = request.getParameter("tableCode");
		try {
			// A missing tableCode or an unknown table returns ERROR with a message from the
			// action's text resources.
			if (Tools.isBlank(tableCode)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText(
						"dfl2.common.validateError.paramNotNull",
						new String[] { "tableCode" }));
				return ERROR;
			}
			DFL2TableBean tableBean = this.dfl2DataService
					.getTableBeanByTabCode(tableCode);
			if (tableBean == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE",
						getText("dfl2.field.validateError.noTable"));
				return ERROR;
			}
			request.setAttribute("tableBean", tableBean);
			List<DFL2FieldBean> fieldList = this.dfl2DataService
					.getFieldList(tableBean.getId(), null, null);
			if (fieldList != null && fieldList.size() > 0) {
				// Fields are sorted by their natural order, and each has its name resolved for the
				// request locale before the page reads it.
				Collections.sort(fieldList);
				for (int iFieldIdx = 0; iFieldIdx < fieldList.size(); iFieldIdx++) {
					DFL2FieldBean fieldBean = fieldList.get(iFieldIdx);
					fieldBean.setFieldName(fieldBean.getFieldName(request
							.getLocale()));
					// Each description is the name of the parameter with that code in the matching
					// class held by the application context, falling back to the raw code when no
					// parameter is found or the code is blank.
					if (!Tools.isBlank(fieldBean.getDataType())) {
						ParamBean param = SmartCRMAppContext.getAppContext()
								.getParam(Constants.PARAM_CLASS_DATA_TYPE,
										fieldBean.getDataType());
						if (param != null) {
							fieldBean.setDataTypeDesc(param.getNodeName());
						} else {
							fieldBean
									.setDataTypeDesc(fieldBean.getDataType());
						}
					} else {
						fieldBean.setDataTypeDesc(fieldBean.getDataType());
					}
					if (!Tools.isBlank(fieldBean.getShowType())) {
						ParamBean param = SmartCRMAppContext.getAppContext()
								.getParam(Constants.PARAM_CLASS_SHOW_TYPE,
										fieldBean.getShowType());
						if (param != null) {
							fieldBean.setShowTypeDesc(param.getNodeName());
						} else {
							fieldBean
									.setShowTypeDesc(fieldBean.getShowType());
						}
					} else {
						fieldBean.setShowTypeDesc(fieldBean.getShowType());
					}
					if (!Tools.isBlank(fieldBean.getValidateType())) {
						ParamBean param = SmartCRMAppContext.getAppContext()
								.getParam(Constants.PARAM_CLASS_VALIDATE_TYPE,
										fieldBean.getValidateType());
						if (param != null) {
							fieldBean
									.setValidateTypeDesc(param.getNodeName());
						} else {
							// A validate type of "0" with no parameter shows the localized
							// no-validation text instead of the code.
							if ("0".equals(fieldBean
									.getValidateType())) {
								fieldBean
										.setValidateTypeDesc(getText("dfl2.field.validateType.no"));
							} else {
								fieldBean.setValidateTypeDesc(fieldBean
										.getValidateType());
							}
						}
					} else {
						fieldBean.setValidateTypeDesc(fieldBean
								.getValidateType());
					}
				}
			}
			request.setAttribute("fieldList", fieldList);
			return SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}
	/**
	 * 添加枚举值信息,仅仅是基础属性的添加和追加
	 * 
	 * @param fieldID
	 *            字段ID
	 * @param parentID
	 *            父结点ID
	 * @param optionList
	 *            枚举值列表
	 * @param userID
	 *            操作用户ID
	 * @param locale
	 * @throws Exception
	 */
	private void addItemOptions(Long fieldID, String parentID,
			List<DFL2OptionBean> optionList, String userID, Locale locale)
			throws Exception {
		// Each option is looked up by field ID, its own ID and namespace "0". A new one is created
		// with namespace "0", owner type "1" and the given parent; an existing one keeps its
		// parent and only gets new update stamps. Both are enabled and renumbered by list
		// position.
		for (int iOptionIdx = 0; iOptionIdx < optionList.size(); iOptionIdx++) {
			DFL2OptionBean itemVO = optionList.get(iOptionIdx);
			DFL2OptionBean optionBean = this.dfl2DataService.getOptionBean(
					fieldID, itemVO.getId(), "0");
			if (optionBean == null) {
				optionBean = new DFL2OptionBean();
				optionBean.setId(itemVO.getId());
				optionBean.setFieldID(fieldID);
				optionBean.setNamespaceID("0");
				optionBean.setCreateTime(new Date());
				optionBean.setCreateBy(userID);
				optionBean.setUpdateTime(new Date());
				optionBean.setUpdateBy(userID);
				optionBean.setParentID(parentID);
				optionBean.setOwnerType("1");
			} else {
				// 更新最近修改时间
				optionBean.setUpdateTime(new Date());
				optionBean.setUpdateBy(userID);
			}
			optionBean.setIsEnabled("1");
			// seqNum restarts at 1 within each level: for options A, with children A1 and A2, and
			// B, A and B get 1 and 2, and A1 and A2 get 1 and 2 under A.
			optionBean.setSeqNum(iOptionIdx + 1);
			optionBean.setOptionName(itemVO.getOptionName());
			this.dfl2DataService.saveOrUpdateOptionBean(optionBean);
			// The name is set again with the locale only after the bean has been stored.
			optionBean.setOptionName(optionBean.getOptionName(), locale);
			// 下级结点信息
			List<DFL2OptionBean> subOptionList = itemVO.getChildrens();
			if (subOptionList != null && subOptionList.size() > 0) {
				// Children are parented to the key ID of the saved option, so the recursion relies
				// on the bean carrying its key after saveOrUpdateOptionBean.
				String nextParentID = optionBean.getPk().getId();
				addItemOptions(fieldID, nextParentID, subOptionList, userID,
						locale);
			}
		}
	}
}
