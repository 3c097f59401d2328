package com.garvatia.acrm.commons.sequence;

import com.garvatia.acrm.commons.sequence.model.SequenceBean;

/**
 * Sequences are rows in SEQ_ALL keyed by table name. The overloads taking only a table code derive
 * the sequence name by replacing a TBL_ or T_ prefix with SEQ_, or by prefixing SEQ_. ID type 1
 * prepends today's date as yyyyMMdd to an eight-digit zero-padded value. Tree node IDs grow by a
 * two-character suffix per level.
 */
public interface ISequenceService {
	/*
	 * 为表tableCode建立主键
	 * 
	 * @param tableCode 表代码
	 * @param pkType "主键类型：0-为System.Int64类型；1-为String类型"
	 */
	public void createSeq(String tableCode, int pkType)
            throws Exception;
	
	/*
	 * 为表tableCode推荐新的主键
	 * 
	 * @param tableCode 表代码
	 * @param nIDType "主键类型：0-为System.Int64类型；1-为String类型"
	 */
	public String getNewSeq(String tableCode, int nIDType)
            throws Exception;

	/*
	 * 对于树、目录这种形式的数据，获取下一级分支树的ID号
	 * 
	 * @param tableCode 表代码
	 * @param idColumnCode ID列代码
	 * @param parentID 父节点ID
	 */
	public String getNewTreeNodeID(String tableCode, String idColumnCode,
			String parentID) throws Exception;
	/*
	 * 按ITEM_ID限定，获取下一级节点ID
	 * 
	 * @param tableCode 表代码
	 * @param idColumnCode ID列代码
	 * @param parentID 父节点ID
	 * @param itemID ITEM_ID的值
	 */
	public String getNewTreeNodeID(String tableCode, String idColumnCode,
			String parentID,Long itemID) throws Exception;
	/*
	 * 对于树、目录这种形式的数据，获取下一级节点的序号
	 * 
	 * @param tableCode 表代码
	 * @param orderColumnCode 序号列代码
	 * @param parentID 父节点ID
	 * */
	public Integer getNewTreeNodeOrder(String tableCode, String orderColumnCode, String parentID) throws Exception;
	
	/*
	 * 取表中字段的最大值
	 * 
	 * @param tableCode 表代码
	 * @param maxColumnCode 最大值列代码
	 * @param limitsExpr 取最大值的范围限定
	 */
	public String getColumnMaxValue(String tableCode, String maxColumnCode,
			String limitsExpr) throws Exception;
	
	/*
	 * 为表tableCode建立主键
	 * 
	 * @param tableCode 表代码
	 * @param seqName 序列名
	 * @param seqType 序列类型
	 * @param pkFormat 主键格式
	 */
	public void createSeq(String tableCode, String seqName, String seqType, int pkFormat)
            throws Exception;
	
	/*
	 * 为表tableCode推荐新的主键
	 * 
	 * @param tableCode 表代码
	 * @param nIDType "主键类型：0-为System.Int64类型；1-为String类型"
	 */
	public String getNewSeq(String tableCode, String seqName, String seqType, int nIDType)
            throws Exception;
	
	/*
	 * 为批量载入获取表的序列；
	 * 
	 * @param tableCode     表代码
	 * @param seqSize       预载序列的个数
	 */
	public SequenceBean getPrLoadingSeq(String tableCode, int seqSize) throws Exception;
	
	/*
	 * 预载序列,产生新的ID序列号
	 * 
	 * @param seqVal 序列号的值
	 * @param nIDType "主键类型：0-为System.Int64类型；1-为String类型"
	 */
	public String getNewSeq(int seqVal, int nIDType) throws Exception;
}
