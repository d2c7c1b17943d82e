package com.cydetra.commons.io.excel;

import com.cydetra.commons.Symbol;
import com.cydetra.commons.lang.DateUtils;
import com.cydetra.commons.lang.NumberUtils;
import com.cydetra.commons.lang.StringUtils;

import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;

/**
 * Wraps a sheet row that may be null, which stands for a row absent from the sheet. Every getter
 * then returns null instead of failing, while the setters write through the row and need it
 * non-null.
 */
public class ExcelRow {

	private static final DataFormatter TEXT_FORMAT = new DataFormatter();

	private Row row;
	/**
	 * Stays -1 unless the iterator supplied the index. It is read only while row is null, since a
	 * present row knows its own number.
	 */
	private int rowNum = -1;
	private CellStyle textStyle;
	private CellStyle numericStyle;

	public ExcelRow(Row row) {
		this.row = row;
	}

	ExcelRow(Row row, int rowNum) {
		this(row);
		this.rowNum = rowNum;
	}

	/**
	 * Gets row object.
	 * 
	 * @return Row object
	 * @deprecated Use {@link #get()}
	 */
	@Deprecated
	public Row getRow() {
		return row;
	}

	/**
	 * Gets row object.
	 * 
	 * @return Row instance
	 */
	public Row get() {
		return row;
	}

	/**
	 * Gets the row number (0-based) in sheet, also of an empty row that an iterator gave.
	 * 
	 * @return row number, -1 for an empty row of unknown number
	 */
	public int getRowNum() {
		return isEmpty() ? rowNum : row.getRowNum();
	}

	/**
	 * Checks if row is empty or not
	 * 
	 * @return {@code true} if it is empty, {@code false} otherwise
	 */
	public boolean isEmpty() {
		return row == null;
	}

	/**
	 * Gets Cell object based on index
	 * 
	 * @param index cell index (0-based)
	 * @return cell object based on the index
	 */
	public Cell getCell(int index) {
		if (isEmpty()) {
			return null;
		}
		// RETURN_BLANK_AS_NULL makes blank cells read as absent, so every getter returns null for
		// them just as for missing cells.
		return row.getCell(index, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
	}

	public CellStyle getCellStyle(int index) {
		Cell cell = getCell(index);
		if (cell == null) {
			return null;
		}
		return cell.getCellStyle();
	}

	/**
	 * Gets cell value as String based on index.
	 * <p>
	 * It returns {@code null} if cell is empty
	 * 
	 * @param index cell index (0-based)
	 * @return String cell value
	 */
	public String getString(int index) {
		Cell cell = getCell(index);
		if (cell == null) {
			return null;
		}
		switch (cell.getCellType()) {
		case STRING:
			return cell.getStringCellValue();
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(cell)) {
				// Date-formatted numeric cells come back as epoch milliseconds, not as their
				// displayed text.
				return String.valueOf(cell.getDateCellValue().getTime());
			}
			// DataFormatter gives the text as the cell's format shows it, so 42 stays "42" rather
			// than "42.0".
			return TEXT_FORMAT.formatCellValue(cell);
		case BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		case FORMULA:
			CellType resultType = cell.getCachedFormulaResultType();
			if (CellType.NUMERIC.equals(resultType)) {
				if (DateUtil.isCellDateFormatted(cell)) {
					return String.valueOf(cell.getDateCellValue().getTime());
				}
				// Unlike a plain numeric cell, a numeric formula result is not formatted, so 42
				// comes back as "42.0".
				return String.valueOf(cell.getNumericCellValue());
			}
			if (CellType.STRING.equals(resultType)) {
				return cell.getStringCellValue();
			}
			// Boolean and error formula results read as null here.
			return null;
		default:
			return null;
		}
	}

