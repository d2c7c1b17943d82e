/*
 * Walks an RSQL parse tree and builds a nested Criteria: AND nodes become Criteria.all, OR nodes
 * Criteria.any, and each comparison leaf is handed to the shared converter. When built with an
 * enum class, each selector is first mapped to a constant of that enum and replaced by the
 * constant's toString value.
 */
package com.cydetra.commons.jdbc.mysql.rsql;

import com.cydetra.commons.jdbc.mysql.Criteria;
import com.cydetra.commons.lang.StringUtils;

import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.LogicalNode;
import cz.jirutka.rsql.parser.ast.NoArgRSQLVisitorAdapter;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CriteriaBuildingVisitor extends NoArgRSQLVisitorAdapter<Criteria> {

	private static final Logger logger = LoggerFactory.getLogger(CriteriaBuildingVisitor.class);

    private ComparisonToCriteriaConverter converter;

    /**
     * Null when the one-argument constructor is used, which turns selector mapping off.
     */
    private Class enumClass;

    CriteriaBuildingVisitor(final ComparisonToCriteriaConverter converter) {
        this.converter = converter;
    }

    <E extends Enum<E>> CriteriaBuildingVisitor(final ComparisonToCriteriaConverter converter, final Class<E> enumClass) {
        this.converter = converter;
        this.enumClass = enumClass;
    }

    @Override
    public Criteria visit(final AndNode node) {
        List<Criteria> children = getChildCriteria(node);
        return Criteria.all(children.toArray(new Criteria[children.size()]));
    }

    @Override
    public Criteria visit(final OrNode node) {
        List<Criteria> children = getChildCriteria(node);
        return Criteria.any(children.toArray(new Criteria[children.size()]));
    }

    @Override
    public Criteria visit(final ComparisonNode node) {
        try {
            // The selector is upper-cased before lookup, so the selector name matches a constant
            // NAME. A selector with no matching constant makes valueOf throw
            // IllegalArgumentException, which is logged, and the comparison then runs with the
            // original selector.
            if ((enumClass != null) && enumClass.isEnum()) {
                final Enum valueOf = Enum.valueOf(enumClass, StringUtils.upperCase(node.getSelector()));
                return converter.asCriteria(node.withSelector(valueOf.toString()));
            }
        } catch (IllegalArgumentException e) {
            logger.error("error in parsing: {}", e.getMessage());
        }
        return converter.asCriteria(node);
    }

    private List<Criteria> getChildCriteria(final LogicalNode node) {
        return node.getChildren().stream().map(this::visit).collect(Collectors.toList());
    }

    /**
     * Dispatches a child by its runtime type; any node that is neither an AndNode nor an OrNode is
     * cast to ComparisonNode.
     */
    private Criteria visit(final Node node) {
        if (node instanceof AndNode) {
            return visit((AndNode) node);
        }
        if (node instanceof OrNode) {
            return visit((OrNode) node);
        }

        return visit((ComparisonNode) node);
    }
}
