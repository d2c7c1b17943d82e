/*
 * Validates file paths and uploaded multipart files, throwing IllegalArgumentException at the
 * first rule broken. The one-argument constructor checks the path against its canonical form, each
 * parent component against PATH_COMPONENT and the name against FILE_NAME_PATTERN. The two-argument
 * constructor checks only the name, against a pattern widened by the metadata's allowed special
 * characters. The isSafe methods run a fixed chain of static checks on an upload, each taking its
 * limits from a FilesMetaData. The extension check reuses the two-argument constructor to vet the
 * original filename.
 */
package com.cydetra.commons.io;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.tika.Tika;
import org.springframework.web.multipart.MultipartFile;

public class SafeFile extends File
{
    private static final long serialVersionUID = 6127995140360966690L;
    /**
     * A name splits into a leading run from the wide first class and a trailing run from the
     * narrower last class. The last class admits only letters, digits, the listed ranges and dots,
     * so a name cannot end in a space, dash or bracket. The negative lookahead applies to the text
     * that follows the split.
     */
    private static final String ALLOWED_CHAR_PATTERN_STRING =
            "^[a-z,A-Z,0-9,\uff10-\uff19,\uff21-\uff3a,\uff41-\uff5a,\u3005,\u30f6,\u30f5,\\-,_,\\s,\\),\\(,\\[,\\],\\\u3010,\\\u3011,\u4e00-\u9fa0,\u3041-\u30f4\u30fc,.]+"
                    + "(?!.*\\.\\.)[a-z,A-Z,0-9,\uff10-\uff19,\uff21-\uff3a,\uff41-\uff5a,.]+$";
    private static final Pattern FILE_NAME_PATTERN = Pattern.compile(ALLOWED_CHAR_PATTERN_STRING);
    private static final Pattern PATH_COMPONENT = Pattern.compile("^[a-z,A-Z,0-9,\\-,_,\\.,\\s]+");
    /**
     * Matches a percent-encoded byte such as "%2e", so a path or name carrying one is rejected.
     */
    private static final Pattern PERCENTS_PAT = Pattern.compile("(%)([0-9a-fA-F])([0-9a-fA-F])");
    private static final String ISNOTALLOWED = ") is not allowed";
    private static final int TWO = 2;
    private static final String DOUBLE_BACKSLASH = "\\";
    private static final String COMMA_STRING = ",";
    private static final int ZERO = 0;
    /**
     * Offset in ALLOWED_CHAR_PATTERN_STRING just after the third range of the first character
     * class, where getAllowedFileNamePattern inserts extra characters.
     */
    private static final int TWENTY_SIX = 26;

    /**
     * Constructor providing validation.
     *
     * @param   path File path
     *
     * @throws  IOException
     * @throws  IllegalArgumentException
     */
    public SafeFile(String path) throws IOException
    {
        super(path);
        // Runs first, so a relative path or one with "." or ".." segments fails before its parts
        // are inspected; for example, "/tmp/../x" canonicalises to "/tmp/x" and does not match.
        validateCanonicalPath(path);
        validateDirectory(this.getParent());
        validateFilename(this.getName());
    }

    /**
     * Constructor providing validation.
     *
     * @param path File path
     * @param fileMeta
     *
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public SafeFile(String path, FilesMetaData fileMeta) throws IOException
    {
        super(path);
        // Only the name is checked here; the path is not canonicalised and its parent directories
        // are not inspected.
        validateFilename(this.getName(),fileMeta);
    }

    /**
     * Verify file is valid and safe or not
     *
     * @param file
     * @param filesMeta
     *
     * @throws IOException
     */
    public static void isSafe(MultipartFile file, FilesMetaData filesMeta) throws IOException
    {
        // A null metadata is replaced by a default FilesMetaData, so both isSafe overloads then
        // run the same checks.
        if (filesMeta == null)
        {
            filesMeta = new FilesMetaData();
        }

        // The first failure throws, so an image that cannot be pixel-counted is rejected before
        // its type, extension, name length or size is examined.
        checkImagePixels(file);
        checkContentType(file, filesMeta);
        checkFileExtension(file, filesMeta);
        checkFileNameSize(file.getOriginalFilename(), filesMeta);
        checkFileSize(file, filesMeta);
    }

