/*
 * Turns a string into its MD5 hex digest using Commons Codec; the class keeps no state.
 */
package com.garvatia.acrm.accredit.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 签名工具：生成字符串的MD5摘要
 */
public class Signature {

    /**
     * 取字符串（UTF-8）的MD5摘要，以32位小写十六进制返回
     */
    public static String getMd5String(String str) {
        return DigestUtils.md5Hex(str);
    }
}
