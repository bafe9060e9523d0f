/*
 * Describes the three export formats, each with a file extension, a MIME type and a distinct
 * request code. fromRequestCode maps a request code back to its format, and getFilename builds a
 * timestamped file name carrying that format's extension.
 */
package com.eltanix.adrtool2021.enums;

import com.eltanix.adrtool2021.commons.FileUtils;

import java.util.Arrays;
import java.util.Date;

public enum ExportTypeEnum {
    CSV("csv", "text/csv", 100),
    XLSX("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", 101),
    DOCX("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", 102);

    private final String extension;
    private final String mimeType;
    private final int requestCode;

    public String getExtension() {
        return extension;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getRequestCode() {
        return requestCode;
    }

    ExportTypeEnum(String extension, String mimeType, int requestCode) {
        this.extension = extension;
        this.mimeType = mimeType;
        this.requestCode = requestCode;
    }

    /**
     * Searches the values in order and returns null when no format uses the code, so 103 gives
     * null and 101 gives XLSX.
     */
    public static ExportTypeEnum fromRequestCode(int requestCode) {
        return Arrays.stream(ExportTypeEnum.values())
                .filter(value -> value.getRequestCode() == requestCode)
                .findFirst()
                .orElse(null);
    }

    /**
     * Appends a dash, the current date-time string from FileUtils and the extension, so "report"
     * for CSV becomes "report-" plus the timestamp plus ".csv".
     */
    public String getFilename(String filename) {
        return filename + "-" + FileUtils.getDateTimeString(new Date()) + "." + getExtension();
    }
}
