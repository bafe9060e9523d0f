/*
 * Binds countries to grid cells showing the ISO code and the flag. A cell is marked selected when
 * the country's locale matches one of the given locales, ignoring case, and disabled countries are
 * dimmed and shown with a lock. Each call builds a new FlagsGridStateHolder for the cell and
 * leaves it as the tag of the name view, where its checked state can be read back.
 */
package com.eltanix.adrtool2021.grid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.commons.Globals;
import com.eltanix.adrtool2021.models.Country;

import java.util.List;
import java.util.Set;

public class CountryGridAdapter extends ArrayAdapter<Country> {
    private final Activity context;
    private final List<Country> list;
    /**
     * Locales of the selected countries; null means that no country is selected.
     */
    private final Set<String> psnCountries;
    private static class ViewHolder {
        protected TextView name;
        protected ImageView flag;
    }

    public CountryGridAdapter(Activity context,
                              List<Country> list, Set<String> psnCountries) {
        super(context, R.layout.country_grid_item, list);
        this.context = context;
        this.list = list;
        this.psnCountries = psnCountries;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        // Views are inflated and looked up only for a new cell; a recycled cell keeps its
        // ViewHolder in its tag.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.country_grid_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = rowView.findViewById(R.id.tv_country_grid_item_name);
            viewHolder.flag = rowView.findViewById(R.id.iv_country_grid_item);
            rowView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        Country country = list.get(position);

        holder.name.setText(country.getIso());
        holder.flag.setImageDrawable(country.getFlag());

        FlagsGridStateHolder stateHolder = new FlagsGridStateHolder(country.getLanguage());

        // A recycled cell may still show another country's selection, so it starts unselected.
        rowView.setBackgroundColor(stateHolder.getBackgroundColor());
        if (psnCountries != null) {
            // The first matching locale checks the state holder and switches the background to the
            // selection drawable. The state's checked colour is not applied to the view.
            for (String locale : psnCountries) {
                if (country.getLocale().equalsIgnoreCase(locale)) {
                    stateHolder.check();
                    rowView.setBackgroundResource(R.drawable.grid_selected);
                    break;
                }
            }
        }

        if (country.isDisabled()) {
            rowView.setAlpha(Globals.DISABLED_ALPHA_FLAGS);
            View imgLock = rowView.findViewById(R.id.iv_country_grid_item_lock_icon);
            imgLock.setVisibility(View.VISIBLE);
        } else {
            // A recycled cell of a disabled country is shown in full again, without the lock.
            rowView.setAlpha(1F);
            rowView.findViewById(R.id.iv_country_grid_item_lock_icon).setVisibility(View.GONE);
        }

        // The state holder stays unchecked unless a locale matched above.
        holder.name.setTag(stateHolder);

        return rowView;
    }
}
