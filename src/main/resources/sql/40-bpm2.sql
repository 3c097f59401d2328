-- Workflow (bpm2): process definitions, their screen actions, instances, tasks and task logs.

CREATE TABLE TBL_BPM_DEFINITION (
  DEF_KEY          VARCHAR(32) NOT NULL PRIMARY KEY,
  DEF_TEXT         VARCHAR(200),
  VERSION_NO       INTEGER,
  DEF_FILE         VARCHAR(200),
  DEPLOY_TIME      TIMESTAMP,
  DEPLOY_USER_ID   VARCHAR(32),
  STATUS           VARCHAR(16),
  DEF_ORDER        INTEGER,
  IS_STAND_ALONE   VARCHAR(8),
  AUTO_COPY        VARCHAR(8),
  QA_FORM_ID       BIGINT,
  DATA_FORM_CODE   VARCHAR(64),
  DATA_FORM_ID     BIGINT,
  EXPORT_CONFIG_ID BIGINT
);

CREATE TABLE TBL_BPM_DEFINITION_ACTION (
  ACTION_ID   VARCHAR(100) NOT NULL PRIMARY KEY,
  DEF_KEY     VARCHAR(32),
  ACTION_NAME VARCHAR(64),
  ACTION_TEXT VARCHAR(200),
  INST_STATE  VARCHAR(16),
  ACTION_URL  VARCHAR(500),
  ACTION_JS   VARCHAR(2000)
);

CREATE TABLE TBL_BPM_INSTANCE (
  INST_ID        VARCHAR(16) NOT NULL PRIMARY KEY,
  DEF_KEY        VARCHAR(32),
  CUST_ID        VARCHAR(32),
  PRIORITY       VARCHAR(16),
  INST_STATE     VARCHAR(16),
  START_TIME     TIMESTAMP,
  END_TIME       TIMESTAMP,
  SUPER_INSTID   VARCHAR(16),
  CUR_NODE_NAME  VARCHAR(64),
  CREATE_BY      VARCHAR(32),
  UPDATE_TIME    TIMESTAMP,
  UPDATE_BY      VARCHAR(32),
  QA_RESULT      VARCHAR(16),
  CUST_REQ_TIMES INTEGER,
  INST_SOURCE    VARCHAR(32),
  ACTIVITY_ID    VARCHAR(32),
  BATCH_NUM      VARCHAR(32)
);

CREATE TABLE TBL_BPM_TASK (
  TASK_ID               VARCHAR(16) NOT NULL PRIMARY KEY,
  SUPER_TASK_ID         VARCHAR(16),
  DEF_KEY               VARCHAR(32),
  INST_ID               VARCHAR(16),
  NODE_NAME             VARCHAR(64),
  NODE_TEXT             VARCHAR(200),
  TASK_STATE            VARCHAR(16),
  START_TIME            TIMESTAMP,
  END_TIME              TIMESTAMP,
  CREATE_BY             VARCHAR(32),
  ACCEPT_TIME           TIMESTAMP,
  ACCEPTOR              VARCHAR(32),
  DUE_TIME              TIMESTAMP,
  EXP_TIME              TIMESTAMP,
  LEAVE_TRANSITION_NAME VARCHAR(64),
  LEAVE_TRANSITION_TEXT VARCHAR(200),
  TASK_MEMO             VARCHAR(2000),
  ASSIGN_TYPE           VARCHAR(16),
  ASSIGN_EXPR           VARCHAR(500),
  ASSIGN_EXCEPT         VARCHAR(500),
  USER_LEVEL            INTEGER,
  CUST_ID               VARCHAR(32),
  PRIORITY              VARCHAR(16),
  TASK_TYPE             VARCHAR(32),
  FORM_ID               BIGINT,
  LAYOUT_ID             BIGINT,
  BUSI_STATE            VARCHAR(32),
  CALL_COUNT            INTEGER,
  MAX_CALL_COUNT        INTEGER,
  LAST_CALL_TIME        TIMESTAMP
);

CREATE TABLE TBL_BPM_TASK_LOG (
  ID           VARCHAR(16) NOT NULL PRIMARY KEY,
  TASK_ID      VARCHAR(16),
  ACTION_TIME  TIMESTAMP,
  ACTION_BY    VARCHAR(32),
  ACTION_TYPE  VARCHAR(32),
  BEFORE_STATE VARCHAR(16),
  AFTER_STATE  VARCHAR(16),
  TASK_MEMO    VARCHAR(2000),
  DUE_TIME     TIMESTAMP
);

