package com.cydetra.commons.io.excel;

import com.cydetra.commons.io.IOUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Base for the workbook wrappers. A subclass must assign workbook before any style method runs,
 * because every style and data format is created from it; close releases that workbook.
 */
public class AbstractExcel implements Closeable {

	protected Workbook workbook;
	protected CellStyle defaultTextStyle;
	protected CellStyle defaultNumericStyle;
	
	private String filePath;

	public AbstractExcel() {
	}
	
	public AbstractExcel(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Only the numeric style gets a data format here; the text style stays null until an alignment
	 * setter creates it. "0.##" shows at most two decimals, so 3.14159 displays as 3.14.
	 */
	protected void initCellStyle() {
		defaultNumericStyle = createCellStyle();
		DataFormat dataFormat = workbook.createDataFormat();
		defaultNumericStyle.setDataFormat(dataFormat.getFormat("0.##"));
	}

	public CellStyle createCellStyle() {
		return workbook.createCellStyle();
	}

	/**
	 * Sets default horizontal alignment for all cells.
	 * 
	 * @param align the align
	 */
	public void setDefaultHorizontalAlignment(HorizontalAlignment align) {
		// Both styles are created lazily, so the alignment setters work even if initCellStyle was
		// never called.
		if (defaultTextStyle == null) {
			defaultTextStyle = createCellStyle();
		}
		defaultTextStyle.setAlignment(align);
		if (defaultNumericStyle == null) {
			initCellStyle();
		}
		defaultNumericStyle.setAlignment(align);
	}

	/**
	 * Sets default vertical alignment for all cells.
	 * 
	 * @param align the align
	 */
	public void setDefaultVerticalAlignment(VerticalAlignment align) {
		if (defaultTextStyle == null) {
			defaultTextStyle = createCellStyle();
		}
		defaultTextStyle.setVerticalAlignment(align);
		if (defaultNumericStyle == null) {
			initCellStyle();
		}
		defaultNumericStyle.setVerticalAlignment(align);
	}

	/**
	 * Get workbook object
	 * 
	 * @return the workbook
	 */
	public Workbook getWorkbook() {
		return workbook;
	}

	/**
	 * To byte array.
	 * 
	 * @return the byte[]
	 */
	public byte[] toByteArray() {
		try {
			return ExcelUtils.toByteArray(workbook);
		} catch (IOException e) {
			throw new UncheckedIOException("Could not get byte array from workbook", e);
		}
	}

	/**
	 * Save current workbook, if workbook is opened using existing file
	 */
	public void save() {
		// Only the path constructor records a file; writers built from a workbook must use saveAs.
		if (filePath == null) {
			throw new IllegalStateException("Save operation is only performed if workbook open by existing file");
		}
		saveAs(filePath);
	}
	

	/**
	 * Save as.
	 *
	 * @param filePath the file path
	 */
	public void saveAs(String filePath) {
		try {
			ExcelUtils.writeWorkbookToFile(filePath, workbook);
		} catch (IOException e) {
			throw new UncheckedIOException("Could not write to file " + filePath, e);
		}
	}
	
	@Override
	public void close() throws IOException {
		IOUtils.close(workbook);
	}
}
