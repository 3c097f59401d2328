/*
 * Hands out new keys and codes for database tables. Plain sequences are rows in SEQ_ALL: createSeq
 * inserts a row for a table unless one exists, and getNewSeq asks the stored procedure
 * usp_GetNewSeqVal, through the injected IJDBCService, for the next value of the sequence named
 * after the table, optionally prefixing it with the current date. Tree-shaped tables get child IDs
 * and order numbers from the largest existing value under a parent, read with the JdbcTemplate
 * inherited from JdbcDaoSupport. Each method turns a table code into a sequence name with the same
 * prefix rule.
 */
package com.garvatia.acrm.commons.sequence;

import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.model.SequenceBean;
import com.garvatia.acrm.commons.util.DataBaseConvert;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * 生成新的ID号的服务类
 */
@SuppressWarnings("unchecked")
public class SequenceService extends JdbcDaoSupport implements ISequenceService {
    private static Logger logger = Logger.getLogger(SequenceService.class.getName());

    // 数据库转换类
    private DataBaseConvert dbConvert = null;

    // JDBC持久层服务类
    private IJDBCService jdbcService = null;

    public DataBaseConvert getDbConvert() {
        return dbConvert;
    }

    public void setDbConvert(DataBaseConvert dbConvert) {
        this.dbConvert = dbConvert;
    }

    public IJDBCService getJdbcService() {
        return jdbcService;
    }

    public void setJdbcService(IJDBCService jdbcService) {
        this.jdbcService = jdbcService;
    }

    /*
     * @param tableCode 表代码
     * 
     * @param pkType "主键类型：0-为System.Int64类型；1-为String类型"
     */
    @Override
    public void createSeq(String tableCode, int pkType) throws Exception {
        try {
            String strSql = "select count(1) from seq_all where TABLE_NAME = ?";
            // An existing SEQ_ALL row for the upper-cased table name makes the call a no-op, so
            // calling it twice still leaves a single row.
            int rsInt = this.getJdbcTemplate().queryForInt(strSql, new Object[] { tableCode.toUpperCase() });
            if (rsInt > 0) {
                return;
            }
            int nMaxValue = 100000000;
            String seqName = null;
            // The prefix is checked before any upper-casing: TBL_ORDER and T_ORDER both give
            // SEQ_ORDER, CUSTOMER gives SEQ_CUSTOMER, and lower-case tbl_order gives
            // SEQ_tbl_order, which the insert then upper-cases to SEQ_TBL_ORDER.
            if (tableCode.startsWith("TBL_")) {
                seqName = tableCode.replaceFirst("TBL_", "SEQ_");
            } else if (tableCode.startsWith("T_")) {
                seqName = tableCode.replaceFirst("T_", "SEQ_");
            } else {
                seqName = "SEQ_" + tableCode;
            }
            // The new row starts at CURRVALUE 0 with step 1; increment and maxvalue are
            // double-quoted, which makes them delimited identifiers matched exactly as written.
            strSql = "insert into seq_all (TABLE_NAME,SEQ_NAME, CURRVALUE, \"increment\", \"maxvalue\") values (?, ?, ?, ?, ?)";
            this.getJdbcTemplate().update(strSql,
                    new Object[] { tableCode.toUpperCase(), seqName.toUpperCase(), 0, 1, nMaxValue });
        } catch (Exception ex) {
            // Any failure is logged and rethrown wrapped in a plain Exception, a pattern most
            // methods below repeat.
            logger.error(ex);
            throw new Exception(ex);
        }
    }

