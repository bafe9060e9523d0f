/*
 * Shows two independent lookups on one screen: a spinner of restriction codes that fills a table
 * of transport modes with green or red A–E icons, and a sliding grid of country flags whose choice
 * loads that country's tunnels into a second table. The restriction table is built synchronously
 * from DatabaseHelper, while tunnel rows are fetched by SearchTunnelsTask, which stores them in
 * tunnelsList before refreshTunnelsSearchResult draws them on the main thread. The country panel's
 * slide state lives in showCountries and selectorY: measureSelectorY must run after layout to
 * compute the hidden offset, and slideSelector toggles between that offset and zero.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.eltanix.adrtool2021.commons.Globals;
import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.commons.Utils;
import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.grid.CountryGridAdapter;
import com.eltanix.adrtool2021.grid.FlagsGridStateHolder;
import com.eltanix.adrtool2021.models.Country;
import com.eltanix.adrtool2021.models.Tunnel;
import com.eltanix.adrtool2021.models.TunnelRestrictions;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentTunnels extends Fragment {
	private final static Logger log = LoggerFactory.getLogger(FragmentTunnels.class);
	/**
	 * Argument key under which newInstance stores the restriction to preselect; onCreateView reads
	 * it back from the same key.
	 */
	private final static String TUNNEL_RESTRICTION = "tunnel_restriction";

	/**
	 * Written by SearchTunnelsTask on its background thread and read by refreshTunnelsSearchResult
	 * after onPostExecute; null until a search with a non-empty value has run.
	 */
	private List<Tunnel> tunnelsList;

	/**
	 * True while the country list is in its collapsed position with the expand-more icon;
	 * slideSelector flips it on each call and resetSlider forces it back to true.
	 */
	private boolean showCountries = true;
	/**
	 * Translation that hides the country list; it stays 0 until measureSelectorY runs, so a slide
	 * before the first layout pass animates between 0 and 0.
	 */
	private float selectorY = 0;

	public List<Tunnel> getTunnelsList() {
		return tunnelsList;
	}

	public void setTunnelsList(List<Tunnel> tunnelsList) {
		this.tunnelsList = tunnelsList;
	}

	public static FragmentTunnels newInstance(){
		FragmentTunnels fragment = new FragmentTunnels();
		return fragment;
	}

	/**
	 * A null restriction is stored as is; onCreateView then skips the preselection.
	 */
	public static FragmentTunnels newInstance(String selectRestriction){
		FragmentTunnels fragment = new FragmentTunnels();
		Bundle args = new Bundle();
		args.putString(TUNNEL_RESTRICTION, selectRestriction);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-registers the one-shot layout listener so the hidden offset is measured again for the
		// list height of the new configuration.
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
			ViewTreeObserver observer = getView().findViewById(R.id.ll_country_list).getViewTreeObserver();
			if (observer.isAlive()) {
				// Height is only known after a layout pass, so measuring waits for it; the
				// listener removes itself so each registration measures once.
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
					@Override
					public void onGlobalLayout(){
						if (getView() != null) {
							View view = getView().findViewById(R.id.ll_country_list);
							ViewTreeObserver observer = view.getViewTreeObserver();
							observer.removeOnGlobalLayoutListener(this);
							measureSelectorY(view);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_tunnels, container, false);

		final Spinner restrictions = view.findViewById(R.id.spinner_tunnel_restriction);
		restrictions.setFocusable(true);
		restrictions.setFocusableInTouchMode(true);
		// Gaining focus opens the dropdown, so focus navigation that lands on the spinner shows
		// the choices straight away.
		restrictions.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				v.performClick();
			}
		});

		final ArrayAdapter<String> restrictionsAdapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item,
				DatabaseHelper.getTunnelsRestrictionsList());
		restrictionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		restrictions.setAdapter(restrictionsAdapter);

		Bundle args = getArguments();
		if (args != null) {
			String selectRestriction = args.getString(TUNNEL_RESTRICTION);
			if (selectRestriction != null) {
				// ArrayAdapter.getPosition returns -1 when the stored value is not among the
				// adapter's items.
				restrictions.setSelection(restrictionsAdapter.getPosition(selectRestriction));
			}
		}

		restrictions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
				// Position 0 counts as no restriction chosen, so the table is cleared instead of
				// queried.
				if (index > 0) {
					String tunnelRestriction = restrictions.getSelectedItem().toString();
					refreshRestrictionsTable(tunnelRestriction);
				} else {
					emptyRestrictionsTable();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		view.findViewById(R.id.ll_country_select).setOnClickListener((v) -> slideSelector());

		Set<String> tunnelsCountries = Preferences.getInstance().getTunnelsCountries();
		Set<String> checkedLocales = new HashSet<>();

		final List<Country> countries = Preferences.getInstance().deserializeCountryList(false, true, false, false, tunnelsCountries);
		// The saved locale is matched case-insensitively; with no match no flag is shown and the
		// grid marks the default locale instead.
		Country selectedCountry = countries.stream()
				.filter(c -> c.getLocale().equalsIgnoreCase(Preferences.getTunnelLastCountryFilter())).findFirst().orElse(null);
		final boolean userSelectedCountry = selectedCountry != null;
		if (userSelectedCountry) {
			((ImageView)view.findViewById(R.id.iv_country_selected_country))
					.setImageDrawable(selectedCountry.getFlag());
		}

		// The set holds exactly one locale, which the adapter shows as the checked cell.
		checkedLocales.add(userSelectedCountry ? Preferences.getTunnelLastCountryFilter() : Globals.DEFAULT_TUNNEL_LOCALE);

		CountryGridAdapter adapter = new CountryGridAdapter(getActivity(), countries, checkedLocales);

		GridView countryGrid = view.findViewById(R.id.gv_filter_countries);
		countryGrid.setAdapter(adapter);

		countryGrid.setOnItemClickListener((adapterView, itemView, position, id) -> {
			// Clears the state and background of every child the grid currently holds, so at most
			// one visible cell stays highlighted after the tap.
			for (int ix = 0; ix < adapterView.getChildCount(); ix++) {
				View item = adapterView.getChildAt(ix);
				TextView countryName = item.findViewById(R.id.tv_country_grid_item_name);
				FlagsGridStateHolder state = (FlagsGridStateHolder) countryName.getTag();
				state.uncheck();
				item.setBackgroundColor(state.getBackgroundColor());
			}

			TextView countryName = itemView.findViewById(R.id.tv_country_grid_item_name);
			FlagsGridStateHolder state = (FlagsGridStateHolder) countryName.getTag();
			state.setChecked(!state.getChecked());
			if (state.getChecked()) {
				state.check();
				itemView.setBackgroundResource(R.drawable.grid_selected);

				// Old rows are cleared before the async load starts; the locale is saved so the
				// next onCreateView reselects this country, then the flag is shown and the list
				// slides.
				resultSetTableClear();
				new SearchTunnelsTask(this, state.getLanguage().getISO()).execute();
				Preferences.setTunnelLastCountryFilter(state.getLanguage().getLocale());
				// The flag is found by language; when no country matches, null clears the image.
				Drawable flag = countries.stream().filter(c -> c.getLanguage().equals(state.getLanguage())).map(Country::getFlag).findFirst().orElse(null);
				((ImageView)view.findViewById(R.id.iv_country_selected_country)).setImageDrawable(flag);
				slideSelector();
			} else {
				state.uncheck();
				itemView.setBackgroundColor(state.getBackgroundColor());
			}
		});

		resultSetTableClear();
		if (userSelectedCountry) {
			// Restores the last chosen country's results when the screen is recreated.
			new SearchTunnelsTask(this, selectedCountry.getIso()).execute();
		}
		return view;
	}

	/**
	 * Also hides the bottom border, which refreshRestrictionsTable shows again only when rows were
	 * added.
	 */
	private void emptyRestrictionsTable() {
		if (getView() != null) {
			TableLayout restrictionsTable = getView().findViewById(R.id.tl_tunnels_restrictions_data);
			Utils.removeAllRows(restrictionsTable);

			View borderBottom = getView().findViewById(R.id.v_tunnels_restrictions_data_border_bottom);
			borderBottom.setVisibility(View.INVISIBLE);
		}
	}

	private void refreshRestrictionsTable(String tunnelRestriction) {
		// Clearing first keeps rows from a previous restriction from piling up.
		emptyRestrictionsTable();

		List<TunnelRestrictions> restrictions = DatabaseHelper.getTunnelsRestrictions(tunnelRestriction);

		if (getView() != null && Objects.nonNull(restrictions) && restrictions.size() > 0) {
			TableLayout restrictionsTable = getView().findViewById(R.id.tl_tunnels_restrictions_data);

			AtomicInteger rowCounter = new AtomicInteger();

			restrictions.forEach(r -> {
				// Entries with a null A flag are skipped entirely, yet they still count toward
				// restrictionCount below.
				if (r.getA() == null) return;

				TableRow tr = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.row_tunnels_restrictions, null);
				CharSequence modeOfTransport;
				switch (r.getModeOfTransport()) {
					case PACKAGES:
						modeOfTransport = getText(R.string.tunnel_packages);
						break;
					case TANKS:
						modeOfTransport = getText(R.string.tunnel_tanks);
						break;
					case BULK:
						modeOfTransport = getText(R.string.tunnel_bulk);
						break;
					default:
						modeOfTransport = "";
				}

				// Example: two TANKS entries give the label "tanks text\n(description)" on each
				// row, while a lone BULK entry keeps the plain label.
				long restrictionCount = restrictions.stream().filter(other -> other.getModeOfTransport() == r.getModeOfTransport()).count();
				if (restrictionCount > 1) {
					modeOfTransport = String.format("%s\n(%s)", modeOfTransport, r.getTunnelRestrictionDesc());
				}

				TextView tvModeOfTransport = tr.findViewById(R.id.tunnelRestrictionLabel);
				tvModeOfTransport.setText(modeOfTransport);

				// Each category A to E gets a green icon when its flag is true and a red one when
				// false.
				if (r.getA()) {
					ImageView icA = tr.findViewById(R.id.tunnelCategoryA);
					icA.setImageResource(R.drawable.ic_traffic_light_green);
				} else {
					ImageView icA = tr.findViewById(R.id.tunnelCategoryA);
					icA.setImageResource(R.drawable.ic_traffic_light_red);
				}

				if (r.getB()) {
					ImageView icB = tr.findViewById(R.id.tunnelCategoryB);
					icB.setImageResource(R.drawable.ic_traffic_light_green);
				} else {
					ImageView icB = tr.findViewById(R.id.tunnelCategoryB);
					icB.setImageResource(R.drawable.ic_traffic_light_red);
				}

				if (r.getC()) {
					ImageView icC = tr.findViewById(R.id.tunnelCategoryC);
					icC.setImageResource(R.drawable.ic_traffic_light_green);
				} else {
					ImageView icC = tr.findViewById(R.id.tunnelCategoryC);
					icC.setImageResource(R.drawable.ic_traffic_light_red);
				}

				if (r.getD()) {
					ImageView icD = tr.findViewById(R.id.tunnelCategoryD);
					icD.setImageResource(R.drawable.ic_traffic_light_green);
				} else {
					ImageView icD = tr.findViewById(R.id.tunnelCategoryD);
					icD.setImageResource(R.drawable.ic_traffic_light_red);
				}

				if (r.getE()) {
					ImageView icE = tr.findViewById(R.id.tunnelCategoryE);
					icE.setImageResource(R.drawable.ic_traffic_light_green);
				} else {
					ImageView icE = tr.findViewById(R.id.tunnelCategoryE);
					icE.setImageResource(R.drawable.ic_traffic_light_red);
				}

				// Only rows actually added advance the counter, so skipped entries leave the
				// alternation intact: index 0 gets selector_odd, index 1 selector_even.
				boolean even = rowCounter.get() % 2 == 1;
				tr.setBackgroundResource(even ? R.drawable.selector_even : R.drawable.selector_odd);

				restrictionsTable.addView(tr);
				rowCounter.getAndIncrement();
			});

			View borderBottom = getView().findViewById(R.id.v_tunnels_restrictions_data_border_bottom);
			borderBottom.setVisibility(rowCounter.get() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Static with a weak reference so a pending task does not hold the fragment alive; each
	 * callback checks that the fragment still exists and is not being removed.
	 */
	private static class SearchTunnelsTask extends AsyncTask<String, Integer, Long> {
		private WeakReference<FragmentTunnels> fragmentReference;
		private final String searchValue;

		SearchTunnelsTask(FragmentTunnels fragment, String searchValue) {
			this.fragmentReference = new WeakReference<>(fragment);
			this.searchValue = searchValue;
		}

		@Override
		protected void onPreExecute() {
			FragmentTunnels fragment = fragmentReference.get();
			if (fragment != null && !fragment.isRemoving()) {
				// The progress view is shown only when there is a value to search for.
				if (searchValue != null && fragment.getView() != null) {
					View progress = fragment.getView().findViewById(R.id.ll_progress);
					progress.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected Long doInBackground(String ... params) {
			Long resultCode = -1L;
			FragmentTunnels fragment = fragmentReference.get();
			if (fragment != null && !fragment.isRemoving()) {
				// A null or empty value leaves tunnelsList untouched and returns -1; otherwise the
				// list is replaced and 1 is returned.
				if (!StringUtils.isEmpty(searchValue)) {
					fragment.setTunnelsList(DatabaseHelper.getTunnels(searchValue));
					return 1L;
				}
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Long resultCode) {
			FragmentTunnels fragment = fragmentReference.get();
			if (fragment != null && fragment.getView() != null && !fragment.isRemoving()) {
				// Runs on the main thread, so the table can be rebuilt from tunnelsList before the
				// progress view is hidden.
				fragment.refreshTunnelsSearchResult();
				View progress = fragment.getView().findViewById(R.id.ll_progress);
				progress.setVisibility(View.GONE);
			}
		}
	}

	private void refreshTunnelsSearchResult() {
		if (getView() == null) {
			return;
		}
		TableLayout tunnelRuleTable = getView().findViewById(R.id.tl_tunnels_search);

		// Keeps the first row of the table and drops every later one before the new rows are
		// added.
		tunnelRuleTable = Utils.removeAllRowsExceptFirstRow(tunnelRuleTable);

		if (getTunnelsList() != null) {
			// An empty result shows a toast and leaves only the first row; a null list draws
			// nothing and shows no message.
			if (getTunnelsList().size() == 0) {
				Toast.makeText(getContext(), R.string.search_no_results, Toast.LENGTH_LONG).show();
				return;
			}

			AtomicInteger rowNumber = new AtomicInteger();

			TableLayout finalTunnelRuleTable = tunnelRuleTable;
			getTunnelsList().forEach(tunnel -> {
				TableRow tr = (TableRow) LayoutInflater.from(getContext())
						.inflate(R.layout.row_tunnels_search, null);
				TableRow trRemarks = (TableRow) LayoutInflater.from(getContext())
						.inflate(R.layout.row_tunnels_search_remarks, null);
				TextView localisation = tr.findViewById(R.id.tvTunnelLocalisation);
				localisation.setText(tunnel.getLocalisation());

				TextView tvTunnel = tr.findViewById(R.id.tvTunnel);
				tvTunnel.setText(tunnel.getTunnel());
				TextView adrCategory = tr.findViewById(R.id.tvTunnelAdrCategory);
				adrCategory.setText(tunnel.getTunnelCategoryAdr());

				TextView tvRemarks = trRemarks.findViewById(R.id.tvTunnelRemarks);
				tvRemarks.setText(tunnel.getRemarks());

				// A link is set up only for a non-empty address, with the http prefix added by
				// Utils; tapping opens the viewer, and any failure while styling is logged,
				// leaving the text plain.
				if (!StringUtils.isEmpty(tunnel.getWww())) {
					String url = Utils.addHttpPrefix(tunnel.getWww());
					try {
						tvTunnel.setMovementMethod(LinkMovementMethod.getInstance());
						tvTunnel.setOnClickListener(view -> {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);
						});
						tvTunnel.setTextColor(getResources().getColor(R.color.brown));
						tvTunnel.setPaintFlags(tvTunnel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					} catch (Exception e) {
						log.warn("error parsing url {}", url);
					}
				}

				boolean hasRemarks = !StringUtils.isEmpty(tunnel.getRemarks());
				// A tunnel followed by a remark row always gets the row_odd colour, while its
				// remark row takes the alternating selector.
				boolean even = rowNumber.get() % 2 == 1;
				if (even) {
					tr.setBackgroundResource(hasRemarks ? R.color.row_odd : R.drawable.selector_even);
					trRemarks.setBackgroundResource(R.drawable.selector_even);
				} else {
					tr.setBackgroundResource(hasRemarks ? R.color.row_odd : R.drawable.selector_odd);
					trRemarks.setBackgroundResource(R.drawable.selector_odd);
				}
				finalTunnelRuleTable.addView(tr);
				if (hasRemarks) {
					finalTunnelRuleTable.addView(trRemarks);
				}
				// The counter advances once per tunnel, not per table row, so remark rows do not
				// shift the alternation.
				rowNumber.getAndIncrement();
			});
		}
	}

	private void resultSetTableClear() {
		if (getView() != null) {
			TableLayout table = getView().findViewById(R.id.tl_tunnels_search);
			// Leaves the first row in place, the same as refreshTunnelsSearchResult does.
			Utils.removeAllRowsExceptFirstRow(table);
		}
	}

	private void measureSelectorY(View view) {
		float height = view.getHeight();
		// Example: a list 600 px high with a selector dimension of 48 px gives selectorY = -552.
		selectorY = -height + getResources().getDimension(R.dimen.country_selector_height);
		view.setY(selectorY);

		// After repositioning, the icon and flag are reset to the collapsed state to match.
		resetSlider();
	}

	private void resetSlider() {
		if (getView() != null) {
			ImageView showMore = getView().findViewById(R.id.iv_country_expand_more);
			showMore.setImageResource(R.drawable.ic_expand_more);
			showCountries = true;
		}
	}

	private void slideSelector() {
		if (getView() != null) {
			LinearLayout list = getView().findViewById(R.id.ll_country_list);
			// When showCountries is true the list animates to translation 0, fully in view;
			// otherwise back to selectorY, over 200 ms with deceleration.
			ObjectAnimator animator = ObjectAnimator.ofFloat(list,
					"translationY", showCountries ? 0 : selectorY);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.setDuration(200);
			animator.start();
			// The flag flips as soon as the animation starts, so a quick second tap reverses the
			// direction.
			showCountries = !showCountries;

			ImageView showMore = getView().findViewById(R.id.iv_country_expand_more);
			showMore.setImageResource(showCountries ? R.drawable.ic_expand_more : R.drawable.ic_expand_less);
		}
	}
}
