/*
 * Contract for finding and counting entities of a set type by RSQL query, with paging and sorting.
 */
package com.cydetra.commons.spring.rsql;

import java.util.List;

public interface GenericRSQLDao<T>
{
	void setEntityType(Class<T> entityType );

	List<T> search(final String query, final Integer maxLimit, final Integer minLimit, final String orderBy, final String ascDesc);

	Long count(final String query);
}
