package com.eltanix.adrtool2021.news;

import com.eltanix.adrtool2021.commons.Preferences;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class NewsRestClient {

	/**
	 * The default address of the news service. Preferences.getNewsBaseUrl returns another one when
	 * it was set.
	 */
	public static final String BASE_URL = "https://news-service.example/rest/news/v2/";

	/**
	 * SyncHttpClient runs each request on the calling thread, so get returns only after the
	 * handler callbacks have finished.
	 */
	private static final SyncHttpClient client = new SyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation, so relative URLs must not start with a slash.
		return Preferences.getNewsBaseUrl() + relativeUrl;
	}

}