-- Menu: the workflow screens.
INSERT INTO TBL_SYS_FUNCTIONS (FUNC_ID, FUNC_NAME, PARENT_ID, FUNC_ORDER, FUNC_CODE, FUNC_URL, IS_MENU, VIEW_TYPE, IMPL_TYPE) VALUES
  ('40', 'Workflow', '0', 40, 'bpm2', NULL, '1', 6, 1),
  ('4001', 'Process definitions', '40', 1, 'bpm2.definitionList', '/bpm2/definitionList.action', '1', 7, 1),
  ('4002', 'Start a process', '40', 2, 'bpm2.startInstance', '/bpm2/definitionList.action?operFlag=createInstance', '1', 7, 1),
  ('4003', 'My tasks', '40', 3, 'bpm2.personnalTasks', '/bpm2/searchPersonnalActiveTasks.action?operFlag=init&entrance=menu', '1', 7, 1),
  ('4004', 'My due tasks', '40', 4, 'bpm2.personnalDuetimeTasks', '/bpm2/searchPersonnalDuetimeTasks.action', '1', 7, 1),
  ('4005', 'My overdue tasks', '40', 5, 'bpm2.personnalOvertimeTasks', '/bpm2/searchPersonnalOvertimeTasks.action', '1', 7, 1),
  ('4006', 'Pool tasks', '40', 6, 'bpm2.poolTasks', '/bpm2/searchPoolActiveTasks.action?operFlag=init&entrance=menu', '1', 7, 1),
  ('4007', 'Pool due tasks', '40', 7, 'bpm2.poolDuetimeTasks', '/bpm2/searchPoolDuetimeTasks.action', '1', 7, 1),
  ('4008', 'Pool overdue tasks', '40', 8, 'bpm2.poolOvertimeTasks', '/bpm2/searchPoolOvertimeTasks.action', '1', 7, 1),
  ('4009', 'Instances', '40', 9, 'bpm2.searchInsts', '/bpm2/searchInsts.action?operFlag=init&entrance=menu', '1', 7, 1);

-- Periodic tasks, run by the web application (they read its process cache and online users).
INSERT INTO TBL_CONFIG_SCHEDULE_TASK (TASK_NAME, TASK_TEXT, TASK_CLASS_NAME, TASK_PERIOD, SEARCH_URL, STATE, IS_REAL_TIME_TASK) VALUES
  ('bpm2InstanceOvertimeCheck', 'Overdue workflow tasks', 'com.garvatia.acrm.bpm2.scheduling.BPMInstanceOvertimeCheck', 300, NULL, '1', '1'),
  ('bpm2PersonnalBackedTask', 'Tasks sent back to me', 'com.garvatia.acrm.bpm2.scheduling.PersonnalBackedTaskRefresh', 60, '/bpm2/searchPersonnalActiveTasks.action?taskState=backed', '1', '1'),
  ('bpm2PersonnalDuetimeTask', 'My due campaign tasks', 'com.garvatia.acrm.bpm2.scheduling.PersonnalDuetimeCampaignTaskRefresh', 60, '/campaign2/personnalDueTimeTaskList.action', '1', '1'),
  ('bpm2PoolWaitingTask', 'Waiting pool tasks', 'com.garvatia.acrm.bpm2.scheduling.PoolWaitingTaskRefresh', 60, '/bpm2/searchPoolActiveTasks.action?taskState=waiting', '1', '1');

-- Parameters: process classes (0E); the task and instance states and the action names stand in 20-config.sql.
INSERT INTO TBL_CONFIG_PARAMS (PARAM_ID, PARAM_NAME, PARENT_ID, PARAM_ORDER, PARAM_CODE, PARAM_TYPE) VALUES
  ('0E', 'Process classes', '0', 14, NULL, '0'),
  ('0E01', 'Service requests', '0E', 1, 'service', '0E');

-- The sample processes (seed data): their definition files stand on the FTP account workflow
-- (src/main/ftp/), and they are deployed, so ApplicationInit loads them at start. Both keep their
-- case data in BPM_DATA_SAMPLE, described to the form designer (dfl2) below.
INSERT INTO TBL_BPM_DEFINITION (DEF_KEY, DEF_TEXT, VERSION_NO, DEF_FILE, DEPLOY_TIME, DEPLOY_USER_ID, STATUS, DEF_ORDER, IS_STAND_ALONE, DATA_FORM_CODE) VALUES
  ('sample', 'Sample customer request', 1, 'sample.1.xml', now(), 'admin', 'active', 1, '1', 'BPM_DATA_SAMPLE'),
  ('sampleSub', 'Sample second check', 1, 'sampleSub.1.xml', now(), 'admin', 'active', 2, '0', 'BPM_DATA_SAMPLE');
