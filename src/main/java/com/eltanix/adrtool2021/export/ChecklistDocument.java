/*
 * Builds a Word checklist report from a DOCX template stored as a raw resource, with one group of
 * tables for each Checklist. generateChecklistDocument turns each checklist into four label/value
 * row lists and drops rows that have no value. For each non-empty list it copies the template's
 * first table, fills the header cell and appends one copy of the template's second row per entry.
 * Pages break between checklists, the {dateTime} placeholder is filled once at the end, and then
 * the template table is removed. The tableIndex counter lives on the instance and decides where
 * each copied table is inserted.
 */
package com.eltanix.adrtool2021.export;

import android.content.Context;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.Startup;
import com.eltanix.adrtool2021.commons.DateUtils;
import com.eltanix.adrtool2021.enums.ExportTypeEnum;
import com.eltanix.adrtool2021.enums.RiskCategoryEnum;
import com.eltanix.adrtool2021.enums.VerificationEnum;
import com.eltanix.adrtool2021.models.Checklist;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChecklistDocument {
    private static final Logger log = LoggerFactory.getLogger(ChecklistDocument.class);
    private static final String DOCUMENT_PREFIX = "adr-tool-checklist";
    private static final String FONT_FAMILY = "Arial";
    /**
     * Point sizes for run text: 14 for section titles in header cells, 10 for label and value
     * cells.
     */
    private static final Integer FONT_SIZE_HEADER = 14;
    private static final Integer FONT_SIZE = 10;

    /**
     * Counts the tables this instance has generated, and each new table is inserted at that table
     * position. The template therefore stays at position 0 and the copies follow it in creation
     * order. The counter is not reset between calls.
     */
    private int tableIndex;
    /**
     * Resolves the localized labels and yes/no strings, while the template itself is opened
     * through Startup's context.
     */
    private final Context ctx;

    public ChecklistDocument(Context ctx) {
        this.tableIndex = 0;
        this.ctx = ctx;
    }

    /**
     * Throws IOException or XmlException if the template cannot be read or parsed. An empty inData
     * returns the template with only {dateTime} filled in and its table removed.
     */
    public XWPFDocument generateChecklistDocument(List<Checklist> inData) throws IOException, XmlException {
        log.debug("start to create checklist word document");

        InputStream document = Startup.getContext().getResources().openRawResource(R.raw.checklist_doc_template);
        XWPFDocument doc = new XWPFDocument(document);

        // The template must contain a first table whose row 0 is the header and whose row 1 is the
        // pattern copied for every entry. A template with no table fails here.
        XWPFTable templateTable = doc.getTables().get(0);
        XWPFTableRow rowTemplate = templateTable.getRow(1);

        int docIndex = 0;
        for (Checklist data : inData) {
            // Each builder returns only rows that have a value, in a fixed order, and the order of
            // the four calls sets the order of the sections in the document.
            List<ChecklistRow> checklistRows = getChecklistRows(data);
            List<ChecklistRow> checklistDocumentsOnBoard = getChecklistDocumentsOnBoardRows(data);
            List<ChecklistRow> checklistTransportOperation = getChecklistTransportOperation(data);
            List<ChecklistRow> checklistEquipmentOnboard = getChecklistEquipmentOnboard(data);

            // A section whose rows were all filtered out produces no table at all, rather than an
            // empty one.
            if (checklistRows.size() > 0)
                generateTable(checklistRows, ctx.getString(R.string.checklist), doc, templateTable, rowTemplate);
            if (checklistDocumentsOnBoard.size() > 0)
                generateTable(checklistDocumentsOnBoard, ctx.getString(R.string.checklist_documents_on_board), doc, templateTable, rowTemplate);
            if (checklistTransportOperation.size() > 0)
                generateTable(checklistTransportOperation, ctx.getString(R.string.checklist_transport_operation), doc, templateTable, rowTemplate);
            if (checklistEquipmentOnboard.size() > 0)
                generateTable(checklistEquipmentOnboard, ctx.getString(R.string.checklist_equipment_on_board), doc, templateTable, rowTemplate);

            // docIndex counts processed checklists so a page break is added only between them.
            // With three checklists, breaks follow the first and the second but not the third.
            docIndex++;
            if (docIndex < inData.size())
                doc.createParagraph().setPageBreak(true);
        }

        // Filled once after every table exists, using the export time rather than any checklist's
        // own date.
        ApachePoiDocHelper.replaceText(doc, "{dateTime}", DateUtils.getCurrentDateTimeString());

        // delete template table
        doc.getDocument().getBody().removeTbl(0);
        log.debug("checklist word document created ok");

        return doc;
    }

    /**
     * Creates one section table. It copies the template table's XML into a new table, fills the
     * header, appends one row per entry after the pattern row and finally drops the pattern row.
     * The header ends up at row 0 and the entries start at row 1.
     */
    private void generateTable(List<ChecklistRow> checklistRows, String tableHeader, XWPFDocument doc, XWPFTable table, XWPFTableRow rowTemplate) throws XmlException, IOException {

        // Incrementing before the insert puts the first copy at position 1, behind the template,
        // and each later copy behind the previous one.
        tableIndex++;
        CTTbl newTable = doc.getDocument().getBody().insertNewTbl(tableIndex);
        // set copies the template's XML content into the new table, so edits to this copy leave
        // the template unchanged for the next section.
        newTable.set(table.getCTTbl());

        XWPFTable chTable = new XWPFTable(newTable, doc);
        XWPFTableRow chHeader = chTable.getRow(0);
        addHeader(chHeader, tableHeader);
        for (ChecklistRow checklistRow : checklistRows) {
            addRow(rowTemplate, chTable, checklistRow);
        }
        // remove row template
        chTable.removeRow(1);
    }

    /**
     * Replaces the text of cell 0 in the header row with the section title, bold and centered.
     */
    private void addHeader(XWPFTableRow rowHeader, String tableHeader) throws XmlException, IOException {

        XWPFParagraph paragraph = rowHeader.getCell(0).addParagraph();
        // The new paragraph is added before the template's paragraph is removed, so the cell is
        // never left without a paragraph and the new one moves to index 0.
        rowHeader.getCell(0).removeParagraph(0);
        paragraph.setAlignment(ParagraphAlignment.CENTER);

        XWPFRun run = paragraph.createRun();
        run.setFontSize(FONT_SIZE_HEADER);
        run.setFontFamily(FONT_FAMILY);
        run.setBold(true);
        run.setText(tableHeader);
    }

    /**
     * Builds each entry row from a fresh parse of the pattern row's XML, then writes the label
     * into cell 0 and the value into cell 1. The pattern row needs at least two cells.
     */
    private void addRow(XWPFTableRow templateRow, XWPFTable chTable, ChecklistRow checklistRow) throws XmlException, IOException {

        // Parsing from the pattern's stream gives a separate copy, so filling it leaves the
        // pattern row untouched for the next entries.
        CTRow ctrow = CTRow.Factory.parse(templateRow.getCtRow().newInputStream());
        XWPFTableRow chRow = new XWPFTableRow(ctrow, chTable);

        XWPFParagraph leftParagraph = chRow.getCell(0).addParagraph();
        // The pattern's own paragraphs are removed from both cells so only the newly written text
        // remains. Cell 1 gets its new paragraph further down.
        chRow.getCell(0).removeParagraph(0);
        chRow.getCell(1).removeParagraph(0);
        leftParagraph.setAlignment(ParagraphAlignment.RIGHT);

        XWPFRun leftCellRun = leftParagraph.createRun();
        leftCellRun.setFontSize(FONT_SIZE);
        leftCellRun.setFontFamily(FONT_FAMILY);
        leftCellRun.setBold(true);
        leftCellRun.setText(checklistRow.label);

        XWPFParagraph rightParagraph = chRow.getCell(1).addParagraph();
        XWPFRun rightCellRun = rightParagraph.createRun();
        rightCellRun.setFontSize(FONT_SIZE);
        rightCellRun.setFontFamily(FONT_FAMILY);
        rightCellRun.setText(checklistRow.value);

        // generated rows are added to the end of table
        chTable.addRow(chRow);
    }

    /**
     * The name comes from the DOCX export type's naming rule applied to the fixed prefix.
     */
    public static String getFilename() {
        return ExportTypeEnum.DOCX.getFilename(DOCUMENT_PREFIX);
    }

    /**
     * General section covering identification, route and quantity fields. Free-text fields pass
     * through unchanged and Booleans become yes/no. Every row whose value ends up null or empty is
     * dropped before returning.
     */
    private List<ChecklistRow> getChecklistRows(Checklist data) {

        List<ChecklistRow> rows = new ArrayList<>();

        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_place_of_check), data.getChecklistName()));
        rows.add(new ChecklistRow(ctx.getString(R.string.column_date), DateUtils.getDateTimeString(data.getDate())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_vehicle_nationality_mark), data.getVehicleNationalityMarkAndRegistrationNumber()));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_trailer_nationality_mark), data.getTrailerNationalityMarkAndRegistrationNumber()));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_undertaking_transport), data.getUndertakingCarryingOutTransportAddress()));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_driver_assistant), data.getDriverAssistant()));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_place_of_loading), data.getPlaceOfLoading()));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_place_of_unloading), data.getPlaceOfUnloading()));
        // Mode of transport may be absent. A null mode gives a null value, and the filter below
        // then removes the row.
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_mode_of_transport), data.getModeOfTransport() != null ? data.getModeOfTransport().getLabel(ctx) : null));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_total_quantity), data.getTotalQuantityPerTransportUnit()));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_quantity_limit), getBooleanValue(data.getIsQuantityLimitExceeded())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_lq), getBooleanValue(data.getIsLq())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_eq), getBooleanValue(data.getIsEq())));

        return rows.stream().filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    /**
     * Documents section. Every value is a yes/no answer with a note, except the training
     * certificate, which uses the verification label.
     */
    private List<ChecklistRow> getChecklistDocumentsOnBoardRows(Checklist data) {

        List<ChecklistRow> rows = new ArrayList<>();

        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_documents_transport_document), getBooleanWithNoteValue(data.getTransportDocument())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_instructions_in_writing), getBooleanWithNoteValue(data.getInstructionsInWriting())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_bilateral_authorisation), getBooleanWithNoteValue(data.getBilateralAuthorisation())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_certificate_of_approval_for_vehicles), getBooleanWithNoteValue(data.getCertificateOfApprovalForVehicles())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_drivers_training_certificate), getVerificationValue(data.getDriversTrainingCertificate())));

        return rows.stream().filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    /**
     * Transport-operation section. Nine yes/no-with-note answers are followed by one verification
     * answer for unit marking.
     */
    private List<ChecklistRow> getChecklistTransportOperation(Checklist data) {

        List<ChecklistRow> rows = new ArrayList<>();

        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_goods_authorised_for_transport), getBooleanWithNoteValue(data.getGoodsAuthorisedForTransport())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_vehicle_authorised_for_goods_carried), getBooleanWithNoteValue(data.getVehicleAuthorisedForGoodsCarried())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_provisions_related_to_the_mode_of_transport), getBooleanWithNoteValue(data.getProvisionsRelatedToTheModeOfTransport())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_mixed_loading_prohibitions), getBooleanWithNoteValue(data.getMixedLoadingProhibitions())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_loading_securing_of_the_load_and_handling), getBooleanWithNoteValue(data.getLoadingSecuringOfTheLoadAndHandling())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_leakage_of_goods_or_damage_to_package), getBooleanWithNoteValue(data.getLeakageOfGoodsOrDamageToPackage())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_un_packaging_marking_tank_marking), getBooleanWithNoteValue(data.getUnPackagingMarkingTankMarking())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_package_marking_and_labelling), getBooleanWithNoteValue(data.getPackageMarkingAndLabelling())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_tank_vehicle_placarding), getBooleanWithNoteValue(data.getTankVehiclePlacarding())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_vehicle_transport_unit_marking), getVerificationValue(data.getVehicleTransportUnitMarking())));

        return rows.stream().filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    /**
     * Equipment section, mixing three answer kinds: yes/no with note, verification, and risk
     * category.
     */
    private List<ChecklistRow> getChecklistEquipmentOnboard(Checklist data) {

        List<ChecklistRow> rows = new ArrayList<>();

        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_general_purpose_safety_equipment_specified_in_adr), getBooleanWithNoteValue(data.getGeneralPurposeSafetyEquipmentSpecifiedInAdr())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_equipment_according_to_the_goods_carried), getBooleanWithNoteValue(data.getEquipmentAccordingToTheGoodsCarried())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_other_equipment_specified_in_the_instructions_in_writing), getBooleanWithNoteValue(data.getOtherEquipmentSpecifiedInTheInstructionsInWriting())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_fire_extinguishers), getVerificationValue(data.getFireExtinguishers())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_the_most_serious_risk_category), getRiskCategoryValue(data.getTheMostSeriousRiskCategory())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_remarks), getBooleanWithNoteValue(data.getRemarks())));
        rows.add(new ChecklistRow(ctx.getString(R.string.checklist_authority_officer_having_carried_out_the_inspections), getBooleanWithNoteValue(data.getAuthorityOfficerHavingCarriedOutTheInspections())));

        return rows.stream().filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    /**
     * Maps a nullable Boolean to the localized yes or no text. Null stays null, so the caller's
     * isEmpty filter drops the row instead of printing a blank answer.
     */
    private String getBooleanValue(Boolean value) {
        if (value == null)
            return null;

        if (value)
            return ctx.getString(R.string.checklist_yes);
        else
            return ctx.getString(R.string.checklist_no);
    }

    /**
     * Formats a yes/no answer as the yes or no string, followed by " / " and the note when a note
     * is present. For example, isYes false with note "seal broken" gives the no string plus " /
     * seal broken". A missing answer returns null even when a note exists, and an empty note adds
     * nothing.
     */
    private String getBooleanWithNoteValue(Checklist.BooleanWithNote value) {

        String result;

        if (value == null || value.getIsYes() == null)
            return null;

        if (value.getIsYes())
            result = ctx.getString(R.string.checklist_yes);
        else
            result = ctx.getString(R.string.checklist_no);

        if (value.getNote() != null && !value.getNote().isEmpty())
            result = result.concat(" / ").concat(value.getNote());

        return result;
    }

    /**
     * Uses the same pattern as the yes/no formatter, but the text comes from mapping the Tuple4
     * choice through VerificationEnum. No choice gives null, so the row is dropped.
     */
    private String getVerificationValue(Checklist.Tuple4 value) {

        String result;

        if (value == null || value.getTuple4Enum() == null)
            return null;

        result = VerificationEnum.fromTuple4(value.getTuple4Enum()).getLabel(ctx);

        if (value.getNote() != null && !value.getNote().isEmpty())
            result = result.concat(" / ").concat(value.getNote());

        return result;
    }

    /**
     * Identical to the verification formatter except that the choice is mapped through
     * RiskCategoryEnum.
     */
    private String getRiskCategoryValue(Checklist.Tuple4 value) {

        String result;

        if (value == null || value.getTuple4Enum() == null)
            return null;

        result = RiskCategoryEnum.fromTuple4(value.getTuple4Enum()).getLabel(ctx);

        if (value.getNote() != null && !value.getNote().isEmpty())
            result = result.concat(" / ").concat(value.getNote());

        return result;
    }

    /**
     * Immutable label/value pair for one table line. Only the value decides emptiness, so a row
     * with a label but no value is left out of the report.
     */
    static class ChecklistRow {

        private final String label;
        private final String value;

        public ChecklistRow(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        /**
         * True for null or a zero-length string. A value made only of whitespace still counts as
         * present.
         */
        boolean isEmpty() {
            return value == null || value.isEmpty();
        }
    }
}
