/*
 * Holds tabular export content as rows keyed 0, 1, 2 and so on, together with the chosen export
 * type and file name. The writers read it through getSize and getRow.
 */
package com.eltanix.adrtool2021.export;

import android.util.SparseArray;

import com.eltanix.adrtool2021.enums.ExportTypeEnum;

import java.util.List;

public class ExportData {

    SparseArray<List<CharSequence>> exportData = new SparseArray<>();
    ExportTypeEnum exportType;
    String fileName;

    public void setExportData(SparseArray<List<CharSequence>> exportData) {
        this.exportData = exportData;
    }

    public void setExportType(ExportTypeEnum exportType) {
        this.exportType = exportType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public String getFileName() {
        return fileName;
    }

    public ExportTypeEnum getExportType() {
        return exportType;
    }

    public SparseArray<List<CharSequence>> getExportData() {
        return exportData;
    }

    /**
     * Keys each appended row with the current count, so keys stay consecutive and getRow(i) for
     * any i below getSize finds the i-th added row.
     */
    public void addData(List<CharSequence> row) {
        exportData.append(exportData.size(), row);
    }

    public int getSize() {
        return exportData.size();
    }

    /**
     * Returns null when no row has that key.
     */
    List<CharSequence> getRow(int rowIndex) {
        return exportData.get(rowIndex);
    }
}
