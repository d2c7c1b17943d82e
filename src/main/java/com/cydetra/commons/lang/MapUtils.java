package com.cydetra.commons.lang;

import com.cydetra.commons.function.Reducer;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Utility class for {@link Map}.
 */
public class MapUtils {

    /**
     * Hide utility class constructor.
     */
    private MapUtils() {}

    /**
     * Use this method to sort Map by value. This method make a copy of original map and sort it by value and return
     * as List format java.util.Map.Entry collection , sorting entities.
     * @param map map entry to be sorted. {@link Map}.
     * @param desc descending order. {@link Boolean}.
     * @param <K> map key.
     * @param <V> map value.
     * @return Key value pair in proper order {@link List}.
     */
    public static <K, V extends Comparable<? super V>> List<Map.Entry<K, V>> sortByValues(final Map<K, V> map, final boolean desc) {
        // The entries are copied into a new list, so sorting leaves the map's own iteration order
        // untouched.
        List<Map.Entry<K, V>> sortedEntries = new ArrayList<>(map.entrySet());
        Collections.sort(sortedEntries,
                (e1, e2) -> {
                    final V value1 = e1.getValue();
                    final V value2 = e2.getValue();
                    if (value1 == null && value2 == null) {
                        return 0;
                    }
                    int order;
                    // Nulls sort before all values in ascending order. Because the whole result is
                    // negated for desc, they come last in descending order.
                    if (value1 == null) {
                        order = -1;
                    } else if (value2 == null) {
                        order = 1;
                    } else {
                        order = value1.compareTo(value2);
                    }
                    return desc ? -order : order;
                }
        );
        return sortedEntries;
    }

    /**
     * Sort by Value and return number of elements as specified.
     * @see {@link #sortByValues(Map, boolean)}
     * @param map Entity for sorting.
     * @param desc descending order. {@link Boolean}.
     * @param numberOfElement number of elements need to be returned.
     * @param <K> map key.
     * @param <V> map value.
     * @return sorted value with reuqired size.
     */
    public static <K, V extends Comparable<? super V>> List<Map.Entry<K, V>> sortByValues(final Map<K, V> map, final boolean desc,
                                                                                     final int numberOfElement) {
        final List<Map.Entry<K, V>> sortedEntries = sortByValues(map, desc);
        // A count of zero gives an empty list. The returned sublist is a view over the freshly
        // sorted list.
        if (sortedEntries.size() > numberOfElement) {
            return sortedEntries.subList(0, numberOfElement);
        }
        return sortedEntries;
    }

    /**
     * Utility function to convert list into map. User need to specify the key function that will be used to
     * determine key for given value.
     *
     * @param values values collection which need to be convert to map.
     * @param keyFunction function to deterimine the Key for given value.
     * @param <K> key type.
     * @param <V> value type.
     * @return map of <K, V>.
     */
    public static <K, V> ImmutableMap<K, V> toMap(final Iterable<V> values, final Function<V, K> keyFunction) {
        // Guava's uniqueIndex rejects duplicate keys with IllegalArgumentException and does not
        // accept null keys or values.
        return Maps.uniqueIndex(values, keyFunction);
    }

    /**
     * Function to manage merging of two maps.
     *
     * @param destination map receiving the merged values.
     * @param source map whose values are merged into the destination.
     * @param <K> Key type
     * @param <V> value type, which must be instance of {@link Reducer}.
     * @return Map of <K, V>.
     */
    public static <K, V extends Reducer<V>> Map<K, V> merge(final Map<K, V> destination, final Map<K, V> source) {
        // The other map itself is returned, not a copy; the result is null when both maps are
        // null.
        if(destination == null) return source;
        if(source == null) return destination;

        for (Map.Entry<K, V> sourceEntry : source.entrySet()) {
            final V value1 = destination.get(sourceEntry.getKey());
            final V value2 = sourceEntry.getValue();
            // A null source value keeps the destination's value. If the key was absent from the
            // destination, it is still added, mapped to null.
            if(value2 == null) {
                destination.put(sourceEntry.getKey(), value1);
                continue;
            }
            if(value1 == null) {
                destination.put(sourceEntry.getKey(), value2);
                continue;
            }
            // The source value's reduce receives the destination value. The destination map is
            // modified in place and returned.
            destination.put(sourceEntry.getKey(), value2.reduce(value1));
        }
        return destination;
    }

    public static boolean isEmpty(final Map<?, ?> map) {
        return org.apache.commons.collections4.MapUtils.isEmpty(map);
    }

    public static boolean isNotEmpty(final Map<?, ?> map) {
        return !org.apache.commons.collections4.MapUtils.isEmpty(map);
    }

    public static <K, V> Map<V, K> invertMap(final Map<K, V> map) {
    	return org.apache.commons.collections4.MapUtils.invertMap(map);
    }

    public static Map<?, ?> emptyMap() {
    	return Collections.emptyMap();
    }
}
