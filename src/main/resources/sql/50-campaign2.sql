-- Campaigns (campaign2): campaigns, programs, tasks, quotas, data load rules and the data
-- extraction (segmentation) rules with their run modes and run logs.
CREATE TABLE CAMPAIGN2_DEFINITION (
  CAMPAIGN_ID VARCHAR(50) NOT NULL PRIMARY KEY,
  CREATE_TIME TIMESTAMP,
  CREATE_BY VARCHAR(50),
  UPDATE_TIME TIMESTAMP,
  UPDATE_BY VARCHAR(50),
  CAMPAIGN_NAME VARCHAR(200),
  CAMPAIGN_DESC TEXT,
  CAMPAIGN_STATUS VARCHAR(50),
  CAMPAIGN_PRIORITY INTEGER,
  DATA_LOAD_CONDITIONS TEXT,
  AVOID_HARASS_INTERVAL INTEGER,
  AVOID_HARASS_STATUS VARCHAR(50),
  EXCLUDE_CAMPAIGNS TEXT,
  IS_AUTO_DEDUP_TASK VARCHAR(50),
  LAUNCH_TYPE VARCHAR(50),
  QUOTA_PERCENT INTEGER,
  QUOTA_STATUS VARCHAR(50),
  QUOTA_COLUMNS TEXT,
  IS_AUTO_ASSIGN_TASK VARCHAR(50),
  CAMPAIGN_PROGRAM_ID BIGINT,
  SURVEY_FORM_ID BIGINT,
  QA_FORM_ID BIGINT,
  DATA_FORM_ID BIGINT,
  LAYOUT_ID BIGINT,
  EXPORT_CONFIG_ID BIGINT,
  SURVEY_EXPAND_CLS VARCHAR(200),
  PRE_GEN_TASK_EXPAND_CLS VARCHAR(200),
  POST_GEN_TASK_EXPAND_CLS VARCHAR(200),
  MAX_CALL_TIMES INTEGER,
  CAMPAIGN_TYPE VARCHAR(50),
  TEMPLATE_ID VARCHAR(50),
  DM_PACK_ID BIGINT
);

CREATE TABLE CAMPAIGN2_TASK_STATUS (
  STATUS_CODE VARCHAR(50) NOT NULL PRIMARY KEY,
  CREATE_TIME TIMESTAMP,
  CREATE_BY VARCHAR(50),
  UPDATE_TIME TIMESTAMP,
  UPDATE_BY VARCHAR(50),
  STATUS_ORDER INTEGER,
  IS_ENABLED VARCHAR(50),
  IS_FINAL VARCHAR(50),
  AUTO_APPOINT VARCHAR(50),
  APPOINT_INTERVAL INTEGER,
  INTERVAL_UNIT VARCHAR(50),
  STATUS_NAME_CN VARCHAR(200),
  STATUS_NAME_EN VARCHAR(200)
);

CREATE TABLE CAMPAIGN2_QUOTA_LIST (
  QUOTA_ID VARCHAR(50) NOT NULL PRIMARY KEY,
  CREATE_TIME TIMESTAMP,
  CREATE_BY VARCHAR(50),
  UPDATE_TIME TIMESTAMP,
  UPDATE_BY VARCHAR(50),
  CAMPAIGN_ID VARCHAR(50),
  QUOTA_KEY TEXT,
  DATA_AMOUNT INTEGER,
  QUOTA_AMOUNT INTEGER,
  QUOTA_FINISHED INTEGER,
  QUOTA_RESERVED INTEGER,
  BATCH_NUM VARCHAR(50)
);

CREATE TABLE CAMPAIGN2_TASK (
  TASK_ID VARCHAR(50) NOT NULL PRIMARY KEY,
  CREATE_TIME TIMESTAMP,
  CREATE_BY VARCHAR(50),
  UPDATE_TIME TIMESTAMP,
  UPDATE_BY VARCHAR(50),
  CAMPAIGN_ID VARCHAR(50),
  CUST_ID VARCHAR(50),
  DATA_ID VARCHAR(50),
  USER_ID VARCHAR(50),
  TASK_STATUS VARCHAR(50),
  TASK_TYPE VARCHAR(50),
  IS_ENABLED VARCHAR(50),
  QUOTA_KEY TEXT,
  BATCH_NUM VARCHAR(50),
  CALL_COUNT INTEGER,
  NEXT_CALLTIME TIMESTAMP,
  LAST_CALLTIME TIMESTAMP,
  LAST_START_TIME TIMESTAMP,
  QA_RESULT VARCHAR(50),
  REMARK TEXT,
  INTERACTION_ID VARCHAR(50)
);

