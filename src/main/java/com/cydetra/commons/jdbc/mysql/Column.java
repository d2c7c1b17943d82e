/*
 * Builds SQL select-list expressions as text. Each static factory wraps the expression of a nested
 * Column in a function or clause, and the String overloads first turn a column name into a Column
 * via col. Expressions nest by plain concatenation, so avg(coalesce("price", 0)) yields
 * AVG(COALESCE(price, 0)). An alias set by as is kept apart from the expression and added only by
 * toString, so a nested column's alias never reaches the enclosing expression.
 */
package com.cydetra.commons.jdbc.mysql;

import com.cydetra.commons.Symbol;
import com.cydetra.commons.Validate;
import com.cydetra.commons.lang.StringUtils;

public class Column {

	/**
	 * Null until as is called; toString omits the AS part while it is empty.
	 */
	private String alias;
	private String expression;

	public static Column avg(Column nestedColumn) {
		return new Column("AVG(" + nestedColumn.expression + ")");
	}

	public static Column avg(String columnName) {
		return avg(Column.col(columnName));
	}

	public static Column cast(Column nestedColumn, DataType type) {
		return new Column("CAST(" + nestedColumn.expression + " AS " + type.name() + ")");
	}

	public static Column cast(String columnName, DataType type) {
		return cast(Column.col(columnName), type);
	}

	public static Column coalesce(Column nestedColumn, Number defaultValue) {
		return new Column("COALESCE(" + nestedColumn.expression + ", " + defaultValue + ")");
	}

	public static Column coalesce(Column nestedColumn, String defaultValue) {
		// String values go through QueryHelper.appendApostrophe, while Number values are
		// concatenated as they are.
		return new Column("COALESCE(" + nestedColumn.expression + ", " + QueryHelper.appendApostrophe(defaultValue) + ")");
	}

	public static Column coalesce(String columnName, Number defaultValue) {
		return coalesce(Column.col(columnName), defaultValue);
	}

	public static Column coalesce(String columnName, String defaultValue) {
		return coalesce(Column.col(columnName), defaultValue);
	}

	public static Column col(String columnName) {
		return new Column(columnName);
	}

	public static Column count() {
		return new Column("COUNT(*)");
	}

	public static Column count(Column nestedColumn) {
		return new Column("COUNT(" + nestedColumn.expression + ")");
	}

	public static Column count(String columnName) {
		// A "*" argument gives COUNT(*) from the no-argument form instead of building it through
		// col.
		if (Symbol.ASTERISK_STRING.equals(columnName)) {
			return Column.count();
		}
		return count(Column.col(columnName));
	}

	public static Column countBetween(Column nestedColumn, Number from, Number to) {
		// Bounds are inclusive through BETWEEN; countBetween("age", 18, 30) yields SUM(CASE WHEN
		// age BETWEEN 18 AND 30 THEN 1 ELSE 0 END).
		return countWhen(nestedColumn.expression + " BETWEEN " + from + " AND " + to);
	}

	public static Column countBetween(Column nestedColumn, String from, String to) {
		return countWhen(nestedColumn.expression + " BETWEEN " + QueryHelper.appendApostrophe(from) + " AND " + QueryHelper.appendApostrophe(to));
	}

	public static Column countBetween(String columnName, Number from, Number to) {
		return countBetween(Column.col(columnName), from, to);
	}

	public static Column countBetween(String columnName, String from, String to) {
		return countBetween(Column.col(columnName), from, to);
	}

	/**
	 * Counts matching rows by summing 1 for each row where the raw condition holds and 0
	 * otherwise, so other rows add zero instead of being filtered out of the query.
	 */
	public static Column countWhen(String condition) {
		return new Column("SUM(CASE WHEN " + condition + " THEN 1 ELSE 0 END)");
	}

	public static Column currentTime() {
		// Local timestamp with three fractional-second digits, that is, millisecond precision.
		return new Column("localtimestamp(3)");
	}

	public static Column distinct(Column nestedColumn) {
		return new Column("DISTINCT(" + nestedColumn.expression + ")");
	}

