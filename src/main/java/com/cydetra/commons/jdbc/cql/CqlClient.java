package com.cydetra.commons.jdbc.cql;

import com.cydetra.commons.Validate;
import com.datastax.oss.driver.api.core.CqlSession;

/**
 * A CQL client on a Cassandra session.
 */
public class CqlClient {

	private final CqlSession session;
	/**
	 * Boxed, so null can stand for no default at all, which is distinct from false.
	 */
	private Boolean defaultAllowFiltering;

	public CqlClient(CqlSession session) {
		// A null session fails here, at construction, instead of at first use.
		this.session = Validate.checkNotNull(session, "Session could not be null");
	}

	/**
	 * Sets whether queries allow filtering unless they say otherwise.
	 *
	 * @param defaultAllowFiltering the default
	 * @return this client
	 */
	public CqlClient setDefaultAllowFiltering(Boolean defaultAllowFiltering) {
		this.defaultAllowFiltering = defaultAllowFiltering;
		return this;
	}
}
