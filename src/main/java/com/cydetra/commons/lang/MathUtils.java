/*
 * Null-tolerant arithmetic on boxed numbers, each method deciding what a null operand means. sum,
 * max and min treat null as absent and return the other operand, giving null only when both are
 * null; their varargs forms fold the extra values one by one through the two-argument form. minus,
 * multiply, avg and percentage instead return null as soon as an input is missing or a divisor is
 * unusable, and compareTo orders null before every value.
 */
package com.cydetra.commons.lang;

import com.cydetra.commons.aggregation.Aggregation;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Null-safe arithmetic helpers.
 *
 */
public class MathUtils {

    /**
     * Hide utility class constructor.
     */
    private MathUtils() {}


    /**
     * The method add the two {@link Integer}, if one of them was <code>null</code> then will value of other.
     *
     * @param value1 first value to add.
     * @param value2 second value to add.
     * @return the sum, or the non-null value if the other is <code>null</code>.
     */
    public static Integer sum(final Integer value1, final Integer value2) {
        if(value1 == null) {
            return value2;
        }
        if(value2 == null) {
            return value1;
        }
        // Unboxed int addition wraps on overflow, so Integer.MAX_VALUE plus 1 gives
        // Integer.MIN_VALUE; the Long overload below wraps the same way.
        return value1 + value2;
    }

    public static Integer sum(final Integer value1, final Integer value2, final Integer... values) {
        // Folds left to right, skipping nulls through the two-argument sum: sum(1, null, 2, null)
        // gives 1, then 1, then 3, then 3. The result is null only when every argument is null,
        // and a null varargs array counts as no extra values.
        Integer sum = sum(value1, value2);
        if (ArrayUtils.isNotEmpty(values)) {
            for (Integer value : values) {
                sum = sum(sum, value);
            }
        }
        return sum;
    }


    public static Long sum(final Long value1, final Long value2) {
        if(value1 == null) {
            return value2;
        }
        if(value2 == null) {
            return value1;
        }
        return value1 + value2;
    }

    public static Long sum(final Long value1, final Long value2, final Long... values) {
        Long sum = sum(value1, value2);
        if (ArrayUtils.isNotEmpty(values)) {
            for (Long value : values) {
                sum = sum(sum, value);
            }
        }
        return sum;
    }

    public static Double sum(final Double value1, final Double value2) {
        if(value1 == null) {
            return value2;
        }
        if(value2 == null) {
            return value1;
        }
        return value1 + value2;
    }

    public static Double sum(final Double value1, final Double value2, final Double... values) {
        Double sum = sum(value1, value2);
        if (ArrayUtils.isNotEmpty(values)) {
            for (Double value : values) {
                sum = sum(sum, value);
            }
        }
        return sum;
    }

    /**
     * Both null gives null; otherwise a missing side is skipped and the aggregated value of the
     * other is returned, or the two aggregated values are added.
     */
    public static Double sum(final Aggregation value1, final Aggregation value2) {
		if (value1 == null && value2 == null)
			return null;
		if (value2 == null)
			return value1.getAggregatedValue();
		if (value1 == null)
			return value2.getAggregatedValue();
		return value1.getAggregatedValue() + value2.getAggregatedValue();
	}

    /**
     * The Method will return the differnece, if any of the value is null then it will return null.
     *
     * @param value1 firs value.
     * @param value2 second value.
     * @return the difference, or <code>null</code> if any value is <code>null</code>.
     */
    public static Integer minus(final Integer value1, final Integer value2) {
        if((value1 ==  null) || (value2 == null)) {
            return null;
        }
        else {
            return value1 - value2;
        }
    }

    public static Double avg(final Integer sum, final Integer count) {
        if (sum != null) {
            // The sum is widened to double before dividing, so avg(7, 2) gives 3.5 rather than the
            // integer quotient 3.
            return avg(Double.valueOf(sum), count);
        }
        return null;
    }

    public static Double avg(final Double sum, final Integer count) {
        // A count of zero returns null instead of dividing; a negative count is still divided, so
        // avg(6.0, -2) gives -3.0.
        if((sum == null) || (count == null) || (count == 0)) {
            return null;
        }
        return sum / count;
    }

    public static Double percentage(final Integer value, final Integer from) {
        // Only a positive base is accepted, and from of 0 or below gives null. Multiplying by
        // 100.0 first makes the math floating point, so percentage(1, 3) gives about 33.33, and
        // percentage(5, 4) gives 125.0 because the value is not capped.
        if((value == null) || (from == null) || (from <= 0)) {
            return null;
        }
        return value * 100.0 / from;
    }