    /**
     * Verify file is valid and safe or not
     *
     * @param file
     *
     * @throws IOException
     */
    public static void isSafe(MultipartFile file) throws IOException
    {
        FilesMetaData filesMeta = new FilesMetaData();
        checkImagePixels(file);
        checkContentType(file, filesMeta);
        checkFileExtension(file, filesMeta);
        checkFileNameSize(file.getOriginalFilename(), filesMeta);
        checkFileSize(file, filesMeta);
    }

    private void validateCanonicalPath(String path) throws IOException
    {
        // The comparison is exact and case-sensitive, so a redundant separator or a symbolic link
        // that getCanonicalPath resolves also fails.
        checkArgument(
                StringUtils.equals(path, this.getCanonicalPath()),
                "%s not matched with its canonical path %s",
                path,
                this.getCanonicalPath()
        );
    }
    private void validateDirectory(String path)
    {
        // StringUtils.split drops empty tokens, so a leading or doubled separator yields no empty
        // components.
        final String[] pathParts = StringUtils.split(path, File.separator);

        for (int i = 0; i < pathParts.length; i++)
        {
            // A component passes only if it is the first one and empty, or if it matches
            // PATH_COMPONENT in full.
            final boolean isInvalid = (i != 0 || !StringUtils.isEmpty(pathParts[i])) && !PATH_COMPONENT.matcher(pathParts[i]).matches();

            checkArgument(!isInvalid, "%s contains special charcter", pathParts[i]);
        }

        final Matcher percentMatcher = PERCENTS_PAT.matcher(path);

        if (percentMatcher.find())
        {
            throw new IllegalArgumentException(
                    Strings.lenientFormat(
                            "%s contains encoded charcter %s", path, percentMatcher.group()
                    ));
        }
    }
    private void validateFilename(String path)
    {
        // getName holds no separator, so this normally yields one part, the whole name.
        final String[] fileParts = StringUtils.split(path, File.separator);

        for (final String part : fileParts)
        {
            checkArgument(FILE_NAME_PATTERN.matcher(part).matches(), "%s contains special character", part);
        }

        final Matcher percentMatcher = PERCENTS_PAT.matcher(path);

        if (percentMatcher.find())
        {
            throw new IllegalArgumentException(
                    Strings.lenientFormat(
                            "%s contains encoded charcter %s", path, percentMatcher.group()
                    ));
        }
    }
    private void validateFilename(String path, FilesMetaData filesMeta)
    {
        final String[] fileParts = StringUtils.split(path, File.separator);
        for (final String part : fileParts)
        {
            // A pattern is rebuilt from the metadata for every part, so a disallowed configured
            // character throws here even when the name itself is fine.
            checkArgument(getAllowedFileNamePattern(filesMeta).matcher(part).matches(), "%s contains special character", part);
        }
        final Matcher percentMatcher = PERCENTS_PAT.matcher(path);

        if (percentMatcher.find())
        {
            throw new IllegalArgumentException(
                    Strings.lenientFormat(
                            "%s contains encoded character %s", path, percentMatcher.group()
                    ));
        }
    }
    private static Pattern getAllowedFileNamePattern(FilesMetaData filesMeta)
    {
        if (filesMeta == null || filesMeta.getAllowedSpecialCharacters() == null)
        {
            return FILE_NAME_PATTERN;
        } else
        {
            List<String> specialChars = filesMeta.getAllowedSpecialCharacters();
            StringBuffer patternString = new StringBuffer();

            for (String specialChar : specialChars)
            {
                if (filesMeta.getMaxAllowedSpecialChar().contains(specialChar))
                {
                    // Each character is backslash-escaped and followed by a comma; for example,
                    // ["@", "#"] gives "\@,\#,".
                    patternString.append(DOUBLE_BACKSLASH).append(specialChar).append(COMMA_STRING);
                    continue;
                }
                // Any configured character missing from getMaxAllowedSpecialChar fails the whole
                // call, even if the name never uses it.
                throw new IllegalArgumentException(Strings.lenientFormat("%s contains forbidden character %s", specialChars.toString(), specialChar));
            }

            // The split at offset 26 places the additions inside the first character class only,
            // so the name's final run still uses the original narrower class.
            String patternStringFinal = StringUtils.substring(ALLOWED_CHAR_PATTERN_STRING, ZERO, TWENTY_SIX)
                    + patternString + StringUtils.substring(ALLOWED_CHAR_PATTERN_STRING, TWENTY_SIX);

            return Pattern.compile(patternStringFinal);
        }
    }

