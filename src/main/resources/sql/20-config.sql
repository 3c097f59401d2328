-- Configuration (config, commons): parameters, regions, countries, holidays, FTP accounts,
-- schedule tasks and message templates; the rows ApplicationInit reads at start-up.

-- Parameters: a tree ('0' the root). A row under the root (PARAM_TYPE '0') is a parameter type,
-- or a single value kept in PARAM_CODE ('0C', '0G'); the values of a type have PARAM_TYPE and
-- PARENT_ID = the type's ID and two more characters of ID.
CREATE TABLE TBL_CONFIG_PARAMS (
  PARAM_ID    VARCHAR(64) NOT NULL PRIMARY KEY,
  PARAM_NAME  VARCHAR(200),
  PARENT_ID   VARCHAR(64) NOT NULL,
  PARAM_ORDER INTEGER,
  PARAM_CODE  VARCHAR(100),
  PARAM_TYPE  VARCHAR(64) NOT NULL
);

-- Regions: '0' the root, two characters of ID a level (province, city, county); REGION_CODE is
-- the short name that addresses are matched against.
CREATE TABLE TBL_CONFIG_REGION (
  REGION_ID     VARCHAR(64) NOT NULL PRIMARY KEY,
  REGION_NAME   VARCHAR(200),
  PARENT_ID     VARCHAR(64) NOT NULL,
  REGION_ORDER  INTEGER,
  REGION_CODE   VARCHAR(100),
  IDD_CODE      VARCHAR(10),
  DDD_CODE      VARCHAR(10),
  POST_CODE     VARCHAR(10),
  PHONE_LEN     INTEGER,
  OLD_PHONE_LEN INTEGER,
  EXTEND_RULES  VARCHAR(500)
);

-- LANG_CODE, when set, names the <prefix>_NAME_<LANG> column a tree's names are read from for a
-- browser of that country.
CREATE TABLE TBL_CONFIG_COUNTRY_CODE (
  COUNTRY_CODE VARCHAR(10) NOT NULL PRIMARY KEY,
  NAME_CN      VARCHAR(100) NOT NULL,
  NAME_EN      VARCHAR(100),
  LANG_CODE    VARCHAR(10)
);

-- Holidays (IS_WORKDAY '0') and weekend days that are worked (IS_WORKDAY '1').
CREATE TABLE TBL_CONFIG_HOLIDAY (
  HOLIDAY_DATE DATE NOT NULL PRIMARY KEY,
  HOLIDAY_TYPE VARCHAR(50) NOT NULL,
  IS_WORKDAY   VARCHAR(1) NOT NULL DEFAULT '0'
);

CREATE TABLE TBL_CONFIG_FTP_ACCOUNT (
  ACCOUNT_ID   VARCHAR(20) NOT NULL PRIMARY KEY,
  DISPLAY_NAME VARCHAR(50),
  FTP_SERVER   VARCHAR(50),
  FTP_PORT     INTEGER,
  USER_NAME    VARCHAR(20),
  PASSWORD     VARCHAR(50)
);

-- Periodic tasks: STATE '1' enabled; IS_REAL_TIME_TASK '1' run by the web application
-- (RefreshTimerTask), '0' by the ScheduleTaskRunner program. TASK_PERIOD in seconds.
CREATE TABLE TBL_CONFIG_SCHEDULE_TASK (
  TASK_NAME         VARCHAR(100) NOT NULL PRIMARY KEY,
  TASK_TEXT         VARCHAR(200),
  TASK_CLASS_NAME   VARCHAR(200) NOT NULL,
  TASK_PERIOD       INTEGER NOT NULL,
  LAST_RUN_TIME     TIMESTAMP,
  SEARCH_URL        VARCHAR(500),
  STATE             VARCHAR(1) NOT NULL DEFAULT '1',
  IS_REAL_TIME_TASK VARCHAR(1) NOT NULL DEFAULT '1'
);

CREATE TABLE TBL_CONFIG_TEMPLATE (
  TEMPLATE_ID      VARCHAR(40) NOT NULL PRIMARY KEY,
  TEMPLATE_TYPE    VARCHAR(20),
  TEMPLATE_CODE    VARCHAR(32),
  TEMPLATE_NAME    VARCHAR(128),
  TEMPLATE_CONTENT VARCHAR(4000)
);

