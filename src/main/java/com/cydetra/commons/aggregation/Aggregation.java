/*
 * Builds mergeable summaries of values: each subclass holds a partial result, reduce folds another
 * partial of the same subclass into it, and getAggregatedValue reads the final number. The static
 * create overloads pick the subclass for a Type and a raw String, Number or Collection, and return
 * null when either argument is null.
 */
package com.cydetra.commons.aggregation;

import com.cydetra.commons.aggregation.impl.Avg;
import com.cydetra.commons.aggregation.impl.Count;
import com.cydetra.commons.aggregation.impl.Distinct;
import com.cydetra.commons.aggregation.impl.LatestValue;
import com.cydetra.commons.aggregation.impl.Max;
import com.cydetra.commons.aggregation.impl.Median;
import com.cydetra.commons.aggregation.impl.Min;
import com.cydetra.commons.aggregation.impl.Sum;
import com.cydetra.commons.function.Reducer;
import com.cydetra.commons.lang.NumberUtils;

import java.io.Serializable;
import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

public abstract class Aggregation implements Serializable, Cloneable, Reducer<Aggregation> {

  private static final long serialVersionUID = -6922900433716909090L;

  public abstract Aggregation reduce(Aggregation anotherInstance);

  public abstract double getAggregatedValue();

  @Override
  public abstract Aggregation clone();

  public static Aggregation create(Type type, String value) {
    return create(type, value, null);
  }

  public static Aggregation create(Type type, String value, Long timestamp) {
    if (value == null || type == null) {
      return null;
    }
    // DISTINCT keeps the raw string rather than a parsed number, so a Distinct built from "5" and
    // one built from the Number 5 hold unequal elements (a String versus a Double).
    if (Type.DISTINCT.equals(type)) {
      return new Distinct<>(value);
    }
    return create(type, NumberUtils.toDouble(value), timestamp);
  }

  public static Aggregation create(Type type, Number value) {
    return create(type, value, null);
  }

  public static Aggregation create(Type type, Number value, Long timeStamp) {
    if (value == null || type == null) {
      return null;
    }
    Double doubleValue = value.doubleValue();
    switch (type) {
      case COUNT:
        // longValue truncates, so 2.7 counts as 2.
        return new Count(value.longValue());
      case AVG:
        return new Avg(doubleValue);
      case EXCLUDE_ZERO_MAX:
        // A zero value yields null instead of a Max, so it cannot take part in the maximum; with
        // inputs -3 and 0 only -3 remains.
        if (doubleValue != 0) {
          return new Max(doubleValue);
        }
        return null;
      case MAX:
        return new Max(doubleValue);
      case MIN:
        return new Min(doubleValue);
      case SUM:
        return new Sum(doubleValue);
      case LATEST:
        // Without a timestamp a LATEST value cannot be ordered, so none is made.
        return timeStamp != null ? new LatestValue(timeStamp, doubleValue) : null;
      case DISTINCT:
        return new Distinct<>(doubleValue);
      case MEDIAN:
        return new Median<>(doubleValue);
      default:
        throw new IllegalArgumentException("Invalid aggregation type " + type);
    }
  }

  public static <T> Aggregation create(Type type, Collection<T> value) {
    // Only DISTINCT accepts a collection; the set copies it and duplicates collapse, so [a, a, b]
    // gives 2.
    if (CollectionUtils.isEmpty(value) || type == null) {
      return null;
    }
    if (Type.DISTINCT.equals(type)) {
      return new Distinct<>(value);
    }
    throw new IllegalArgumentException("Invalid aggregation type " + type);
  }

}
