/*
 * Running average kept as a sum and a count, so partial averages merge exactly.
 */
package com.cydetra.commons.aggregation.impl;

import com.cydetra.commons.aggregation.Aggregation;

public class Avg extends Aggregation {

  private static final long serialVersionUID = -3827392874367107113L;

  protected double value;
  protected long count;

  public Avg(double value) {
    this.value = value;
    count = 1;
  }

  /**
   * Takes an already summed total, e.g. sum 10 with count 4 averages 2.5.
   */
  public Avg(double sum, long count) {
    value = sum;
    this.count = count;
  }

  @Override
  public Aggregation reduce(Aggregation anotherInstance) {
    if (anotherInstance != null) {
      Avg another = (Avg) anotherInstance;
      // Adding sums and counts rather than averaging the two averages weights each side by its
      // size: (10, 4) merged with (2, 1) gives 12 / 5 = 2.4, whereas averaging 2.5 and 2 would
      // give 2.25.
      count = count + another.count;
      value = value + another.value;
    }
    return this;
  }

  @Override
  public Aggregation clone() {
    Avg avg = new Avg(value);
    avg.count = count;
    return avg;
  }

  @Override
  public double getAggregatedValue() {
    return value / count;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Avg [value=");
    builder.append(value);
    builder.append(", count=");
    builder.append(count);
    builder.append("]");
    return builder.toString();
  }

}
