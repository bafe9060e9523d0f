/*
 * Fills a Word document, read from a raw template resource, with transport data and returns it
 * without writing it anywhere. Placeholders are replaced in a fixed order: first the date and
 * summary label across the document, then header placeholders, then summary labels with
 * per-category quantity and points, each table call being given a row count. Last, each table with
 * exactly eight rows is copied once for every transport but the last. Each copy is filled with one
 * transport's ADR fields and proper shipping name rows per language, and the final transport fills
 * the original table.
 */
package com.eltanix.adrtool2021.export;

import android.content.Context;
import android.content.res.Resources;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.commons.DateUtils;
import com.eltanix.adrtool2021.commons.TransportCategoryMap;
import com.eltanix.adrtool2021.commons.TransportUtils;
import com.eltanix.adrtool2021.commons.Utils;
import com.eltanix.adrtool2021.enums.ExportTypeEnum;
import com.eltanix.adrtool2021.models.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransportDocument {

    private static final Logger log = LoggerFactory.getLogger(TransportDocument.class);
    private static final String DOCUMENT_PREFIX = "adr-2021-transport";
    /**
     * Row counts of template tables. Only the eight-row count is checked in this code, to find the
     * ADR table; the header and summary counts are passed to the helper along with their
     * placeholders.
     */
    private static final Integer NUMBER_OF_ROWS_HEADER = 5;
    private static final Integer NUMBER_OF_ROWS_ADR = 8;
    private static final Integer NUMBER_OF_ROWS_SUMMARY = 3;

    private final Context context;

    public TransportDocument(final Context context) {
        this.context = context;
    }


    /**
     * An IOException can come from reading the template. The list is read twice: once for the
     * category totals and once for the ADR tables.
     */
    public XWPFDocument generateTransportDocument(final List<Transport> transportList) throws IOException {

        log.debug("start to create word document");

        final XWPFDocument doc;
        // The template's stream is closed once the document is read, also when reading throws.
        try (InputStream is = context.getResources().openRawResource(R.raw.transport_doc_template)) {
            doc = new XWPFDocument(is);
        }

        final Resources resources = context.getResources();

        // Date/time and the summary label go to replaceText with the whole document rather than to
        // a table call with a row count.
        HashMap<String, String> values = new HashMap<>();
        values.put("{dateTime}", DateUtils.getCurrentDateTimeString());
        values.put("{summary}", resources.getString(R.string.totalQuantity));

        //documents properties
        for (Iterator<Map.Entry<String, String>> it = values.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> pair = it.next();
            ApachePoiDocHelper.replaceText(doc, pair.getKey(), pair.getValue());
            it.remove();
        }

        HashMap<String, String> section1 = new HashMap<>();
        section1.put("{consignor}", resources.getString(R.string.sender));
        section1.put("{loadingPlace}", resources.getString(R.string.loadingPlace));
        section1.put("{consignee}", resources.getString(R.string.consignee));
        section1.put("{unloadingPlace}", resources.getString(R.string.unloadingPlace));

        //section 1
        for (Iterator<Map.Entry<String, String>> it = section1.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> pair = it.next();
            ApachePoiDocHelper.replaceTextInTables(doc, pair.getKey(), pair.getValue(), NUMBER_OF_ROWS_HEADER);
            it.remove();
        }

        HashMap<String, String> section2 = new HashMap<>();
        section2.put("{transportCategoryLabel}", resources.getString(R.string.col_transport_category));
        section2.put("{totalQuantityLabel}", resources.getString(R.string.col_total_quantity));
        section2.put("{sumPointsLabel}", resources.getString(R.string.col_total_points));

        // One {qN}/{pN} pair is added per key of the category map: for key "2" the placeholders
        // are {q2} and {p2}, taking that category's quantity and points strings. A category with
        // no entry in the map gets no replacement here.
        Map<String, TransportCategoryMap> txtQuantityMap = TransportUtils.getQuantityMap(transportList);
        Iterator<Map.Entry<String, TransportCategoryMap>> it = txtQuantityMap.entrySet().iterator();

        // {qN},{pN} - quantity and points row for transport category N
        while (it.hasNext()) {
            Map.Entry<String, TransportCategoryMap> pair = it.next();
            String key = pair.getKey();
            String innerKeyQuantity = "{q" + key + "}";
            String innerKeyPoints = "{p" + key + "}";
            TransportCategoryMap map = pair.getValue();
            section2.put(innerKeyQuantity, map.getQuantity());
            section2.put(innerKeyPoints, map.getPoints());
        }

        //section 2
        for (Iterator<Map.Entry<String, String>> it1 = section2.entrySet().iterator(); it1.hasNext(); ) {
            Map.Entry<String, String> pair = it1.next();
            ApachePoiDocHelper.replaceTextInTables(doc, pair.getKey(), pair.getValue(), NUMBER_OF_ROWS_SUMMARY);
            it1.remove();
        }

        //section 3
        //adr tables 1..n
        replaceAdrTables(transportList, doc);

        log.debug("word document generated ok");

        return doc;
    }

    /**
     * An empty list leaves the ADR template table unfilled, with its placeholders in place.
     */
    private void replaceAdrTables(List<Transport> transportList, XWPFDocument doc) {
        //get All Word Document Tables into a Iterate.
        Iterator<XWPFTable> itTables = doc.getTables().iterator();
        //read This Tables One by One.
        while (itTables.hasNext()) {
            XWPFTable table = itTables.next();
            // Only a table with exactly eight rows is treated as the ADR template. If several
            // match, each is expanded for the whole list, and idx restarts at 1 for each.
            if (table.getNumberOfRows() == NUMBER_OF_ROWS_ADR) {
                Iterator<Transport> transportIterator = transportList.iterator();
                final Resources resources = context.getResources();

                // Index in the body's table list where the next copy is inserted; it grows by one
                // per transport.
                int idx = 1;
                while (transportIterator.hasNext()) {

                    XWPFTable clonedTable = null;

                    Transport transport = transportIterator.next();

                    // A copy is made only while another transport follows, and always from the
                    // still unfilled template table, so every copy carries all placeholders. The
                    // last transport then fills the template itself, and with a single transport
                    // no copy is made. With three transports, copies go in at indexes 1 and 2 for
                    // the first two.
                    if (transportIterator.hasNext()) {
                        CTTbl insert = doc.getDocument().getBody().insertNewTbl(idx);
                        insert.set(table.getCTTbl());
                        clonedTable = new XWPFTable(insert, doc);
                    }

                    HashMap<String, String> section4 = new HashMap<>();
                    section4.put("{table_a_1_un}", resources.getString(R.string.table_a_1_un));
                    section4.put("{table_a_2_psn}", resources.getString(R.string.table_a_2_psn));
                    section4.put("{table_a_22_technical_name_sp_274_318_61_220}", resources.getString(R.string.table_a_22_technical_name_sp_274_318_61_220));
                    section4.put("{table_a_5_labels}", resources.getString(R.string.table_a_5_labels));
                    section4.put("{table_a_4_packing_group}", resources.getString(R.string.table_a_4_packing_group));
                    section4.put("{table_a_45_tunnel_restriction_code_8_6}", resources.getString(R.string.table_a_45_tunnel_restriction_code_8_6));
                    section4.put("{col_quantity}", resources.getString(R.string.col_quantity));

                    section4.put("{table_a_1_unValue}", transport.getAdr().getUn1AsString());
                    section4.put("{table_a_22_technical_name_sp_274_318_61_220Value}", transport.getAdr().getTechnicalName22());
                    section4.put("{table_a_5_labelsValue}", transport.getAdr().getLabels5());
                    section4.put("{table_a_4_packing_groupValue}", transport.getAdr().getPackingGroup4());
                    section4.put("{table_a_45_tunnel_restriction_code_8_6Value}", transport.getAdr().getTunnelRestrictionCode45());
                    section4.put("{col_quantityValue}", String.valueOf(transport.getQuantity()));


                    for (Iterator<Map.Entry<String, String>> it = section4.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> pair = it.next();
                        // A null ADR field is written as an empty string, so the helper is never
                        // given null.
                        String value = pair.getValue() != null ? pair.getValue() : "";
                        if (clonedTable != null) {
                            ApachePoiDocHelper.replaceTextInTable(clonedTable, pair.getKey(), value);
                        } else {
                            ApachePoiDocHelper.replaceTextInTable(table, pair.getKey(), value);
                        }

                        it.remove();
                    }

                    if (clonedTable != null) {
                        //unit psn line - hardcoded psn name start - line 1
                        replacePsnInAdrTable(clonedTable, transport.getAdr().getPsnMap());
                    } else {
                        replacePsnInAdrTable(table, transport.getAdr().getPsnMap());
                    }

                    // Moves the insert index so the next copy goes after the one just inserted.
                    idx++;

                }
            }
        }
    }

    /**
     * Each entry adds a filled row by copying the template row below it. Trace: with insertAt 1,
     * an empty row is inserted at 1, pushing the template row to 2; ++insertAt makes 2, and that
     * row's content is copied into the new row. The next entry inserts at 2 and copies from 3,
     * again the template row. Filled rows therefore stack above it in HashMap iteration order,
     * which is unspecified, and the template row stays below them. The insert has to come before
     * the copy, or the index would point at the wrong row.
     */
    private void replacePsnInAdrTable(XWPFTable table, HashMap<String, String> psnMap) {
        int insertAt = 1;
        for (Map.Entry<String, String> entry : psnMap.entrySet()) {
            String countryIso = entry.getKey();
            String value = entry.getValue();
            // The label is the col_psn string taken from the resources for that country code,
            // followed by the code in brackets, such as "<label> [fr]".
            String key = String.format("%s [%s]", Utils.getLocalizedResources(context, countryIso).getString(R.string.col_psn), countryIso);
            CTRow ctrow = table.getCTTbl().insertNewTr(insertAt);
            ctrow.set(table.getCTTbl().getTrArray(++insertAt));
            XWPFTableRow row = new XWPFTableRow(ctrow, table);
            // The first paragraphs of cell 0 and cell 1, copied from the template row, receive the
            // label and the name.
            ApachePoiDocHelper.replaceTextInParagraph(row.getCell(0).getParagraphArray(0), key);
            ApachePoiDocHelper.replaceTextInParagraph(row.getCell(1).getParagraphArray(0), value);
        }
    }


    /**
     * The name comes from the DOCX export type applied to the fixed prefix.
     */
    public static String getFilename() {
        return ExportTypeEnum.DOCX.getFilename(DOCUMENT_PREFIX);
    }
}
