/*
 * Creates, wraps and destroys SSH clients for a commons-pool2 keyed pool, with one key per server
 * detail. create opens a client for the key, using the connect timeout if one was given. wrap puts
 * the client in a default pooled holder that tracks its state. destroyObject closes the client
 * before the base class cleanup runs.
 */
package com.cydetra.commons.ssh.pool;

import com.cydetra.commons.io.IOUtils;
import com.cydetra.commons.ssh.SSHClient;
import com.cydetra.commons.ssh.SSHFactory;
import com.cydetra.commons.ssh.ServerDetail;
import com.cydetra.commons.unit.Duration;

import org.apache.commons.pool2.BaseKeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SshConnectionFactory extends BaseKeyedPooledObjectFactory<ServerDetail, SSHClient> {
	private Logger logger = LoggerFactory.getLogger(SshConnectionFactory.class);
	
	private Duration connectTimeout;

	SshConnectionFactory() {
		// don't worry connection timeout
	}
	
	SshConnectionFactory(Duration connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
	
	@Override
	public SSHClient create(ServerDetail serverDetail) throws Exception {
		logger.info("going to create new ssh client for key {}", serverDetail);
		// The no-argument constructor leaves the timeout null, so those clients connect through
		// the factory's timeout-free overload.
		if(connectTimeout == null) {
			return SSHFactory.create(serverDetail);
		}
		return SSHFactory.create(serverDetail, connectTimeout);
	}

	@Override
	public PooledObject<SSHClient> wrap(SSHClient sshClient) {
		return new DefaultPooledObject<SSHClient>(sshClient);
	}
	
	@Override
	public void destroyObject(ServerDetail key, PooledObject<SSHClient> p) throws Exception {
		logger.info("going to destory connection for key {}", key);
		
		// The client is closed here because the pool only drops its reference; without this,
		// evicted connections would stay open.
		IOUtils.closeQuietly(p.getObject());
		
		super.destroyObject(key, p);
	}
}