-- FTP accounts: every account the code names, all on this machine's FTP server (bin/services.sh).
INSERT INTO TBL_CONFIG_FTP_ACCOUNT (ACCOUNT_ID, DISPLAY_NAME, FTP_SERVER, FTP_PORT, USER_NAME, PASSWORD) VALUES
  ('workflow', 'Workflow definitions', '127.0.0.1', 2121, 'workflow', 'workflow'),
  ('form', 'Form files', '127.0.0.1', 2121, 'workflow', 'workflow'),
  ('import', 'Data import', '127.0.0.1', 2121, 'workflow', 'workflow'),
  ('export', 'Data export', '127.0.0.1', 2121, 'workflow', 'workflow'),
  ('notify', 'Notices', '127.0.0.1', 2121, 'workflow', 'workflow'),
  ('sendmail', 'Mail sent', '127.0.0.1', 2121, 'workflow', 'workflow'),
  ('recvmail', 'Mail received', '127.0.0.1', 2121, 'workflow', 'workflow'),
  ('report', 'Reports', '127.0.0.1', 2121, 'workflow', 'workflow'),
  ('repository', 'Knowledge repository', '127.0.0.1', 2121, 'workflow', 'workflow');

-- Parameters: the root, the types the code asks for and their values.
INSERT INTO TBL_CONFIG_PARAMS (PARAM_ID, PARAM_NAME, PARENT_ID, PARAM_ORDER, PARAM_CODE, PARAM_TYPE) VALUES
  ('0', 'Parameters', '-1', 0, NULL, '-1'),
  ('01', 'Logic', '0', 1, NULL, '0'),
  ('02', 'Gender', '0', 2, NULL, '0'),
  ('03', 'Operators', '0', 3, NULL, '0'),
  ('04', 'Customer level', '0', 4, NULL, '0'),
  ('05', 'Data types', '0', 5, NULL, '0'),
  ('06', 'Show types', '0', 6, NULL, '0'),
  ('07', 'Validation types', '0', 7, NULL, '0'),
  ('09', 'User levels', '0', 9, NULL, '0'),
  ('0C', 'Working hours', '0', 12, '08:00-18:00', '0'),
  ('0D', 'Task states', '0', 13, NULL, '0'),
  ('0F', 'Process instance states', '0', 15, NULL, '0'),
  ('0G', 'Days until a process instance expires', '0', 16, '90', '0'),
  ('0J', 'Inbound contact states', '0', 19, NULL, '0'),
  ('0K', 'Outbound contact states', '0', 20, NULL, '0'),
  ('0L', 'Contact types', '0', 21, NULL, '0'),
  ('0M', 'Contact directions', '0', 22, NULL, '0'),
  ('0P', 'Skill groups', '0', 25, NULL, '0'),
  ('0R', 'Access types', '0', 27, NULL, '0'),
  ('0S', 'User sites', '0', 28, NULL, '0'),
  ('0U', 'Process actions', '0', 30, NULL, '0'),
  ('0Y', 'Knowledge item states', '0', 34, NULL, '0'),
  ('0Z', 'User titles', '0', 35, NULL, '0'),
  ('10', 'Template types', '0', 36, NULL, '0'),
  ('12', 'Key formats', '0', 38, NULL, '0'),
  ('22', 'Campaign launch types', '0', 42, NULL, '0'),
  ('24', 'Campaign states', '0', 44, NULL, '0'),
  ('35', 'Report item show types', '0', 55, NULL, '0'),
  ('3A', 'Campaign types', '0', 56, NULL, '0'),
  ('40', 'Data update modes', '0', 60, NULL, '0'),
  ('42', 'Database types', '0', 62, NULL, '0'),
  ('43', 'Column types', '0', 63, NULL, '0'),
  ('44', 'Data source types', '0', 64, NULL, '0'),
  ('45', 'Launch modes', '0', 65, NULL, '0'),
  ('46', 'Launch frequencies', '0', 66, NULL, '0'),
  ('0101', 'And', '01', 1, '1', '01'), ('0102', 'Or', '01', 2, '2', '01'),
  ('0201', 'Unknown', '02', 1, '0', '02'), ('0202', 'Male', '02', 2, '1', '02'), ('0203', 'Female', '02', 3, '2', '02'),
  ('0301', 'Equal', '03', 1, 'equal', '03'), ('0302', 'Not equal', '03', 2, 'notEqual', '03'),
  ('0303', 'Greater than', '03', 3, 'greaterThan', '03'), ('0304', 'Greater or equal', '03', 4, 'greaterEqual', '03'),
  ('0305', 'Less than', '03', 5, 'lessThan', '03'), ('0306', 'Less or equal', '03', 6, 'lessEqual', '03'),
  ('0307', 'Includes', '03', 7, 'include', '03'), ('0308', 'Excludes', '03', 8, 'exclude', '03'),
  ('0309', 'In', '03', 9, 'in', '03'), ('030A', 'Between', '03', 10, 'between', '03'),
  ('0401', 'Normal', '04', 1, '1', '04'), ('0402', 'Silver', '04', 2, '2', '04'), ('0403', 'Gold', '04', 3, '3', '04'),
  ('0501', 'Text', '05', 1, 'text', '05'), ('0502', 'Number', '05', 2, 'number', '05'), ('0503', 'Date and time', '05', 3, 'datetime', '05'),
  ('0601', 'Text box', '06', 1, 'text', '06'), ('0602', 'Text area', '06', 2, 'textarea', '06'),
  ('0603', 'Drop-down list', '06', 3, 'select', '06'), ('0604', 'Radio buttons', '06', 4, 'radio', '06'),
  ('0605', 'Check boxes', '06', 5, 'checkbox', '06'), ('0606', 'Tree', '06', 6, 'tree', '06'),
  ('0607', 'Date', '06', 7, 'date', '06'), ('0608', 'Date and time', '06', 8, 'datetime', '06'),
  ('0609', 'File', '06', 9, 'file', '06'), ('060A', 'Rich text', '06', 10, 'kindeditor', '06'), ('060B', 'Link', '06', 11, 'url', '06'),
  ('0701', 'Number', '07', 1, 'number', '07'), ('0702', 'Money', '07', 2, 'money', '07'),
  ('0703', 'Date', '07', 3, 'date', '07'), ('0704', 'Date and time', '07', 4, 'datetime', '07'),
  ('0705', 'E-mail', '07', 5, 'email', '07'), ('0706', 'Mobile', '07', 6, 'mobile', '07'),
  ('0707', 'Phone', '07', 7, 'phone', '07'), ('0708', 'Post code', '07', 8, 'postCode', '07'),
  ('0709', 'IP address', '07', 9, 'ipAddress', '07'),
  ('0901', 'Agent', '09', 1, '1', '09'), ('0902', 'Supervisor', '09', 2, '5', '09'), ('0903', 'Administrator', '09', 3, '9', '09'),
  ('0D01', 'Waiting', '0D', 1, 'waiting', '0D'), ('0D02', 'Processing', '0D', 2, 'processing', '0D'),
  ('0D03', 'Appointed', '0D', 3, 'appoint', '0D'), ('0D04', 'Sent back', '0D', 4, 'backed', '0D'),
  ('0D05', 'Completed', '0D', 5, 'completed', '0D'), ('0D06', 'Canceled', '0D', 6, 'canceled', '0D'),
  ('0F01', 'Active', '0F', 1, 'active', '0F'), ('0F02', 'Inactive', '0F', 2, 'inactive', '0F'),
  ('0F03', 'Ended', '0F', 3, 'ended', '0F'), ('0F04', 'Canceled', '0F', 4, 'canceled', '0F'),
  ('0J01', 'Waiting', '0J', 1, 'waitProc', '0J'), ('0J02', 'Processed', '0J', 2, 'processed', '0J'), ('0J03', 'Abandoned', '0J', 3, 'abandoned', '0J'),
  ('0K01', 'Waiting for audit', '0K', 1, 'waitAudit', '0K'), ('0K02', 'Waiting to send', '0K', 2, 'waitSend', '0K'),
  ('0K03', 'Sending', '0K', 3, 'sending', '0K'), ('0K04', 'Sent', '0K', 4, 'successed', '0K'),
  ('0K05', 'Failed', '0K', 5, 'failed', '0K'), ('0K06', 'Sent back', '0K', 6, 'backed', '0K'),
  ('0L01', 'Call', '0L', 1, 'call', '0L'), ('0L02', 'E-mail', '0L', 2, 'email', '0L'),
  ('0L03', 'SMS', '0L', 3, 'sms', '0L'), ('0L04', 'Post', '0L', 4, 'post', '0L'),
  ('0M01', 'Inbound', '0M', 1, 'I', '0M'), ('0M02', 'Outbound', '0M', 2, 'O', '0M'),
  ('0P01', 'Sales', '0P', 1, 'sales', '0P'), ('0P02', 'Service', '0P', 2, 'service', '0P'),
  ('0R01', 'Read', '0R', 1, 'read', '0R'), ('0R02', 'Write', '0R', 2, 'write', '0R'),
  ('0S01', 'Head office', '0S', 1, '1', '0S'), ('0S02', 'Branch', '0S', 2, '2', '0S'),
  ('0U01', 'Approve', '0U', 1, 'approve', '0U'), ('0U02', 'Reject', '0U', 2, 'reject', '0U'),
  ('0Y01', 'Canceled', '0Y', 1, '0', '0Y'), ('0Y02', 'Draft', '0Y', 2, '1', '0Y'),
  ('0Y03', 'Published', '0Y', 3, '2', '0Y'), ('0Y04', 'Expired', '0Y', 4, '3', '0Y'),
  ('0Z01', 'Agent', '0Z', 1, '1', '0Z'), ('0Z02', 'Team leader', '0Z', 2, '2', '0Z'), ('0Z03', 'Manager', '0Z', 3, '3', '0Z'),
  ('1001', 'E-mail', '10', 1, 'email', '10'), ('1002', 'SMS', '10', 2, 'sms', '10'),
  ('1201', 'Sequence number', '12', 1, '0', '12'), ('1202', 'Date and sequence number', '12', 2, '1', '12'),
  ('2201', 'None', '22', 1, 'none', '22'), ('2202', 'Manual', '22', 2, 'manual', '22'),
  ('2203', 'Scheduled', '22', 3, 'schedule', '22'), ('2204', 'Cyclic', '22', 4, 'cycle', '22'),
  ('2401', 'Draft', '24', 1, '0', '24'), ('2402', 'Running', '24', 2, '1', '24'), ('2403', 'Stopped', '24', 3, '2', '24'),
  ('3501', 'Text box', '35', 1, 'text', '35'), ('3502', 'Drop-down list', '35', 2, 'select', '35'),
  ('3503', 'Radio buttons', '35', 3, 'radio', '35'), ('3504', 'Check boxes', '35', 4, 'checkbox', '35'),
  ('3505', 'Tree', '35', 5, 'tree', '35'), ('3506', 'Date', '35', 6, 'date', '35'), ('3507', 'Date and time', '35', 7, 'datetime', '35'),
  ('3A01', 'Outbound calls', '3A', 1, 'OB', '3A'), ('3A02', 'Direct mail', '3A', 2, 'DM', '3A'), ('3A03', 'SMS', '3A', 3, 'SMS', '3A'),
  ('4001', 'Overwrite', '40', 1, 'overlap', '40'), ('4002', 'Append', '40', 2, 'append', '40'),
  ('4003', 'Fill when empty', '40', 3, 'whenNull', '40'), ('4004', 'Special rule', '40', 4, 'specialRule', '40'),
  ('4201', 'PostgreSQL', '42', 1, 'postgresql', '42'), ('4202', 'SQL Server', '42', 2, 'sqlserver', '42'), ('4203', 'Oracle', '42', 3, 'oracle', '42'),
  ('4301', 'Text', '43', 1, 'text', '43'), ('4302', 'Number', '43', 2, 'number', '43'), ('4303', 'Date and time', '43', 3, 'datetime', '43'),
  ('4401', 'File', '44', 1, 'file', '44'), ('4402', 'Database', '44', 2, 'database', '44'),
  ('4501', 'Manual', '45', 1, 'manual', '45'), ('4502', 'Scheduled', '45', 2, 'schedule', '45'), ('4503', 'Cyclic', '45', 3, 'cycle', '45'),
  ('4601', 'Hourly', '46', 1, 'hourly', '46'), ('4602', 'Daily', '46', 2, 'daily', '46'),
  ('4603', 'Weekly', '46', 3, 'weekly', '46'), ('4604', 'Monthly', '46', 4, 'monthly', '46');

