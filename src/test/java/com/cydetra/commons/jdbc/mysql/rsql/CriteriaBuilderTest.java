/*
 * Fixes the SQL text that CriteriaBuilder makes from RSQL strings, for each supported operator. It
 * also checks how an enum renames selectors, and which malformed inputs are refused and with which
 * exception. Numbers stay bare while other values get single quotes. Each logical group adds its
 * own brackets, so nested AND and OR show in the text.
 */
package com.cydetra.commons.jdbc.mysql.rsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cz.jirutka.rsql.parser.RSQLParserException;

import org.junit.jupiter.api.Test;

class CriteriaBuilderTest {

    /**
     * toString gives the lower-case name, and that is the name written into the SQL. Selectors
     * match it regardless of case, since "USER_name" becomes user_name, while "other" has no
     * constant and is kept as written.
     */
    enum Field {
        USER_NAME, AGE;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    private static String sql(String rsql) {
        return CriteriaBuilder.toCriteria(rsql).toString();
    }

    @Test
    void everyOperatorBecomesItsSqlCondition() {
        assertEquals("a = 5", sql("a==5"));
        assertEquals("a = 'x'", sql("a==x"));
        assertEquals("a LIKE 'x%'", sql("a==x*"));
        assertEquals("a != 5", sql("a!=5"));
        assertEquals("a > 'b'", sql("a=gt=b"));
        assertEquals("a >= 5", sql("a=ge=5"));
        assertEquals("a < 5", sql("a=lt=5"));
        assertEquals("a <= 5", sql("a=le=5"));
        assertEquals("a IN (1,2)", sql("a=in=(1,2)"));
        assertEquals("a IN ('x','y')", sql("a=in=(x,y)"));
        assertEquals("a NOT IN (1,2)", sql("a=out=(1,2)"));
        assertEquals("a NOT IN ('x','y')", sql("a=out=(x,y)"));
        // =icase= keeps the value's own case in the text.
        assertEquals("a = 'X'", sql("a=icase=X"));
        assertEquals("a IS NULL", sql("a=isnull=1"));
        assertEquals("a IS NOT NULL", sql("a=notnull=1"));
        assertEquals("a BETWEEN 1 AND 9", sql("a=bt=(1,9)"));
        // AND binds tighter than OR, so the ";" pair is grouped inside the "," alternative.
        assertEquals("((a = 1) OR (((b = 2) AND (c = 3))))", sql("a==1,b==2;c==3"));
    }

    @Test
    void enumMapsSelectorsAndKeepsUnknownOnes() {
        assertEquals("((user_name = 'ann') AND (other = 1))",
            CriteriaBuilder.toCriteria("USER_name==ann;other==1", Field.class).toString());
    }

    @Test
    void invalidQueriesAreRefused() {
        // An unknown operator, and a list given to "==", fail in the RSQL parser itself.
        assertThrows(RSQLParserException.class, () -> sql("a=unknown=1"));
        assertThrows(RSQLParserException.class, () -> sql("a==(1,2)"));
        // =bt= with a single value parses but cannot become BETWEEN, so the builder throws
        // UnsupportedOperationException rather than a parser error.
        assertThrows(UnsupportedOperationException.class, () -> sql("a=bt=1"));
    }
}