CREATE TABLE CAMPAIGN2_TASK_LOG (
  LOG_ID VARCHAR(50) NOT NULL PRIMARY KEY,
  TASK_ID VARCHAR(50),
  ACTION_TIME TIMESTAMP,
  ACTION_TYPE VARCHAR(50),
  ACTION_BY VARCHAR(50),
  BEFORE_STATE VARCHAR(50),
  AFTER_STATE VARCHAR(50),
  REMARK TEXT,
  NEXT_CALLTIME TIMESTAMP,
  INTERACTION_ID VARCHAR(50)
);

CREATE TABLE CAMPAIGN2_TASK_HISTORY (
  ID BIGINT NOT NULL PRIMARY KEY,
  CREATE_TIME TIMESTAMP,
  CREATE_BY VARCHAR(50),
  UPDATE_TIME TIMESTAMP,
  UPDATE_BY VARCHAR(50),
  BATCH_NUM VARCHAR(50),
  CAMPAIGN_ID VARCHAR(50),
  TASK_ID VARCHAR(50),
  CUST_ID VARCHAR(50),
  DATA_ID BIGINT,
  TABLE_CODE VARCHAR(200),
  GEN_STATE VARCHAR(50),
  ERROR_MSG TEXT
);

CREATE TABLE CAMPAIGN2_DATALOAD_RULE (
  RULE_ID VARCHAR(50) NOT NULL PRIMARY KEY,
  CAMPAIGN_ID VARCHAR(50),
  RULE_DESC TEXT,
  DURA_TYPE VARCHAR(50),
  DURA_VALUE INTEGER
);

CREATE TABLE CAMPAIGN2_DATALOAD_CONDITION (
  CONDITION_ID VARCHAR(50) NOT NULL PRIMARY KEY,
  RULE_ID VARCHAR(50),
  SEQ_NUM INTEGER,
  TABLE_CODE VARCHAR(200),
  CONN_SYMBOL VARCHAR(50),
  COLUMN_CODE VARCHAR(200),
  OPERATOR VARCHAR(50),
  COLUMN_VALUE TEXT
);

CREATE TABLE CAM_PROGRAM (
  ID BIGINT NOT NULL PRIMARY KEY,
  PROG_NAME VARCHAR(200),
  PROG_TARGET TEXT,
  PROG_DESC TEXT,
  START_TIME TIMESTAMP,
  END_TIME TIMESTAMP,
  CREATE_TIME TIMESTAMP,
  CREATE_BY VARCHAR(50),
  UPDATE_TIME TIMESTAMP,
  UPDATE_BY VARCHAR(50)
);

CREATE TABLE CAM_SEGC_TABLE (
  ID BIGINT NOT NULL PRIMARY KEY,
  TABLE_ID BIGINT,
  CREATE_TIME TIMESTAMP,
  CREATE_BY VARCHAR(50),
  UPDATE_TIME TIMESTAMP,
  UPDATE_BY VARCHAR(50)
);

CREATE TABLE CAM_SEGC_ITEM (
  ID BIGINT NOT NULL PRIMARY KEY,
  FIELD_ID BIGINT,
  SEQ_NUM INTEGER,
  CREATE_TIME TIMESTAMP,
  CREATE_BY VARCHAR(50),
  UPDATE_TIME TIMESTAMP,
  UPDATE_BY VARCHAR(50),
  SEGC_TABLE_ID BIGINT
);

CREATE TABLE CAM_SEGC_CUST_RULE (
  ID BIGINT NOT NULL PRIMARY KEY,
  CREATE_TIME TIMESTAMP,
  CREATE_BY VARCHAR(50),
  UPDATE_TIME TIMESTAMP,
  UPDATE_BY VARCHAR(50),
  SEQ_NUM INTEGER,
  CAMPAIGN_ID VARCHAR(50),
  CRITERIA_ID BIGINT,
  OPERATOR VARCHAR(50),
  REF_VALUES TEXT,
  CONNECTOR VARCHAR(50),
  RULE_TYPE VARCHAR(50),
  IS_MANUAL_IN INTEGER,
  RUN_SQL TEXT
);

