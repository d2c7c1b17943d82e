package com.cydetra.commons.ssh;

import com.cydetra.commons.Validate;
import com.cydetra.commons.io.IOUtils;
import com.cydetra.commons.lang.StringUtils;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps one SFTP channel opened on a session it is given. Every public call connects first when
 * the channel is not connected, so callers need not call connect().
 */
class Sftp implements AutoCloseable {
    private static final String ERROR_MESSAGE_INVALID_FTP_PARAM = "Invalid FTP parameters";

    private static final Logger logger = LoggerFactory.getLogger(Sftp.class);

    private Integer connectTimeout;

    private Session session;

    private ChannelSftp channel;

    /**
     * A null connectTimeout connects with no timeout. Any other value is passed unchanged to
     * channel.connect.
     */
    Sftp(Session session, Integer connectTimeout) {
        this.session = Validate.checkNotNull(session, "Session could not be null");
        this.connectTimeout = connectTimeout;
    }

    public boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    /**
     * A second call while connected only logs. After the channel drops, a new one is opened on the
     * same session.
     */
    public void connect() throws JSchException {
        if (isConnected()) {
            logger.warn("Already connected to {}", session.getHost());
            return;
        }

        channel = (ChannelSftp) session.openChannel("sftp");

        if (connectTimeout == null) {
            channel.connect();
        } else {
            channel.connect(connectTimeout);
        }

        // Without this check, a channel that failed to connect would be kept and the failure would
        // only show on the next transfer.
        if (isConnected()) {
            logger.info("connected sftp channel to {} ...", session.getHost());
        } else {
            throw new JSchException("Could not connect sftp channel");
        }
    }

    @Override
    public void close() {
        // Only the channel ends here; the session is left open.
        if (channel != null) {
            channel.exit();
            channel.disconnect();
        }
    }

    /**
     * Download a remote file from FTP server to local directory
     *
     * @param source      Remote file path
     * @param destination local destination
     * @throws JSchException exception during file download
     * @throws SftpException exception during file download
     */
    public void get(String source, String destination) throws JSchException, SftpException {
        Validate.checkNotEmpty(source, "Source could not be null or empty");
        Validate.checkNotEmpty(destination, "Destination could not be null or empty");

        if (!isConnected()) {
            connect();
        }

        channel.get(source, destination);
    }

    /**
     * Download a remote file from FTP server to local directory
     *
     * @param sourceDir      remote directory path
     * @param sourceFile     File to download
     * @param destinationDir local destination
     * @throws JSchException exception during file download
     * @throws SftpException exception during file download
     * @throws IOException   exception during file download
     */
    @SuppressWarnings("unchecked")
    public void get(String sourceDir, String sourceFile, String destinationDir) throws SftpException, JSchException, IOException {
        Validate.checkNoneEmpty(sourceDir, sourceFile, destinationDir, ERROR_MESSAGE_INVALID_FTP_PARAM);

        if (!isConnected()) {
            connect();
        }

        // cd changes the working directory of this channel and it stays changed after the call.
        // Later relative paths, including the ls and get below, resolve against sourceDir.
        channel.cd(sourceDir);

        // ls can return several entries for one name, and each one is downloaded.
        Vector<ChannelSftp.LsEntry> list = channel.ls(sourceFile);

        for (ChannelSftp.LsEntry entry : list) {
            get(destinationDir, entry);
        }
    }

