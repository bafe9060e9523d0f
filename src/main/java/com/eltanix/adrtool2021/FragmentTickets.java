/*
 * Lists tickets, each a violation with its penalty amount, for one country picked from a sliding
 * grid of flags. onCreateView builds the grid from the saved tickets country set, selects the last
 * used country or the default tickets locale, and starts a SearchTicketsTask. Each click that
 * checks a grid cell saves its locale, clears the table and searches again. The task loads tickets
 * from DatabaseHelper on a worker thread, stores them with setTickets, then calls
 * refreshTicketsResult to rebuild the rows. selectorY, measured after the list is laid out, works
 * with the showCountries flag to drive the slide animation.
 */
package com.eltanix.adrtool2021;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.eltanix.adrtool2021.models.Ticket;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

public class FragmentTickets extends Fragment {

    /**
     * Latest query result. doInBackground writes it and refreshTicketsResult reads it; it is null
     * until the first query stores a list.
     */
    private List<Ticket> tickets;

    /**
     * True while the country list is at its hidden offset, so the next tap on the selector opens
     * it.
     */
    private boolean showCountries = true;

    /**
     * Offset that hides the country list. measureSelectorY sets it to the selector height
     * dimension minus the list's measured height.
     */
    private float selectorY = 0;

    public List<Ticket> getTickets() { return tickets; }

    public void setTickets(List<Ticket> tickets) { this.tickets = tickets; }

    public static FragmentTickets newInstance() {
        return new FragmentTickets();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs onResume again so that the list is measured once more after the new configuration
        // is laid out.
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
            // Measuring waits for the next global layout pass, when the list height is known. The
            // listener unregisters itself so that it measures only once per registration.
            ViewTreeObserver observer = getView().findViewById(R.id.ll_country_list).getViewTreeObserver();

            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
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
        View view = inflater.inflate(R.layout.fragment_tickets, container, false);

        // Tapping the selector bar toggles the country list through slideSelector.
        view.findViewById(R.id.ll_country_select).setOnClickListener(v -> slideSelector());

        Set<String> ticketsCountriesFilterSet = Preferences.getInstance().getTicketsCountries();
        final Set<String> ticketsSelectedLocales = new HashSet<>();
        // Builds the offered countries from the saved tickets country set, using the flags this
        // screen passes to the deserializer.
        List<Country> countries = Preferences.getInstance().deserializeCountryList(false, false, false, true, ticketsCountriesFilterSet);

        // Matches the saved last filter case-insensitively against each offered locale. The result
        // is null when none matches.
        Country storedCountrySelected = countries.stream()
                .filter(c -> c.getLocale().equalsIgnoreCase(Preferences.getTicketsLastCountryFilter()))
                .findFirst()
                .orElse(null);

        boolean foundCountryFromSelected = storedCountrySelected != null;

        if (storedCountrySelected != null) {
            ((ImageView) view.findViewById(R.id.iv_country_selected_country)).setImageDrawable(storedCountrySelected.getFlag());
        }

        // Falls back to the default tickets locale when the stored one is not offered; the first
        // search below does the same.
        ticketsSelectedLocales.add(foundCountryFromSelected ? Preferences.getTicketsLastCountryFilter() : Globals.DEFAULT_TICKETS_LOCALE);
        CountryGridAdapter adapter = new CountryGridAdapter(getActivity(), countries, ticketsSelectedLocales);

        GridView gvCountryFilters = view.findViewById(R.id.gv_filter_countries);
        gvCountryFilters.setAdapter(adapter);

        // Resets every visible cell, the clicked one included, to its plain background, then flips
        // the clicked cell's checked flag.
        gvCountryFilters.setOnItemClickListener((parent, currentView, pos, id) -> {

            for (int i=0; i < parent.getChildCount(); i++) {
                View viewGrid = parent.getChildAt(i);
                FlagsGridStateHolder flagsGridStateHolder = (FlagsGridStateHolder)viewGrid.findViewById(R.id.tv_country_grid_item_name).getTag();
                flagsGridStateHolder.uncheck();
                viewGrid.setBackgroundColor(flagsGridStateHolder.getBackgroundColor());
            }

            FlagsGridStateHolder flagsGridStateHolder = (FlagsGridStateHolder)currentView.findViewById(R.id.tv_country_grid_item_name).getTag();
            flagsGridStateHolder.setChecked(!flagsGridStateHolder.getChecked());

            // Only a cell that ends up checked triggers a search, saves its locale, shows its flag
            // and toggles the list. An unchecked cell just gets its plain colour back.
            if (flagsGridStateHolder.getChecked()) {
                flagsGridStateHolder.check();
                currentView.setBackgroundResource(R.drawable.grid_selected);

                resultSetTableClear();

                // Searches by ISO code and saves the locale, the same pair that onCreateView
                // compares and searches with on the next start.
                new SearchTicketsTask(this, flagsGridStateHolder.getLanguage().getISO()).execute();
                Preferences.setTicketsLastCountryFilter(flagsGridStateHolder.getLanguage().getLocale());

                // Uses the flag of the first country with the same language. If none is found,
                // null clears the image.
                Drawable selectedCountryFlag = countries.stream()
                        .filter(c -> c.getLanguage().equals(flagsGridStateHolder.getLanguage()))
                        .map(Country::getFlag)
                        .findFirst()
                        .orElse(null);

                ((ImageView) view.findViewById(R.id.iv_country_selected_country)).setImageDrawable(selectedCountryFlag);
                // Toggles the list, which closes it again when it was open.
                slideSelector();
            } else {
                flagsGridStateHolder.uncheck();
                currentView.setBackgroundColor(flagsGridStateHolder.getBackgroundColor());
            }
        });

        // The view is not attached yet at this point, so getView() is null. This clear and the
        // progress display therefore do nothing for this first search, and the rows appear in
        // onPostExecute if the view exists by then.
        resultSetTableClear();
        // Uses the stored country's ISO code, or the ISO code of the default tickets locale when
        // nothing matched.
        new SearchTicketsTask(this, foundCountryFromSelected ? storedCountrySelected.getIso()
                : LanguageEnum.fromLocaleString(Globals.DEFAULT_TICKETS_LOCALE).getISO()).execute();

        return view;
    }

