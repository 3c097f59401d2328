/*
 * Value object placing content at a column and row with a CellFormat.
 */
package com.garvatia.acrm.commons.document.model;

public class Label {

    private int column;
    private int row;
    private Object content;
    private CellFormat cellFormat;

    /**
     * Column comes before row in the arguments, unlike the row-then-column order of
     * ExcelWriteUtil's cell helpers.
     */
    public Label(int column, int row, Object content, CellFormat cellFormat){
        this.column = column;
        this.row = row;
        this.content = content;
        this.cellFormat = cellFormat;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public Object getContent() {
        return content;
    }

    /**
     * The setter accepts only a String, while the constructor takes any Object such as a Double.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public CellFormat getCellFormat() {
        return cellFormat;
    }

    public void setCellFormat(CellFormat cellFormat) {
        this.cellFormat = cellFormat;
    }
}
