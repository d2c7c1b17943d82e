/*
 * Turns one parsed RSQL comparison into a Criteria condition. asCriteria resolves the node's
 * operator to an OperatorRsql, and makeCriteria switches on it to pick the Criteria method for the
 * node's selector and arguments. Single-value operators read their value through getOne, which
 * rejects any list that does not hold exactly one entry, while IN and NOT_IN use every argument
 * and BETWEEN needs exactly two. Arguments that pass NumberUtils.isDigits are sent as longs and
 * all others stay strings.
 */
package com.cydetra.commons.jdbc.mysql.rsql;

import com.cydetra.commons.Symbol;

import com.cydetra.commons.jdbc.mysql.Criteria;
import com.cydetra.commons.lang.NumberUtils;
import com.cydetra.commons.lang.StringUtils;

import cz.jirutka.rsql.parser.ast.ComparisonNode;

import java.util.List;

class ComparisonToCriteriaConverter {

    /**
     * Called by CriteriaBuildingVisitor for each comparison leaf; the node's selector is used
     * unchanged as the column given to Criteria.where.
     */
    public Criteria asCriteria(final ComparisonNode node) {
        final OperatorRsql operator = OperatorRsql.toOperator(node.getOperator());
        final List<String> arguments = node.getArguments();
        return makeCriteria(node.getSelector(), operator, arguments);
    }

    /**
     * Returns null for any operator that has no case below, so a caller can receive a null
     * criterion.
     */
    private Criteria makeCriteria(final String selector, final OperatorRsql operator, final List<String> arguments) {
        switch (operator) {
            case EQUAL:
                final String firstArgument = getOne(operator, arguments);
                // A value containing Symbol.ASTERISK becomes a LIKE pattern by replacing each
                // Symbol.ASTERISK_STRING with Symbol.PERCENT_STRING, and the digit check is
                // skipped for it.
                if (StringUtils.contains(firstArgument, Symbol.ASTERISK)) {
                    String argument = StringUtils.replace(firstArgument, Symbol.ASTERISK_STRING, Symbol.PERCENT_STRING);
                    return Criteria.where(selector).like(argument);
                }
                // With no wildcard, a value accepted by isDigits goes to eq as a long and any
                // other value goes as the string; the comparison cases below use the same split.
                return NumberUtils.isDigits(firstArgument) ?
                            Criteria.where(selector).eq(NumberUtils.toLong(firstArgument)) :
                                Criteria.where(selector).eq(firstArgument);
            case NOT_EQUAL:
                return NumberUtils.isDigits(getOne(operator, arguments)) ?
                            Criteria.where(selector).ne(NumberUtils.toLong(getOne(operator, arguments))) :
                                Criteria.where(selector).ne(getOne(operator, arguments));
            case GREATER_THAN:
                return NumberUtils.isDigits(getOne(operator, arguments)) ?
                            Criteria.where(selector).gt(NumberUtils.toLong(getOne(operator, arguments))) :
                                Criteria.where(selector).gt(getOne(operator, arguments));
            case GREATER_THAN_OR_EQUAL:
                return NumberUtils.isDigits(getOne(operator, arguments)) ?
                            Criteria.where(selector).gte(NumberUtils.toLong(getOne(operator, arguments))) :
                                Criteria.where(selector).gte(getOne(operator, arguments));
            case LESS_THAN:
                return NumberUtils.isDigits(getOne(operator, arguments)) ?
                            Criteria.where(selector).lt(NumberUtils.toLong(getOne(operator, arguments))) :
                                Criteria.where(selector).lt(getOne(operator, arguments));
            case LESS_THAN_OR_EQUAL:
                return NumberUtils.isDigits(getOne(operator, arguments)) ?
                            Criteria.where(selector).lte(NumberUtils.toLong(getOne(operator, arguments))) :
                                Criteria.where(selector).lte(getOne(operator, arguments));
            case IN:
                // Values become numbers only when every argument passes isDigits; a single
                // non-digit entry sends the whole list as strings, so a mixed list is never partly
                // converted.
                return arguments.stream().allMatch(NumberUtils::isDigits) ?
                                    Criteria.where(selector).in(arguments.stream().map(value -> NumberUtils.toLong(value)).toArray(Number[]::new)) :
                                            Criteria.where(selector).in(arguments);
            case NOT_IN:
                return arguments.stream().allMatch(NumberUtils::isDigits) ?
                        Criteria.where(selector).nin(arguments.stream().map(value -> NumberUtils.isDigits(value) ? NumberUtils.toLong(value) : value)
                                .toArray(Number[]::new)) :
                                                Criteria.where(selector).nin(arguments);
            case EQUAL_IGNORECASE:
                // Wildcard values go to like exactly as in EQUAL, so a pattern here does not pass
                // through eqIgnoreCase.
                String lit = getOne(operator, arguments);
                if (StringUtils.contains(lit, Symbol.ASTERISK)) {
                    String argument = StringUtils.replace(lit, Symbol.ASTERISK_STRING, Symbol.PERCENT_STRING);
                    return Criteria.where(selector).like(argument);
                }
                return Criteria.where(selector).eqIgnoreCase(lit);
            case IS_NULL:
                return Criteria.where(selector).isNull();
            case ISNOTNULL:
                return Criteria.where(selector).notNull();
            case BETWEEN:
                // Both bounds become longs only if both pass isDigits, otherwise both are passed
                // as strings. A null list or any size other than two raises
                // UnsupportedOperationException.
                if((arguments != null) && (arguments.size() == 2)){
                    if ((NumberUtils.isDigits(arguments.get(0)) && NumberUtils.isDigits(arguments.get(1)))) {
                        return Criteria.where(selector).between(NumberUtils.toLong(arguments.get(0)), NumberUtils.toLong(arguments.get(1)));
                    }
                    return Criteria.where(selector).between(arguments.get(0), arguments.get(1));
                }
                throw new UnsupportedOperationException("You cannot perform the query operation " + operator.name() + " with anything except two values.");
            default:
                return null;
        }
    }

    /**
     * A null list, an empty list or a list of two or more entries all raise
     * UnsupportedOperationException naming the operator; the single element is passed through
     * String.valueOf.
     */
    private String getOne(final OperatorRsql operator, final List<String> arguments) {
        if ((arguments != null) && (arguments.size() == 1))
            return String.valueOf(arguments.iterator().next());
        throw new UnsupportedOperationException("You cannot perform the query operation " + operator.name() + " with anything except a single value.");
    }
}
