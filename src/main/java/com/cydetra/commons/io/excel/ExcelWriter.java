package com.cydetra.commons.io.excel;

import com.cydetra.commons.Validate;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * This class is used to create, update and override an excel workbook.
 * <p>
 * Use {@link #save()} method to save the file, if the workbook was opened from
 * an existing file, else use {@link #saveAs(String)}
 * <p>
 * All substitution methods applied by this instance is based on the selected
 * sheet
 * 
 * @see #selectSheet(int)
 * 
 */
public class ExcelWriter extends AbstractExcel {

	/**
	 * getOrCreateRow(int) writes to selectedSheet. The deprecated setters use row and need
	 * createRow to have set it first.
	 */
	private Sheet selectedSheet;
	private ExcelRow row;

	/**
	 * Creates a instance with given {@code workbook} instance.
	 * 
	 * @param workbook the workbook
	 */
	public ExcelWriter(XSSFWorkbook workbook) {
		// New rows are written through the streaming workbook, while rows already in the template
		// stay with the wrapped XSSFWorkbook.
		this.workbook = new SXSSFWorkbook(workbook);
		initCellStyle();
	}

	/**
	 * Option to create a new workbook.
	 */
	public ExcelWriter() {
		this.workbook = new SXSSFWorkbook();
		initCellStyle();
	}

	/**
	 * Option to override file and save at the same
	 * 
	 * @param filePath filepath
	 * @see #ExcelWriter(String, int)
	 */
	public ExcelWriter(String filePath) {
		this(filePath, 0);
	}

	/**
	 * Option to open an existing workbook and update the contents.
	 * 
	 * @param filePath       file location of existing file
	 * @param numberOfSheets number of copies of the first sheet to add.
	 * @throws {@code IllegalArgumentException} if the file is invalid.
	 * @throws {@code UncheckedIOException} if the file is exception while reading
	 *               or processing
	 */
	public ExcelWriter(String filePath, int numberOfSheets) {
		// The path is recorded so that save() writes back over the same file.
		super(filePath);

		File file = new File(filePath);
		Validate.checkFileExists(file);
		try {
			// Opened from the File itself, the template stays tied to that file until close, and
			// save() writes over it.
			XSSFWorkbook xssfWorkbook = new XSSFWorkbook(file);
			// Each clone copies sheet 0 and is appended at the end, so numberOfSheets 2 gives
			// three sheets, indexes 0 to 2. Cloning is done on the XSSFWorkbook before it is
			// wrapped.
			for (int i = 0; i < numberOfSheets; i++) {
				xssfWorkbook.cloneSheet(0);
			}
			this.workbook = new SXSSFWorkbook(xssfWorkbook);
			initCellStyle();
		} catch (IOException e) {
			throw new UncheckedIOException("Could not read from filepath " + filePath, e);
		} catch (InvalidFormatException e) {
			throw new IllegalArgumentException("Could not read from filepath " + filePath, e);
		}
	}

	/**
	 * Sets cell alignment of all cell with specified alignment
	 * 
	 * @param align the align
	 */
	@Deprecated
	public void setAlignment(HorizontalAlignment align) {
		setDefaultHorizontalAlignment(align);
	}

	/**
	 * Sets vertical alignment of all cell with specified alignment
	 * 
	 * @param align the align
	 */
	@Deprecated
	public void setVerticalAlignment(VerticalAlignment align) {
		setDefaultVerticalAlignment(align);
	}

	private Sheet getOrCreateSheet(int sheetIndex) {
		// Missing sheets are created one at a time until the index exists; index 3 on a one-sheet
		// workbook adds three sheets. A negative index goes to getSheetAt and fails there.
		if (workbook.getNumberOfSheets() > sheetIndex) {
			return workbook.getSheetAt(sheetIndex);
		} else {
			workbook.createSheet();
			return getOrCreateSheet(sheetIndex);
		}
	}

	/**
	 * Select sheet.
	 *
	 * @param index the sheet index
	 */
	public void selectSheet(int index) {
		selectedSheet = getOrCreateSheet(index);
	}

	/**
	 * Creates new row object with given sheet index and row index.
	 *
	 * @param sheetIndex the sheet index
	 * @param rowIndex   the row index
	 * @deprecated Use {@link ExcelWriter#getOrCreateRow(int, int)}
	 */
	@Deprecated
	public void createRow(int sheetIndex, int rowIndex) {
		// Sets the row that the deprecated setters of this class write to.
		row = getOrCreateRow(sheetIndex, rowIndex);
	}

	/**
	 * Gets or creates new row object for given {@code rowIndex}
	 *
	 * @param rowIndex the row index
	 * @return the or create row
	 */
	public ExcelRow getOrCreateRow(int rowIndex) {
		// This overload needs selectSheet first. The two-argument overload does not, and it leaves
		// the selection unchanged.
		Validate.checkNotNull(selectedSheet, "No sheet is selected yet, please call selectSheet()");
		Row row = selectedSheet.getRow(rowIndex);
		if (row == null) {
			row = selectedSheet.createRow(rowIndex);
		}
		// Each call builds a new wrapper. defaultTextStyle stays null until an alignment setter
		// runs, so text written before that has no style.
		return new ExcelRow(row).setNumericStyle(defaultNumericStyle).setTextStyle(defaultTextStyle);
	}

	/**
	 * Gets or creates new row object with given sheet index and row index.
	 *
	 * @param sheetIndex the sheet index
	 * @param rowIndex   the row index
	 */
	public ExcelRow getOrCreateRow(int sheetIndex, int rowIndex) {
		Sheet sheet = getOrCreateSheet(sheetIndex);
		Row row = sheet.getRow(rowIndex);
		if (row == null) {
			row = sheet.createRow(rowIndex);
		}
		return new ExcelRow(row).setNumericStyle(defaultNumericStyle).setTextStyle(defaultTextStyle);
	}

	/**
	 * Sets the cell value of String type. Default text style will be applied
	 *
	 * @deprecated  Use {@link ExcelRow#setCellValue(int, String)}
	 * @param columnIndex the column index
	 * @param value       the value
	 */
	@Deprecated
	public void setCellValueWithStyle(int columnIndex, String value) {
		// Throws NullPointerException unless createRow was called first.
		row.setCellValue(columnIndex, value);
	}

	/**
	 * Sets String cell value with given cell style.
	 *
	 * @deprecated Use {@link ExcelRow#setCellValue(int, String, CellStyle)}
	 * @param columnIndex the column index
	 * @param value       the value
	 * @param textStyle   the text style
	 */
	@Deprecated
	public void setCellValueWithStyle(int columnIndex, String value, CellStyle textStyle) {
		row.setCellValue(columnIndex, value, textStyle);
	}

	/**
	 * Sets numeric cell value with number format
	 *
	 * @deprecated Use {@link ExcelRow#setFormatedCellValue(int, Number)}
	 * @param columnIndex the column index
	 * @param value       the value
	 */
	@Deprecated
	public void setCellValueWithStyle(int columnIndex, Number value) {
		row.setFormatedCellValue(columnIndex, value);
	}

	/**
	 * Sets numeric cell value with plain format
	 *
	 * @deprecated Use {@link ExcelRow#setCellValue(int, Number)}
	 * @param columnIndex the column index
	 * @param value       the value
	 */
	@Deprecated
	public void setCellValueWithPlainStyle(int columnIndex, Number value) {
		row.setCellValue(columnIndex, value);
	}

	@Deprecated
	public void setCellValue(int columnIndex, String value) {
		row.setCellValue(columnIndex, value);
	}
	
	@Deprecated
	public void setCellValue(int columnIndex, Number value) {
		row.setCellValue(columnIndex, value);
	}
}
