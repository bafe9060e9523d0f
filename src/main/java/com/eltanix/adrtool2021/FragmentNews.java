/*
 * Shows one news item from the database as HTML in a WebView, using the id that newInstance stores
 * in the fragment arguments. onCreateView keeps the WebView hidden and looks the item up. When it
 * is found, getHtml fills the shared template with its date, title and text, and only then is the
 * view shown. The close button sends the activity back.
 */
package com.eltanix.adrtool2021;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.eltanix.adrtool2021.commons.DateUtils;
import com.eltanix.adrtool2021.commons.NewsHtmlTemplateReader;
import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.models.News;

public class FragmentNews extends Fragment {
    private static final String NEWS_ID = "news_id";

    /**
     * The id goes into the arguments Bundle rather than a field, so the system passes it again
     * when it recreates the fragment.
     */
    public static FragmentNews newInstance(long newsId) {
        FragmentNews fragment = new FragmentNews();
        Bundle args = new Bundle();
        args.putLong(NEWS_ID, newsId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_news, container, false);
        WebView wvWebView = view.findViewById(R.id.wv_news);
        // Hidden first so that no blank page appears when nothing is found, for example with no
        // arguments, where the id is -1.
        wvWebView.setVisibility(View.GONE);
        long newsId = (getArguments() != null) ? getArguments().getLong(NEWS_ID) : -1;
        News news = null;

        if (isAdded()) {
            news = DatabaseHelper.queryNews(newsId);
        }

        if (news != null) {
            String html = getHtml(DateUtils.getDateStringFromEpoch(news.getStartDate()), news.getTitle(), news.getText());
            wvWebView.loadDataWithBaseURL(null, html,
                    "text/html", "UTF-8", null);
            wvWebView.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.ib_close_news).setOnClickListener((View clickedView) -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    /**
     * Placeholders are swapped by plain text replacement at every occurrence, so markup in title
     * or text is rendered as HTML; none of the arguments may be null, since String.replace throws
     * on null.
     */
    public String getHtml(String dateStr, String title, String text) {
        return NewsHtmlTemplateReader.getInstance()
                .getHtmlTemplate()
                .replace("{date}", dateStr)
                .replace("{title}", title)
                .replace("{text}", text);
    }
}
