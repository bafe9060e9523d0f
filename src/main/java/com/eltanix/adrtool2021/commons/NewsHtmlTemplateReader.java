/*
 * Loads the raw news HTML resource into a string once, and keeps it in a single shared instance
 * for the news web view.
 */
package com.eltanix.adrtool2021.commons;

import android.content.res.Resources;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.Startup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

public class NewsHtmlTemplateReader {

    private static NewsHtmlTemplateReader instance;

    private String htmlTemplate;

    private NewsHtmlTemplateReader() {
        fetchHtmlTemplate();
    }

    /**
     * This is not synchronized; the first call builds the instance and reads the resource, so
     * Startup's context must already be available.
     */
    public static NewsHtmlTemplateReader getInstance() {
        if (instance == null)
            instance = new NewsHtmlTemplateReader();
        return instance;
    }

    public String getHtmlTemplate() {
        return htmlTemplate;
    }

    //Fetching a html template for News webview.
    private void fetchHtmlTemplate() {
        Resources res = Startup.getContext().getResources();
        InputStream inputStream = res.openRawResource(R.raw.news);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            // lines() strips line endings, so the text is rejoined with "\n" and loses any final
            // newline.
            htmlTemplate = reader.lines().collect(Collectors.joining("\n"));
        } catch (IOException e) {
            // Only closing the resource throws this, and the template read is kept.
        }
    }
}
