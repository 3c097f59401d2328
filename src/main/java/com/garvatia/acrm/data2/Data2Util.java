/*
 * Validates a DFL2 form record's field values before saving and converts them into their stored
 * codes along the way. dataValidate walks every field once. It resolves reference-table values
 * with a database lookup, applies the field's validate type, turns option names into option IDs,
 * and checks length and mandatory flags. Non-blank province, city and county fields are set aside
 * for a region lookup after the loop, because each level's name is looked up under the level above
 * it. Not-empty, custom-class and uniqueness rules then run in that order, and the run stops at
 * the first stage whose error list is not empty. validateUnique runs one SELECT per matching rule
 * and, on the first hit, returns that existing record with its column values.
 */
package com.garvatia.acrm.data2;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.ExprProcUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.RegionBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ValidateRuleBean;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Holds only static helpers and has no state; dataValidate changes the values of the field beans
 * it is given in place.
 */
public class Data2Util {
	
	/**
	 * Dfl2表栏位参数验证 
	 * @param tableBean 表bean
	 * @param fieldMapKeyByCode 表栏位键值为栏位字段名,值为栏位bean
	 * @param oldRecord 旧记录bean
	 * @param notEmptyRuleList 不可为空验证 规则表达式列表
	 * @param uniqueRuleList 唯一性验证规则表达式列表
	 * @param customClassRuleList 自定义类验证规则表达式列表
	 * @param fieldErrorList 栏位值问题描述列表
	 * @param notEmptyErrorList 不可为空验证失败时错误提示描述列表
	 * @param uniqueErrorList 唯一性验证失败时错误提示描述列表
	 * @param customClassErrorList 自定义类验证失败时错误提示描述列表
	 * @param locale 语言
	 * @return 如果存在错误时,则返回已经存在的记录,否则返回null
	 */
	public static DFL2FormRecordBean dataValidate(DFL2TableBean tableBean,Map<String, DFL2FieldBean> fieldMapKeyByCode, DFL2FormRecordBean oldRecord
			,List<Data2ValidateRuleBean> notEmptyRuleList,List<Data2ValidateRuleBean> uniqueRuleList
			,List<Data2ValidateRuleBean> customClassRuleList,List<String> fieldErrorList
			,List<String> notEmptyErrorList,List<String> uniqueErrorList
			,List<String> customClassErrorList,Locale locale) throws Exception{
		// The same service runs the reference-table lookups below and is then passed to
		// validateUnique.
		IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
		// Holds each field's value after conversion, keyed by field code; the not-empty and
		// custom-class rule stages read it.
		Map<String,String> valueMapKeyByCode = new HashMap<String,String>();
		Iterator<DFL2FieldBean> fieldIterator = fieldMapKeyByCode.values().iterator();
		// These three are only remembered during the loop, so that region checks can run
		// afterwards in province, city, county order whatever order the map yields its fields in.
		DFL2FieldBean provinceField = null;
		DFL2FieldBean cityField = null;
		DFL2FieldBean countyField = null;
		while(fieldIterator.hasNext()){
			DFL2FieldBean field = fieldIterator.next();
			// A blank value skips every format check and faces only the mandatory check in the
			// else branch.
			if(!Tools.isBlank(field.getValue())){
				if(!Tools.isBlank(field.getRefTableCode())&&"0".equals(field.getIsVirtual())){//如果有引用表且非虚栏位
					IDFL2DataService dfl2DataService = (IDFL2DataService)SpringContextUtil.getBean("dfl2DataService");
					DFL2TableBean referencetableBean = dfl2DataService.getTableBeanByTabCode(field.getRefTableCode());
					// When the referenced table is not found, an error is recorded, the raw value
					// is kept, and the value still goes through the validate-type checks below.
					if(referencetableBean==null){
						String errMsg = String.format("没有发现表[%s]，请确认该表是否被启用!",field.getRefTableCode());
						fieldErrorList.add(errMsg);
					}else{
						String strSql = new StringBuilder("SELECT ").append(field.getRefRelaFieldCode()).append(",").append(field.getRefDispFieldCode())
						.append(" FROM ").append(field.getRefTableCode()).toString();
						// The "name" value type means the user supplied display text, so the
						// display column is matched as a quoted literal with single quotes
						// doubled. Otherwise the relation column is matched, with the value
						// formatted by its data type.
						if("name".equals(field.getValueType())){//如果栏位以显示名为值
							strSql = new StringBuilder(strSql).append(" WHERE ").append(field.getRefDispFieldCode()).append("='").append(field.getValue().replace("'", "''")).append("'").toString();
						}else{//其它非显示名展示
							strSql = new StringBuilder(strSql).append(" WHERE ").append(field.getRefRelaFieldCode()).append("=")
							.append(DFL2Util.convertValueForJDBC(field.getDataType(), field.getValue())).toString();
						}		
						
						// Only the first returned row is used, so a display name shared by several
						// rows resolves to whichever row comes first.
						List<Map<String, Object>> retList = jdbcService.selectForList(strSql);
						String strValue = "";
						String strValueDesc = "";
						if(retList!=null&&retList.size()>0){
							Map<String, Object> recordMap = retList.get(0);
							Object objValue = recordMap.get(field.getRefRelaFieldCode());
							if(objValue!=null){
								strValue = objValue.toString();
							}	
							objValue = recordMap.get(field.getRefDispFieldCode());
							if(objValue!=null){
								strValueDesc = objValue.toString();
							}
						}
						// A blank code, from no row or a null column, means the value is not in
						// the referenced table. Otherwise the entered text is replaced by the
						// row's relation code and the display text is kept as the description.
						if(Tools.isBlank(strValue)){
							String errMsg = String.format("表:%s的属性:%s的值:%s在引用表:%s不存在!"
									,tableBean.getTableCode(),field.getFieldName(locale),field.getValue(),field.getRefTableCode());
							fieldErrorList.add(errMsg);
						}else{
							field.setValue(strValue);//全部设置为编码值
							field.setValueDesc(strValueDesc);
						}
					}
				}
			
				// Only non-blank fields reach this point; the region fields are recorded, not
				// checked, here.
				if("provinceCN".equals(field.getValidateType())){//备注:因为省、市、区要做出是否存在的验证,所以不能用以下验证式
					provinceField = field;
				}else if("cityCN".equals(field.getValidateType())){
					cityField = field;
				} else if("countyCN".equals(field.getValidateType())){
					countyField = field;
				} else if("countryCode".equals(field.getValidateType())){
					if(SmartCRMAppContext.getAppContext().getCountryByCode(field.getValue())==null){
						String errMsg = String.format("表:%s 的属性:%s 不是合法的国家代码",tableBean.getTableCode(), field.getFieldName());
						fieldErrorList.add(errMsg);
					}
				} else if("regularExpr".equals(field.getValidateType())){//使用用户配置正则表达式验证
					// An empty configured expression accepts any value, and matches() requires the
					// whole value to match, not just part of it.
					if(!Tools.isBlank(field.getRegularExpr())){
						Pattern pattern = Pattern.compile(field.getRegularExpr());
						Matcher matcher = pattern.matcher(field.getValue());
						if(!matcher.matches()){
							String errMsg = String.format("表:%s 的属性:%s 格式不正确",tableBean.getTableCode(), field.getFieldName());
							fieldErrorList.add(errMsg);
						}
					}
				}	
				else if(!Tools.Validate(field.getValue(), field.getValidateType())){
					String errMsg = String.format("表:%s 的属性:%s 格式不正确",tableBean.getTableCode(), field.getFieldName());
					fieldErrorList.add(errMsg);
				}
				//判断栏位值是否多选或单选 如果不是名称，则不需要转换为字段内容表编码	
				if("select".equals(field.getShowType())||"radio".equals(field.getShowType())
						||"checkbox".equals(field.getShowType())||"tree".equals(field.getShowType())){
					Boolean isNeedToCode = false;
					// Option conversion applies only to name-valued fields that are not region or
					// country fields, since those are resolved by their own lookups.
					if("name".equals(field.getValueType())&&!"provinceCN".equals(field.getValidateType())
							&&!"cityCN".equals(field.getValidateType())&&!"countyCN".equals(field.getValidateType())
							&&!"countryCode".equals(field.getValidateType())){
						isNeedToCode = true;
					}
					if(isNeedToCode){//如果需要转换为经过编码的字段内容表编码
						boolean bValidOption = true;
						String destOptValue = "";
						// Empty pieces between commas are skipped, and each name is looked up with
						// getOptionByName. The first unknown name records an error and stops the
						// loop, leaving the field value unchanged. Example: "A,B" with A having id
						// 3 and B having id 7 becomes "3,7".
						String[] arrOptionValues = field.getValue().split(",");
						for(int iOptIdx =0; iOptIdx < arrOptionValues.length; iOptIdx++){
							String optionValue = arrOptionValues[iOptIdx];
							if(optionValue.length()==0||",".equals(optionValue)){
								continue;
							}else{
								DFL2OptionBean optionBean = field.getOptionByName(optionValue);
								if(optionBean==null){
									String errMsg = String.format("表:%s 的属性:%s 的选项:%s不是一个可识别的值",tableBean.getTableCode(), field.getFieldName(locale), optionValue);
									fieldErrorList.add(errMsg);
									bValidOption = false;
									break;
								}else{
									if(destOptValue.length()>0){
										destOptValue += ",";
									}
									destOptValue += optionBean.getId();
								}
							}
						}
						if(bValidOption){//所有的选项都是可用的
							//单选字段内容表编码不需要,,首尾包含
							if("checkbox".equals(field.getShowType())&&destOptValue.length()>0){//多选字段内容表编码,,首尾包含,如果非空
								if(!destOptValue.startsWith(",")){
									destOptValue = "," + destOptValue;
								}
								if(!destOptValue.endsWith(",")){
									destOptValue += ",";
								}
							}
							field.setValue(destOptValue);//设置为经过编码的字段内容表编码
						}
					}
				}
				// The length check runs after conversion, so it measures the stored code string;
				// ",3,7," counts as 5.
				if(field.getValue().length()>field.getFieldLength()){
					String errMsg = String.format("表:%s 的属性:%s 长度不允许超过%d",tableBean.getTableCode(), field.getFieldName(locale), field.getFieldLength());
					fieldErrorList.add(errMsg);
				}
			}else{
//				1 是 0 否
				if("1".equals(field.getIsMandatory())){
					String errMsg = String.format("表:%s 的属性:%s 不允许为空",tableBean.getTableCode(), field.getFieldName(locale));
					fieldErrorList.add(errMsg);
				}
			}
			// The converted value is recorded, and blank values are recorded too; region fields
			// are overwritten with node IDs below.
			valueMapKeyByCode.put(field.getFieldCode(),field.getValue());//键值为栏位编码,值为栏位值
		}
		
		RegionBean provinceRegion = null;
		if(provinceField!=null){//如果包含省的属性,则需要是合法的省或直辖市名称
			// A value that parses as a long is treated as a region ID; anything else is looked up
			// as a province name.
			if(Tools.validateLong(provinceField.getValue())){//如果是数字省编码
				provinceRegion = SmartCRMAppContext.getAppContext().getRegionByID(provinceField.getValue());
			}else{
				provinceRegion = SmartCRMAppContext.getAppContext().getProvinceByName(provinceField.getValue());
			}
			if(provinceRegion==null){
				String errMsg = String.format("表:%s 的属性:%s 不是合法的省份名称",tableBean.getTableCode(), provinceField.getFieldName(locale));
				fieldErrorList.add(errMsg);
			}else{
				// On success the field and the value map both receive the node ID, so the later
				// rule stages see the code, not the name.
				provinceField.setValue(provinceRegion.getNodeID());//设置为经过转换后的省地区编码(Long型字符串)
				valueMapKeyByCode.put(provinceField.getFieldCode(),provinceField.getValue());
			}
			// City is checked only when a province field is present, and a city name is looked up
			// under the resolved province.
			if(cityField!=null){
				RegionBean cityRegion = null;
				if(Tools.validateLong(cityField.getValue())){//如果是数字城市编码
					cityRegion = SmartCRMAppContext.getAppContext().getRegionByID(cityField.getValue());
				}else{
					cityRegion = SmartCRMAppContext.getAppContext().getCity(provinceRegion, cityField.getValue());
				}
				if(cityRegion==null){
					String errMsg = String.format("表:%s 的属性:%s 不是合法的城市名称",tableBean.getTableCode(), cityField.getFieldName(locale));
					fieldErrorList.add(errMsg);
				}else{
					cityField.setValue(cityRegion.getNodeID());//设置为经过转换后的城市地区编码(Long型字符串)
					valueMapKeyByCode.put(cityField.getFieldCode(),cityField.getValue());
				}
				RegionBean countyRegion = null;
				// County sits inside the city branch, so a county field is checked only when both
				// province and city fields are present; a county name is looked up under the
				// resolved city.
				if(countyField!=null){
					if(Tools.validateLong(countyField.getValue())){//如果是数字区县级编码
						countyRegion = SmartCRMAppContext.getAppContext().getRegionByID(countyField.getValue());
					}else{
						countyRegion = SmartCRMAppContext.getAppContext().getCounty(cityRegion, countyField.getValue());
					}
					if(countyRegion==null){
						String errMsg = String.format("表:%s 的属性:%s 不是合法县级辖区名称",tableBean.getTableCode(), countyField.getFieldName(locale));
						fieldErrorList.add(errMsg);
					}else{
						countyField.setValue(countyRegion.getNodeID());//设置为经过转换后的县区城市编码(Long型字符串)
						valueMapKeyByCode.put(countyField.getFieldCode(),countyField.getValue());
					}
				}
			}
		}
		// Returns null even when field errors exist; the return value only ever carries a
		// duplicate record found by the uniqueness stage.
		if((fieldErrorList!=null&&fieldErrorList.size()>0)){//如果存在出错信息,则直接返回
			return null;
		}
		DFL2Util.validateNotEmpty(valueMapKeyByCode,notEmptyRuleList,notEmptyErrorList);
		if(notEmptyErrorList!=null&&notEmptyErrorList.size()>0){//如果存在问题,则直接返回
			return null;
		}
		//继续处理自定义类验证规则
		DFL2Util.validateClass(fieldMapKeyByCode,valueMapKeyByCode, customClassRuleList, customClassErrorList);
		if(customClassErrorList!=null&&customClassErrorList.size()>0){//如果存在问题,则直接返回
			return null;
		}
		
		//继续处理唯一性验证
		valueMapKeyByCode = new HashMap<String,String>();
		if(fieldMapKeyByCode!=null&&fieldMapKeyByCode.size()>0){
			List<String> keyList = new ArrayList<String>(fieldMapKeyByCode.keySet());
			for(int iValIdx = 0; iValIdx < keyList.size(); iValIdx++){
				String keyValue = keyList.get(iValIdx);
				valueMapKeyByCode.put(keyValue, fieldMapKeyByCode.get(keyValue).getValue());
			}
		}
		// The duplicate record is handed back only when the uniqueness stage recorded an error.
		DFL2FormRecordBean existRecord = validateUnique(jdbcService,tableBean, valueMapKeyByCode, oldRecord, uniqueRuleList,uniqueErrorList);
		if(uniqueErrorList!=null&&uniqueErrorList.size()>0){//如果存在问题,则直接返回
			return existRecord;
		}
		return null;
	}
	
