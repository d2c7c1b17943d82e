/*
 * Wraps one password-authenticated JSch session and offers command execution through a Shell and
 * file transfer through an Sftp, each created on first use. The shell and sftp accessors call
 * connect before each use, and connect reopens a dropped session and discards the old channels so
 * they are rebuilt on the new one. Checked JSch, SFTP and IO exceptions are rethrown as
 * SshException naming the server. close shuts the shell, then the sftp channel, then the session.
 */
package com.cydetra.commons.ssh;

import com.cydetra.commons.Validate;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One SSH session to a server, logged in with a password. The server's host key must be in the user's
 * {@code ~/.ssh/known_hosts}. Commands run through an interactive shell, files move through SFTP; both channels open
 * on first use.
 *
 * @see SSHFactory
 */
public class SSHClient implements AutoCloseable {
    private static final Logger logger = LoggerFactory.getLogger(SSHClient.class);

    private final ServerDetail serverDetail;

    /**
     * Milliseconds handed to the session and both channels; null makes connect use JSch's connect
     * without a timeout.
     */
    private final Integer connectTimeout;

    private Session session;

    private Shell shell;

    private Sftp sftp;

    /**
     * Package-private, so clients are created through SSHFactory; it only stores its arguments and
     * opens nothing until connect.
     */
    SSHClient(ServerDetail serverDetail, Integer connectTimeout) {
        this.serverDetail = Validate.checkNotNull(serverDetail, "Server Detail could not be null");
        this.connectTimeout = connectTimeout;
    }

    public boolean isConnected() {
        // A session object that exists but has dropped counts as not connected, which makes
        // connect build a fresh one.
        return session != null && session.isConnected();
    }

    /**
     * Opens the session, if it is not open yet.
     */
    public void connect() {
        if (isConnected()) {
            return;
        }
        // channels of a closed or dropped session are down with it
        shell = null;
        sftp = null;
        try {
            JSch jsch = new JSch();
            // Host keys come from the user's known_hosts file, and StrictHostKeyChecking=yes
            // rejects an unknown or changed key, so connect then fails with SshException.
            jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
            session = jsch.getSession(serverDetail.getUser(), serverDetail.getHost(), serverDetail.getPort());
            session.setPassword(serverDetail.getPassword());
            session.setConfig("StrictHostKeyChecking", "yes");
            session.setConfig("PreferredAuthentications", "password,keyboard-interactive");
            if (connectTimeout == null) {
                session.connect();
            } else {
                session.connect(connectTimeout);
            }
            logger.info("connected ssh session to {}", serverDetail);
        } catch (JSchException e) {
            throw new SshException("Could not connect to " + serverDetail, e);
        }
    }

    private Shell shell() {
        connect();
        // A new Shell is created only after connect has cleared the cached one, so it always sits
        // on the current session.
        if (shell == null) {
            shell = new Shell(serverDetail, session, connectTimeout);
        }
        return shell;
    }

    private Sftp sftp() {
        connect();
        if (sftp == null) {
            sftp = new Sftp(session, connectTimeout);
        }
        return sftp;
    }

    /**
     * Runs the command in the shell and returns its output, read up to the next prompt of the server.
     */
    public String execute(String command) {
        try {
            return shell().execute(command);
        } catch (JSchException | IOException e) {
            throw new SshException("Could not execute command on " + serverDetail.getHost(), e);
        }
    }

    public void get(String sourceDir, String sourceFile, String destinationDir) {
        try {
            sftp().get(sourceDir, sourceFile, destinationDir);
        } catch (JSchException | SftpException | IOException e) {
            throw new SshException("Could not get " + sourceDir + sourceFile + " from " + serverDetail.getHost(), e);
        }
    }

    public void put(String sourceDir, String sourceFile, String destinationDir) {
        try {
            sftp().put(sourceDir, sourceFile, destinationDir);
        } catch (JSchException | SftpException | IOException e) {
            throw new SshException("Could not put " + sourceFile + " to " + serverDetail.getHost(), e);
        }
    }

    public boolean isExists(String path) {
        try {
            return sftp().exists(path);
        } catch (JSchException | SftpException e) {
            throw new SshException("Could not check " + path + " on " + serverDetail.getHost(), e);
        }
    }

    public String read(String sourceDir, String sourceFile) {
        try {
            return sftp().read(sourceDir, sourceFile);
        } catch (JSchException | SftpException | IOException e) {
            throw new SshException("Could not read " + sourceFile + " from " + serverDetail.getHost(), e);
        }
    }

    @Override
    public void close() {
        // Null checks cover a client that was never connected or never used for commands or
        // transfers; the fields are left set, but a later connect clears them because the
        // disconnected session no longer reports connected.
        if (shell != null) {
            shell.close();
        }
        if (sftp != null) {
            sftp.close();
        }
        if (session != null) {
            session.disconnect();
        }
    }
}
