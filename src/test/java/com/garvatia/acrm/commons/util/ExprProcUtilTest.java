/*
 * Checks how ExprProcUtil evaluates conditions over #{name} placeholders and how it puts values in
 * place of them. Values are a map from name to text, built from pairs.
 */
package com.garvatia.acrm.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The rule conditions that forms, imports, surveys and processes evaluate with ExprProcUtil. */
public class ExprProcUtilTest {

    /**
     * Each odd index holds the value for the name just before it. A later duplicate name replaces
     * the earlier value.
     */
    private static Map<String, String> values(String... pairs) {
        Map<String, String> values = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    @Test
    public void parenthesisedGroupKeepsItsPrecedence() throws Exception {
        Map<String, String> values = values("A", "0", "B", "2", "C", "3");
        // With A at 0 the and is false whatever the bracket gives. Read as (A==1 and B==2) or C==3
        // it would be true, so false shows the brackets keep their grouping.
        assertFalse(ExprProcUtil.isConditionMatched("#{A}==1 and (#{B}==2 or #{C}==3)", values, null, null));
        assertFalse(ExprProcUtil.isVarConditionMatched("#{A}==1 and (#{B}==2 or #{C}==3)", values));
    }

    @Test
    public void namesBeginningWithOrAndAreNotSplit() throws Exception {
        // order_no begins with or and android begins with and. Both must stay whole names for the
        // condition to match.
        assertTrue(ExprProcUtil.isVarConditionMatched("#{order_no}==7 and #{android}==1", values("order_no", "7", "android", "1")));
    }

    @Test
    public void valueWithDollarSignIsTakenAsItIs() throws Exception {
        // A $ in the value is copied literally and not read as a regex group reference.
        assertEquals("PRICE='US$5'", ExprProcUtil.replaceVarWithValue("PRICE='#{P}'", values("P", "US$5")));
    }
}
