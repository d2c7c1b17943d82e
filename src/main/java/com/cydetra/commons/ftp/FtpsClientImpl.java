/*
 * Runs the FTP flow over TLS by swapping in an FTPSClient and adding PBSZ and PROT commands after
 * the base configuration. When no FtpsConfig is supplied, only the plain FTP settings apply.
 */
package com.cydetra.commons.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FtpsClientImpl extends FtpClientImpl {
	
	/**
	 * Default protocal for FTP over SSL
	 */
	public static final String DEFAULT_PROTOCAL = "SSL";

	public static final Logger logger = LoggerFactory.getLogger(FtpsClientImpl.class);

	private String protocal = DEFAULT_PROTOCAL;
	
	FtpsClientImpl(String host, String user, String password, FtpConfig ftpsConfig) {
		super(host, user, password, ftpsConfig);
	}
	
	@Override
	protected FTPClient createFTPClient(){
		// The single-argument FTPSClient constructor uses explicit mode with the "SSL" protocol
		// name.
		return new FTPSClient(protocal);
	}
	
	@Override
	protected void setConfiguration(FTPClient ftp) throws IOException{
		
		super.setConfiguration(ftp);
		
		// Extra commands are sent only when both the config and the client are FTPS types; PBSZ is
		// issued before PROT, as FTPS requires.
		if(ftpConfig instanceof FtpsConfig && ftp instanceof FTPSClient) {
			FtpsConfig ftpsConfig = (FtpsConfig)ftpConfig;
			FTPSClient ftps = (FTPSClient)ftp;
			
			if (ftpsConfig.protectionBufferSize != null)
				ftps.execPBSZ(ftpsConfig.protectionBufferSize);
			if (ftpsConfig.dataChannelProtectionLevel != null)
				ftps.execPROT(ftpsConfig.dataChannelProtectionLevel);
		}
	}
	
}