    private static void checkFileNameSize(String originalFileName, FilesMetaData filesMeta)
    {
        // A null original filename throws NullPointerException rather than
        // IllegalArgumentException.
        int fileNameSize = Objects.requireNonNull(originalFileName).length();
        int allowedFileNameLength = filesMeta.getAllowedFileNameLength();
        // A limit of zero or less disables the check; with a limit of 10, "report.pdf" (10 chars)
        // passes and "reports.pdf" (11) fails.
        if (allowedFileNameLength > 0 && fileNameSize > filesMeta.getAllowedFileNameLength())
        {
            throw new IllegalArgumentException("File name (" + originalFileName + ") length is not valid");
        }
    }
    private static void checkFileSize(final MultipartFile file, FilesMetaData filesMeta)
    {
        // Only a lower bound is enforced, and a minimum of zero or less disables it.
        if (filesMeta.getMinFileSize() > 0 && file.getSize() < filesMeta.getMinFileSize())
        {
            throw new IllegalArgumentException("File size is not allowed of file(" + file.getOriginalFilename() + ").");
        }
    }
    public static void checkArgument(boolean expression)
    {
        if (!expression)
        {
            throw new IllegalArgumentException();
        }
    }
    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression)
        {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
    public static void checkArgument(
            boolean expression,
            String errorMessageTemplate,
            Object... errorMessageArgs) {
        if (!expression) {
            // lenientFormat fills each %s in order and appends surplus arguments in brackets
            // instead of failing.
            throw new IllegalArgumentException(Strings.lenientFormat(errorMessageTemplate, errorMessageArgs));
        }
    }
    private static void checkContentType(final MultipartFile file, final FilesMetaData filesMeta) throws IOException
    {
        final Tika tika = new Tika();
        // Tika detects the type from the bytes, with the filename as a hint; the content type
        // declared by the upload is not consulted.
        final String detect = tika.detect(file.getBytes(), file.getOriginalFilename());
        if (!filesMeta.getAllowedMimeTypes().contains(detect))
        {
            throw new IllegalArgumentException("File content-type (" + detect + ") is not allowed");
        }
    }
    private static void checkImagePixels(final MultipartFile file) throws IOException
    {
        final Tika tika = new Tika();
        final String detect = tika.detect(file.getBytes(), file.getOriginalFilename());
        // Only detected types containing "image" are counted; every other type skips this check.
        if (detect.contains("image"))
        {
            try
            {
                PixelCounter counter = new PixelCounter();
                // SVG is vector data, so it is rasterised before counting; other images are read
                // straight from the stream.
                if(detect.contains("svg") || detect.contains("SVG"))
                {
                    Arrays.toString(counter.count(SVGImageReader.rasterize(file.getInputStream()), counter.rgb(0xff, 0x00, 0x00, 70), counter.rgb(0x00, 0xff, 0x00, 70), counter.rgb(0x00, 0x00, 0xff, 70)));
                }
                else
                {
                    Arrays.toString(counter.countPixel(file.getInputStream(),  counter.rgb(0xff,0x00,0x00,70), counter.rgb(0x00,0xff,0x00,70), counter.rgb(0x00,0x00,0xff,70)));
                }
            } catch (Throwable e)
            {
                throw new  IllegalArgumentException("Invalid pixels in uploaded image (" + file.getOriginalFilename() + ")");
            }
        }
    }
    private static void checkFileExtension(final MultipartFile file, final FilesMetaData filesMeta) throws IOException
    {
        final String originalFileName = file.getOriginalFilename();
        assert originalFileName != null;
        // Constructed only for its name validation, which throws if the name has characters
        // outside the metadata-derived pattern.
        new SafeFile(originalFileName, filesMeta);

        String[] fileNameSplitByDot = originalFileName.split("\\.");
        String fileExtensionName = fileNameSplitByDot[fileNameSplitByDot.length - 1];

        // The upper-cased extension must be in the allowed list, and the name may split into fewer
        // than dotCount + 2 parts; with dotCount 1, "a.pdf" gives 2 parts and passes, while
        // "a.b.pdf" gives 3 and fails.
        if (!(filesMeta.getAllowedFileExtensions().contains(StringUtils.upperCase(fileExtensionName)) &&
                fileNameSplitByDot.length < filesMeta.getDotCount() + TWO))
        {
            throw new IllegalArgumentException("This file extension is not allowed of file(" + file.getOriginalFilename() + ").");
        }
    }
}
