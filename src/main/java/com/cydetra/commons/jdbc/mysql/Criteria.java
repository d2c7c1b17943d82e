/*
 * Accumulates a WHERE condition as text in a StringBuilder. It starts from where, empty, any or
 * all, and and/or calls extend it by mutating and returning the same instance. A Criteria built by
 * where starts with empty false, while empty() starts with true. The flag decides whether the next
 * and/or adds a connector or, for a whole Criteria, copies the other's text. Column-level and/or
 * return an OperatorMysql bound to this Criteria.
 */
package com.cydetra.commons.jdbc.mysql;

import com.cydetra.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

public class Criteria {

	private StringBuilder conditions = new StringBuilder();
	/**
	 * True only while no condition text has been written; join and the and/or methods read it to
	 * skip connectors and empty operands.
	 */
	private boolean empty;

	private Criteria() {
	}

	public static OperatorMysql where(String column) {
		Criteria criteria = new Criteria();
		return new OperatorMysql(column, criteria);
	}
	
	public static OperatorMysql where(Column column) {
		Criteria criteria = new Criteria();
		return new OperatorMysql(column.getExpression(), criteria);
	}

	public static Criteria empty() {
		Criteria criteria = new Criteria();
		criteria.empty = true;
		return criteria;
	}

	/**
	 * Empty inner criteria are skipped, so two criteria holding x = 1 and y = 2 give ((x = 1) OR
	 * (y = 2)) through any. With no inputs, or only empty ones, the result is an empty Criteria.
	 */
	private static Criteria join(String joinBy, Criteria... criterias) {
		Criteria criteria = Criteria.empty();
		if (ArrayUtils.isEmpty(criterias)) {
			return criteria;
		}
		List<String> innerConditions = new ArrayList<>();
		for (Criteria innerCriteria : criterias) {
			if (!innerCriteria.empty) {
				innerConditions.add(innerCriteria.conditions.toString());
			}
		}
		if (CollectionUtils.isNotEmpty(innerConditions)) {
			criteria.empty = false;
			criteria.conditions.append('(');
			criteria.conditions.append('(');
			criteria.conditions.append(StringUtils.join(innerConditions, joinBy));
			criteria.conditions.append(')');
			criteria.conditions.append(')');
		}
		return criteria;
	}

	public static Criteria any(Criteria... criterias) {
		return join(") OR (", criterias);
	}

	public static Criteria all(Criteria... criterias) {
		return join(") AND (", criterias);
	}

	public OperatorMysql and(String column) {
		return and(Column.col(column));
	}

	public OperatorMysql and(Column column) {
		if (this.empty) {
			this.empty = false;
		} else {
			this.conditions.append(" AND ");
		}
		return new OperatorMysql(column.getExpression(), this);
	}

	public OperatorMysql or(String column) {
		return or(Column.col(column));
	}

	public OperatorMysql or(Column column) {
		if (this.empty) {
			this.empty = false;
		} else {
			this.conditions.append(" OR ");
		}
		return new OperatorMysql(column.getExpression(), this);
	}

	public Criteria and(Criteria criteria) {
		if (criteria.empty) {
			return this;
		}
		if (this.empty) {
			this.empty = criteria.empty;
			// A copy is taken so later appends to this builder leave the other Criteria untouched.
			this.conditions = new StringBuilder(criteria.conditions);
			return this;
		}
		// Both sides are parenthesised so an earlier OR does not bind with the new AND: (a OR b)
		// AND (c).
		StringBuilder innerCondition = new StringBuilder();
		innerCondition.append('(');
		innerCondition.append(this.conditions);
		innerCondition.append(") AND (");
		innerCondition.append(criteria.conditions);
		innerCondition.append(')');
		this.conditions = innerCondition;
		return this;
	}

	public Criteria or(Criteria criteria) {
		if (criteria.empty) {
			return this;
		}
		if (this.empty) {
			this.empty = criteria.empty;
			this.conditions = new StringBuilder(criteria.conditions);
			return this;
		}
		StringBuilder innerCondition = new StringBuilder();
		innerCondition.append('(');
		innerCondition.append(this.conditions);
		innerCondition.append(") OR (");
		innerCondition.append(criteria.conditions);
		innerCondition.append(')');
		this.conditions = innerCondition;
		return this;
	}

	/**
	 * Appends raw text with no connector and no change to the empty flag.
	 */
	Criteria addCondition(String condition) {
		conditions.append(condition);
		return this;
	}

	/**
	 * Returns the live builder, so appends through it change this Criteria.
	 */
	StringBuilder getCondition() {
		return conditions;
	}

	@Override
	public String toString() {
		return getCondition().toString();
	}

}
