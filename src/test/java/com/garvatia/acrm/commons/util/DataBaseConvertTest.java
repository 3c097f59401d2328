/*
 * Runs the SQL that DataBaseConvert produces for PostgreSQL on a live connection and compares the
 * first column of the result with the expected text. open connects once for the whole class, using
 * the jdbc.url system property when it is set, and fills a temporary table with IDs 1 to 6 for the
 * paging test. close ends the connection, which in PostgreSQL also drops the temporary table.
 */
package com.garvatia.acrm.commons.util;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The PostgreSQL SQL that DataBaseConvert writes for paging and dates, run on the real database. */
public class DataBaseConvertTest {
    /**
     * Shared by every test in the class, and set by open before any test runs.
     */
    private static Connection con;
    private static final DataBaseConvert dbConvert = new DataBaseConvert();

    @BeforeClass
    public static void open() throws Exception {
        con = DriverManager.getConnection(System.getProperty("jdbc.url", "jdbc:postgresql://127.0.0.1:5432/acrm"), "postgres", "");
        // The type is set before any SQL is produced, so every call writes the PostgreSQL forms.
        dbConvert.setDataBaseType("postgresql");
        Statement st = con.createStatement();
        st.execute("CREATE TEMP TABLE T_PAGE (ID INTEGER, NAME VARCHAR(10))");
        // generate_series gives IDs 1 to 6 with the names n1 to n6.
        st.execute("INSERT INTO T_PAGE SELECT i, 'n' || i FROM generate_series(1, 6) i");
    }

    @AfterClass
    public static void close() throws Exception {
        con.close();
    }

    /**
     * Reads column 1 of every row as text, in result order.
     */
    private List<String> column(String sql) throws Exception {
        List<String> values = new ArrayList<String>();
        ResultSet rs = con.createStatement().executeQuery(sql);
        while (rs.next()) {
            values.add(rs.getString(1));
        }
        return values;
    }

    @Test
    public void pagingSkipsStartRowsAndDropsLeadingConnective() throws Exception {
        // After ID > 1 with descending order the rows are 6, 5, 4, 3, 2. The window 1 to 3 keeps 5
        // and 4, so the last argument is an end row, not a count. The leading and of the condition
        // has to be dropped for the where clause to parse.
        String sql = dbConvert.getSqlForQuery("ID", "T_PAGE", " and ID > 1", "ID DESC", 1, 3);
        assertEquals("[5, 4]", column(sql).toString());
        // An empty column list, condition and order still give valid SQL, and rows 0 to 2 are 1
        // and 2.
        assertEquals("[1, 2]", column(dbConvert.getSqlForQuery("", "T_PAGE", "", "", 0, 2)).toString());
    }

    @Test
    public void datesWithAndWithoutTime() throws Exception {
        // A date with a time keeps that time, and a date alone becomes midnight.
        assertEquals("[2026-12-17 10:20:30]", column("SELECT to_char(" + dbConvert.convertDate("2026-12-17 10:20:30")
                + ", 'YYYY-MM-DD HH24:MI:SS')").toString());
        assertEquals("[2026-12-17 00:00:00]", column("SELECT to_char(" + dbConvert.convertDate("2026-12-17")
                + ", 'YYYY-MM-DD HH24:MI:SS')").toString());
    }

    @Test
    public void daysSinceCountsAllDaysElapsed() throws Exception {
        // The SQL counts only whole days: a timestamp 40 days and 2 hours back gives 40.
        assertEquals("[40]", column("SELECT " + dbConvert.getSqlForDual("current_timestamp - interval '40 days 2 hours'")).toString());
    }
}
