package com.cydetra.commons.ftp;

import com.cydetra.commons.unit.Duration;

/**
 * File Transfer Client, it supports, FTP, FTPS, SFTP and rsync
 * protocol for file transfer.
 * 
 * @see com.cydetra.commons.ftp.FtpFactory
 * 
 */
public interface FtpClient {

	/**
	 * Set port for file transfer
	 * 
	 * @param port
	 * @return an instance to FtpClient
	 */
	FtpClient setPort(Integer port);

	/**
	 * Set file name for file transfer
	 * 
	 * @param sourceFile
	 * @return an instance to FtpClient
	 */
	FtpClient setSourceFile(String sourceFile);

	/**
	 * Set source directory for file transfer
	 * 
	 * @param sourceDir
	 * @return an instance to FtpClient
	 */
	FtpClient setSourceDir(String sourceDir);

	/**
	 * Set destination directory for file transfer
	 * 
	 * @param destinationDir
	 * @return an instance to FtpClient
	 */
	FtpClient setDestinationDir(String destinationDir);

	/**
	 * Set timeout for file transfer
	 * 
	 * @param timeout
	 * @return an instance to FtpClient
	 */
	FtpClient setTimeout(Duration timeout);
	
	/**
	 * Set pattern to be excluded
	 * 
	 * @param exclude
	 * @return an instance to FtpClient
	 */
	FtpClient setExclude(String exclude);

	/**
	 * Download file
	 */
	void download();

	/**
	 * Upload file
	 */
	void upload();

}
