/*
 * Null-tolerant helpers for merging and copying aggregations.
 */
package com.cydetra.commons.aggregation;

import com.cydetra.commons.function.Reducer;

public class AggregationUtil {

  private AggregationUtil() {
    // avoid instantiation
  }

  /**
   * For the aggregations shown, reduce updates the first argument in place and returns it, so pass
   * a clone if the first must stay unchanged.
   */
  public static <T extends Reducer<T>> T aggregate(T aggregation1, T aggregation2) {
    if (aggregation1 == null) {
      return aggregation2;
    }
    if (aggregation2 == null) {
      return aggregation1;
    }
    return aggregation1.reduce(aggregation2);
  }

  public static Aggregation clone(Aggregation aggregation) {
    if (aggregation == null) {
      return null;
    }
    return aggregation.clone();
  }

}
