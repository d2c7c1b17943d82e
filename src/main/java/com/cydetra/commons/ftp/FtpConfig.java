/*
 * Holds optional FTP connection settings. FtpClientImpl reads the package-private fields directly
 * and skips any that are null, leaving the library defaults in place.
 */
package com.cydetra.commons.ftp;

import com.cydetra.commons.unit.Duration;

public class FtpConfig {
	
	public static enum DataConnectionMode {

		ACTIVE_LOCAL, PASSIVE_LOCAL, PASSIVE_REMOTE
	}

	Duration controlIdle; 
	
	DataConnectionMode dataConnectionMode;
	
	/**
	 * Applied before connecting, unlike file type and data mode, which are applied after login.
	 */
	Integer bufferSize;
	
	Integer fileType;
	

	public FtpConfig setControlKeepAliveTimeout(Duration controlIdle) {
		this.controlIdle = controlIdle;
		return this;
	}

	public FtpConfig setDataConnectionMode(DataConnectionMode dataConnectionMode) {
		this.dataConnectionMode = dataConnectionMode;
		return this;
	}

	public FtpConfig setBufferSize(Integer bufferSize) {
		this.bufferSize = bufferSize;
		return this;
	}

	public FtpConfig setFileType(Integer fileType) {
		this.fileType = fileType;
		return this;
	}
}
