/*
 * Exercises SFTP and rsync transfers made through FtpFactory against an SSH server on the
 * configured host. The checks read and write the remote home directory straight from the local
 * disk, so that server must run on the same machine as the tests and share its file system.
 */
package com.cydetra.commons.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydetra.commons.TestSettings;
import com.cydetra.commons.unit.Duration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SFTP and rsync against the OpenSSH server that scripts/test-servers.sh starts on loopback. */
class SshTransferTest {

    private static final String HOST = TestSettings.get("ssh.host");
    private static final String USER = TestSettings.get("ssh.user");
    private static final String PASSWORD = TestSettings.get("ssh.password");
    private static final String HOME = TestSettings.get("ssh.home");

    @TempDir
    Path local;

    @Test
    void sftpUploadsAndDownloads() throws Exception {
        Files.writeString(local.resolve("sftp-report.txt"), "sent over sftp\n");
        FtpFactory.createSftp(HOST, USER, PASSWORD).setPort(Integer.valueOf(TestSettings.get("ssh.port")))
            .setTimeout(Duration.seconds(10)).setSourceDir(local.toString()).setSourceFile("sftp-report.txt")
            .setDestinationDir(HOME).upload();
        assertEquals("sent over sftp\n", Files.readString(Paths.get(HOME, "sftp-report.txt")));

        Path in = Files.createDirectory(local.resolve("in"));
        // No port is set here, so this client uses its default port.
        FtpFactory.createSftp(HOST, USER, PASSWORD).setSourceDir(HOME).setSourceFile("sftp-report.txt")
            .setDestinationDir(in.toString()).download();
        assertEquals("sent over sftp\n", Files.readString(in.resolve("sftp-report.txt")));

        // An absent local file is a bad argument, while the failures below happen on the remote
        // side and raise FtpException.
        assertThrows(IllegalArgumentException.class, () -> FtpFactory.createSftp(HOST, USER, PASSWORD)
            .setSourceDir(local.toString()).setSourceFile("absent.txt").setDestinationDir(HOME).upload());
        assertThrows(FtpException.class, () -> FtpFactory.createSftp(HOST, USER, "wrong")
            .setSourceDir(HOME).setSourceFile("sftp-report.txt").setDestinationDir(in.toString()).download());
        // in is a directory, which the SFTP upload refuses.
        assertThrows(FtpException.class, () -> FtpFactory.createSftp(HOST, USER, PASSWORD)
            .setSourceDir(local.toString()).setSourceFile("in").setDestinationDir(HOME).upload());
        // Joining HOME and absent-dir by plain concatenation names a directory that is not there,
        // so the upload fails.
        assertThrows(FtpException.class, () -> FtpFactory.createSftp(HOST, USER, PASSWORD)
            .setSourceDir(local.toString()).setSourceFile("sftp-report.txt").setDestinationDir(HOME + "absent-dir").upload());
    }

    @Test
    void rsyncUploadsAndDownloadsWithExclusions() throws Exception {
        // The directory name holds a space, so the transfer must pass it through intact as one
        // path.
        Path outbox = Files.createDirectories(local.resolve("out box"));
        Files.writeString(outbox.resolve("keep.txt"), "kept");
        Files.writeString(outbox.resolve("skip.log"), "skipped");
        // There is no exclusion on the upload, so skip.log is copied too and is checked on the
        // remote side.
        FtpFactory.createRsync(HOST, USER, PASSWORD).setTimeout(Duration.seconds(30))
            .setSourceDir(local.toString()).setSourceFile("out box").setDestinationDir(HOME).upload();
        assertEquals("skipped", Files.readString(Paths.get(HOME, "out box", "skip.log")));

        Path in = Files.createDirectory(local.resolve("in"));
        // The *.log pattern drops skip.log from the download, while keep.txt still arrives.
        FtpFactory.createRsync(HOST, USER, PASSWORD).setExclude("*.log")
            .setSourceDir(HOME).setSourceFile("out box").setDestinationDir(in.toString()).download();
        assertEquals("kept", Files.readString(in.resolve("out box").resolve("keep.txt")));
        assertFalse(Files.exists(in.resolve("out box").resolve("skip.log")));

        FtpException error = assertThrows(FtpException.class, () -> FtpFactory.createRsync(HOST, USER, "wrong-password")
            .setSourceDir(HOME).setSourceFile("out box").setDestinationDir(in.toString()).download());
        // The password of the failing command must not reach the message; it appears masked with
        // asterisks instead.
        assertFalse(error.getMessage().contains("wrong-password"));
        assertTrue(error.getMessage().contains("****"));
    }
}
