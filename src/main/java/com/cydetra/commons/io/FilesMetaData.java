package com.cydetra.commons.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What an uploaded file may be, as {@link SafeFile#isSafe(org.springframework.web.multipart.MultipartFile, FilesMetaData)}
 * checks it. The defaults let common uploads pass: images, PDF, text, CSV and office documents.
 */
public class FilesMetaData
{
    /** Punctuation that a caller may add to the allowed special characters of a file name. */
    public static final String DEFAULT_MAX_ALLOWED_SPECIAL_CHAR = "!#$&'+=@^`{}~;%";

    /**
     * Null keeps the default name pattern; each entry must occur in maxAllowedSpecialChar or
     * building the pattern throws IllegalArgumentException.
     */
    private List<String> allowedSpecialCharacters;
    private String maxAllowedSpecialChar = DEFAULT_MAX_ALLOWED_SPECIAL_CHAR;
    /**
     * Zero or less turns the length check off.
     */
    private int allowedFileNameLength;
    /**
     * Zero or less turns the size check off; there is no upper limit.
     */
    private long minFileSize;
    /**
     * Compared exactly with the MIME type Tika detects. Each instance gets its own mutable list.
     */
    private List<String> allowedMimeTypes = new ArrayList<>(Arrays.asList(
            "image/png", "image/jpeg", "image/gif", "image/bmp", "image/svg+xml",
            "application/pdf", "text/plain", "text/csv",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/msword"));
    /**
     * The extension after the last dot is upper-cased before lookup, so entries must be upper
     * case: "photo.png" matches "PNG".
     */
    private List<String> allowedFileExtensions = new ArrayList<>(Arrays.asList(
            "PNG", "JPG", "JPEG", "GIF", "BMP", "SVG", "PDF", "TXT", "CSV", "XLSX", "XLS", "DOCX", "DOC"));
    /**
     * A name may split into at most dotCount + 1 parts on dots: with 1, "report.pdf" passes and
     * "report.v2.pdf" does not.
     */
    private int dotCount = 1;

    /**
     * @return the special characters allowed in a file name, or {@code null} for none
     */
    public List<String> getAllowedSpecialCharacters()
    {
        return allowedSpecialCharacters;
    }

    public void setAllowedSpecialCharacters(List<String> allowedSpecialCharacters)
    {
        this.allowedSpecialCharacters = allowedSpecialCharacters;
    }

    public String getMaxAllowedSpecialChar()
    {
        return maxAllowedSpecialChar;
    }

    public void setMaxAllowedSpecialChar(String maxAllowedSpecialChar)
    {
        this.maxAllowedSpecialChar = maxAllowedSpecialChar;
    }

    /**
     * @return the longest file name allowed, 0 for no check
     */
    public int getAllowedFileNameLength()
    {
        return allowedFileNameLength;
    }

    public void setAllowedFileNameLength(int allowedFileNameLength)
    {
        this.allowedFileNameLength = allowedFileNameLength;
    }

    /**
     * @return the smallest file size allowed in bytes, 0 for no check
     */
    public long getMinFileSize()
    {
        return minFileSize;
    }

    public void setMinFileSize(long minFileSize)
    {
        this.minFileSize = minFileSize;
    }

    public List<String> getAllowedMimeTypes()
    {
        return allowedMimeTypes;
    }

    public void setAllowedMimeTypes(List<String> allowedMimeTypes)
    {
        this.allowedMimeTypes = allowedMimeTypes;
    }

    /**
     * @return the allowed extensions, upper case
     */
    public List<String> getAllowedFileExtensions()
    {
        return allowedFileExtensions;
    }

    public void setAllowedFileExtensions(List<String> allowedFileExtensions)
    {
        this.allowedFileExtensions = allowedFileExtensions;
    }

    /**
     * @return how many dots a file name may have
     */
    public int getDotCount()
    {
        return dotCount;
    }

    public void setDotCount(int dotCount)
    {
        this.dotCount = dotCount;
    }
}
