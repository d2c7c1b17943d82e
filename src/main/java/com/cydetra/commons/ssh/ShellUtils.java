package com.cydetra.commons.ssh;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs commands on the local machine.
 */
public class ShellUtils {
    private static final Logger logger = LoggerFactory.getLogger(ShellUtils.class);

    private ShellUtils() {
    }

    /**
     * Runs the command, given as its program and arguments, with no shell between, and waits for it.
     *
     * @param command        the program and its arguments
     * @param environment    variables added to the environment of the command
     * @param outputRequired whether to return what the command wrote
     * @return the output of the command, or {@code null} when it is not required
     * @throws IOException          if the command exits with an error, its error output as message
     * @throws InterruptedException if the wait is interrupted
     */
    public static String execCommand(List<String> command, Map<String, String> environment, boolean outputRequired)
            throws IOException, InterruptedException {
        // Error output goes to a file instead of a pipe, so only standard output has to be read.
        // The file is deleted in finally, including when the command fails.
        File error = File.createTempFile("command", ".err");
        try {
            ProcessBuilder builder = new ProcessBuilder(command)
                    .redirectError(error)
                    .redirectOutput(outputRequired ? ProcessBuilder.Redirect.PIPE : ProcessBuilder.Redirect.DISCARD);
            // Adds to the inherited environment. environment must not be null; pass an empty map
            // instead.
            builder.environment().putAll(environment);
            Process process = builder.start();
            // Output is read to its end before waitFor. That way a command writing more than a
            // pipe holds cannot block on a full pipe.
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
