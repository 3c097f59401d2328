/*
 * Carries the mailing details of one interaction: address codes with their display descriptions,
 * the receiver, export tracking values, a campaign link and the interaction itself as a nested
 * bean. PostService.addSendPostBean fills the nested bean's ID first and then copies it into this
 * bean's own interactionID, so the two match only after that call. The nested bean is created up
 * front, so callers can set its fields without a null check.
 */
package com.garvatia.acrm.interaction.post.model;

import com.garvatia.acrm.interaction.common.model.InteractionBean;

import java.io.Serializable;
import java.util.Date;

public class SendPostBean implements Serializable {
	private static final long serialVersionUID = 3107429079388027051L;
	/**
	 * Separate from interactionBean's own ID; nothing in this class keeps the two in step.
	 */
	private String interactionID = null;  // 工单ID
	private String province = null;       // 邮寄地址行政省编码
	private String city = null;           // 邮寄地址行政市编码
	private String county = null;         // 邮寄地址行政县编码
	private String address = null;        // 邮寄地址的详细街道、门牌号码等
	private String zipCode = null;        // 邮政编码
	private String receiver = null;       // 收件人
	private String receiverGender = null; // 收件人的性别
	private String contactPhone = null;   // 联系人手机号码
	private String postTag = null;        // 邮寄标签
	private String country = null;        // 行政国家编码
	
	/**
	 * Unlike the fields above these have no explicit initializer, but as object fields they still
	 * start null.
	 */
	private String oddnumbers;  //单号
	private Date printtime;  //导出时间
	private String batchNum; // 导出EXCEL批次号
	
	/**
	 * Display text matching the province, city, county and gender codes; setting a code does not
	 * update its description, so callers set both.
	 */
	private String provinceDesc = null;       // 邮寄地址行政省
	private String cityDesc = null;           // 邮寄地址行政市
	private String countyDesc = null;         // 邮寄地址行政县
	private String receiverGenderDesc = null; // 收件人的性别描述
	/**
	 * Created by the constructor; setInteractionBean(null) would make PostService's calls through
	 * getInteractionBean() fail.
	 */
	private InteractionBean interactionBean = null; // 工单对象
	
	/**
	 * campaignDesc holds the campaign's text alongside this ID; both start null.
	 */
	private String campaignID; // 营销活动ID
	private String campaignDesc;

	public void setCampaignID(String campaignID) {
		this.campaignID = campaignID;
	}
	public String getCampaignID() {
		return campaignID;
	}
	public void setCampaignDesc(String campaignDesc) {
		this.campaignDesc = campaignDesc;
	}
	public String getCampaignDesc() {
		return campaignDesc;
	}
	/**
	 * Pre-builds the nested interaction so getInteractionBean() never returns null unless it is
	 * replaced.
	 */
	public SendPostBean() {
		interactionBean = new InteractionBean();
	}
	public InteractionBean getInteractionBean() {
		return interactionBean;
	}
	/**
	 * Replaces the nested interaction; PostService reads its ID, state, creator and remark from
	 * whatever is set here.
	 */
	public void setInteractionBean(InteractionBean interactionBean) {
		this.interactionBean = interactionBean;
	}
	public String getInteractionID() {
		return interactionID;
	}
	public void setInteractionID(String interactionID) {
		this.interactionID = interactionID;
	}
	public String getZipCode() {
		return zipCode;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getReceiverGender() {
		return receiverGender;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCounty() {
		return county;
	}
	public void setCounty(String county) {
		this.county = county;
	}
	public void setReceiverGender(String receiverGender) {
		this.receiverGender = receiverGender;
	}
	public String getContactPhone() {
		return contactPhone;
	}
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
	public String getPostTag() {
		return postTag;
	}
	public void setPostTag(String postTag) {
		this.postTag = postTag;
	}
	public String getProvinceDesc() {
		return provinceDesc;
	}
	public void setProvinceDesc(String provinceDesc) {
		this.provinceDesc = provinceDesc;
	}
	public String getCityDesc() {
		return cityDesc;
	}
	public void setCityDesc(String cityDesc) {
		this.cityDesc = cityDesc;
	}
	public String getCountyDesc() {
		return countyDesc;
	}
	public void setCountyDesc(String countyDesc) {
		this.countyDesc = countyDesc;
	}
	public String getReceiverGenderDesc() {
		return receiverGenderDesc;
	}
	public void setReceiverGenderDesc(String receiverGenderDesc) {
		this.receiverGenderDesc = receiverGenderDesc;
	}
	

	public String getOddnumbers() {
		return oddnumbers;
	}
	public void setOddnumbers(String oddnumbers) {
		this.oddnumbers = oddnumbers;
	}
	public Date getPrinttime() {
		return printtime;
	}
	public void setPrinttime(Date printtime) {
		this.printtime = printtime;
	}
	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}
	public String getBatchNum() {
		return batchNum;
	}
	/**
	 * Country code, kept apart from the province, city and county codes and with no description
	 * field of its own.
	 */
	public void setCountry(String country) {
		this.country = country;
	}
	public String getCountry() {
		return country;
	}
	

      
}
