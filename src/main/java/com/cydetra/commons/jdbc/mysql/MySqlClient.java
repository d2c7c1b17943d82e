/*
 * Runs SQL through a DataSource, taking a fresh connection for each call and closing it, with the
 * statement and result set, when the call ends. Statements use the optional result-set type and
 * concurrency only when both setters have supplied values.
 */
package com.cydetra.commons.jdbc.mysql;

import com.cydetra.commons.Validate;
import com.cydetra.commons.jdbc.ResultIterator;
import com.cydetra.commons.jdbc.UncheckedSQLException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

public class MySqlClient {

	private DataSource datasource;
	/**
	 * JDBC ResultSet type and concurrency constants; both must be set for createStatement to use
	 * them.
	 */
	private Integer resultSetConcurrency;
	private Integer resultSetType;

	public MySqlClient(DataSource datasource) {
		this.datasource = datasource;
	}

	public void setResultSetConcurrency(Integer resultSetConcurrency) {
		this.resultSetConcurrency = resultSetConcurrency;
	}

	public void setResultSetType(Integer resultSetType) {
		this.resultSetType = resultSetType;
	}

	public Connection getOrCreateConnection() throws SQLException {
		return datasource.getConnection();
	}

	public void executeQuery(Query query, ResultIterator resultIterator) {
		Validate.checkNotNull(query, "Reference of Query could not be null");
		Validate.checkNotNull(resultIterator, "Reference of ResultIterator could not be null");

		try (Connection connection = getOrCreateConnection()) {
			try (PreparedStatement statement = createStatement(connection, query.getQuery())) {
				// Nested try-with-resources closes the result set, statement and connection in
				// that order, even when the iterator throws.
				try (ResultSet resultSet = statement.executeQuery()) {
					while (resultSet.next()) {
						resultIterator.iterate(resultSet);
					}
				}
			}
		} catch (SQLException e) {
			// Checked failures become UncheckedSQLException carrying the query text.
			throw new UncheckedSQLException("Could not execute query: " + query.getQuery(), e);
		}
	}

	/**
	 * Synchronized on this client, so updates through one instance run one at a time. It returns
	 * the driver's affected-row count and, unlike executeQuery, throws SQLException unchanged.
	 */
	public synchronized int executeUpdate(String query) throws SQLException {
		try (Connection connection = getOrCreateConnection(); PreparedStatement preparedStatement = createStatement(connection, query);) {
			return preparedStatement.executeUpdate();
		}
	}
	
	private PreparedStatement createStatement(Connection connection, String query) throws SQLException {
		if (resultSetType != null && resultSetConcurrency != null) {
			return connection.prepareStatement(query, resultSetType, resultSetConcurrency);
		}
		return connection.prepareStatement(query);
	}

}