    /**
     * Copies one listed entry into destinationDir under the same name. FileOutputStream overwrites
     * a local file that is already there.
     */
    private void get(String destinationDir, ChannelSftp.LsEntry entry) throws IOException, SftpException {
        // Keeps the written file inside destinationDir.
        if (!isPlainFileName(entry.getFilename())) {
            throw new IOException("Invalid file name " + entry.getFilename());
        }

        BufferedOutputStream bos = null;
        OutputStream outputStream = null;

        try (BufferedInputStream bis = new BufferedInputStream(channel.get(entry.getFilename()))) {
            File destinationFile = new File(destinationDir, entry.getFilename());

            outputStream = new FileOutputStream(destinationFile);
            bos = new BufferedOutputStream(outputStream);

            byte[] buffer = new byte[1024];
            int readCount;

            while ((readCount = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, readCount);
            }
        } finally {
            IOUtils.closeQuietly(bos);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * True only for one name with no directory part: "a.txt" passes, while "dir/a", "../a", "."
     * and ".." fail, because getName() strips the directory part.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * Upload given file to specified destination
     *
     * @param source      Source file
     * @param destination Remote destination
     * @throws JSchException exception during file upload
     * @throws SftpException exception during file upload
     */
    public void put(String source, String destination) throws JSchException, SftpException {
        Validate.checkNotEmpty(source, "Source could not be null or empty");
        Validate.checkNotEmpty(destination, "Destination could not be null or empty");

        if (!isConnected()) {
            connect();
        }

        channel.put(source, destination);
    }

    /**
     * Upload given file to specified destination
     *
     * @param sourceDir      Source directory
     * @param sourceFile     Local file
     * @param destinationDir destination directory
     * @throws JSchException     exception during file upload
     * @throws SftpException     exception during file upload
     * @throws FileNotFoundException exception during file upload
     */
    public void put(String sourceDir, String sourceFile, String destinationDir) throws SftpException, JSchException, FileNotFoundException {
        Validate.checkNoneEmpty(sourceDir, sourceFile, destinationDir, ERROR_MESSAGE_INVALID_FTP_PARAM);

        // The local file is checked before any connection is opened, so a missing file costs no
        // channel.
        File file = new File(IOUtils.appendFileSeparator(sourceDir) + sourceFile);
        Validate.checkFileExists(file);

        if (!isConnected()) {
            connect();
        }

        // The remote directory is never created here; use mkdirRecursive first. A missing
        // directory fails with the same SFTP code the server would send.
        if (!exists(destinationDir)) {
            logger.warn("{} not found on remote host", destinationDir);
            throw new SftpException(ChannelSftp.SSH_FX_NO_SUCH_FILE, destinationDir + " not found on remote host");
        }

        channel.cd(destinationDir);

        try (FileInputStream is = new FileInputStream(file)) {
            // Uploads under the last part of sourceFile. For example, "sub/a.txt" is stored as
            // "a.txt" in destinationDir.
            channel.put(is, file.getName());
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            logger.error("could not close FileInputStream due to {}", e.getMessage());
        }
    }

    /**
     * finds whether given path exists or not
     *
     * @param path given path
     * @return true if path is present
     * @throws JSchException JSchException
     * @throws SftpException SftpException
     */
    public boolean exists(String path) throws JSchException, SftpException {
        Validate.checkNotEmpty(path, "Source path is empty or null");

        if (!isConnected()) {
            connect();
        }

        try {
            channel.lstat(path);
            return true;
        } catch (SftpException e) {
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                return false;
            } else {
                throw e;
            }
        }
    }

    /**
     * Get's the content of given file of given directory for csv, txt, properties and log files
     *
     * @param sourceDir  directory path
     * @param sourceFile file name
     * @return file content
     * @throws SftpException
     * @throws JSchException
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public String read(String sourceDir, String sourceFile) throws SftpException, JSchException, IOException {
        Validate.checkNoneEmpty(sourceDir, sourceFile, ERROR_MESSAGE_INVALID_FTP_PARAM);
        Validate.checkArgument(StringUtils.containsAny(sourceFile, "csv", "txt", "log", "properties"), "Only read csv, txt, properties or log file");

        if (!isConnected()) {
            connect();
        }

        channel.cd(sourceDir);

        // The name must match exactly one entry; none or several throws JSchException.
        Vector<ChannelSftp.LsEntry> list = channel.ls(sourceFile);

        int numberOfFilesFound = list.size();

        if (numberOfFilesFound > 1) {
            throw new JSchException("More than 1 file found");
        } else if (numberOfFilesFound < 1) {
            throw new JSchException("No such file");
        }

        InputStream inputStream = channel.get(list.get(0).getFilename());

        return IOUtils.read(inputStream);
    }

    /**
     * It's like "mkdir -p". It makes the directory, including any necessary but nonexistent parent directories.
     *
     * @param path full path
     * @throws JSchException if something else goes wrong
     * @throws SftpException if directory creation fails.
     */
    public void mkdirRecursive(String path) throws JSchException, SftpException {
        Validate.checkNotEmpty(path, "path could not be empty or null");

        // Each prefix of the path is created in turn. With "/" as separator, "a/b/c" creates "a",
        // "a/b", then "a/b/c".
        String[] dirs = StringUtils.split(path, File.separatorChar);
        StringBuilder fullDir = null;

        for (String dir : dirs) {
            if (fullDir == null) {
                // A leading separator is kept on the first prefix so that an absolute path stays
                // absolute.
                if (StringUtils.startsWith(path, File.separator)) {
                    fullDir = new StringBuilder(File.separator + dir);
                } else {
                    fullDir = new StringBuilder(dir);
                }
            } else {
                fullDir.append(File.separator + dir);
            }

            mkdir(fullDir.toString());
        }
    }

    /**
     * It's like "mkdir", if directory already exist, nothing happen and error is not throw
     *
     * @param path full path
     * @throws JSchException if something else goes wrong
     * @throws SftpException if directory creation fails.
     */
    public void mkdir(String path) throws JSchException, SftpException {
        Validate.checkNotEmpty(path, "path could not be empty or null");

        if (!isConnected()) {
            connect();
        }

        try {
            channel.lstat(path);
        } catch (SftpException e) {
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                channel.mkdir(path);
            } else {
                throw e;
            }
        }
    }

    public void rename(String oldpath, String newpath) throws JSchException, SftpException {
        Validate.checkNoneEmpty(oldpath, newpath, "Invalid parameters");

        if (!isConnected()) {
            connect();
        }

        channel.rename(oldpath, newpath);
    }

    @SuppressWarnings("unchecked")
    public List<String> ls(String path) throws JSchException, SftpException {
        Validate.checkNotEmpty(path, "Path could not be empty or null");

        if (!isConnected()) {
            connect();
        }

        List<String> files = new ArrayList<>();
        Vector<ChannelSftp.LsEntry> list = channel.ls(path);

        for (ChannelSftp.LsEntry entry : list) {
            files.add(entry.getFilename());
        }

        return files;
    }
}