CREATE TABLE CAM_SEG_ACTIVITY_RULE (
  ID BIGINT NOT NULL PRIMARY KEY,
  CREATE_TIME TIMESTAMP,
  CREATE_BY VARCHAR(50),
  UPDATE_TIME TIMESTAMP,
  UPDATE_BY VARCHAR(50),
  SEQ_NUM INTEGER,
  CAMPAIGN_ID VARCHAR(50),
  REF_CCAMPAIGN_ID VARCHAR(50),
  TIME_FORMAT VARCHAR(50),
  FROM_TIME VARCHAR(50),
  TO_TIME VARCHAR(50),
  INTER_CHAN VARCHAR(50),
  INTER_DIR VARCHAR(50),
  INTER_STATUS VARCHAR(50),
  CONNECTOR VARCHAR(50),
  RUN_SQL TEXT,
  IS_ATTENDED VARCHAR(50)
);

CREATE TABLE CAM_SEGC_RULE_RUN_LOG (
  ID BIGINT NOT NULL PRIMARY KEY,
  RUN_TIME TIMESTAMP,
  RUN_MODE VARCHAR(50),
  RUN_BY VARCHAR(50),
  CAMPAIGN_ID VARCHAR(50),
  GROUP_SIZE INTEGER,
  RUN_STATE VARCHAR(50),
  ERROR_MSG TEXT
);

CREATE TABLE CAM_SEGC_RULE_RUN_SQL (
  ID BIGINT NOT NULL PRIMARY KEY,
  RUN_TIME TIMESTAMP,
  RUN_BY VARCHAR(50),
  SEQ_NUM INTEGER,
  LOG_ID BIGINT,
  RULE_TYPE INTEGER,
  RULE_ID BIGINT,
  SQL_CONTENT TEXT,
  GROUP_SIZE INTEGER,
  RUN_STATE VARCHAR(50),
  ERROR_MSG TEXT
);

CREATE TABLE CAM_SEGC_RULE_RUNMODE (
  ID BIGINT NOT NULL PRIMARY KEY,
  CREATE_TIME TIMESTAMP,
  CREATE_BY VARCHAR(50),
  UPDATE_TIME TIMESTAMP,
  UPDATE_BY VARCHAR(50),
  CAMPAIGN_ID VARCHAR(50),
  LAUNCH_MODE VARCHAR(50),
  LAUNCH_TIME VARCHAR(50),
  LAUNCH_FREQ VARCHAR(50)
);

-- Task results a campaign's outbound calls take (Campaign2StatusListHandler).
CREATE TABLE CAMPAIGN2_OB_STATUS (
  STATUS_CODE VARCHAR(50) NOT NULL PRIMARY KEY,
  STATUS_NAME VARCHAR(200),
  STATUS_ORDER INTEGER
);

-- Interactions (calls, mails, messages) made for a task (InteractionTaskRela2Bean).
CREATE TABLE IF NOT EXISTS TBL_INTERACTION_TASK_RELA (
  INTERACTION_ID VARCHAR(50) NOT NULL,
  TASK_ID VARCHAR(50) NOT NULL,
  PRIMARY KEY (INTERACTION_ID, TASK_ID)
);

-- Sets the quota of one quota key of a campaign; returns the number of quotas changed.
CREATE FUNCTION usp_QuotaSynModify(p_campaign_id VARCHAR, p_quota_key VARCHAR, p_value VARCHAR) RETURNS INTEGER AS $$
DECLARE
  n INTEGER;
BEGIN
  UPDATE CAMPAIGN2_QUOTA_LIST SET QUOTA_AMOUNT = CAST(p_value AS INTEGER), UPDATE_TIME = now()
   WHERE CAMPAIGN_ID = p_campaign_id AND QUOTA_KEY = p_quota_key;
  GET DIAGNOSTICS n = ROW_COUNT;
  RETURN n;
END;
$$ LANGUAGE plpgsql;

