/*
 * Builds a HikariCP configuration, either from a Properties object or from ConfigUtils lookups
 * keyed by JdbcConfiguration, and creates the HikariDataSource only when the first connection is
 * requested. getConnection runs init under the object's lock. init opens and closes one connection
 * to prove the settings work, then logs pool counters. If that fails, init closes the half-built
 * source and resets it to null so a later call can try again. hikariConfig is set once by a
 * constructor, and dataSource stays null until init succeeds.
 */
package com.cydetra.commons.jdbc;

import com.cydetra.commons.configuration.ConfigUtils;
import com.cydetra.commons.io.IOUtils;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionPool {

	private static Logger logger = LoggerFactory.getLogger(ConnectionPool.class);

	private HikariDataSource dataSource;
	private HikariConfig hikariConfig;

	/**
	 * Keys for the ConfigUtils lookups in the no-argument constructor and the getters; the
	 * Properties constructor does not use them.
	 */
	public static enum JdbcConfiguration {
		JDBC_DRIVER,
		JDBC_URL,
		JDBC_USER,
		JDBC_PASSWORD,
		JDBC_MAX_POOL_SIZE,
		JDBC_CONNECTION_TIMEOUT,
		JDBC_IDLE_TIMEOUT,
		JDBC_MAX_LIFETIME,
		JDBC_VALIDATION_TIMEOUT,
		JDBC_DEFAULT_AUTO_COMMIT

	}

	/**
	 * HikariConfig reads these properties under its own property names, so the JdbcConfiguration
	 * keys play no part here.
	 */
	public ConnectionPool(Properties properties) {
		hikariConfig = new HikariConfig(properties);
	}

	public ConnectionPool() {
		hikariConfig = new HikariConfig();
		String driver = ConfigUtils.getString(JdbcConfiguration.JDBC_DRIVER, true);
		hikariConfig.setDriverClassName(driver);
		String url = ConfigUtils.getString(JdbcConfiguration.JDBC_URL, true);
		hikariConfig.setJdbcUrl(url);
		String username = ConfigUtils.getString(JdbcConfiguration.JDBC_USER, true);
		hikariConfig.setUsername(username);
		String password = ConfigUtils.getString(JdbcConfiguration.JDBC_PASSWORD, true);
		hikariConfig.setPassword(password);

		// Connection settings and pool size are fetched with the flag true. The timeouts and
		// auto-commit below use false and are applied only when non-null; otherwise HikariConfig's
		// defaults stay in place.
		int poolSize = ConfigUtils.getInteger(JdbcConfiguration.JDBC_MAX_POOL_SIZE, true);
		hikariConfig.setMaximumPoolSize(poolSize);

		Long connectionTimeoutMs = ConfigUtils.getLong(JdbcConfiguration.JDBC_CONNECTION_TIMEOUT, false);
		if (connectionTimeoutMs != null) {
			hikariConfig.setConnectionTimeout(connectionTimeoutMs);
		}

		Long idleTimeoutMs = ConfigUtils.getLong(JdbcConfiguration.JDBC_IDLE_TIMEOUT, false);
		if (idleTimeoutMs != null) {
			hikariConfig.setIdleTimeout(idleTimeoutMs);
		}

		Long maxLifetimeMs = ConfigUtils.getLong(JdbcConfiguration.JDBC_MAX_LIFETIME, false);
		if (maxLifetimeMs != null) {
			hikariConfig.setMaxLifetime(maxLifetimeMs);
		}

		Long validationTimeoutMs = ConfigUtils.getLong(JdbcConfiguration.JDBC_VALIDATION_TIMEOUT, false);
		if (validationTimeoutMs != null) {
			hikariConfig.setValidationTimeout(validationTimeoutMs);
		}

		Boolean defaultAutoCommit = ConfigUtils.getBoolean(JdbcConfiguration.JDBC_DEFAULT_AUTO_COMMIT, false);
		if (defaultAutoCommit != null) {
			hikariConfig.setAutoCommit(defaultAutoCommit);
		}

	}

	private void init() throws SQLException {
		try {
			logger.debug("Going to configure DataSource");
			dataSource = new HikariDataSource(hikariConfig);
			// Borrowing and closing one connection forces a real connect, so bad settings fail
			// here rather than on the caller's first query.
			Connection conn = dataSource.getConnection();
			conn.close();
			logConnections();
		} catch (Exception e) {
			// Resetting to null makes the next getConnection call run init again.
			IOUtils.closeQuietly(dataSource);
			dataSource = null;
			logger.error("Could not create a Hikari DataSource", e);
			throw new SQLException("Could not create a Hikari DataSource", e);
		}
		logger.debug("Configure DBCPConnectionProvider complete");
	}

	private void logConnections() {
		HikariPoolMXBean pool = dataSource.getHikariPoolMXBean();
		logger.info("connection active: {} (max: {}), connection idle: {}, threads awaiting connection: {}",
			new Object[] { pool.getActiveConnections(), pool.getTotalConnections(), pool.getIdleConnections(), pool.getThreadsAwaitingConnection() });
	}

	/**
	 * These values are read from ConfigUtils on each call, not from hikariConfig, so they can
	 * differ from the pool's settings when the Properties constructor was used.
	 */
	public String getUsername() {
		return ConfigUtils.getString(JdbcConfiguration.JDBC_USER, true);
	}

	public String getPassword() {
		return ConfigUtils.getString(JdbcConfiguration.JDBC_PASSWORD, true);
	}

	public String getUrl() {
		return ConfigUtils.getString(JdbcConfiguration.JDBC_URL, true);
	}

	public Connection getConnection() throws SQLException {
		// The lock keeps concurrent first callers from each building a data source.
		synchronized (this) {
			if (dataSource == null) {
				init();
			}
		}
		return dataSource.getConnection();
	}

}
