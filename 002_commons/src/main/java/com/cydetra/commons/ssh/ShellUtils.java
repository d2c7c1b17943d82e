package com.cydetra.commons.ssh;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs command lines in a local shell.
 */
public class ShellUtils {
    private static final Logger logger = LoggerFactory.getLogger(ShellUtils.class);

    private ShellUtils() {
    }

    /**
     * Runs the command line with {@code sh -c} and waits for it.
     *
     * @param command        the command line
     * @param outputRequired whether to return what the command wrote
     * @return the output of the command, or {@code null} when it is not required
     * @throws IOException          if the command exits with an error, its error output as message
     * @throws InterruptedException if the wait is interrupted
     */
    public static String execCommand(String command, boolean outputRequired) throws IOException, InterruptedException {
        File error = File.createTempFile("command", ".err");
        try {
            Process process = new ProcessBuilder("sh", "-c", command)
                    .redirectError(error)
                    .redirectOutput(outputRequired ? ProcessBuilder.Redirect.PIPE : ProcessBuilder.Redirect.DISCARD)
                    .start();
            String output = outputRequired ? new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : null;
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                throw new IOException("exit code " + exitCode + ": "
                        + new String(Files.readAllBytes(error.toPath()), StandardCharsets.UTF_8).trim());
            }
            logger.debug("command exited with 0");
            return output;
        } finally {
            Files.deleteIfExists(error.toPath());
        }
    }
}
