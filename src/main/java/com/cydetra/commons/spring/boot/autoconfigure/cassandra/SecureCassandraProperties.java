/*
 * Holds the commons.cassandra.* settings used by SecureCassandraAutoConfiguration. String setters
 * pass their input through AESUtils.decrypt before storing it, while port, sslEnabled and
 * requestTimeout are stored exactly as bound.
 */
package com.cydetra.commons.spring.boot.autoconfigure.cassandra;

import com.cydetra.commons.encoder.AESUtils;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "commons.cassandra")
public class SecureCassandraProperties
{
	private String keyspaceName;
	private String contactPoints;
	/**
	 * Primitive, so it is 0 when not configured, and that value reaches the Cassandra
	 * configuration unchanged.
	 */
	private int port;
	private String username;
	private String password;
	private String certfilePath;
	private String localDataCenter;
	/**
	 * Path of the certificate file that createSSLHandler reads when sslEnabled is TRUE.
	 */
	private String certFilePath;
	/**
	 * Null counts as disabled, so TLS is used only when this is TRUE.
	 */
	private Boolean sslEnabled;
	/**
	 * Timeout in seconds, applied only when positive; for example, 10 yields a 10-second request
	 * timeout.
	 */
	private Long requestTimeout;

	public String getKeyspaceName()
	{
		return keyspaceName;
	}

	public void setKeyspaceName(String keyspaceName)
	{
		this.keyspaceName = AESUtils.decrypt(keyspaceName);
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = AESUtils.decrypt(username);
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = AESUtils.decrypt(password);
	}

	public void setContactPoints(String contactPoints)
	{
		this.contactPoints = AESUtils.decrypt(contactPoints);
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public String getContactPoints()
	{
		return contactPoints;
	}

	public int getPort()
	{
		return port;
	}

	public String getCertfilePath()
	{
		return certfilePath;
	}

	public void setCertfilePath(String certfilePath)
	{
		this.certfilePath = AESUtils.decrypt(certfilePath);
	}

	public String getLocalDataCenter()
	{
		return localDataCenter;
	}

	public void setLocalDataCenter(String localDataCenter)
	{
		this.localDataCenter = AESUtils.decrypt(localDataCenter);
	}

	public String getCertFilePath()
	{
		return certFilePath;
	}

	public void setCertFilePath(String certFilePath)
	{
		this.certFilePath = AESUtils.decrypt(certFilePath);
	}

	public Boolean getSslEnabled()
	{
		return sslEnabled;
	}

	public void setSslEnabled(Boolean sslEnabled)
	{
		this.sslEnabled = sslEnabled;
	}

	public Long getRequestTimeout() {
		return requestTimeout;
	}

	public void setRequestTimeout(Long requestTimeout) {
		this.requestTimeout = requestTimeout;
	}
}