	/**
	 * Copies the map with single quotes doubled and nulls kept, for substitution into SQL; for
	 * example O'Neil becomes O''Neil. The match condition in validateUnique is evaluated on the
	 * unquoted values.
	 */
	private static Map<String,String> quoteSqlLiteralValues(Map<String,String> valueMap){
		Map<String,String> quotedMap = new HashMap<String,String>();
		for(Map.Entry<String,String> entry : valueMap.entrySet()){
			String value = entry.getValue();
			quotedMap.put(entry.getKey(), value == null ? null : value.replace("'", "''"));
		}
		return quotedMap;
	}
	/**
	 * 唯一性验证 
	 * @param tableBean 表bean
	 * @param oldRecord 旧记录bean,不为空时则为更新,为空则为新增
	 * @param uniqueRuleList 唯一性验证规则表达式列表
	 * @param uniqueErrorList 唯一性验证失败时错误提示描述列表
	 * @return 如果存在错误时则返回,否则则返回空
	 * @throws Exception 
	 */
	private static DFL2FormRecordBean validateUnique(IJDBCService jdbcService, DFL2TableBean tableBean,Map<String,String> valueMapKeyByCode, DFL2FormRecordBean oldRecord
			,List<Data2ValidateRuleBean> uniqueRuleList
			,List<String> uniqueErrorList) throws Exception{
		// With no rules at all, the result is null.
		if(uniqueRuleList!=null&&uniqueRuleList.size()>0){
			// Sorts the caller's list in place using the rule bean's natural ordering, so the
			// rules are tried in that order.
			Collections.sort(uniqueRuleList);//按规则验证顺序正向排列
			if(uniqueErrorList==null){
				uniqueErrorList = new ArrayList<String>();
			}
			for(int iRuleIdx = 0; iRuleIdx < uniqueRuleList.size(); iRuleIdx++){
				Data2ValidateRuleBean ruleBean = uniqueRuleList.get(iRuleIdx);
				if(StringUtils.isBlank(ruleBean.getRuleExpr())){//忽略表达式为空的场合
					continue;
				}

				boolean matchFlag =true;
				String matchRuleExpr = ruleBean.getMatchRuleExpr();
				// A blank match condition means the rule always applies; otherwise the rule
				// applies only when the condition holds for the raw field values.
				if(!Tools.isBlank(matchRuleExpr)){
					matchRuleExpr = matchRuleExpr.trim();
					matchFlag = ExprProcUtil.isVarConditionMatched(matchRuleExpr,valueMapKeyByCode);
				}
				if(matchFlag){//如果符合匹配条件
					String ruleExpr = ruleBean.getRuleExpr().trim();
					// The rule's variables are replaced by the quoted values; a rule whose
					// expression becomes empty is skipped.
					ruleExpr = ExprProcUtil.replaceVarWithValue(ruleExpr, quoteSqlLiteralValues(valueMapKeyByCode));
					if(ruleExpr==null||ruleExpr.length()==0){
						continue;
					}
					String pkColumnCode = tableBean.getPKFieldBean().getFieldCode();
					StringBuffer sbSql = new StringBuffer(256);
					// The statement takes the form SELECT * FROM table [join] WHERE expr [AND
					// table.pk<>'id']. Example: updating record 42 in table CUST with key ID
					// appends AND CUST.ID<>'42'.
					sbSql.append("SELECT * FROM ").append(tableBean.getTableCode());
					String joinExpr = ruleBean.getJoinExpr();
					if(!Tools.isBlank(joinExpr)){//如果需要有JOIN表达式部分,则加上
						sbSql.append(" ").append(joinExpr.trim());
					}
					sbSql.append(" WHERE ").append(ruleExpr);
					// On update the record's own row is excluded, so that it is not reported as a
					// duplicate of itself.
					if(oldRecord!=null){//如果是修改状态 ,则需要排除自身记录
						sbSql.append(" AND ").append(tableBean.getTableCode()).append(".");
						sbSql.append(pkColumnCode).append("<>'").append(String.valueOf(oldRecord.getRecordID()).replace("'", "''")).append("'");
					}					
					String strSql = sbSql.toString();
					sbSql = null;					
					List<Map<String, Object>> retList = jdbcService.selectForList(strSql);
					// Only the first row of the first rule that returns rows is used; the
					// remaining rules are not run.
					if(retList!=null&&retList.size()>0){						
						Map<String, Object> recordMap = retList.get(0);
						Object objValue = recordMap.get(pkColumnCode);						
						// The returned record carries 0 and the found row's primary key value as
						// text.
						DFL2FormRecordBean record = new DFL2FormRecordBean(Long.valueOf(0),objValue.toString());
						// Uses the table's visible non-virtual field list, or loads the field list
						// through the data service with arguments "1" and "0" when that list is
						// empty.
						List<DFL2FieldBean> oldFieldBeanList = tableBean.getUnVirtualVisibleFieldList();
						if(oldFieldBeanList == null || oldFieldBeanList.size() ==0){
							IDFL2DataService dfl2DataService = (IDFL2DataService)SpringContextUtil.getBean("dfl2DataService");
							oldFieldBeanList = dfl2DataService.getFieldList(tableBean.getId(), "1", "0");
						}
						boolean bCreateTimeFound = false;
						boolean bCreateByFound = false;
						boolean bUpdateTimeFound = false;
						boolean bUpdateByFound = false;
						boolean bBatchNumFound = false;
						List<DFL2FieldBean> newfieldBeanList = new ArrayList<DFL2FieldBean>();
						if(oldFieldBeanList != null && oldFieldBeanList.size() > 0){
							for(int iColIdx = 0; iColIdx < oldFieldBeanList.size(); iColIdx++ ){
								DFL2FieldBean fieldBean = oldFieldBeanList.get(iColIdx).cloneMe();
								// A null column becomes an empty string in the copied bean.
								objValue = recordMap.get(fieldBean.getFieldCode());
								String value = "";
								if(objValue!=null){
									value = objValue.toString();
								}								
								fieldBean.setValue(value);
								newfieldBeanList.add(fieldBean);
								if("CREATE_TIME".equals(fieldBean.getFieldCode())){
									bCreateTimeFound = true;
								}else if("CREATE_BY".equals(fieldBean.getFieldCode())){
									bCreateByFound = true;
								}else if("UPDATE_TIME".equals(fieldBean.getFieldCode())){
									bUpdateTimeFound = true;
								}else if("UPDATE_BY".equals(fieldBean.getFieldCode())){
									bUpdateByFound = true;
								}else if("BATCH_NUM".equals(fieldBean.getFieldCode())){
									bBatchNumFound = true;
								}
							}
						}
						//需要加上几个可能不存在的栏位
						if(!bCreateTimeFound){
							DFL2FieldBean newField = new DFL2FieldBean();
							newField.setTableBean(tableBean);
							newField.setFieldCode("CREATE_TIME");
							newField.setFieldName("createTime");
							newField.setValue(recordMap.get("CREATE_TIME").toString());
							newfieldBeanList.add(newField);
						}
						if(!bCreateByFound){
							DFL2FieldBean newField = new DFL2FieldBean();
							newField.setTableBean(tableBean);
							newField.setFieldCode("CREATE_BY");
							newField.setFieldName("createBy");
							newField.setValue(recordMap.get("CREATE_BY").toString());
							newfieldBeanList.add(newField);
						}
						if(!bUpdateTimeFound){
							DFL2FieldBean newField = new DFL2FieldBean();
							newField.setTableBean(tableBean);
							newField.setFieldCode("UPDATE_TIME");
							newField.setFieldName("upateTime");
							newField.setValue(recordMap.get("UPDATE_TIME")==null?"":recordMap.get("UPDATE_TIME").toString());
							newfieldBeanList.add(newField);
						}
						if(!bUpdateByFound){
							DFL2FieldBean newField = new DFL2FieldBean();
							newField.setTableBean(tableBean);
							newField.setFieldCode("UPDATE_BY");
							newField.setFieldName("upateBy");
							newField.setValue(recordMap.get("UPDATE_BY")==null?"":recordMap.get("UPDATE_BY").toString());
							newfieldBeanList.add(newField);
						}
						if(!bBatchNumFound){
							DFL2FieldBean newField = new DFL2FieldBean();
							newField.setTableBean(tableBean);
							newField.setFieldCode("BATCH_NUM");
							newField.setFieldName("batchNum");
							if(recordMap.get("BATCH_NUM")!=null){
								newField.setValue(recordMap.get("BATCH_NUM").toString());
							}							
							newfieldBeanList.add(newField);
						}
						record.setFieldList(newfieldBeanList);
						// The rule's description becomes the error message, and the method returns
						// at once with the found record.
						uniqueErrorList.add(ruleBean.getRuleDesc());
						return record;
					}
				}
			}
		}		
		// Reached when there are no rules or no applicable rule found a row.
		return null;
	}
}
