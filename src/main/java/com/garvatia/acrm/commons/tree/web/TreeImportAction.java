/*
 * Imports a directory tree from the first sheet of an uploaded spreadsheet into the tree table
 * named by the tableCode form field, then writes a result column pair back into that same file.
 * importExecute reads the form fields from a request attribute, resolves the uploaded file under
 * the web app's upload folder, reads it through the excelService bean and maps each trimmed header
 * title to its column index. Each row is walked level by level through treeService, reusing a
 * matching node or creating one, so each level becomes the parent of the next. Any exception ends
 * the import with ERROR and its message.
 */
package com.garvatia.acrm.commons.tree.web;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.document.model.ExcelVO;
import com.garvatia.acrm.commons.document.model.SheetVO;
import com.garvatia.acrm.commons.document.service.ExcelService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.config.service.IConfigService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.ServletActionContext;

public class TreeImportAction extends ActionSupport {

	private static final long serialVersionUID = 1185430551146158811L;

	/**
	 * Supplies the node lookup, creation and insert calls used by the row loop; it must be set
	 * before importExecute runs, as it is used without a null check.
	 */
	private ITreeService treeService = null;
	protected IConfigService configService = null;
	private ISequenceService sequenceService = null;

	public ITreeService getTreeService() {
		return treeService;
	}

	public void setTreeService(ITreeService treeService) {
		this.treeService = treeService;
	}

	public IConfigService getConfigService() {
		return configService;
	}

	public void setConfigService(IConfigService configService) {
		this.configService = configService;
	}

	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	/**
	 * 
	 * 描述：从上传的Excel文件导入目录树节点，并将导入结果追加到文件中
	 * 
	 * @return String
	 */
	@SuppressWarnings("unchecked")
	public String importExecute() {
		HttpServletRequest request = ServletActionContext.getRequest();

		// Form fields come from a request attribute rather than request parameters, so whatever
		// fills this attribute must run before this action; without it the action returns ERROR at
		// once.
		Map<String, String> formFieldMap = (Map<String, String>) request.getAttribute("formFieldMap");
		if (formFieldMap == null) {
			request.setAttribute("PAGE_ERROR_MESSAGE", "导入变量不存在");
			return ERROR;
		}

		int nTotalRowCount = 0;

		String tableCode = formFieldMap.get("tableCode");
		String columnPrefix = formFieldMap.get("columnPrefix");
		String uploadFileName = formFieldMap.get("uploadFile");

		String fullSavedFile = null;
		String[] arrTitle = null;

		List<String[]> appendRow = new ArrayList<String[]>();
		String[] appendTitle = new String[2];

		try {

			// A tableCode that is null, empty or the literal text null is rejected before any file
			// work.
			if ((tableCode == null) || (tableCode.length() == 0) || "null".equals(tableCode)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "参数[tableCode]不能为空");
				return ERROR;
			}

			if (!StringUtils.isBlank(uploadFileName)) {

				// The upload field holds ';'-separated parts and the second part is taken as the
				// saved file name; a value with no ';' makes arrFiles[1] throw, which the catch
				// below turns into ERROR.
				String[] arrFiles = uploadFileName.split(";");
				if ((arrFiles == null) || StringUtils.isBlank(arrFiles[1])) {
					request.setAttribute("PAGE_ERROR_MESSAGE", "没有发现上传文件");
					return ERROR;
				}

				String uploadDir = request.getSession().getServletContext().getRealPath("/upload");
				// The saved file is looked up directly under the upload folder, and is refused
				// with the same message when FileUtil.isInsideFolder does not accept it as lying
				// within that folder.
				fullSavedFile = "" + uploadDir + System.getProperty("file.separator") + arrFiles[1];
				if (!FileUtil.isInsideFolder(uploadDir, fullSavedFile)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", "没有发现上传文件");
					return ERROR;
				}

			} else {
				request.setAttribute("PAGE_ERROR_MESSAGE", "没有发现上传文件");
				return ERROR;
			}

			ExcelService excelService = (ExcelService) SpringContextUtil.getBean("excelService");
			// Only the first sheet is read; its header row gives arrTitle and each entry of its
			// row list is one import row.
			ExcelVO excelVo = excelService.readFile(fullSavedFile);
			SheetVO sheetVo = excelVo.getSheets().get(0);
			List<String[]> rowList = sheetVo.getRowList();
			arrTitle = sheetVo.getHeaderTitle();
			nTotalRowCount = rowList.size();

			/* 获取模板文件中每一项对应的列号 */
			String fieldDesc = null;
			Map<String, Integer> mapFieldKeyByName = new HashMap<String, Integer>();
			// Titles are trimmed before mapping, so stray spaces around a header still match; if
			// two headers trim to the same text, the later column wins.
			for (int iColIdx = 0; iColIdx < arrTitle.length; iColIdx++) {

				fieldDesc = arrTitle[iColIdx].trim();
				mapFieldKeyByName.put(fieldDesc, iColIdx);

			}

			/* 检查文件是否包含所有列 */
			if (mapFieldKeyByName.get("") == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录1");
				return ERROR;
			}
			if (mapFieldKeyByName.get("") != null) {
				if (mapFieldKeyByName.get("") == null) {
					request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录2");
					return ERROR;
				}
			} else if (mapFieldKeyByName.get("") != null) {
				if (mapFieldKeyByName.get("") == null) {
					request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录3");
					return ERROR;
				}
			} else if (mapFieldKeyByName.get("") != null) {
				if (mapFieldKeyByName.get("") == null) {
					request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录4");
					return ERROR;
				}
			} else if (mapFieldKeyByName.get("") != null) {
				if (mapFieldKeyByName.get("") == null) {
					request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录5");
					return ERROR;
				}
			} else if (mapFieldKeyByName.get("") != null) {
				if (mapFieldKeyByName.get("") == null) {
					request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录6");
					return ERROR;
				}
			} else if (mapFieldKeyByName.get("") != null) {
				if (mapFieldKeyByName.get("") == null) {
					request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录7");
					return ERROR;
				}
			} else if (mapFieldKeyByName.get("") != null) {
				if (mapFieldKeyByName.get("") == null) {
					request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录8");
					return ERROR;
				}
			} else if (mapFieldKeyByName.get("") != null && mapFieldKeyByName.get("") == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "模板文件中缺少列:目录9");
				return ERROR;
			}

