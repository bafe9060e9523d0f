/*
 * Robolectric tests for the loading list, the saved transport lists and their CSV, XLSX and DOCX
 * exports, all driven through the app's screens. Each test starts MainActivity as store-installed
 * and keeps its controller for lifecycle steps. The add helper puts Table A for an adrId straight
 * into R.id.container, types a quantity and taps add, which leaves the loading list on screen.
 * save, open and answerDialog continue from there. answerPicker replies to the document picker
 * with a new temp file, which the test then reads back with Apache POI or as plain text.
 */
package com.eltanix.adrtool2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.eltanix.adrtool2021.commons.Preferences;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The loading list, saved transport lists and their exports, driven through the app's screens.
 * The host's document picker is answered by the test with a temp file, which it then reads back.
 * Data (src/main/sql): adrId 2 = UN 1203 (cat. 2, x3), 6 = UN 1965 (cat. 2, x3),
 * 9 = UN 1005 (cat. 1, x50), 15 = UN 2800 (cat. 4, unlimited).
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    /**
     * Text the screens and exports show where the data has none; here it fills new entries' note
     * cells and the proper shipping names.
     */
    private static final String NO_DATA = "No data. Please check the current ADR text.";

    /**
     * Kept so a test can pause, stop and resume the activity the same way the system does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() {
        Host.prepare();
        Host.recordStoreInstall();
        controller = Host.launchController();
        main = controller.get();
    }

    @Test
    public void loadingListShowsEntriesSummaryAndCategoryTotalsAndMergesTheSameSubstance() {
        // Points are quantity times the multiplier: UN 1203 gives 100 × 3 = 300, UN 1005 gives 15
        // × 50 = 750, and UN 2800 in category 4 gives 0.
        add(2, "100");
        add(9, "15");
        View v = add(15, "5000");

        // Newest first: #, UN, classification code, PG, quantity, points, note.
        assertEquals(Arrays.asList(
                "#1|2800|C11||5000|0|" + NO_DATA + " | 8 | (E)",
                "#2|1005|2TC||15|750|" + NO_DATA + " | 2.3+8 | (C/D)",
                "#3|1203|F1|II|100|300|" + NO_DATA + " | 3 | (D/E)"), entries(v));
        // 300 + 750 = 1050 > 1000 (category 4 is left out): orange plates.
        assertEquals("1,050", text(v, R.id.tv_transport_points_sum));
        // border_plate is the background for a points sum over 1000; at or below 1000,
        // border_green is used instead.
        assertEquals(R.drawable.border_plate, plates(v));
        // The five values are transport categories 0 to 4: category 1 holds 15, category 2 holds
        // 100 and category 4 holds 5000.
        assertEquals(Arrays.asList("0", "15", "100", "0", "5,000"), categories(v, "tv_category_"));
        assertEquals(Arrays.asList("0", "750", "300", "0", "0"), categories(v, "tv_points_"));

        ((EditText) ((TableLayout) v.findViewById(R.id.tl_transport)).getChildAt(3).findViewById(R.id.etTransportNote)).setText("Drums");
        // With merging on, adding adrId 2 again folds into the existing entry: 100 + 50 = 150 and
        // 150 × 3 = 450 points. The entry keeps its note and moves to #1.
        v = add(2, "50");
        assertEquals(3, entries(v).size());
        assertEquals("#1|1203|F1|II|150|450|Drums", entries(v).get(0));

        // A standalone settings screen shows merging ticked by default. Unticking it makes the
        // next add of the same substance a new, fourth entry.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox merge = settings.findViewById(R.id.cb_settings_merge_transport);
        assertTrue(merge.isChecked());
        merge.performClick();
        v = add(2, "10");
        assertEquals(4, entries(v).size());
    }

    @Test
    public void editedQuantityUpdatesRowSummaryAndCategoriesAndTheNoteRefusesReservedCharacters() {
        View v = add(2, "100");
        TableLayout tl = v.findViewById(R.id.tl_transport);
        View row = tl.getChildAt(1);
        // 300 points are below 1000, so the plate indicator is green.
        assertEquals(R.drawable.border_green, plates(v));

        ((EditText) row.findViewById(R.id.etTransportQuantity)).setText("400");
        assertEquals("1,200", text(row, R.id.tvTransportPoints));
        assertEquals("1,200", text(v, R.id.tv_transport_points_sum));
        assertEquals(R.drawable.border_plate, plates(v));
        assertEquals(Arrays.asList("0", "0", "400", "0", "0"), categories(v, "tv_category_"));
        assertEquals(Arrays.asList("0", "0", "1,200", "0", "0"), categories(v, "tv_points_"));

        EditText note = row.findViewById(R.id.etTransportNote);
        note.setText("Drums");
        // Every reserved character typed into the note is refused, so the note still reads
        // "Drums".
        for (char c : ";~#^|$%&*!".toCharArray())
            note.append(String.valueOf(c));
        assertEquals("Drums", note.getText().toString());

        // Leaving the screen stores the default list; the list shown again holds the edits.
        v = open(R.id.action_transport);
        assertEquals(Arrays.asList("#1|1203|F1|II|400|1,200|Drums"), entries(v));
    }

    @Test
    public void removesOneEntryAndClearsTheListAfterConfirmation() {
        add(2, "100");
        View v = add(9, "15");

        ((TableLayout) v.findViewById(R.id.tl_transport)).getChildAt(1).findViewById(R.id.ibRemoveTransport).performClick();
        assertEquals(1, entries(v).size());
        assertTrue(entries(v).get(0).startsWith("#1|1203|"));
        assertEquals("300", text(v, R.id.tv_transport_points_sum));

        v.findViewById(R.id.ib_transport_summary_remove).performClick();
        // Clearing the list takes effect only after the confirmation is accepted. The export area
        // is then hidden, and the emptied list is also the stored one.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, entries(v).size());
        assertEquals("0", text(v, R.id.tv_transport_points_sum));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.ll_export_transport_document).getVisibility());
        assertEquals(0, entries(open(R.id.action_transport)).size());
    }

    @Test
    public void savesUnderANameWarnsWhenEmptyAndAsksBeforeOverwriting() {
        View v = add(2, "100");
        // Saving with an empty name shows a warning toast and does not leave the screen.
        v.findViewById(R.id.ib_transport_save).performClick();
        assertEquals(main.getString(R.string.transport_name_empty_warning), ShadowToast.getTextOfLatestToast());

        View docs = save(v, "Trip A");
        assertTrue(screen() instanceof FragmentExportDocs);
        assertEquals(Arrays.asList("Trip A"), listNames(docs));

        v = open(R.id.action_transport);
        // A name that differs only in letter case counts as the same list, so an overwrite
        // confirmation appears first. Accepting it replaces the old list and shows the new name.
        save(v, "trip a");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(main.getString(R.string.transport_list_overwrite), "trip a"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("trip a"), listNames(screen().getView()));
    }

    @Test
    public void transportDocumentsRenameOpenAndDeleteTheTickedLists() throws Exception {
        View docs = save(add(2, "100"), "Trip A");
        long id = Preferences.getInstance().getTransportIdByName("Trip A");

        // Deleting with no list ticked only shows a toast telling the user to select one.
        docs.findViewById(R.id.ib_delete).performClick();
        assertEquals(main.getString(R.string.export_must_select), ShadowToast.getTextOfLatestToast());

        ((EditText) docsRow(docs).findViewById(R.id.et_transport_docs_name)).setText("Trip B");
        // The rename is saved asynchronously, so the test polls up to 100 times at 50 ms, about 5
        // seconds, for the stored name to change.
        for (int i = 0; i < 100 && !"Trip B".equals(Preferences.getInstance().getTransports(id).getTransportListName()); i++)
            Thread.sleep(50);
        assertEquals("Trip B", Preferences.getInstance().getTransports(id).getTransportListName());

        // The edit button opens the saved list on the loading list screen, titled with its current
        // name.
        docsRow(docs).findViewById(R.id.ib_transport_docs_edit).performClick();
        idle();
        View v = screen().getView();
        assertEquals("Trip B", text(v, R.id.tv_transport_title));
        assertTrue(entries(v).get(0).startsWith("#1|1203|F1|II|100|300|"));
        // An edit not yet saved outlasts the screen being locked and unlocked.
        ((EditText) ((TableLayout) v.findViewById(R.id.tl_transport)).getChildAt(1).findViewById(R.id.etTransportQuantity)).setText("200");
        // A full pause, stop, start and resume cycle must keep the unsaved quantity of 200, which
        // gives 200 × 3 = 600 points.
        controller.pause().stop().start().resume();
        idle();
        assertTrue(entries(screen().getView()).get(0).startsWith("#1|1203|F1|II|200|600|"));

        docs = open(R.id.action_trans_docs);
        // Ticking the list, deleting and confirming removes it from the screen and removes every
        // stored transport id.
        docsRow(docs).findViewById(R.id.cb_transport_docs).performClick();
        docs.findViewById(R.id.ib_delete).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.transport_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, listNames(docs).size());
        assertTrue(Preferences.getInstance().getAllTransportId().isEmpty());
    }

    @Test
    public void exportsTheTickedListsAsCsvAndXlsx() throws Exception {
        add(2, "100");
        View docs = save(add(9, "15"), "Trip A");
        // The date column in both exports is the saved list's own date string, read back here for
        // comparison.
        String date = Preferences.getInstance().getTransports(Preferences.getInstance().getTransportIdByName("Trip A")).getTransportDateString();
        List<String> header = Arrays.asList("Date", "Loading list", "UN No.", "Proper shipping name", "Labels", "Packing group",
                "Transport category (tunnel restriction code)", "Classification code", "Class", "Transport category (1.1.3.6)",
                "Quantity", "Points", "Note");
        // Quantities and points appear as decimal numbers, for example 100.0 and 300.0. UN 1005
        // has no packing group, so that cell is empty.
        List<String> un1203 = Arrays.asList(date, "Trip A", "1203", NO_DATA, "3", "II", "2 (D/E)", "F1", "3", "2", "100.0", "300.0", "");
        List<String> un1005 = Arrays.asList(date, "Trip A", "1005", NO_DATA, "2.3+8", "", "1 (C/D)", "2TC", "2", "1", "15.0", "750.0", "");

        docsRow(docs).findViewById(R.id.cb_transport_docs).performClick();
        docs.findViewById(R.id.ib_export_csv).performClick();
        List<String> csv = Files.readAllLines(answerPicker("csv").toPath(), StandardCharsets.UTF_8);
        // Every CSV line, header included, ends with a trailing semicolon. The data rows are
        // compared as a set because their order is not fixed.
        assertEquals(String.join(";", header) + ";", csv.get(0));
        assertEquals(new HashSet<>(Arrays.asList(String.join(";", un1203) + ";", String.join(";", un1005) + ";")),
                new HashSet<>(csv.subList(1, csv.size())));

        docs.findViewById(R.id.ib_export_xls).performClick();
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(answerPicker("xlsx")))) {
            Sheet sheet = book.getSheet("ADR Tool");
            assertEquals(header, cells(sheet.getRow(0)));
            // getLastRowNum counts from zero, so 2 means the header plus two data rows.
            assertEquals(2, sheet.getLastRowNum());
            assertEquals(new HashSet<>(Arrays.asList(un1203, un1005)),
                    new HashSet<>(Arrays.asList(cells(sheet.getRow(1)), cells(sheet.getRow(2)))));
        }
    }

    @Test
    public void transportDocumentIsFilledFromTheTemplateForEachEntry() throws Exception {
        // With two PSN countries chosen, each entry table has one proper shipping name row per
        // country, [en] and [pl].
        Preferences.getInstance().setPsnCountries(new HashSet<>(Arrays.asList("en", "pl")));
        add(2, "100");
        View v = add(6, "20");
        v.findViewById(R.id.ib_transport_document).performClick();

        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(answerPicker("docx")))) {
            List<String> paragraphs = doc.getParagraphs().stream().map(XWPFParagraph::getText).collect(Collectors.toList());
            assertTrue(paragraphs.toString(), paragraphs.stream().anyMatch(p -> p.matches("Date: \\d{4}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}")));
            assertTrue(paragraphs.contains("Total quantity per transport category"));

            List<XWPFTable> tables = doc.getTables();
            // The four tables are the parties, one table per entry with the newest (UN 1965)
            // first, and the category totals.
            assertEquals(4, tables.size());
            assertEquals(Arrays.asList("Consignor|Consignee", "|", "|", "Place of loading|Place of unloading", "|"),
                    rows(tables.get(0)));
            String psnRows = "Proper shipping name [en]|" + NO_DATA + ",Proper shipping name [pl]|" + NO_DATA + ",Name and description|";
            assertEquals(String.join(",", "UN No.|1965", psnRows, "Technical name (SP 274, 318, 61, 220)|Required (SP 274)",
                    "Labels|2.1", "Packing group|", "Tunnel restriction code (8.6)|(B/D)", "Quantity|20.0", ""),
                    String.join(",", rows(tables.get(1))));
            assertEquals(String.join(",", "UN No.|1203", psnRows, "Technical name (SP 274, 318, 61, 220)|",
                    "Labels|3", "Packing group|II", "Tunnel restriction code (8.6)|(D/E)", "Quantity|100.0", ""),
                    String.join(",", rows(tables.get(2))));
            // Both entries are in category 2: the quantity is 100 + 20 = 120, and the points are
            // 300 + 20 × 3 = 360.
            assertEquals(Arrays.asList("Transport category|0|1|2|3|4", "Total quantity|0|0|120|0|0", "Total points|0|0|360|0|0"),
                    rows(tables.get(3)));
        }
    }

    @Test
    public void exportAsksThePickerForAPlaceThenOffersToSendOrOpenTheFile() throws Exception {
        View docs = save(add(2, "100"), "Trip A");
        docsRow(docs).findViewById(R.id.cb_transport_docs).performClick();

        docs.findViewById(R.id.ib_export_csv).performClick();
        // peek leaves the picker request in place so that answerPicker can consume and answer it.
        ShadowActivity.IntentForResult picker = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertTrue(picker.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("text/csv", picker.intent.getType());
        // The suggested file name is the date and time, an underscore, the list name and the .csv
        // extension.
        assertTrue(picker.intent.getStringExtra(Intent.EXTRA_TITLE).matches("\\d{4}\\.\\d{2}\\.\\d{2} \\d{2}_\\d{2}_Trip A\\.csv"));
        File file = answerPicker("csv");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(main.getString(R.string.export_confirmation), file.getPath()),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Accepting the dialog opens a chooser around ACTION_SEND. It carries the file as
        // EXTRA_STREAM and its name as EXTRA_TEXT.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(file.getName(), send.getStringExtra(Intent.EXTRA_TEXT));

        docs.findViewById(R.id.ib_export_csv).performClick();
        file = answerPicker("csv");
        // Declining the dialog opens the file directly with ACTION_VIEW and the CSV MIME type.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("text/csv", view.getType());

        // A cancelled picker writes nothing and asks nothing.
        Dialog last = ShadowDialog.getLatestDialog();
        docs.findViewById(R.id.ib_export_csv).performClick();
        // Replying RESULT_CANCELED writes no file. The latest dialog stays the one from before, so
        // no export confirmation was shown.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(last == ShadowDialog.getLatestDialog());
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** Table A's add button: the quantity typed, then added to the loading list. */
    private View add(int adrId, String quantity) {
        // commitNow swaps in Table A synchronously, skipping the search. The views exist as soon
        // as the looper has run the loading work.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, FragmentTableA.newInstance(adrId)).commitNow();
        idle();
        View v = screen().getView();
        ((EditText) v.findViewById(R.id.et_table_a_enter_quantity)).setText(quantity);
        v.findViewById(R.id.ib_table_a_add_transport).performClick();
        idle();
        // The screen is read again because adding replaces Table A with the loading list, and that
        // list's view is what callers inspect.
        return screen().getView();
    }

    private View save(View transport, String name) {
        ((EditText) transport.findViewById(R.id.et_transport_name)).setText(name);
        transport.findViewById(R.id.ib_transport_save).performClick();
        idle();
        return screen().getView();
    }

    private View open(int menuId) {
        main.displayView(menuId);
        idle();
        return screen().getView();
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The host's picker answers with a new temp file; returns that file after the export. */
    private File answerPicker(String extension) throws Exception {
        idle();
        // Consumes the picker request and answers RESULT_OK with a file Uri. The idle that follows
        // lets the export write to that file before it is returned.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        File file = File.createTempFile("export", "." + extension);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        return file;
    }

    /** Loading list rows between the header and the summary, cells joined by '|'. */
    private static List<String> entries(View v) {
        TableLayout tl = v.findViewById(R.id.tl_transport);
        List<String> result = new ArrayList<>();
        // Row 0 is the header and the last row is the summary, so only the rows in between are
        // entries.
        for (int i = 1; i < tl.getChildCount() - 1; i++) {
            View r = tl.getChildAt(i);
            result.add(String.join("|", text(r, R.id.tvTransportOrderNumber), text(r, R.id.tvTransportUN1),
                    text(r, R.id.tvTransportClassCode3b), text(r, R.id.tvTransportPG4), text(r, R.id.etTransportQuantity),
                    text(r, R.id.tvTransportPoints), text(r, R.id.etTransportNote)));
        }
        return result;
    }

    private List<String> categories(View v, String prefix) {
        List<String> result = new ArrayList<>();
        // Looks up the five views for categories 0 to 4 by name, for example tv_points_2, using
        // the given prefix.
        for (int i = 0; i < 5; i++)
            result.add(text(v, main.getResources().getIdentifier(prefix + i, "id", main.getPackageName())));
        return result;
    }

    /** The drawable behind the orange-plate indicator of the summary row. */
    private static int plates(View v) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, so
        // tests can compare it with R.drawable ids.
        return shadowOf(v.findViewById(R.id.tv_transport_plates).getBackground()).getCreatedFromResId();
    }

    private static View docsRow(View docs) {
        // Row 1 is the first saved list under the header; the tests that use this have saved only
        // one.
        return ((TableLayout) docs.findViewById(R.id.tl_transport_docs)).getChildAt(1);
    }

    private static List<String> listNames(View docs) {
        TableLayout tl = docs.findViewById(R.id.tl_transport_docs);
        List<String> result = new ArrayList<>();
        for (int i = 1; i < tl.getChildCount(); i++)
            result.add(text(tl.getChildAt(i), R.id.et_transport_docs_name));
        return result;
    }

    private static List<String> rows(XWPFTable table) {
        List<String> result = new ArrayList<>();
        for (XWPFTableRow row : table.getRows())
            result.add(row.getTableCells().stream().map(XWPFTableCell::getText).collect(Collectors.joining("|")));
        return result;
    }

    private static List<String> cells(Row row) {
        List<String> result = new ArrayList<>();
        // getLastCellNum is one past the last cell index, so the loop reads every cell from 0 on.
        for (int i = 0; i < row.getLastCellNum(); i++)
            result.add(row.getCell(i).getStringCellValue());
        return result;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task already due on the main looper, such as fragment commits and dialog
        // callbacks, without moving the simulated clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