-- Deletes a campaign with its tasks, task logs and quotas (Campaign2DaoJdbc.deleteCampaign).
CREATE FUNCTION drop_campaign_table(p_campaign_id VARCHAR) RETURNS VOID AS $$
BEGIN
  DELETE FROM CAMPAIGN2_TASK_LOG WHERE TASK_ID IN (SELECT TASK_ID FROM CAMPAIGN2_TASK WHERE CAMPAIGN_ID = p_campaign_id);
  DELETE FROM CAMPAIGN2_TASK WHERE CAMPAIGN_ID = p_campaign_id;
  DELETE FROM CAMPAIGN2_QUOTA_LIST WHERE CAMPAIGN_ID = p_campaign_id;
  DELETE FROM CAMPAIGN2_DATALOAD_CONDITION WHERE RULE_ID IN (SELECT RULE_ID FROM CAMPAIGN2_DATALOAD_RULE WHERE CAMPAIGN_ID = p_campaign_id);
  DELETE FROM CAMPAIGN2_DATALOAD_RULE WHERE CAMPAIGN_ID = p_campaign_id;
  DELETE FROM CAMPAIGN2_DEFINITION WHERE CAMPAIGN_ID = p_campaign_id;
END;
$$ LANGUAGE plpgsql;

-- The campaign task statuses ApplicationInit loads (Campaign2Constants.Task_Status_*).
INSERT INTO CAMPAIGN2_TASK_STATUS (STATUS_CODE, STATUS_ORDER, IS_ENABLED, IS_FINAL, AUTO_APPOINT, APPOINT_INTERVAL, INTERVAL_UNIT, STATUS_NAME_CN, STATUS_NAME_EN, CREATE_TIME, CREATE_BY) VALUES
 ('0', 1, '1', '1', '0', NULL, NULL, '作废', 'Canceled', now(), 'admin'),
 ('1', 2, '1', '0', '0', NULL, NULL, '未分配', 'Not assigned', now(), 'admin'),
 ('2', 3, '1', '0', '0', NULL, NULL, '已分配', 'Assigned', now(), 'admin'),
 ('3', 4, '1', '0', '0', NULL, NULL, '已开始', 'Started', now(), 'admin'),
 ('7', 5, '1', '0', '0', NULL, NULL, '转移', 'Transferred', now(), 'admin'),
 ('10', 6, '1', '1', '0', NULL, NULL, '成功', 'Succeeded', now(), 'admin'),
 ('11', 7, '1', '0', '1', 1, 'day', '预约', 'Appointed', now(), 'admin');

INSERT INTO CAMPAIGN2_OB_STATUS (STATUS_CODE, STATUS_NAME, STATUS_ORDER) VALUES
 ('1', 'Reached', 1), ('2', 'No answer', 2), ('3', 'Busy', 3), ('4', 'Wrong number', 4);

-- Menu: the campaign screens.
INSERT INTO TBL_SYS_FUNCTIONS (FUNC_ID, FUNC_NAME, PARENT_ID, FUNC_ORDER, FUNC_CODE, FUNC_URL, IS_MENU, VIEW_TYPE, IMPL_TYPE) VALUES
 ('50', 'Campaigns', '0', 50, 'campaign2', NULL, '1', 6, 1),
 ('5001', 'Programs', '50', 1, 'campaign2.program', '/campaign2/initCamProgramSearch.action', '1', 7, 1),
 ('5002', 'Campaigns', '50', 2, 'campaign2.campaign', '/campaign2/initCampaignSearch.action', '1', 7, 1),
 ('5003', 'Campaign tasks', '50', 3, 'campaign2.task', '/campaign2/taskList.action?operFlag=init&entrance=menu', '1', 7, 1),
 ('5004', 'Appointments due', '50', 4, 'campaign2.dueTask', '/campaign2/personnalDueTimeTaskList.action', '1', 7, 1),
 ('5005', 'Extraction tables', '50', 5, 'campaign2.segcTable', '/campaign2/relationTableLoad.action', '1', 7, 1),
 ('5006', 'Extraction columns', '50', 6, 'campaign2.segcColumn', '/campaign2/columnsLoad.action', '1', 7, 1),
 ('5007', 'Extraction items', '50', 7, 'campaign2.segcItem', '/campaign2/queryConfig.action?operFlag=list', '1', 7, 1);

