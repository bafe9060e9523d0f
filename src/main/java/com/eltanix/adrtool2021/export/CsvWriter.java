/*
 * Serializes ExportData rows to semicolon-separated text, one line per row in index order, with a
 * separator written after every field including the last.
 */
package com.eltanix.adrtool2021.export;

import java.util.List;

public class CsvWriter {

    private static final String SEPARATOR = ";";

    public static String exportDataToCsv(ExportData exportData) {

        StringBuilder csv = new StringBuilder();

        for (int i = 0; i < exportData.getSize(); i++) {

            List<CharSequence> row = exportData.getRow(i);
            StringBuilder rowBuilder = new StringBuilder();
            row.forEach(field -> rowBuilder.append(escape(field != null ? field.toString() : "")).append(SEPARATOR));
            csv.append(rowBuilder).append('\n');
        }

        return csv.toString();
    }

    /**
     * Line breaks, tabs and semicolons become ", " so a field cannot split a line or a column. For
     * example, "a;b" becomes "a, b".
     */
    private static String escape(String data) {
        return data != null ? data.replaceAll("[\\r\\n\\t;]", ", ") : "";
    }

}
