/*
 * Maps the comparison operators of the RSQL parser to enum constants: the eight standard
 * RSQLOperators plus four built here from their own symbols. toOperator finds the constant for an
 * operator taken from a parsed query.
 */
package com.cydetra.commons.jdbc.mysql.rsql;

import cz.jirutka.rsql.parser.ast.ComparisonOperator;
import cz.jirutka.rsql.parser.ast.RSQLOperators;

public enum OperatorRsql {
    EQUAL(RSQLOperators.EQUAL),
    NOT_EQUAL(RSQLOperators.NOT_EQUAL),
    GREATER_THAN(RSQLOperators.GREATER_THAN),
    GREATER_THAN_OR_EQUAL(RSQLOperators.GREATER_THAN_OR_EQUAL),
    LESS_THAN(RSQLOperators.LESS_THAN),
    LESS_THAN_OR_EQUAL(RSQLOperators.LESS_THAN_OR_EQUAL),
    IN(RSQLOperators.IN),
    NOT_IN(RSQLOperators.NOT_IN),
    EQUAL_IGNORECASE(new ComparisonOperator("=icase=")),
    IS_NULL(new ComparisonOperator("=isnull=")),
    ISNOTNULL(new ComparisonOperator("=notnull=")),
    /**
     * The true flag marks =bt= as a multi-value operator, so its argument is a list of values
     * rather than one.
     */
    BETWEEN(new ComparisonOperator("=bt=", true));

    final ComparisonOperator comparisonOperator;

    OperatorRsql(final ComparisonOperator comparisonOperator) {
        this.comparisonOperator = comparisonOperator;
    }

    public static OperatorRsql toOperator(final ComparisonOperator operator) {
        for (final OperatorRsql operatorRsql : values()) {
            // Matching uses equals rather than identity, and the first equal constant wins; a null
            // or unmatched operator falls through to the exception below.
            if (operatorRsql.comparisonOperator.equals(operator)) {
                return operatorRsql;
            }
        }
        throw new IllegalArgumentException("Unsupported operator " + operator);
    }
}
