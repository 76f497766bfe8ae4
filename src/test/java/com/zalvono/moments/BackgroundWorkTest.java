package com.zalvono.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.zalvono.moments.model.ThumbCacheManager;
import com.zalvono.moments.model.ThumbPrefetchService;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.LanguageCheckUtil;
import com.zalvono.moments.view.LoginActivity;
import com.zalvono.moments.viewmodel.event.LanguageUpdateEvent;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.stubs.server.PhotoServer;
import com.zalvono.stubs.server.RelayServer;
import com.zalvono.sylib.history.HistoryEventReceiver;
import com.zalvono.sylib.history.HistoryRecord;
import com.zalvono.sylib.history.ShareHistoryManager;
import com.zalvono.sylib.syhttp3.relay.RelayRecord;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    /**
     * Static so that one server pair serves the whole class; both are null until startServers has
     * run.
     */
    private static PhotoServer server;
    private static RelayServer relay;

    /** The photo library of TimelineTest, registered with the relay stand-in as "mynas". */
    @BeforeClass
    public static void startServers() throws Exception {
        server = TimelineTest.startLibraryServer();
        // Port 0 lets the system pick a free port; relay.port() reads back the one actually bound,
        // which the property below needs.
        relay = RelayServer.start(0);
        relay.register("mynas", server);
        // Set before any test logs in, because the tests log in by the id "mynas", which only this
        // relay knows.
        System.setProperty("relay.control.url", "http://127.0.0.1:" + relay.port());
    }

    @AfterClass
    public static void stopServers() {
        // Cleared before the servers stop, so no later test class in the same JVM is left with a
        // url to a stopped relay.
        System.clearProperty("relay.control.url");
        relay.stop();
        server.stop();
    }

    @Test
    public void loginWithARelayIdReachesTheServer() throws Exception {
        // logIn returns the intent of the next started activity, or null if the login screen never
        // moved on. "mynas" is not a host:port address, so the login only succeeds if the relay
        // answers for that id.
        assertNotNull(LoginTest.logIn(StartTest.startToLogin(), "mynas", "alice", "secret"));
        assertTrue(ConnectionManager.getInstance().isLinked());
        // The relay record stored for "mynas" must carry the photo server's own port, which shows
        // the address came from the relay's answer, and be marked as reached on the LAN.
        RelayRecord record = RelayUtil.getRelayRecord(
                RelayRecordKey.getInstance(RuntimeEnvironment.getApplication(), "mynas", false));
        assertEquals(server.port(), record.getRealURL().getPort());
        assertEquals(RelayRecord.CONNECTIVITY_LAN, record.getConnectivity());
    }

    @Test
    public void anUnknownRelayIdStaysOnTheLoginScreen() throws Exception {
        LoginActivity login = StartTest.startToLogin();
        // "othernas" was never registered with the relay, so no address is found, logIn gets no
        // next activity and the app stays unlinked.
        assertNull(LoginTest.logIn(login, "othernas", "alice", "secret"));
        assertFalse(ConnectionManager.getInstance().isLinked());
        // The first argument is only the failure message; the dialog's message view must show the
        // app's network-not-available string.
        assertEquals("no address answers for it", login.getString(R.string.error_network_not_available),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Robolectric applies shadows only to classes it instruments, so both image pipeline packages
     * are listed next to the two shadows this test needs for thumbnail decoding and storing.
     */
    @Test
    @Config(shadows = {ShadowNativeMemoryChunk.class, ShadowMultiImageTranscoderFactory.class},
            instrumentedPackages = {"com.facebook.imagepipeline.memory", "com.facebook.imagepipeline.transcoder"})
    public void prefetchFillsTheSmallCacheOnWifiAndTheTrimKeepsItUnderTheLimit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to a connected Wi-Fi network before anything starts, since the
        // prefetch is expected to fill the cache on Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        List<Activity> resumed = new ArrayList<>();
        // The callbacks keep this list equal to the activities currently resumed, so the test can
        // later pause all of them as if the app went to the background.
        app.registerActivityLifecycleCallbacks(new ResumedActivities(resumed));

        MainActivity main = MainScreenTest.logInToMain(server);
        // The library holds three photos; waiting for all three timeline items makes sure the
        // first load has finished before the agreement is accepted.
        TimelineTest.waitFor(() -> TimelineTest.timeline(main).getItemCount() == 3);
        agreeToTheAgreement(main);

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Only job 1003 is waited for; job 1000 is then asserted without waiting, so it must
        // already be pending by the time 1003 is.
        TimelineTest.waitFor(() -> scheduler.getPendingJob(1003) != null);
        assertNotNull("prefetch is scheduled", scheduler.getPendingJob(1003));
        assertNotNull("the relay records are resolved again", scheduler.getPendingJob(1000));
        // the system runs the job
        Robolectric.buildService(ThumbPrefetchService.class, new Intent(app, ThumbPrefetchService.class))
                .create().startCommand(0, 1);
        File small = new File(ThumbCacheManager.getSmallCacheFolderPath());
        // cachedFiles counts ".cnt" files under the folder; one per photo gives 3.
        TimelineTest.waitFor(() -> cachedFiles(small) == 3);
        assertEquals("the three small thumbnails are cached", 3, cachedFiles(small));

        // The limit is stored as a string and written with commit, which writes synchronously, so
        // the trim started by the pauses below already reads "0".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cache_limit", "0").commit();
        // Iterates over a copy, because each pause reaches ResumedActivities.onActivityPaused,
        // which removes from the list being iterated.
        for (Activity activity : new ArrayList<>(resumed)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
        // Advances the main looper's clock by five seconds, so work posted with a delay when the
        // activities paused gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With a limit of 0 every cached file has to go, so the count must fall from 3 to 0.
        TimelineTest.waitFor(() -> cachedFiles(small) == 0);
        assertEquals("in the background the cache is trimmed under its limit", 0, cachedFiles(small));
    }

    @Test
    public void loginHistoryIsSharedWithTheOtherApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent add = new Intent(HistoryEventReceiver.ACTION_ADD_OR_UPDATE);
        add.putExtra(HistoryEventReceiver.KEY_SYNO_APP, "com.zalvono.dsfinder");
        add.putExtra(HistoryEventReceiver.KEY_HISTORY_RECORD, new Gson().toJson(new HistoryRecord("mynas", "bob", "")));
        // The broadcast is sent as if from another app, carrying one record as JSON; the
        // permission argument means only receivers holding it get it.
        app.sendBroadcast(add, HistoryEventReceiver.PERMISSION);
        // Idling the main looper delivers the broadcast to the receiver before the history is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // the login screen's history (it fills the screen when this app has not signed in yet)
        List<HistoryRecord> history = ShareHistoryManager.getInstance(app, "com.zalvono.projectdali").getAllHistory();
        // Exactly one record means the history was empty beforehand; the older-app test deletes
        // all history at its end for this reason.
        assertEquals(1, history.size());
        assertEquals("mynas", history.get(0).getAddress());
        assertEquals("bob", history.get(0).getAccount());

        // A request for all history names the asking package; the answer is expected as an
        // ACTION_SEND_ALL broadcast aimed at that package.
        Intent request = new Intent(HistoryEventReceiver.ACTION_REQUEST_ALL);
        request.putExtra(HistoryEventReceiver.KEY_SOURCE_PACKAGE, "com.zalvono.dsfinder");
        app.sendBroadcast(request, HistoryEventReceiver.PERMISSION);
        // A one-element array lets the lambda below store the found intent, since a lambda can
        // only capture effectively final locals.
        Intent[] answer = new Intent[1];
        // sentAll returns the first ACTION_SEND_ALL among all broadcasts recorded so far; the add
        // broadcast sent above has another action and is skipped.
        TimelineTest.waitFor(() -> (answer[0] = sentAll(app)) != null);
        assertEquals("com.zalvono.dsfinder", answer[0].getPackage());
        assertTrue(answer[0].getStringExtra(HistoryEventReceiver.KEY_HISTORY_ALL_RECORD).contains("bob"));
    }

    @Test
    public void historyFromAnOlderAppWithoutLoginDataStillLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an older app sends all its history: the record has no per-app login data and no ports
        Intent all = new Intent(HistoryEventReceiver.ACTION_SEND_ALL);
        // The JSON uses the stored field names directly and holds no port fields at all, so
        // reading it must fall back to defaults.
        all.putExtra(HistoryEventReceiver.KEY_HISTORY_ALL_RECORD, "{\"mShareHistories\":[{\"mAddress\":\"oldnas\","
                + "\"mAccount\":\"carol\",\"mPath\":\"\",\"mPassword\":\"\",\"mTimeStamp\":1,\"mExtraData\":{}}]}");
        // No idle follows here; the wait below keeps reading the history until the record for
        // "oldnas" shows up.
        app.sendBroadcast(all, HistoryEventReceiver.PERMISSION);

        // the login screen's history lists it on the default ports
        ShareHistoryManager manager = ShareHistoryManager.getInstance(app, "com.zalvono.projectdali");
        // Holder for the lambda's result, for the same reason as the answer array in the
        // history-sharing test.
        HistoryRecord[] old = new HistoryRecord[1];
        TimelineTest.waitFor(() -> (old[0] = manager.getAllHistory().stream()
                .filter(r -> "oldnas".equals(r.getAddress())).findFirst().orElse(null)) != null);
        assertNotNull("the stored record is listed", old[0]);
        assertEquals("carol", old[0].getAccount());
        // The record had no port, so the listed one must be the default HTTP port.
        assertEquals(ShareHistoryManager.DSM_DEFAULT_HTTP_PORT, old[0].getHttpPort());

        manager.deleteAllHistory(); // the other history case counts on an empty history
        // Idles the main looper so whatever the delete posted runs before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewDeviceLanguageFetchesThePlaceNamesAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = MainScreenTest.logInToMain(server);
        TimelineTest.waitFor(() -> TimelineTest.timeline(main).getItemCount() == 3);
        // The default Locale is JVM-wide, so the old one is kept and restored in finally;
        // otherwise German would leak into later tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            List<Object> events = new ArrayList<>();
            LanguageEvents subscriber = new LanguageEvents(events);
            // Registered before the agreement is accepted, so both language events of the refresh
            // that follows are caught.
            EventBus.getDefault().register(subscriber);
            agreeToTheAgreement(main);
            // "de-DE" is the language tag of Locale.GERMANY; the stored language changes once the
            // items have been fetched again.
            TimelineTest.waitFor(() -> "de-DE".equals(language(app)));
            // Unregistered before counting, so no later event can change the size that is
            // asserted.
            EventBus.getDefault().unregister(subscriber);
            assertEquals("the new language is kept once the items are fetched again", "de-DE", language(app));
            assertEquals("before and after the refresh", 2, events.size());
        } finally {
            Locale.setDefault(before);
        }
    }

    private static String language(Application app) {
        // Returns "" when no language has been stored yet, which never equals "de-DE", so the wait
        // keeps going.
        return LanguageCheckUtil.getPrefs(app).getString(LanguageCheckUtil.KEY_LANGUAGE, "");
    }

    private static Intent sentAll(Application app) {
        // Looks through every broadcast the application has sent in this test, in the order sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (HistoryEventReceiver.ACTION_SEND_ALL.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** Taps the agreement's accept button (which first scrolls to the end) until it closes. */
    private static void agreeToTheAgreement(MainActivity main) {
        FragmentManager fm = main.getSupportFragmentManager();
        // At most 20 taps: the first tap may only scroll to the end, and the cap makes a dialog
        // that never closes fail the assertion below instead of looping forever.
        for (int i = 0; i < 20 && GDPRHelper.isGDPRDialogShowing(fm); i++) {
            // The agreement is the fragment tagged "GDPRHelper"; requireView throws if that
            // fragment has no view.
            View content = fm.findFragmentByTag("GDPRHelper").requireView();
            View agree = content.findViewById(R.id.gdpr_agree_rect);
            // Only one of the two accept views is visible; the rectangular one is tried first and
            // the rounded one otherwise.
            if (agree.getVisibility() != View.VISIBLE) {
                agree = content.findViewById(R.id.gdpr_agree_radius);
            }
            agree.performClick();
            // Idling lets the click's effects, such as scrolling or closing the dialog, run before
            // the loop checks again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The loop alone does not prove acceptance, so the stored agreement info is checked too.
        assertTrue(GDPRHelper.getAgreementInfo(RuntimeEnvironment.getApplication()).isAgreed());
    }

    private static int cachedFiles(File dir) {
        int count = 0;
        // listFiles returns null when the folder does not exist or is not a directory, which
        // counts as 0.
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            // Counts recursively; for example small/a/x.cnt, small/b.cnt and small/c.tmp give 1 +
            // 1 + 0 = 2.
            count += f.isDirectory() ? cachedFiles(f) : f.getName().endsWith(".cnt") ? 1 : 0;
        }
        return count;
    }

    public static final class LanguageEvents {
        private final List<Object> events;

        LanguageEvents(List<Object> events) {
            this.events = events;
        }

        @Subscribe
        public void onLanguage(LanguageUpdateEvent event) {
            events.add(event);
        }
    }

    /**
     * Keeps the shared list in step with the lifecycle: an activity is added on resume and removed
     * on pause, and every other callback is ignored.
     */
    private static final class ResumedActivities implements Application.ActivityLifecycleCallbacks {
        private final List<Activity> resumed;

        ResumedActivities(List<Activity> resumed) {
            this.resumed = resumed;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumed.add(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            resumed.remove(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
