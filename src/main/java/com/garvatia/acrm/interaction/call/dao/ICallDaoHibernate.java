package com.garvatia.acrm.interaction.call.dao;

import com.garvatia.acrm.interaction.call.model.CallBean;

public interface ICallDaoHibernate {
	/**
	 * 增加语音信息
	 * @param callIn          语音信息
	 * @throws Exception      出现错误时抛出异常
	 */
	public abstract void addCall(CallBean callIn) throws Exception;

	/**
	 * 修改语音信息
	 * @param callIn          修改后的语音信息
	 * @throws Exception      出现错误时抛出异常
	 */
	public abstract void modifyCall(CallBean callIn) throws Exception;
}
