/*
 * Checks the small helpers in DateUtils, MathUtils, MapUtils, CommonUtils and PropertiesUtils,
 * above all how they treat null, zero and empty input. Some return null, some skip a null
 * argument, and compareTo sorts null first. Every parse and format call takes the pattern first
 * and the text or value second.
 */
package com.cydetra.commons.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydetra.commons.exception.ValidationException;
import com.cydetra.commons.unit.Duration;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class LangUtilsTest {

    @Test
    void datesAreParsedFormattedAndCompared() {
        Date start = DateUtils.parse("yyyy-MM-dd HH:mm", "2024-03-01 10:00");
        Date end = DateUtils.parse("yyyy-MM-dd HH:mm", "2024-03-01 10:01");
        assertEquals("01/03/2024", DateUtils.format("dd/MM/yyyy", start));
        assertEquals("1970", DateUtils.format("yyyy", 0L));
        // The two parsed times are one minute apart, so getDiffrence gives a Duration of 60
        // seconds; if either side is null it gives null.
        assertEquals(60L, DateUtils.getDiffrence(start, end).toSeconds());
        assertNull(DateUtils.getDiffrence(null, end));
        assertEquals(9, DateUtils.getWeekNumber(start));
        assertEquals(Calendar.FRIDAY, DateUtils.getDayOfWeek(start));
        // tomorrow and yesterday are exactly 2 * MILLIS_PER_DAY apart.
        assertEquals(2 * DateUtils.MILLIS_PER_DAY, DateUtils.tomorrow().getTime() - DateUtils.yesterday().getTime());
        // Text that does not parse gives null from parseQuietly but a ValidationException from
        // parse, and an empty pattern gives an IllegalArgumentException.
        assertNull(DateUtils.parseQuietly("yyyy-MM-dd", "not a date"));
        assertThrows(ValidationException.class, () -> DateUtils.parse("yyyy-MM-dd", "not a date"));
        assertThrows(IllegalArgumentException.class, () -> DateUtils.parse("", "2024-03-01"));
    }

    @Test
    void mathIgnoresNullsWhereDocumented() {
        assertEquals(5, MathUtils.sum(2, 3));
        // sum skips a null operand, while minus with a null operand gives null.
        assertEquals(3, MathUtils.sum(null, 3));
        assertEquals(9, MathUtils.sum(2, 3, 4));
        assertNull(MathUtils.minus(2, null));
        assertEquals(2.5, MathUtils.avg(5, 2));
        // A zero divisor gives null from both avg and percentage, not an exception or an infinity;
        // with real divisors, avg(5, 2) is 2.5 and percentage(1, 4) is 25.0.
        assertNull(MathUtils.avg(5.0, 0));
        assertEquals(25.0, MathUtils.percentage(1, 4));
        assertNull(MathUtils.percentage(1, 0));
        assertEquals(7L, MathUtils.max(3L, 7L, 5L));
        // min skips a null among its arguments, and compareTo puts null below any number.
        assertEquals(1.5, MathUtils.min(2.0, 1.5, null));
        assertTrue(MathUtils.compareTo(null, 1.0) < 0);
    }

    @Test
    void mapsAreSortedByValue() {
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("a", 2);
        map.put("b", null);
        map.put("c", 9);
        // Descending order puts c (9) first. Ascending order puts b first, because its null value
        // sorts lowest. The third argument cuts the list to one entry.
        assertEquals("c", MapUtils.sortByValues(map, true).get(0).getKey());
        assertEquals("b", MapUtils.sortByValues(map, false).get(0).getKey());
        assertEquals(1, MapUtils.sortByValues(map, true, 1).size());
        assertEquals(Map.of(2, "a", 9, "c"), MapUtils.invertMap(Map.of("a", 2, "c", 9)));
        // toMap keys each element by the function's result, so "bb" is stored under 2.
        assertEquals("bb", MapUtils.toMap(List.of("a", "bb"), String::length).get(2));
    }

    @Test
    void commonHelpersAnswer() throws Exception {
        assertTrue(CommonUtils.isAnyNull("a", null));
        // A call with no arguments counts as containing a null.
        assertTrue(CommonUtils.isAnyNull());
        assertFalse(CommonUtils.isAnyNull("a"));
        assertTrue(CommonUtils.isIpv6("::1"));
        assertFalse(CommonUtils.isIpv6("127.0.0.1"));
        // The resource may resolve under the test resources folder or somewhere else on the
        // classpath; either ending of the path is accepted.
        assertTrue(CommonUtils.getClassPathResource("config.properties").getPath().endsWith("src/test/resources/config.properties")
            || CommonUtils.getClassPathResource("config.properties").getPath().endsWith("config.properties"));
        long before = System.currentTimeMillis();
        // sleepQuietly waits at least the given Duration before returning.
        CommonUtils.sleepQuietly(Duration.milliseconds(50));
        assertTrue(System.currentTimeMillis() - before >= 50);
        // An empty Properties comes back as null.
        assertNull(PropertiesUtils.nullIfEmpty(new Properties()));
    }
}