	public static Column distinct(String columnName) {
		return distinct(Column.col(columnName));
	}

	/**
	 * Wraps arbitrary SQL text unchanged, for expressions no factory covers.
	 */
	public static Column exp(String expression) {
		return new Column(expression);
	}

	public static Column length(Column nestedColumn) {
		return new Column("LENGTH(" + nestedColumn.expression + ")");
	}

	public static Column length(String columnName) {
		return length(Column.col(columnName));
	}

	/**
	 * Produces a quoted string literal rather than a column reference.
	 */
	public static Column lit(String value) {
		return new Column(QueryHelper.appendApostrophe(value));
	}

	public static Column lower(Column nestedColumn) {
		return new Column("LOWER(" + nestedColumn.expression + ")");
	}

	public static Column lower(String columnName) {
		return lower(Column.col(columnName));
	}

	public static Column max(Column nestedColumn) {
		return new Column("MAX(" + nestedColumn.expression + ")");
	}

	public static Column max(String columnName) {
		return max(Column.col(columnName));
	}

	public static Column min(Column nestedColumn) {
		return new Column("MIN(" + nestedColumn.expression + ")");
	}

	public static Column min(String columnName) {
		return min(Column.col(columnName));
	}

	public static Column now() {
		return new Column("NOW()");
	}

	public static Column subString(Column nestedColumn, Integer startIndex, Integer endIndex) {
		// The two indexes are concatenated as given into SUBSTR's second and third arguments; a
		// null Integer renders as the text null.
		return new Column("SUBSTR(" + nestedColumn.expression + ", " + startIndex + ", " + endIndex + ")");
	}

	public static Column subString(String columnName, Integer startIndex, Integer endIndex) {
		return subString(Column.col(columnName), startIndex, endIndex);
	}

	public static Column sum(Column nestedColumn) {
		return new Column("SUM(" + nestedColumn.expression + ")");
	}

	public static Column sum(String columnName) {
		return sum(Column.col(columnName));
	}

	public static Column toDate(Column nestedColumn, String format) {
		return new Column("DATE_FORMAT(" + nestedColumn.expression + ", " + QueryHelper.appendApostrophe(format) + ")");
	}

	public static Column toDate(String columnName, String format) {
		return toDate(Column.col(columnName), format);
	}

	public static Column trim(Column nestedColumn) {
		return new Column("TRIM(" + nestedColumn.expression + ")");
	}

	public static Column trim(String columnName) {
		return trim(Column.col(columnName));
	}

	public static Column trunc(Column nestedColumn) {
		return new Column("TRUNC(" + nestedColumn.expression + ")");
	}

	public static Column trunc(String columnName) {
		return trunc(Column.col(columnName));
	}

	public static Column trunc(Column nestedColumn, TimeUnitSql unit, int amount) {
		// The unit's enum name is quoted by appendApostrophe, and the amount follows as a bare
		// number.
		return new Column("TRUNC(" + nestedColumn.expression + ", " + QueryHelper.appendApostrophe(unit.name()) + ", " + amount + ")");
	}

	public static Column trunc(String columnName, TimeUnitSql unit, int amount) {
		return trunc(Column.col(columnName), unit, amount);
	}

	public static Column upper(Column nestedColumn) {
		return new Column("UPPER(" + nestedColumn.expression + ")");
	}

	public static Column upper(String columnName) {
		return upper(Column.col(columnName));
	}

	private Column(String expression) {
		this.expression = expression;
	}

	/**
	 * Mutates this instance and returns it for chaining; the alias passes through
	 * Validate.checkNotEmpty before it is stored.
	 */
	public Column as(String alias) {
		this.alias = Validate.checkNotEmpty(alias, "Alias could not be null or empty");
		return this;
	}

	/**
	 * Returns the text without the alias, which is what the factories and Criteria embed.
	 */
	public String getExpression() {
		return expression;
	}

	@Override
	public String toString() {
		if (StringUtils.isEmpty(alias)) {
			return expression;
		}
		// Example: sum("qty").as("total") prints SUM(qty) AS total.
		return expression + " AS " + alias;
	}

}
