/*
 * Shows the terms and conditions screen: a title built from the app name and version, and an HTML
 * body that is read from a raw resource and loaded into a WebView.
 */
package com.eltanix.adrtool2021;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

public class FragmentTermsAndConditions extends Fragment {

    public static FragmentTermsAndConditions newInstance() {

        return new FragmentTermsAndConditions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);

        // The title string resource takes the app name as its first argument and the version name
        // as its second.
        String title = String.format(getString(R.string.terms_and_conditions_title), getString(R.string.app_name), BuildConfig.VERSION_NAME);
        TextView tvTermsTitle = view.findViewById(R.id.tv_terms_title);
        tvTermsTitle.setText(title);

        // The raw resource is opened through the Startup context rather than through the
        // fragment's own context.
        InputStream inputStream = Startup.getContext().getResources().openRawResource(R.raw.terms);

        String text = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            // Lines are joined with a newline, which HTML treats as whitespace, so the markup
            // itself controls the line breaks.
            text = reader.lines().collect(Collectors.joining("\n"));
        } catch (IOException e) {
            // Only closing the resource throws this, and the text read is kept.
        }

        WebView webView = view.findViewById(R.id.wv_terms);
        // The text is passed as HTML with a utf-8 encoding, which matches the UTF-8 used when
        // reading it.
        webView.loadData(text, "text/html", "utf-8");

        return view;
    }
}
