/*
 * Tracks the smallest value seen; merging keeps the smaller, so the order of combination does not
 * matter.
 */
package com.cydetra.commons.aggregation.impl;

import com.cydetra.commons.aggregation.Aggregation;

public class Min extends Aggregation {

  private static final long serialVersionUID = -1719634980124758373L;

  protected double value;

  public Min(double value) {
    this.value = value;
  }

  @Override
  public Aggregation reduce(Aggregation anotherInstance) {
    if (anotherInstance != null) {
      Min another = (Min) anotherInstance;
      // Math.min treats -0.0 as smaller than 0.0 and returns NaN if either side is NaN, so a
      // single NaN makes the minimum NaN.
      this.value = Math.min(this.value, another.value);
    }
    return this;
  }

  @Override
  public Aggregation clone() {
    return new Min(this.value);
  }

  @Override
  public double getAggregatedValue() {
    return value;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Min [value=");
    builder.append(value);
    builder.append("]");
    return builder.toString();
  }

}
