/*
 * Builds a table of packaging entries per country from the list CountryResourceReader supplies.
 * Each country with at least one package gets a row_packaging row holding its ISO code, its flag,
 * a striped background and its package strings in the slots tv_packaging_1, tv_packaging_2 and
 * onward. The row is then appended to the table. A JSON syntax error while reading shows a toast
 * and leaves the fragment without a view.
 */
package com.eltanix.adrtool2021;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.eltanix.adrtool2021.commons.CountryResourceReader;
import com.eltanix.adrtool2021.commons.CountryResources;
import com.eltanix.adrtool2021.commons.Preferences;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentPackaging extends Fragment {
    private static final Logger log = LoggerFactory.getLogger(FragmentPackaging.class);

    public static FragmentPackaging newInstance() {
        return new FragmentPackaging();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_packagings, container, false);

        try {
            List<CountryResources> resources = CountryResourceReader.getInstance().getResources();
            TableLayout tableLayout = view.findViewById(R.id.tl_packagings);
            int rowIndex = 0;
            TableRow row;
            ImageView flag;
            Drawable flagDr;

            for (CountryResources resource : resources) {
                // Countries with a null or empty package list get no row and do not advance
                // rowIndex, so stripes alternate among the rows shown.
                if ((resource.getPackages() != null && resource.getPackages().size() > 0) && resource.getPackages().size() != 0) {
                    // Inflated with no parent; the row is attached afterwards by
                    // tableLayout.addView.
                    row = (TableRow) LayoutInflater.from(view.getContext()).inflate(R.layout.row_packaging, null );
                    TextView countryName = row.findViewById(R.id.tv_packaging_country_name);
                    countryName.setText(resource.getIso());
                    flag = row.findViewById(R.id.iv_packaging_country_flag);

                    // When the drawable lookup returns null, the image view keeps what its layout
                    // defines.
                    flagDr = Preferences.getInstance().getDrawable(resource.getFlagResourceId());

                    if (flagDr != null) {
                        flag.setImageDrawable(flagDr);
                    }

                    // Example: rowIndex 0 gets selector_odd, 1 gets selector_even, 2 gets
                    // selector_odd again.
                    row.setBackgroundResource((rowIndex % 2 == 1) ? R.drawable.selector_even : R.drawable.selector_odd);
                    TextView value;
                    int packagingIndex = 1;

                    for (String packaging : resource.getPackages()) {
                        // Slots are looked up by name, so the third package goes into
                        // tv_packaging_3; the layout needs as many slots as the longest package
                        // list, or findViewById returns null and setText throws.
                        value = row.findViewById(Preferences.getResourceId("@id/tv_packaging_" + packagingIndex, TextView.class));
                        value.setText(packaging);
                        packagingIndex++;
                    }

                    tableLayout.addView(row);
                    rowIndex++;
                }
            }
        } catch (JsonSyntaxException ex) {
            log.error(this.getClass().getName(), ex);
            Toast.makeText(getContext(), R.string.error_get_packagings, Toast.LENGTH_LONG).show();

            // Only JsonSyntaxException is caught; returning null from onCreateView leaves the
            // fragment with no view.
            return null;
        }

        return view;
    }
}
