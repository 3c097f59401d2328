-- Runs after every module's file: the role Administrators (10-accredit.sql) gets every function.
INSERT INTO TBL_SYS_ROLE_FUNCS (ROLE_ID, FUNC_ID)
  SELECT 1, FUNC_ID FROM TBL_SYS_FUNCTIONS f
   WHERE FUNC_ID <> '0' AND NOT EXISTS (SELECT 1 FROM TBL_SYS_ROLE_FUNCS r WHERE r.ROLE_ID = 1 AND r.FUNC_ID = f.FUNC_ID);
