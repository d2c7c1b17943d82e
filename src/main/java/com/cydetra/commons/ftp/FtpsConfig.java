/*
 * Extends FtpConfig with FTPS protection settings; the overrides narrow each setter's return type
 * so chained calls keep the subclass.
 */
package com.cydetra.commons.ftp;

import com.cydetra.commons.unit.Duration;

public class FtpsConfig extends FtpConfig {
	
	Long protectionBufferSize;
	
	String dataChannelProtectionLevel;

	@Override
	public FtpsConfig setControlKeepAliveTimeout(Duration controlIdle) {
		this.controlIdle = controlIdle;
		return this;
	}

	@Override
	public FtpsConfig setDataConnectionMode(DataConnectionMode dataConnectionMode) {
		this.dataConnectionMode = dataConnectionMode;
		return this;
	}

	@Override
	public FtpsConfig setBufferSize(Integer bufferSize) {
		this.bufferSize = bufferSize;
		return this;
	}

	@Override
	public FtpsConfig setFileType(Integer fileType) {
		this.fileType = fileType;
		return this;
	}

	/**
	 * Because every setter returns FtpsConfig, chains such as new
	 * FtpsConfig().setBufferSize(n).setProtectionBufferSize(0L) compile without casts.
	 */
	public FtpsConfig setProtectionBufferSize(Long protectionBufferSize) {
		this.protectionBufferSize = protectionBufferSize;
		return this;
	}

	public FtpsConfig setDataChannelProtectionLevel(String dataChannelProtectionLevel) {
		this.dataChannelProtectionLevel = dataChannelProtectionLevel;
		return this;
	}
}
