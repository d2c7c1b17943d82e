package com.cydetra.commons.io.excel;

import com.cydetra.commons.Validate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;

/**
 * This class is used to read from {@code Workbook} .
 */
public class Excel extends AbstractExcel implements Iterable<ExcelRow> {

	private Sheet selectedSheet;

	/**
	 * Option to perform read operations from a {@code Workbook} represented by
	 * {@code inputStream}.
	 * 
	 * @param inputStream Stream to read workbook data
	 */
	public Excel(InputStream inputStream) {
		try {
			workbook = WorkbookFactory.create(inputStream);
		} catch (IOException e) {
			// The IOException is wrapped as unchecked, so callers need no throws clause.
			throw new UncheckedIOException("Could not read from inputstream", e);
		}
		// Selecting sheet 0 here means every row and iterator method has a sheet to work on as
		// soon as the constructor returns.
		selectSheet(0);
		initCellStyle();
	}
	
	/**
	 * Option to perform read operations from a {@code Workbook} represented by {@code File}.
	 * <p>
	 * Also, it updates original file, while saving the workbook.
	 *
	 * @param file the file
	 */
	public Excel(File file) {
		// Only this constructor passes a path to AbstractExcel. The stream constructor gives none.
		super(file.getAbsolutePath());
		try {
			workbook = WorkbookFactory.create(file);
		} catch (IOException e) {
			throw new UncheckedIOException("Could not read from inputstream", e);
		}
		selectSheet(0);
		initCellStyle();
	}

	/**
	 * Gets number of sheets in workbook
	 * 
	 * @return the number of sheets
	 */
	public int getNumberOfSheets() {
		return workbook.getNumberOfSheets();
	}

	/**
	 * Selects workbook sheet based on {@code name}. All substitution methods
	 * applied by this instance is based on the selected sheet
	 * 
	 * @param name sheet name
	 * @see #selectSheet(int)
	 */
	public void selectSheet(String name) {
		this.selectedSheet = Validate.checkNotNull(workbook.getSheet(name), "Sheet with %s name not available", name);
	}

	/**
	 * Selects workbook sheet based on {@code index}
	 * 
	 * @param index workbook index
	 * @see #selectSheet(String)
	 */
	public void selectSheet(int index) {
		this.selectedSheet = Validate.checkNotNull(workbook.getSheetAt(index), "Sheet with %s index not available",
				index);
	}

	/**
	 * Selects the existing sheet at {@code index}
	 * 
	 * @param index workbook index
	 * @throws IllegalArgumentException if provided index is not available in
	 *                                  workbook
	 */
	public void createSheet(int index) {
		// Despite the name, this creates nothing. It only selects an existing sheet.
		this.selectedSheet = workbook.getSheetAt(index);
	}

	/**
	 * Creates a new sheet with a safe version of {@code name} and selects it
	 * 
	 * @param name name of the sheet
	 * @throws IllegalArgumentException if a sheet with this name already exists in
	 *                                  workbook
	 */
	public void createSheet(String name) {
		// The safe name can differ from name, because invalid characters are replaced and the name
		// is cut to 31 characters. A later selectSheet(name) with the raw name may then miss this
		// sheet.
		String sheetName = WorkbookUtil.createSafeSheetName(name);
		this.selectedSheet = workbook.createSheet(sheetName);
	}

	/**
	 * Gets or creates new row
	 *
	 * @param rownum the rownum
	 * @return the or create row
	 * @deprecated Use {@link #getOrCreateRow(int)}
	 */
	@Deprecated
	public ExcelRow createRow(int rownum) {
		return getOrCreateRow(rownum);
	}
	
	/**
	 * Gets or creates new row
	 *
	 * @param rownum the rownum
	 * @return the or create row
	 */
	public ExcelRow getOrCreateRow(int rownum) {
		// A row never written to comes back as null, so it is created only then. Creating it
		// anyway would replace the row and lose its cells.
		Row row = selectedSheet.getRow(rownum);
		if (row == null) {
			row = selectedSheet.createRow(rownum);
		}
		return new ExcelRow(row).setNumericStyle(defaultNumericStyle).setTextStyle(defaultTextStyle);
	}

	/**
	 * Gets iterator of type {@link ExcelRow} for all rows that belongs to current
	 * {@code Workbook} current selected sheet
	 */
	@Override
	public Iterator<ExcelRow> iterator() {
		return new ExcelRowIterator(selectedSheet)
				.setDefaultNumericStyle(defaultNumericStyle)
				.setDefaultTextStyle(defaultTextStyle);
	}

	/**
	 * Gets iterator for all rows that belongs to current {@code Workbook} current
	 * sheet
	 * 
	 * @param sheetIndex index of the sheet
	 * @return {@code iterator} for all rows of the sheet
	 */
	public ExcelRowIterator iterator(int sheetIndex) {
		// This changes the selected sheet, so later getOrCreateRow and iterator() calls also use
		// it.
		this.selectSheet(sheetIndex);
		return new ExcelRowIterator(selectedSheet).setDefaultNumericStyle(defaultNumericStyle)
				.setDefaultTextStyle(defaultTextStyle);
	}

	/**
	 * Gets iterator for all rows that belongs to current {@code Workbook} current
	 * sheet
	 * 
	 * @param sheetName name of the sheet
	 * @return {@code iterator} for all rows of the sheet
	 */
	public ExcelRowIterator iterator(String sheetName) {
		this.selectSheet(sheetName);
		return new ExcelRowIterator(selectedSheet).setDefaultNumericStyle(defaultNumericStyle)
				.setDefaultTextStyle(defaultTextStyle);
	}
}
