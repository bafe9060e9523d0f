/*
 * Builds export tables from saved transport lists and sums loaded quantities per transport
 * category. exportTransportList reads each selected list from Preferences, decodes its entries,
 * looks each substance up through DatabaseHelper and fills an ExportData with one header row plus
 * one row per resolved entry. The CSV and Excel entry points hand that ExportData to their writers
 * and park the result in ExportDataHolder. They return only the file name, so the output itself
 * must be read from the holder afterwards. getQuantityMap works separately, on already built
 * Transport objects.
 */
package com.eltanix.adrtool2021.commons;

import android.content.res.Resources;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.Startup;
import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.enums.ExportTypeEnum;
import com.eltanix.adrtool2021.export.CsvWriter;
import com.eltanix.adrtool2021.export.ExcelWriter;
import com.eltanix.adrtool2021.export.ExportData;
import com.eltanix.adrtool2021.export.ExportDataHolder;
import com.eltanix.adrtool2021.models.Adr;
import com.eltanix.adrtool2021.models.Transport;
import com.eltanix.adrtool2021.models.TransportList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TransportUtils {
    /**
     * Separates the fields of one stored transport entry: index 0 is the ADR id, 1 the quantity,
     * and 3, when present, the note text.
     */
    public static final String TRANSPORT_LIST_SEPARATOR = ";";

    /**
     * Deletes each id through Preferences one by one; the result is always true, since nothing
     * here reports a failed delete.
     */
    public static Boolean deleteSelectedTransports(Set<Long> transportSet) {
        for (Long transportId : transportSet) {
            Preferences.getInstance().deleteTransport(transportId);
        }
        return true;
    }

    /**
     * The CSV text goes to ExportDataHolder rather than being returned. With an empty set the file
     * name is never set here, so ExportData's default comes back.
     */
    public static String exportTransportListToCsv(Set<Long> transportSet) {
        ExportData exportData = exportTransportList(transportSet, ExportTypeEnum.CSV);
        ExportDataHolder.setCsv(CsvWriter.exportDataToCsv(exportData));

        return exportData.getFileName();
    }

    /**
     * The workbook's sheet is named after the app_name string in the app's chosen language, not
     * the device's.
     */
    public static String exportTransportListToExcel(Set<Long> transportSet) {
        ExportData exportData = exportTransportList(transportSet, ExportTypeEnum.XLSX);
        String appLocale = Utils.getAppLocale();
        final Resources localizedResources = Utils.getLocalizedResources(Startup.getContext(), appLocale);
        String sheetName = localizedResources.getString(R.string.app_name);
        ExportDataHolder.setExcelWorkbook(new ExcelWriter(sheetName).exportDataToExcel(exportData));

        return exportData.getFileName();
    }

    /**
     * Rows are built in the same fixed order as the header columns. The optional note column is
     * appended to the header and to every row under the same Preferences check, which keeps the
     * columns aligned.
     */
    private static ExportData exportTransportList(Set<Long> transportSet, ExportTypeEnum exportType) {
        ExportData exportData = new ExportData();
        exportData.setExportType(exportType);

        String appLocale = Utils.getAppLocale();
        final Resources localizedResources = Utils.getLocalizedResources(Startup.getContext(), appLocale);
        List<CharSequence> columnsData = new ArrayList<>();

        columnsData.add(localizedResources.getText(R.string.column_date));
        columnsData.add(localizedResources.getText(R.string.transport_column_name));
        columnsData.add(localizedResources.getText(R.string.col_un));
        columnsData.add(localizedResources.getText(R.string.col_psn));
        columnsData.add(localizedResources.getText(R.string.col_labels));
        columnsData.add(localizedResources.getText(R.string.table_a_4_packing_group));
        columnsData.add(localizedResources.getText(R.string.table_a_15_transport_category_tunnel_restriction_code));
        columnsData.add(localizedResources.getText(R.string.table_a_3b_class_code));
        columnsData.add(localizedResources.getText(R.string.table_a_3_class));
        columnsData.add(localizedResources.getText(R.string.table_a_44_transport_category_1_1_3_6));
        columnsData.add(localizedResources.getText(R.string.col_quantity));
        columnsData.add(localizedResources.getText(R.string.points_label));

        if (Preferences.isTransportNoteActive()) {
            columnsData.add(localizedResources.getText(R.string.settings_transport_note));
        }

        exportData.addData(columnsData);

        // The file name comes from whichever list the set yields first, so with several lists the
        // name depends on the set's iteration order.
        for (Long transportListId : transportSet) {
            TransportList transportList = Preferences.getInstance().getTransports(transportListId);
            if (StringUtils.isEmpty(exportData.getFileName())) {
                exportData.setFileName(getBaseFilename(transportList, transportSet.size(), exportType.getExtension()));
            }

            Set<String> transports = transportList.getTransportSet();
            for (String transport : transports) {
                // An entry with fewer than two fields is skipped. A non-numeric id or quantity
                // throws NumberFormatException out of the whole export.
                String[] transportSplit = transport.split(TRANSPORT_LIST_SEPARATOR);
                if (transportSplit.length > 1) {
                    Integer adrId = Integer.parseInt(transportSplit[0]);
                    float quantity = Float.parseFloat(transportSplit[1]);

                    // Entries whose id has no database row are dropped silently, so the export can
                    // hold fewer rows than the lists have entries.
                    Adr adrData = DatabaseHelper.getByAdrId(adrId);
                    if (adrData != null) {
                        float points = Globals.get1136Points(adrData, quantity);
                        // A fresh list is needed for each row because addData receives the list
                        // itself and the header list must stay unchanged.
                        columnsData = new ArrayList<>();
                        columnsData.add(transportList.getTransportDateString());
                        columnsData.add(transportList.getTransportListName());
                        columnsData.add(adrData.getUn1AsString());

                        // The proper shipping name falls back to the default PSN locale when the
                        // app language has no text or an empty one.
                        String psn = adrData.getPsnMap().get(appLocale);
                        if (StringUtils.isEmpty(psn)) {
                            psn = adrData.getPsnMap().get(Globals.DEFAULT_PSN_LOCALE);
                        }

                        columnsData.add(psn);
                        columnsData.add(adrData.getLabels5());
                        columnsData.add(adrData.getPackingGroup4());
                        columnsData.add(adrData.getTransportCategoryTunnelRestrictionCode15());
                        columnsData.add(adrData.getClassificationCode3b());
                        columnsData.add(adrData.getClass3a());
                        columnsData.add(adrData.getTransportCategory44());
                        columnsData.add(String.valueOf(quantity));
                        columnsData.add(String.valueOf(points));

                        if (Preferences.isTransportNoteActive()) {
                            // An entry of exactly three fields has no note and gets an empty cell,
                            // so the row keeps the header's width.
                            if (transportSplit.length > 3) {
                                columnsData.add(transportSplit[3]);
                            } else {
                                columnsData.add("");
                            }
                        }

                        exportData.addData(columnsData);
                    }
                }
            }
        }

        return exportData;
    }

    /**
     * For example, list name "A/B", three selected lists and extension "csv" give date +
     * "_A_B_3_all.csv". Any of / : ; ~ # ^ | $ % & * ! in the date or name becomes an underscore,
     * since these are unsafe in file names.
     */
    private static String getBaseFilename(TransportList transportList, int size, String exportTypeExtension) {
        String listNumberSuffix = size > 1 ? "_" + size + "_all" : "";

        return (
                transportList.getTransportDateString() +
                        "_" +
                        transportList.getTransportListName() +
                        listNumberSuffix +
                        "." +
                        exportTypeExtension
        ).replaceAll("[/:;~#^|$%&*!]", "_");
    }

    /**
     * Groups transports by their ADR transport category, column 44, and sums quantity and points
     * per category. Entries whose category is null are left out.
     */
    public static Map<String, TransportCategoryMap> getQuantityMap(List<Transport> transportList) {
        Map<String, TransportCategoryMap> quantityMap = new HashMap<>();

        // Keys "0" to "4" are always present, even with no transports, so callers can read every
        // category without a null check.
        for (int i = 0; i < 5; i++) {
            quantityMap.put(String.valueOf(i), new TransportCategoryMap());
        }

        String transportCategory44;

        for (Transport transport : transportList) {
            transportCategory44 = transport.getAdr().getTransportCategory44();
            if (transportCategory44 != null) {
                TransportCategoryMap transportCategoryMap = new TransportCategoryMap();

                // For a category already in the map, the new entry is the stored totals plus this
                // transport's quantity and points. For example, a stored 100 plus a transport of
                // 50 gives 150.
                if (!quantityMap.isEmpty() && quantityMap.containsKey(transportCategory44)) {
                    transportCategoryMap.quantity =
                            Objects.requireNonNull(quantityMap.get(transportCategory44)).quantity +
                                    transport.getQuantity();

                    transportCategoryMap.points =
                            Objects.requireNonNull(quantityMap.get(transportCategory44)).points +
                                    transport.getPoints();
                }

                // The summed object replaces the stored one instead of being changed in place.
                quantityMap.put(
                        transportCategory44,
                        transportCategoryMap
                );
            }
        }

        return quantityMap;
    }
}
