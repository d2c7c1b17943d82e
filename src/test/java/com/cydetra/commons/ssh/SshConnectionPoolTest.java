/*
 * Tests SshConnectionPool, SSHClient, Shell and SSHFactory against a live OpenSSH server whose
 * host, user, password, port and prompt come from TestSettings. The server() helper puts the
 * prompt on every ServerDetail. The pool test allows one connection per key, so repeated calls can
 * be shown to reuse the same remote shell through its $$ value. Further tests cover a closed
 * client reconnecting, quiet commands leaving no output behind, an unknown host key being refused
 * through a temporary user.home, and a wrong password being refused.
 */
package com.cydetra.commons.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydetra.commons.TestSettings;
import com.cydetra.commons.ssh.pool.SshConnectionPool;
import com.cydetra.commons.unit.Duration;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The pool against the OpenSSH server that scripts/test-servers.sh starts, whose shell shows a known prompt. */
class SshConnectionPoolTest {

    /**
     * Used both as a remote directory and as a local path, so the server and the tests see the
     * same files. It must end with a separator because file names are appended to it directly.
     */
    private static final String HOME = TestSettings.get("ssh.home");

    @TempDir
    Path local;

    /**
     * Builds the target with the configured port and prompt. Without the prompt, execute is
     * refused, as the noPrompt case shows.
     */
    private static ServerDetail server(String password) {
        ServerDetail server = new ServerDetail(TestSettings.get("ssh.host"), TestSettings.get("ssh.user"), password);
        server.setPort(Integer.parseInt(TestSettings.get("ssh.port")));
        server.setPrompts(TestSettings.get("ssh.prompt"));
        return server;
    }

    @Test
    void pooledConnectionRunsCommandsAndMovesFiles() throws Exception {
        ServerDetail server = server(TestSettings.get("ssh.password"));
        GenericKeyedObjectPoolConfig<SSHClient> config = new GenericKeyedObjectPoolConfig<>();
        // Limiting each key to one connection makes every call for the same server borrow the same
        // client, which the equal $$ values rely on.
        config.setMaxTotalPerKey(1);
        try (SshConnectionPool pool = new SshConnectionPool(config, Duration.seconds(10))) {
            ServerDetail noPrompt = new ServerDetail(server.getHost(), server.getUser(), server.getPassword());
            noPrompt.setPort(server.getPort());
            assertThrows(IllegalArgumentException.class, () -> pool.execute(noPrompt, "echo never"));
            // $(whoami) expands on the remote side. The result comes back without a trailing
            // newline or prompt.
            assertEquals("hello commons", pool.execute(server, "echo hello $(whoami)"));
            // $$ is the process id of the remote shell, so equal values show the same shell served
            // both calls.
            String shellPid = pool.execute(server, "echo $$");
            assertEquals(shellPid, pool.execute(server, "echo $$"));

            Files.writeString(local.resolve("pooled.txt"), "a,b\n1,2\n");
            // Arguments are the local directory, the file name and the remote directory.
            pool.put(server, local.toString(), "pooled.txt", HOME);
            assertTrue(pool.isExists(server, HOME + "pooled.txt"));
            assertFalse(pool.isExists(server, HOME + "absent.txt"));
            assertEquals("a,b\n1,2\n", pool.read(server, HOME, "pooled.txt"));

            Path in = Files.createDirectory(local.resolve("in"));
            pool.get(server, HOME, "pooled.txt", in.toString());
            assertEquals("a,b\n1,2\n", Files.readString(in.resolve("pooled.txt")));
            // Reading HOME locally works only because the server shares that path with the test
            // machine.
            assertEquals("a,b\n1,2\n", Files.readString(Paths.get(HOME, "pooled.txt")));

            // After the transfers the same shell still answers, so put, read and get did not
            // replace the pooled client's shell.
            assertEquals(shellPid, pool.execute(server, "echo $$"));
            assertThrows(SshException.class, () -> pool.read(server, HOME, "absent.txt"));
            // A missing .txt file raises SshException, while the .bin name is refused with
            // IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> pool.read(server, HOME, "pooled.bin"));
        }
    }

    @Test
    void closedClientOpensNewChannelsOnItsNextCall() {
        // Creates a client with a 10-second timeout for its operations.
        SSHClient client = SSHFactory.create(server(TestSettings.get("ssh.password")), Duration.seconds(10));
        assertEquals("one", client.execute("echo one"));
        client.close();
        // After close, the next execute must open new channels by itself.
        assertEquals("two", client.execute("echo two"));
        // "exit" ends the remote shell. The call must fail with SshException within 20 seconds
        // instead of waiting for a prompt that never comes, and the preemptive timeout aborts it
        // if it hangs.
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(20), () -> assertThrows(SshException.class, () -> client.execute("exit")));
        // The client recovers from the ended shell on its next call.
        assertEquals("three", client.execute("echo three"));
        client.close();
    }

    @Test
    void quietCommandsLeaveNoOutputForTheNextCommand() throws Exception {
        JSch jsch = new JSch();
        // The server's host key must already be in the user's known_hosts for connect to succeed.
        jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
        Session session = jsch.getSession(TestSettings.get("ssh.user"), TestSettings.get("ssh.host"), Integer.parseInt(TestSettings.get("ssh.port")));
        session.setPassword(TestSettings.get("ssh.password"));
        session.connect(10000);
        try (Shell shell = new Shell(server(TestSettings.get("ssh.password")), session, 10000)) {
            // seq prints 3000 lines that are discarded. pwd must then return only /tmp, showing
            // that no leftover output precedes it and that cd took effect.
            shell.bulkExecuteQuietly("seq 1 3000", "cd /tmp");
            shell.executeQuietly("echo quiet");
            assertEquals("/tmp", shell.execute("pwd"));
        } finally {
            session.disconnect();
        }
    }

    @Test
    void unknownHostKeyIsRefused(@TempDir Path home) {
        String userHome = System.getProperty("user.home");
        // Points user.home at an empty temporary directory, so no known_hosts file is there. The
        // original value is restored in finally because system properties are JVM-wide and other
        // tests read them.
        System.setProperty("user.home", home.toString());
        try {
            assertThrows(SshException.class, () -> SSHFactory.create(server(TestSettings.get("ssh.password"))).execute("echo never"));
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        // A pool with default settings, closed by the try block after the refused login.
        try (SshConnectionPool pool = new SshConnectionPool(new GenericKeyedObjectPoolConfig<>())) {
            assertThrows(SshException.class, () -> pool.execute(server("wrong"), "echo never"));
        }
    }
}
