/*
 * Robolectric tests that drive MainActivity, SettingsActivity, SplashActivity and
 * ActivateAppActivity through their views, then check the fragment in R.id.container, the intents
 * started, the toasts, dialogs and saved preferences. Most tests call Host.prepare and
 * Host.recordStoreInstall before Host.launch, so the app starts as if installed from a store and
 * skips activation; the activation test builds that state itself. The static helpers at the end
 * share the main looper. idle runs posted work, waitFor polls for work done on background threads,
 * and assertOpened consumes the next started intent. Because of that, taps and intent checks have
 * to stay in the same order.
 */
package com.eltanix.adrtool2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.eltanix.adrtool2021.commons.CountryResourceReader;
import com.eltanix.adrtool2021.commons.CountryResources;
import com.eltanix.adrtool2021.commons.LocaleHelper;
import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.commons.Utils;
import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.enums.LanguageEnum;
import com.eltanix.adrtool2021.models.Country;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import hotchemi.android.rate.AppRate;

/** Main screen, navigation, settings, activation and the information screens (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /** Menu item → the screen it puts in R.id.container. */
    private static final Object[][] SCREENS = {
            {R.id.action_home, FragmentSearch.class},
            {R.id.action_transport, FragmentTransport.class},
            {R.id.action_trans_docs, FragmentExportDocs.class},
            {R.id.action_check_list, FragmentChecklist.class},
            {R.id.action_calendar, FragmentCalendar.class},
            {R.id.action_tunnels, FragmentTunnels.class},
            {R.id.action_packagings, FragmentPackaging.class},
            {R.id.action_tickets, FragmentTickets.class},
            {R.id.action_tank_cleaning_stations, FragmentTankCleaningStations.class},
            {R.id.action_quiz, FragmentQuiz.class},
            {R.id.action_instructions, FragmentInstructions.class},
            {R.id.action_news, FragmentNewsList.class},
            {R.id.action_terms, FragmentTermsAndConditions.class},
            {R.id.action_contact, FragmentContact.class},
    };

    /**
     * Walks every drawer entry twice, once as a drawer tap and once as a grid tap, and then checks
     * that the action bar's home button opens the drawer.
     */
    @Test
    public void everyDrawerAndGridItemOpensItsScreen() {
        Host.prepare();
        Host.recordStoreInstall();
        MainActivity main = Host.launch();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        GridView grid = main.findViewById(R.id.grid_menu_items);
        // The two entries beyond SCREENS are settings and supporters, which start activities
        // instead of replacing the fragment; the grid has to offer exactly the same entries as the
        // drawer.
        assertEquals(SCREENS.length + 2, menu.size());
        assertEquals(menu.size(), grid.getAdapter().getCount());

        for (int i = 0; i < menu.size(); i++) {
            int id = menu.getItem(i).getItemId();
            final int position = i;
            // The grid tap passes the position as both position and row id. It also builds the
            // cell view fresh from the adapter, so it does not depend on which cells are laid out.
            Runnable[] taps = {
                    () -> menu.performIdentifierAction(id, 0),
                    () -> grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position)};
            for (Runnable tap : taps) {
                // The grid tap of an id runs right after the drawer tap of the same id, so
                // assertNotSame also proves that choosing the screen already shown still commits a
                // new fragment instance.
                Fragment before = shown(main);
                tap.run();
                idle();
                // getNextStartedActivity removes the intent it returns, so each tap's intent is
                // checked exactly once and does not leak into the next iteration.
                Intent started = shadowOf(main).getNextStartedActivity();
                if (id == R.id.action_settings) {
                    assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
                } else if (id == R.id.action_supporters) {
                    assertEquals(Intent.ACTION_VIEW, started.getAction());
                    assertEquals(main.getString(R.string.our_supporters_url), started.getDataString());
                } else {
                    // A fragment screen must start no activity at all; a non-null intent here
                    // means the tap left the main activity.
                    assertNull(started);
                    assertNotSame(before, shown(main));
                    assertEquals(screenOf(id), shown(main).getClass());
                }
            }
        }

        // the hamburger (home button of the action bar) opens the drawer
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        shadowOf(main).clickMenuItem(android.R.id.home);
        // Ten steps of 100 ms give the drawer animation about one second of simulated time to
        // settle.
        for (int frame = 0; frame < 10; frame++) {
            // the drawer slides in frame by frame; Robolectric draws no frames, so step them here
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // computeScroll is what continues the drawer's settle animation after time has passed;
            // without it the drawer would stay closed.
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backGoesHomeFromAScreenToTheNewsListFromANewsItemAndLeavesFromHome() {
        Host.prepare();
        Host.recordStoreInstall();
        MainActivity main = Host.launch();
        // displayView is called with the menu id directly, the same entry point the drawer tap
        // uses.
        main.displayView(R.id.action_tunnels);
        idle();
        // From any screen other than home, the first back press returns to FragmentSearch. A
        // second press on home moves the task to the back instead of finishing the activity.
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof FragmentSearch);
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());

        // a news item, opened from its notification
        Intent news = new Intent(main, MainActivity.class).putExtra("menuFragment", "showNews").putExtra("newsId", 1L);
        MainActivity fromNews = Robolectric.buildActivity(MainActivity.class, news).setup().get();
        idle();
        // From a news item, back returns to the news list rather than to home.
        assertTrue(shown(fromNews) instanceof FragmentNews);
        fromNews.onBackPressed();
        idle();
        assertTrue(shown(fromNews) instanceof FragmentNewsList);
    }

    @Test
    public void languageIsSavedAndSettingsComeBackInIt() {
        Host.prepare();
        Host.recordStoreInstall();
        MainActivity main = Host.launch();
        // openSettings consumes the intent MainActivity started and builds SettingsActivity from
        // it, keeping the controller so the recreated instance can be fetched later.
        ActivityController<SettingsActivity> controller = openSettings(main);
        SettingsActivity settings = controller.get();

        RadioGroup group = settings.findViewById(R.id.rg_settings_language);
        List<CountryResources> countries = CountryResourceReader.getInstance().getResources();
        // Each language radio button carries its locale string as a tag. Its label begins with the
        // ISO code in brackets padded by two spaces. It shows a left flag drawable exactly when
        // some CountryResources entry has that language.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            LanguageEnum language = LanguageEnum.fromLocaleString(button.getTag().toString());
            assertNotNull(button.getTag().toString(), language);
            assertTrue(button.getText().toString(), button.getText().toString().startsWith("  [ " + language.getISO() + " ]  "));
            boolean hasFlag = countries.stream().anyMatch(c -> c.getLanguage() == language);
            assertEquals(language.name(), hasFlag, button.getCompoundDrawables()[0] != null);
        }
        // English is the checked language in the state Host.prepare leaves behind.
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_language_en)).isChecked());

        ((RadioButton) settings.findViewById(R.id.rb_language_pl)).performClick();
        idle();
        // Choosing a language recreates the activity, so controller.get now returns a new
        // instance; assertNotSame proves the recreation happened.
        SettingsActivity recreated = controller.get();
        assertNotSame(settings, recreated);
        assertEquals("pl", LocaleHelper.getLanguage());
        assertEquals("pl", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(((RadioButton) recreated.findViewById(R.id.rb_language_pl)).isChecked());
        // Polish has its own special provisions column, so the lookup locale follows the UI
        // language.
        assertEquals("pl", Utils.getSpecialProvisionsLocale());

        // a language without its own special provisions column reads the English one
        ((RadioButton) recreated.findViewById(R.id.rb_language_el)).performClick();
        idle();
        assertEquals("el", LocaleHelper.getLanguage());
        assertEquals("en", Utils.getSpecialProvisionsLocale());
    }

    @Test
    public void psnCountriesAreToggledAndSavedButTheDefaultStays() throws Exception {
        Host.prepare();
        Host.recordStoreInstall();
        MainActivity main = Host.launch();
        // Sets the last PSN country filter to "de" so that unticking "de" below has to move the
        // filter to a country that is still chosen.
        Preferences.setPsnLastCountryFilter("de");

        ActivityController<SettingsActivity> first = openSettings(main);
        tapCountry(first.get(), "en");
        assertTrue(Preferences.getInstance().getPsnCountries().contains("en"));
        tapCountry(first.get(), "de");
        Set<String> chosen = Preferences.getInstance().getPsnCountries();
        // Unticking "de" removes it from the saved set and moves the last filter from "de" to
        // "en", the only other country ticked in this test.
        assertFalse(chosen.contains("de"));
        assertEquals("en", Preferences.getPsnLastCountryFilter());
        // search results and Table A carry the names of the chosen countries only
        assertEquals(chosen, DatabaseHelper.getByUn(1203).get(0).getPsnMap().keySet());
        // The first settings instance is torn down before a second one opens, just as a user would
        // leave and come back.
        first.pause().stop().destroy();

        // once saved, a later change is saved too (read back from the file, as at the next start)
        tapCountry(openSettings(main).get(), "de");
        assertTrue(Preferences.getInstance().getPsnCountries().contains("de"));
        // waitToFinish flushes pending asynchronous SharedPreferences writes, so the XML file on
        // disk holds the latest set before it is read.
        android.app.QueuedWork.waitToFinish();
        File file = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/AdrTool2021paid.config.xml");
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The check is limited to the text from the key up to its closing </set>, so a "de" string
        // elsewhere in the file cannot satisfy it.
        String set = saved.substring(saved.indexOf("psn_countries_20210326"));
        assertTrue(saved, set.substring(0, set.indexOf("</set>")).contains("<string>de</string>"));
    }

    @Test
    public void tableAViewAndLoadingListOptionsAreSavedAndFollowed() {
        Host.prepare();
        Host.recordStoreInstall();
        MainActivity main = Host.launch();
        SettingsActivity settings = openSettings(main).get();
        ((CheckBox) settings.findViewById(R.id.cb_settings_merge_transport)).performClick();
        ((CheckBox) settings.findViewById(R.id.cb_settings_transport_note)).performClick();
        ((RadioButton) settings.findViewById(R.id.rb_settings_view_simplified_driver)).performClick();
        // Both boxes start ticked, so a single click on each leaves the merge and transport-note
        // options off.
        assertFalse(Preferences.isMergeTransportActive());
        assertFalse(Preferences.isTransportNoteActive());

        // The same UN number with the same quantity is added twice. Back then returns to the
        // search screen, ready for the next pass.
        for (int i = 0; i < 2; i++) {
            View tableA = openTableA(main, "1203");
            // With the simplified driver view chosen, Table A's header shows that view's name.
            assertEquals(main.getString(R.string.view_simplified_driver),
                    ((TextView) tableA.findViewById(R.id.tv_table_a_header)).getText().toString());
            ((EditText) tableA.findViewById(R.id.et_table_a_enter_quantity)).setText("100");
            tableA.findViewById(R.id.ib_table_a_add_transport).performClick();
            idle();
            main.onBackPressed();
            idle();
        }
        main.displayView(R.id.action_transport);
        idle();
        TableLayout rows = shown(main).getView().findViewById(R.id.tl_transport);
        int items = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Only entry rows contain llTransportNote; the header and summary rows are skipped and
            // not counted.
            if (row.findViewById(R.id.llTransportNote) != null) {
                items++;
                // With the transport-note option off, each entry hides its note field.
                assertEquals(View.GONE, row.findViewById(R.id.llTransportNote).getVisibility());
            }
        }
        assertEquals("the same entry added twice is not merged", 2, items);
    }

    @Test
    public void activationRunsWithoutAStoreInstallAndIsSkippedWithOne() {
        Application app = RuntimeEnvironment.getApplication();
        // No store install is recorded here, so the splash screen has to route to activation. The
        // device id set here is the one the activation screen must show.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivateAppActivity.class.getName(), next.getComponent().getClassName());
        // Advancing 1500 ms past the splash delay proves the timed start of MainActivity was
        // cancelled once activation took over.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull("the timed start of MainActivity is cancelled", shadowOf(splash).getNextStartedActivity());

        ActivateAppActivity activate = Robolectric.buildActivity(ActivateAppActivity.class, next).setup().get();
        assertEquals("a1b2c3d4e5f60718", ((TextView) activate.findViewById(R.id.tv_device_id)).getText().toString());
        EditText code = activate.findViewById(R.id.et_activation_code);
        View button = activate.findViewById(R.id.btn_activate);
        // A code with only three groups gets the plain wrong-code message. Each wrong four-group
        // code then reports the tries left, first 2 and then 1.
        code.setText("ABCD-EFGH-IJKL");
        button.performClick();
        assertEquals(app.getString(R.string.activation_wrong_code), ShadowToast.getTextOfLatestToast());
        code.setText("ABCD-EFGH-IJKL-MNOP");
        button.performClick();
        assertEquals(app.getString(R.string.activation_wrong_code_2, 2), ShadowToast.getTextOfLatestToast());
        button.performClick();
        assertEquals(app.getString(R.string.activation_wrong_code_3, 1), ShadowToast.getTextOfLatestToast());
        assertFalse(activate.isFinishing());
        // The next wrong code finishes the activation screen without opening MainActivity.
        button.performClick();
        assertTrue(activate.isFinishing());
        assertNull(shadowOf(activate).getNextStartedActivity());

        // installed through a store: no activation, MainActivity opens on time
        Host.recordStoreInstall();
        // With a store install recorded, the splash screen starts nothing straight away and opens
        // MainActivity only after the 1500 ms delay.
        SplashActivity fromStore = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertNull(shadowOf(fromStore).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(fromStore).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsInstructionsAndContactShowTheirContent() {
        Host.prepare();
        Host.recordStoreInstall();
        MainActivity main = Host.launch();

        main.displayView(R.id.action_terms);
        idle();
        View terms = shown(main).getView();
        // The terms title is formatted from the app name and the version string.
        assertEquals(main.getString(R.string.terms_and_conditions_title, main.getString(R.string.app_name), "1.4.6"),
                ((TextView) terms.findViewById(R.id.tv_terms_title)).getText().toString());
        // Using \A as the delimiter makes the scanner return the whole raw resource as a single
        // token.
        String page = new Scanner(main.getResources().openRawResource(R.raw.terms), "UTF-8").useDelimiter("\\A").next();
        // Both sides are trimmed because the page is compared with the data last passed to the
        // WebView's loadData, and whitespace at the ends may differ.
        assertEquals(page.trim(), shadowOf((WebView) terms.findViewById(R.id.wv_terms)).getLastLoadData().data.trim());

        main.displayView(R.id.action_instructions);
        idle();
        View instructions = shown(main).getView();
        // Only countries that have an instructions URL get a row, in the reader's order; the row
        // count and each row's position depend on that.
        List<CountryResources> withUrl = CountryResourceReader.getInstance().getResources().stream()
                .filter(c -> c.getInstructionsUrl() != null).collect(Collectors.toList());
        TableLayout table = instructions.findViewById(R.id.tl_instructions);
        assertEquals(withUrl.size(), table.getChildCount());
        for (int i = 0; i < withUrl.size(); i++) {
            View row = table.getChildAt(i);
            assertEquals(withUrl.get(i).getIso(), ((TextView) row.findViewById(R.id.tv_instructions_country_name)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.iv_instructions_country_flag)).getDrawable());
            // Each row's button opens its country's instructions URL with ACTION_VIEW, and
            // assertOpened consumes that intent before the next row is tapped.
            row.findViewById(R.id.ib_instructions_url).performClick();
            assertOpened(main, withUrl.get(i).getInstructionsUrl().toString());
        }
        instructions.findViewById(R.id.tv_instructions_unece).performClick();
        assertOpened(main, main.getString(R.string.instructions_linguistic_versions_url));
        instructions.findViewById(R.id.tv_instructions_adr).performClick();
        assertOpened(main, main.getString(R.string.instructions_present_url));

        main.displayView(R.id.action_contact);
        idle();
        View contact = shown(main).getView();
        assertEquals(main.getString(R.string.app_name), ((TextView) contact.findViewById(R.id.tv_contact_app_name)).getText().toString());
        assertEquals(main.getString(R.string.google_play_url), ((TextView) contact.findViewById(R.id.tv_contact_url)).getText().toString());
    }

    @Test
    public void drawerLinksOpenTheirAddressesAndTheRatePromptComesAfterItsThresholds() throws Exception {
        Host.prepare();
        Host.recordStoreInstall();
        // a new process has no AppRate yet; Robolectric keeps statics from earlier tests
        java.lang.reflect.Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);

        MainActivity main = Host.launch();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Each drawer link uses LinkMovementMethod and holds exactly one URLSpan; clicking the
        // span has to open that same URL.
        for (int id : new int[]{R.id.nav_tv_adr_tool_url, R.id.nav_tv_manual_url}) {
            TextView link = nav.findViewById(id);
            assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
            URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.getText().length(), URLSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(link);
            assertOpened(main, spans[0].getURL());
        }
        nav.findViewById(R.id.nav_adr_tool_logo).performClick();
        assertOpened(main, main.getString(R.string.google_play_url));

        // the first launch records the install date; move it two days back, past the 1 day
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the moved install date is in place before the next
        // launch reads it.
        app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)).commit();
        // The dialog is checked before each launch from 2 to 5. None may appear until the fifth
        // launch has run, which is when the launch count reaches its threshold.
        for (int launch = 2; launch <= 5; launch++) {
            assertNull("no prompt before launch " + launch, ShadowAlertDialog.getLatestAlertDialog());
            Host.launch();
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the rate prompt after the fifth launch", prompt);
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(hotchemi.android.rate.R.string.rate_dialog_message),
                shadowOf(prompt).getMessage().toString());
    }

    // ---------------------------------------------------------------------------------------------

    private static void idle() {
        // Runs every task already due on the main looper without moving the simulated clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on background threads). */
    private static void waitFor(BooleanSupplier condition) {
        // The wait gives up after 10 seconds of real time. Sleeping 10 ms between idles lets
        // background threads finish and post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure rather than being ignored.
                throw new AssertionError(e);
            }
        }
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Looks the id up in SCREENS; an id without a screen, such as settings or supporters, throws,
     * and the drawer test never asks for those.
     */
    private static Class<?> screenOf(int id) {
        for (Object[] screen : SCREENS) {
            if ((int) screen[0] == id) {
                return (Class<?>) screen[1];
            }
        }
        throw new AssertionError("no screen for " + id);
    }

    private static ActivityController<SettingsActivity> openSettings(MainActivity main) {
        // displayView with the settings id starts SettingsActivity, and its intent is consumed
        // here to build the activity through setup.
        main.displayView(R.id.action_settings);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void tapCountry(SettingsActivity settings, String locale) {
        GridView grid = settings.findViewById(R.id.gv_settings_countries);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Finds the cell whose Country has the given locale and clicks the child view at that
            // same index; a locale missing from the grid fails the test.
            if (((Country) grid.getAdapter().getItem(i)).getLocale().equals(locale)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no cell for " + locale);
    }

    /** Searches the UN number on the search screen and taps its result: Table A's view, once drawn. */
    private static View openTableA(MainActivity main, String un) {
        ((SearchView) shown(main).getView().findViewById(R.id.sv_search_enter_un)).setQuery(un, false);
        TableLayout results = shown(main).getView().findViewById(R.id.tl_search_adr);
        // Row 0 of the results table is its header, so a child count above 1 means at least one
        // result has arrived from the background search.
        waitFor(() -> results.getChildCount() > 1);
        results.getChildAt(1).performClick();
        idle();
        View tableA = shown(main).getView();
        // A non-empty header shows that Table A has finished loading its data.
        waitFor(() -> ((TextView) tableA.findViewById(R.id.tv_table_a_header)).getText().length() > 0);
        return tableA;
    }

    private static void assertOpened(MainActivity main, String address) {
        // Consumes the next started intent, so calling this twice for one tap fails on the second
        // call.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing opened for " + address, intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }
}
