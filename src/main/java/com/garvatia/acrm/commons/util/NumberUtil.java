package com.garvatia.acrm.commons.util;

/**
 * 数字相关操作类
 */
public class NumberUtil {
}
