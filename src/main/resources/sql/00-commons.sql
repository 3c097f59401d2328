-- Sequences of the program: one row of SEQ_ALL per table (SequenceService.createSeq), and the two
-- functions that JDBCService.executeProc calls as "{ ? = call name(...) }".
CREATE TABLE SEQ_ALL (
  TABLE_NAME   VARCHAR(100) NOT NULL PRIMARY KEY,
  SEQ_NAME     VARCHAR(100) NOT NULL UNIQUE,
  CURRVALUE    INTEGER NOT NULL DEFAULT 0,
  "increment"  INTEGER NOT NULL DEFAULT 1,
  "maxvalue"   INTEGER NOT NULL DEFAULT 100000000
);

-- The next value of a sequence; a sequence that has no row yet starts at 1, under the table name
-- createSeq gives it (SEQ_X of table X), so that a later createSeq of that table finds it.
CREATE FUNCTION usp_GetNewSeqVal(p_seq_name VARCHAR) RETURNS INTEGER AS $$
DECLARE
  v INTEGER;
BEGIN
  UPDATE SEQ_ALL SET CURRVALUE = CASE WHEN CURRVALUE + "increment" > "maxvalue" THEN 1 ELSE CURRVALUE + "increment" END
   WHERE SEQ_NAME = UPPER(p_seq_name) RETURNING CURRVALUE INTO v;
  IF v IS NULL THEN
    INSERT INTO SEQ_ALL (TABLE_NAME, SEQ_NAME, CURRVALUE) VALUES (REGEXP_REPLACE(UPPER(p_seq_name), '^SEQ_', ''), UPPER(p_seq_name), 1);
    v := 1;
  END IF;
  RETURN v;
END;
$$ LANGUAGE plpgsql;

-- Reserves p_size + 1 values (SequenceBean hands out begin..begin+size) and returns the first.
CREATE FUNCTION usp_PreloadingSeqVal(p_seq_name VARCHAR, p_size INTEGER) RETURNS INTEGER AS $$
DECLARE
  v INTEGER;
BEGIN
  UPDATE SEQ_ALL SET CURRVALUE = CURRVALUE + p_size + 1
   WHERE SEQ_NAME = UPPER(p_seq_name) RETURNING CURRVALUE - p_size INTO v;
  IF v IS NULL THEN
    INSERT INTO SEQ_ALL (TABLE_NAME, SEQ_NAME, CURRVALUE) VALUES (REGEXP_REPLACE(UPPER(p_seq_name), '^SEQ_', ''), UPPER(p_seq_name), p_size + 1);
    v := 1;
  END IF;
  RETURN v;
END;
$$ LANGUAGE plpgsql;
