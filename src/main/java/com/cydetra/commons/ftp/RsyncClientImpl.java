/*
 * Transfers files by running sshpass and rsync as an external command. Each transfer validates the
 * paths, builds the argument list with appendDefault, adds source and target in the direction of
 * the transfer, and runs it with the password supplied through the SSHPASS environment variable.
 * Errors are rethrown as FtpException with the user and password masked in the message.
 */
package com.cydetra.commons.ftp;

import com.cydetra.commons.Symbol;
import com.cydetra.commons.lang.CommonUtils;
import com.cydetra.commons.lang.StringUtils;
import com.cydetra.commons.ssh.ShellUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RsyncClientImpl extends AbstractFtpClient {

	/**
	 * A static flag shared by all instances; when set, ssh options are left out of every command.
	 */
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

	/**
	 * Wraps an IPv6 address in the bracket symbols so it can sit in user@host:path. It wraps only
	 * when the address neither starts nor ends with a bracket; IPv4 and hostnames pass through
	 * unchanged.
	 */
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

	private void appendDefault(List<String> command){
		// sshpass takes the password from the SSHPASS variable of the environment
		command.addAll(List.of("sshpass", "-e", "rsync"));

		// ssh options are skipped for transfers on the local machine
		if (isLocalMachine)
			command.add("-az");
		else
			command.addAll(List.of("-aze", "ssh -o StrictHostKeyChecking=yes"));

		// Seconds are passed to rsync; for example, a 90-second duration becomes --timeout=90.
		if (timeout != null && timeout.isValid()) {
			command.add("--timeout=" + timeout.toSeconds().intValue());
		}
	}

	private void executeRsync(List<String> command){
		try {
			// The password goes into the environment map, not the argument list.
			ShellUtils.execCommand(command, Map.of("SSHPASS", password), false);
			logger.info("rsync executed successfully");
		} catch (Exception e) {

			StringBuilder errorMsg = new StringBuilder();
			errorMsg.append("There is some problem while rsync, ");

			// removing username and password before throwing exception
			errorMsg.append(StringUtils.replaceEach(String.join(" ", command), new String[] { user, password },
							new String[] { "****", "****" }));

			errorMsg.append(" msg is " + e.getMessage());
			throw new FtpException(errorMsg.toString(), e);
		}
	}

	@Override
	public void download() {
		validate();

		List<String> command = new ArrayList<>();
		appendDefault(command);
		
		// The exclude option is added only on download and only when a pattern is non-empty.
		if(StringUtils.isNotEmpty(exclude)){
			command.add("--exclude=" + exclude);
		}
		
		// The remote source path is joined straight onto host and user; the local destination
		// directory is the final argument.
		command.add(user + '@' + getValidIp(host) + ':' + sourceDir + sourceFile);
		command.add(destinationDir);
		
		executeRsync(command);
	}

	@Override
	public void upload() {
		validate();

		List<String> command = new ArrayList<>();
		appendDefault(command);

		command.add(sourceDir + sourceFile);
		command.add(user + '@' + getValidIp(host) + ':' + destinationDir);
		
		executeRsync(command);
	}


	
}
