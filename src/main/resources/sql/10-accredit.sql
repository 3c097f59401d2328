-- Users, departments (groups), roles, functions (the menu) and the access logs (accredit).

-- What AccreditDaoJdbc's SQL Server style SQL needs: charindex(find, search, start) and text + text.
CREATE FUNCTION charindex(p_find TEXT, p_search TEXT, p_start INTEGER DEFAULT 0) RETURNS INTEGER AS $$
  SELECT CASE WHEN p_find IS NULL OR p_search IS NULL THEN NULL
              WHEN COALESCE(p_start, 0) <= 1 THEN position(p_find IN p_search)
              WHEN position(p_find IN substr(p_search, p_start)) = 0 THEN 0
              ELSE position(p_find IN substr(p_search, p_start)) + p_start - 1 END
$$ LANGUAGE sql IMMUTABLE;

CREATE FUNCTION text_concat_plus(TEXT, TEXT) RETURNS TEXT AS $$ SELECT $1 || $2 $$ LANGUAGE sql IMMUTABLE;
CREATE OPERATOR + (LEFTARG = TEXT, RIGHTARG = TEXT, FUNCTION = text_concat_plus);

-- The function tree: two characters an ID per level ('01', '0101', '010101') under the root row '0'. A top-level row (IS_MENU '1', VIEW_TYPE 6, IMPL_TYPE 1) is a menu whose rows below are
-- links to FUNC_URL. Each module adds the rows of its screens in its own sql file; to keep the IDs
-- apart, a module's top-level ID is the number of its file (10-accredit.sql: '10', its rows '1001', ...).
CREATE TABLE TBL_SYS_FUNCTIONS (
  FUNC_ID     VARCHAR(40) NOT NULL PRIMARY KEY,
  FUNC_NAME   VARCHAR(200),
  PARENT_ID   VARCHAR(40) NOT NULL DEFAULT '0',
  FUNC_ORDER  INTEGER DEFAULT 1,
  FUNC_CODE   VARCHAR(200),
  FUNC_URL    VARCHAR(500),
  IS_MENU     VARCHAR(1) DEFAULT '1',
  IS_PORTAL   VARCHAR(1) DEFAULT '0',
  ICON_URL    VARCHAR(200),
  VIEW_TYPE   INTEGER NOT NULL DEFAULT 7,
  IMPL_TYPE   INTEGER NOT NULL DEFAULT 1
);

CREATE TABLE TBL_SYS_USERS (
  USER_ID       VARCHAR(50) NOT NULL PRIMARY KEY,
  USER_NAME     VARCHAR(100),
  HASH_PASS     VARCHAR(100),
  GENDER        VARCHAR(10),
  ADDRESS       VARCHAR(200),
  PHONE         VARCHAR(50),
  MOBILE        VARCHAR(50),
  EMAIL         VARCHAR(100),
  AGENT_ID      VARCHAR(50),
  AGENT_PHONE   VARCHAR(50),
  USER_LEVEL    INTEGER,
  USER_SITE     VARCHAR(50),
  USER_TITLE    VARCHAR(50),
  PWD_POLICY    VARCHAR(10) DEFAULT '-1',
  REMARK        VARCHAR(500),
  STATUS        VARCHAR(1) DEFAULT '1',
  PWD_STATUS    VARCHAR(1) DEFAULT '1',
  FORCE_NEWPASS VARCHAR(1) DEFAULT '0'
);

-- Departments: a tree like the functions, with its root row '0'.
CREATE TABLE TBL_SYS_GROUPS (
  GROUP_ID    VARCHAR(40) NOT NULL PRIMARY KEY,
  GROUP_NAME  VARCHAR(200),
  PARENT_ID   VARCHAR(40) NOT NULL DEFAULT '0',
  GROUP_ORDER INTEGER DEFAULT 1,
  GROUP_CODE  VARCHAR(100)
);

