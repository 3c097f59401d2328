package com.garvatia.acrm.config;

/**
 * 配置相关常量定义
 */
public interface ConfigConstants {
    
    /***************FTP账号***************/

    /**外呼邮件FTP账号*/
    String FTP_ACCOUNT_SENDEMAIL = "sendmail";
    
    /** 接收邮件 FTP 账号 */ 
    String FTP_ACCOUNT_RECVEMAIL = "recvmail";
    
    /** 外呼传真 FTP 账号*/
    String FTP_ACCOUNT_SENDFAX = "sendfax";
    
    /** 接收传真 FTP 账号*/
    String FTP_ACCOUNT_RECVFAX = "recvfax";
    
    /** 电子档案 FTP 账号 */
    String FTP_ACCOUNT_REPOSITORY = "repository";
    
    /** 流程实例数据 FTP 账号*/
    String FTP_ACCOUNT_WORKFLOW = "workflow";
    
    /** 通用模板 FTP 账号*/
    String FTP_ACCOUNT_TEMPLATE = "template";
    
    /** 告知 FTP 账号*/
    String FTP_ACCOUNT_NOTIFY = "notify";
    
    /** 表单公共  FTP 账号 */
    String FTP_ACCOUNT_FORM = "form";
    
    /** 导入公用  FTP 账号 */
    String FTP_ACCOUNT_IMPORT = "import";
    
    /** 导出公用  FTP 账号 */
    String FTP_ACCOUNT_EXPORT = "export";
    
    /** 报表公用  FTP 账号 */
    String FTP_ACCOUNT_REPORT = "report";
    
    /***************路径***************/

    /** 下载文件路径 */
    String PATH_DOWNLOAD = "download";
    /** 上传文件路径 */
    String PATH_UPLOAD = "upload";
    
    /** 图片文件目录 */
    String PATH_FILE_IMAGES   ="images";
    
    /** 临时文件目录 */
    String PATH_FILE_TEMP   ="temp";
    
    /** 模板类型: 界面内容*/
    String PARAM_TEMPLATE_TYPE_CONTENT ="1";
        
    /** 模板类型: 文件 */
    String PARAM_TEMPLATE_TYPE_FILE   ="2";
    
    
}
