/*
 * Exercises the checklist screen end to end: the add and edit dialog, keeping its contents across
 * activity recreation, deleting and exporting ticked checklists to Word, and the risk-category
 * info dialog. Checklists are stored in Preferences and listed in a table whose first child is a
 * header, and the tests check both. fillAll types each EditText's own resource id name into it, so
 * every value can be traced into storage, the edit dialog and the exported document. Each click
 * idles the main looper so posted dialogs and fragment changes are in place before the next step.
 */
package com.eltanix.adrtool2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.eltanix.adrtool2021.commons.CustomDialog;
import com.eltanix.adrtool2021.commons.DateUtils;
import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.enums.ModeOfTransportEnum;
import com.eltanix.adrtool2021.enums.Tuple4Enum;
import com.eltanix.adrtool2021.models.Checklist;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

    /**
     * Holds the .docx that the export writes. JUnit removes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so that a test can recreate the activity. main must be read from it again afterwards.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() {
        Host.prepare();
        Host.recordStoreInstall();
        controller = Host.launchController();
        main = controller.get();
        openScreen();
    }

    @Test
    public void addChecklistThroughTheDialog() {
        View dialog = openDialog(R.id.ib_add_checklist);
        fillAll(dialog);
        click(dialog, R.id.ib_checklist_save);

        // One saved checklist gives one data row showing the typed name and the picked date.
        List<TableRow> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("et_checklist_name", text(rows.get(0), R.id.tv_checklist));
        assertEquals("2024.03.15", text(rows.get(0), R.id.tv_checklist_date));

        // The only value in the map is the checklist just saved. fillAll's choices show here: the
        // placarding answer is yes with its note, the fire-extinguisher answer is T2, and category
        // III maps to T3.
        Checklist stored = Preferences.getInstance().getChecklists().values().iterator().next();
        assertEquals("et_checklist_total_quantity", stored.getTotalQuantityPerTransportUnit());
        assertEquals(ModeOfTransportEnum.PACKAGES, stored.getModeOfTransport());
        assertEquals(Boolean.FALSE, stored.getIsEq());
        assertEquals(Boolean.TRUE, stored.getTankVehiclePlacarding().getIsYes());
        assertEquals("et_tank_vehicle_placarding", stored.getTankVehiclePlacarding().getNote());
        assertEquals(Tuple4Enum.T2, stored.getFireExtinguishers().getTuple4Enum());
        assertEquals(Tuple4Enum.T3, stored.getTheMostSeriousRiskCategory().getTuple4Enum());
    }

    @Test
    public void editShowsWhatWasStoredAndSaveUpdatesIt() {
        View dialog = openDialog(R.id.ib_add_checklist);
        fillAll(dialog);
        click(dialog, R.id.ib_checklist_save);
        // A new screen reads the checklists back from the preferences.
        openScreen();

        // The edit button reopens the dialog fragment filled from storage, including the time
        // 14:30 and each picked radio button.
        rows().get(0).findViewById(R.id.btn_checklist_edit).performClick();
        ShadowLooper.idleMainLooper();
        dialog = dialogView();
        assertEquals("et_checklist_driver_assistant", text(dialog, R.id.et_checklist_driver_assistant));
        assertEquals("et_the_most_serious_risk_category", text(dialog, R.id.et_the_most_serious_risk_category));
        assertEquals("2024.03.15", text(dialog, R.id.btn_checklist_date));
        assertEquals("14:30", text(dialog, R.id.btn_checklist_time));
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_checklist_mode_of_transport_packages)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_checklist_eq_no)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_fire_extinguishers_established)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_the_most_serious_risk_category_category3)).isChecked());

        ((EditText) dialog.findViewById(R.id.et_checklist_name)).setText("Renamed");
        // Switching the mode to tanks and saving must update the existing entry: still one row,
        // and one stored value carrying the new name and mode.
        dialog.findViewById(R.id.rb_checklist_mode_of_transport_tanks).performClick();
        click(dialog, R.id.ib_checklist_save);

        assertEquals(1, rows().size());
        assertEquals("Renamed", text(rows().get(0), R.id.tv_checklist));
        Checklist stored = Preferences.getInstance().getChecklists().values().iterator().next();
        assertEquals("Renamed", stored.getChecklistName());
        assertEquals(ModeOfTransportEnum.TANKS, stored.getModeOfTransport());
    }

    @Test
    public void dialogRecreatedByTheSystemKeepsItsChecklist() {
        View dialog = openDialog(R.id.ib_add_checklist);
        fillAll(dialog);
        // recreate destroys and rebuilds the activity from its saved state. The unsaved dialog
        // fragment comes back with its date and name, and main must point at the new activity.
        controller.recreate();
        main = controller.get();
        ShadowLooper.idleMainLooper();

        dialog = dialogView();
        assertEquals("2024.03.15", text(dialog, R.id.btn_checklist_date));
        assertEquals("et_checklist_name", text(dialog, R.id.et_checklist_name));
        click(dialog, R.id.ib_checklist_save);
        assertEquals("et_checklist_name", text(rows().get(0), R.id.tv_checklist));
        Checklist stored = Preferences.getInstance().getChecklists().values().iterator().next();
        // The stored date holds both pickers' values, the day and the time together.
        assertEquals("2024.03.15 14:30", DateUtils.getDateString(stored.getDate()) + " " + DateUtils.getTimeString(stored.getDate()));
    }

    @Test
    public void deleteTickedChecklistsAfterConfirmation() {
        // With no rows at all, removal only shows the must-select toast.
        click(screen(), R.id.ib_remove_checklist);
        assertEquals(main.getString(R.string.export_must_select), ShadowToast.getTextOfLatestToast());

        addNamed("first");
        addNamed("second");
        ((CheckBox) rowNamed("first").findViewById(R.id.cb_checklist)).performClick();

        // Only first is ticked, found by name so that row order does not matter. Cancelling keeps
        // both rows, while confirming removes first from the table and from the preferences.
        click(screen(), R.id.ib_remove_checklist);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows().size());

        click(screen(), R.id.ib_remove_checklist);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, rows().size());
        assertEquals("second", text(rows().get(0), R.id.tv_checklist));
        assertEquals(main.getString(R.string.transport_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Preferences.getInstance().getChecklists().size());
    }

    @Test
    public void exportTickedChecklistsToWord() throws Exception {
        click(screen(), R.id.ib_export_checklist);
        assertEquals(main.getString(R.string.export_must_select), ShadowToast.getTextOfLatestToast());

        View dialog = openDialog(R.id.ib_add_checklist);
        fillAll(dialog);
        // The names are read before saving, while the dialog view still exists.
        List<String> entered = editTextNames(dialog);
        click(dialog, R.id.ib_checklist_save);
        addNamed("short");
        for (TableRow row : rows()) {
            row.findViewById(R.id.cb_checklist).performClick();
        }
        click(screen(), R.id.ib_export_checklist);

        // Export asks for a file through ACTION_CREATE_DOCUMENT. Answering with a file Uri in the
        // temporary folder makes the app write there, and the looper is idled before the file is
        // read.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertTrue(picker.intent.getStringExtra(Intent.EXTRA_TITLE).endsWith(".docx"));
        File file = tmp.newFile("checklist.docx");
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();

        XWPFDocument doc = new XWPFDocument(new FileInputStream(file));
        assertFalse(doc.getParagraphs().stream().anyMatch(p -> p.getText().contains("{dateTime}")));
        // Four tables for the filled checklist, one for the checklist with only a name.
        List<String> titles = new ArrayList<>();
        Map<String, String> full = new HashMap<>();
        int fullRows = 0;
        for (XWPFTable table : doc.getTables()) {
            // Each table's first row holds its title. A table whose first data row shows short
            // belongs to the name-only checklist and must have three rows.
            titles.add(table.getRow(0).getCell(0).getText());
            if (table.getRow(1).getCell(1).getText().equals("short")) {
                assertEquals(3, table.getNumberOfRows());
                continue;
            }
            // The full checklist's rows go into a label-to-value map. fullRows counts them
            // separately, so a repeated label, which would overwrite a map entry, makes the two
            // counts differ.
            for (int r = 1; r < table.getNumberOfRows(); r++) {
                full.put(table.getRow(r).getCell(0).getText(), table.getRow(r).getCell(1).getText());
                fullRows++;
            }
        }
        // Four titled tables for the full checklist plus one for short make five titles.
        assertEquals(5, titles.size());
        assertTrue(titles.containsAll(List.of(s(R.string.checklist), s(R.string.checklist_documents_on_board),
                s(R.string.checklist_transport_operation), s(R.string.checklist_equipment_on_board))));
        // Every row has its own label: 13 general, 5 documents, 10 operation, 7 equipment.
        assertEquals(35, fullRows);
        assertEquals(35, full.size());
        // Every typed id name must appear, either alone or after its selected answer and " / ",
        // e.g. yes / et_tank_vehicle_placarding.
        for (String name : entered) {
            assertTrue(name, full.containsValue(name) || full.containsValue(s(R.string.checklist_yes) + " / " + name)
                    || full.containsValue(s(R.string.checklist_established) + " / " + name)
                    || full.containsValue(s(R.string.checklist_the_most_serious_risk_category_category3) + " / " + name));
        }
        assertEquals("2024.03.15 14:30", full.get(s(R.string.column_date)));
        assertEquals(s(R.string.checklist_mode_of_transport_packages), full.get(s(R.string.checklist_mode_of_transport)));
        assertEquals(s(R.string.checklist_no), full.get(s(R.string.checklist_eq)));
        assertEquals(s(R.string.checklist_yes) + " / et_tank_vehicle_placarding",
                full.get(s(R.string.checklist_tank_vehicle_placarding)));
        assertEquals(s(R.string.checklist_yes) + " / et_un_packaging_marking_tank_marking",
                full.get(s(R.string.checklist_un_packaging_marking_tank_marking)));
        assertEquals(s(R.string.checklist_the_most_serious_risk_category_category3) + " / et_the_most_serious_risk_category",
                full.get(s(R.string.checklist_the_most_serious_risk_category)));
    }

    @Test
    public void riskCategoryInfoShowsItsDialog() {
        // The info button shows a CustomDialog whose text view carries the risk-category info
        // string.
        click(screen(), R.id.ib_checklist_show_risk_category_info);

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof CustomDialog);
        assertTrue(info.isShowing());
        assertEquals(s(R.string.checklist_risk_category_info), ((TextView) info.findViewById(R.id.tv_custom_dialog_text)).getText().toString());
    }

    // --- helpers -----------------------------------------------------------------------------

    private void openScreen() {
        // displayView opens the checklist screen, and idling commits the fragment so that screen()
        // can find it.
        main.displayView(R.id.action_check_list);
        ShadowLooper.idleMainLooper();
    }

    private View screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private View openDialog(int button) {
        click(screen(), button);
        return dialogView();
    }

    private View dialogView() {
        // The dialog is a DialogFragment tagged fragment_checklist, and its view is the checklist
        // form.
        DialogFragment df = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_checklist");
        return df.getView();
    }

    /**
     * Types each EditText's id name into it, answers yes everywhere but EQ (no), picks packages,
     * the second verification answer, risk category III, and 15 March 2024 14:30 on the pickers.
     */
    private void fillAll(View dialog) {
        // Only the direct EditText children of R.id.checklist are filled. Their names come from
        // editTextNames and map back to ids through id().
        LinearLayout list = dialog.findViewById(R.id.checklist);
        for (String name : editTextNames(dialog)) {
            ((EditText) list.findViewById(id(name))).setText(name);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof RadioGroup) {
                RadioGroup rg = (RadioGroup) list.getChildAt(i);
                // A group with exactly two buttons gets its first button, and any other group gets
                // its second. Only direct RadioGroup children are touched, and the three clicks
                // below then override EQ, mode and risk category.
                rg.getChildAt(rg.getChildCount() == 2 ? 0 : 1).performClick();
            }
        }
        dialog.findViewById(R.id.rb_checklist_eq_no).performClick();
        dialog.findViewById(R.id.rb_checklist_mode_of_transport_packages).performClick();
        dialog.findViewById(R.id.rb_the_most_serious_risk_category_category3).performClick();

        click(dialog, R.id.btn_checklist_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate counts months from 0, so 2 is March, which gives 2024.03.15.
        date.updateDate(2024, 2, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(dialog, R.id.btn_checklist_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 14:30 in 24-hour form, which the time button shows later.
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Adds a checklist that has only a name, as the deletion and short-export cases need.
     */
    private void addNamed(String name) {
        View dialog = openDialog(R.id.ib_add_checklist);
        ((EditText) dialog.findViewById(R.id.et_checklist_name)).setText(name);
        click(dialog, R.id.ib_checklist_save);
    }

    private List<String> editTextNames(View dialog) {
        LinearLayout list = dialog.findViewById(R.id.checklist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof EditText) {
                // getResourceEntryName gives the bare id name, e.g. et_checklist_name, which id()
                // turns back into the id.
                names.add(main.getResources().getResourceEntryName(list.getChildAt(i).getId()));
            }
        }
        return names;
    }

    private List<TableRow> rows() {
        // Child 0 of tl_checklist is the header, so data rows start at index 1.
        TableLayout tl = screen().findViewById(R.id.tl_checklist);
        List<TableRow> rows = new ArrayList<>();
        for (int i = 1; i < tl.getChildCount(); i++) {
            rows.add((TableRow) tl.getChildAt(i));
        }
        return rows;
    }

    private TableRow rowNamed(String name) {
        for (TableRow row : rows()) {
            if (text(row, R.id.tv_checklist).equals(name)) {
                return row;
            }
        }
        // Fails the test, naming the row that was not found.
        throw new AssertionError(name);
    }

    private void click(View root, int id) {
        // Idling after each click lets posted dialogs, toasts and fragment changes happen before
        // the next lookup.
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int id(String name) {
        // Resolves an id name in the app's package, the reverse of the getResourceEntryName call
        // in editTextNames.
        return main.getResources().getIdentifier(name, "id", main.getPackageName());
    }

    private String s(int resId) {
        return main.getString(resId);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
