/*
 * Static entry point that turns an RSQL query string into a Criteria. One RsqlAdapter with its
 * converter is built at class load and shared by every call, and the optional enum class maps
 * selectors to enum constants.
 */
package com.cydetra.commons.jdbc.mysql.rsql;

import com.cydetra.commons.jdbc.mysql.Criteria;

public class CriteriaBuilder {

    protected static final RsqlAdapter ADAPTER;
    static {
    	ComparisonToCriteriaConverter converter = new ComparisonToCriteriaConverter();
        ADAPTER = new RsqlAdapter(converter);
    }

    private CriteriaBuilder() {}

    public static Criteria toCriteria(final String query) {
        return ADAPTER.getCriteria(query);
    }

    public static <E extends Enum<E>> Criteria toCriteria(final String query, final Class<E> enumClass) {
        return ADAPTER.getCriteria(query, enumClass);
    }
}
