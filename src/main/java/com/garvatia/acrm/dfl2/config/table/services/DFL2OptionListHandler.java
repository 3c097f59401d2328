package com.garvatia.acrm.dfl2.config.table.services;

import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;

import java.io.Serializable;
import java.util.List;

/**
 * 系统选项LIST 处理器 
 *
 */
public class DFL2OptionListHandler implements Serializable {
	private static final long serialVersionUID = 3303550848392507L;
	
	public List<DFL2OptionBean> loadOptionList(String fieldValue,String params) throws Exception {
		return loadOptionList(params);
	}

	/** Handlers that need only the parameters of the handler setting (a condition) override this. */
	public List<DFL2OptionBean> loadOptionList(String params) throws Exception {
		return null;
	}

	public String parseOptionName(String optionID,String params)  throws Exception{
		return optionID;
	}

}
