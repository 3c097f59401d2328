package com.garvatia.acrm.report.model.beans;

import java.io.Serializable;

/**
 * One report definition (TBL_REPORT_DEFINITIONS): the SQL text whose ${hasXXX(...)?...} parts name
 * the report items, and an optional display file kept on the "report" FTP account.
 */
public class ReportDefinitionBean implements Serializable, Comparable<Object> {

	private static final long serialVersionUID = -5207446163829311571L;

	private Long reportID = null;
	
	private String reportName = null;
	
	private String reportDesc = null;
	
	private String reportText = null;
	
	private String reportFile = null;

	public Long getReportID() {
		return reportID;
	}

	public void setReportID(Long reportID) {
		this.reportID = reportID;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportDesc() {
		return reportDesc;
	}

	public void setReportDesc(String reportDesc) {
		this.reportDesc = reportDesc;
	}

	public String getReportText() {
		return reportText;
	}

	public void setReportText(String reportText) {
		this.reportText = reportText;
	}

	public String getReportFile() {
		return reportFile;
	}

	public void setReportFile(String reportFile) {
		this.reportFile = reportFile;
	}
	
	/**
	 * Orders definitions by ascending reportID, as the definition list is read.
	 */
	public int compareTo(Object next) {
		return this.reportID.compareTo(((ReportDefinitionBean)next).getReportID());
	}
}
