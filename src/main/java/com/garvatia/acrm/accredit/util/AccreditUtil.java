/*
 * Static helpers for accounts: a strength check that counts character classes, a hash of the user
 * ID joined with the password through Signature, random initial passwords, and a test of whether a
 * date plus some days has passed. The class holds no state, so the methods can be called in any
 * order.
 */
package com.garvatia.acrm.accredit.util;

import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.commons.util.DateTimeUtil;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.RandomStringUtils;

public class AccreditUtil {
    /**
     * 密码须至少包含大写字母、小写字母、数字、特殊字符中的三类
     */
    public static boolean checkPassword(String pwd){
        int count=0;
        Pattern p = null;
        Matcher m = null;
        // Counts how many of four classes appear at least once: upper case, lower case, digit, and
        // any other character. For example, Abc123 matches three classes and passes. Empty input
        // matches none and fails, and a null pwd throws NullPointerException from matcher.
        String[] regexArray={"[A-Z]+","[a-z]+","[0-9]+","[^a-zA-Z0-9]+"};
        for (String regex:regexArray){
            p = Pattern.compile(regex);
            m = p.matcher(pwd);
            if (m.find()){
                count++;
            }
        }
        if (count<3) return false;
        return true;
    }
    /*
     * 根据用户标识及密码加密
     *
     * @param userID 用户标识
     * @param password 用户密码
     */
    public static String encodePass(String userID, String password) {
        String str = userID + ":" + password;
        return Signature.getMd5String(str);
    }

    /**
     * 根据用户标识及密码加密
     *
     * @param user 用户数据
     */
    public static void encodePass(UserBean user) {
        // Reads hashPass as the plain password and overwrites it with the hash, so calling this
        // twice on one bean hashes the hash.
        String str = user.getUserID() + ":" + user.getHashPass();
        user.setHashPass( Signature.getMd5String(str));
    }

    /**
     * 新建或重置帐号的初始密码: random letters and digits, shown once to the administrator
     */
    public static String newInitialPass() {
        // Draws ten characters from letters and digits only, using SecureRandom. A generated
        // password can therefore contain at most three of the four classes that checkPassword
        // counts.
        return RandomStringUtils.random(10, 0, 0, true, true, null, new SecureRandom());
    }

    /**
     * 检查日期是否过期
     * @param d 日期
     * @param days 时间间隔
     * @return true 过期 false 有效
     */
    public static boolean expired(Date d,int days){
        boolean b=false;
        Calendar c1=Calendar.getInstance();
        c1.setTime(d);
        Calendar c2=Calendar.getInstance();
        // Moves d forward by days. The result is true only when the current time is strictly after
        // that point: with days 2, a date at 18:00 expires just after 18:00 two days later.
        c1.add(Calendar.DAY_OF_MONTH, days);
        if (c2.getTime().after(c1.getTime()))b=true;
        return b;
    }
    public static void main(String[] args) {
        System.out.println(AccreditUtil.encodePass("10001", "123456"));
        System.out.println(AccreditUtil.encodePass("10002", "123456"));
        System.out.println(AccreditUtil.encodePass("10003", "123456"));
        System.out.println(AccreditUtil.encodePass("sampleUserA", "PASSWORD_PLACEHOLDER"));
        System.out.println(AccreditUtil.encodePass("sampleUserB", "123456"));
        System.out.println(AccreditUtil.encodePass("sampleUserC", "123456"));
        System.out.println(AccreditUtil.encodePass("sampleUserD", "123456"));
        Date d=DateTimeUtil.convertStrToDate("2015-02-01 18:00:00");
        System.out.println(AccreditUtil.expired(d, 2));
        // This sample has lower-case and non-alphanumeric characters but no upper case or digit,
        // so the count is 2 and false is printed.
        System.out.println(AccreditUtil.checkPassword("人们sdffqwe,"));
        System.out.println(Signature.getMd5String("123"));
    }

}
