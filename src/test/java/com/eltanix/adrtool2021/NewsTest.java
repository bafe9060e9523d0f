/*
 * Robolectric tests of the news sync: a boot broadcast enqueues a WorkManager job, which fetches
 * news JSON from a local HTTP server. The job stores the items through DatabaseHelper, records a
 * sync timestamp, posts a notification and enqueues its next run. setUp replaces WorkManager with
 * one that runs each job on the test thread once its delay has passed on the main looper's clock.
 * It also copies news.json into a temp file the server reads and points Preferences at the
 * server's port; tearDown clears the delegate and stops the server. The later tests sync first,
 * then reset Host state and start MainActivity to check the notification's intent, the news list
 * and one item's page.
 */
package com.eltanix.adrtool2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.Processor;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.news.NewsJobWorker;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.news.NewsServer;

/**
 * The news (issue 10): the background sync against the stand-in news service, its notification,
 * the news list and a single news item.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private Application app;
    /**
     * A temp copy of the news file that the server reads, so a test can rewrite it between syncs
     * without touching the checked-in file.
     */
    private Path data;
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.prepare();
        Host.recordStoreInstall();
        // Once set, WorkManager.getInstance returns this instance, so the boot receiver's enqueue
        // lands here.
        WorkManagerImpl.setDelegate(workManagerOnThisThread(app));

        data = Files.createTempFile("news", ".json");
        Files.write(data, Files.readAllBytes(Paths.get("stubs/news-server/news.json")));
        // Port 0 lets the system choose a free port, read back with getPort() for the base URL.
        server = new NewsServer(data, 0).start();
        Preferences.setNewsBaseUrl("http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the delegate keeps this thread-bound WorkManager out of the next test; server
        // is null when setUp threw before starting it.
        WorkManagerImpl.setDelegate(null);
        if (server != null) {
            server.stop();
            Files.deleteIfExists(data);
        }
    }

    @Test
    public void bootSchedulesTheSyncWhichStoresNotifiesAndLaterAsksOnlyForChanges() throws Exception {
        // on a device JobScheduler runs the sync through WorkManager's service, which it may bind
        ServiceInfo job = app.getPackageManager().getServiceInfo(new ComponentName(app, SystemJobService.class), 0);
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, job.permission);
        assertTrue(job.enabled);

        // The boot receiver enqueues the sync with an initial delay: after 119 seconds nothing has
        // been requested, and one more second runs it.
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        WorkInfo first = pendingSync();
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
        assertEquals(Collections.emptyList(), server.getRequests());

        // Wall-clock seconds taken before and after the run bound the sync stamp the job stores.
        long before = System.currentTimeMillis() / 1000;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        long after = System.currentTimeMillis() / 1000;

        // the device's language (en), everything (since 0); the English items are stored
        assertEquals(Collections.singletonList("/2021-paid/en/0"), server.getRequests());
        for (long id = 1; id <= 7; id++) {
            // Ids 6 and 7 must stay absent; the message names the id that failed.
            assertEquals("news " + id, id <= 5, DatabaseHelper.queryNews(id) != null);
        }
        assertEquals("ADR 2021 is in force", DatabaseHelper.queryNews(1L).getTitle());
        long stamp = DatabaseHelper.getNewsSyncTimestamp();
        assertTrue(stamp >= before && stamp <= after);
        // The finished run is followed by a new enqueued run with a fresh id, and waiting a day
        // less one minute shows it does not fire early.
        WorkInfo next = pendingSync();
        assertNotEquals(first.getId(), next.getId());
        ShadowLooper.idleMainLooper(24 * 60 - 1, TimeUnit.MINUTES);
        assertEquals(1, server.getRequests().size());
        // the newest active item
        Notification notification = notification();
        assertEquals("New tunnel restrictions", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tunnel categories were updated for several countries. Check the tunnels screen before you plan a route.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().trim());

        // a day later: an item changed after the stamp is the only one sent
        JSONArray items = new JSONArray(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        // Item 8 is changed one second after the stored stamp, so the next request, which carries
        // the stamp, has to include it.
        items.put(new JSONObject().put("id", 8).put("language", "en").put("title", "Tank code changes")
                .put("text", "<p>New tank codes.</p>").put("startDate", stamp).put("state", 1).put("changed", stamp + 1));
        Files.write(data, items.toString().getBytes(StandardCharsets.UTF_8));
        // This minute completes the day since the previous run.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);

        // The second path ends with the stored stamp instead of 0, and the notification now shows
        // the new item.
        assertEquals(Arrays.asList("/2021-paid/en/0", "/2021-paid/en/" + stamp), server.getRequests());
        assertEquals("Tank code changes", DatabaseHelper.queryNews(8L).getTitle());
        assertEquals("Tank code changes", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotEquals(next.getId(), pendingSync().getId());
    }

    @Test
    public void anAnswerThatIsNotAJsonArrayStoresNothing() throws Exception {
        // A second server on loopback, on a free port, answers every path with a single JSON
        // object instead of an array.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            byte[] body = "{\"id\":9,\"language\":\"en\",\"title\":\"SGk=\",\"text\":\"SGk=\",\"startDate\":0,\"state\":1}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        try {
            Preferences.setNewsBaseUrl("http://127.0.0.1:" + other.getAddress().getPort() + "/");
            // The base URL points here only for this sync; stopping the server in finally frees it
            // even if the sync throws.
            bootAndWait();
        } finally {
            other.stop(0);
        }

        // Nothing from the object is stored, the stamp stays 0 so the next sync asks from 0 again,
        // no notification is posted, and a next run is still enqueued.
        assertNull(DatabaseHelper.queryNews(9L));
        assertEquals(0, DatabaseHelper.getNewsSyncTimestamp());
        assertNull(notifications().getNotification(NewsJobWorker.NOTIFICATION_ID));
        assertEquals(WorkInfo.State.ENQUEUED, pendingSync().getState());
    }

    @Test
    public void theNotificationOpensTheNewsItemAndBackGoesToTheList() throws Exception {
        // The sync runs first, then Host state is reset so the activity starts as it would in a
        // new process, with the news already stored.
        bootAndWait();
        Host.prepare();
        Host.recordStoreInstall();

        // Sending the content intent records an activity start on the application, and that intent
        // is handed to a MainActivity built directly, without the splash screen.
        notification().contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();

        // Item 5, the one the notification names, reaches FragmentNews as its news_id argument.
        assertEquals(5L, shown(main, FragmentNews.class).getArguments().getLong("news_id"));
        assertTrue(html(main).contains("New tunnel restrictions"));

        // Back from an item opened through the notification leads to the list.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        shown(main, FragmentNewsList.class);
    }

    @Test
    public void theListShowsTheActiveNewsNewestFirstAndATapShowsOne() throws Exception {
        bootAndWait();
        Host.prepare();
        Host.recordStoreInstall();
        MainActivity main = Host.launch();

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_news, 0);
        ShadowLooper.idleMainLooper();
        shown(main, FragmentNewsList.class);
        ListView list = main.findViewById(R.id.lv_news);
        List<String> rows = new ArrayList<>();
        // Rows are built from the adapter rather than the laid-out children, so every item is
        // checked: title and start date, newest first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " | "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        assertEquals(Arrays.asList("New tunnel restrictions | 2022.02.01", "ADR 2021 is in force | 2021.01.01"), rows);

        // Position 1 is the older of the two items.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowLooper.idleMainLooper();
        shown(main, FragmentNews.class);
        String template;
        // The expected page is the raw news template with its {date}, {title} and {text}
        // placeholders filled in; both sides are trimmed before comparing.
        try (InputStream in = app.getResources().openRawResource(R.raw.news)) {
            template = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        assertEquals(template.replace("{date}", "2021.01.01").replace("{title}", "ADR 2021 is in force")
                        .replace("{text}", "<p>The 2021 edition of ADR applies from <b>1 January 2021</b>. "
                                + "The transitional period for ADR 2019 ends on 30 June 2021.</p>"),
                html(main).trim());

        // The close button goes back to the list.
        main.findViewById(R.id.ib_close_news).performClick();
        ShadowLooper.idleMainLooper();
        shown(main, FragmentNewsList.class);
    }

    /**
     * On a device the manifest's androidx.startup provider starts WorkManager, which runs jobs on
     * pool threads when the system's job scheduler says so. Robolectric does not run that provider,
     * and work-testing 2.7.1 is not in the registry: this WorkManager runs jobs on the test's thread
     * (which has a Looper, as a reused pool thread does), once their initial delay has passed on
     * the main looper's clock.
     */
    private static WorkManagerImpl workManagerOnThisThread(Context context) {
        // Both executors run each task at once on the calling thread, so the enqueue, the database
        // work and the job itself finish before the call returns.
        Configuration configuration = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        TaskExecutor tasks = new WorkManagerTaskExecutor(configuration.getTaskExecutor());
        // With true, WorkManager builds an in-memory database, so work records do not outlive the
        // test.
        WorkDatabase database = WorkDatabase.create(context, configuration.getTaskExecutor(), true);
        Handler mainThread = new Handler(Looper.getMainLooper());
        // A one-element array lets the scheduler's callbacks reach the WorkManagerImpl, which can
        // only be built after the scheduler list it takes.
        WorkManagerImpl[] workManager = new WorkManagerImpl[1];
        List<Scheduler> schedulers = Collections.singletonList(new Scheduler() {
            @Override
            public void schedule(WorkSpec... workSpecs) {
                for (WorkSpec workSpec : workSpecs) {
                    // The work spec id is the message token, so cancel removes just that job's
                    // pending start; the start is due at current uptime plus the initial delay and
                    // is reached only as the main looper's clock is idled.
                    mainThread.postAtTime(() -> workManager[0].startWork(workSpec.id), workSpec.id,
                            SystemClock.uptimeMillis() + workSpec.initialDelay);
                }
            }

            @Override
            public void cancel(String workSpecId) {
                mainThread.removeCallbacksAndMessages(workSpecId);
            }

            @Override
            public boolean hasLimitedSchedulingSlots() {
                // each job is handed over once
                return true;
            }
        });
        workManager[0] = new WorkManagerImpl(context, configuration, tasks, database, schedulers,
                new Processor(context, configuration, tasks, database, schedulers));
        return workManager[0];
    }

    /** What Android does on BOOT_COMPLETED, then the 2 minutes the job waits. */
    private void bootAndWait() {
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
    }

    /** The one pending run of the news job. */
    private WorkInfo pendingSync() throws Exception {
        List<WorkInfo> pending = new ArrayList<>();
        // Only enqueued runs are counted, and exactly one must be pending under the unique work
        // name.
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync-news-job").get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                pending.add(info);
            }
        }
        assertEquals(1, pending.size());
        return pending.get(0);
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification notification() {
        // Fails the test when nothing was posted under the job's notification id.
        Notification notification = notifications().getNotification(NewsJobWorker.NOTIFICATION_ID);
        assertNotNull(notification);
        return notification;
    }

    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The shown fragment's string form is the failure message.
        assertTrue(String.valueOf(fragment), type.isInstance(fragment));
        return type.cast(fragment);
    }

    private static String html(MainActivity main) {
        WebView webView = main.findViewById(R.id.wv_news);
        // The page must be visible; its text is the data last passed to loadDataWithBaseURL, as
        // Robolectric records it, not what was rendered.
        assertEquals(View.VISIBLE, webView.getVisibility());
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }
}
