/*
 * Builds a table of per-country instruction links from CountryResourceReader, plus two fixed links
 * taken from string resources. Each country that has an instructions URL gets a row showing its
 * ISO code and flag. The row's button opens that URL in a browser activity through an ACTION_VIEW
 * intent. The table is filled once in onCreateView; there are no pause or resume hooks.
 */
package com.eltanix.adrtool2021;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eltanix.adrtool2021.commons.CountryResourceReader;
import com.eltanix.adrtool2021.commons.CountryResources;

public class FragmentInstructions extends Fragment {

    public static FragmentInstructions newInstance() {
        return new FragmentInstructions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_instructions, container, false);

        final TableLayout tlInstructions = view.findViewById(R.id.tl_instructions);

        int listSize = 0;
        for (CountryResources countryResources : CountryResourceReader.getInstance().getResources()) {

            // Countries without a URL get no row. listSize counts only added rows, so the striping
            // stays alternating across skipped countries.
            if (countryResources.getInstructionsUrl() == null) {
                continue;
            }
            //Create new row and add it to table layout
            final TableRow tr = (TableRow) LayoutInflater.from(view.getContext())
                    .inflate(R.layout.row_instructions, null);

            ((TextView) tr.findViewById(R.id.tv_instructions_country_name)).setText(countryResources.getIso());

            //open instruction url
            final View ibInstructionUrl = tr.findViewById(R.id.ib_instructions_url);
            ibInstructionUrl.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // toString turns the stored URL into text for Uri.parse. The value is read when
                // the button is clicked.
                intent.setData(Uri.parse(countryResources.getInstructionsUrl().toString()));
                startActivity(intent);
            });

            final ImageView ivFlag = tr.findViewById(R.id.iv_instructions_country_flag);
            // With no flag, the ImageView keeps whatever the row layout gives it.
            if (countryResources.getFlag() !=null) {
                ivFlag.setImageDrawable(countryResources.getFlag());
            }

            tr.setBackgroundResource( listSize%2==1? R.drawable.selector_even : R.drawable.selector_odd);
            tlInstructions.addView(tr);
            listSize++;
        }

        final TextView tvUnCeURL =  view.findViewById(R.id.tv_instructions_unece);
        // The click listener below opens the link, and the underline flag set after it makes the
        // text look like a link.
        tvUnCeURL.setMovementMethod(LinkMovementMethod.getInstance());
        tvUnCeURL.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(getResources().getText(R.string.instructions_linguistic_versions_url).toString()));
            startActivity(intent);
        });

        tvUnCeURL.setPaintFlags(tvUnCeURL.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        final TextView tvADR =  view.findViewById(R.id.tv_instructions_adr);
        tvADR.setMovementMethod(LinkMovementMethod.getInstance());
        // Same pattern as the UNECE link, using the instructions_present_url string resource.
        tvADR.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(getResources().getText(R.string.instructions_present_url).toString()));
            startActivity(intent);
        });

        tvADR.setPaintFlags(tvADR.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        return view;
    }

}
