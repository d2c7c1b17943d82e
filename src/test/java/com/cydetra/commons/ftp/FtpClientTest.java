/*
 * Runs FtpClient uploads and downloads, in plain FTP and over explicit TLS, against an Apache
 * FtpServer that one @BeforeAll starts for the whole class and @AfterAll stops. The server listens
 * on the configured host at a port the OS picks. Both of its users have the static serverRoot temp
 * directory as home, so a file uploaded to "/" appears directly under serverRoot. Each test gets a
 * fresh local temp directory and sets the server's port on every client it builds, because the
 * factories are given no port.
 */
package com.cydetra.commons.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cydetra.commons.TestSettings;
import com.cydetra.commons.unit.Duration;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.apache.commons.net.ftp.FTP;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FTP and FTPS (explicit TLS) against Apache FtpServer, started in-process on loopback. */
class FtpClientTest {

    private static final String HOST = TestSettings.get("ftp.host");

    /**
     * Static, so that JUnit creates it before startServer runs and it outlives each test.
     */
    @TempDir
    static Path serverRoot;

    @TempDir
    Path local;

    private static FtpServer server;
    private static int port;

    @BeforeAll
    static void startServer() throws Exception {
        // The JVM-wide trust store points at the same keystore the server takes its certificate
        // from, so the FTPS clients accept that certificate.
        System.setProperty("javax.net.ssl.trustStore", TestSettings.keystore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TestSettings.get("keystore.password"));

        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(TestSettings.keystore());
        ssl.setKeystorePassword(TestSettings.get("keystore.password"));
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(HOST);
        // Port 0 lets the OS choose a free port; the real port is read back from the listener
        // after start.
        listener.setPort(0);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        // With explicit TLS, clients connect in plain text and then upgrade the control connection
        // with AUTH TLS.
        listener.setImplicitSsl(false);

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user("ftpuser", new WritePermission()));
        // slowuser gets a transfer rate cap of 4096 bytes a second and no write permission, so the
        // slow test uses this user only for downloading.
        users.save(user("slowuser", new TransferRatePermission(4096, 0)));
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
        port = factory.getListener("default").getPort();
    }

    private static BaseUser user(String name, Authority authority) {
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword("secret");
        user.setHomeDirectory(serverRoot.toString());
        user.setAuthorities(List.of(authority));
        return user;
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * Uploads the content from local/out to the server root, checks the bytes straight from
     * serverRoot on disk, then downloads the file into local/in and compares again, so both
     * directions must keep the file byte for byte.
     */
    private void roundTrip(FtpClient uploader, FtpClient downloader, byte[] content, String name) throws Exception {
        Files.createDirectories(local.resolve("out"));
        Files.createDirectories(local.resolve("in"));
        Files.write(local.resolve("out").resolve(name), content);
        uploader.setPort(port).setSourceDir(local.resolve("out").toString()).setSourceFile(name).setDestinationDir("/").upload();
        assertArrayEquals(content, Files.readAllBytes(serverRoot.resolve(name)));

        downloader.setPort(port).setSourceDir("/").setSourceFile(name).setDestinationDir(local.resolve("in").toString()).download();
        assertArrayEquals(content, Files.readAllBytes(local.resolve("in").resolve(name)));
    }

    private static byte[] binary(int size) {
        byte[] bytes = new byte[size];
        // Seed 7 makes the random bytes the same on every run.
        new Random(7).nextBytes(bytes);
        return bytes;
    }

    @Test
    void ftpUploadsAndDownloads() throws Exception {
        roundTrip(FtpFactory.createFtp(HOST, "ftpuser", "secret"), FtpFactory.createFtp(HOST, "ftpuser", "secret"),
            "plain text\n".getBytes(StandardCharsets.UTF_8), "plain.txt");
        // Uploading plain.txt a second time with other content checks that an existing remote file
        // is overwritten.
        roundTrip(FtpFactory.createFtp(HOST, "ftpuser", "secret"), FtpFactory.createFtp(HOST, "ftpuser", "secret"),
            "newer text\n".getBytes(StandardCharsets.UTF_8), "plain.txt");

        // The 1024-byte buffer is smaller than the 5000-byte file, so the transfer needs several
        // buffer fills.
        FtpConfig config = new FtpConfig().setFileType(FTP.BINARY_FILE_TYPE)
            .setDataConnectionMode(FtpConfig.DataConnectionMode.PASSIVE_LOCAL).setBufferSize(1024)
            .setControlKeepAliveTimeout(Duration.seconds(10));
        roundTrip(FtpFactory.createFtp(HOST, "ftpuser", "secret", config), FtpFactory.createFtp(HOST, "ftpuser", "secret", config),
            binary(5000), "data.bin");
    }

    @Test
    void ftpsUploadsAndDownloadsOverExplicitTls() throws Exception {
        roundTrip(FtpFactory.createFtps(HOST, "ftpuser", "secret"), FtpFactory.createFtps(HOST, "ftpuser", "secret"),
            "over tls\n".getBytes(StandardCharsets.UTF_8), "tls.txt");

        // A protection buffer size of 0 with level P asks for an encrypted data channel, the PBSZ
        // 0 and PROT P pairing of RFC 4217.
        FtpsConfig config = new FtpsConfig().setProtectionBufferSize(0L).setDataChannelProtectionLevel("P")
            .setFileType(FTP.BINARY_FILE_TYPE).setDataConnectionMode(FtpConfig.DataConnectionMode.PASSIVE_LOCAL);
        roundTrip(FtpFactory.createFtps(HOST, "ftpuser", "secret", config), FtpFactory.createFtps(HOST, "ftpuser", "secret", config),
            binary(3000), "private.bin");
    }

    @Test
    void timeoutIsHonouredInSecondsOnASlowTransfer() throws Exception {
        FtpConfig binary = new FtpConfig().setFileType(FTP.BINARY_FILE_TYPE);
        // At 4096 bytes a second, the 8192-byte throttled download takes about two seconds, within
        // the five-second timeout; read as milliseconds, that timeout would expire first.
        roundTrip(FtpFactory.createFtp(HOST, "ftpuser", "secret", binary),
            FtpFactory.createFtp(HOST, "slowuser", "secret", binary).setTimeout(Duration.seconds(5)), binary(8192), "slow.bin");
    }

    @Test
    void badCredentialsAndParametersAreRefused() {
        FtpClient client = FtpFactory.createFtp(HOST, "ftpuser", "wrong").setPort(port)
            .setSourceDir("/").setSourceFile("plain.txt").setDestinationDir(local.toString());
        FtpConnectionException error = assertThrows(FtpConnectionException.class, client::download);
        // A login failure surfaces as FtpConnectionException wrapping the underlying error, not as
        // FtpException.
        assertEquals("Login failed", error.getCause().getMessage());
        assertThrows(FtpConnectionException.class, FtpFactory.createFtps(HOST, "ftpuser", "wrong").setPort(port)
            .setSourceDir("/").setSourceFile("plain.txt").setDestinationDir(local.toString())::download);

        assertThrows(IllegalArgumentException.class, () -> FtpFactory.createFtp("", "ftpuser", "secret"));
        // A missing source file and destination are refused as bad arguments.
        assertThrows(IllegalArgumentException.class, () -> FtpFactory.createFtp(HOST, "ftpuser", "secret").setSourceDir("/").download());
        assertThrows(IllegalArgumentException.class, () -> FtpFactory.createFtp(HOST, "ftpuser", "secret").setTimeout(Duration.seconds(0)));
        assertThrows(UnsupportedOperationException.class, () -> FtpFactory.createFtp(HOST, "ftpuser", "secret").setExclude("*.log"));
        // An absent local source file counts as a bad argument, not as a transfer failure.
        assertThrows(IllegalArgumentException.class, () -> FtpFactory.createFtp(HOST, "ftpuser", "secret").setPort(port)
            .setSourceDir(local.toString()).setSourceFile("absent.txt").setDestinationDir("/").upload());
    }

    @Test
    void refusedTransfersFail() throws Exception {
        // Once the client is logged in, a refused transfer, whether of an absent remote file or
        // into a missing remote directory, raises FtpException rather than FtpConnectionException.
        assertThrows(FtpException.class, FtpFactory.createFtp(HOST, "ftpuser", "secret").setPort(port)
            .setSourceDir("/").setSourceFile("absent.txt").setDestinationDir(local.toString())::download);
        Files.writeString(local.resolve("sent.txt"), "sent");
        assertThrows(FtpException.class, FtpFactory.createFtp(HOST, "ftpuser", "secret").setPort(port)
            .setSourceDir(local.toString()).setSourceFile("sent.txt").setDestinationDir("/absent-dir")::upload);
    }
}
