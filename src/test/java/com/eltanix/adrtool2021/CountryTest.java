/*
 * Robolectric tests that drive MainActivity's country screens and check the rows each screen fills
 * in from a background search. Every test starts from Host's prepared, store-installed launch. It
 * opens a screen with open(), reads the screen's root through current() and switches country by
 * tapping a cell in the flag grid with pickFlag(). It then polls with waitFor() until the table
 * reaches the expected row count. The last test reaches the tunnel restriction screen from a
 * search result's Table A row, so it also depends on the home search screen and the UN detail
 * screen.
 */
package com.eltanix.adrtool2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.models.Country;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Country screens: tickets, tank cleaning stations and road tunnels by country, and the tunnel
 * restriction codes.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryTest {

    /**
     * Set anew before every test; each helper that reads a screen or a started activity goes
     * through it.
     */
    private MainActivity main;

    /**
     * Order matters: prepare() resets the database singleton and the stored search texts, and
     * recordStoreInstall() has to come before launch(), which goes through SplashActivity.
     */
    @Before
    public void start() {
        Host.prepare();
        Host.recordStoreInstall();
        main = Host.launch();
    }

    @Test
    public void ticketsListTheSavedCountryAndSwitchWithTheFlagGrid() {
        TableLayout table = open(R.id.action_tickets).findViewById(R.id.tl_tickets);
        // PL, the default, has six tickets after the four fixed rows; lines are joined with " | ".
        waitFor(() -> table.getChildCount() == 4 + 6);
        // Index 4 + 3 skips the four fixed rows and picks the fourth of the six tickets.
        assertEquals("Penalty amount: 3 000 PLN | 6 000 PLN (carrier)", text(table.getChildAt(4 + 3), R.id.tvTicketPenaltyAmount));
        // The selected PL cell, recycled for another flag as the grid scrolls, is not selected.
        GridView grid = current().findViewById(R.id.gv_filter_countries);
        // Finds PL's adapter position by scanning the items, not the visible children; the loop
        // has no upper bound, so it relies on PL being offered.
        int pl = 0;
        while (!"PL".equals(((Country) grid.getAdapter().getItem(pl)).getIso())) pl++;
        // Builds PL's cell first, then passes it as convertView for a neighbouring position (1 if
        // PL is at 0, else 0), the way an adapter reuses a view while scrolling; the reused cell
        // must carry a plain ColorDrawable background.
        View recycled = grid.getAdapter().getView(pl == 0 ? 1 : 0, grid.getAdapter().getView(pl, null, grid), grid);
        assertTrue(recycled.getBackground() instanceof ColorDrawable);

        // DE replaces the saved filter; it has five tickets, and the fifth (index 4 + 4) has a
        // single-currency amount.
        pickFlag("DE");
        waitFor(() -> table.getChildCount() == 4 + 5);
        assertEquals("Penalty amount: 1 000 EUR", text(table.getChildAt(4 + 4), R.id.tvTicketPenaltyAmount));

        // The reopened screen shows DE again, so the pick from the grid was saved as the ticket
        // filter.
        TableLayout reopened = open(R.id.action_tickets).findViewById(R.id.tl_tickets);
        waitFor(() -> reopened.getChildCount() == 4 + 5);

        // CZ is offered in all three grids but has no rows in the database.
        pickFlag("CZ");
        // The toast is compared against the app's own string resource; with no rows, only the four
        // fixed rows stay.
        waitFor(() -> main.getString(R.string.search_no_results).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, reopened.getChildCount());
    }

    @Test
    public void tankCleaningStationsListByCountryAndNamesWithAnAddressOpenIt() {
        // This table has a single header row, so counts are 1 plus the number of stations.
        TableLayout table = open(R.id.action_tank_cleaning_stations).findViewById(R.id.tl_tank_cleaning_stations_search);
        // GB, the default: header and four stations by place; only Immingham has a web address.
        waitFor(() -> table.getChildCount() == 1 + 4);
        assertEquals("Grangemouth", text(table.getChildAt(1), R.id.tvTankCleaningStationLocalisation));
        // Grangemouth's name cell holds the present_adr string and tapping it starts nothing,
        // while the second station's name opens its web address.
        assertEquals(main.getString(R.string.present_adr), text(table.getChildAt(1), R.id.tvTankCleaningStationName));
        table.getChildAt(1).findViewById(R.id.tvTankCleaningStationName).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        table.getChildAt(2).findViewById(R.id.tvTankCleaningStationName).performClick();
        assertBrowser("http://www.example.co.uk");

        pickFlag("DE");
        // Checking the first place as well as the count tells DE's list apart from GB's, which
        // also has four stations.
        waitFor(() -> table.getChildCount() == 1 + 4 && "Duisburg".equals(text(table.getChildAt(1), R.id.tvTankCleaningStationLocalisation)));

        TableLayout reopened = open(R.id.action_tank_cleaning_stations).findViewById(R.id.tl_tank_cleaning_stations_search);
        waitFor(() -> reopened.getChildCount() == 1 + 4 && "Duisburg".equals(text(reopened.getChildAt(1), R.id.tvTankCleaningStationLocalisation)));

        pickFlag("CZ");
        waitFor(() -> main.getString(R.string.search_no_results).equals(ShadowToast.getTextOfLatestToast()));
        // Only the header row is left when CZ has no stations.
        assertEquals(1, reopened.getChildCount());
    }

    @Test
    public void aSavedCountryNoLongerOfferedFallsBackToTheDefault() {
        // Lower-case it, a country the grids do not offer, is saved for both screens before they
        // open; each screen then falls back to its default (six PL tickets, GB stations starting
        // with Grangemouth).
        Preferences.setTicketsLastCountryFilter("it");
        Preferences.setTankCleaningStationLastCountryFilter("it");

        TableLayout tickets = open(R.id.action_tickets).findViewById(R.id.tl_tickets);
        waitFor(() -> tickets.getChildCount() == 4 + 6);
        TableLayout stations = open(R.id.action_tank_cleaning_stations).findViewById(R.id.tl_tank_cleaning_stations_search);
        waitFor(() -> stations.getChildCount() == 1 + 4 && "Grangemouth".equals(text(stations.getChildAt(1), R.id.tvTankCleaningStationLocalisation)));
    }

    @Test
    public void tunnelsListByCountryWithRemarksRowsAndLinks() {
        // Rows are the header, one per tunnel and one more for each tunnel with remarks, so GB
        // counts 1 + 6 + 1.
        TableLayout table = open(R.id.action_tunnels).findViewById(R.id.tl_tunnels_search);
        // GB, the default: six tunnels; Dartford, first by place, has remarks in a row of its own.
        waitFor(() -> table.getChildCount() == 1 + 6 + 1);
        View dartford = table.getChildAt(1);
        assertEquals("Dartford Tunnels (A282)", text(dartford, R.id.tvTunnel));
        assertEquals(main.getString(R.string.present_adr), text(dartford, R.id.tvTunnelAdrCategory));
        // The remarks row sits right after Dartford, which pushes Liverpool, the next tunnel by
        // place, to index 3.
        assertTrue(text(table.getChildAt(2), R.id.tvTunnelRemarks).startsWith("Northbound traffic"));
        assertEquals("Liverpool", text(table.getChildAt(3), R.id.tvTunnelLocalisation));
        // Tapping the tunnel name opens its web address through an ACTION_VIEW intent.
        dartford.findViewById(R.id.tvTunnel).performClick();
        assertBrowser("https://nationalhighways.co.uk");

        // FR: four tunnels, two with remarks.
        pickFlag("FR");
        waitFor(() -> table.getChildCount() == 1 + 4 + 2);

        // Reopening keeps FR, the last country picked.
        TableLayout reopened = open(R.id.action_tunnels).findViewById(R.id.tl_tunnels_search);
        waitFor(() -> reopened.getChildCount() == 1 + 4 + 2);

        pickFlag("CZ");
        waitFor(() -> main.getString(R.string.search_no_results).equals(ShadowToast.getTextOfLatestToast()));
        // With no tunnels for CZ, only the header row is left.
        assertEquals(1, reopened.getChildCount());
    }

    @Test
    public void restrictionCodeShowsTheLightsPerModeAndTableAPicksTheEntrysCode() {
        // The restriction code picker and its lights table sit on the tunnels screen; position 0
        // is the empty choice, shown as (-).
        View screen = open(R.id.action_tunnels);
        Spinner spinner = screen.findViewById(R.id.spinner_tunnel_restriction);
        TableLayout lights = screen.findViewById(R.id.tl_tunnels_restrictions_data);
        assertEquals("(-)", spinner.getItemAtPosition(0));

        // There is one lights row per transport mode, and the booleans are categories A to E in
        // order, true meaning green; with (B/D), packages and bulk may use A to C and tanks only
        // A.
        spinner.setSelection(indexOf(spinner, "(B/D)"));
        waitFor(() -> lights.getChildCount() == 3);
        assertLights(lights.getChildAt(0), "Packages", true, true, true, false, false);
        assertLights(lights.getChildAt(1), "Tanks", true, false, false, false, false);
        assertLights(lights.getChildAt(2), "Bulk", true, true, true, false, false);
        // The bottom border is visible only while the lights table has rows; going back to (-)
        // empties the table and sets the border INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.v_tunnels_restrictions_data_border_bottom).getVisibility());

        spinner.setSelection(0);
        waitFor(() -> lights.getChildCount() == 0);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.v_tunnels_restrictions_data_border_bottom).getVisibility());

        // UN 1965 has tunnel restriction code (B/D); its Table A row 15 button opens this screen.
        main.displayView(R.id.action_home);
        // Idling lets the fragment transaction commit before current() reads the container.
        idle();
        View search = current();
        ((SearchView) search.findViewById(R.id.sv_search_enter_un)).setQuery("1965", false);
        TableLayout results = search.findViewById(R.id.tl_search_adr);
        waitFor(() -> results.getChildCount() > 1);
        results.getChildAt(1).performClick();
        // The Table A row is found by its label text rather than by position, and is polled for
        // because the detail screen fills its table after a search.
        waitFor(() -> find(current(), R.id.tl_table_a, main.getString(R.string.table_a_15_transport_category_tunnel_restriction_code)) != null);
        find(current(), R.id.tl_table_a, main.getString(R.string.table_a_15_transport_category_tunnel_restriction_code))
                .findViewById(R.id.ibOpenDialog).performClick();
        // The button replaces the container's screen with the tunnels screen, with the entry's
        // code already selected.
        waitFor(() -> current().findViewById(R.id.spinner_tunnel_restriction) != null);
        Spinner picked = current().findViewById(R.id.spinner_tunnel_restriction);
        TableLayout pickedLights = current().findViewById(R.id.tl_tunnels_restrictions_data);
        assertEquals("(B/D)", picked.getSelectedItem());
        waitFor(() -> pickedLights.getChildCount() == 3);
    }

    /**
     * Each switch goes through MainActivity.displayView, as the navigation menu would, then reads
     * the new fragment's root view.
     */
    private View open(int actionId) {
        main.displayView(actionId);
        idle();
        return current();
    }

    private View current() {
        // The screen shown is whichever fragment currently sits in R.id.container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** Taps the flag cell with the given ISO code in the screen's sliding grid. */
    private void pickFlag(String iso) {
        // Only cells that are laid out are searched, so the flag has to be visible; the adapter
        // position is the first visible position plus the child index, which stays right after the
        // grid has scrolled.
        GridView grid = current().findViewById(R.id.gv_filter_countries);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (iso.equals(text(cell, R.id.tv_country_grid_item_name))) {
                int position = grid.getFirstVisiblePosition() + i;
                grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        throw new AssertionError("no flag " + iso);
    }

    /** The row of a table whose tvTableLabel reads label, or null. */
    private static View find(View screen, int tableId, String label) {
        // Rows without a tvTableLabel are skipped, and a screen without the table gives null, so
        // waitFor can poll until the table appears.
        ViewGroup table = screen.findViewById(tableId);
        for (int i = 0; table != null && i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            if (row.findViewById(R.id.tvTableLabel) != null && label.equals(text(row, R.id.tvTableLabel))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Items are matched with equals, so they must be the plain code strings such as (B/D); an
     * absent code fails the test.
     */
    private static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static void assertLights(View row, String label, boolean... allowed) {
        assertEquals(label, text(row, R.id.tunnelRestrictionLabel));
        // The five image views map to categories A to E, so allowed needs at least five values;
        // the message names the mode and the category, for example Tanks B for index 1.
        int[] ids = {R.id.tunnelCategoryA, R.id.tunnelCategoryB, R.id.tunnelCategoryC, R.id.tunnelCategoryD, R.id.tunnelCategoryE};
        for (int i = 0; i < ids.length; i++) {
            ImageView light = row.findViewById(ids[i]);
            // Robolectric records the resource each drawable came from, so the colour is checked
            // by drawable id rather than by pixels.
            assertEquals(label + " " + (char) ('A' + i),
                    allowed[i] ? R.drawable.ic_traffic_light_green : R.drawable.ic_traffic_light_red,
                    shadowOf(light.getDrawable()).getCreatedFromResId());
        }
    }

    private void assertBrowser(String url) {
        // Takes the next activity start Robolectric recorded, so each call uses up one start; if
        // nothing was started, the null intent throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 50 ms and runs every message that falls due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper while the screens' background searches finish. */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 200 rounds give 10 seconds of looper time and at least 4 seconds of real time: the
        // looper time delivers posted results, and the real sleep lets background threads finish
        // their queries.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }
}