    /*
     * @param tableCode 表代码
     * 
     * @param nIDType "主键类型：0-为System.Int64类型；1-为String类型"
     */
    @Override
    public String getNewSeq(String tableCode, int nIDType) throws Exception {
        // Only types 0 and 1 are served; any other value returns null without touching the
        // database.
        if (1 != nIDType && 0 != nIDType) {
            return null;
        }
        String seqName = null;
        // Unlike createSeq, the table code is not upper-cased here, so the name sent to the
        // procedure keeps the caller's case.
        if (tableCode.startsWith("TBL_")) {
            seqName = tableCode.replaceFirst("TBL_", "SEQ_");
        } else if (tableCode.startsWith("T_")) {
            seqName = tableCode.replaceFirst("T_", "SEQ_");
        } else {
            seqName = "SEQ_" + tableCode;
        }
        try {

            List<Object> paramList = new ArrayList<Object>();

            paramList.add(seqName);

            // The procedure returns the next value for seqName as a string; type 0 hands it back
            // unchanged.
            String retValue = jdbcService.executeProc("usp_GetNewSeqVal", paramList, true, 4);
            if (1 != nIDType) {
                return retValue;
            }

            // Type 1 prefixes the current date as yyyyMMdd and pads the value to at least eight
            // digits, e.g. value 57 becomes the eight date digits followed by 00000057; a
            // non-numeric value makes parseInt throw, which is wrapped below.
            return String.format("%s%08d", DateTimeUtil.convertDateToStr(new Date(), "yyyyMMdd"),
                    Integer.parseInt(retValue));
        } catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }

    /*
     * 为批量载入获取表的序列；
     * 
     * @param tableCode 表代码
     * 
     * @param seqSize 预载序列的个数
     */
    @Override
    public SequenceBean getPrLoadingSeq(String tableCode, int seqSize) throws Exception {
        String seqName = null;
        if (tableCode.startsWith("TBL_")) {
            seqName = tableCode.replaceFirst("TBL_", "SEQ_");
        } else if (tableCode.startsWith("T_")) {
            seqName = tableCode.replaceFirst("T_", "SEQ_");
        } else {
            seqName = "SEQ_" + tableCode;
        }
        try {

            List<Object> paramList = new ArrayList<Object>();

            paramList.add(seqName);
            paramList.add(seqSize);

            // The procedure is given the sequence name and how many values to reserve, and returns
            // a single number as text.
            String retValue = jdbcService.executeProc("usp_PreloadingSeqVal", paramList, true, 4);
            // The bean gets that number and that number plus seqSize, e.g. a result of 100 with
            // seqSize 50 gives 100 and 150; a non-numeric result throws NumberFormatException,
            // which is wrapped below.
            return new SequenceBean(Integer.valueOf(retValue), Integer.valueOf(retValue) + seqSize);
        } catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }

    /*
     * @param seqVal 序列号值
     * 
     * @param nIDType "主键类型：0-为System.Int64类型；1-为String类型"
     */
    @Override
    public String getNewSeq(int seqVal, int nIDType) throws Exception {
        // Formats a value the caller already holds, such as one from a preloaded range, with no
        // database call; the type rules match the table-based getNewSeq.
        if (1 != nIDType && 0 != nIDType) {
            return null;
        }
        try {
            if (1 == nIDType) {
                return String.format("%s%08d", DateTimeUtil.convertDateToStr(new Date(), "yyyyMMdd"), seqVal);
            } else {
                return String.valueOf(seqVal);
            }
        } catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }

    /*
     * @param tableCode 表代码
     * 
     * @param idColumnCode ID列代码
     * 
     * @param parentID 父节点ID
     */
    @Override
    public String getNewTreeNodeID(String tableCode, String idColumnCode, String parentID)
            throws Exception {
        // The largest child ID under parentID; a parent with no children makes MAX return NULL,
        // which leaves strMaxNodeID null.
        String strSqlMaxNode = "select max(" + idColumnCode + ")    AS MAX_NODE_ID \t from "
                + tableCode + " where PARENT_ID=?";
        try {

            List<Map<String, Object>> rst = this.getJdbcTemplate().queryForList(strSqlMaxNode,
                    new Object[] { parentID });
            String strMaxNodeID = null;
            if (rst != null && rst.size() > 0) {
                Map<String, Object> recordMap = rst.get(0);
                Object objValue = recordMap.get("MAX_NODE_ID");
                if (null != objValue) {
                    String strValue = objValue.toString().trim();
                    // The text null and a blank value count as no maximum as well.
                    if (!"null".equals(strValue) && strValue.length() > 0) {
                        strMaxNodeID = strValue;
                    }
                }
            }
            rst.clear();
            rst = null;

            String oldSubNodeID = null, strNewNodeID = null;
            if (null != strMaxNodeID) {
                // 上级节点最大的子节点号码，
                oldSubNodeID = strMaxNodeID.substring(strMaxNodeID.length() - 2);
            } else {
                // With no children yet, starting from 00 makes the increment below produce 01 for
                // the first child.
                oldSubNodeID = "00";
            }

            if (null != oldSubNodeID) {
                char[] charSubID = oldSubNodeID.toCharArray();

                // Increments the two characters right to left as a counter over 0-9 then A-Z: 0-8
                // and A-Y step up by one and stop, 9 becomes A and stops, Z becomes 0 and carries
                // to the left character. E.g. 03 gives 04, 09 gives 0A, 0Z gives 10, and ZZ wraps
                // to 00. A character outside 0-9 and A-Z is left unchanged and the character to
                // its left is tried.
                for (int i = charSubID.length; i > 0; i--) {
                    int charI = (int) charSubID[i - 1];
                    if ((57 > charI && charI >= 48) || (65 <= charI && charI < 90)) {
                        charSubID[i - 1]++;
                        break;
                    } else if (charI == 57) {
                        charSubID[i - 1] = 'A';
                        break;
                    } else if (charI == 90) {
                        charSubID[i - 1] = '0';
                    }
                }
                // A parent ID shorter than two characters marks the root, so a top-level node gets
                // just the two characters, e.g. parent 0 gives 01; otherwise parent 01 with
                // maximum child 0103 gives 0104. A null parentID throws here and is wrapped below.
                if (parentID.length() < 2) {
                    strNewNodeID = String.valueOf(charSubID);// 父节点ID不足两位说明这是Root节点
                } else {
                    strNewNodeID = parentID + String.valueOf(charSubID);
                }
            }
            return strNewNodeID;
        } catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }

    /**
     * Same as the overload above, but the maximum is taken only among rows whose ITEM_ID equals
     * itemID, so each item numbers its children on its own; itemID must not be null because
     * longValue is called on it, and failures are rethrown without logging.
     */
    @Override
    public String getNewTreeNodeID(String tableCode, String idColumnCode, String parentID, Long itemID)
            throws Exception {
        String strSqlMaxNode = "select max(" + idColumnCode + ")    AS MAX_NODE_ID \t from "
                + tableCode + " where PARENT_ID=? and ITEM_ID=" + itemID.longValue();
        try {

            List<Map<String, Object>> rst = this.getJdbcTemplate().queryForList(strSqlMaxNode,
                    new Object[] { parentID });
            String strMaxNodeID = null;
            if (rst != null && rst.size() > 0) {
                Map<String, Object> recordMap = rst.get(0);
                Object objValue = recordMap.get("MAX_NODE_ID");
                if (null != objValue) {
                    String strValue = objValue.toString().trim();
                    if (!"null".equals(strValue) && strValue.length() > 0) {
                        strMaxNodeID = strValue;
                    }
                }
            }
            rst.clear();
            rst = null;

            String oldSubNodeID = null, strNewNodeID = null;
            if (null != strMaxNodeID) {
                // 上级节点最大的子节点号码，
                oldSubNodeID = strMaxNodeID.substring(strMaxNodeID.length() - 2);
            } else {
                oldSubNodeID = "00";
            }

            if (null != oldSubNodeID) {
                char[] charSubID = oldSubNodeID.toCharArray();

                for (int i = charSubID.length; i > 0; i--) {
                    int charI = (int) charSubID[i - 1];
                    if ((57 > charI && charI >= 48) || (65 <= charI && charI < 90)) {
                        charSubID[i - 1]++;
                        break;
                    } else if (charI == 57) {
                        charSubID[i - 1] = 'A';
                        break;
                    } else if (charI == 90) {
                        charSubID[i - 1] = '0';
                    }
                }
                if (parentID.length() < 2) {
                    strNewNodeID = String.valueOf(charSubID);// 父节点ID不足两位说明这是Root节点
                } else {
                    strNewNodeID = parentID + String.valueOf(charSubID);
                }
            }
            return strNewNodeID;
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    /*
     * @param tableCode 表代码
     * 
     * @param orderColumnCode 放置节点序号的字段名称
     * 
     * @param parentID 父节点ID
     */
    @Override
    public Integer getNewTreeNodeOrder(String tableCode, String orderColumnCode, String parentID)
            throws Exception {
        try {
            String strSql = "select max(" + orderColumnCode + ") AS MAX_NODE_ORDER from " + tableCode
                    + " where PARENT_ID=?";
            List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSql,
                    new Object[] { parentID });
            Integer nMaxNodeOrder = null;
            if (resultList != null && resultList.size() > 0) {
                Map<String, Object> recordMap = resultList.get(0);
                Object objValue = recordMap.get("MAX_NODE_ORDER");
                if (null != objValue) {
                    String strValue = objValue.toString().trim();
                    if (!"null".equals(strValue) && strValue.length() > 0) {
                        nMaxNodeOrder = Integer.parseInt(objValue.toString());
                    }
                }
            }

            // One more than the current maximum order under the parent, e.g. a maximum of 7 gives
            // 8; a parent with no children gives 1.
            int nNewNodeOrder = 1;
            if (null != nMaxNodeOrder) {
                nNewNodeOrder = nMaxNodeOrder + 1;
            } else {
                nNewNodeOrder = 1;// 父节点下还没有子节点
            }
            return nNewNodeOrder;
        } catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }

    /*
     * @param tableCode 表代码
     * 
     * @param maxColumnCode 最大值列代码
     * 
     * @param limitsExpr 取最大值的范围限定
     */
    @Override
    public String getColumnMaxValue(String tableCode, String maxColumnCode, String limitsExpr) throws Exception {
        try {
            // limitsExpr is appended as written as the WHERE condition, so it must be a valid SQL
            // condition for this table; a blank value, as judged by Tools.isBlank, takes the
            // maximum over the whole table.
            String strSql = "SELECT MAX(" + maxColumnCode + ") AS MAX_VALUE FROM " + tableCode;
            if (!Tools.isBlank(limitsExpr)) {
                strSql = strSql + " WHERE " + limitsExpr;
            }
            List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSql);
            String columnMaxValue = null;
            if (resultList != null && resultList.size() > 0) {
                Map<String, Object> recordMap = resultList.get(0);

                Object columnValueObj = recordMap.get("MAX_VALUE");
                // A NULL maximum, as with no matching rows, returns null; any other value is
                // returned trimmed as text, whatever the column type.
                if (null != columnValueObj) {
                    columnMaxValue = columnValueObj.toString().trim();
                }
            }
            return columnMaxValue;
        } catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }

    /**
     * Variant of createSeq that takes the sequence name and type from the caller. It returns
     * without inserting if the upper-cased table, or the same table with its TBL_ and T_ prefix
     * swapped, already has a SEQ_ALL row, and it inserts only for seqType 0.
     */
    @Override
    public void createSeq(String tableCode, String seqName, String seqType, int pkFormat)
            throws Exception {
        try {
            // 表名统一转为大写
            tableCode = tableCode.toUpperCase();
            String strSql = "SELECT COUNT(1) FROM SEQ_ALL WHERE TABLE_NAME = ?";
            int rsInt = this.getJdbcTemplate().queryForInt(strSql, new Object[] { tableCode });
            if (rsInt > 0) {
                return;
            }
            String newTableCode = "";
            // 检验表名,是否已存在TBL_与T_前缀互换后的表名，如T_SETTLELISTDETAIL和TBL_SETTLELISTDETAIL
            if (tableCode.startsWith("TBL_")) {
                newTableCode = tableCode.replaceFirst("TBL_", "T_");

                strSql = "SELECT COUNT(1) FROM SEQ_ALL WHERE TABLE_NAME = ?";
                rsInt = this.getJdbcTemplate().queryForInt(strSql, new Object[] { newTableCode });
                if (rsInt > 0) {
                    return;
                }
            } else if (tableCode.startsWith("T_")) {
                newTableCode = tableCode.replaceFirst("T_", "TBL_");

                strSql = "SELECT COUNT(1) FROM SEQ_ALL WHERE TABLE_NAME = ?";
                rsInt = this.getJdbcTemplate().queryForInt(strSql, new Object[] { newTableCode });
                if (rsInt > 0) {
                    return;
                }
            }
            int nMaxValue = 100000000;
            if (1 == pkFormat) {
                nMaxValue = 100000000;
            } else if (0 == pkFormat) {
                nMaxValue = 100000000;
            } else if (2 == pkFormat) {
                nMaxValue = 100000000;
            }

            // 未指定序列名时由表名生成
            if (null == seqName || seqName.length() == 0 || "null".equals(seqName)) {// 如果取到的值为空，那么重新生成序列名
                // 序列名
                if (tableCode.startsWith("TBL_")) {
                    // The table code is already upper case here, so a derived name is upper case
                    // too, e.g. tbl_order became TBL_ORDER and yields SEQ_ORDER.
                    seqName = tableCode.replaceFirst("TBL_", "SEQ_");
                } else if (tableCode.startsWith("T_")) {
                    seqName = tableCode.replaceFirst("T_", "SEQ_");
                } else {
                    seqName = "SEQ_" + tableCode;
                }
            }
            // 序列名大写
            seqName = seqName.toUpperCase();
            // Any other seqType, including null, inserts nothing and returns normally.
            if ("0".equals(seqType)) {// 仅处理类型为0的序列
                strSql = "INSERT INTO SEQ_ALL(TABLE_NAME,SEQ_NAME, CURRVALUE, \"increment\", \"maxvalue\") VALUES(?,?,?,?,?)";
                this.getJdbcTemplate().update(strSql,
                        new Object[] { tableCode, seqName, 0, 1, nMaxValue });
            }

            return;
        } catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }

    /**
     * Variant of getNewSeq for a caller-given sequence name and type: it returns null for an
     * nIDType other than 0 or 1 and for any seqType other than 0, and otherwise returns the
     * procedure value, date-prefixed when nIDType is 1.
     */
    @Override
    public String getNewSeq(String tableCode, String seqName, String seqType, int nIDType)
            throws Exception {
        try {
            if (1 != nIDType && 0 != nIDType) {
                return null;
            }
            // 表名统一转为大写
            tableCode = tableCode.toUpperCase();

            // 未指定序列名时由表名生成
            if (null == seqName || seqName.length() == 0 || "null".equals(seqName)) {// 如果取到的值为空，那么重新生成序列名
                // 序列名
                if (tableCode.startsWith("TBL_")) {
                    seqName = tableCode.replaceFirst("TBL_", "SEQ_");
                } else if (tableCode.startsWith("T_")) {
                    seqName = tableCode.replaceFirst("T_", "SEQ_");
                } else {
                    seqName = "SEQ_" + tableCode;
                }
            }
            // 序列名大写
            seqName = seqName.toUpperCase();
            String retValue = null;

            if ("0".equals(seqType)) {// 仅处理类型为0的序列
                List<Object> paramList = new ArrayList<Object>();
                paramList.add(seqName);
                retValue = jdbcService.executeProc("usp_GetNewSeqVal", paramList, true, 4);
                if (1 == nIDType) {
                    retValue = String.format("%s%08d", DateTimeUtil.convertDateToStr(new Date(), "yyyyMMdd"),
                            Integer.parseInt(retValue));
                }
            }
            return retValue;
        } catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }

}