			// Localised title and success text for the two result columns appended to the file
			// after the import.
			appendTitle[0] = getText("common.label.importResult");
			appendTitle[1] = getText("common.label.importDesc");

			String sucessStr = getText("common.importResult.success");

			TreeNode parentDirNode = null;
			TreeNode lastDirNode = null;

			for (int rowNo = 0; rowNo < nTotalRowCount; rowNo++) {

				// The result pair is added before the row is processed, so appendRow stays aligned
				// with rowList even when the row stops early; a row that ends with no node and no
				// error keeps both entries null.
				String[] appendValues = new String[2];
				appendRow.add(appendValues);

				String[] arrValues = rowList.get(rowNo);

				// Levels run from 1 up to at most 10; for each level the header title for that
				// number is looked up, and the walk stops at the first level whose column the
				// sheet lacks.
				int nDirColIndex = 1;
				String dirTitle = String.format("", nDirColIndex);

				parentDirNode = null;
				lastDirNode = null;
				while(nDirColIndex <= 10)
				{
					Integer nDirColNo = mapFieldKeyByName.get(dirTitle);
					if (nDirColNo == null)
					{
						break;
					}

					// A row shorter than the column index throws here, which ends the whole import
					// with ERROR.
					String strDirName = arrValues[nDirColNo];

					/* 所在列的信息为空时停止处理本行，目录1为空则记录错误 */
					if ((strDirName == null) || (strDirName.length() == 0)) {

						// An empty first level records an error message for the row; an empty
						// deeper level just ends the path, so trailing blank levels are allowed.
						if(nDirColIndex == 1)
						{
							appendValues[0] = "";
							appendValues[1] = "目录1不允许为空";
						}
						break;
					}


					// Top-level nodes use parent ID 0; deeper levels use the ID of the node
					// matched or created one level up.
					String parentID = "0";
					if(parentDirNode != null)
					{
						parentID = parentDirNode.getNodeID();
					}

					// A node that getNode returns for this parent and name is reused, so rows A/B
					// and A/C share one A and only add the missing child; otherwise a new node is
					// built for the parent, named and inserted.
					lastDirNode = this.treeService.getNode(tableCode, columnPrefix, parentID, strDirName);
					if(lastDirNode == null)
					{
						lastDirNode = this.treeService.getNewNode(tableCode, columnPrefix, parentID);
						lastDirNode.setNodeName(strDirName);
						this.treeService.addNode(tableCode, columnPrefix, lastDirNode);
					}

					nDirColIndex++;
					parentDirNode = lastDirNode;
					dirTitle = String.format("", nDirColIndex);
				}

				// 本行至少处理了一个目录节点则标记为成功
				if (lastDirNode != null) {
					appendValues[0] = sucessStr;
					appendValues[1] = "";
				}
			}

			// Writes the result title and one result pair per row back into the uploaded file,
			// passing the header width along with them.
			excelService.appendDataToFile(fullSavedFile, appendTitle, appendRow, arrTitle.length);

			return SUCCESS;

		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}

}
