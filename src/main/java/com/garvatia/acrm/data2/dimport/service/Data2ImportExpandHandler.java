/*
 * Default per-row import hook: handler ignores the field values it is given and only prints a line
 * to standard output.
 */
package com.garvatia.acrm.data2.dimport.service;

import java.util.Map;

/**
 * 数据导入中的扩展业务处理类
 * 该类允许编写需要实现导入的扩展业务
 */
public class Data2ImportExpandHandler {
    //扩展处理方法(可以根据实际业务需要进行重载)
    //参数为导入表中的字段值
    public void handler(Map<String,String> fieldValues)throws Exception{
        System.out.println("Data2ImportHandler.");
    }
}
