package com.cydetra.commons.io.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExcelUtils {

	private ExcelUtils() {
	}

	public static byte[] toByteArray(Workbook workbook) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		workbook.write(output);
		return output.toByteArray();
	}

	/**
	 * Writes the workbook to the file. The workbook is written to a temporary file first, so that a workbook can be
	 * saved over the file it was opened from. A streaming workbook can be written once.
	 */
	public static void writeWorkbookToFile(String filePath, Workbook workbook) throws IOException {
		Path target = Paths.get(filePath).toAbsolutePath();
		Path temp = Files.createTempFile(target.getParent(), "excel", ".tmp");
		try {
			try (OutputStream output = Files.newOutputStream(temp)) {
				workbook.write(output);
			}
			Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
			if (workbook instanceof SXSSFWorkbook) {
				// the template workbook would write its stale rows over the file on close
				((SXSSFWorkbook) workbook).getXSSFWorkbook().getPackage().revert();
			}
		} finally {
			Files.deleteIfExists(temp);
		}
	}
}