    public static Double percentage(final Double value, final Double from) {
        // Same rule with doubles; a value above from gives more than 100.
        if((value == null) || (from == null) || (from <= 0.0)) {
            return null;
        }
        return value * 100.0 / from;
    }

    // Max
    public static Integer max(final Integer value1, final Integer value2) {
        if (value1 == null) {
            return value2;
        }
        if(value2 == null) {
            return value1;
        }
        return Math.max(value1, value2);
    }

    /**
     * Null arguments are skipped while folding, so max(null, 4, null, 9) gives 9, and all-null
     * input gives null.
     */
    public static Integer max(final Integer value1, final Integer value2, final Integer... values) {
        Integer max = max(value1, value2);
        if(ArrayUtils.isNotEmpty(values)) {
            for (Integer val: values) {
                max = max(max, val);
            }
        }
        return max;
    }

    public static Long max(final Long value1, final Long value2) {
        if (value1 == null) {
            return value2;
        }
        if(value2 == null) {
            return value1;
        }
        return Math.max(value1, value2);
    }

    public static Long max(final Long value1, final Long value2, final Long... values) {
        Long max = max(value1, value2);
        if(ArrayUtils.isNotEmpty(values)) {
            for (Long val: values) {
                max = max(max, val);
            }
        }
        return max;
    }

    public static Double max(final Double value1, final Double value2) {
        if (value1 == null) {
            return value2;
        }
        if(value2 == null) {
            return value1;
        }
        // Math.max returns NaN when either side is NaN, so one NaN argument makes the result NaN.
        return Math.max(value1, value2);
    }

    public static Double max(final Double value1, final Double value2, final Double... values) {
        Double max = max(value1, value2);
        if(ArrayUtils.isNotEmpty(values)) {
            for (Double val: values) {
                max = max(max, val);
            }
        }
        return max;
    }

    // minumum
    public static Integer min(final Integer value1, final Integer value2) {
        if (value1 == null) {
            return value2;
        }
        if(value2 == null) {
            return value1;
        }
        return Math.min(value1, value2);
    }

    /**
     * Folds like the max forms: min(5, null, 2) gives 5, then 2, and all-null input gives null.
     */
    public static Integer min(final Integer value1, final Integer value2, final Integer... values) {
        Integer min = min(value1, value2);
        if(ArrayUtils.isNotEmpty(values)) {
            for (Integer val: values) {
                min = min(min, val);
            }
        }
        return min;
    }

    public static Long min(final Long value1, final Long value2) {
        if (value1 == null) {
            return value2;
        }
        if(value2 == null) {
            return value1;
        }
        return Math.min(value1, value2);
    }

    public static Long min(final Long value1, final Long value2, final Long... values) {
        Long min = min(value1, value2);
        if(ArrayUtils.isNotEmpty(values)) {
            for (Long val: values) {
                min = min(min, val);
            }
        }
        return min;
    }

    public static Double min(final Double value1, final Double value2) {
        if (value1 == null) {
            return value2;
        }
        if(value2 == null) {
            return value1;
        }
        // Math.min returns NaN if either operand is NaN, and ranks -0.0 below 0.0.
        return Math.min(value1, value2);
    }

    public static Double min(final Double value1, final Double value2, final Double... values) {
        Double min = min(value1, value2);
        if(ArrayUtils.isNotEmpty(values)) {
            for (Double val: values) {
                min = min(min, val);
            }
        }
        return min;
    }

    public static Double multiply(final Double value1, final Double value2) {
        // Unlike sum, a single null operand makes the product null.
        if (value1 == null || value2 == null) {
            return null;
        }
        return value1 * value2;
    }

    public static int compareTo(final Double value1, final Double value2) {
        // Null ranks below every value, so sorting with this comparison puts nulls first; two
        // nulls compare equal.
        if (value1 == null && value2 == null) {
            return 0;
        }
        if (value1 == null) {
            return -1;
        }
        if (value2 == null) {
            return 1;
        }
        // Double.compareTo puts NaN above every other value and -0.0 below 0.0, unlike the
        // primitive comparison operators.
        return value1.compareTo(value2);
    }

    /**
     * Same null ordering as the Double form, with Long.compareTo deciding between two present
     * values.
     */
    public static int compareTo(final Long value1, final Long value2) {
        if (value1 == null && value2 == null) {
            return 0;
        }
        if (value1 == null) {
            return -1;
        }
        if (value2 == null) {
            return 1;
        }
        return value1.compareTo(value2);
    }
}