-- Regions: provinces (two characters of ID), their cities (four) and counties (six).
INSERT INTO TBL_CONFIG_REGION (REGION_ID, REGION_NAME, PARENT_ID, REGION_ORDER, REGION_CODE, IDD_CODE, DDD_CODE, POST_CODE, PHONE_LEN, OLD_PHONE_LEN) VALUES
  ('0', 'China', '-1', 0, 'CN', '86', NULL, NULL, NULL, NULL),
  ('01', '北京市', '0', 1, '北京', '86', '010', '100000', 8, 8),
  ('0101', '北京市', '01', 1, '北京', '86', '010', '100000', 8, 8),
  ('010101', '东城区', '0101', 1, '东城', '86', '010', '100010', 8, 8),
  ('010102', '海淀区', '0101', 2, '海淀', '86', '010', '100080', 8, 8),
  ('02', '广东省', '0', 2, '广东', '86', NULL, NULL, NULL, NULL),
  ('0201', '广州市', '02', 1, '广州', '86', '020', '510000', 8, 7),
  ('020101', '天河区', '0201', 1, '天河', '86', '020', '510630', 8, 7),
  ('0202', '深圳市', '02', 2, '深圳', '86', '0755', '518000', 8, 7),
  ('020201', '南山区', '0202', 1, '南山', '86', '0755', '518052', 8, 7),
  ('03', '上海市', '0', 3, '上海', '86', '021', '200000', 8, 8),
  ('0301', '上海市', '03', 1, '上海', '86', '021', '200000', 8, 8),
  ('030101', '浦东新区', '0301', 1, '浦东', '86', '021', '200120', 8, 8);

