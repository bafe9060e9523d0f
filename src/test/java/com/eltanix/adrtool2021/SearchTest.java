/*
 * Drives the search screen and the screens it leads to (Table A, tunnels, loading list,
 * packagings) inside MainActivity under Robolectric. Every test launches the app through Host and
 * starts on the search screen. view() looks ids up in whichever fragment fills R.id.container, so
 * lookups follow each navigation. Searches and the name-search timer run in the background, so the
 * tests do not assert right after acting. await idles the main looper, tests a condition and
 * sleeps 20 ms, and fails after 10 s. pause idles for a fixed time, for cases where nothing is
 * meant to change.
 */
package com.eltanix.adrtool2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.enums.LanguageEnum;
import com.eltanix.adrtool2021.enums.TableAViewEnum;
import com.eltanix.adrtool2021.grid.FlagsGridStateHolder;
import com.eltanix.adrtool2021.models.TransportList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Search by UN number, name and hazard number, the PSN country grid, Table A with its calculator
 * and loading-list button, and the packaging screen, driven through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity main;

    @Before
    public void start() {
        Host.prepare();
        Host.recordStoreInstall();
        main = Host.launch();
    }

    @Test
    public void unNumberSearchShowsEntriesAndSuggestsNumbers() {
        // "1170" has two entries, so two result rows both show 1170.
        type(R.id.sv_search_enter_un, "1170");
        awaitResults("1170", "1170");

        // A partial number does not search: it shows a spinner with the "..." placeholder followed
        // by the matching numbers, and index 2 picks 1203.
        type(R.id.sv_search_enter_un, "12");
        Spinner spinner = view(R.id.s_search_un);
        assertEquals(View.VISIBLE, view(R.id.ll_search_select_un).getVisibility());
        assertEquals(List.of("...", "1202", "1203"), items(spinner));
        pick(spinner, 2);
        awaitResults("1203");

        // Letters are not a UN number, so the earlier results stay; a plain idle is enough because
        // nothing should change.
        type(R.id.sv_search_enter_un, "ab");
        idle();
        assertEquals(List.of("1203"), results());
    }

    @Test
    public void unNumberWithoutEntryShowsNoResultsToast() {
        type(R.id.sv_search_enter_un, "9999");
        // The toast is polled because the search finishes in the background.
        await(() -> main.getString(R.string.search_no_results).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results().isEmpty());
    }

    @Test
    public void nameSearchRunsAfterThePauseFromThreeLetters() {
        type(R.id.sv_search_enter_un, "1202");
        awaitResults("1202");

        // Typing in the name field clears the UN field, and two letters never search, even after
        // the 1500 ms pause: the results stay at 1202.
        type(R.id.sv_search_enter_psn, "AC");
        assertEquals("", query(R.id.sv_search_enter_un));
        pause(1500);
        assertEquals(List.of("1202"), results());

        // A third letter starts the name search, which finds 1090.
        type(R.id.sv_search_enter_psn, "ACE");
        awaitResults("1090");
    }

    @Test
    public void hazardNumberSearchesAtOnceOrOffersTheMatches() {
        // A full hazard number searches at once.
        type(R.id.sv_search_enter_hin, "268");
        awaitResults("1005");

        // A partial hazard number offers "..." then 265 and 268; index 1 picks 265, which finds
        // 1017.
        type(R.id.sv_search_enter_hin, "26");
        Spinner spinner = view(R.id.s_search_hin);
        assertEquals(View.VISIBLE, view(R.id.ll_search_select_hin).getVisibility());
        assertEquals(List.of("...", "265", "268"), items(spinner));
        pick(spinner, 1);
        awaitResults("1017");
    }

    @Test
    public void pickedPsnCountryIsSavedAndUsedByLaterSearches() {
        view(R.id.ll_search_select_country).performClick();
        GridView grid = view(R.id.gv_search_country_list);
        idle();
        // Finds the cell whose holder is for PL and clicks it at its adapter position, which is
        // the first visible position plus the child index.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            FlagsGridStateHolder holder = (FlagsGridStateHolder) cell.findViewById(R.id.tv_country_grid_item_name).getTag();
            if (holder.getLanguage() == LanguageEnum.PL) {
                grid.performItemClick(cell, grid.getFirstVisiblePosition() + i, grid.getItemIdAtPosition(i));
            }
        }
        // The pick is stored in lower case and its flag is shown on the search screen.
        assertEquals("pl", Preferences.getPsnLastCountryFilter());
        assertNotNull(((ImageView) view(R.id.iv_search_selected_country)).getDrawable());

        // The name search now uses the PL filter and finds 1203.
        type(R.id.sv_search_enter_psn, "BENZ");
        awaitResults("1203");
    }

    @Test
    public void tappingAResultOpensTableAForThatEntry() {
        type(R.id.sv_search_enter_un, "1170");
        awaitResults("1170", "1170");
        TableLayout table = view(R.id.tl_search_adr);
        // results() skips child 0, so child 2 is the second of the two 1170 rows, which is entry
        // 5.
        table.getChildAt(2).performClick();
        idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof FragmentTableA);
        assertEquals(Integer.valueOf(5), ((FragmentTableA) shown).getAdr().getAdrId());
    }

    @Test
    public void tableACyclesItsViewsWithLabelsProvisionsAndEquipment() {
        // The stored view type decides which view Table A opens in.
        Preferences.getInstance().setViewType(TableAViewEnum.TABLE_VIEW_SIMPLIFIED_INCIDENT);
        openTableA("1005");
        awaitHeader(R.string.view_simplified_incident);

        // Each tap moves to the next view: 3.2, simplified, driver, incident, then 3.2 again.
        view(R.id.ib_table_a_toggle_table_view).performClick();
        awaitHeader(R.string.view_table_a_3_2);
        view(R.id.ib_table_a_toggle_table_view).performClick();
        awaitHeader(R.string.view_simplified);
        view(R.id.ib_table_a_toggle_table_view).performClick();
        awaitHeader(R.string.view_simplified_driver);
        view(R.id.ib_table_a_toggle_table_view).performClick();
        awaitHeader(R.string.view_simplified_incident);
        view(R.id.ib_table_a_toggle_table_view).performClick();
        awaitHeader(R.string.view_table_a_3_2);

        // One name row per PSN country, with its flag; the names are encrypted, so the
        // missing-data text shows.
        TableLayout table = view(R.id.tl_table_a);
        int names = 0;
        for (int i = 0; i < table.getChildCount(); i++) {
            View r = table.getChildAt(i);
            if (r.findViewById(R.id.iv_table_a_psn_country_flag) != null) {
                names++;
                assertNotNull(((ImageView) r.findViewById(R.id.iv_table_a_psn_country_flag)).getDrawable());
                assertEquals(main.getString(R.string.present_adr), ((TextView) r.findViewById(R.id.tvTableValue)).getText().toString());
            }
        }
        // Five countries, so five name rows.
        assertEquals(5, names);

        // Labels 2.3+8: two label images.
        View labels = row(R.string.table_a_5_labels);
        // Two labels fill the first two slots and hide the third.
        assertEquals(View.VISIBLE, labels.findViewById(R.id.layoutTableALabel1).getVisibility());
        assertNotNull(((ImageView) labels.findViewById(R.id.ivTableALabel2)).getDrawable());
        assertEquals(View.GONE, labels.findViewById(R.id.layoutTableALabel3).getVisibility());

        // Special provisions 23 379: the dialog lists both codes with the missing-data text.
        row(R.string.table_a_6_special_provisions).findViewById(R.id.ibOpenDialog).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.tv_custom_dialog_title)).getText().toString();
        String text = ((TextView) dialog.findViewById(R.id.tv_custom_dialog_text)).getText().toString();
        // The title is the row label followed by the codes in parentheses.
        assertEquals(main.getString(R.string.table_a_6_special_provisions) + " (23 379)", title);
        assertTrue(text, text.contains("23 ") && text.contains("379 ") && text.contains(main.getString(R.string.present_adr)));
        dialog.dismiss();

        // Crew equipment of group gas_toxic (7 items) and the five fire-extinguisher trucks.
        GridView equipment = view(R.id.gv_table_a_equipment_grid);
        // The adapter is read directly, so all seven cells are built, not only the visible ones.
        assertEquals(7, equipment.getAdapter().getCount());
        List<String> equipmentNames = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            View cell = equipment.getAdapter().getView(i, null, equipment);
            assertNotNull(((ImageView) cell.findViewById(R.id.iv_country_grid_item)).getDrawable());
            equipmentNames.add(((TextView) cell.findViewById(R.id.tv_country_grid_item_name)).getText().toString());
            if (equipmentNames.get(i).equals(main.getString(R.string.ic_equipment_escape_mask))) {
                // the human and calendar overlay icons
                assertEquals(View.VISIBLE, cell.findViewById(R.id.eq_grid_item_icon_1).getVisibility());
                assertEquals(View.VISIBLE, cell.findViewById(R.id.eq_grid_item_icon_2).getVisibility());
            }
        }
        assertTrue(equipmentNames.contains(main.getString(R.string.ic_equipment_escape_mask)));
        // A recycled escape mask cell shows only the overlay icons of the item it now holds.
        int escapeMask = equipmentNames.indexOf(main.getString(R.string.ic_equipment_escape_mask));
        for (int i = 0; i < 7; i++) {
            View fresh = equipment.getAdapter().getView(i, null, equipment);
            // Each position is built once into a new view and once into a recycled escape mask
            // cell; both must show the same overlay icons.
            View recycled = equipment.getAdapter().getView(i, equipment.getAdapter().getView(escapeMask, null, equipment), equipment);
            for (int icon : new int[]{R.id.eq_grid_item_icon_1, R.id.eq_grid_item_icon_2}) {
                assertEquals(fresh.findViewById(icon).getVisibility(), recycled.findViewById(icon).getVisibility());
            }
        }
        GridView trucks = view(R.id.gv_table_a_fire_extinguisher);
        assertEquals(5, trucks.getAdapter().getCount());
        // A recycled cell of truck 5 gets the layout of truck 1 when it holds truck 1.
        ViewGroup truck = (ViewGroup) trucks.getAdapter().getView(0, trucks.getAdapter().getView(4, null, trucks), trucks);
        assertEquals(main.getString(R.string.la_truck_1_title), ((TextView) truck.getChildAt(1)).getText().toString());

        // The tunnel button opens the tunnels screen on the entry's code.
        row(R.string.table_a_15_transport_category_tunnel_restriction_code).findViewById(R.id.ibOpenDialog).performClick();
        idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof FragmentTunnels);
        // The tunnels screen opens with the entry's code selected.
        assertEquals("(C/D)", ((Spinner) shown.getView().findViewById(R.id.spinner_tunnel_restriction)).getSelectedItem());
    }

    @Test
    public void calculatorShowsPointsPlatesAndHcdg() {
        openTableA("1203");
        // 334 gives 1,002 points, which is 334 × 3. That is above 1,000, so plates show, and 334
        // is below the 3000 HCDG limit, so "-" shows.
        type(R.id.et_table_a_enter_quantity, "334");
        assertEquals("1,002", text(R.id.tv_table_a_points_result));
        assertTrue(plates());
        assertEquals("-", text(R.id.tv_table_a_hcdg_result));
    }

    @Test
    public void addToLoadingListNeedsAQuantity() {
        openTableA("1203");
        // A quantity of 0 is refused with a toast, and the screen stays on Table A.
        type(R.id.et_table_a_enter_quantity, "0");
        view(R.id.ib_table_a_add_transport).performClick();
        assertEquals(main.getString(R.string.message_enter_quantity), ShadowToast.getTextOfLatestToast());

        type(R.id.et_table_a_enter_quantity, "100");
        view(R.id.ib_table_a_add_transport).performClick();
        // With 100 the entry is added and the loading list opens, with 1203 in the row after child
        // 0.
        idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof FragmentTransport);
        TableLayout list = shown.getView().findViewById(R.id.tl_transport);
        assertEquals("1203", ((TextView) list.getChildAt(1).findViewById(R.id.tvTransportUN1)).getText().toString());
    }

    @Test
    public void packagingScreenListsEachCountryWithFlagAndNames() {
        main.displayView(R.id.action_packagings);
        idle();
        TableLayout table = view(R.id.tl_packagings);
        List<String> countries = new ArrayList<>();
        // Child 0 is skipped, so the rows are read in the order CZ, DE, FR, GB, PL, and child 5 is
        // the PL row.
        for (int i = 1; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            countries.add(((TextView) row.findViewById(R.id.tv_packaging_country_name)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.iv_packaging_country_flag)).getDrawable());
        }
        assertEquals(List.of("CZ", "DE", "FR", "GB", "PL"), countries);
        View pl = table.getChildAt(5);
        assertEquals("Bęben", ((TextView) pl.findViewById(R.id.tv_packaging_1)).getText().toString());
        assertEquals("Opakowanie złożone", ((TextView) pl.findViewById(R.id.tv_packaging_5)).getText().toString());
    }

    @Test
    public void orangePlatesFollowTheTransportCategoryRules() {
        // Category 3 (limit 1000, multiplier 1): exactly 1000 points needs no plates, more does.
        openTableA("1202");
        type(R.id.et_table_a_enter_quantity, "1000");
        assertEquals("1,000", text(R.id.tv_table_a_points_result));
        assertFalse(plates());
        // Half a point over the limit is enough for plates.
        type(R.id.et_table_a_enter_quantity, "1000.5");
        assertTrue(plates());

        // Category 0: plates whatever the quantity.
        main.displayView(R.id.action_home);
        openTableA("2814");
        type(R.id.et_table_a_enter_quantity, "0");
        assertTrue(plates());

        // Category 4 (limit "unlimited"): never plates.
        main.displayView(R.id.action_home);
        openTableA("2800");
        // No quantity brings plates for category 4.
        type(R.id.et_table_a_enter_quantity, "99999");
        assertFalse(plates());
    }

    @Test
    public void hcdgTextAppearsOnlyAboveTheLimit() {
        openTableA("1203");
        // Exactly 3000 still shows "-", while 3000.5 shows the text.
        type(R.id.et_table_a_enter_quantity, "3000");
        assertEquals("-", text(R.id.tv_table_a_hcdg_result));
        type(R.id.et_table_a_enter_quantity, "3000.5");
        assertEquals("ADR TANKS & PORTABLE TANKS >3000L", text(R.id.tv_table_a_hcdg_result));
    }

    @Test
    public void carriageEntriesShowTheirTermsAndNoCalculator() {
        type(R.id.sv_search_enter_un, "2807");
        awaitResults("2807");
        View footer = ((TableLayout) view(R.id.tl_search_adr)).getChildAt(2);
        // Child 2 is the footer of the 2807 row, which results() leaves out; not subject to ADR
        // shows it green.
        assertEquals("Not subject to ADR", ((TextView) footer.findViewById(R.id.tv_search_footer)).getText().toString());
        assertEquals(main.getColor(R.color.green), ((ColorDrawable) footer.getBackground()).getColor());

        type(R.id.sv_search_enter_un, "1798");
        awaitResults("1798");
        footer = ((TableLayout) view(R.id.tl_search_adr)).getChildAt(2);
        // The 1798 footer is red.
        assertEquals(main.getColor(R.color.red), ((ColorDrawable) footer.getBackground()).getColor());

        ((TableLayout) view(R.id.tl_search_adr)).getChildAt(1).performClick();
        idle();
        assertEquals(View.GONE, view(R.id.ll_table_a_calculator).getVisibility());
    }

    @Test
    public void fullLoadingListRefusesAnotherEntry() {
        TransportList full = new TransportList();
        for (int i = 0; i < 30; i++) {
            // Thirty distinct ids from 1000 to 1029, so the set really holds 30 entries.
            full.getTransportSet().add("3;1.0;" + (1000L + i) + ";");
        }
        Preferences.getInstance().setTransports(full);

        openTableA("1203");
        type(R.id.et_table_a_enter_quantity, "10");
        view(R.id.ib_table_a_add_transport).performClick();
        idle();
        // The refusal is a toast, and the screen stays on Table A.
        assertEquals(main.getString(R.string.transport_max_size), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentTableA);
    }

    // --- helpers ---

    private void openTableA(String un) {
        // Idles first, so a navigation done just before has settled before the search view is
        // looked up.
        idle();
        type(R.id.sv_search_enter_un, un);
        await(() -> results().contains(un));
        ((TableLayout) view(R.id.tl_search_adr)).getChildAt(1).performClick();
        idle();
        // Table A has opened once its table has rows.
        await(() -> view(R.id.tl_table_a) != null && ((TableLayout) view(R.id.tl_table_a)).getChildCount() > 0);
    }

    private void awaitHeader(int title) {
        // Waits for both the new header and the hidden progress bar, so the next tap does not come
        // while the view is still loading.
        await(() -> main.getString(title).equals(text(R.id.tv_table_a_header))
            && view(R.id.ll_progress).getVisibility() == View.GONE);
    }

    /** The Table A row whose label is the given string. */
    private View row(int label) {
        TableLayout table = view(R.id.tl_table_a);
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView tv = table.getChildAt(i).findViewById(R.id.tvTableLabel);
            if (tv != null && main.getString(label).equals(tv.getText().toString())) {
                return table.getChildAt(i);
            }
        }
        // Fails the test and names the missing label.
        throw new AssertionError("no row " + main.getString(label));
    }

    private boolean plates() {
        Drawable background = view(R.id.tv_table_a_orange_plates).getBackground();
        // Drawables loaded from the same resource share one constant state, so this tells whether
        // the plate border is set.
        return background.getConstantState() == main.getDrawable(R.drawable.border_plate).getConstantState();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The cast is unchecked; a caller that expects the wrong view type gets a
        // ClassCastException at the call site.
        return (T) shown.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String query(int searchView) {
        // A SearchView keeps its text in an inner EditText with the id search_src_text.
        return ((EditText) view(searchView).findViewById(R.id.search_src_text)).getText().toString();
    }

    private void type(int id, String text) {
        View v = view(id);
        // Works on a plain EditText or on a SearchView through its inner EditText, so setText
        // fires the same listeners as typing.
        EditText edit = v instanceof EditText ? (EditText) v : v.findViewById(R.id.search_src_text);
        edit.setText(text);
        idle();
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /** The user opens the spinner (it takes focus) and picks an entry. */
    private void pick(Spinner spinner, int position) {
        spinner.requestFocus();
        idle();
        spinner.setSelection(position);
        idle();
    }

    /** UN numbers of the result rows, carriage footers left out. */
    private List<String> results() {
        TableLayout table = view(R.id.tl_search_adr);
        List<String> uns = new ArrayList<>();
        // Starts at 1 to skip child 0; footer rows have no UN text and are left out.
        for (int i = 1; i < table.getChildCount(); i++) {
            TextView un = table.getChildAt(i).findViewById(R.id.tv_search_results_un);
            if (un != null) {
                uns.add(un.getText().toString());
            }
        }
        return uns;
    }

    private void awaitResults(String... uns) {
        // The exact list and the hidden progress bar must both hold, so a half-filled table does
        // not pass.
        await(() -> results().equals(List.of(uns)) && view(R.id.ll_search_progress).getVisibility() == View.GONE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (search tasks, the name-search timer) run and post its results. */
    private static void pause(long millis) {
        // Uses wall-clock time, so background threads really get time to run.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            sleep();
        }
        // A last idle delivers work posted during the final sleep.
        idle();
    }

    private static void await(BooleanSupplier condition) {
        // The condition is checked before the deadline, so one that is met at the last moment
        // still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("condition not met in time");
            }
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the wait loop goes on.
            Thread.currentThread().interrupt();
        }
    }
}
