// Stand-in for com.github.tennaito:rsql-jpa's JpaPredicateVisitor, which is served only for javax.persistence: the same translation of RSQL to JPA predicates, written for jakarta.persistence from GenericRSQLDaoImpl's calls.
package com.github.tennaito.rsql.jpa;

import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.ComparisonOperator;
import cz.jirutka.rsql.parser.ast.LogicalNode;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLOperators;
import cz.jirutka.rsql.parser.ast.RSQLVisitor;

import jakarta.persistence.EntityManager;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.From;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ClassUtils;

/**
 * Turns an RSQL node into a JPA predicate on the root it is given: AND and OR nodes become conjunctions and
 * disjunctions, a comparison becomes a predicate on {@code root.get(selector)} with its arguments converted to the
 * attribute's Java type. Operators: {@code ==} (with {@code *} as a LIKE wildcard), {@code !=}, {@code =gt=},
 * {@code =ge=}, {@code =lt=}, {@code =le=}, {@code =in=} and {@code =out=}.
 *
 * @param <T> the entity type
 */
public class JpaPredicateVisitor<T> implements RSQLVisitor<Predicate, EntityManager> {

    private static final char WILDCARD = '*';

    private From<?, ?> root;

    public JpaPredicateVisitor<T> defineRoot(From<?, ?> root) {
        this.root = root;
        return this;
    }

    @Override
    public Predicate visit(AndNode node, EntityManager entityManager) {
        return entityManager.getCriteriaBuilder().and(children(node, entityManager));
    }

    @Override
    public Predicate visit(OrNode node, EntityManager entityManager) {
        return entityManager.getCriteriaBuilder().or(children(node, entityManager));
    }

    private Predicate[] children(LogicalNode node, EntityManager entityManager) {
        return node.getChildren().stream().map(child -> child.accept(this, entityManager)).toArray(Predicate[]::new);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Predicate visit(ComparisonNode node, EntityManager entityManager) {
        CriteriaBuilder builder = entityManager.getCriteriaBuilder();
        // The selector is looked up as one attribute of the root. The library's visitor also
        // follows dotted selectors through joins to nested attributes, which this stub does not.
        Path<Object> path = root.get(node.getSelector());
        ComparisonOperator operator = node.getOperator();
        String first = node.getArguments().get(0);
        List<Object> values = node.getArguments().stream().map(value -> convert(value, path.getJavaType())).collect(Collectors.toList());
        Expression comparable = path;

        if (RSQLOperators.EQUAL.equals(operator) || RSQLOperators.NOT_EQUAL.equals(operator)) {
            boolean like = path.getJavaType() == String.class && first.indexOf(WILDCARD) >= 0;
            Predicate predicate = like
                    ? builder.like(path.as(String.class), first.replace(WILDCARD, '%'))
                    : builder.equal(path, values.get(0));
            return RSQLOperators.EQUAL.equals(operator) ? predicate : builder.not(predicate);
        }
        if (RSQLOperators.GREATER_THAN.equals(operator)) {
            return builder.greaterThan(comparable, (Comparable) values.get(0));
        }
        if (RSQLOperators.GREATER_THAN_OR_EQUAL.equals(operator)) {
            return builder.greaterThanOrEqualTo(comparable, (Comparable) values.get(0));
        }
        if (RSQLOperators.LESS_THAN.equals(operator)) {
            return builder.lessThan(comparable, (Comparable) values.get(0));
        }
        if (RSQLOperators.LESS_THAN_OR_EQUAL.equals(operator)) {
            return builder.lessThanOrEqualTo(comparable, (Comparable) values.get(0));
        }
        if (RSQLOperators.IN.equals(operator)) {
            return path.in(values);
        }
        if (RSQLOperators.NOT_IN.equals(operator)) {
            return builder.not(path.in(values));
        }
        throw new IllegalArgumentException("Unknown operator: " + operator);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String value, Class<?> type) {
        Class<?> target = ClassUtils.primitiveToWrapper(type);
        if (target == String.class || target == Object.class) {
            return value;
        }
        if (target.isEnum()) {
            return Enum.valueOf((Class<Enum>) target, value);
        }
        if (target == Character.class) {
            return value.charAt(0);
        }
        try {
            if (java.util.Date.class.isAssignableFrom(target)) {
                LocalDateTime time = value.contains("T") ? LocalDateTime.parse(value) : LocalDate.parse(value).atStartOfDay();
                return target.getConstructor(long.class).newInstance(Timestamp.valueOf(time).getTime());
            }
            for (String factory : new String[] {"valueOf", "parse"}) {
                for (Method method : target.getMethods()) {
                    if (method.getName().equals(factory) && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isAssignableFrom(String.class)
                            && java.lang.reflect.Modifier.isStatic(method.getModifiers())
                            && target.isAssignableFrom(method.getReturnType())) {
                        return method.invoke(null, value);
                    }
                }
            }
            return target.getConstructor(String.class).newInstance(value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not convert '" + value + "' to " + type.getName(), e);
        }
    }
}
