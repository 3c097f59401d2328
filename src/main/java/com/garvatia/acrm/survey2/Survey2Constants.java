/*
 * Holds shared values for the survey module: the naming of data tables and their columns, codes
 * for question and option types, default field lengths, the finish and stop jump targets, and the
 * keywords that combine conditions. Survey2Util compares next-field IDs with SURVEY_FINISH_CODE
 * ("0") and SURVEY_STOP_CODE ("-1") and passes those values through unchanged as the target code.
 */
package com.garvatia.acrm.survey2;

public class Survey2Constants {
	
	public static final String SURVEY2_DATA_TABLE_PREFIX   = "SURVEY2_DATA_";
	public static final String SURVEY2_DATA_PK_COLUMN      = "ID";
	public static final String SURVEY2_DATA_COLUMN_PREFIX  = "F";
	public static final Integer QUESTION_TYPE_SINGLE_OPTION = 1; //单选题
	public static final Integer QUESTION_TYPE_MULTI_OPTION  = 2; //多选题
	public static final Integer QUESTION_TYPE_FILL_BLANK    = 3; //填空题
	public static final Integer QUESTION_TYPE_END_LANGUAGE  = 4; //结束语
	public static final String OPTION_TYPE_OPTION     = "1";  //选项中包含选项
	public static final String OPTION_TYPE_FILL_BLANK = "2";	//选项中包含填空


	public static final int QUESTION_LENGTH_Option_DefaultLen = 150 ;//问题选项默认长度
	public static final int QUESTION_LENGTH_Answer_DefaultLen = 500 ;//问题选项中填空默认长度
	
	
	// 调研设计 - 调研结束
	public static final String SURVEY_FINISH_CODE = "0";
	// 调研设计 - 调研中止
	public static final String SURVEY_STOP_CODE = "-1";
	
	// 调研设计 - 调研问题跳转条件 条件组合方式 
	// and : 并且
	public static final String SURVEY_CONDITION_CombiType_and = "and";
	// or  : 或者 
	public static final String SURVEY_CONDITION_CombiType_or = "or";

}
