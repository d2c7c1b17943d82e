/*
 * Counts occurrences; merging adds the other count, and increment adds one for callers that count
 * items one at a time.
 */
package com.cydetra.commons.aggregation.impl;

import com.cydetra.commons.aggregation.Aggregation;

public class Count extends Aggregation {

  private static final long serialVersionUID = 3689034554980352781L;

  protected long value;

  public Count() {
    value = 0;
  }

  public Count(long initialCount) {
    value = initialCount;
  }

  @Override
  public Count reduce(Aggregation anotherInstance) {
    if (anotherInstance != null) {
      Count another = (Count) anotherInstance;
      value = value + another.value;
    }
    return this;
  }

  @Override
  public Count clone() {
    return new Count(this.value);
  }

  @Override
  public double getAggregatedValue() {
    return value;
  }

  public void increment() {
    value++;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Count [count=");
    builder.append(value);
    builder.append("]");
    return builder.toString();
  }

}
