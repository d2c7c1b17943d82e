/*
 * Builds SQL comparison conditions for one column or expression, held in prefix, and passes each
 * finished condition text to the owning Criteria through addCondition, returning what that call
 * returns so calls can be chained. String operands go through QueryHelper.appendApostrophe to
 * become quoted literals, Number operands are appended through their toString, Column operands add
 * their getExpression text, and Query operands add their whole rendered SELECT as a subquery.
 * Empty lists given to in, nin and the multi-pattern like become the constants FALSE or TRUE, so
 * no empty parenthesised list is ever written.
 */
package com.cydetra.commons.jdbc.mysql;

import com.cydetra.commons.lang.StringUtils;

import java.util.Collection;

public class OperatorMysql {

    /**
     * Receives every condition built here; all methods of this class write to this same Criteria.
     */
    private Criteria criteria;
    /**
     * Left-hand side placed verbatim before each operator, for example a column name.
     */
    private String prefix;

    /**
     * Both arguments are stored as given, without null or emptiness checks.
     */
    protected OperatorMysql(String prefix, Criteria criteria) {
        this.prefix = prefix;
        this.criteria = criteria;
    }

    /**
     * ================================================= EQUALS
     * =================================================
     */
    public Criteria eqIgnoreCase(String o) {
        // The string side is quoted by appendApostrophe; with prefix name and the value O'Neil the
        // condition becomes name = 'O''Neil'.
        return criteria.addCondition(prefix + " = " + QueryHelper.appendApostrophe(o));
    }

    public Criteria eqIgnoreCase(Column o) {
        // Both sides are wrapped in UPPER so letter case does not affect the match; prefix a.name
        // and a column whose expression is b.name give UPPER(a.name) = UPPER(b.name).
        return criteria.addCondition("UPPER(" + prefix + ") = UPPER(" + o.getExpression() + ")");
    }

    public Criteria eq(String o) {
        // A value already wrapped in apostrophes is unwrapped first, so eq("x") and eq("'x'") both
        // produce prefix = 'x'.
        return criteria.addCondition(prefix + " = " + QueryHelper.appendApostrophe(o));
    }

    public Criteria eq(Number o) {
        // The number is written through its toString without quotes, so 42 gives prefix = 42.
        return criteria.addCondition(prefix + " = " + o);
    }

    public Criteria eq(Column o) {
        // The column expression goes in unquoted, so the comparison is against another column or
        // expression rather than a literal.
        return criteria.addCondition(prefix + " = " + o.getExpression());
    }

    public Criteria isNull() {
        return criteria.addCondition(prefix + " IS NULL");
    }

    public Criteria notNull() {
        return criteria.addCondition(prefix + " IS NOT NULL");
    }

    public Criteria ne(String o) {
        // Uses the != operator; operand handling is the same as in the eq overloads.
        return criteria.addCondition(prefix + " != " + QueryHelper.appendApostrophe(o));
    }

    public Criteria ne(Number o) {
        return criteria.addCondition(prefix + " != " + o);
    }

    public Criteria ne(Column o) {
        return criteria.addCondition(prefix + " != " + o.getExpression());
    }

    /**
     * ================================================= GREATER THAN
     * =================================================
     */
    @SuppressWarnings("SameParameterValue")
    public Criteria gt(String o) {
        // The greater-than, less-than and their or-equal forms follow the eq pattern: strings
        // quoted, numbers raw, columns by expression.
        return criteria.addCondition(prefix + " > " + QueryHelper.appendApostrophe(o));
    }

    @SuppressWarnings("SameParameterValue")
    public Criteria gt(Number o) {
        return criteria.addCondition(prefix + " > " + o);
    }

    @SuppressWarnings("unused")
    public Criteria gt(Column o) {
        return criteria.addCondition(prefix + " > " + o.getExpression());
    }

    /**
     * ================================================= GREATER THAN OR EQUALS
     * =================================================
     */
    @SuppressWarnings("SameParameterValue")
    public Criteria gte(String o) {
        return criteria.addCondition(prefix + " >= " + QueryHelper.appendApostrophe(o));
    }

    @SuppressWarnings("SameParameterValue")
    public Criteria gte(Number o) {
        return criteria.addCondition(prefix + " >= " + o);
    }

    @SuppressWarnings("unused")
    public Criteria gte(Column o) {
        return criteria.addCondition(prefix + " >= " + o.getExpression());
    }

