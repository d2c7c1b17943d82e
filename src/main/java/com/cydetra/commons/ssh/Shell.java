/*
 * Runs commands on a remote host through an interactive SSH shell channel with a pseudo-terminal.
 * Commands are written into one pipe and the server's output is read from another. The public
 * methods open the channel on first use. Each command is then sent with a trailing newline, and
 * its output is read one character at a time until it ends with one of the server detail's
 * prompts. The prompt that matched is stored and later used to strip the prompt from the returned
 * text. Each command's output is read in full before the method returns, so the next read starts
 * at the next command's output.
 */
package com.cydetra.commons.ssh;

import com.cydetra.commons.Validate;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Shell implements AutoCloseable {
    private static final String ERROR_MESSAGE_EMPTY_COMMAND = "Command could not be empty or null";

    private Logger logger = LoggerFactory.getLogger(Shell.class);

    private ServerDetail serverDetail;

    private Integer connectTimeout;

    /**
     * Set by endsWithPromt on each successful match and null before the first read; execute relies
     * on the value from the read that just finished.
     */
    private String currentPrompt;

    private InputStreamReader fromServer;

    private PipedOutputStream toServer;

    private Session session;

    private ChannelShell channel;

    Shell(ServerDetail serverDetail, Session session, Integer connectTimeout) {
        this.serverDetail = Validate.checkNotNull(serverDetail, "Server Detail could not be null");
        this.session = Validate.checkNotNull(session, "Session could not be null");
        this.connectTimeout = connectTimeout;
    }

    public boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    /**
     * The outputRequired flag only decides whether the login banner is logged, because the banner
     * is read in both cases.
     */
    private void connect(boolean outputRequired) throws JSchException, IOException {
        if (isConnected()) {
            logger.warn("Already connected to {}", session.getHost());
            return;
        }

        channel = (ChannelShell) session.openChannel("shell");

        channel.setPty(true);

        // Both pipes are attached before the channel connects, so the channel has its input and
        // output streams from the start.
        PipedOutputStream po = new PipedOutputStream();
        fromServer = new InputStreamReader(new PipedInputStream(po));
        channel.setOutputStream(po);

        toServer = new PipedOutputStream();
        PipedInputStream pi = new PipedInputStream(toServer);

        channel.setInputStream(pi);

        if (connectTimeout == null) {
            channel.connect();
        } else {
            channel.connect(connectTimeout);
        }

        if (isConnected()) {
            logger.info("connected ssh channel to {} ...", session.getHost());

            // the output is read up to the prompt even when not required, so that it does not fill the channel
            String response = readResponse();

            if (outputRequired) {
                logger.debug("got response {}", response);
            }
        } else {
            throw new JSchException("Could not connect");
        }
    }

    @Override
    public void close() {
        if (channel != null) {
            channel.disconnect();
        }
    }

    /**
     * Example: with prompt "$ ", command "ls" and response "ls\r\nfile1\r\n$ ", the echoed command
     * and the prompt are removed and the text is trimmed to "file1". Output that is only
     * whitespace becomes null.
     */
    private String execute(String command, boolean requireOutput) throws IOException {
        Validate.checkNotEmpty(command, ERROR_MESSAGE_EMPTY_COMMAND);

        // getBytes uses the platform default charset.
        toServer.write((command + "\n").getBytes());

        toServer.flush();

        String response = readResponse();

        if (requireOutput) {
            return StringUtils.trimToNull(StringUtils.removeEnd(StringUtils.removeStart(response, command), currentPrompt));
        }

        return null;
    }

    /**
     * Execute the command with PTY enabled, returns command output
     *
     * @param command
     * @return String output
     * @throws JSchException
     * @throws IOException
     */
    public String execute(String command) throws JSchException, IOException {
        if (!isConnected()) {
            connect(true);
        }

        return execute(command, true);
    }

    /**
     * Execute the command, discard the output
     *
     * @param command
     * @throws JSchException
     * @throws IOException
     */
    public void executeQuietly(String command) throws JSchException, IOException {
        // Connects without logging the banner, and the command's output is read and then
        // discarded.
        if (!isConnected()) {
            connect(false);
        }

        execute(command, false);
    }

    /**
     * Execute the list of commands, discard the output
     *
     * @param commands
     * @throws JSchException
     * @throws IOException
     */
    public void bulkExecuteQuietly(String... commands) throws JSchException, IOException {
        Validate.checkNotEmpty(commands, ERROR_MESSAGE_EMPTY_COMMAND);

        if (!isConnected()) {
            connect(false);
        }

        for (String command : commands) {
            execute(command, false);
        }
    }
    
    /**
     * Execute the list of commands with PTY enabled, returns command output
     *
     * @param commands
     * @return String output
     * @throws JSchException
     * @throws IOException
     */
    public String bulkExecute(String... commands) throws JSchException, IOException {
        Validate.checkNotEmpty(commands, ERROR_MESSAGE_EMPTY_COMMAND);

        if (!isConnected()) {
            connect(true);
        }

        StringBuilder response = new StringBuilder();

        for (String command : commands) {
            // Each command's trimmed output is appended directly after the previous one, with no
            // separator between them.
            response.append(execute(command, true));
        }

        return response.toString();
    }


    /**
     * Reads response when PTY is enabled
     *
     * @return String response
     * @throws IOException
     */
    private String readResponse() throws IOException {
        StringBuilder responseStringBuffer = new StringBuilder();

        // Read the response
        char ch = read();
        responseStringBuffer.append(ch);

        while (!endsWithPromt(responseStringBuffer)) {
            ch = read();
            responseStringBuffer.append(ch);

            // The check runs after every character, so a pager's "--More--" marker gets a newline
            // as soon as it is complete, which brings up more output instead of blocking the wait
            // for a prompt.
            if (StringUtils.endsWith(responseStringBuffer, "--More--")) {
                toServer.write('\n');
                toServer.flush();
            }
        }

        return responseStringBuffer.toString();
    }

    /**
     * End of stream (-1) closes the channel, so isConnected turns false and the next public call
     * reconnects.
     */
    private char read() throws IOException {
        int ch = fromServer.read();
        if (ch < 0) {
            // the server ended the shell: the next command opens a new channel
            close();
            throw new IOException("Channel closed before a prompt was read");
        }
        return (char) ch;
    }

    /**
     * Prompts are checked in list order and the first suffix match wins. If prompts are "# " and
     * "$ ", output ending "$ " sets currentPrompt to "$ ". If one prompt is a suffix of another,
     * the order decides which prompt is recorded.
     */
    private boolean endsWithPromt(StringBuilder response) {
        String responseStr = response.toString();

        // Runs on every character read, so an empty prompt list fails on the first character.
        Validate.checkNotEmpty(serverDetail.getPrompts(), "Prompt is required to read response of interactive command");

        for (String prompt : serverDetail.getPrompts()) {
            if (StringUtils.endsWith(responseStr, prompt)) {
                this.currentPrompt = prompt;
                return true;
            }
        }

        return false;

    }
}
