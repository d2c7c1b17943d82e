package com.cydetra.commons.io.excel;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Iterates all rows in a sheets
 */
public class ExcelRowIterator implements Iterator<ExcelRow> {

	private int currentRowIndex;
	private int lastRowIndex;
	private Sheet sheet;
	private CellStyle defaultTextStyle;
	private CellStyle defaultNumericStyle;

	/**
	 * Skips number rows in a sheet.
	 * <p>
	 * After skipping, {@code next()} method gives the row following the skipped
	 * ones
	 * 
	 * @param numberOfRowsToSkip the number of rows to skip
	 */
	public void skipRows(int numberOfRowsToSkip) {
		// A count that passes the last row simply ends the iteration; a negative count moves back.
		this.currentRowIndex += numberOfRowsToSkip;		
	}

	/**
	 * Instantiates a new excel row iterator.
	 *
	 * @param sheet the sheet
	 */
	public ExcelRowIterator(Sheet sheet) {
		this.sheet = sheet;
		// The last row index is read once, so rows added to the sheet later are not visited.
		this.lastRowIndex = sheet.getLastRowNum();
	}

	/**
	 * Checks if has more rows
	 * 
	 * @return {@code true} if it has more rows, {@code false} otherwise
	 */
	@Override
	public boolean hasNext() {
		return currentRowIndex <= lastRowIndex;
	}

	/**
	 * Gets next excel row
	 * 
	 * @return the excel row
	 */
	@Override
	public ExcelRow next() {
		if (!hasNext()) {
			throw new NoSuchElementException("No more rows are availale");
		}
		// Gaps in the sheet come back as empty ExcelRows that carry their index, so row numbers
		// stay continuous. The index is passed first and then advanced.
		return new ExcelRow(sheet.getRow(currentRowIndex), currentRowIndex++)
				.setTextStyle(defaultTextStyle)
				.setNumericStyle(defaultNumericStyle);
	}
	
	/**
	 * Sets the default text style.
	 *
	 * @param defaultTextStyle the default text style
	 * @return the excel row iterator
	 */
	ExcelRowIterator setDefaultTextStyle(CellStyle defaultTextStyle) {
		this.defaultTextStyle = defaultTextStyle;
		return this;
	}
	
	/**
	 * Sets the default numeric style.
	 *
	 * @param defaultNumericStyle the default numeric style
	 * @return the excel row iterator
	 */
	ExcelRowIterator setDefaultNumericStyle(CellStyle defaultNumericStyle) {
		this.defaultNumericStyle = defaultNumericStyle;
		return this;
	}
}
