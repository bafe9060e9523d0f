/*
 * Background job that downloads news items newer than the last sync, stores them through
 * DatabaseHelper and posts one notification for the newest stored item. NewsRestClient uses a
 * synchronous client, so the handler callbacks run before fetchNews returns; doWork then schedules
 * the next run and reports success whether or not the download worked. getFetchNewsUrl stores the
 * sync timestamp in a field that the success handler reads to hold back notifications on a first
 * sync.
 */
package com.eltanix.adrtool2021.news;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.eltanix.adrtool2021.MainActivity;
import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.commons.Utils;
import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.models.News;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsJobWorker extends Worker {
	private final static Logger log = LoggerFactory.getLogger(NewsJobWorker.class);

	/**
	 * Fixed id, so each new news notification replaces the previous one rather than stacking.
	 */
	public static final int NOTIFICATION_ID = 691209574;
	/**
	 * Stays 0 until getFetchNewsUrl reads the stored timestamp; a 0 read there marks a first
	 * synchronization.
	 */
	private long lastSyncTimestamp = 0;

	/**
	 * @param context Context
	 * @param params  Parameters to setup the internal state of this worker
	 */
	public NewsJobWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@Override
	public Result doWork() {
		fetchNews();
		Utils.scheduleNewsJob(getApplicationContext(), false);
		return Result.success();
	}

	private String getFetchNewsUrl() {
		String language = Locale.getDefault().getLanguage();
		lastSyncTimestamp = DatabaseHelper.getNewsSyncTimestamp();
		// For language "de" and timestamp 0 this gives "2021-paid/de/0", which NewsRestClient
		// appends to its base URL.
		return "2021-paid/" + language + "/" + lastSyncTimestamp;
	}

	private void fetchNews() {
		String url = getFetchNewsUrl();

		// The response handler is created on this thread and needs a Looper here. A reused thread
		// already has one, and a second prepare() would throw.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		NewsRestClient.get(url, null, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Failures are only passed to the library default; nothing is stored, and doWork
				// still returns success.
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				try {
					List<News> newsList = News.getNews(response);
					long maxNewsId = DatabaseHelper.dbSyncNews(newsList);
					// Only a positive id from dbSyncNews leads on to a notification.
					if (maxNewsId > 0) {
						// we don't show any notifications on the first synchronization
						if (lastSyncTimestamp == 0 && !Preferences.isNewsSyncFirstTime()) {
							return;
						}
						News news = DatabaseHelper.queryNews(maxNewsId);
						if (news != null) {
							Preferences.setNewsSyncFirstTime();
							Intent notifyIntent = new Intent(getApplicationContext(), MainActivity.class);
							notifyIntent.putExtra("menuFragment", "showNews");
							notifyIntent.putExtra("newsId", maxNewsId);
							notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);

							// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
							// swaps in the latest newsId extra.
							PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
									notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

							NotificationCompat.Builder builder;

							// The "default" channel must exist on Android 8 and later before
							// notify, or the notification is not shown.
							initChannels();
							builder = new NotificationCompat.Builder(getApplicationContext(), "default")
								.setSmallIcon(R.drawable.notification_adr_tool)
								.setContentTitle(news.getTitle())
								.setContentText(Utils.stripHtml(news.getText()))
								.setPriority(NotificationCompat.PRIORITY_DEFAULT)
								.setContentIntent(pendingIntent).setAutoCancel(true);

							// Add as notification
							NotificationManagerCompat.from(getApplicationContext())
								.notify(NOTIFICATION_ID, builder.build());
						}
					}
				} catch (JSONException e) {
					// A JSON error ends processing without a notification, and the job is still
					// reported as successful.
					log.error("Error processing news", e);
				}
			}
		});
	}

	private void initChannels() {
		// Channels exist only from API 26; older versions rely on the builder's priority instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationChannel channel = new NotificationChannel("default",
			"Channel name",
			NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription("Channel description");
		notificationManager.createNotificationChannel(channel);
	}

}