-- Scheduled tasks: the three counters of the online users' tasks run in the web application,
-- the creation of tasks from the campaigns' data load rules in the ScheduleTaskRunner program.
INSERT INTO TBL_CONFIG_SCHEDULE_TASK (TASK_NAME, TASK_TEXT, TASK_CLASS_NAME, TASK_PERIOD, SEARCH_URL, STATE, IS_REAL_TIME_TASK) VALUES
 ('campaign2PersonnalNewTask', 'New campaign tasks', 'com.garvatia.acrm.campaign2.scheduling.PersonnalNewCampaignTaskRefresh', 60, '/campaign2/taskList.action?taskStatus=2', '1', '1'),
 ('campaign2PersonnalDuetimeTask', 'Campaign appointments due', 'com.garvatia.acrm.campaign2.scheduling.PersonnalDuetimeCampaignTaskRefresh', 60, '/campaign2/personnalDueTimeTaskList.action', '1', '1'),
 ('campaign2PoolNewTask', 'Campaign tasks in the pool', 'com.garvatia.acrm.campaign2.scheduling.PoolNewCampaignTaskRefresh', 60, '/campaign2/taskList.action?taskStatus=1', '1', '1'),
 ('campaign2ManualCreateTask', 'Campaign tasks from data load rules', 'com.garvatia.acrm.campaign2.scheduling.CampaignTaskManualCreateTask', 3600, NULL, '1', '0');

-- The customer master the campaigns draw their customers from (TBL_CUSTOMER, as the code's SQL
-- names it), declared as a dynamic table so that the extraction rules can read its fields; made
-- here only when no other module's file made it first.
CREATE TABLE IF NOT EXISTS TBL_CUSTOMER (
  CUST_ID VARCHAR(40) NOT NULL PRIMARY KEY,
  CREATE_TIME TIMESTAMP, CREATE_BY VARCHAR(40), UPDATE_TIME TIMESTAMP, UPDATE_BY VARCHAR(40),
  NAME VARCHAR(100), GENDER VARCHAR(10), MOBILE_NO VARCHAR(32), COUNTRY VARCHAR(40), PROVINCE VARCHAR(40),
  CITY VARCHAR(40), COUNTY VARCHAR(40), ADDRESS VARCHAR(200), ZIP_CODE VARCHAR(10), ADDR_STATE VARCHAR(1), DM_STATE VARCHAR(1), BATCH_NUM VARCHAR(40)
);
INSERT INTO DFL2_TABLE (ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, IS_ENABLED, SEQ_NUM, TABLE_CODE, TABLE_NAME, SEQ_NAME, SEQ_TYPE, PK_FORMAT, PK_FIELD_ID, TABLE_TYPE)
  SELECT 50001, now(), 'admin', now(), 'admin', '1', 50001, 'TBL_CUSTOMER', 'Customers', 'SEQ_TBL_CUSTOMER', '0', 1, 50001, 'entity'
   WHERE NOT EXISTS (SELECT 1 FROM DFL2_TABLE WHERE TABLE_CODE = 'TBL_CUSTOMER');
INSERT INTO DFL2_TABLE_FIELD (ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, IS_ENABLED, SEQ_NUM, FIELD_CODE, FIELD_NAME, DATA_TYPE, FIELD_LENGTH, DECIMAL_LENGTH, IS_MANDATORY, SHOW_TYPE, VALIDATE_TYPE, IS_VIRTUAL, REF_TABLE_CODE, REF_RELA_FIELD_CODE, TABLE_ID)
  SELECT f.* FROM (VALUES
  (50001, now(), 'admin', now(), 'admin', '1', 1, 'CUST_ID', 'Customer ID', 'text', 40, 0, '1', 'text', '0', '0', NULL, NULL, 50001),
  (50002, now(), 'admin', now(), 'admin', '1', 2, 'NAME', 'Name', 'text', 100, 0, '0', 'text', '0', '0', NULL, NULL, 50001),
  (50003, now(), 'admin', now(), 'admin', '1', 3, 'GENDER', 'Gender', 'text', 10, 0, '0', 'text', '0', '0', NULL, NULL, 50001),
  (50004, now(), 'admin', now(), 'admin', '1', 4, 'MOBILE_NO', 'Mobile', 'text', 32, 0, '0', 'text', '0', '0', NULL, NULL, 50001),
  (50005, now(), 'admin', now(), 'admin', '1', 5, 'PROVINCE', 'Province', 'text', 40, 0, '0', 'text', '0', '0', NULL, NULL, 50001),
  (50006, now(), 'admin', now(), 'admin', '1', 6, 'CITY', 'City', 'text', 40, 0, '0', 'text', '0', '0', NULL, NULL, 50001),
  (50007, now(), 'admin', now(), 'admin', '1', 7, 'ADDRESS', 'Address', 'text', 200, 0, '0', 'text', '0', '0', NULL, NULL, 50001),
  (50008, now(), 'admin', now(), 'admin', '1', 8, 'ZIP_CODE', 'Zip code', 'text', 10, 0, '0', 'text', '0', '0', NULL, NULL, 50001),
  (50009, now(), 'admin', now(), 'admin', '1', 9, 'BATCH_NUM', 'Batch', 'text', 40, 0, '0', 'text', '0', '0', NULL, NULL, 50001)
  ) AS f(ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, IS_ENABLED, SEQ_NUM, FIELD_CODE, FIELD_NAME, DATA_TYPE, FIELD_LENGTH, DECIMAL_LENGTH, IS_MANDATORY, SHOW_TYPE, VALIDATE_TYPE, IS_VIRTUAL, REF_TABLE_CODE, REF_RELA_FIELD_CODE, TABLE_ID)
   WHERE EXISTS (SELECT 1 FROM DFL2_TABLE WHERE ID = 50001);
