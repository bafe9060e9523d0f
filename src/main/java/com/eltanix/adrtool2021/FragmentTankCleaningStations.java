/*
 * Shows tank cleaning stations for one country chosen from a grid of flags that slides down over
 * the results table. onCreateView builds the grid from the saved country set, picks the last used
 * country or a default one, and starts a SearchTankCleaningStationsTask. Each grid click that
 * checks a cell saves that choice, clears the table and starts a new task. The task queries
 * DatabaseHelper off the main thread, stores the list through setTankCleaningStations, then calls
 * refreshTankCleaningStationsSearchResult, which draws one row per station. The slide offset
 * selectorY is measured after layout from onResume, and slideSelector uses it together with the
 * showCountries flag.
 */
package com.eltanix.adrtool2021;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.eltanix.adrtool2021.commons.Globals;
import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.commons.Utils;
import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.enums.LanguageEnum;
import com.eltanix.adrtool2021.grid.CountryGridAdapter;
import com.eltanix.adrtool2021.grid.FlagsGridStateHolder;
import com.eltanix.adrtool2021.models.Country;
import com.eltanix.adrtool2021.models.TankCleaningStation;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentTankCleaningStations extends Fragment {

    private static final Logger log = LoggerFactory.getLogger(FragmentTankCleaningStations.class);

    /**
     * Latest search result. The task's doInBackground writes it and the redraw reads it; it stays
     * null until a search stores a list.
     */
    private List<TankCleaningStation> tankCleaningStations;

    /**
     * True while the country list sits at its hidden offset, so the next tap on the selector opens
     * it. slideSelector flips it and resetSlider sets it back to true.
     */
    private boolean showCountries = true;

    /**
     * The offset that hides the list: the selector height minus the list height. It holds pixels
     * from getDimension. A 600 px list with a 120 px selector gives -480.
     */
    private float selectorY = 0;

    public List<TankCleaningStation> getTankCleaningStations() {
        return tankCleaningStations;
    }

    public void setTankCleaningStations(List<TankCleaningStation> tankCleaningStations) {
        this.tankCleaningStations = tankCleaningStations;
    }

    public static FragmentTankCleaningStations newInstance() {
        return new FragmentTankCleaningStations();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs onResume again so that a fresh layout listener measures the list height for the new
        // configuration.
        onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            // The list height is only known after layout, so measuring waits for the next global
            // layout pass. The listener removes itself first, so it measures once per
            // registration.
            ViewTreeObserver observer = getView().findViewById(R.id.ll_country_list).getViewTreeObserver();

            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // The fragment may have lost its view by the time the layout pass runs.
                        if (getView() != null) {
                            View llCountryList = getView().findViewById(R.id.ll_country_list);
                            llCountryList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            measureSelectorY(llCountryList);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tank_cleaning_stations, container, false);

        // Tapping the selector bar slides the country list open or shut through the shared
        // showCountries state.
        view.findViewById(R.id.ll_country_select).setOnClickListener(v -> slideSelector());

        Set<String> tankCleaningStationFilterSet = Preferences.getInstance().getTankCleaningStationsCountries();
        final Set<String> tankCleaningStationSelectedLocales = new HashSet<>();
        // Only countries in the saved tank cleaning country set are offered, using the flags this
        // screen passes to the deserializer.
        List<Country> countries = Preferences.getInstance().deserializeCountryList(false, false, true, false, tankCleaningStationFilterSet);

        // Compares the saved last filter case-insensitively with each offered country's locale.
        // The result is null when no offered locale matches.
        Country storedCountrySelected = countries.stream()
                .filter(c -> c.getLocale().equalsIgnoreCase(Preferences.getTankCleaningStationLastCountryFilter()))
                .findFirst()
                .orElse(null);

        boolean foundCountryFromSelected = storedCountrySelected != null;

        if (storedCountrySelected != null) {
            ((ImageView) view.findViewById(R.id.iv_country_selected_country)).setImageDrawable(storedCountrySelected.getFlag());
        }

        // The adapter marks this locale as selected. It falls back to the default locale when the
        // stored one is not offered, and so does the first search below.
        tankCleaningStationSelectedLocales.add(foundCountryFromSelected ? Preferences.getTankCleaningStationLastCountryFilter() : Globals.DEFAULT_TANK_CLEANING_STATION_LOCALE);
        CountryGridAdapter adapter = new CountryGridAdapter(getActivity(), countries, tankCleaningStationSelectedLocales);

        GridView gvCountryFilters = view.findViewById(R.id.gv_filter_countries);
        gvCountryFilters.setAdapter(adapter);

        // On a grid click, every visible cell is first reset to its plain background, including
        // the clicked one. Then the clicked cell's checked flag is flipped.
        gvCountryFilters.setOnItemClickListener((parent, currentView, pos, id) -> {

            for (int i=0; i < parent.getChildCount(); i++) {
                View viewGrid = parent.getChildAt(i);
                FlagsGridStateHolder flagsGridStateHolder = (FlagsGridStateHolder)viewGrid.findViewById(R.id.tv_country_grid_item_name).getTag();
                flagsGridStateHolder.uncheck();
                viewGrid.setBackgroundColor(flagsGridStateHolder.getBackgroundColor());
            }

            FlagsGridStateHolder flagsGridStateHolder = (FlagsGridStateHolder)currentView.findViewById(R.id.tv_country_grid_item_name).getTag();
            flagsGridStateHolder.setChecked(!flagsGridStateHolder.getChecked());

            // Only a cell that ends up checked starts a search, saves its locale as the last
            // filter, shows its flag and toggles the list. Otherwise the cell just goes back to
            // its plain colour.
            if (flagsGridStateHolder.getChecked()) {
                flagsGridStateHolder.check();
                currentView.setBackgroundResource(R.drawable.grid_selected);

                resultSetTableClear();

                // The search takes the ISO code while the saved filter takes the locale, which
                // matches how onCreateView reads each of them back.
                new SearchTankCleaningStationsTask(this, flagsGridStateHolder.getLanguage().getISO()).execute();
                Preferences.setTankCleaningStationLastCountryFilter(flagsGridStateHolder.getLanguage().getLocale());

                // The first country with the same language supplies the flag. If there is none,
                // null clears the image.
                Drawable selectedCountryFlag = countries.stream()
                        .filter(c -> c.getLanguage().equals(flagsGridStateHolder.getLanguage()))
                        .map(Country::getFlag)
                        .findFirst()
                        .orElse(null);

                ((ImageView) view.findViewById(R.id.iv_country_selected_country)).setImageDrawable(selectedCountryFlag);
                // Toggles the list, which hides it again when it was open.
                slideSelector();
            } else {
                flagsGridStateHolder.uncheck();
                currentView.setBackgroundColor(flagsGridStateHolder.getBackgroundColor());
            }
        });

        // getView() is still null here, because the view is attached only after this method
        // returns. So this clear and the task's progress display do nothing for the first search,
        // and onPostExecute draws the result if the view exists by then.
        resultSetTableClear();
        // Searches by the matched country's ISO code, or by the default locale's ISO code when no
        // stored country matched.
        new SearchTankCleaningStationsTask(this, foundCountryFromSelected ? storedCountrySelected.getIso()
                : LanguageEnum.fromLocaleString(Globals.DEFAULT_TANK_CLEANING_STATION_LOCALE).getISO()).execute();

        return view;
    }

    /**
     * Rebuilds the table from tankCleaningStations. A null list adds no rows, an empty list shows
     * a no-results toast, and otherwise each station gets one row in list order.
     */
    private void refreshTankCleaningStationsSearchResult() {
        if (getView() == null)
        {
            return;
        }

        // The table returned by the Utils helper is the one the new rows are appended to below.
        TableLayout tlTankCleaningStationSearch = Utils.removeAllRowsExceptFirstRow(getView().findViewById(R.id.tl_tank_cleaning_stations_search));

        if (getTankCleaningStations() != null)
        {
            if (getTankCleaningStations().size() == 0) {
                Toast.makeText(getContext(), R.string.search_no_results, Toast.LENGTH_LONG).show();
                return;
            }

            // An AtomicInteger gives the lambda a row index it can change.
            AtomicInteger counter = new AtomicInteger();
            getTankCleaningStations().forEach(station -> {
                TableRow tableRow = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.row_tank_cleaning_station_search, null);

                ((TextView) tableRow.findViewById(R.id.tvTankCleaningStationLocalisation)).setText(station.getLocalisation());
                ((TextView) tableRow.findViewById(R.id.tvTankCleaningStationName)).setText(station.getName());

                // Backgrounds alternate by index: row 0 gets selector_odd, row 1 gets
                // selector_even, and row 2 gets selector_odd again.
                tableRow.setBackgroundResource((counter .get() % 2) == 1 ? R.drawable.selector_even : R.drawable.selector_odd);

                tlTankCleaningStationSearch.addView(tableRow);

                // A station with a web address gets a brown, underlined name. Tapping the name
                // sends an ACTION_VIEW intent for the address after Utils.addHttpPrefix has been
                // applied.
                if (!StringUtils.isEmpty(station.getWww())) {
                    String www = Utils.addHttpPrefix(station.getWww());

                    try {
                        TextView tvTankCleaningStationName = tableRow.findViewById(R.id.tvTankCleaningStationName);

                        tvTankCleaningStationName.setMovementMethod(LinkMovementMethod.getInstance());
                        tvTankCleaningStationName.setOnClickListener(v -> {
                            final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(www));
                            startActivity(intent);
                        });

                        tvTankCleaningStationName.setTextColor(getResources().getColor(R.color.brown));
                        tvTankCleaningStationName.setPaintFlags(tvTankCleaningStationName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    } catch (Exception ex){
                        log.warn("error parsing url {}", www);
                    }
                }

                // The index is raised after the row is added, so the next row gets the other
                // background.
                counter.getAndIncrement();
            });
        }
    }

    /**
     * Removes result rows with the same Utils helper the redraw uses. Before the view exists it
     * does nothing.
     */
    private void resultSetTableClear() {
        if (getView() != null) {
            TableLayout tlTankCleaningStationsSearch = getView().findViewById(R.id.tl_tank_cleaning_stations_search);
            Utils.removeAllRowsExceptFirstRow(tlTankCleaningStationsSearch);
        }
    }

    /**
     * Moves the list to selectorY, its hidden place, then puts the arrow and flag into the hidden
     * state to match.
     */
    private void measureSelectorY(View view) {
        selectorY = -view.getHeight();
        selectorY += getResources().getDimension(R.dimen.country_selector_height);
        view.setY(selectorY);

        resetSlider();
    }

    /**
     * Shows the expand-more arrow and marks the list as hidden, matching the position that
     * measureSelectorY has just set.
     */
    private void resetSlider() {
        if (getView() != null) {
            ImageView iv = getView().findViewById(R.id.iv_country_expand_more);
            iv.setImageResource(R.drawable.ic_expand_more);
            showCountries = true;
        }
    }

    /**
     * When showCountries is true, the list animates to translationY 0, its laid-out place;
     * otherwise it animates to selectorY. For example, starting hidden, the target is 0, the flag
     * becomes false and the arrow changes to expand-less.
     */
    private void slideSelector() {
        if (getView() != null) {
            LinearLayout llCountryList = getView().findViewById(R.id.ll_country_list);

            ObjectAnimator slideAnimator = ObjectAnimator
                    .ofFloat(llCountryList, "translationY", showCountries ? 0 : selectorY);

            slideAnimator.setInterpolator(new DecelerateInterpolator());
            slideAnimator.setDuration(200);
            slideAnimator.start();
            showCountries ^= true;

            ImageView iv = getView().findViewById(R.id.iv_country_expand_more);
            iv.setImageResource(showCountries ? R.drawable.ic_expand_more : R.drawable.ic_expand_less);
        }
    }


    /**
     * Loads the stations for one ISO code off the main thread. The fragment is held through a
     * WeakReference, so each step fetches it again and skips its work when it is gone or being
     * removed.
     */
    private static class SearchTankCleaningStationsTask extends AsyncTask<String, Integer, Long>
    {
        private WeakReference<FragmentTankCleaningStations> fragmentReference;
        private String searchValue;

        SearchTankCleaningStationsTask(FragmentTankCleaningStations fragment, String searchValue) {
            this.fragmentReference = new WeakReference<>(fragment);
            this.searchValue = searchValue;
        }

        @Override
        protected void onPreExecute() {
            FragmentTankCleaningStations fragment = fragmentReference.get();
            // Shows the progress panel only when there is a value to search and a view to show it
            // in.
            if (fragment != null && !fragment.isRemoving() && searchValue != null) {
                if (fragment.getView() != null) {
                    fragment.getView().findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Long doInBackground(String...params) {
            FragmentTankCleaningStations fragment = fragmentReference.get();

            // A null or empty search value skips the query and returns -1 without touching the
            // stored list, so onPostExecute redraws whatever list was stored before.
            if (fragment != null && !fragment.isRemoving() && !StringUtils.isEmpty(searchValue)) {

                List<TankCleaningStation> tankCleaningStations = DatabaseHelper.getTankCleaningStations(searchValue);
                // The result is stored on the fragment rather than returned. The Long only marks 1
                // for a query that ran and -1 for a skip, and onPostExecute does not read it.
                fragment.setTankCleaningStations(tankCleaningStations);

                return 1L;
            }

            return -1L;
        }

        @Override
        protected void onPostExecute(Long result) {
            FragmentTankCleaningStations fragment = fragmentReference.get();

            // Runs on the main thread: it redraws the table, then hides the progress panel that
            // onPreExecute showed.
            if (fragment != null && fragment.getView() != null && !fragment.isRemoving()) {
                fragment.refreshTankCleaningStationsSearchResult();

                fragment.getView().findViewById(R.id.ll_progress).setVisibility(View.GONE);
            }
        }
    }
}
