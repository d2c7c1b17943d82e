/*
 * Collects the parts of one SELECT statement through chainable setters and renders them in
 * getQuery in a fixed clause order, no matter the order of the calls. Only FROM is required;
 * select defaults to an asterisk, and every other clause is left out while its field is empty or
 * null. Queries can be nested: from(Query) and the in and nin methods of OperatorMysql embed a
 * rendered inner query as a subquery, and Criteria objects supply the WHERE and HAVING text.
 */
package com.cydetra.commons.jdbc.mysql;

import com.cydetra.commons.Symbol;
import com.cydetra.commons.Validate;
import com.cydetra.commons.configuration.ConfigUtils;
import com.cydetra.commons.lang.StringUtils;

import java.util.List;

public class Query {

    private String from;
    /**
     * Stays as the asterisk until one of the select methods replaces it.
     */
    private String select = Symbol.ASTERISK_STRING;
    private String where;
    private String groupBy;
    private String having;
    private String orderBy;
    /**
     * Boxed so that null means the clause is omitted; a value of 0 is still written.
     */
    private Integer limit;
    private Integer offset;

    @SuppressWarnings({"WeakerAccess", "UnnecessaryLocalVariable"})
    public Query from(String from) {
        // The name is checked before the database prefix is added; with commons.mysql.dbname set
        // to shop, from("users") stores shop.users, and with it unset or empty the name stays
        // users.
        this.from = Validate.checkNotEmpty(from, "Table name could not be null or empty");
        final String dbname = ConfigUtils.getString("commons.mysql.dbname", false);
        if (StringUtils.isNotEmpty(dbname)) {
            this.from = StringUtils.join(dbname, '.', this.from);
        }
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public Query from(Query from) {
        Validate.checkNotNull(from, "Inner query could not be null");
        // The inner query is rendered now, so later changes to it are not reflected; no alias is
        // added after the parentheses.
        this.from = StringUtils.join('(', from.getQuery(), ')');
        return this;
    }

    @SuppressWarnings("unused")
    public Query select(String select) {
        this.select = Validate.checkNotEmpty(select, "select statement could not be null or empty");
        return this;
    }

    @SuppressWarnings("unused")
    public Query select(Column... columns) {
        Validate.checkNotEmpty(columns, "Columns could not be null or empty");
        final StringBuilder selectBuilder = new StringBuilder();
        for (final Column column : columns) {
            // Each column is written with toString rather than getExpression, followed by a comma
            // and a space.
            selectBuilder.append(column.toString()).append(',').append(' ');
        }
        // Drops the final comma and space: columns a and b give a, b.
        this.select = selectBuilder.substring(0, selectBuilder.length() - 2);
        return this;
    }

    @SuppressWarnings("unused")
    public Query select(List<Column> columns) {
        Validate.checkNotEmpty(columns, "Columns could not be null or empty");
        final StringBuilder selectBuilder = new StringBuilder();
        for (final Column column : columns) {
            selectBuilder.append(column.toString()).append(',').append(' ');
        }
        this.select = selectBuilder.substring(0, selectBuilder.length() - 2);
        return this;
    }

    @SuppressWarnings("unused")
    public Query where(String where) {
        // Overwrites any earlier condition; passing null clears it.
        this.where = where;
        return this;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public Query where(Criteria where) {
        // A null Criteria leaves the earlier WHERE text in place; a non-null one replaces it.
        if (where != null) {
            this.where = where.getCondition().toString();
        }
        return this;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public Query groupBy(String... groupBy) {
        Validate.checkNotEmpty(groupBy, "Group by fields could not be null or empty");
        // Replaces any earlier grouping, while the Column overload adds to it.
        this.groupBy = StringUtils.join(groupBy, ", ");
        return this;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public Query groupBy(Column... groupBy) {
        Validate.checkNotEmpty(groupBy, "Group by fields could not be null or empty");
        for (final Column groupByCol : groupBy) {
            // Repeated calls add to the existing list: groupBy(a) then groupBy(b) give a, b.
            if (StringUtils.isEmpty(this.groupBy)) {
                this.groupBy = groupByCol.getExpression();
            } else {
                this.groupBy += ", " + groupByCol.getExpression();
            }
        }
        return this;
    }

    public Query having(Criteria having) {
        if (having != null) {
            this.having = having.getCondition().toString();
        }
        return this;
    }

    @SuppressWarnings("unused")
    public Query orderBy(String orderBy) {
        // Order terms accumulate across calls; orderBy("a") then orderBy("b", true) give a, b
        // DESC.
        this.orderBy = StringUtils.isEmpty(this.orderBy) ? "" : this.orderBy + ", ";
        this.orderBy += orderBy;
        return this;
    }

    @SuppressWarnings("unused")
    public Query orderBy(Column orderBy) {
        this.orderBy = StringUtils.isEmpty(this.orderBy) ? "" : this.orderBy + ", ";
        this.orderBy += orderBy.getExpression();
        return this;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public Query orderBy(String orderBy, boolean desc) {
        this.orderBy = StringUtils.isEmpty(this.orderBy) ? "" : this.orderBy + ", ";
        this.orderBy += orderBy;
        if (desc) {
            this.orderBy += " DESC";
        }
        return this;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public Query orderBy(Column orderBy, boolean desc) {
        this.orderBy = StringUtils.isEmpty(this.orderBy) ? "" : this.orderBy + ", ";
        this.orderBy += orderBy.getExpression();
        if (desc) {
            this.orderBy += " DESC";
        }
        return this;
    }

    public Query limit(int limit) {
        // No range check is made on the value.
        this.limit = limit;
        return this;
    }

    public Query offset(int offset) {
        this.offset = offset;
        return this;
    }

    private void validate() {
        // Only the FROM part is checked; all other parts are optional.
        Validate.checkNotEmpty(from, "FROM statement could not be null or empty");
    }

    public String getQuery() {
        validate();
        // With no dbname set, from("t").limit(5).where("x=1") renders SELECT * FROM t WHERE x=1
        // LIMIT 5.
        final StringBuilder query = new StringBuilder("SELECT ").append(select).append(" FROM ").append(from);
        if (StringUtils.isNotEmpty(where)) {
            query.append(" WHERE ").append(where);
        }
        if (StringUtils.isNotEmpty(groupBy)) {
            query.append(" GROUP BY ").append(groupBy);
        }
        if (StringUtils.isNotEmpty(having)) {
            query.append(" HAVING ").append(having);
        }
        if (StringUtils.isNotEmpty(orderBy)) {
            query.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            query.append(" LIMIT ").append(limit);
        }
        if (offset != null) {
            // OFFSET is written whenever set, even without a LIMIT.
            query.append(" OFFSET ").append(offset);
        }
        return query.toString();
    }

    @Override
    public String toString() {
        // Renders through getQuery, so it fails the same way when no FROM has been set.
        return this.getQuery();
    }

}
