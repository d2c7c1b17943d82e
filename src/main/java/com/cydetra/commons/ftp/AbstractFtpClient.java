/*
 * Holds the connection and transfer settings common to every client and exposes them through
 * chained setters that return this. The constructor requires host, user and password up front,
 * while the path settings are checked only when a subclass calls validate() at the start of
 * download() or upload(). Subclasses read the protected fields directly to build their own
 * connections.
 */
package com.cydetra.commons.ftp;

import com.cydetra.commons.Validate;
import com.cydetra.commons.io.IOUtils;
import com.cydetra.commons.unit.Duration;

abstract class AbstractFtpClient implements FtpClient {

	protected String host;

	protected Integer port;

	protected String user;

	protected String password;

	protected String sourceFile;

	protected String sourceDir;

	protected String destinationDir;

	/**
	 * Null means no timeout was set; subclasses then skip applying one.
	 */
	protected Duration timeout;

	protected String exclude;

	/**
	 * Validate.checkNotEmpty returns its argument, so each field is checked and assigned in one
	 * step, and a missing value fails at construction.
	 */
	AbstractFtpClient(String host, String user,
			String password) {
		this.host = Validate.checkNotEmpty(host, "Host could not be null or empty");
		this.user = Validate.checkNotEmpty(user, "User could not be null or empty");
		this.password = Validate.checkNotEmpty(password, "Password could not be null or empty");
	}

	public FtpClient setPort(Integer port) {
		// A null port is rejected here, so the field stays null only if setPort is never called.
		this.port = Validate.checkNotNull(port, "Port could not be null or empty");
		return this;
	}

	public FtpClient setSourceFile(String sourceFile) {
		this.sourceFile = sourceFile;
		return this;
	}

	public FtpClient setSourceDir(String sourceDir) {
		this.sourceDir = IOUtils.appendFileSeparator(sourceDir);
		return this;
	}

	public FtpClient setDestinationDir(String destinationDir) {
		this.destinationDir = IOUtils.appendFileSeparator(destinationDir);
		return this;
	}

	public FtpClient setTimeout(Duration timeout) {
		// Null or invalid durations are rejected, so the field holds either null or a valid
		// duration.
		Validate.checkArgument(timeout != null && timeout.isValid(), "Not valid timeout");
		this.timeout = timeout;
		return this;
	}
	
	 public FtpClient setExclude(String exclude) {
		this.exclude = exclude;
		return this;
	}

	/**
	 * Port, timeout and exclude are optional, but all three path parts are needed because
	 * transfers concatenate directory and file name.
	 */
	protected void validate() {
		Validate.checkNotEmpty(sourceFile, "Source files could not be null or empty");
		Validate.checkNotEmpty(sourceDir, "Source directory could not be null or empty");
		Validate.checkNotEmpty(destinationDir, "Destination directory could not be null or empty");
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FtpParam [host=");
		builder.append(host);
		builder.append(", port=");
		builder.append(port);
		builder.append(", user=");
		builder.append(user);
		builder.append(", password=");
		// The password is always masked so logging this object does not expose it.
		builder.append("****");
		builder.append(", sourceFileName=");
		builder.append(sourceFile);
		builder.append(", sourceDir=");
		builder.append(sourceDir);
		builder.append(", destinationDir=");
		builder.append(destinationDir);
		builder.append(", timeOut=");
		builder.append(timeout);
		builder.append("]");
		return builder.toString();
	}
}
