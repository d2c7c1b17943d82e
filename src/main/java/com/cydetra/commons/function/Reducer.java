package com.cydetra.commons.function;

/**
 * A value that can be combined with another of its kind.
 *
 * @param <T> the type reduced
 */
@FunctionalInterface
public interface Reducer<T> {

    /**
     * @param another the value to combine with this one
     * @return the combined value
     */
    T reduce(T another);
}
