/*
 * Runs SSH commands and file transfers through a keyed pool of reused clients, one key per server
 * detail. Each public operation borrows a client for its server, does one call on it, and returns
 * the client in a finally block, so it goes back to the pool even when the call throws. Pool
 * counts are logged around each borrow. The factory is built inside the constructors, so callers
 * supply only the pool config and an optional connect timeout. close shuts the pool.
 */
package com.cydetra.commons.ssh.pool;

import com.cydetra.commons.ssh.SSHClient;
import com.cydetra.commons.ssh.ServerDetail;
import com.cydetra.commons.unit.Duration;

import org.apache.commons.pool2.KeyedObjectPool;
import org.apache.commons.pool2.impl.GenericKeyedObjectPool;
import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshConnectionPool implements AutoCloseable {
	
	private Logger logger = LoggerFactory.getLogger(SshConnectionPool.class);
	
	/**
	 * Keyed by ServerDetail, so idle and active clients are counted and limited separately for
	 * each server under the config's per-key settings.
	 */
	private KeyedObjectPool<ServerDetail, SSHClient> pool;
	
	public SshConnectionPool(GenericKeyedObjectPoolConfig<SSHClient> config) {
		SshConnectionFactory factory = new SshConnectionFactory();
		
		this.pool = new GenericKeyedObjectPool<ServerDetail, SSHClient>(factory, config);
	}
	
	public SshConnectionPool(GenericKeyedObjectPoolConfig<SSHClient> config, Duration connectTimeout) {
		SshConnectionFactory factory = new SshConnectionFactory(connectTimeout);
		
		this.pool = new GenericKeyedObjectPool<ServerDetail, SSHClient>(factory, config);
	}
	
	/**
	 * Borrowing reuses an idle client for the key, or has the factory create one; when the key's
	 * limit is reached, the config decides whether it waits or fails.
	 */
	private SSHClient getConnection(ServerDetail serverDetail) throws Exception {
		// Stats are logged before and after the borrow so the change shows, e.g. one idle client
		// on a host becomes zero idle and one more active.
		printStats(serverDetail);
		SSHClient sshClient = this.pool.borrowObject(serverDetail);
		printStats(serverDetail);
		return sshClient;
	}

	private void printStats(ServerDetail serverDetail) {
		String threadName = Thread.currentThread().getName();
		logger.info("{}[Total Active:{}, Active on {}:{}, Total Idle:{}, Idle on {}:{}", 
				threadName, pool.getNumActive(), serverDetail.getHost(), pool.getNumActive(serverDetail),
				pool.getNumIdle(), serverDetail.getHost(), pool.getNumIdle(serverDetail));
	}
	
	public String execute(ServerDetail serverDetail, String command) throws Exception {
		SSHClient sshClient = getConnection(serverDetail);
		try {
			// The client is returned rather than invalidated, so a failed command still leaves it
			// in the pool for reuse.
			return sshClient.execute(command);
		}finally {
			pool.returnObject(serverDetail, sshClient);
		}
	}
	
	public void get(ServerDetail serverDetail, String sourceDir, String sourceFile, String destinationDir) throws Exception {
		SSHClient sshClient = getConnection(serverDetail);
		try {
			sshClient.get(sourceDir, sourceFile, destinationDir);
		}finally {
			pool.returnObject(serverDetail, sshClient);
		}
	}
	
	public void put(ServerDetail serverDetail, String sourceDir, String sourceFile, String destinationDir) throws Exception {
		SSHClient sshClient = getConnection(serverDetail);
		try {
			sshClient.put(sourceDir, sourceFile, destinationDir);
		}finally {
			pool.returnObject(serverDetail, sshClient);
		}
	}
	
	public boolean isExists(ServerDetail serverDetail, String path) throws Exception {
		SSHClient sshClient = getConnection(serverDetail);
		try {
			return sshClient.isExists(path);
		}finally {
			pool.returnObject(serverDetail, sshClient);
		}
	}
	
	public String read(ServerDetail serverDetail, String sourceDir, String sourceFile) throws Exception {
		SSHClient sshClient = getConnection(serverDetail);
		try {
			return sshClient.read(sourceDir, sourceFile);
		}finally {
			pool.returnObject(serverDetail, sshClient);
		}
	}
	
	@Override
	public void close() throws Exception {
		// The null check guards close against a constructor that threw before the pool was
		// assigned.
		if(pool != null) {
			pool.close();
		}
	}
}