	/**
	 * Gets cell value as Double based on index
	 * 
	 * It returns {@code null} if cell is empty
	 * 
	 * @param index cell index (0-based)
	 * @return Double cell value
	 */
	public Double getDouble(int index) {
		Cell cell = getCell(index);
		if (cell == null) {
			return null;
		}
		switch (cell.getCellType()) {
		case STRING:
			return NumberUtils.toDouble(cell.getStringCellValue());
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(cell)) {
				return Double.valueOf(cell.getDateCellValue().getTime());
			}
			return cell.getNumericCellValue();
		case BOOLEAN:
			// Booleans map to 1.0 for true and 0.0 for false, matching getInteger.
			return cell.getBooleanCellValue() ? 1.0 : 0.0;
		case FORMULA:
			CellType resultType = cell.getCachedFormulaResultType();
			if (CellType.NUMERIC.equals(resultType)) {
				if (DateUtil.isCellDateFormatted(cell)) {
					return Double.valueOf(cell.getDateCellValue().getTime());
				}
				return Double.valueOf(cell.getNumericCellValue());
			}
			if (CellType.STRING.equals(resultType)) {
				return NumberUtils.toDouble(cell.getStringCellValue());
			}
			return null;
		default:
			return null;
		}
	}

	/**
	 * Gets cell value as Integer based on index.
	 * 
	 * It returns {@code null} if cell is empty, or holds a date whose milliseconds are no Integer
	 * 
	 * @param index cell index (0-based)
	 * @return Integer cell value
	 */
	public Integer getInteger(int index) {
		Cell cell = getCell(index);
		if (cell == null) {
			return null;
		}
		switch (cell.getCellType()) {
		case STRING:
			return NumberUtils.toInteger(cell.getStringCellValue());
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(cell)) {
				// The value goes through a string so that milliseconds beyond the int range yield
				// null instead of wrapping. The limit of 2^31-1 ms is about 24.8 days after the
				// epoch, so nearly every real date gives null.
				return NumberUtils.toInteger(String.valueOf(cell.getDateCellValue().getTime()));
			}
			// The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2. Values outside
			// the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
			return (int) cell.getNumericCellValue();
		case BOOLEAN:
			return cell.getBooleanCellValue() ? 1 : 0;
		case FORMULA:
			CellType resultType = cell.getCachedFormulaResultType();
			if (CellType.NUMERIC.equals(resultType)) {
				if (DateUtil.isCellDateFormatted(cell)) {
					return NumberUtils.toInteger(String.valueOf(cell.getDateCellValue().getTime()));
				}
				return (int) cell.getNumericCellValue();
			}
			if (CellType.STRING.equals(resultType)) {
				return NumberUtils.toInteger(cell.getStringCellValue());
			}
			return null;
		default:
			return null;
		}
	}

	/**
	 * Gets cell value as {@code Date} based on index.
	 * <p>
	 * Only dates with valid cell format is used for getting the value.
	 * 
	 * @param index Cell index
	 * @return {@code Date} object
	 */
	public Date getDate(int index) {
		Cell cell = getCell(index);
		if (cell == null) {
			return null;
		}
		// Text cells and formula cells give null here even when they hold a date; use the pattern
		// overload for text dates.
		if (CellType.NUMERIC.equals(cell.getCellType()) && DateUtil.isCellDateFormatted(cell)) {
			return cell.getDateCellValue();
		}
		return null;
	}

	/**
	 * Gets cell value as {@code Date} based on index and parse it using provided
	 * pattern.
	 * <p>
	 * Use this method to get US dates and European dates
	 * 
	 * @param index   Cell index
	 * @param pattern provided date format
	 * @return {@code Date} object
	 */
	public Date getDate(int index, String pattern) {
		// This is the text from getString, so a date-formatted numeric cell arrives as epoch
		// milliseconds and parses only if the pattern fits that.
		String date = getString(index);
		return DateUtils.parseQuietly(pattern, date);
	}

	/**
	 * Sets default text style
	 *
	 * @param textStyle the text style
	 * @return the excel row
	 */
	ExcelRow setTextStyle(CellStyle textStyle) {
		this.textStyle = textStyle;
		return this;
	}

	/**
	 * Sets default numeric style
	 *
	 * @param numericStyle the numeric style
	 * @return the excel row
	 */
	ExcelRow setNumericStyle(CellStyle numericStyle) {
		this.numericStyle = numericStyle;
		return this;
	}

	/**
	 * Sets the cell value of String type, default cell style will be applied
	 * 
	 * @param columnIndex the column index
	 * @param value the value
	 */
	public void setCellValue(int columnIndex, String value) {
		setCellValue(columnIndex, value, textStyle);
	}

	/**
	 * Sets String cell value with given cell style
	 *
	 * @param columnIndex the column index
	 * @param value       the value
	 * @param cellStyle   the cell style
	 */
	public void setCellValue(int columnIndex, String value, CellStyle cellStyle) {
		// createCell replaces any cell already at this column, together with its value and style.
		Cell cell = row.createCell(columnIndex);
		cell.setCellStyle(cellStyle);
		// Null or empty text is written as a hyphen, so the cell is never left blank.
		if (StringUtils.isNotEmpty(value)) {
			cell.setCellValue(value);
		} else {
			cell.setCellValue(Symbol.HYPHEN_STRING);
		}
	}

	/**
	 * Sets numeric cell value of type {@code Number} and default text style will
	 * be applied
	 * 
	 * @param columnIndex Cell index
	 * @param value       the value
	 */
	public void setCellValue(int columnIndex, Number value) {
		setCellValue(columnIndex, value, textStyle);
	}

	/**
	 * Sets numeric cell value of type {@code Number}. If value is fractional,
	 * default number style is applied, otherwise default text style.
	 * 
	 * @param columnIndex Cell index
	 * @param value       the value
	 */
	public void setFormatedCellValue(int columnIndex, Number value) {
		// Fractional values get the numeric style with its two-decimal format; whole values get
		// the text style.
		if (NumberUtils.isFractionalNumber(value))
			setCellValue(columnIndex, value, numericStyle);
		else {
			setCellValue(columnIndex, value, textStyle);
		}
	}

	/**
	 * Sets numeric cell value of type {@code Number} and cell style will be applied
	 * 
	 * @param columnIndex Cell index
	 * @param value       the value
	 * @param cellStyle   the cell style
	 */
	public void setCellValue(int columnIndex, Number value, CellStyle cellStyle) {
		Cell cell = row.createCell(columnIndex);
		cell.setCellStyle(cellStyle);
		// A null number is written as a hyphen string, which makes it a text cell rather than a
		// numeric one.
		if (value != null) {
			cell.setCellValue(value.doubleValue());
		} else {
			cell.setCellValue(Symbol.HYPHEN_STRING);
		}
	}
}
