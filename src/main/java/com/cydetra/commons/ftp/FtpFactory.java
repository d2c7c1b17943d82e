package com.cydetra.commons.ftp;

/**
 * Factory provider class for {@link FtpClient}
 *
 */
public class FtpFactory {

	/**
	 * Instances come only from the static factory methods.
	 */
	private FtpFactory() {
	}

	/**
	 * Factory method to create FTP client
	 * 
	 * @param host
	 * @param user     - user name of FTP server
	 * @param password - password for FTP server
	 * @return FtpClient
	 * @throws IllegalArgumentException - if invalid host, user and password passed
	 */
	public static FtpClient createFtp(String host, String user, String password) {

		// This is the same as calling createFtp with a null configuration.
		return new FtpClientImpl(host, user, password, null);
	}

	/**
	 * Factory method to create FTP client along with connection configuration
	 * 
	 * @param host
	 * @param user     - user name of FTP server
	 * @param password - password for FTP server
	 * @param ftpConfig
	 * @return FtpClient
	 * @throws IllegalArgumentException - if invalid host, user and password passed
	 */
	public static FtpClient createFtp(String host, String user, String password, FtpConfig ftpConfig) {

		return new FtpClientImpl(host, user, password, ftpConfig);
	}

	/**
	 * Factory method to create SFTP/SCP client
	 * 
	 * @param host
	 * @param user     - SFTP user name
	 * @param password - SFTP password
	 * @return FtpClient
	 * @throws IllegalArgumentException - if invalid host, user and password passed
	 */
	public static FtpClient createSftp(String host, String user, String password) {
		// SFTP and rsync clients take no configuration object. Port and timeout go through the
		// client setters.
		return new SftpClientImpl(host, user, password);
	}

	/**
	 * Factory method to create Rsync Client, it is preferable to use rsync client
	 * for large file transfer
	 * 
	 * @param host
	 * @param user     - Rsync user name
	 * @param password - Rsync password
	 * @return FtpClient
	 * @throws IllegalArgumentException - if invalid host, user and password passed
	 */
	public static FtpClient createRsync(String host, String user, String password) {
		return new RsyncClientImpl(host, user, password);
	}

	/**
	 * Factory method to return FTP over SSL client
	 * 
	 * @param host
	 * @param user     - user name of FTP server
	 * @param password - password for FTP server
	 * @return an instance of {@link FtpClient}
	 * @throws IllegalArgumentException - if invalid host, user and password passed
	 */
	public static FtpClient createFtps(String host, String user, String password) {
		// With no FtpsConfig, no PBSZ or PROT command is sent, because FtpsClientImpl issues them
		// only for an FtpsConfig.
		return new FtpsClientImpl(host, user, password, null);
	}

	/**
	 * Factory method to return FTP over SSL client along with configuration
	 * 
	 * @param host
	 * @param user       - user name of FTP server
	 * @param password   - password for FTP server
	 * @param ftpsConfig - FTP configuration
	 * @return an instance of {@link FtpClient}
	 * @throws IllegalArgumentException - if invalid host, user and password passed
	 */
	public static FtpClient createFtps(String host, String user, String password, FtpsConfig ftpsConfig) {
		// The FTPS-only settings take effect only because FtpsClientImpl.setConfiguration
		// recognises an FtpsConfig.
		return new FtpsClientImpl(host, user, password, ftpsConfig);
	}

}