INSERT INTO TBL_SYS_USER_BUSINESSES (USER_ID, BUSI_KEY, BUSI_TYPE) VALUES ('admin', 'sample', 'bpm2'), ('admin', 'sampleSub', 'bpm2'), ('admin', '40001', 'formGroup');

CREATE TABLE BPM_DATA_SAMPLE (
  ID          VARCHAR(16) NOT NULL PRIMARY KEY,
  CREATE_TIME TIMESTAMP NOT NULL,
  CREATE_BY   VARCHAR(32) NOT NULL,
  UPDATE_TIME TIMESTAMP NOT NULL,
  UPDATE_BY   VARCHAR(32) NOT NULL,
  BATCH_NUM   VARCHAR(16),
  CUST_ID     VARCHAR(32),
  INST_ID     VARCHAR(16) REFERENCES TBL_BPM_INSTANCE(INST_ID) ON DELETE CASCADE,
  TASK_ID     VARCHAR(16),
  REMARK      VARCHAR(255),
  SENDTYPE    VARCHAR(8),
  AMOUNT      BIGINT,
  GRADE       VARCHAR(20),
  MOBILE      VARCHAR(32),
  EMAIL       VARCHAR(100),
  SENDER      VARCHAR(32),
  MAILSUBJECT VARCHAR(200),
  MAILBODY    VARCHAR(2000),
  SMSCONTENT  VARCHAR(500),
  SMSCONTENT2 VARCHAR(500),
  TOTAL       BIGINT
);

INSERT INTO DFL2_TABLE (ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, IS_ENABLED, SEQ_NUM, TABLE_CODE, TABLE_NAME, SEQ_NAME, SEQ_TYPE, PK_FORMAT, PK_FIELD_ID, TABLE_TYPE) VALUES
  (40001, now(), 'admin', now(), 'admin', '1', 40001, 'TBL_BPM_INSTANCE', 'Process instances', 'SEQ_BPM_INSTANCE', '0', 1, 40001, 'entity'),
  (40002, now(), 'admin', now(), 'admin', '1', 40002, 'BPM_DATA_SAMPLE', 'Sample customer request-data', 'SEQ_BPM_DATA_SAMPLE', '0', 1, 40010, 'entity');

INSERT INTO DFL2_TABLE_FIELD (ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, IS_ENABLED, SEQ_NUM, FIELD_CODE, FIELD_NAME, DATA_TYPE, FIELD_LENGTH, DECIMAL_LENGTH, IS_MANDATORY, SHOW_TYPE, VALIDATE_TYPE, IS_VIRTUAL, REF_TABLE_CODE, REF_RELA_FIELD_CODE, TABLE_ID) VALUES
  (40001, now(), 'admin', now(), 'admin', '1', 1, 'INST_ID', 'Instance', 'text', 16, 0, '1', 'text', '0', '0', NULL, NULL, 40001),
  (40002, now(), 'admin', now(), 'admin', '1', 2, 'CUST_ID', 'Customer', 'text', 32, 0, '0', 'text', '0', '0', NULL, NULL, 40001),
  (40003, now(), 'admin', now(), 'admin', '1', 3, 'INST_STATE', 'State', 'text', 16, 0, '0', 'text', '0', '0', NULL, NULL, 40001),
  (40010, now(), 'admin', now(), 'admin', '1', 1, 'ID', 'ID', 'text', 16, 0, '1', 'text', '0', '0', NULL, NULL, 40002),
  (40011, now(), 'admin', now(), 'admin', '1', 2, 'INST_ID', 'Instance', 'text', 16, 0, '0', 'text', '0', '0', 'TBL_BPM_INSTANCE', 'INST_ID', 40002),
  (40012, now(), 'admin', now(), 'admin', '1', 3, 'remark', 'Remark', 'text', 255, 0, '0', 'text', '0', '0', NULL, NULL, 40002),
  (40013, now(), 'admin', now(), 'admin', '1', 4, 'sendType', 'SMS send type', 'text', 8, 0, '0', 'text', '0', '0', NULL, NULL, 40002),
  (40014, now(), 'admin', now(), 'admin', '1', 5, 'amount', 'Amount', 'number', 19, 0, '0', 'text', 'number', '0', NULL, NULL, 40002),
  (40015, now(), 'admin', now(), 'admin', '1', 6, 'grade', 'Grade', 'text', 20, 0, '0', 'text', '0', '0', NULL, NULL, 40002),
  (40016, now(), 'admin', now(), 'admin', '1', 7, 'mobile', 'Mobile', 'text', 32, 0, '0', 'text', '0', '0', NULL, NULL, 40002),
  (40017, now(), 'admin', now(), 'admin', '1', 8, 'email', 'E-mail', 'text', 100, 0, '0', 'text', '0', '0', NULL, NULL, 40002),
  (40018, now(), 'admin', now(), 'admin', '1', 9, 'sender', 'Mail account', 'text', 32, 0, '0', 'text', '0', '0', NULL, NULL, 40002),
  (40019, now(), 'admin', now(), 'admin', '1', 10, 'mailSubject', 'Mail subject', 'text', 200, 0, '0', 'text', '0', '0', NULL, NULL, 40002),
  (40020, now(), 'admin', now(), 'admin', '1', 11, 'mailBody', 'Mail body', 'text', 2000, 0, '0', 'textarea', '0', '0', NULL, NULL, 40002),
  (40021, now(), 'admin', now(), 'admin', '1', 12, 'smsContent', 'SMS text', 'text', 500, 0, '0', 'text', '0', '0', NULL, NULL, 40002),
  (40022, now(), 'admin', now(), 'admin', '1', 13, 'smsContent2', 'Second SMS text', 'text', 500, 0, '0', 'text', '0', '0', NULL, NULL, 40002),
  (40023, now(), 'admin', now(), 'admin', '1', 14, 'total', 'Total', 'number', 19, 0, '0', 'text', 'number', '0', NULL, NULL, 40002);

