/*
 * Checks the aggregation types through Aggregation.create, AggregationUtil.aggregate and clone,
 * MapUtils.merge and Type.valueOfIgnoreCase. Each test builds its own inputs, so no test depends
 * on another.
 */
package com.cydetra.commons.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cydetra.commons.lang.MapUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AggregationTest {

    /**
     * Folds the values left to right, starting from a null aggregate, and stamps them 0, 1, 2 in
     * order so that LATEST keeps the last one; at least one value is needed, because a null result
     * has no aggregated value.
     */
    private static double reduce(Type type, Number... values) {
        Aggregation result = null;
        long timestamp = 0;
        for (Number value : values) {
            result = AggregationUtil.aggregate(result, Aggregation.create(type, value, timestamp++));
        }
        return result.getAggregatedValue();
    }

    @Test
    void everyTypeReducesItsValues() {
        assertEquals(7, reduce(Type.MAX, 3, 7, 5));
        assertEquals(3, reduce(Type.MIN, 3, 7, 5));
        assertEquals(15, reduce(Type.SUM, 3, 7, 5));
        assertEquals(5, reduce(Type.AVG, 3, 7, 5));
        assertEquals(3, reduce(Type.COUNT, 1, 1, 1));
        assertEquals(2, reduce(Type.DISTINCT, 3, 7, 3));
        assertEquals(5, reduce(Type.LATEST, 3, 7, 5));
        // An odd count takes the middle of 3, 5, 7, which is 5; the even count below averages the
        // middle pair 5 and 7 into 6.
        assertEquals(5, reduce(Type.MEDIAN, 3, 7, 5));
        assertEquals(6, reduce(Type.MEDIAN, 3, 7, 5, 9));
        assertEquals(7, reduce(Type.EXCLUDE_ZERO_MAX, 3, 0, 7));
    }

    @Test
    void createHandlesTextNullsAndCollections() {
        assertEquals(2.5, Aggregation.create(Type.SUM, "2.5").getAggregatedValue());
        assertEquals(1, Aggregation.create(Type.DISTINCT, "x").getAggregatedValue());
        // Duplicates in a collection count once, so a, b, a gives 2.
        assertEquals(2, Aggregation.create(Type.DISTINCT, Arrays.asList("a", "b", "a")).getAggregatedValue());
        assertNull(Aggregation.create(Type.SUM, (String) null));
        // LATEST created without a timestamp is expected to give null.
        assertNull(Aggregation.create(Type.LATEST, 4));
        assertNull(Aggregation.create(Type.EXCLUDE_ZERO_MAX, 0));
        assertThrows(IllegalArgumentException.class, () -> Aggregation.create(Type.SUM, Arrays.asList(1, 2)));
    }

    @Test
    void cloneIsIndependentOfItsSource() {
        Aggregation sum = Aggregation.create(Type.SUM, 2);
        Aggregation copy = AggregationUtil.clone(sum);
        // Reducing the copy must leave the source at 2, which shows that clone shares no state
        // with it.
        copy.reduce(Aggregation.create(Type.SUM, 3));
        assertEquals(2, sum.getAggregatedValue());
        assertEquals(5, copy.getAggregatedValue());
        assertNull(AggregationUtil.clone(null));
    }

    @Test
    void mapsMergeByReducingValuesOfTheSameKey() {
        Map<String, Aggregation> destination = new HashMap<>();
        destination.put("a", Aggregation.create(Type.SUM, 1));
        destination.put("b", Aggregation.create(Type.SUM, 2));
        Map<String, Aggregation> source = new HashMap<>();
        source.put("a", Aggregation.create(Type.SUM, 10));
        source.put("c", Aggregation.create(Type.SUM, 5));

        // The shared key a reduces 1 and 10 into 11; b, found only in the destination, and c,
        // found only in the source, pass through unchanged.
        Map<String, Aggregation> merged = MapUtils.merge(destination, source);
        assertEquals(11, merged.get("a").getAggregatedValue());
        assertEquals(2, merged.get("b").getAggregatedValue());
        assertEquals(5, merged.get("c").getAggregatedValue());
        // With a null destination, merge is expected to return the source map itself, not a copy.
        assertSame(source, MapUtils.merge(null, source));
    }

    @Test
    void typeIsFoundIgnoringCase() {
        assertEquals(Type.AVG, Type.valueOfIgnoreCase("avg"));
        assertNull(Type.valueOfIgnoreCase("unknown"));
        assertNull(Type.valueOfIgnoreCase(null));
    }
}
