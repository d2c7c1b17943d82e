/*
 * Transfers one file over SSH through the project's SSHClient. Both directions build a
 * ServerDetail from the stored credentials and optional port. They create the client with the
 * timeout only when it is valid, connect, then call get or put with directory and file name kept
 * separate. SshException becomes FtpException, and the client is closed quietly in every case.
 */
package com.cydetra.commons.ftp;

import com.cydetra.commons.Validate;
import com.cydetra.commons.io.IOUtils;
import com.cydetra.commons.ssh.SSHClient;
import com.cydetra.commons.ssh.SSHFactory;
import com.cydetra.commons.ssh.ServerDetail;
import com.cydetra.commons.ssh.SshException;

import java.io.File;

class SftpClientImpl extends AbstractFtpClient {

	SftpClientImpl(String host, String user, String password) {
		super(host, user, password);
	}

	@Override
	public FtpClient setExclude(String exclude){
		throw new UnsupportedOperationException();
	}

	@Override
	public void download() {
		validate();

		SSHClient sshClient = null;
		ServerDetail serverDetail = new ServerDetail(host, user, password);
		// Without a port, ServerDetail keeps its own default.
		if (port != null)
			serverDetail.setPort(port);

		try {
			// An invalid or missing timeout falls back to the factory's default creation.
			if (timeout != null && timeout.isValid())
				sshClient = SSHFactory.create(serverDetail, timeout);
			else
				sshClient = SSHFactory.create(serverDetail);

			sshClient.connect();
			sshClient.get(sourceDir, sourceFile, destinationDir);

		} catch (SshException e) {
			throw new FtpException(e);
		} finally {
			IOUtils.closeQuietly(sshClient);
		}
	}

	@Override
	public void upload() {
		validate();

		File file = new File(sourceDir + sourceFile);
		
		// The local source is checked before any SSH connection is created.
		Validate.checkFileExists(file);

		SSHClient sshClient = null;
		ServerDetail serverDetail = new ServerDetail(host, user, password);
		if (port != null)
			serverDetail.setPort(port);

		try {

			if (timeout != null && timeout.isValid())
				sshClient = SSHFactory.create(serverDetail, timeout);
			else
				sshClient = SSHFactory.create(serverDetail);
			
			sshClient.connect();
			sshClient.put(sourceDir, sourceFile, destinationDir);

		} catch (SshException e) {
			throw new FtpException(e);
		} finally {
			IOUtils.closeQuietly(sshClient);
		}
	}
}
