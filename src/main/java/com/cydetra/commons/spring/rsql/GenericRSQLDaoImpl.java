package com.cydetra.commons.spring.rsql;

import com.cydetra.commons.Validate;
import com.cydetra.commons.lang.StringUtils;
import com.github.tennaito.rsql.jpa.JpaPredicateVisitor;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.RSQLVisitor;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.List;

/**
 * Builds JPA criteria queries from RSQL text. setEntityType must be called before search or count.
 */
public class GenericRSQLDaoImpl<T> implements GenericRSQLDao<T>
{
    @PersistenceContext
    private EntityManager entityManager;
    private Class<T> entityType;

    @Override
    public void setEntityType(final Class<T> entityType )
    {
        this.entityType = entityType;
    }

    /**
     * Search entities base on request query
     * @param query     containing RSQL query
     * @param maxLimit  maximum range for query
     * @param minLimit  minimum range for query
     * @param orderBy   fieldName for sort the result
     * @param ascDesc   ascending order or descending use (asc/desc)
     * @return          entity list
     */
    @Override
    public List<T> search(final String query, final Integer maxLimit, final Integer minLimit, final String orderBy, final String ascDesc)
    {
        final CriteriaBuilder  builder  = entityManager.getCriteriaBuilder();
        final CriteriaQuery<T> criteria = builder.createQuery(entityType);
        final Root<T>          root     = criteria.from(entityType);

        RSQLVisitor<Predicate, EntityManager> visitor = new JpaPredicateVisitor<T>().defineRoot(root);
        // Text the RSQL parser rejects throws from parse, before any query reaches the database.
        Node   rootNode     = new RSQLParser().parse(query);
        Predicate predicate = rootNode.accept(visitor, entityManager);

        CriteriaQuery<T> criteriaQuery = criteria.where(predicate);

        // if orderBy param is not null then sort the result by this column
        // default order of this column is ASC order
        if (orderBy != null)
        {
            // Only "desc", in any case, sorts descending; a null or other value sorts ascending.
            if(StringUtils.equalsIgnoreCase(ascDesc, "desc"))
            {
                // A name that is not an attribute of the entity makes root.get throw
                // IllegalArgumentException.
                criteriaQuery.orderBy(entityManager.getCriteriaBuilder().desc(root.get(orderBy)));
            }
            else
            {
                criteriaQuery.orderBy(entityManager.getCriteriaBuilder().asc(root.get(orderBy)));
            }
        }

        TypedQuery<T> typedQuery = entityManager.createQuery(criteriaQuery);

        // get result between min and max range
        if(maxLimit != null && minLimit != null && maxLimit >= 0)
        {
            Validate.checkArgument(maxLimit >= minLimit, "MaxLimit could not be less then MinLimit");
            typedQuery.setMaxResults(maxLimit - minLimit + 1);
        }

        // A lone non-negative min skips rows without capping the count.
        if(minLimit != null && minLimit >= 0)
        {
            typedQuery.setFirstResult(minLimit);
        }

        return typedQuery.getResultList();
    }

    /**
     * Count of entities base on request query
     * @param query rsqlquery
     * @return TotalCount
     */
    @Override
    public Long count(final String query)
    {
        final CriteriaBuilder  builder  = entityManager.getCriteriaBuilder();
        final CriteriaQuery<Long> criteria = builder.createQuery(Long.class);
        final Root<T>          root     = criteria.from(entityType);

        RSQLVisitor<Predicate, EntityManager> visitor = new JpaPredicateVisitor<T>().defineRoot(root);
        Node   rootNode     = new RSQLParser().parse(query);
        Predicate predicate = rootNode.accept(visitor, entityManager);
        CriteriaQuery<Long> criteriaQuery = criteria.where(predicate);

        // The count uses the same RSQL predicate as search but no limits or order.
        criteriaQuery = criteriaQuery.select(entityManager.getCriteriaBuilder().count(root));

        return entityManager.createQuery(criteriaQuery).getSingleResult();
    }
}
