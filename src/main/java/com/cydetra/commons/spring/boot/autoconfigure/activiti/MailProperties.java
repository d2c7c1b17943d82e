/*
 * Holds the activiti.mail.* settings that ActivitiProperties.getMail exposes. Every setter passes
 * its input through AESUtils.decrypt before storing it. The port is converted to Integer by
 * NumberUtils.toInteger, which receives the current value, 25 unless set, as its second argument.
 */
package com.cydetra.commons.spring.boot.autoconfigure.activiti;

import com.cydetra.commons.encoder.AESUtils;
import com.cydetra.commons.lang.NumberUtils;

public class MailProperties
{
	private String host;

	private Integer port = 25;

	private String username;

	private String checksum;

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = AESUtils.decrypt(host);
	}

	public Integer getPort()
	{
		return port;
	}

	public void setPort(String port)
	{
		this.port = NumberUtils.toInteger(AESUtils.decrypt(port), this.port);
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = AESUtils.decrypt(username);
	}

	public String getChecksum()
	{
		return checksum;
	}

	public void setChecksum(String checksum)
	{
		this.checksum = AESUtils.decrypt(checksum);
	}
}
