-- Reports, the knowledge repository and the CTI call report (report, repository, cti).
CREATE TABLE TBL_REPORT_DEFINITIONS (
  REPORT_ID   BIGINT NOT NULL PRIMARY KEY,
  REPORT_NAME VARCHAR(200),
  REPORT_DESC VARCHAR(1000),
  REPORT_TEXT TEXT,
  REPORT_FILE VARCHAR(500)
);

CREATE TABLE TBL_REPORT_ITEM (
  ITEM_ID        BIGINT NOT NULL PRIMARY KEY,
  REPORT_ID      BIGINT NOT NULL REFERENCES TBL_REPORT_DEFINITIONS ON DELETE CASCADE,
  COLUMN_CODE    VARCHAR(100),
  COLUMN_NAME    VARCHAR(200),
  COLUMN_ORDER   INTEGER,
  SHOW_TYPE      VARCHAR(20),
  IS_REQUIRED    VARCHAR(1),
  DEFAULT_VALUE  VARCHAR(500),
  OPTION_HANDLER VARCHAR(200),
  IS_ACCESS      VARCHAR(10)
);

CREATE TABLE TBL_REPORT_OPTION (
  ITEM_ID        BIGINT NOT NULL REFERENCES TBL_REPORT_ITEM ON DELETE CASCADE,
  OPTION_ID      VARCHAR(40) NOT NULL,
  OPTION_NAME    VARCHAR(200),
  OPTION_CODE    VARCHAR(100),
  OPTION_ORDER   INTEGER,
  OPTION_NAME_EN VARCHAR(200),
  PARENT_ID      VARCHAR(40),
  PRIMARY KEY (ITEM_ID, OPTION_ID)
);

-- The repository's class tree (TreeService prefix CLASS) under the root row '0'.
CREATE TABLE TBL_REPOSITORY_CLASS (
  CLASS_ID    VARCHAR(40) NOT NULL PRIMARY KEY,
  CLASS_NAME  VARCHAR(200),
  PARENT_ID   VARCHAR(40),
  CLASS_ORDER INTEGER,
  CLASS_CODE  VARCHAR(100)
);
INSERT INTO TBL_REPOSITORY_CLASS (CLASS_ID, CLASS_NAME, PARENT_ID, CLASS_ORDER, CLASS_CODE) VALUES ('0', 'Repository', '-1', 0, '0');

CREATE TABLE TBL_REPOSITORY_ITEM (
  ITEM_ID      VARCHAR(40) NOT NULL PRIMARY KEY,
  CREATE_TIME  TIMESTAMP,
  CREATE_BY    VARCHAR(50),
  UPDATE_TIME  TIMESTAMP,
  UPDATE_BY    VARCHAR(50),
  CLASS_ID     VARCHAR(40),
  ITEM_TITLE   VARCHAR(500),
  KEY_WORDS    VARCHAR(500),
  ITEM_ORDER   INTEGER,
  ITEM_TEXT    TEXT,
  ITEM_FILE    VARCHAR(500),
  ITEM_URL     VARCHAR(500),
  ITEM_STATUS  VARCHAR(10),
  ITEM_CONTENT TEXT,
  EXP_TIME     TIMESTAMP,
  READ_TIMES   INTEGER DEFAULT 0
);

INSERT INTO TBL_SYS_FUNCTIONS (FUNC_ID, FUNC_NAME, PARENT_ID, FUNC_ORDER, FUNC_CODE, FUNC_URL, IS_MENU, VIEW_TYPE, IMPL_TYPE) VALUES
  ('90', 'Reports and knowledge', '0', 90, 'report', NULL, '1', 6, 1),
  ('9001', 'Reports', '90', 1, 'report.list', '/report/list.action', '1', 7, 1),
  ('9002', 'Knowledge classes', '90', 2, 'repository.classTree', '/repository/loadClassTree.action', '1', 7, 1),
  ('9003', 'Knowledge search', '90', 3, 'repository.itemSearch', '/repository/itemSearch.action', '1', 7, 1),
  ('9004', 'Skill group call report', '90', 4, 'cti.split', '/cti/callReportInit.action?statObjType=split&reportType=daily&projectCode=acrm', '1', 7, 1),
  ('9005', 'Agent call report', '90', 5, 'cti.agent', '/cti/callReportInit.action?statObjType=agent&reportType=daily&projectCode=acrm', '1', 7, 1);

-- The classes the user's departments are granted, as a menu tree (PublishedItemLoader, a plug-in menu).
INSERT INTO TBL_SYS_FUNCTIONS (FUNC_ID, FUNC_NAME, PARENT_ID, FUNC_ORDER, FUNC_CODE, FUNC_URL, IS_MENU, VIEW_TYPE, IMPL_TYPE) VALUES
  ('91', 'Published knowledge', '0', 91, 'repository.published', 'com.garvatia.acrm.repository.services.PublishedItemLoader', '1', 6, 2);

-- The import configuration that /repository/importExecute.action takes as configID: its two tables.
INSERT INTO DFL2_TABLE (ID, CREATE_TIME, CREATE_BY, UPDATE_TIME, UPDATE_BY, IS_ENABLED, SEQ_NUM, TABLE_CODE, TABLE_NAME, TABLE_TYPE) VALUES
  (90001, now(), 'admin', now(), 'admin', '1', 90001, 'TBL_REPOSITORY_CLASS', 'Knowledge classes', 'entity'),
  (90002, now(), 'admin', now(), 'admin', '1', 90002, 'TBL_REPOSITORY_ITEM', 'Knowledge items', 'entity');
INSERT INTO DATA2_DIMPORT_CONFIG (ID, CREATE_TIME, CREATE_BY, SEQ_NUM, CONFIG_NAME, SRC_DATA_TYPE, IS_ENABLED) VALUES
  (90001, now(), 'admin', 90001, 'Knowledge repository (Excel: 目录1.., 标题, 关键字, 内容)', 'file', '1');
INSERT INTO DATA2_DIMPORT_TABLE (ID, CREATE_TIME, CREATE_BY, SEQ_NUM, CONFIG_ID, TABLE_ID, IS_PRIMARY) VALUES
  (90001, now(), 'admin', 1, 90001, 90001, '1'),
  (90002, now(), 'admin', 2, 90001, 90002, '0');
