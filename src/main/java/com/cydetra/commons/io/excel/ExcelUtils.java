package com.cydetra.commons.io.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExcelUtils {

	private ExcelUtils() {
	}

	/**
	 * The whole file is built in memory, so the workbook size bounds the heap this needs.
	 */
	public static byte[] toByteArray(Workbook workbook) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		workbook.write(output);
		return output.toByteArray();
	}

	/**
	 * Writes the workbook to the file. The workbook is written to bytes first, so that a workbook can be saved over
	 * the file it was opened from; an existing file keeps its permissions. A streaming workbook can be written once.
	 */
	public static void writeWorkbookToFile(String filePath, Workbook workbook) throws IOException {
		// The bytes are complete before the file is opened, so a failure while writing the
		// workbook leaves the file untouched.
		Files.write(Paths.get(filePath), toByteArray(workbook));
		if (workbook instanceof SXSSFWorkbook) {
			// the template workbook would write its stale rows over the file on close
			((SXSSFWorkbook) workbook).getXSSFWorkbook().getPackage().revert();
		}
	}
}
