/*
 * Transfers one file over FTP with the Apache Commons Net client. Each download() or upload()
 * validates the paths, opens a fresh connection, moves the file through a local stream, logs out,
 * and always disconnects in a finally block. createConnection applies timeouts and buffer settings
 * before connect, checks the reply code, logs in, then hands the session to setConfiguration.
 * createFTPClient and setConfiguration are the hooks a subclass overrides to change the client
 * type or add settings.
 */
package com.cydetra.commons.ftp;

import com.cydetra.commons.Validate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FtpClientImpl extends AbstractFtpClient {
	
	private static Logger logger = LoggerFactory.getLogger(FtpClientImpl.class);

	protected FtpConfig ftpConfig;

	FtpClientImpl(String host, String user, String password, FtpConfig ftpConfig) {
		super(host, user,password);
		this.ftpConfig = ftpConfig;
	}
	
	/**
	 * Exclusion patterns are not supported by this client, so setting one fails immediately.
	 */
	public FtpClient setExclude(String exclude){
		throw new UnsupportedOperationException();
	}

	/**
	 * Subclasses override this to return a different client type while reusing the rest of the
	 * connection flow.
	 */
	protected FTPClient createFTPClient() {
		return new FTPClient();
	}

	private FTPClient createConnection() {
		logger.debug("going to create FTP connection");
		FTPClient ftp = null;
		try {

			ftp = createFTPClient();

			// The same value sets both the connect and data timeouts; for example, 30 seconds
			// becomes 30000 ms for each.
			if (timeout != null && timeout.isValid()) {
				ftp.setConnectTimeout(timeout.toMilliseconds().intValue());
				ftp.setDataTimeout(timeout.toMilliseconds().intValue());
			}

			if (ftpConfig != null) {
				if (ftpConfig.controlIdle != null && ftpConfig.controlIdle.isValid()) {
					ftp.setControlKeepAliveTimeout(ftpConfig.controlIdle.toSeconds().longValue());
				}
				if (ftpConfig.bufferSize != null) 
					ftp.setBufferSize(ftpConfig.bufferSize);
			}

			// Without a port, the library's default port is used.
			if (port == null) {
				logger.debug("using default port {}", ftp.getDefaultPort());
				ftp.connect(host);
			} else {
				ftp.connect(host, port);
			}

			// After connection attempt, you should check the reply code to verify
			// success.
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				// The refused socket is closed before throwing so no connection is left open.
				ftp.disconnect();
				logger.warn("FTPS server refused connection. Reply Code is {}", ftp.getReplyCode());
				throw new FtpConnectionException("Connection refused");
			}

			logger.info("connection established");

			if (!ftp.login(user, password)) {
				logger.info("login failed");
				ftp.logout();
				throw new FtpConnectionException("Login failed");
			}

			logger.debug("login successfull, remote system type is {}", ftp.getSystemType());

			// Runs only after a successful login, so the settings apply to the authenticated
			// session.
			setConfiguration(ftp);

			return ftp;
		} catch (Exception e) {
			// Any Exception from creating, configuring, connecting or logging in lands here; the
			// socket is dropped, then the error is rethrown wrapped in FtpConnectionException.
			try {
				if (ftp != null && ftp.isConnected()) {
					ftp.disconnect();
				}
			} catch (IOException ex) {
				logger.warn("could not disconnect connection", ex);
			}

			throw new FtpConnectionException("Error while establishing connection", e);
		}

	}

	protected void setConfiguration(FTPClient ftp) throws IOException {
		if (ftpConfig != null) {

			if (ftpConfig.fileType != null)
				ftp.setFileType(ftpConfig.fileType);

			// A null mode leaves the library default unchanged; only the three enum values are
			// handled.
			if (ftpConfig.dataConnectionMode != null)
				switch (ftpConfig.dataConnectionMode) {
				case ACTIVE_LOCAL:
					ftp.enterLocalActiveMode();
					break;
				case PASSIVE_LOCAL:
					ftp.enterLocalPassiveMode();
					break;
				case PASSIVE_REMOTE:
					ftp.enterRemotePassiveMode();
					break;
				default:
					throw new FtpException("Invalid data connection mode");
				}
		}
	}

	private void closeConnection(FTPClient ftpClient) {
		try {
			if (ftpClient != null && ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		} catch (IOException e) {
			logger.warn("could not disconnect connection", e);
		}
	}

	@Override
	public void download() {
		validate();

		// The local target is destinationDir plus the file name, and the remote source is
		// sourceDir plus the same name.
		File file = new File(destinationDir + sourceFile);

		FTPClient ftpClient = null;
		try {
			// Connection failures surface as FtpConnectionException from createConnection and are
			// not caught by the IOException handler below.
			ftpClient = createConnection();

			try (OutputStream out = new FileOutputStream(file)) {
				if (!ftpClient.retrieveFile(sourceDir + sourceFile, out))
					throw new FtpException("Could not retrieve file: " + ftpClient.getReplyString().trim());
			}

			// Logout runs only on success; the finally block disconnects in every case.
			ftpClient.logout();

		} catch (IOException e) {
			throw new FtpException("Error while retriving file", e);
		} finally {
			closeConnection(ftpClient);
		}

	}

	@Override
	public void upload() {
		validate();

		File file = new File(sourceDir + sourceFile);

		// The local file is checked before any connection is opened, so a missing source never
		// reaches the server.
		Validate.checkFileExists(file);

		FTPClient ftpClient = null;
		try {
			ftpClient = createConnection();

			try (InputStream input = new FileInputStream(file)) {
				if (!ftpClient.storeFile(destinationDir + sourceFile, input))
					throw new FtpException("Could not store file: " + ftpClient.getReplyString().trim());
			}

			ftpClient.logout();

		} catch (IOException e) {
			throw new FtpException("Error while uploading file", e);
		} finally {
			closeConnection(ftpClient);
		}
	}
}
