/*
 * Runs a search screen that looks up Adr records by one of three criteria, UN, HIN or PSN, each
 * typed into its own SearchView, and shows the hits in a table. Typing in one field empties the
 * other two, then either starts a SearchUNTask right away, offers a spinner of matches to pick
 * from, or, for PSN, waits one second for typing to stop. The task queries DatabaseHelper off the
 * UI thread, stores the list in adrResults and then calls refreshAdrSearchResult, which rebuilds
 * the table rows using the PSN for the country chosen on a sliding flag grid. The three queries
 * are parked in UnSearch on pause and put back on resume, which fires the field listeners again
 * and so repeats the search.
 */
package com.eltanix.adrtool2021;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.eltanix.adrtool2021.commons.ExpandableGridView;
import com.eltanix.adrtool2021.commons.Globals;
import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.commons.Utils;
import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.enums.BackViewEnum;
import com.eltanix.adrtool2021.enums.SearchCriteriaEnum;
import com.eltanix.adrtool2021.grid.CountryGridAdapter;
import com.eltanix.adrtool2021.grid.FlagsGridStateHolder;
import com.eltanix.adrtool2021.models.Adr;
import com.eltanix.adrtool2021.models.Country;
import com.eltanix.adrtool2021.models.UnSearch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class FragmentSearch extends Fragment {
    /**
     * Latest search hits; null until a SearchUNTask first stores a list. It is written on the
     * task's background thread and read on the UI thread in refreshAdrSearchResult.
     */
    private List<Adr> adrResults;
    /**
     * Debounce timer for PSN typing. refreshPsnDelayed replaces it rather than reusing it, because
     * a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();
    /**
     * A UN query of exactly this many digits starts a search at once; the same value caps the UN
     * field's input length.
     */
    private final static int MAX_UN_LENGTH = 4;
    private final static int MAX_HIN_LENGTH = 4;
    /**
     * PSN queries shorter than this are never searched; it is checked both before the task is
     * started and again inside it.
     */
    private final static int MIN_PSN_LENGTH = 3;
    private final static int MAX_PSN_LENGTH = 10;

    public List<Adr> getAdrResults() {
        return adrResults;
    }

    public void setAdrResults(List<Adr> adrResults) {
        this.adrResults = adrResults;
    }

    public static FragmentSearch newInstance() {
        return new FragmentSearch();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-running the resume logic makes the country list be measured again for its new height,
        // so its collapsed offset matches the new layout.
        onResume();
    }

    @Override
    public void onPause() {
        // The three queries are saved in UnSearch so onResume can put them back once the fragment
        // returns.
        if (getView() != null) {
            UnSearch.setUn(((SearchView)getView().findViewById(R.id.sv_search_enter_un)).getQuery());
            UnSearch.setPsn(((SearchView)getView().findViewById(R.id.sv_search_enter_psn)).getQuery());
            UnSearch.setHin(((SearchView)getView().findViewById(R.id.sv_search_enter_hin)).getQuery());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // The list height is only known after layout, so the measurement waits for the next
            // global layout pass.
            final ViewTreeObserver vto = getView().findViewById(R.id.ll_search_country_list).getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getView() != null) {
                            final View countryList = getView().findViewById(R.id.ll_search_country_list);
                            // The listener removes itself so the measurement runs once per resume
                            // instead of on every later layout pass.
                            countryList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            measureSelectorY(countryList);
                        }
                    }
                });
            }

            // Only one query is restored, in the order UN, then PSN, then HIN, matching that
            // typing in one field empties the others. Setting a query fires that field's change
            // listener, so restoring also repeats the search; e.g. a saved UN of "1203" has four
            // digits and searches at once. A saved UN that is not all digits is skipped.
            CharSequence unNumber = UnSearch.getUn();
            if (!StringUtils.isEmpty(unNumber) && NumberUtils.isDigits(unNumber.toString())) {
                setUnText(unNumber);
            } else {
                CharSequence psn = UnSearch.getPsn();
                if (!StringUtils.isEmpty(psn)) {
                    ((SearchView) getView().findViewById(R.id.sv_search_enter_psn)).setQuery(psn, false);
                } else {
                    // The HIN spinner is hidden before restoring; it reappears only if the
                    // restored text again matches several HINs.
                    getView().findViewById(R.id.ll_search_select_hin).setVisibility(View.GONE);
                    CharSequence hin = UnSearch.getHin();
                    if (!StringUtils.isEmpty(hin)) {
                        setHinText(hin);
                    }
                }
            }
        }
    }

    /**
     * Setting the text fires svUN's change listener, which is how a UN picked from the spinner
     * leads to a search.
     */
    private void setUnText(CharSequence unNumber) {
        if (getView() != null)
            ((SearchView)getView().findViewById(R.id.sv_search_enter_un)).setQuery(unNumber, false);
    }

    /**
     * As with setUnText, this fires svHIN's change listener.
     */
    private void setHinText(CharSequence hin) {
        if (getView() != null)
            ((SearchView)getView().findViewById(R.id.sv_search_enter_hin)).setQuery(hin, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Tapping the selector bar slides the flag grid open or closed.
        view.findViewById(R.id.ll_search_select_country).setOnClickListener(v -> slideSelector());

        final Set<String> psnCountries = Preferences.getInstance().getPsnCountries();
        final Set<String> unCountriesFilter = new HashSet<>();
        final List<Country> countries =
            Preferences.getInstance().deserializeCountryList(true, false, false, false, psnCountries);
        // The flag last chosen is matched by locale, ignoring case. If none matches, no flag or
        // hint is set here and the grid is seeded with the default PSN locale instead.
        final Country currentCountry = countries.stream().filter(c -> c.getLocale().equalsIgnoreCase(Preferences
            .getPsnLastCountryFilter())).findFirst().orElse(null);
        boolean setCountry = currentCountry != null;
        if (currentCountry != null) {
            ((ImageView) view.findViewById(R.id.iv_search_selected_country)).setImageDrawable(currentCountry.getFlag());
            String initialPsnFilter = currentCountry.getLocale();
            updateQueryHint(view, initialPsnFilter);
        }
        String selectedLocale = setCountry ? Preferences.getPsnLastCountryFilter() : Globals.DEFAULT_PSN_LOCALE;
        unCountriesFilter.add(selectedLocale);
        CountryGridAdapter adapter = new CountryGridAdapter(getActivity(), countries, unCountriesFilter);
        ExpandableGridView gridView = view.findViewById(R.id.gv_search_country_list);
        gridView.setAdapter(adapter);
        // A tap first clears the highlight of every visible grid cell, then toggles the tapped
        // one.
        gridView.setOnItemClickListener((parent, v, position, id) -> {
            for (int i = 0; i < parent.getChildCount(); i++) {
                // Reset highlights of the flag selector
                View child = parent.getChildAt(i);
                TextView countryName = child.findViewById(R.id.tv_country_grid_item_name);
                FlagsGridStateHolder holder = (FlagsGridStateHolder) countryName.getTag();
                holder.uncheck();
                child.setBackgroundColor(holder.getBackgroundColor());
            }
            TextView countryName = v.findViewById(R.id.tv_country_grid_item_name);
            FlagsGridStateHolder tappedHolder = (FlagsGridStateHolder) countryName.getTag();
            tappedHolder.setChecked(!tappedHolder.getChecked());
            // The choice is applied only when the toggle leaves the flag checked: it is saved as
            // the PSN country, shown as the selected flag, used for the PSN hint and for any shown
            // results, and the grid slides shut. Otherwise only the highlight reset above takes
            // effect.
            if (tappedHolder.getChecked()) {
                tappedHolder.check();
                v.setBackgroundResource(R.drawable.grid_selected); // Highlight the selected flag
                Preferences.setPsnLastCountryFilter(tappedHolder.getLanguage().getLocale());
                // The flag is looked up by language in the full country list; if none matches, the
                // image is set to null.
                Drawable drawable = countries.stream().filter(c -> c.getLanguage().equals(tappedHolder.getLanguage())).map(Country::getFlag).findFirst().orElse(null);
                ((ImageView)view.findViewById(R.id.iv_search_selected_country)).setImageDrawable(drawable);
                String newPsnFilter = tappedHolder.getLocale();
                updateQueryHint(view, newPsnFilter);
                // Results are re-rendered from memory, not queried again; each row picks the PSN
                // for the new locale from its map, falling back to the default locale.
                if (getAdrResults() != null) {
                    // Reload PSN so it's in the new country
                    refreshAdrSearchResult();
                }
                slideSelector(); // Hide the flag selector

            }
        });

        // The UN spinner stays hidden until a partial UN matches several numbers.
        view.findViewById(R.id.ll_search_select_un).setVisibility(View.GONE);

        // Each SearchView's inner text field gets a length filter below, so, for example, a fifth
        // UN digit is dropped and the UN listener never sees more than four digits.
        final SearchView svUN = view.findViewById(R.id.sv_search_enter_un);
        final SearchView svPSN = view.findViewById(R.id.sv_search_enter_psn);
        final SearchView svHIN = view.findViewById(R.id.sv_search_enter_hin);
        ((EditText) svUN.findViewById(R.id.search_src_text)).setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_UN_LENGTH)});
        ((EditText) svPSN.findViewById(R.id.search_src_text)).setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_PSN_LENGTH)});
        ((EditText) svHIN.findViewById(R.id.search_src_text)).setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_HIN_LENGTH)});

        // Kept because inside the anonymous listeners `this` is the listener, while SearchUNTask
        // needs the fragment.
        FragmentSearch fragmentSearch = this;
        svUN.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query){
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query){
                // Non-digit text, including the empty string left after clearing, is ignored, so
                // clearing UN leaves the other fields and the table untouched.
                if (NumberUtils.isDigits(query) && getView() != null) {
                    clearSearchView(SearchCriteriaEnum.PSN, SearchCriteriaEnum.HIN);
                    resultSetTableClear();
                    getView().findViewById(R.id.ll_search_select_un).setVisibility(View.GONE);
                    // Exactly four digits search at once; two or three digits offer matching UN
                    // numbers; a single digit does nothing. E.g. "12" fetches the UN list for "12"
                    // and shows the spinner only if that list has more than one entry.
                    if (query.length() == MAX_UN_LENGTH) {
                        new SearchUNTask(fragmentSearch, SearchCriteriaEnum.UN, query).execute();
                    } else if (query.length() > 1) {
                        final List<CharSequence> unList = new ArrayList<>(DatabaseHelper.getUnList(query));
                        // Position 0 is not handled as a choice in the listener below, so the
                        // spinner is shown only when at least one more entry exists.
                        if (unList.size() > 1) {
                            getView().findViewById(R.id.ll_search_select_un).setVisibility(View.VISIBLE);
                            Spinner spinner = getView().findViewById(R.id.s_search_un);
                            spinner.setFocusable(true);
                            spinner.setFocusableInTouchMode(true);
                            // Open the dropdown as soon as the spinner gains focus
                            spinner.setOnFocusChangeListener((v, hasFocus) -> {
                                if ( hasFocus ) {
                                    v.performClick();
                                }
                            });

                            ArrayAdapter<CharSequence> spinnerAdapter =
                                new ArrayAdapter<>(getView().getContext(), android.R.layout.simple_spinner_item, unList);
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(spinnerAdapter);
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Only selections made while the spinner has focus are
                                    // handled, so the selection a Spinner makes by itself after
                                    // setAdapter does nothing.
                                    if (getView().findViewById(R.id.s_search_un).isFocused()) {
                                        // Position 0 hides the keyboard and clears the table; a
                                        // later position writes that UN into svUN, whose listener
                                        // then searches once it holds four digits.
                                        if (position > 0) {
                                            clearSearchView(SearchCriteriaEnum.PSN, SearchCriteriaEnum.HIN);
                                            getView().findViewById(R.id.ll_search_select_un).setVisibility(View.GONE);
                                            String un = parent.getItemAtPosition(position).toString();
                                            setUnText(un);
                                        } else {
                                            Globals.hideKeyboard(getView());
                                            resultSetTableClear();
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                    }
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        svHIN.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query){
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query){
                // Empty text is ignored, so clearing HIN, including the clearing done by the other
                // fields, does not wipe the results.
                if (StringUtils.isEmpty(query) || getView() == null) {
                    return false;
                }
                clearSearchView(SearchCriteriaEnum.UN, SearchCriteriaEnum.PSN);
                resultSetTableClear();
                getView().findViewById(R.id.ll_search_select_hin).setVisibility(View.GONE);
                if (query.length() > 0) {
                    final List<CharSequence> hinList = new ArrayList<>(DatabaseHelper.getHinList(query));
                    // The first list entry is not treated as a HIN choice: two entries mean one
                    // real match at index 1, searched right away; more than two open the spinner;
                    // zero or one does nothing.
                    if (hinList.size() == 2) {
                        CharSequence hin = hinList.get(1);
                        new SearchUNTask(fragmentSearch, SearchCriteriaEnum.HIN, hin).execute();
                    } else if (hinList.size() > 2) {
                        getView().findViewById(R.id.ll_search_select_hin).setVisibility(View.VISIBLE);
                        Spinner spinner = getView().findViewById(R.id.s_search_hin);
                        spinner.setFocusable(true);
                        spinner.setFocusableInTouchMode(true);
                        // Open the dropdown as soon as the spinner gains focus
                        spinner.setOnFocusChangeListener((v, hasFocus) -> {
                            if ( hasFocus ) {
                                v.performClick();
                            }
                        });

                        ArrayAdapter<CharSequence> spinnerAdapter =
                            new ArrayAdapter<>(getView().getContext(), android.R.layout.simple_spinner_item, hinList);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(spinnerAdapter);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // As with UN, only focused selections are handled. A later
                                // position fills svHIN and starts a HIN search directly; position
                                // 0 hides the keyboard and clears the table.
                                if (getView().findViewById(R.id.s_search_hin).isFocused()) {
                                    if (position > 0) {
                                        clearSearchView(SearchCriteriaEnum.UN, SearchCriteriaEnum.PSN);
                                        String hin = parent.getItemAtPosition(position).toString();
                                        setHinText(hin);
                                        new SearchUNTask(fragmentSearch, SearchCriteriaEnum.HIN, hin).execute();
                                    } else {
                                        Globals.hideKeyboard(getView());
                                        resultSetTableClear();
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                }
                return false;
            }
        });

        svPSN.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query){
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query){
                // Empty text is ignored for the same reason as in the HIN field.
                if (StringUtils.isEmpty(query) || getView() == null) {
                    return false;
                }
                clearSearchView(SearchCriteriaEnum.UN, SearchCriteriaEnum.HIN);
                // PSN searches wait for typing to pause. The table is not cleared here, so the old
                // results stay visible until the new search finishes.
                refreshPsnDelayed(query);
                return false;
            }
        });

        return view;
    }

    /**
     * Sets the PSN field's hint from the enter_psn string in the given country's language; a null
     * view is skipped.
     */
    private void updateQueryHint(View view, String language) {
        if (view != null) {
            String hint = Preferences.getInstance().getLocalizedString(R.string.enter_psn, language);
            ((SearchView)view.findViewById(R.id.sv_search_enter_psn)).setQueryHint(hint);
        }
    }

    /**
     * Each keystroke cancels the pending search and schedules a new one 1000 ms later, so only the
     * last query of a burst runs; e.g. typing "acet" quickly searches once, for "acet".
     */
    private void refreshPsnDelayed(final String query) {
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshPsn(query);
            }
        }, 1000);
    }

    /**
     * Called on the Timer's own thread, so the task is started through runOnUiThread, since
     * AsyncTask must be executed on the UI thread. A null activity means the fragment is no longer
     * attached, and nothing runs.
     */
    private void refreshPsn(CharSequence query) {
        if (getActivity() != null && !StringUtils.isEmpty(query) && query.length() >= MIN_PSN_LENGTH) {
            getActivity().runOnUiThread(() -> new SearchUNTask(this, SearchCriteriaEnum.PSN, query).execute());
        }
    }

    /**
     * Empties the SearchViews for each criterion given and hides the UN or HIN spinner that
     * belongs with it.
     */
    private void clearSearchView(SearchCriteriaEnum ... ignoreViews) {
        if (getView() == null) {
            return;
        }
        for (SearchCriteriaEnum scEnum : ignoreViews) {
            SearchView searchView = null;
            switch (scEnum) {
                case UN:
                    searchView = getView().findViewById(R.id.sv_search_enter_un);
                    getView().findViewById(R.id.ll_search_select_un).setVisibility(View.GONE);
                    break;
                case HIN:
                    searchView = getView().findViewById(R.id.sv_search_enter_hin);
                    getView().findViewById(R.id.ll_search_select_hin).setVisibility(View.GONE);
                    break;
                case PSN:
                    searchView = getView().findViewById(R.id.sv_search_enter_psn);
                    break;
                default:
                    break;
            }
            // A field is reset only when it holds text, so an already empty field does not fire
            // its change listener again.
            if (searchView != null && !StringUtils.isEmpty(searchView.getQuery()))
                searchView.setQuery("", false);
        }
    }

    /**
     * Rebuilds the result table from adrResults, keeping only its first row before adding the new
     * ones.
     */
    private void refreshAdrSearchResult() {
        if (getView() == null) {
            return;
        }
        TableLayout tl = Utils.removeAllRowsExceptFirstRow(getView().findViewById(R.id.tl_search_adr));
        // The table and its end line are visible only when there is at least one hit; an empty
        // list shows a toast and adds no rows.
        int visibility = getAdrResults() != null && getAdrResults().size() > 0 ? View.VISIBLE : View.INVISIBLE;
        getView().findViewById(R.id.tl_search_adr).setVisibility(visibility);
        getView().findViewById(R.id.v_search_results_end_line).setVisibility(visibility);
        if (getAdrResults() != null && getAdrResults().size() == 0) {
            Toast.makeText(getContext(), R.string.search_no_results, Toast.LENGTH_LONG).show();
            return;
        }
        AtomicInteger index = new AtomicInteger();
        getAdrResults().forEach(adr -> {
            TableRow row = (TableRow)LayoutInflater.from(getContext()).inflate(R.layout.row_search_adr, null);
            ((TextView)row.findViewById(R.id.tv_search_results_un)).setText(adr.getUn1AsString());

            String currentFilterInTwoLetters = Preferences.getPsnLastCountryFilter(); //filter or user preferred
            String psn = adr.getPsnMap().get(currentFilterInTwoLetters); //filtered psn
            if (psn == null) {
                // Fall back to default PSN
                psn = adr.getPsnMap().get(Globals.DEFAULT_PSN_LOCALE);
            }
            ((TextView)row.findViewById(R.id.tv_search_results_class)).setText(adr.getClassificationCode3b());
            ((TextView)row.findViewById(R.id.tv_search_results_pg)).setText(adr.getPackingGroup4());
            ((TextView)row.findViewById(R.id.tv_search_results_labels)).setText(adr.getLabels5());
            ((TextView)row.findViewById(R.id.tv_search_results_kemler)).setText(adr.getHazardIdentificationNo20());
            ((TextView)row.findViewById(R.id.tv_search_results_psn)).setText(psn);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((TextView) row.findViewById(R.id.tv_search_results_psn)).setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD); // API 26+
            }
            // Tapping a row sets the activity's back view to HOME and opens FragmentTableA for
            // this record, adding the transaction to the back stack.
            int id = adr.getAdrId();
            row.setOnClickListener(view -> {
                FragmentManager fm = getFragmentManager();
                if (fm == null) {
                    return;
                }
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.setBackView(BackViewEnum.HOME);
                }
                fm.beginTransaction().replace(R.id.container, FragmentTableA.newInstance(id)).addToBackStack(null).commit();
            });
            // Shading alternates by main row only, and carriage rows don't count; with hits A and
            // B, A (index 0) gets selector_odd and B (index 1) selector_even.
            row.setBackgroundResource(index.get() % 2 == 1 ? R.drawable.selector_even : R.drawable.selector_odd);
            tl.addView(row);
            index.getAndIncrement();

            // A carriage note, when present, goes in its own row under the record, red when
            // getAllowed() is 0 and green otherwise.
            if (adr.getCarriage() != null) {
                TableRow rowCarriage = (TableRow)LayoutInflater.from(getContext()).inflate(R.layout.row_search_adr_footer, null);
                String carriageNumberAndComment = adr.getCarriage().getDescription();
                rowCarriage.setBackgroundResource(adr.getCarriage().getAllowed() == 0 ? R.color.red : R.color.green);
                ((TextView)rowCarriage.findViewById(R.id.tv_search_footer)).setText(carriageNumberAndComment);
                tl.addView(rowCarriage);
            }
        });
    }

    /**
     * Removes the result rows but keeps the first row; adrResults itself is left unchanged.
     */
    private void resultSetTableClear() {
        if (getView() == null) {
            return;
        }
        Utils.removeAllRowsExceptFirstRow(getView().findViewById(R.id.tl_search_adr));
    }

    /**
     * Y offset at which only the selector strip of the country list shows; set by measureSelectorY
     * and used as the closed position in slideSelector.
     */
    private float selectorY = 0.0f;
    /**
     * True while the list is collapsed, meaning the next slideSelector call opens it.
     */
    private boolean showCountries = true;
    private void measureSelectorY(View countryList) {
        // The offset is in pixels, since getDimension returns pixels. For example, a 600 px list
        // with a 120 px selector dimension gives Y = -480.
        selectorY = -countryList.getHeight();
        selectorY = selectorY + getResources().getDimension(R.dimen.country_selector_height);
        // The list has just been placed in its collapsed position, so the slider state and arrow
        // are reset to match.
        countryList.setY(selectorY);
        resetSlider();
    }

    private void resetSlider() {
        if (getView() == null) {
            return;
        }
        ((ImageView)getView().findViewById(R.id.iv_search_expand_more)).setImageResource(R.drawable.ic_expand_more);
        showCountries = true;
    }

    /**
     * Animates translationY to 0 to open or to selectorY to close, over 200 ms with deceleration,
     * then flips the state and the arrow icon. Before the first measurement selectorY is 0, so
     * closing leaves the list where it is.
     */
    private void slideSelector() {
        if (getView() == null) {
            return;
        }
        ObjectAnimator slide = ObjectAnimator.ofFloat(getView().findViewById(R.id.ll_search_country_list), "translationY",
            showCountries ? 0 : selectorY);
        slide.setInterpolator(new DecelerateInterpolator());
        slide.setDuration(200);
        slide.start();
        showCountries = !showCountries;
        ((ImageView)getView().findViewById(R.id.iv_search_expand_more))
            .setImageResource(showCountries ? R.drawable.ic_expand_more : R.drawable.ic_expand_less);
    }

    /**
     * Runs one database search for a criterion and value, stores the hits in the fragment and
     * redraws the table. The fragment is held through a WeakReference and each of the three steps
     * checks it, so a task that outlives the fragment or its view does nothing.
     */
    private static class SearchUNTask extends AsyncTask<String, Integer, Long> {
        private final WeakReference<FragmentSearch> fragmentReference;
        private final SearchCriteriaEnum searchCriteria;
        private final CharSequence searchValue;

        SearchUNTask(FragmentSearch fragment, SearchCriteriaEnum searchCriteria, CharSequence searchValue){
            this.fragmentReference = new WeakReference<>(fragment);
            this.searchCriteria = searchCriteria;
            this.searchValue = searchValue;
        }

        @Override
        protected void onPreExecute() {
            FragmentSearch fragment = fragmentReference.get();
            // The progress indicator and keyboard hiding happen only for a usable fragment and a
            // non-null value.
            if (fragment == null || fragment.isRemoving() || searchValue == null || fragment.getView() == null) {
                return;
            }
            Globals.hideKeyboard(fragment.getView());
            fragment.getView().findViewById(R.id.ll_search_progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected Long doInBackground(String ... dummy) {
            final FragmentSearch fragmentSearch = fragmentReference.get();
            if (fragmentSearch == null || fragmentSearch.isRemoving()) {
                return -1L;
            }
            switch (searchCriteria) {
                case UN:
                    if (NumberUtils.isDigits(searchValue.toString())) {
                        fragmentSearch.setAdrResults(DatabaseHelper.getByUn(NumberUtils.toInt(searchValue.toString())));
                    } else {
                        return -1L;
                    }
                    break;
                case HIN:
                    if (!StringUtils.isEmpty(searchValue)) {
                        fragmentSearch.setAdrResults(DatabaseHelper.getByHin(searchValue));
                    } else {
                        return -1L;
                    }
                    break;
                case PSN:
                    if (!StringUtils.isEmpty(searchValue) && searchValue.length() >= MIN_PSN_LENGTH) {
                        // PSN matches use the country locale saved from the flag grid at the
                        // moment the task runs, not when it was scheduled.
                        fragmentSearch.setAdrResults(DatabaseHelper.getByPsn(searchValue, Preferences.getPsnLastCountryFilter()));
                    } else {
                        return -1L;
                    }
                    break;
                default:
                    break;
            }

            return 1L;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Back on the UI thread, the table is rebuilt from adrResults and the progress
            // indicator shown in onPreExecute is hidden.
            FragmentSearch fragment = fragmentReference.get();
            if(fragment == null || fragment.getView() == null || fragment.isRemoving()) {
                return;
            }
            fragment.refreshAdrSearchResult();
            fragment.getView().findViewById(R.id.ll_search_progress).setVisibility(View.GONE);
        }
    }
}