    /**
     * ================================================= LESS THAN
     * =================================================
     */
    @SuppressWarnings("unused")
    public Criteria lt(String o) {
        return criteria.addCondition(prefix + " < " + QueryHelper.appendApostrophe(o));
    }

    @SuppressWarnings("unused")
    public Criteria lt(Number o) {
        return criteria.addCondition(prefix + " < " + o);
    }

    @SuppressWarnings("unused")
    public Criteria lt(Column o) {
        return criteria.addCondition(prefix + " < " + o.getExpression());
    }

    /**
     * ================================================= LESS THAN OR EQUALS
     * =================================================
     */
    @SuppressWarnings("SameParameterValue")
    public Criteria lte(String o) {
        return criteria.addCondition(prefix + " <= " + QueryHelper.appendApostrophe(o));
    }

    @SuppressWarnings("SameParameterValue")
    public Criteria lte(Number o) {
        return criteria.addCondition(prefix + " <= " + o);
    }

    @SuppressWarnings("unused")
    public Criteria lte(Column o) {
        return criteria.addCondition(prefix + " <= " + o.getExpression());
    }

    /**
     * ================================================= BETWEEN
     * =================================================
     */
    public Criteria between(String o1, String o2) {
        // Each bound is quoted separately and kept in the order passed; between("a", "m") on
        // prefix code gives code BETWEEN 'a' AND 'm'.
        return criteria.addCondition(
                prefix + " BETWEEN " + QueryHelper.appendApostrophe(o1) + " AND " + QueryHelper.appendApostrophe(o2));
    }

    public Criteria between(Number n1, Number n2) {
        // Numeric bounds are unquoted: between(1, 10) gives prefix BETWEEN 1 AND 10.
        return criteria.addCondition(prefix + " BETWEEN " + n1 + " AND " + n2);
    }

    @SuppressWarnings("unused")
    public Criteria between(Column c1, Column c2) {
        return criteria.addCondition(prefix + " BETWEEN " + c1.getExpression() + " AND " + c2.getExpression());
    }

    /**
     * ================================================= IN
     * =================================================
     */
    public Criteria in(String... o) {
        // An empty list yields the constant FALSE instead of an empty IN (), matching no rows.
        if (o.length == 0)
            return criteria.addCondition("FALSE");
        StringBuilder condition = new StringBuilder();
        condition.append(prefix);
        condition.append(" IN (");
        // Each value is quoted and followed by a comma; the last comma is removed after the loop.
        for (String s : o) {
            condition.append(QueryHelper.appendApostrophe(s));
            condition.append(',');
        }
        // The list is non-empty here, so a trailing comma is always present; for "a" and "b" the
        // text goes from prefix IN ('a','b', to prefix IN ('a','b').
        condition.deleteCharAt(condition.length() - 1);
        condition.append(')');
        return criteria.addCondition(condition.toString());
    }

    public Criteria in(Collection<String> c) {
        // Same as the varargs form; the collection's iteration order sets the order of the values
        // in the list.
        if (c.isEmpty())
            return criteria.addCondition("FALSE");
        StringBuilder condition = new StringBuilder();
        condition.append(prefix);
        condition.append(" IN (");
        for (String s : c) {
            condition.append(QueryHelper.appendApostrophe(s));
            condition.append(',');
        }
        condition.deleteCharAt(condition.length() - 1);
        condition.append(')');
        return criteria.addCondition(condition.toString());
    }

    public Criteria in(Number... n) {
        if (n.length == 0)
            return criteria.addCondition("FALSE");
        StringBuilder condition = new StringBuilder();
        condition.append(prefix);
        condition.append(" IN (");
        for (Number nn : n) {
            // Numbers are appended through their toString without quotes.
            condition.append(nn);
            condition.append(',');
        }
        condition.deleteCharAt(condition.length() - 1);
        condition.append(')');
        return criteria.addCondition(condition.toString());
    }

    @SuppressWarnings("unused")
    public Criteria in(Column... c) {
        if (c.length == 0)
            return criteria.addCondition("FALSE");
        StringBuilder condition = new StringBuilder();
        condition.append(prefix);
        condition.append(" IN (");
        for (Column cc : c) {
            // Each column contributes its expression unquoted.
            condition.append(cc.getExpression());
            condition.append(',');
        }
        condition.deleteCharAt(condition.length() - 1);
        condition.append(')');
        return criteria.addCondition(condition.toString());
    }

