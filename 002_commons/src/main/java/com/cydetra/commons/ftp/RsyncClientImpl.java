package com.cydetra.commons.ftp;

import com.cydetra.commons.Symbol;
import com.cydetra.commons.lang.CommonUtils;
import com.cydetra.commons.lang.StringUtils;
import com.cydetra.commons.ssh.ShellUtils;

import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RsyncClientImpl extends AbstractFtpClient {

	static boolean isLocalMachine;
	
	private static Logger logger = LoggerFactory.getLogger(RsyncClientImpl.class);
	
	RsyncClientImpl(String host, String user,
			String password) {
		super(host, user, password);
	}

	@Override
	public FtpClient setPort(Integer port){
		logger.warn("custom port is not supported with this version");
		return this;
	}

	private String getValidIp(String ip) {
		String openBraces = Symbol.BRACKET_OPEN_STRING;
		String closeBraces = Symbol.BRACKET_CLOSE_STRING;
		try {
			if (CommonUtils.isIpv6(ip) && !StringUtils.startsWith(ip, openBraces) && !StringUtils.endsWith(ip, closeBraces))
				return openBraces + ip + closeBraces;
			else
				return ip;
		} catch (UnknownHostException e) {
			throw new FtpConnectionException(e);
		}
	}

	private void appendDefault(StringBuilder command){
		command.append("sshpass -p '");
		command.append(password);

		// ssh options are skipped for transfers on the local machine
		if (isLocalMachine)
			command.append("' rsync -az ");
		else
			command.append("' rsync -aze \"ssh -o StrictHostKeyChecking=no\" ");

		if (timeout != null && timeout.isValid()) {
			command.append("--timeout=");
			command.append(timeout.toSeconds().intValue());
			command.append(' ');
		}
	}

	private void executeRsync(StringBuilder command){
		try {
			ShellUtils.execCommand(command.toString(), false);
			logger.info("rsync executed successfully");
		} catch (Exception e) {

			StringBuilder errorMsg = new StringBuilder();
			errorMsg.append("There is some problem while rsync, ");

			// removing username and password before throwing exception
			errorMsg.append(StringUtils.replaceEach(command.toString(), new String[] { user, password },
							new String[] { "****", "****" }));

			errorMsg.append(" msg is " + e.getMessage());
			throw new FtpException(errorMsg.toString(), e);
		}
	}

	@Override
	public void download() {
		validate();

		StringBuilder command = new StringBuilder();
		appendDefault(command);
		
		if(StringUtils.isNotEmpty(exclude)){
			command.append("--exclude=");
			command.append(exclude);
			command.append(' ');
		}
		
		command.append(user);
		command.append('@');
		command.append(getValidIp(host));
		command.append(':');
		command.append(sourceDir);
		command.append(sourceFile);
		command.append(' ');
		command.append(destinationDir);
		
		executeRsync(command);
	}

	@Override
	public void upload() {
		validate();

		StringBuilder command = new StringBuilder();
		appendDefault(command);

		command.append(sourceDir);
		command.append(sourceFile);
		command.append(' ');
		command.append(user);
		command.append('@');
		command.append(getValidIp(host));
		command.append(':');
		command.append(destinationDir);
		
		executeRsync(command);
	}


	
}
