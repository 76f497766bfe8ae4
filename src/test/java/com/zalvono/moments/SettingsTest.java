/*
 * Robolectric tests of the settings and help pages that are reached from the main screen, run
 * against a local photo server with one account. openFromMoreTab is the shared path: it logs in,
 * skips the backup setup, moves the main pager to its fourth page, clicks a row and builds the
 * PrefSettingActivity that the click started. The page and click helpers then work on that
 * activity's PreferenceFragment. The tests cover the list settings and the login settings link,
 * clearing the thumbnail cache, a passcode that locks the app when it returns from the background,
 * and the help and privacy links. The passcode test depends on the resumed set, which
 * trackResumedActivities keeps up to date before every test.
 */
package com.zalvono.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zalvono.moments.model.ThumbCacheManager;
import com.zalvono.moments.photobackup.ui.PBFirstInitializeActivity;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.view.PrefSettingActivity;
import com.zalvono.stubs.server.PhotoServer;
import com.zalvono.sylib.passcode.PasscodeActivity;
import com.zalvono.sylib.passcode.PasscodeCommon;
import com.zalvono.sylib.passcode.PasscodePreferenceFragment;
import com.zalvono.sylib.ui3.help.HelpActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static PhotoServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        Path accounts = Files.createTempFile("accounts", ".txt");
        Files.write(accounts, "alice:secret\n".getBytes());
        // No photo library is passed, because these tests only need a login to succeed.
        server = PhotoServer.start(0, accounts);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The activities in front, so that the test can send the whole app to the background. */
    private final Set<Activity> resumed = new LinkedHashSet<>();

    /**
     * Registered before each test, so resumed follows every activity that test builds: each one is
     * added on resume and removed on pause, leaving only the activities in front.
     */
    @Before
    public void trackResumedActivities() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { resumed.add(a); }
            @Override public void onActivityPaused(Activity a) { resumed.remove(a); }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    /**
     * Drains the main looper, so UI work posted by a click has run before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, puts the backup setup off and opens a page of the More tab through the given row. */
    private static PrefSettingActivity openFromMoreTab(int row) throws Exception {
        // logIn returns the intent that opens the backup setup screen, and that screen is built
        // from it here.
        Intent setup = LoginTest.logIn(StartTest.startToLogin(), "127.0.0.1:" + server.port(), "alice", "secret");
        PBFirstInitializeActivity first = Robolectric.buildActivity(PBFirstInitializeActivity.class, setup).setup().get();
        // Choosing "later" skips the backup setup, and the setup screen starts the main screen
        // instead.
        first.findViewById(R.id.photo_backup_later_layout).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        idle();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        idle();
        main.findViewById(row).performClick();
        // Builds the page that the row click started, so the caller gets a resumed settings
        // activity.
        PrefSettingActivity page = Robolectric.buildActivity(PrefSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return page;
    }

    private static PreferenceFragment page(PrefSettingActivity activity) {
        // Right after setup or a click, the page fragment can still be in a pending transaction;
        // committing it first keeps findFragmentById from returning null or the previous page.
        activity.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(PreferenceFragment page, String key) {
        // Preference.performClick with the screen runs the same handling as a tap on that row,
        // including starting activities or replacing the page; idle then lets that work run.
        page.findPreference(key).performClick(page.getPreferenceScreen());
        idle();
    }

    private static PasscodeActivity passcodeScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Resolving through the package manager checks the target even for an intent that does not
        // name its class.
        assertEquals(PasscodeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        PasscodeActivity screen = Robolectric.buildActivity(PasscodeActivity.class, next).setup().get();
        idle();
        return screen;
    }

    /**
     * Indexes 0 to 9 are the digit keys in order, so each digit's value is its own index; index 10
     * is the delete key.
     */
    private static final int[] KEYS = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
            R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9, R.id.delete};

    private static void type(PasscodeActivity screen, String code) {
        for (char c : code.toCharArray()) {
            // c - '0' turns '0'..'9' into 0..9; the character ':' would give 10 and press delete,
            // and any other non-digit falls outside the array.
            screen.findViewById(KEYS[c - '0']).performClick();
        }
        idle();
    }

    @Test
    public void settingsListCacheSizesVideoQualityAndLoginSettings() throws Exception {
        PrefSettingActivity settings = openFromMoreTab(R.id.settings_layout);
        PreferenceFragment page = page(settings);
        // getEntry gives the label shown for the stored value, so this checks the default cache
        // limit as the user sees it.
        assertEquals("512 MB", ((ListPreference) page.findPreference("cache_limit")).getEntry());

        ListPreference quality = (ListPreference) page.findPreference("play_quality");
        assertEquals(Common.QualityBias.AUTO, Common.getQualityBias(settings));
        // Picks the second entry value; setValue persists it, and getQualityBias then reports
        // QUALITY instead of the default AUTO.
        quality.setValue(quality.getEntryValues()[1].toString());
        assertEquals(Common.QualityBias.QUALITY, Common.getQualityBias(settings));

        click(page, "login_setting");
        // A default of -1 makes a missing extra fail the check.
        assertEquals(PrefSettingActivity.TYPE_LOGIN_SETTING,
                shadowOf(settings).getNextStartedActivity().getIntExtra(PrefSettingActivity.KEY_TYPE, -1));
    }

    @Test
    public void clearingTheCacheEmptiesTheThumbnailCache() throws Exception {
        PrefSettingActivity settings = openFromMoreTab(R.id.settings_layout);
        // Writes a 4096-byte entry directly into Fresco's main disk cache, so there is something
        // for the clear to remove.
        Fresco.getImagePipelineFactory().getMainFileCache().insert(new SimpleCacheKey("thumb"), os -> os.write(new byte[4096]));
        assertTrue(ThumbCacheManager.getPreciseCacheUsageAsync().blockingGet() > 0);

        click(page(settings), "clear_cache");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        long usage = -1;
        // Polls at most 100 times at 50 ms each, about five seconds in all. Each pass sleeps,
        // drains the main looper and measures again, and the loop stops as soon as usage reads 0.
        // The start value of -1 keeps the loop from ending before the first measurement.
        for (int i = 0; i < 100 && usage != 0; i++) {
            Thread.sleep(50);
            idle();
            usage = ThumbCacheManager.getPreciseCacheUsageAsync().blockingGet();
        }
        assertEquals(0, usage);
        // After the cache is cleared, the settings page closes itself.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void passcodeLocksTheAppWhenItComesBackFromTheBackground() throws Exception {
        PrefSettingActivity settings = openFromMoreTab(R.id.settings_layout);
        click(page(settings), "passcode");
        // The click replaced the page with the passcode fragment, so the fragment is looked up
        // again instead of reusing page.
        PreferenceFragment passcodePage = page(settings);
        assertTrue(passcodePage instanceof PasscodePreferenceFragment);

        // Turning the switch on starts the screen that asks for a new code.
        click(passcodePage, PasscodeCommon.KEY_PASSCODE_ENABLE);
        PasscodeActivity set = passcodeScreen(settings);
        int screenHeight = set.getWindow().getDecorView().getHeight();
        for (int id : KEYS) {
            View key = set.findViewById(id);
            int[] at = new int[2];
            key.getLocationInWindow(at);
            // Every key, delete included, must have a height and must end within the decor view's
            // height, so none is laid out off screen.
            assertTrue("every key lies inside the screen", key.getHeight() > 0 && at[1] + key.getHeight() <= screenHeight);
        }
        type(set, "2468");
        // The code is typed once on the setting screen and again on the confirmation screen that
        // it starts; only after both entries does the passcode count as enabled.
        type(passcodeScreen(set), "2468");
        assertTrue(PasscodeCommon.getPasscodeEnable(settings));

        Instrumentation host = new Instrumentation();
        // The set is copied first because each pause fires onActivityPaused, which removes from
        // resumed while the loop runs; iterating the set directly would throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(resumed)) {
            host.callActivityOnPause(activity);
            host.callActivityOnStop(activity);
        }
        // Advances the main looper's clock by three seconds while every activity is stopped,
        // running anything that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only the settings page is brought back, as when the user returns to the app, and that
        // return is what must bring up the lock screen.
        host.callActivityOnRestart(settings);
        host.callActivityOnStart(settings);
        host.callActivityOnResume(settings);
        idle();

        PasscodeActivity lock = passcodeScreen(settings);
        // A default of 0 makes a missing type fail the check.
        assertEquals(PasscodeActivity.TYPE_CHECK, lock.getIntent().getIntExtra(PasscodeActivity.KEY_TYPE, 0));
        type(lock, "1357");
        assertEquals(lock.getString(R.string.str_passcode_wrong),
                ((TextView) lock.findViewById(R.id.textView_description)).getText().toString());
        // After a wrong code the description shows the error, and the lock screen stays open.
        assertFalse("a wrong code is refused", lock.isFinishing());

        type(lock, "2468");
        assertTrue("the right code lets the app on", lock.isFinishing());
        // RESULT_OK is what the lock screen returns once the right code is entered.
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    @Test
    public void helpCenterOpensTheHelpPageAndThePrivacyStatement() throws Exception {
        PrefSettingActivity help = openFromMoreTab(R.id.help_layout);
        PreferenceFragment page = page(help);

        click(page, "help");
        HelpActivity helpPage = Robolectric.buildActivity(HelpActivity.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        assertEquals(help.getString(R.string.str_help), helpPage.getTitle().toString());
        // The WebView is taken as the first child of the help page's content frame.
        WebView web = (WebView) ((ViewGroup) helpPage.findViewById(android.R.id.content)).getChildAt(0);
        // getLastLoadedUrl shows the page the WebView was told to load, here the English help page
        // from the app's assets.
        assertEquals("file:///android_asset/data/en/help.html", shadowOf(web).getLastLoadedUrl());

        click(page, "privacy");
        // The privacy statement is opened through an ACTION_VIEW intent, so only the intent's
        // action and data are checked.
        Intent privacy = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://cn.vendor.example/company/legal/privacy", privacy.getDataString());
    }
}