INSERT INTO TBL_CONFIG_COUNTRY_CODE (COUNTRY_CODE, NAME_CN, NAME_EN, LANG_CODE) VALUES
  ('CN', '中国', 'China', NULL),
  ('HK', '中国香港', 'Hong Kong', NULL),
  ('US', '美国', 'United States', NULL),
  ('GB', '英国', 'United Kingdom', NULL),
  ('JP', '日本', 'Japan', NULL),
  ('DE', '德国', 'Germany', NULL);

INSERT INTO TBL_CONFIG_HOLIDAY (HOLIDAY_DATE, HOLIDAY_TYPE, IS_WORKDAY) VALUES
  ('2027-01-01', 'New Year', '0'),
  ('2027-02-06', 'Spring Festival', '0'), ('2027-02-07', 'Spring Festival', '0'), ('2027-02-08', 'Spring Festival', '0'),
  ('2027-02-09', 'Spring Festival', '0'), ('2027-02-10', 'Spring Festival', '0'), ('2027-02-11', 'Spring Festival', '0'),
  ('2027-02-12', 'Spring Festival', '0'),
  ('2027-02-14', 'Spring Festival', '1'),
  ('2027-05-01', 'Labour Day', '0'),
  ('2027-10-01', 'National Day', '0'), ('2027-10-02', 'National Day', '0'), ('2027-10-03', 'National Day', '0'),
  ('2027-10-09', 'National Day', '1');

