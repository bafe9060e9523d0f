/*
 * Describes three export formats, each with a file extension, a MIME type and a request code.
 * fromRequestCode maps a code back to its format, and getFilename builds a time-stamped file name.
 */
package com.eltanix.adrtool2021.enums;

import com.eltanix.adrtool2021.commons.FileUtils;

import java.util.Arrays;
import java.util.Date;

public enum ExportType {
    CSV("csv", "text/csv", 100),
    XLSX("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", 101),
    DOCX("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", 102)
    ;

    private final String extension;
    private final String mimeType;
    private final int requestCode;

    ExportType(String extension, String mimeType, int requestCode) {
        this.extension = extension;
        this.mimeType = mimeType;
        this.requestCode = requestCode;
    }

    public String getExtension() {
        return extension;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public static ExportType fromRequestCode(int requestCode) {
        // The first constant with a matching code wins, so codes must stay distinct. An unknown
        // code returns null.
        return Arrays.stream(ExportType.values()).filter(e -> e.getRequestCode() == requestCode).findFirst().orElse(null);
    }

    public String getFilename(String defaultFilename) {
        // Appends a dash, the current date-time string and the extension, so "report" becomes
        // "report-<time>.xlsx" for XLSX.
        return defaultFilename + "-" + FileUtils.getDateTimeString(new Date()) + "." + getExtension();
    }
}
