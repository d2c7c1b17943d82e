/*
 * Callback handed the ResultSet once per row; it may throw SQLException.
 */
package com.cydetra.commons.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

@FunctionalInterface
public interface ResultIterator {

	void iterate(ResultSet resultSet) throws SQLException;

}
