/*
 * Keeps static, process-wide slots for the latest Word document, Excel workbook and CSV text. A
 * value set by one caller stays readable by any other until it is replaced or cleared.
 */
package com.eltanix.adrtool2021.export;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class ExportDataHolder {

    private static XWPFDocument xwpfDocument;
    private static Workbook excelWorkbook;
    private static String csv;

    public static XWPFDocument getXwpfDocument() {
        return xwpfDocument;
    }

    public static void setXwpfDocument(XWPFDocument xwpfDocument) {
        ExportDataHolder.xwpfDocument = xwpfDocument;
    }

    public static Workbook getExcelWorkbook() {
        return excelWorkbook;
    }

    public static void setExcelWorkbook(Workbook excelWorkbook) {
        ExportDataHolder.excelWorkbook = excelWorkbook;
    }

    public static String getCsv() {
        return csv;
    }

    public static void setCsv(String csv) {
        ExportDataHolder.csv = csv;
    }

    /**
     * Drops all three references at once, so every getter returns null until its value is set
     * again.
     */
    public static void clean() {
        xwpfDocument = null;
        excelWorkbook = null;
        csv = null;
    }
}
