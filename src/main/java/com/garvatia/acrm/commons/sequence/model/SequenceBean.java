/*
 * Hands out integers from beginNum to endEndNum one at a time, keeping the last value given in
 * currentNum. The first next() call yields beginNum, and each later call adds one until endEndNum
 * has been returned; after that every call yields 0. next(int) wraps the same counter, either as a
 * plain decimal string or, for type 1, prefixed with the current date.
 */
package com.garvatia.acrm.commons.sequence.model;

import com.garvatia.acrm.commons.util.DateTimeUtil;

import java.util.Date;

public class SequenceBean {
	private int beginNum = 0;
	private int endEndNum = 0;
	/**
	 * -1 marks that no number has been handed out yet; the setters leave it unchanged.
	 */
	private int currentNum = -1;

	public SequenceBean() {
	};

	/**
	 * <p>
	 * :获取可用数字
	 * 
	 * @return 可用数字,返回0则表示当前区间序号已用完
	 */
	public int next() {
		if (this.currentNum == -1) {
			this.currentNum = this.beginNum;
			return this.currentNum;
		} else {
			if (this.currentNum < this.endEndNum) {
				// Example: with a range of 5 to 7, the calls return 5, 6, 7, then 0 from then on.
				return ++this.currentNum;
			} else {
				return 0;
			}
		}
	}

	public String next(int nIDType) {
		if (1 == nIDType) {// 日期加用户号(8位)
			int userno = next();
			String strDate = DateTimeUtil.convertDateToStr(new Date(), "yyyyMMdd");
			// The counter is zero-padded to eight digits after the yyyyMMdd date, so a counter of
			// 42 becomes the date followed by 00000042.
			return String.format("%s%08d", strDate, userno);
			
		} else {
			return String.valueOf(next());
		}
	}

	/**
	 * @param beginNum
	 * @param endEndNum
	 */
	public SequenceBean(int beginNum, int endEndNum) {
		this.beginNum = beginNum;
		this.endEndNum = endEndNum;
	}

	public int getBeginNum() {
		return beginNum;
	}

	public SequenceBean setBeginNum(int beginNum) {
		this.beginNum = beginNum;
		return this;
	}

	public int getEndEndNum() {
		return endEndNum;
	}

	public SequenceBean setEndEndNum(int endEndNum) {
		this.endEndNum = endEndNum;
		return this;
	}
}
