/*
 * Running total of double values; merging adds the other total into this one and returns this
 * instance.
 */
package com.cydetra.commons.aggregation.impl;

import com.cydetra.commons.aggregation.Aggregation;

public class Sum extends Aggregation {

  private static final long serialVersionUID = 6569248538508921789L;

  protected double value;

  public Sum(double value) {
    this.value = value;
  }

  @Override
  public Aggregation reduce(Aggregation anotherInstance) {
    if (anotherInstance != null) {
      Sum another = (Sum) anotherInstance;
      // Floating-point addition rounds, so totals of many partials can differ slightly with merge
      // order; for example 0.1 + 0.2 yields 0.30000000000000004.
      this.value += another.value;
    }
    return this;
  }

  @Override
  public Aggregation clone() {
    return new Sum(this.value);
  }

  @Override
  public double getAggregatedValue() {
    return value;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Sum [value=");
    builder.append(value);
    builder.append("]");
    return builder.toString();
  }

}
