/*
 * Per-record hook for data export; handler only prints a fixed message to standard output.
 */
package com.garvatia.acrm.data2.dexport.service;

import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;

/**
 * 数据导出
 *
 */
public class Data2ExportExpandHandler {

	public void handler(DFL2FormRecordBean frb) throws Exception {
		System.out.println("Data2ExportExpandHandler.");
	}

	
	
}
