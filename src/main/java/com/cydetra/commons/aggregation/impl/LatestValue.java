/*
 * Keeps the value that has the greatest timestamp; merging replaces the held pair only when the
 * other one is strictly newer.
 */
package com.cydetra.commons.aggregation.impl;

import com.cydetra.commons.aggregation.Aggregation;

public class LatestValue extends Aggregation {

  private static final long serialVersionUID = 3689034554980352781L;

  protected double value;
  protected long timestamp;

  public LatestValue(long timestamp, double value) {
    this.value = value;
    this.timestamp = timestamp;
  }

  @Override
  public Aggregation reduce(Aggregation anotherInstance) {
    if (anotherInstance != null) {
      LatestValue another = (LatestValue) anotherInstance;
      // The strict comparison keeps the current value on a tie: merging (5, 1.0) with (5, 2.0)
      // keeps 1.0, so the outcome of ties depends on merge order.
      if (another.timestamp > timestamp) {
        value = another.value;
        timestamp = another.timestamp;
      }
    }
    return this;
  }

  @Override
  public Aggregation clone() {
    return new LatestValue(timestamp, value);
  }

  @Override
  public double getAggregatedValue() {
    return value;
  }

  @Override
  public String toString() {

    StringBuilder builder = new StringBuilder();
    builder.append("LatestValue [value=");
    builder.append(value);
    builder.append(", timestamp=");
    builder.append(timestamp);
    builder.append("]");
    return builder.toString();
  }

}