    /**
     * Clears old rows and then rebuilds: a null list adds nothing, an empty list shows a
     * no-results toast, and otherwise each ticket gets one row in list order.
     */
    private void refreshTicketsResult() {
        if (getView() == null)
        {
            return;
        }

        resultSetTableClear();
        TableLayout tlTicketSearch = getView().findViewById(R.id.tl_tickets);

        if (getTickets() != null)
        {
            if (getTickets().size() == 0) {
                Toast.makeText(getContext(), R.string.search_no_results, Toast.LENGTH_LONG).show();
                return;
            }

            AtomicInteger count = new AtomicInteger();
            getTickets().forEach(t -> {
                TableRow tableRow = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.row_ticket_search, null);

                // The penalty line is the label plus ": ", then the amount with each newline
                // turned into " | ", then the remarks in parentheses when they are not null or
                // empty. For example, an amount of "50 EUR" newline "100 EUR" with remarks "per
                // axle" gives "label: 50 EUR | 100 EUR (per axle)".
                String penaltyAmountPrefix = getText(R.string.tickets_penalty_amount) + ": ";

                String penaltyAmountText = t.getPenalty_amount().replace("\n", " | ");

                if (t.getRemarks() != null && !t.getRemarks().isEmpty()) {
                    penaltyAmountText = penaltyAmountText + " (" + t.getRemarks() + ")";
                }

                penaltyAmountText = penaltyAmountPrefix + penaltyAmountText;

                ((TextView) tableRow.findViewById(R.id.tvTicketViolation)).setText(t.getViolation());
                ((TextView) tableRow.findViewById(R.id.tvTicketPenaltyAmount)).setText(penaltyAmountText);

                // Alternates the backgrounds: index 0 gets selector_odd, index 1 gets
                // selector_even, and so on, with the counter raised after each row is added.
                tableRow.setBackgroundResource((count.get() % 2) == 1 ? R.drawable.selector_even : R.drawable.selector_odd);

                tlTicketSearch.addView(tableRow);

                count.getAndIncrement();
            });
        }
    }

    /**
     * Removes rows with Utils.removeRows and the argument 4. Before the view exists it does
     * nothing.
     */
    private void resultSetTableClear() {
        if (getView() != null) {
            TableLayout tlTicketSearch = getView().findViewById(R.id.tl_tickets);
            Utils.removeRows(tlTicketSearch, 4);
        }
    }

    /**
     * Moves the list up to selectorY, its hidden position, then puts the arrow and the flag into
     * the hidden state.
     */
    private void measureSelectorY(View view) {
        selectorY = -view.getHeight();
        selectorY += getResources().getDimension(R.dimen.country_selector_height);
        view.setY(selectorY);

        resetSlider();
    }

    /**
     * Restores the expand-more arrow and sets showCountries to true, matching the hidden position.
     */
    private void resetSlider() {
        if (getView() != null) {
            ImageView iv = getView().findViewById(R.id.iv_country_expand_more);
            iv.setImageResource(R.drawable.ic_expand_more);
            showCountries = true;
        }
    }

    /**
     * Animates translationY to 0 when the list is hidden and to selectorY when it is shown, then
     * flips showCountries and swaps the arrow icon to match.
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
     * Fetches the tickets for one ISO code on a worker thread. The WeakReference means each step
     * must fetch the fragment again and skip its work if it is gone or being removed.
     */
    private static class SearchTicketsTask extends AsyncTask<String, Integer, Long>
    {
        private WeakReference<FragmentTickets> fragmentReference;
        private String searchValue;

        SearchTicketsTask(FragmentTickets fragment, String searchValue) {
            this.fragmentReference = new WeakReference<>(fragment);
            this.searchValue = searchValue;
        }

        @Override
        protected void onPreExecute() {
            FragmentTickets fragment = fragmentReference.get();
            // The progress panel appears only when there is a search value and a view to show it
            // in.
            if (fragment != null && !fragment.isRemoving() && searchValue != null) {
                if (fragment.getView() != null) {
                    fragment.getView().findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Long doInBackground(String...params) {
            FragmentTickets fragment = fragmentReference.get();

            // A null or empty search value skips the query and returns -1 without changing the
            // stored list, so onPostExecute redraws the previous list.
            if (fragment != null && !fragment.isRemoving() && !StringUtils.isEmpty(searchValue)) {

                List<Ticket> tickets = DatabaseHelper.getTickets(searchValue);
                // The list is passed back through the fragment's field. The returned 1 or -1 only
                // marks whether the query ran, and onPostExecute does not read it.
                fragment.setTickets(tickets);

                return 1L;
            }

            return -1L;
        }

        @Override
        protected void onPostExecute(Long result) {
            FragmentTickets fragment = fragmentReference.get();

            // Runs on the main thread: it rebuilds the rows, then hides the progress panel that
            // onPreExecute showed.
            if (fragment != null && fragment.getView() != null && !fragment.isRemoving()) {
                fragment.refreshTicketsResult();

                fragment.getView().findViewById(R.id.ll_progress).setVisibility(View.GONE);
            }
        }
    }
}