INSERT INTO DFL2_FORM_GROUP (ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, IS_ENABLED, SEQ_NUM, GROUP_NAME, GROUP_TYPE, TABLE_ID) VALUES
  (40001, now(), 'admin', now(), 'admin', '1', 40001, 'Sample customer request-forms', 'bpm', 40002);
INSERT INTO DFL2_FORM (ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, IS_ENABLED, SEQ_NUM, FORM_NAME, FORM_TYPE, RESOLVE_TYPE, ROW_COLS, PAGE_SIZE, FORM_GROUP_ID, TABLE_ID) VALUES
  (40001, now(), 'admin', now(), 'admin', '1', 1, 'Sample customer request-form', 'modify', 'form', 1, 20, 40001, 40002),
  (40002, now(), 'admin', now(), 'admin', '1', 2, 'Sample customer request-detail', 'detail', 'form', 1, 20, 40001, 40002);
INSERT INTO DFL2_FORM_ITEM (ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, SEQ_NUM, ITEM_NAME, ACCESS_TYPE, SHOW_TYPE, WIDTH, COL_SPAN, ROW_SPAN, IS_MANDATORY, ITEM_TYPE, FORM_ID)
  SELECT f.ID + (frm.ID - 40001) * 100, now(), 'admin', now(), 'admin', f.SEQ_NUM, f.FIELD_NAME,
         CASE frm.FORM_TYPE WHEN 'detail' THEN 'read' ELSE 'write' END, f.SHOW_TYPE, 200, 1, 1, f.IS_MANDATORY, 'single', frm.ID
    FROM DFL2_TABLE_FIELD f, DFL2_FORM frm WHERE f.TABLE_ID = 40002 AND frm.TABLE_ID = 40002;
INSERT INTO DFL2_FORM_ITEM_FIELD (ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, SEQ_NUM, FORM_ITEM_ID, FIELD_ID)
  SELECT i.ID, now(), 'admin', now(), 'admin', 1, i.ID, 40000 + (i.ID - 40000) % 100 FROM DFL2_FORM_ITEM i WHERE i.FORM_ID IN (40001, 40002);
UPDATE TBL_BPM_DEFINITION SET DATA_FORM_ID = 40001 WHERE DEF_KEY IN ('sample', 'sampleSub');

-- Audit groups: upgradeInst hands a task on to the child of group 05 whose code is the next user level.
INSERT INTO TBL_SYS_GROUPS (GROUP_ID, GROUP_NAME, PARENT_ID, GROUP_ORDER, GROUP_CODE) VALUES
  ('05', 'Audit groups', '0', 5, 'AUDIT'),
  ('0501', 'Audit level 1', '05', 1, '1'),
  ('0502', 'Audit level 2', '05', 2, '2');

-- The sample's screen action: an active instance waiting at the state node goes on when the customer answers.
INSERT INTO TBL_BPM_DEFINITION_ACTION (ACTION_ID, DEF_KEY, ACTION_NAME, ACTION_TEXT, INST_STATE, ACTION_URL) VALUES
  ('sample_go', 'sample', 'go', 'Customer answered', 'active', '/bpm2/resumeInstance.action?transition=go');