CREATE TABLE TBL_SYS_ROLES (
  ROLE_ID    BIGINT NOT NULL PRIMARY KEY,
  ROLE_NAME  VARCHAR(100),
  ROLE_DESC  VARCHAR(500),
  HOME_PAGE  VARCHAR(500),
  ROLE_TYPE  VARCHAR(1),
  ROLE_LEVEL INTEGER
);

-- The links go with the user, role, department or function they name (the DAOs delete only those).
CREATE TABLE TBL_SYS_ROLE_FUNCS (
  ROLE_ID BIGINT NOT NULL REFERENCES TBL_SYS_ROLES ON DELETE CASCADE,
  FUNC_ID VARCHAR(40) NOT NULL REFERENCES TBL_SYS_FUNCTIONS ON DELETE CASCADE,
  PRIMARY KEY (ROLE_ID, FUNC_ID)
);

CREATE TABLE TBL_SYS_USER_ROLES (
  USER_ID VARCHAR(50) NOT NULL REFERENCES TBL_SYS_USERS ON DELETE CASCADE,
  ROLE_ID BIGINT NOT NULL REFERENCES TBL_SYS_ROLES ON DELETE CASCADE,
  PRIMARY KEY (USER_ID, ROLE_ID)
);

CREATE TABLE TBL_SYS_USER_GROUPS (
  USER_ID  VARCHAR(50) NOT NULL REFERENCES TBL_SYS_USERS ON DELETE CASCADE,
  GROUP_ID VARCHAR(40) NOT NULL REFERENCES TBL_SYS_GROUPS ON DELETE CASCADE,
  PRIMARY KEY (USER_ID, GROUP_ID)
);

CREATE TABLE TBL_SYS_USER_FUNCS (
  USER_ID VARCHAR(50) NOT NULL REFERENCES TBL_SYS_USERS ON DELETE CASCADE,
  FUNC_ID VARCHAR(40) NOT NULL REFERENCES TBL_SYS_FUNCTIONS ON DELETE CASCADE,
  PRIMARY KEY (USER_ID, FUNC_ID)
);

