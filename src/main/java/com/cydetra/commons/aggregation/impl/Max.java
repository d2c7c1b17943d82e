/*
 * Tracks the largest value seen; merging keeps the larger of the two, so partials can be combined
 * in any order.
 */
package com.cydetra.commons.aggregation.impl;

import com.cydetra.commons.aggregation.Aggregation;

public class Max extends Aggregation {

  private static final long serialVersionUID = 7917678189303895250L;
  protected double value;

  public Max(double value) {
    this.value = value;
  }

  @Override
  public Aggregation reduce(Aggregation anotherInstance) {
    if (anotherInstance != null) {
      Max another = (Max) anotherInstance;
      // Math.max returns NaN if either side is NaN, so one NaN input makes the maximum NaN from
      // then on.
      this.value = Math.max(this.value, another.value);
    }
    return this;
  }

  @Override
  public Aggregation clone() {
    return new Max(this.value);
  }

  @Override
  public double getAggregatedValue() {
    return value;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Max [value=");
    builder.append(value);
    builder.append("]");
    return builder.toString();
  }

}
