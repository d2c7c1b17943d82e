/*
 * Parses RSQL text and turns the resulting tree into a Criteria by running a
 * CriteriaBuildingVisitor over it.
 */
package com.cydetra.commons.jdbc.mysql.rsql;

import com.cydetra.commons.jdbc.mysql.Criteria;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.Node;

import java.util.Arrays;
import java.util.stream.Collectors;

class RsqlAdapter {

    private ComparisonToCriteriaConverter converter;

    private RSQLParser parser;

    RsqlAdapter(final ComparisonToCriteriaConverter converter) {
        this.converter = converter;
        // The parser is given the comparison operator of each OperatorRsql constant, so a query
        // using any other operator fails at parse time before any Criteria is built.
        parser = new RSQLParser(
                Arrays.stream(OperatorRsql.values())
                        .map(op -> op.comparisonOperator)
                        .collect(Collectors.toSet()));
    }

    public Criteria getCriteria(final String rsql) {
        Node node = parser.parse(rsql);
        // A fresh visitor is created per call while the converter is shared, so the enum class of
        // one call never carries into another.
        CriteriaBuildingVisitor visitor = new CriteriaBuildingVisitor(converter);
        return node.accept(visitor);
    }

    public <E extends Enum<E>> Criteria getCriteria(final String rsql, final Class<E> enumClass) {
        Node node = parser.parse(rsql);
        CriteriaBuildingVisitor visitor = new CriteriaBuildingVisitor(converter,enumClass);
        return node.accept(visitor);
    }
}
