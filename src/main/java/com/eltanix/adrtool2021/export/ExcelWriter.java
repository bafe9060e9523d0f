/*
 * Writes ExportData rows into one sheet of an XLSX workbook that is created together with the
 * writer. Cells are filled left to right from column 0, and row 0 is styled as a bold 12-point
 * header. Each call adds a sheet named sheetName to the same workbook.
 */
package com.eltanix.adrtool2021.export;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelWriter {

    private Workbook workbook;
    private String sheetName;

    public ExcelWriter(String sheetName) {
        this.sheetName = sheetName;
        this.workbook = new XSSFWorkbook();
    }

    public Workbook exportDataToExcel(ExportData exportData) {

        if (workbook != null) {

            Sheet sheet = workbook.createSheet(sheetName);

            for (int i = 0; i < exportData.getSize(); i++) {

                final int rowIndex = i;
                // A one-element array acts as a counter the lambda can increment, because captured
                // locals must be effectively final. It restarts at 0 for every row.
                int[] columnCounter = {0};
                List<CharSequence> row = exportData.getRow(rowIndex);
                row.forEach(field -> writeCell(columnCounter[0]++, rowIndex, field, rowIndex == 0, workbook, sheet));
            }
            return workbook;
        }
        return null;
    }

    private void writeCell(int columnIndex, int rowIndex, CharSequence field, boolean header, Workbook workbook, Sheet sheet) {
        String value = field != null ? field.toString() : "";
        // The first cell of a row creates the row, and later cells reuse it instead of creating it
        // again.
        Row row = sheet.getRow(rowIndex) != null ? sheet.getRow(rowIndex) : sheet.createRow(rowIndex);
        Cell cell = row.createCell(columnIndex);

        if (header) {
            // A new font and cell style are created for every header cell.
            Font font = workbook.createFont();
            font.setBold(true);
            font.setFontHeightInPoints((short) 12);
            CellStyle style = workbook.createCellStyle();
            style.setFont(font);
            cell.setCellStyle(style);
        }

        cell.setCellValue(value);
    }
}
