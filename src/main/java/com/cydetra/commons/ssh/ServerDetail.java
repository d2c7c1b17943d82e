/*
 * Describes one SSH login: host, user and password fixed by the constructor, plus a port that
 * starts at DEFAULT_PORT and a prompt list that starts empty, both of which can be set later.
 * equals and hashCode both use all five values, with prompts compared in order, so two details
 * match only when every value agrees. toString prints asterisks instead of the password.
 */
package com.cydetra.commons.ssh;

import com.cydetra.commons.Validate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A server to log in to with a password, and the prompts its shell shows. It is the key of the SSH connection pool.
 */
public class ServerDetail {
    public static final int DEFAULT_PORT = 22;

    private final String host;

    private final String user;

    private final String password;

    private int port = DEFAULT_PORT;

    private List<String> prompts = Collections.emptyList();

    public ServerDetail(String host, String user, String password) {
        // Each argument passes through Validate.checkNotEmpty, and the value it returns is stored,
        // so these three fields are set once and never change.
        this.host = Validate.checkNotEmpty(host, "Host could not be null or empty");
        this.user = Validate.checkNotEmpty(user, "User could not be null or empty");
        this.password = Validate.checkNotEmpty(password, "Password could not be null or empty");
    }

    public String getHost() {
        return host;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @return the prompts the shell shows when it waits for a command
     */
    public List<String> getPrompts() {
        return prompts;
    }

    public void setPrompts(String... prompts) {
        // Arrays.asList wraps the given array in a fixed-size list that reflects later writes to
        // that array; a call with no arguments gives an empty list.
        this.prompts = Arrays.asList(prompts);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServerDetail)) {
            return false;
        }
        ServerDetail other = (ServerDetail) obj;
        return host.equals(other.host) && port == other.port && user.equals(other.user) && password.equals(other.password)
                && prompts.equals(other.prompts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port, user, password, prompts);
    }

    @Override
    public String toString() {
        return "ServerDetail [host=" + host + ", port=" + port + ", user=" + user + ", password=****]";
    }
}
