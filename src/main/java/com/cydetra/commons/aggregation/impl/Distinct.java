/*
 * Counts distinct elements by keeping every seen value in a HashSet; merging unions the sets and
 * the aggregated value is the set size.
 */
package com.cydetra.commons.aggregation.impl;

import com.cydetra.commons.aggregation.Aggregation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Distinct<T> extends Aggregation {

  private static final long serialVersionUID = 3689034554980352781L;

  protected Set<T> values;

  public Distinct(T value) {
    values = new HashSet<>();
    values.add(value);
  }

  public Distinct(Collection<T> values) {
    this.values = new HashSet<>(values);
  }

  @Override
  public Aggregation reduce(Aggregation anotherInstance) {
    if (anotherInstance != null) {
      // The cast is unchecked, so an instance holding another element type merges without error
      // and only equal elements collapse; a non-Distinct argument throws ClassCastException.
      Distinct<T> another = (Distinct<T>) anotherInstance;
      values.addAll(another.values);
    }
    return this;
  }

  @Override
  public Aggregation clone() {
    return new Distinct<>(new HashSet<>(values));
  }

  @Override
  public double getAggregatedValue() {
    return values.size();
  }

  /**
   * Returns the live set, so changes made by the caller alter later counts and merges.
   */
  public Set<T> getValue() {
    return values;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("DistinctString [");
    builder.append("values=");
    builder.append(values);
    builder.append("]");
    return builder.toString();
  }

}
