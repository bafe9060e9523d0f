/*
 * Runs the app's main screen around a single fragment container. The navigation drawer and a grid
 * built from the same drawer menu both pass item ids to displayView, which swaps the fragment and
 * records in backView what the next back press should do. onBackPressed reads backView,
 * onSaveInstanceState and onCreate carry it across recreation, and onResume can open a news item
 * when the intent asks for one. Exporting takes two steps: exportFile asks the system to create a
 * document, then onActivityResult writes the data held in ExportDataHolder to it and offers to
 * send or open the file.
 */
package com.eltanix.adrtool2021;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.eltanix.adrtool2021.commons.DateUtils;
import com.eltanix.adrtool2021.commons.ExpandableGridView;
import com.eltanix.adrtool2021.commons.FileUtils;
import com.eltanix.adrtool2021.commons.Globals;
import com.eltanix.adrtool2021.commons.LocaleHelper;
import com.eltanix.adrtool2021.commons.PermissionManager;
import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.enums.BackViewEnum;
import com.eltanix.adrtool2021.enums.ExportTypeEnum;
import com.eltanix.adrtool2021.export.ExportDataHolder;
import com.eltanix.adrtool2021.grid.MenuGridAdapter;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.navigation.NavigationView;

import hotchemi.android.rate.AppRate;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Shared logger; BannerAdListener writes through it as well.
     */
    static final Logger log = LoggerFactory.getLogger(MainActivity.class);
    /**
     * Decides what the back button does. It is set by every displayView call, including the one at
     * the end of onCreate, or restored with the screen of a recreated activity, so it holds a value
     * before any back press.
     */
    private BackViewEnum backView;
    /**
     * Bundle key under which backView survives activity recreation; onSaveInstanceState writes it
     * and onCreate reads it back.
     */
    private static final String BACK_VIEW_STATE = "backView";
    /**
     * Created with the activity, so it posts to the main thread's looper; it runs the delayed
     * keyboard hiding.
     */
    final Handler handler = new Handler();
    /**
     * The pending hide task, kept so that the next key release can cancel it; null until the first
     * key up.
     */
    Runnable hideKeyboardRunnable;
    AddManager addManager = null;

    public void setBackView(BackViewEnum backView) {
        this.backView = backView;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the language from LocaleHelper before any resources are
        // loaded, so the activity's strings come out in that language.
        newBase = LocaleHelper.setLocale(newBase, LocaleHelper.getLanguage());
        super.attachBaseContext(newBase);
    }

    // hide keyboard on touch event out of keyboard area
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs for every touch before any view receives it, so tapping anywhere on the screen
        // dismisses the soft keyboard.
        Globals.hideKeyboard(findViewById(android.R.id.content).getRootView());
        return super.dispatchTouchEvent(event);
    }

    // hide keyboard on key event
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // trigger hide keyboard on delay
        hideKeyboardDelay();
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Debounces keyboard hiding: each call cancels the pending task and schedules a new one, so
     * the keyboard hides 2000 ms after the last key release. For example, keys released at 0 ms
     * and 1500 ms hide the keyboard at 3500 ms.
     */
    public void hideKeyboardDelay() {
        removeHandlerCallbacks();
        hideKeyboardRunnable = () -> {
            Globals.hideKeyboard(findViewById(android.R.id.content).getRootView());
            removeHandlerCallbacks();
        };
        handler.postDelayed(hideKeyboardRunnable, 2000); // hide keyboard after 2s
    }

    /**
     * Does nothing before the first task exists; after that it removes only the task currently
     * held in hideKeyboardRunnable.
     */
    private void removeHandlerCallbacks() {
        if (hideKeyboardRunnable != null) {
            handler.removeCallbacks(hideKeyboardRunnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The menu icon sits in the home-as-up slot. Its clicks reach onOptionsItemSelected as
            // android.R.id.home, which matches no case in displayView, so the default branch opens
            // the drawer or closes it.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
            getSupportActionBar().setBackgroundDrawable(AppCompatResources.getDrawable(this, R.drawable.layout_rounded_actionbar));
        }

        NavigationView nav = findViewById(R.id.nav_view);
        // Drawer item taps go to onNavigationItemSelected, which forwards the item id to
        // displayView.
        nav.setNavigationItemSelectedListener(this);

        // do not tint icons
        nav.setItemIconTintList(null);

        TextView toolURL = nav.findViewById(R.id.nav_tv_adr_tool_url);
        // LinkMovementMethod makes the links in these texts clickable.
        toolURL.setMovementMethod(LinkMovementMethod.getInstance());

        TextView manualURL = nav.findViewById (R.id.nav_tv_manual_url);
        manualURL.setMovementMethod(LinkMovementMethod.getInstance());

        View adrToolLogo = nav.findViewById (R.id.nav_adr_tool_logo);
        // The logo opens the store page URL from resources in whatever app handles ACTION_VIEW for
        // it.
        adrToolLogo.setOnClickListener((view) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.google_play_url)));
            startActivity(intent);
        });

        // inflate the drawer menu into a popup menu to get the list of menu items for the grid
        Menu menu = new PopupMenu(this, findViewById(android.R.id.content).getRootView()).getMenu();
        // The popup menu is never shown; it only supplies a Menu object that can be inflated
        // without touching the drawer's own menu.
        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);

        List<MenuItem> menuItems = new ArrayList<>();
        // Copies only the top-level items, in menu order, so grid position i maps to
        // menuItems.get(i).
        for (int i = 0; i < menu.size(); i++) {
            menuItems.add(menu.getItem(i));
        }

        MenuGridAdapter gridAdapter = new MenuGridAdapter(this, menuItems);
        ExpandableGridView menuGrid = findViewById(R.id.grid_menu_items);
        menuGrid.setAdapter(gridAdapter);
        // A grid tap sends that item's id down the same displayView path as a drawer tap.
        menuGrid.setOnItemClickListener(((parent, v, position, id) -> displayView(menuItems.get(position).getItemId())));

        // Opens the search screen on start; this also sets backView to EXIT. An activity that the
        // system recreates, as on a rotation, keeps the screen it restored and that screen's back.
        if (savedInstanceState == null) {
            displayView(R.id.action_home);
        } else {
            // Only backView is read here; the visible fragment itself is restored by the fragment
            // manager during super.onCreate.
            backView = (BackViewEnum) savedInstanceState.getSerializable(BACK_VIEW_STATE);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads.
        outState.putSerializable(BACK_VIEW_STATE, backView);
    }

    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only on creation, so the calendar permission check repeats
        // whenever the activity becomes visible again.
        PermissionManager.evaluateCalendarPermissions(this);

        // AppRate
        AppRate.with(getApplicationContext())
                .setInstallDays(1)
                .setLaunchTimes(5)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .monitor();

        // show the rate dialog if meet conditions
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closing the drawer does not end the handler; the switch below still runs, so a single
        // back press both closes the drawer and navigates.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }


        // HOME and NEWS rebuild their screen through displayView, which sets backView again (HOME
        // gives EXIT, NEWS gives HOME). EXIT and any other value move the task to the background
        // instead of finishing the activity. For example, search, then quiz, then back returns to
        // search, and a second back hides the app.
        switch (backView) {
            case HOME:
                displayView(R.id.action_home);
                break;
            case NEWS:
                displayView(R.id.action_news);
                break;
            default:
                this.moveTaskToBack(true);
        }
    }

    @Override
    protected void onDestroy() {
        if (getApplicationContext() != null) {
            // Closes the helper returned by the static getInstance, if one exists.
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
            if (databaseHelper != null) {
                databaseHelper.close();
                log.debug("db close()");
            }
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // display fragment
    public void displayView(int viewId) {

        // close drawer
        boolean closeDrawerOnExit = true;
        // closeDrawerOnExit stays true unless the default branch has just opened the drawer, so
        // picking any screen closes the drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        Fragment fragment = null;

        // Each known id either creates a fragment or starts another activity, and it sets
        // backView. The search screen and the external targets give EXIT; every other screen gives
        // HOME, so back returns to search.
        switch (viewId) {
            case R.id.action_home:
                fragment = FragmentSearch.newInstance();
                backView = BackViewEnum.EXIT;
                break;
            case R.id.action_settings:
                // Settings is a separate activity, so fragment stays null and the current fragment
                // stays in place.
                openSettingsActivity();
                backView = BackViewEnum.EXIT;
                break;
            case R.id.action_trans_docs:
                fragment = FragmentExportDocs.newInstance();
                backView = BackViewEnum.HOME;
                break;
            case R.id.action_check_list:
                fragment = FragmentChecklist.newInstance();
                backView = BackViewEnum.HOME;
                break;
            case R.id.action_quiz:
                fragment = FragmentQuiz.newInstance();
                backView = BackViewEnum.HOME;
                break;
            case R.id.action_packagings:
                fragment = FragmentPackaging.newInstance();
                backView = BackViewEnum.HOME;
                break;
            case R.id.action_tickets:
                fragment = FragmentTickets.newInstance();
                backView = BackViewEnum.HOME;
                break;
            case R.id.action_tank_cleaning_stations:
                fragment = FragmentTankCleaningStations.newInstance();
                backView = BackViewEnum.HOME;
                break;
            case R.id.action_calendar:
                fragment = FragmentCalendar.newInstance();
                backView = BackViewEnum.HOME;
                break;
            case R.id.action_tunnels:
                fragment = FragmentTunnels.newInstance();
                backView = BackViewEnum.HOME;
                break;
            case R.id.action_transport:
                fragment = FragmentTransport.newInstance();
                backView = BackViewEnum.HOME;
                break;
            case R.id.action_news:
                fragment = FragmentNewsList.newInstance();
                backView = BackViewEnum.HOME;
                break;
            case R.id.action_terms:
                fragment = FragmentTermsAndConditions.newInstance();
                backView = BackViewEnum.HOME;
                break;
            case R.id.action_instructions:
                fragment = FragmentInstructions.newInstance();
                backView = BackViewEnum.HOME;
                break;
            case R.id.action_contact:
                fragment = FragmentContact.newInstance();
                backView = BackViewEnum.HOME;
                break;
            case R.id.action_supporters:
                // Opens the supporters web page in another app; no fragment is swapped.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.our_supporters_url))));
                backView = BackViewEnum.EXIT;
                break;
            default:
                // other items open the drawer if it is closed
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START);
                    // Keeps the drawer open, because the close at the end would otherwise undo the
                    // open. If the drawer was already open, the flag stays true and the drawer
                    // closes, so the default branch acts as a toggle.
                    closeDrawerOnExit = false;
                }
                break;
        }

        // The replace is not added to the back stack; back presses are handled only by
        // onBackPressed through backView.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.container, fragment);

            // commit schedules the change on the main thread, so the new fragment is not yet
            // attached when displayView returns.
            fragmentTransaction.commit();
        }

        if (closeDrawerOnExit) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        displayView(item.getItemId());
        // Returning true marks the item as handled, so the drawer shows it as selected.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Get menu
        getMenuInflater().inflate(R.menu.global, menu);
        // Keeps the title hidden each time the options menu is built, matching the setting in
        // onCreate.
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Action bar items, including the menu icon, go through the same id dispatch as drawer
        // items. The result of onNavigationItemSelected is ignored, and the superclass decides the
        // return value.
        onNavigationItemSelected(item);
        return super.onOptionsItemSelected(item);
    }


    public void openSettingsActivity() {
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivity(settingsIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume. A "showNews" marker with a positive newsId opens that news item and
        // sets back to NEWS, so the next back press shows the news list.
        String menuFragment = getIntent().getStringExtra("menuFragment");
        if (menuFragment != null && menuFragment.equals("showNews")) {

            // Defaults to 0 when the extra is missing, which skips opening the fragment but still
            // clears the marker below.
            long newsId = getIntent().getLongExtra("newsId", 0);
            if (newsId > 0) {
                setBackView(BackViewEnum.NEWS);
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, FragmentNews.newInstance(newsId))
                        .addToBackStack(null)
                        .commit();
            }

            // Clears the marker in the stored intent so that later resumes do not open the same
            // news item again.
            getIntent().putExtra("menuFragment", "");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would keep returning the intent that first
        // started the activity.
        setIntent(intent);
    }

    public void exportFile(String fileName, ExportTypeEnum exportType) {
        // The export type's request code comes back in onActivityResult and selects which held
        // data gets written.
        startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(exportType.getMimeType())
                .putExtra(Intent.EXTRA_TITLE, fileName), exportType.getRequestCode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled picker returns a code other than RESULT_OK and nothing is written.
        if (resultCode == RESULT_OK && resultData.getData() != null) {
            export(resultData.getData(), requestCode);
        }
    }

    private void export(Uri uri, Integer requestCode) {

        try {
            // Mode "w" opens the created document for writing; if it cannot be opened,
            // openFileDescriptor throws FileNotFoundException, which the IOException catch
            // handles.
            ParcelFileDescriptor pfd = this.getContentResolver().
                    openFileDescriptor(uri, "w");

            FileOutputStream fileOutputStream =
                    new FileOutputStream(pfd.getFileDescriptor());

            // The request code picks the payload: DOCX and XLSX write the held document objects,
            // and CSV writes the held string as bytes in the platform's default charset.
            if (requestCode == ExportTypeEnum.DOCX.getRequestCode()) {
                ExportDataHolder.getXwpfDocument().write(fileOutputStream);
            } else if (requestCode == ExportTypeEnum.CSV.getRequestCode()) {
                fileOutputStream.write((ExportDataHolder.getCsv().getBytes()));
            } else if (requestCode == ExportTypeEnum.XLSX.getRequestCode()) {
                ExportDataHolder.getExcelWorkbook().write(fileOutputStream);
            }
            // Closing commits the written document to its provider.
            fileOutputStream.close();
            pfd.close();
            // Reached only when writing and closing both succeeded; on an IOException the user
            // sees a toast instead.
            askSendExportedFile(uri, ExportTypeEnum.fromRequestCode(requestCode));
        } catch (IOException e) {
            log.warn("Error exporting the file", e);
            Toast.makeText(this, R.string.export_error, Toast.LENGTH_LONG).show();
        } finally {
            // Runs on success and on failure, so the held export data is cleared after one attempt
            // and a new export needs the data built again.
            ExportDataHolder.clean();
        }
    }

    private void askSendExportedFile(Uri uri, ExportTypeEnum exportType) {
        // A null export type ends here without showing a dialog.
        if (exportType == null) {
            return;
        }

        // Yes shares the file and No opens it through FileUtils; the message shows the path part
        // of the document URI.
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setMessage(String.format(getResources().getText(R.string.export_confirmation).toString(), uri.getPath()))
                .setPositiveButton(getResources().getText(R.string.dialog_yes), (dialog, id) -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            // Looked up by reflection because the method is not part of the public
                            // API. Any failure is only logged, and sending goes ahead.
                            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                        } catch (Exception e) {
                            log.error("Error creating export dialog", e);
                        }
                    }
                    sendExportedFile(uri, exportType);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.dialog_no, (dialog, id) -> {
                    dialog.dismiss();
                    FileUtils.openFile(this, uri, exportType);
                })
                .show();
    }

    private void sendExportedFile(Uri uri, ExportTypeEnum exportType) {

        if (exportType == null) {
            return;
        }

        // Shares the document URI as a stream. The subject joins the app name, the export type and
        // the current date and time, and the text carries the file's display name.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(exportType.getMimeType());
        sendIntent
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.app_name) + " " + exportType.toString() + " - " + DateUtils.getDateTimeString(new Date()))
                .putExtra(Intent.EXTRA_TEXT, FileUtils.getFileName(this, uri));
        try {
            // The chooser asks the user to pick a target each time; if no activity can take the
            // intent, the exception is logged and nothing is shown.
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.app_name) + " " + exportType.toString()));
        } catch (ActivityNotFoundException e) {
            log.warn("Activity to send export not found", e);
        }
    }
}
