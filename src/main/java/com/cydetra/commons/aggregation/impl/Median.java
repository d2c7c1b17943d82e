/*
 * Median of numbers, kept by storing every value; merging appends the other list and the median is
 * computed only when read.
 */
package com.cydetra.commons.aggregation.impl;

import com.cydetra.commons.aggregation.Aggregation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class Median<T extends Number & Comparable<T>> extends Aggregation {

  private static final long serialVersionUID = 8599699982377022758L;

  protected ArrayList<T> values;

  public Median(T number) {
    values = new ArrayList<>();
    values.add(number);
  }

  public Median(Collection<T> values) {
    this.values = new ArrayList<>(values);
  }

  @Override
  public Aggregation reduce(Aggregation anotherInstance) {
    if (anotherInstance != null) {
      Median<T> another = (Median<T>) anotherInstance;
      values.addAll(another.values);
    }
    return this;
  }

  @Override
  public Aggregation clone() {
    return new Median<>(new ArrayList<>(values));
  }

  @Override
  public double getAggregatedValue() {
    // Sorts the stored list in place, so each read costs a sort and leaves the values ordered.
    Collections.sort(values);
    int size = values.size();
    // For an even size the two middle elements are averaged: size 4 reads indices 1 and 2, so [1,
    // 2, 4, 9] gives 3.0; an odd size 5 reads index 2 alone.
    if (size % 2 == 0) {
      double value1 = values.get((size - 1) / 2).doubleValue();
      double value2 = values.get((size + 1) / 2).doubleValue();
      return (value1 + value2) / 2;
    }

    return values.get((size - 1) / 2).doubleValue();
  }

}
