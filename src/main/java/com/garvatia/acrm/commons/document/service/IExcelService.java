package com.garvatia.acrm.commons.document.service;

import com.garvatia.acrm.commons.document.model.ExcelVO;
import com.garvatia.acrm.commons.document.model.SheetVO;

import java.io.IOException;
import java.util.List;

/**
 * excel操作接口类
 * 读多个sheet ，写多个sheet
 *
 */
public interface IExcelService {


	/**
	 * 读取excel文件全部的内容，抽取出成矩阵对象，用于更底层的业务逻辑
	 * @param filePath 文件路径
	 * @return
	 */
	public ExcelVO readFile(String filePath);
	
	
	
	/**
	 * 读取excel文件第一页的内容，抽取成矩阵对象
	 * @param filePath 文件路径
	 * @return
	 */
	public SheetVO readFirstSheet(String filePath);
	
	
	/**
	 * 修改excel文件中的内容
	 * @param excelVo 要写入的excel对象
	 */
	public void writeFile(ExcelVO excelVo) throws IOException;
	
    /**
     * 将数据追加到已有的excel中
     * @param filePath 文件路径
     * @param headerTitles 标题头
     * @param rowList 数据行
     * @param beginColumn 开始列
     * @throws Exception
     */
    public void appendDataToFile(String filePath,String[] headerTitles, List<String[]> rowList,int beginColumn) throws Exception;
    
    /**
     * 判断是否需要写入文件
     * @param fullFileName  完整的文件名
     * @param totalRecordCount  查询的总记录数
     * @param timeSize   记录数
     * @param objSize 处理的步骤
     */
    public boolean isNeedWriteFile(String fullFileName,int totalRecordCount,int timeSize,int objSize) throws Exception;
	
}
