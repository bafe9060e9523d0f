/*
 * Shows one stored news item as HTML. newInstance puts the item id into the argument bundle, and
 * onCreateView reads it back and looks the item up through DatabaseHelper. It then fills the
 * shared HTML template via getHtml and loads the result into a WebView, which stays hidden when no
 * item is found. A close button sends the host activity a back press.
 */
package com.eltanix.adrtool2021;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.eltanix.adrtool2021.commons.DateUtils;
import com.eltanix.adrtool2021.commons.NewsHtmlTemplateReader;
import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.models.News;

public class ShowNewsFragment extends Fragment
{

    private static final String NEWS_ID = "news_id";

    public static ShowNewsFragment newInstance(long newsId)
    {
        ShowNewsFragment fragment = new ShowNewsFragment();
        Bundle args = new Bundle();
        args.putLong(NEWS_ID, newsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_single_news, container, false);

        WebView webView = view.findViewById(R.id.newsWebView);
        // The WebView starts hidden and is shown only after content loads, so a lookup that
        // returns no news leaves it invisible.
        webView.setVisibility(View.GONE);
        // When the fragment was built without arguments, -1 is passed to the lookup instead of a
        // real id.
        long newsId = getArguments() != null ? getArguments().getLong(NEWS_ID) : -1;
        News news = null;

        if (isAdded())
        {
            news = DatabaseHelper.queryNews(newsId);
        }

        if (news != null)
        {
            webView.loadDataWithBaseURL(null,
                    getHtml(DateUtils.getDateStringFromEpoch(news.getStartDate()), news.getTitle(), news.getText()),
                    "text/html",
                    "UTF-8",
                    null);
            webView.setVisibility(View.VISIBLE);
        }
        ImageView ibClose = view.findViewById(R.id.ibCloseNews);

        ibClose.setOnClickListener(v -> {
            // The fragment may be detached by the time of the click, in which case getActivity
            // returns null.
            if (getActivity() != null)
            {
                getActivity().onBackPressed();
            }
        });
        return view;
    }



    /**
     * String.replace swaps every literal occurrence of each placeholder. For example, a template
     * "<h1>{title}</h1>" with the title "Update" becomes "<h1>Update</h1>".
     */
    public String getHtml(String date, String title, String text)
    {
        String template = NewsHtmlTemplateReader.getInstance().getHtmlTemplate();
        return template
                .replace("{date}", date)
                .replace("{title}", title)
                .replace("{text}", text);
    }


}