-- Business grants (BUSI_TYPE repoClass, report, bpm2, campaign2, formGroup; BUSI_KEY that thing's ID).
CREATE TABLE TBL_SYS_GROUP_BUSINESSES (
  GROUP_ID  VARCHAR(40) NOT NULL,
  BUSI_TYPE VARCHAR(50) NOT NULL,
  BUSI_KEY  VARCHAR(100) NOT NULL,
  PRIMARY KEY (GROUP_ID, BUSI_TYPE, BUSI_KEY)
);

CREATE TABLE TBL_SYS_USER_BUSINESSES (
  USER_ID   VARCHAR(50) NOT NULL,
  BUSI_TYPE VARCHAR(50) NOT NULL,
  BUSI_KEY  VARCHAR(100) NOT NULL,
  PRIMARY KEY (USER_ID, BUSI_TYPE, BUSI_KEY)
);

-- Logins (LOGOUT_TYPE 'N' while the session lasts).
CREATE TABLE TBL_SYS_ACCESS_LOG (
  LOG_ID         VARCHAR(40) NOT NULL PRIMARY KEY,
  USER_ID        VARCHAR(50),
  LOGIN_TIME     TIMESTAMP,
  LOGIN_IP       VARCHAR(100),
  LOGOUT_TIME    TIMESTAMP,
  LOGOUT_TYPE    VARCHAR(10),
  LOGOUT_USER_ID VARCHAR(50)
);

-- Every page a logged-in user opens (I18nFilter); OSInterceptor reads the last 180 minutes.
CREATE TABLE TBL_SYS_ACTION_LOG (
  ID          VARCHAR(40) NOT NULL PRIMARY KEY,
  ACTION_TIME TIMESTAMP,
  ACTION_BY   VARCHAR(50),
  SOURCE_URL  VARCHAR(2000),
  DEST_URL    VARCHAR(2000)
);
CREATE INDEX IDX_SYS_ACTION_LOG_BY ON TBL_SYS_ACTION_LOG (ACTION_BY, ACTION_TIME);

CREATE TABLE TBL_SYS_USER_LOGIN_FAILED (
  LOGIN_FAILED_ID BIGINT NOT NULL PRIMARY KEY,
  USER_ID         VARCHAR(50),
  LOGIN_DATE      TIMESTAMP,
  LOGIN_IP        VARCHAR(100)
);

CREATE TABLE TBL_SYS_USER_PASSLOG (
  PASS_LOG_ID BIGINT NOT NULL PRIMARY KEY,
  LAST_CHANGE TIMESTAMP,
  HASH_PASS   VARCHAR(100),
  USER_ID     VARCHAR(50)
);

-- Login with ?project=CODE: the page the project pops up.
CREATE TABLE TBL_SYS_PROJECT (
  PROJECT_CODE VARCHAR(50) NOT NULL PRIMARY KEY,
  PROJECT_NAME VARCHAR(200),
  POPUP_URL    VARCHAR(500)
);

-- The administrator: admin / admin123 (HASH_PASS = md5('admin:admin123'), AccreditUtil.encodePass),
-- no password expiry (PWD_POLICY -1), in the role Administrators (ROLE_ID 1), which 99-grants.sql
-- gives every function.
INSERT INTO TBL_SYS_USERS (USER_ID, USER_NAME, HASH_PASS, USER_LEVEL, PWD_POLICY, STATUS, PWD_STATUS, FORCE_NEWPASS)
  VALUES ('admin', 'Administrator', '4a6a6c7f2cdd12a826e2f15675a6c6ac', 9, '-1', '1', '1', '0');
INSERT INTO TBL_SYS_ROLES (ROLE_ID, ROLE_NAME, ROLE_DESC, ROLE_TYPE, ROLE_LEVEL)
  VALUES (1, 'Administrators', 'Every function', '1', 9);
INSERT INTO SEQ_ALL (TABLE_NAME, SEQ_NAME, CURRVALUE) VALUES ('TBL_SYS_ROLES', 'SEQ_SYS_ROLES', 1);
INSERT INTO TBL_SYS_USER_ROLES (USER_ID, ROLE_ID) VALUES ('admin', 1);
INSERT INTO TBL_SYS_GROUPS (GROUP_ID, GROUP_NAME, PARENT_ID, GROUP_ORDER, GROUP_CODE) VALUES
  ('0', 'Organization', '-1', 1, '0'),
  ('01', 'Head office', '0', 1, 'HQ');
INSERT INTO TBL_SYS_USER_GROUPS (USER_ID, GROUP_ID) VALUES ('admin', '01');

-- The screens of this module.
INSERT INTO TBL_SYS_FUNCTIONS (FUNC_ID, FUNC_NAME, PARENT_ID, FUNC_ORDER, FUNC_CODE, FUNC_URL, IS_MENU, VIEW_TYPE, IMPL_TYPE) VALUES
  ('0', 'Functions', '-1', 1, '0', NULL, '0', 0, 1),
  ('10', 'System', '0', 10, 'accredit', NULL, '1', 6, 1),
  ('1001', 'Users', '10', 1, 'accredit.user', '/acrm/accredit/user/list.action', '1', 7, 1),
  ('1002', 'Departments', '10', 2, 'accredit.group', '/acrm/accredit/group/loadGroupTree.action', '1', 7, 1),
  ('1003', 'Roles', '10', 3, 'accredit.role', '/acrm/accredit/role/list.action', '1', 7, 1),
  ('1004', 'Online users', '10', 4, 'accredit.onlineUsers', '/acrm/accredit/getOnlineUsers.action', '1', 7, 1),
  ('1005', 'Change password', '10', 5, 'accredit.changePass', '/acrm/accredit/changePass.action', '1', 7, 1),
  ('1006', 'Refresh caches', '10', 6, 'accredit.refreshAllCache', '/acrm/accredit/refreshAllCache.action', '1', 7, 1),
  ('1007', 'Refresh menu', '10', 7, 'accredit.refreshMenu', '/acrm/accredit/refreshMenu.action', '1', 7, 1);