-- Their English names, which the search of the extraction items reads.
UPDATE DFL2_TABLE_FIELD SET FIELD_NAME_EN = FIELD_NAME WHERE TABLE_ID = 50001 AND FIELD_NAME_EN IS NULL;

-- The campaign tasks as a dynamic table: the export configuration made when a campaign is enabled
-- (DefineAction.campaignEnable) starts from it, so that the task list can be exported.
INSERT INTO DFL2_TABLE (ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, IS_ENABLED, SEQ_NUM, TABLE_CODE, TABLE_NAME, TABLE_NAME_EN, PK_FIELD_ID, TABLE_TYPE) VALUES
  (50002, now(), 'admin', now(), 'admin', '1', 50002, 'CAMPAIGN2_TASK', 'Campaign tasks', 'Campaign tasks', 50101, 'entity');
INSERT INTO DFL2_TABLE_FIELD (ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, IS_ENABLED, SEQ_NUM, FIELD_CODE, FIELD_NAME, FIELD_NAME_EN, DATA_TYPE, FIELD_LENGTH, DECIMAL_LENGTH, IS_MANDATORY, SHOW_TYPE, VALIDATE_TYPE, IS_VIRTUAL, TABLE_ID) VALUES
  (50101, now(), 'admin', now(), 'admin', '1', 1, 'TASK_ID', 'Task', 'Task', 'text', 50, 0, '1', 'text', '0', '0', 50002),
  (50102, now(), 'admin', now(), 'admin', '1', 2, 'CAMPAIGN_ID', 'Campaign', 'Campaign', 'text', 50, 0, '0', 'text', '0', '0', 50002),
  (50103, now(), 'admin', now(), 'admin', '1', 3, 'CUST_ID', 'Customer', 'Customer', 'text', 50, 0, '0', 'text', '0', '0', 50002),
  (50104, now(), 'admin', now(), 'admin', '1', 4, 'USER_ID', 'User', 'User', 'text', 50, 0, '0', 'text', '0', '0', 50002),
  (50105, now(), 'admin', now(), 'admin', '1', 5, 'TASK_STATUS', 'Status', 'Status', 'text', 50, 0, '0', 'text', '0', '0', 50002),
  (50106, now(), 'admin', now(), 'admin', '1', 6, 'IS_ENABLED', 'Enabled', 'Enabled', 'text', 50, 0, '0', 'text', '0', '0', 50002),
  (50107, now(), 'admin', now(), 'admin', '1', 7, 'BATCH_NUM', 'Batch', 'Batch', 'text', 50, 0, '0', 'text', '0', '0', 50002),
  (50108, now(), 'admin', now(), 'admin', '1', 8, 'CALL_COUNT', 'Calls', 'Calls', 'number', 10, 0, '0', 'text', 'number', '0', 50002),
  (50109, now(), 'admin', now(), 'admin', '1', 9, 'NEXT_CALLTIME', 'Next call', 'Next call', 'datetime', 19, 0, '0', 'text', '0', '0', 50002),
  (50110, now(), 'admin', now(), 'admin', '1', 10, 'LAST_CALLTIME', 'Last call', 'Last call', 'datetime', 19, 0, '0', 'text', '0', '0', 50002),
  (50111, now(), 'admin', now(), 'admin', '1', 11, 'REMARK', 'Remark', 'Remark', 'text', 4000, 0, '0', 'text', '0', '0', 50002);
