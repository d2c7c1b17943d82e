/*
 * Round-trips workbooks through ExcelWriter and Excel in a temporary folder. The first test writes
 * typed cells, a default alignment, a row gap and sparse sheet indexes. It then reads them back
 * and checks values, number formats, styles, row numbering and sheet selection. The second test
 * creates a file and reopens it first with the writer and then with Excel, adding one row each
 * time. It checks the content and that POSIX permissions set between the saves survive both
 * in-place saves.
 */
package com.cydetra.commons.io.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so saved workbooks never
     * outlive their test.
     */
    @TempDir
    Path dir;

    /**
     * Reads column 0 of each row, as text, from whichever sheet is selected in excel at the time
     * of the call.
     */
    private static List<String> firstColumn(Excel excel) {
        List<String> values = new ArrayList<>();
        excel.forEach(row -> values.add(row.getString(0)));
        return values;
    }

    @Test
    void writtenWorkbookIsReadBackWithTypedCellsAndStyles() throws Exception {
        String path = dir.resolve("new.xlsx").toString();
        try (ExcelWriter writer = new ExcelWriter()) {
            writer.setDefaultHorizontalAlignment(HorizontalAlignment.CENTER);
            writer.selectSheet(0);
            ExcelRow row = writer.getOrCreateRow(0);
            row.setCellValue(0, "name");
            // setFormatedCellValue also attaches a number format; the reader later reports "0.##"
            // as the data format of this cell.
            row.setFormatedCellValue(1, 1.5);
            row.setFormatedCellValue(2, 42);
            // A null string written here is read back as "-" by getString.
            row.setCellValue(3, (String) null);
            CellStyle dateStyle = writer.workbook.createCellStyle();
            // Format 14 is one of the built-in date formats, so the cell is stored as a date:
            // getDate returns the same milliseconds and getInteger gives null for it.
            dateStyle.setDataFormat((short) 14);
            row.get().createCell(4).setCellValue(new Date(1765400000000L));
            row.get().getCell(4).setCellStyle(dateStyle);
            // Row 1 is skipped on purpose, yet the reader reports row numbers 0, 1 and 2 for this
            // sheet.
            writer.getOrCreateRow(2).setCellValue(0, "after a gap");
            // Index 2 is selected while the workbook has one sheet; the saved file has three
            // sheets, as asserted below.
            writer.selectSheet(2);
            writer.getOrCreateRow(0).setCellValue(0, "third sheet");
            writer.getOrCreateRow(2, 1).setCellValue(0, "still third");
            writer.saveAs(path);
        }

        try (InputStream input = new FileInputStream(path); Excel excel = new Excel(input)) {
            assertEquals(3, excel.getNumberOfSheets());
            List<Integer> rowNumbers = new ArrayList<>();
            excel.forEach(each -> rowNumbers.add(each.getRowNum()));
            assertEquals(List.of(0, 1, 2), rowNumbers);
            // A new iterator starts again from the top of the selected sheet, so this is row 0.
            ExcelRow row = excel.iterator().next();
            assertEquals("name", row.getString(0));
            assertEquals(1.5, row.getDouble(1));
            assertEquals(42, row.getInteger(2));
            assertEquals("-", row.getString(3));
            assertEquals(1765400000000L, row.getDate(4).getTime());
            assertNull(row.getInteger(4));
            assertEquals("0.##", row.getCellStyle(1).getDataFormatString());
            assertEquals(HorizontalAlignment.CENTER, row.getCellStyle(0).getAlignment());
            // Selecting by a sheet name that does not exist throws instead of creating the sheet.
            assertThrows(IllegalArgumentException.class, () -> excel.selectSheet("absent"));
            excel.selectSheet(2);
            assertEquals(List.of("third sheet", "still third"), firstColumn(excel));
        }
    }

    @Test
    void existingFileIsUpdatedAndSavedInPlace() throws Exception {
        File file = dir.resolve("existing.xlsx").toFile();
        try (ExcelWriter writer = new ExcelWriter()) {
            writer.selectSheet(0);
            writer.getOrCreateRow(0).setCellValue(0, "first");
            writer.saveAs(file.getPath());
        }
        // A plain file created in the same folder shows the default permissions, and the workbook
        // written by saveAs must have the same ones.
        assertEquals(Files.getPosixFilePermissions(Files.createFile(dir.resolve("plain"))), Files.getPosixFilePermissions(file.toPath()));
        // Non-default permissions are set here so the two in-place saves below can be shown to
        // keep them.
        Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
        // The path constructor opens an existing workbook for editing, and save() writes back to
        // that same path.
        try (ExcelWriter writer = new ExcelWriter(file.getPath())) {
            writer.selectSheet(0);
            writer.getOrCreateRow(1).setCellValue(0, "second");
            writer.save();
        }
        // An Excel opened from a File can add rows and save in place, just as the writer can.
        try (Excel excel = new Excel(file)) {
            assertEquals(List.of("first", "second"), firstColumn(excel));
            excel.getOrCreateRow(2).setCellValue(0, "third");
            excel.save();
        }
        try (InputStream input = new FileInputStream(file); Excel excel = new Excel(input)) {
            assertEquals(List.of("first", "second", "third"), firstColumn(excel));
        }
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
        // A writer on a missing file fails with IllegalArgumentException, and save() on a writer
        // made without a path has no target and fails with IllegalStateException.
        assertThrows(IllegalArgumentException.class, () -> new ExcelWriter(dir.resolve("absent.xlsx").toString()));
        assertThrows(IllegalStateException.class, () -> new ExcelWriter().save());
    }
}
