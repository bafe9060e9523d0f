/*
 * Performs in-place text substitution in a Word document through Apache POI. Body paragraphs,
 * tables filtered by row count, or a single table are each reduced to lists of paragraphs. Those
 * lists go to one shared routine that replaces text run by run. A separate method overwrites every
 * run of one paragraph with a fixed value.
 */
package com.eltanix.adrtool2021.export;

import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

class ApachePoiDocHelper {

    static void replaceText(XWPFDocument doc, String findText, String replaceText) {
        List<XWPFParagraph> paragraphs = doc.getParagraphs();
        replaceTextInParagraphs(paragraphs, findText, replaceText);
    }

    /**
     * A null row count processes every table. Otherwise only tables with exactly that many rows
     * are edited, which lets a caller target a table by its shape. The Integer is unboxed for the
     * comparison only when it is not null.
     */
    static void replaceTextInTables(XWPFDocument doc, String findText, String replaceText, Integer tableNumberOfRows) {
        List<XWPFTable> tables = doc.getTables();
        for (XWPFTable table : tables) {
            if (tableNumberOfRows == null || table.getNumberOfRows() == tableNumberOfRows) {
                for (XWPFTableRow row : table.getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        List<XWPFParagraph> paragraphs = cell.getParagraphs();
                        replaceTextInParagraphs(paragraphs, findText, replaceText);
                    }
                }
            }
        }
    }

    static void replaceTextInTable(XWPFTable table, String findText, String replaceText) {
        for (XWPFTableRow row : table.getRows()) {
            for (XWPFTableCell cell : row.getTableCells()) {
                List<XWPFParagraph> paragraphs = cell.getParagraphs();
                replaceTextInParagraphs(paragraphs, findText, replaceText);
            }
        }
    }

    /**
     * Writes replaceText into text position 0 of every run, so each run's first text is replaced
     * whatever it held. A null value is written as an empty string.
     */
    public static void replaceTextInParagraph(XWPFParagraph paragraph, String replaceText) {
        if (replaceText == null) replaceText = "";

        List<XWPFRun> runs = paragraph.getRuns();
        if (runs != null) {
            for (XWPFRun run : runs) {
                run.setText(replaceText, 0);
            }
        }
    }

    /**
     * A null findText makes the call do nothing, while a null replaceText turns every match into a
     * deletion.
     */
    private static void replaceTextInParagraphs(List<XWPFParagraph> paragraphs, String findText, String replaceText) {
        if (findText == null) return;
        if (replaceText == null) replaceText = "";

        for (XWPFParagraph paragraph : paragraphs) {
            List<XWPFRun> runs = paragraph.getRuns();
            if (runs != null) {
                for (XWPFRun run : runs) {
                    // Matching works on each run separately. A placeholder whose text is split
                    // across two runs, for example "{na" and "me}", is never found.
                    String text = run.getText(0);
                    if (text != null && text.contains(findText)) {
                        // String.replace substitutes every occurrence within the run. Only the
                        // run's text is rewritten, so its formatting properties stay attached.
                        text = text.replace(findText, replaceText);
                        run.setText(text, 0);
                    }
                }
            }
        }
    }
}