-- Schedule tasks: the workflow and campaign tasks have their rows in 40-bpm2.sql and
-- 50-campaign2.sql; the knowledge repository's check runs in ScheduleTaskRunner, in the hour after
-- midnight, and counts from its last run, so it starts with one.
INSERT INTO TBL_CONFIG_SCHEDULE_TASK (TASK_NAME, TASK_TEXT, TASK_CLASS_NAME, TASK_PERIOD, LAST_RUN_TIME, SEARCH_URL, STATE, IS_REAL_TIME_TASK) VALUES
  ('repositoryExpireItemCheck', 'Knowledge items past their expiry', 'com.garvatia.acrm.repository.scheduling.ExpireItemChecker', 3600, '2026-01-01 00:00:00', NULL, '1', '0');

INSERT INTO TBL_CONFIG_TEMPLATE (TEMPLATE_ID, TEMPLATE_TYPE, TEMPLATE_CODE, TEMPLATE_NAME, TEMPLATE_CONTENT) VALUES
  ('1', 'email', 'welcome', 'Welcome', 'Dear #{custName}, welcome. #{sysCurrentDate}'),
  ('2', 'sms', 'reminder', 'Reminder', 'Dear #{custName}, your appointment is on #{appointDate}.');
INSERT INTO SEQ_ALL (TABLE_NAME, SEQ_NAME, CURRVALUE) VALUES ('TBL_CONFIG_TEMPLATE', 'SEQ_CONFIG_TEMPLATE', 2);

-- The screens of this module.
INSERT INTO TBL_SYS_FUNCTIONS (FUNC_ID, FUNC_NAME, PARENT_ID, FUNC_ORDER, FUNC_CODE, FUNC_URL, IS_MENU, VIEW_TYPE, IMPL_TYPE) VALUES
  ('20', 'Configuration', '0', 20, 'config', NULL, '1', 6, 1),
  ('2001', 'Regions', '20', 1, 'config.region', '/commons/queryChildrens.action?tableCode=TBL_CONFIG_REGION&columnPrefix=REGION', '1', 7, 1),
  ('2002', 'Parameters', '20', 2, 'config.param', '/commons/queryChildrens.action?tableCode=TBL_CONFIG_PARAMS&columnPrefix=PARAM', '1', 7, 1),
  ('2003', 'Tree import', '20', 3, 'config.treeImport', '/acrm/commons/tree/TreeImport.jsp', '1', 7, 1),
  ('2004', 'FTP accounts', '20', 4, 'config.ftpAccount', '/config/ftpAccountList.action', '1', 7, 1),
  ('2005', 'Templates', '20', 5, 'config.template', '/config/templateList.action?operFlag=init', '1', 7, 1);
