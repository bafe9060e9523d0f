/*
 * Builds the settings screen and saves each change the moment the user makes it. Two checkboxes
 * write flags straight into Preferences. A language radio group, labelled with ISO code and flag,
 * switches the locale and rebuilds the activity. A view-type group stores a TableAViewEnum. A
 * country grid toggles locales in a set that is written back after every click. attachBaseContext
 * applies the stored language before onCreate inflates anything, so every label is built in that
 * language.
 */
package com.eltanix.adrtool2021;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.eltanix.adrtool2021.commons.CountryResourceReader;
import com.eltanix.adrtool2021.commons.Globals;
import com.eltanix.adrtool2021.commons.LocaleHelper;
import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.enums.LanguageEnum;
import com.eltanix.adrtool2021.enums.TableAViewEnum;
import com.eltanix.adrtool2021.grid.CountryGridAdapter;
import com.eltanix.adrtool2021.grid.FlagsGridStateHolder;
import com.eltanix.adrtool2021.models.Country;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity holds no fields of its own; all state lives in Preferences, LocaleHelper and the
 * views, so a recreate() loses nothing.
 */
public class SettingsActivity extends AppCompatActivity {

	private static final Logger log = LoggerFactory.getLogger(SettingsActivity.class);

	@Override
	protected void attachBaseContext(Context context) {

		// Runs before onCreate, so setContentView later resolves strings against this locale;
		// recreate() passes through here again after a language switch.
		super.attachBaseContext(LocaleHelper.setLocale(context, LocaleHelper.getLanguage()));
		log.debug("attachBaseContext");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		ActionBar actionBar = getSupportActionBar();

		// With no action bar in the theme, all of the bar setup is skipped and the screen still
		// works, without the back indicator.
		if (actionBar != null) {

			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayUseLogoEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

			getSupportActionBar().setBackgroundDrawable(AppCompatResources.getDrawable(this, R.drawable.layout_rounded_actionbar));
		}

		CheckBox cbMergeTransport = findViewById(R.id.cb_settings_merge_transport);
		// The box is checked before its listener is attached, so showing the saved value does not
		// write it back.
		cbMergeTransport.setChecked(Preferences.isMergeTransportActive());
		cbMergeTransport.setOnCheckedChangeListener((buttonView, isChecked) -> {

			Preferences.setMergeTransportActive(isChecked);
		});

		CheckBox cbTransportNote = findViewById(R.id.cb_settings_transport_note);
		cbTransportNote.setChecked(Preferences.isTransportNoteActive());
		cbTransportNote.setOnCheckedChangeListener((buttonView, isChecked) -> {

			Preferences.setTransportNoteActive(isChecked);
		});

		// γλώσσα
		RadioGroup rgLanguage = findViewById(R.id.rg_settings_language);
		CountryResourceReader countryResourceReader = CountryResourceReader.getInstance();
		// Children that are not RadioButtons, such as dividers, are skipped; each RadioButton must
		// carry a locale string tag that LanguageEnum.fromLocaleString resolves.
		for (int i = 0, count = rgLanguage.getChildCount(); i < count; i++) {

			View view = rgLanguage.getChildAt(i);
			if (view instanceof RadioButton){

				RadioButton radioButton = (RadioButton) view;
				LanguageEnum radioButtonLanguage = LanguageEnum.fromLocaleString(radioButton.getTag().toString());

				// For example, if getISO() gives "DE" and the button text is "Deutsch", the label
				// becomes "  [ DE ]  Deutsch".
				radioButton
					.setText(String.format("  [ %s ]  %s", radioButtonLanguage.getISO(), radioButton.getText().toString()));

				// The first CountryResourceReader entry with the same language supplies the
				// start-side flag; if none matches, the button keeps no icon.
				countryResourceReader.getResources().stream(). filter(countryResources ->
					countryResources.getLanguage().equals(radioButtonLanguage)). findFirst().ifPresent(countryResources -> {

					Drawable drawable = countryResources.getFlag();
					radioButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				});

				radioButton.setEnabled(true);
			}
		}

		// An unresolved stored language falls back to GB. GB has no case below, so the default
		// branch checks the English button.
		LanguageEnum userLanguage = LanguageEnum.fromLocaleString(LocaleHelper.getLanguage());
		if (userLanguage == null) {

			userLanguage = LanguageEnum.GB;
		}

		// The saved language's button is checked before the change listener is attached. Otherwise
		// this setChecked would fire the listener, set the locale and call recreate(), and the
		// rebuilt screen would do the same again.
		switch (userLanguage) {

			case HR:
				((RadioButton) findViewById(R.id.rb_language_hr)).setChecked(true);
				break;
			case SI:
				((RadioButton) findViewById(R.id.rb_language_sl)).setChecked(true);
                break;
			case HU:
				((RadioButton) findViewById(R.id.rb_language_hu)).setChecked(true);
				break;
			case CZ:
				((RadioButton) findViewById(R.id.rb_language_cz)).setChecked(true);
				break;
			case SK:
				((RadioButton) findViewById(R.id.rb_language_sk)).setChecked(true);
				break;
			case BG:
				((RadioButton) findViewById(R.id.rb_language_bg)).setChecked(true);
				break;
			case RO:
				((RadioButton) findViewById(R.id.rb_language_ro)).setChecked(true);
				break;
			case NO:
				((RadioButton) findViewById(R.id.rb_language_no)).setChecked(true);
				break;
			case SE:
				((RadioButton) findViewById(R.id.rb_language_sv)).setChecked(true);
				break;
			case FI:
				((RadioButton) findViewById(R.id.rb_language_fi)).setChecked(true);
				break;
			case TR:
				((RadioButton) findViewById(R.id.rb_language_tr)).setChecked(true);
				break;
			case NL:
				((RadioButton) findViewById(R.id.rb_language_nl)).setChecked(true);
				break;
			case DE:
				((RadioButton) findViewById(R.id.rb_language_de)).setChecked(true);
				break;
			case FR:
				((RadioButton) findViewById(R.id.rb_language_fr)).setChecked(true);
				break;
			case DK:
				((RadioButton) findViewById(R.id.rb_language_da)).setChecked(true);
				break;
			case RU:
				((RadioButton) findViewById(R.id.rb_language_ru)).setChecked(true);
				break;
			case PL:
				((RadioButton) findViewById(R.id.rb_language_pl)).setChecked(true);
				break;
			case IT:
				((RadioButton) findViewById(R.id.rb_language_it)).setChecked(true);
				break;
			case ES:
				((RadioButton) findViewById(R.id.rb_language_es)).setChecked(true);
				break;
			case PT:
				((RadioButton) findViewById(R.id.rb_language_pt)).setChecked(true);
				break;
			case GR:
				((RadioButton) findViewById(R.id.rb_language_el)).setChecked(true);
				break;
			case EE:
				((RadioButton) findViewById(R.id.rb_language_et)).setChecked(true);
				break;
			case LV:
				((RadioButton) findViewById(R.id.rb_language_lv)).setChecked(true);
				break;
			case LT:
				((RadioButton) findViewById(R.id.rb_language_lt)).setChecked(true);
				break;
			case TH:
				((RadioButton) findViewById(R.id.rb_language_th)).setChecked(true);
				break;
			case IS:
				((RadioButton) findViewById(R.id.rb_language_is)).setChecked(true);
				break;
			case UA:
				((RadioButton) findViewById(R.id.rb_language_ua)).setChecked(true);
				break;
			default:
				((RadioButton) findViewById(R.id.rb_language_en)).setChecked(true);
		}

		// αλλαγή γλώσσας και επαναδημιουργία της activity
		rgLanguage.setOnCheckedChangeListener((radioGroup, checkedId) -> {

			// The newly checked button's tag names the language; if it resolves to nothing, GB's
			// locale is used instead.
			LanguageEnum selectedLanguage =
				LanguageEnum.fromLocaleString(findViewById(checkedId).getTag().toString());

			if (selectedLanguage != null) {

				LocaleHelper.setLocale(this, selectedLanguage.getLocale());
			}
			else {

				LocaleHelper.setLocale(this, LanguageEnum.GB.getLocale());
			}

			// Rebuilds the activity so attachBaseContext and onCreate run again and every text on
			// the screen reloads in the new language.
			recreate();
		});

		// τύπος προβολής
		RadioGroup rgViewType = findViewById(R.id.rg_settings_view_type);
		for (int i = 0, count = rgViewType.getChildCount(); i < count; i++){

			View view = rgViewType.getChildAt(i);
			if (view instanceof RadioButton){

				RadioButton radioButton = (RadioButton) view;

				radioButton.setEnabled(true);
			}
		}

		// ρυθμίζουμε το checked ανάλογα με την επιλογή
		switch (Preferences.getInstance().getViewType()){

			// As with language, the saved view type is shown before the listener at the end is
			// attached, so this does not save it again.
			case TABLE_VIEW_TABLE:
				((RadioButton)findViewById(R.id.rb_settings_view_table)).setChecked(true);
				break;

			case TABLE_VIEW_SIMPLIFIED_DRIVER:
				((RadioButton)findViewById(R.id.rb_settings_view_simplified_driver)).setChecked(true);
				break;

			case TABLE_VIEW_SIMPLIFIED_INCIDENT:
				((RadioButton)findViewById(R.id.rb_settings_view_simplified_incident)).setChecked(true);
				break;

			// Covers TABLE_VIEW_SIMPLIFIED and any other value the enum may hold.
			default:
				((RadioButton)findViewById(R.id.rb_settings_view_simplified)).setChecked(true);
		}

		rgViewType.setOnCheckedChangeListener((radioGroup, checkedId) -> {

			// Any id not listed here, including rb_settings_view_simplified, saves
			// TABLE_VIEW_SIMPLIFIED.
			switch (checkedId) {

				case R.id.rb_settings_view_table:
					Preferences.getInstance().setViewType(TableAViewEnum.TABLE_VIEW_TABLE);
					break;

				case R.id.rb_settings_view_simplified_driver:
					Preferences.getInstance().setViewType(TableAViewEnum.TABLE_VIEW_SIMPLIFIED_DRIVER);
					break;

				case R.id.rb_settings_view_simplified_incident:
					Preferences.getInstance().setViewType(TableAViewEnum.TABLE_VIEW_SIMPLIFIED_INCIDENT);
					break;

				default:
					Preferences.getInstance().setViewType(TableAViewEnum.TABLE_VIEW_SIMPLIFIED);
			}
		});

		// χώρες
		List<Country> availableCountries = Preferences.getInstance().deserializeCountryList(
				true, false, false, false, null);
		// Clicks below add to and remove from this copy, and it is then saved back as a whole. A
		// copy, because a change made in place to the set SharedPreferences holds looks unchanged
		// to the save, which then never writes it to the file.
		Set<String>adrSelectedCountries = new HashSet<>(Preferences.getInstance().getPsnCountries());
		// The adapter and the click handler below get the same set instance, so both work on one
		// selection.
		CountryGridAdapter countryGridAdapter = new CountryGridAdapter(SettingsActivity.this, availableCountries,
				adrSelectedCountries);

		GridView gvCountries = findViewById(R.id.gv_settings_countries);
		gvCountries.setAdapter(countryGridAdapter);

		gvCountries.setOnItemClickListener((parent, view, position, id) -> {

			TextView textView = view.findViewById(R.id.tv_country_grid_item_name);
			// Each cell's state holder rides on its name view's tag; the handler reads and changes
			// the cell only through it.
			FlagsGridStateHolder flagsGridStateHolder = (FlagsGridStateHolder) textView.getTag();
			Context context = view.getContext();
			// The checked colour is set on every click, even on the default country, before the
			// early return below.
			flagsGridStateHolder.setCheckedColor(ContextCompat.getColor(context, R.color.select));

			// Clicking the default country changes nothing and saves nothing, so that locale can
			// never be removed from the selection.
			if (flagsGridStateHolder.getLocale().equalsIgnoreCase(Globals.DEFAULT_PSN_LOCALE)) {

				// η προεπιλεγμένη χώρα δεν μπορεί να αφαιρεθεί
				return;
			}

			// toggle
			flagsGridStateHolder.setChecked(!flagsGridStateHolder.getChecked());

			// After the toggle, getChecked() returns the new state: true means the cell was just
			// selected.
			if (flagsGridStateHolder.getChecked()){

				// προσθέτουμε / κάνουμε check το κελί

				// προσθήκη στις θεσπισμένες χώρες
				adrSelectedCountries.add(flagsGridStateHolder.getLocale());

				// αλλαγή στο επιλεγμένο
				flagsGridStateHolder.check();

				// Selected cells get the grid_selected drawable; unselected ones go back to the
				// holder's own background colour.
				view.setBackgroundResource(R.drawable.grid_selected);
			}
			else{
				// αφαίρεση του κελιού

				// αφαίρεση από τις θεσπισμένες χώρες
				adrSelectedCountries.remove(flagsGridStateHolder.getLocale());
				// If the removed country is the last-used filter, the filter is reset to the
				// default. For example, removing the filtered country leaves the filter on
				// DEFAULT_PSN_LOCALE rather than on a country that is no longer selected.
				if (Preferences.getPsnLastCountryFilter().equalsIgnoreCase(flagsGridStateHolder.getLocale())) {

					// θέτουμε την προεπιλεγμένη χώρα στο φίλτρο
					Preferences.setPsnLastCountryFilter(Globals.DEFAULT_PSN_LOCALE);
				}

				// αλλαγή στο μη επιλεγμένο
				flagsGridStateHolder.uncheck();

				view.setBackgroundColor(flagsGridStateHolder.getBackgroundColor());
			}

			// The whole set is saved after every add or remove, so closing the screen at any point
			// keeps every click made so far.
			Preferences.getInstance().setPsnCountries(adrSelectedCountries);
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	// κλήση όταν ο χρήστης επιλέγει ένα στοιχείο από το action bar.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The home item opens MainActivity as a new activity; this activity is not finished here.
		if (id == R.id.action_home) {

			startActivity(new Intent(this, MainActivity.class));
			return true;
		}

		// Other ids, such as the back indicator set up in onCreate, are handled by the superclass.
		return super.onOptionsItemSelected(item);
	}
}
