/*
 * Checks the upload guard SafeFile in two ways. The path constructor must reject parent segments,
 * special characters and percent-encoded sequences. The static isSafe check on multipart files
 * must pass real content and refuse files on pixels, content type, extension, name length, size or
 * characters. A tiny PNG is drawn once before all tests and serves as the genuine image, and a
 * cut-down copy of it serves as the fake one. Refusals are read through the message of the thrown
 * IllegalArgumentException, so these tests fix the opening words of each message as well as the
 * exception type.
 */
package com.cydetra.commons.io;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

class SafeFileTest
{
    /**
     * Encoded bytes of a real PNG, set once in drawPng and only read by every test after that.
     */
    private static byte[] png;

    @BeforeAll
    static void drawPng() throws IOException
    {
        // A 4x4 ARGB image with one red pixel: tiny, yet a complete image that ImageIO can encode
        // and decode.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(1, 1, Color.RED.getRGB());
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(image, "png", output);
        png = output.toByteArray();
    }

    /**
     * Runs isSafe and expects an IllegalArgumentException, then returns its message so callers can
     * assert on the wording; the test fails if nothing or another exception type is thrown.
     */
    private static String refusal(MockMultipartFile file, FilesMetaData meta)
    {
        return assertThrows(IllegalArgumentException.class, () -> SafeFile.isSafe(file, meta)).getMessage();
    }

    @Test
    void pathMustBeCanonicalWithPlainNames()
    {
        assertDoesNotThrow(() -> new SafeFile("/tmp/uploads/report_1 (copy).txt"));
        // The ".." segment makes the canonical form differ from the given path, so the constructor
        // must refuse it.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> new SafeFile("/tmp/uploads/../report.txt"))
                .getMessage().contains("canonical path"));
        // A dollar sign in a directory name is refused, so the character check reaches directory
        // names and not only the file name.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> new SafeFile("/tmp/up$loads/report.txt"))
                .getMessage().contains("special charcter"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> new SafeFile("/tmp/uploads/rep<ort>.txt"))
                .getMessage().contains("special character"));
        // With default settings "%" itself is not allowed, so this fails before any encoding
        // check.
        assertThrows(IllegalArgumentException.class, () -> new SafeFile("/tmp/uploads/report%2e.txt"));

        // Even once "%" is an allowed special character, the sequence %2e is still refused as an
        // encoded character, and the message names the sequence.
        FilesMetaData percentAllowed = new FilesMetaData();
        percentAllowed.setAllowedSpecialCharacters(List.of("%"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> new SafeFile("report%2e.txt", percentAllowed))
                .getMessage().contains("encoded character %2e"));
    }

    @Test
    void realImagesAndCommonFilesPass()
    {
        // A well-formed SVG that draws a rectangle; it must pass the same pixel check that refuses
        // the bare "<svg" text further down.
        String svg = "<svg xmlns='http://www.w3.org/2000/svg' width='8' height='8'><rect width='4' height='4' fill='red'/></svg>";
        // isSafe with only a file, and isSafe with a null FilesMetaData, are both expected to
        // accept these three files.
        assertDoesNotThrow(() -> SafeFile.isSafe(new MockMultipartFile("file", "photo.png", "image/png", png)));
        assertDoesNotThrow(() -> SafeFile.isSafe(new MockMultipartFile("file", "drawing.svg", "image/svg+xml",
                svg.getBytes(StandardCharsets.UTF_8)), null));
        assertDoesNotThrow(() -> SafeFile.isSafe(new MockMultipartFile("file", "table.csv", "text/csv",
                "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void unsafeUploadsAreRefused()
    {
        // Keeps only the first 24 bytes: the PNG signature and the start of its header chunk
        // survive, but no image data does, so the check finds no valid pixels.
        byte[] notAnImage = Arrays.copyOf(png, 24);
        assertTrue(refusal(new MockMultipartFile("file", "fake.png", "image/png", notAnImage), null).startsWith("Invalid pixels"));
        assertTrue(refusal(new MockMultipartFile("file", "fake.svg", "image/svg+xml", "<svg".getBytes(StandardCharsets.UTF_8)), null)
                .startsWith("Invalid pixels"));
        // JSON is outside the default content types, and the message names the refused type in
        // brackets.
        assertTrue(refusal(new MockMultipartFile("file", "data.json", "application/json", "{}".getBytes(StandardCharsets.UTF_8)), null)
                .startsWith("File content-type (application/json) is not allowed"));
        // Content and declared type are a valid PNG, yet the double extension in "photo.tar.png"
        // is refused on its own.
        assertTrue(refusal(new MockMultipartFile("file", "photo.tar.png", "image/png", png), null)
                .startsWith("This file extension is not allowed"));
        // With only text/plain allowed, both uploads are refused with image/png in the message,
        // even the one declared as text/plain, so the check uses the type found in the content and
        // not the declared one.
        FilesMetaData textOnly = new FilesMetaData();
        textOnly.setAllowedMimeTypes(List.of("text/plain"));
        assertTrue(refusal(new MockMultipartFile("file", "photo.png", "text/plain", png), textOnly).startsWith("File content-type (image/png)"));
        assertTrue(refusal(new MockMultipartFile("file", "photo.png", "image/png", png), textOnly).startsWith("File content-type (image/png)"));

        FilesMetaData limits = new FilesMetaData();
        // A limit of 5 is shorter than the 9 characters of "photo.png".
        limits.setAllowedFileNameLength(5);
        assertTrue(refusal(new MockMultipartFile("file", "photo.png", "image/png", png), limits).contains("length is not valid"));
        limits.setAllowedFileNameLength(0);
        // A minimum of png.length + 1 makes the file exactly one byte too small.
        limits.setMinFileSize(png.length + 1);
        assertTrue(refusal(new MockMultipartFile("file", "photo.png", "image/png", png), limits).startsWith("File size is not allowed"));
    }

    @Test
    void specialCharactersPassOnlyWhenAllowed()
    {
        // "&" in the file name is refused by default and passes once it is listed in
        // FilesMetaData.
        MockMultipartFile file = new MockMultipartFile("file", "my&photo.png", "image/png", png);
        assertTrue(refusal(file, null).contains("special character"));

        FilesMetaData meta = new FilesMetaData();
        meta.setAllowedSpecialCharacters(List.of("&"));
        assertDoesNotThrow(() -> SafeFile.isSafe(file, meta));

        // Adding "/" to the allowed list still leads to a refusal that calls it a forbidden
        // character, so this setting cannot let every character through.
        meta.setAllowedSpecialCharacters(List.of("&", "/"));
        assertTrue(refusal(file, meta).contains("forbidden character /"));
    }
}