    /**
     * No emptiness check here; the inner query is rendered now, so its FROM must already be set,
     * and later changes to that Query do not reach this condition.
     */
    public Criteria in(Query query) {
        StringBuilder condition = new StringBuilder();
        condition.append(prefix);
        condition.append(" IN (");
        condition.append(query.getQuery());
        condition.append(')');
        return criteria.addCondition(condition.toString());
    }

    /**
     * ================================================= NOT IN
     * =================================================
     */
    @SuppressWarnings("unused")
    public Criteria nin(String... o) {
        // The reverse of the empty in case: excluding nothing keeps every row, so an empty list
        // yields TRUE.
        if (o.length == 0)
            return criteria.addCondition("TRUE");
        StringBuilder condition = new StringBuilder();
        condition.append(prefix);
        condition.append(" NOT IN (");
        for (String s : o) {
            condition.append(QueryHelper.appendApostrophe(s));
            condition.append(',');
        }
        condition.deleteCharAt(condition.length() - 1);
        condition.append(')');
        return criteria.addCondition(condition.toString());
    }

    public Criteria nin(Collection<String> c) {
        if (c.isEmpty())
            return criteria.addCondition("TRUE");
        StringBuilder condition = new StringBuilder();
        condition.append(prefix);
        condition.append(" NOT IN (");
        for (String s : c) {
            condition.append(QueryHelper.appendApostrophe(s));
            condition.append(',');
        }
        condition.deleteCharAt(condition.length() - 1);
        condition.append(')');
        return criteria.addCondition(condition.toString());
    }

    /**
     * Numbers are written unquoted, as in the numeric in overload.
     */
    public Criteria nin(Number... n) {
        if (n.length == 0)
            return criteria.addCondition("TRUE");
        StringBuilder condition = new StringBuilder();
        condition.append(prefix);
        condition.append(" NOT IN (");
        for (Number nn : n) {
            condition.append(nn);
            condition.append(',');
        }
        condition.deleteCharAt(condition.length() - 1);
        condition.append(')');
        return criteria.addCondition(condition.toString());
    }

    @SuppressWarnings("unused")
    public Criteria nin(Column... c) {
        if (c.length == 0)
            return criteria.addCondition("TRUE");
        StringBuilder condition = new StringBuilder();
        condition.append(prefix);
        condition.append(" NOT IN (");
        for (Column cc : c) {
            condition.append(cc.getExpression());
            condition.append(',');
        }
        condition.deleteCharAt(condition.length() - 1);
        condition.append(')');
        return criteria.addCondition(condition.toString());
    }

    /**
     * As with in(Query), the subquery text is fixed at the moment of this call.
     */
    public Criteria nin(Query query) {
        StringBuilder condition = new StringBuilder();
        condition.append(prefix);
        condition.append(" NOT IN (");
        condition.append(query.getQuery());
        condition.append(')');
        return criteria.addCondition(condition.toString());
    }

    /**
     * ================================================= LIKE
     * =================================================
     */
    public Criteria like(String o) {
        // The pattern is quoted, but % and _ pass through unchanged, so like("ab%") gives prefix
        // LIKE 'ab%'; backslashes in the pattern are doubled by appendApostrophe.
        String condition = prefix + " LIKE " + QueryHelper.appendApostrophe(o);
        return criteria.addCondition(condition);
    }

    public Criteria like(Column o) {
        // The column expression is used as the pattern without quoting.
        String condition = prefix + " LIKE " + o.getExpression();
        return criteria.addCondition(condition);
    }

    public Criteria like(Collection<String> o) {
        // An empty collection matches nothing, so FALSE is added.
        if (o.isEmpty())
            return criteria.addCondition("FALSE");
        // Builds one parenthesised OR group so it acts as a single condition beside others; "a%"
        // and "b%" give (prefix LIKE 'a%' OR prefix LIKE 'b%').
        StringBuilder condition = new StringBuilder("(");
        for (String s : o) {
            condition.append(prefix).append(" LIKE ").append(QueryHelper.appendApostrophe(s)).append(" OR ");
        }
        // removeEnd strips the trailing " OR " left after the last pattern before the group is
        // closed.
        return criteria.addCondition(StringUtils.removeEnd(condition.toString(), " OR ") + ")");
    }

}
