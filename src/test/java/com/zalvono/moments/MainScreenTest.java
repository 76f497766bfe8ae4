/*
 * Robolectric tests of the main screen, reached by a full login against a local PhotoServer with
 * one account. logInToMain chains StartTest, LoginTest and the first-login backup setup; other
 * test classes call it with their own servers. The tests check the tab titles, the tab-change
 * event posted on EventBus, and the More tab's rows and logout.
 */
package com.zalvono.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalvono.moments.explorer.ExplorerFragment;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.photobackup.ui.PBFirstInitializeActivity;
import com.zalvono.moments.view.LoginActivity;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.viewmodel.event.MainTabChangeEvent;
import com.zalvono.stubs.server.PhotoServer;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static PhotoServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One account line in name:password form, the format PhotoServer.start is given here.
        Path accounts = Files.createTempFile("accounts", ".txt");
        Files.write(accounts, "alice:secret\n".getBytes());
        // Port 0 is passed, and the port in use is read back with server.port() when logging in.
        server = PhotoServer.start(0, accounts);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Logs in, lets the first-login backup setup go on later, and starts the main screen it opens. */
    static MainActivity logInToMain() throws Exception {
        return logInToMain(server);
    }

    static MainActivity logInToMain(PhotoServer server) throws Exception {
        // Logs in to the server on the loopback address; the result is the intent for the
        // first-login setup screen.
        Intent setup = LoginTest.logIn(StartTest.startToLogin(), "127.0.0.1:" + server.port(), "alice", "secret");
        PBFirstInitializeActivity first = Robolectric.buildActivity(PBFirstInitializeActivity.class, setup).setup().get();
        // Tapping the later option leads on to the main screen, whose intent is recorded rather
        // than started.
        first.findViewById(R.id.photo_backup_later_layout).performClick();
        Intent main = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // the user settings that show the For You tab may still be on their way
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Polls up to 100 times at 50 ms, about 5 seconds, for the fourth tab. It returns even
        // without that tab, so the caller's assertions report the failure.
        for (int i = 0; i < 100 && tabs.getTabCount() < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void loginLandsOnTheMainScreenWithItsTabs() throws Exception {
        MainActivity main = logInToMain();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Four tabs; only the titles at 0, 2 and 3 are checked.
        assertEquals(4, tabs.getTabCount());
        assertEquals(main.getString(R.string.tab_timeline), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.tab_for_you), tabs.getTabAt(2).getText().toString());
        assertEquals(main.getString(R.string.more), tabs.getTabAt(3).getText().toString());
        assertTrue("a first start asks for the agreement",
                GDPRHelper.isGDPRDialogShowing(main.getSupportFragmentManager()));
    }

    /**
     * An instance field: JUnit makes a new test instance per test, so events never carry over
     * between tests.
     */
    private final List<Integer> tabEvents = new ArrayList<>();

    @Subscribe
    public void onTab(MainTabChangeEvent event) {
        tabEvents.add(event.getSelectedIndex());
    }

    @Test
    public void switchingToForYouPostsTheTabEvent() throws Exception {
        MainActivity main = logInToMain();
        // Registered after login, so only the switch's events are counted. Unregistering in
        // finally keeps the process-wide default bus free of this subscriber even when a step
        // fails.
        EventBus.getDefault().register(this);
        try {
            ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Exactly one event, carrying index 2.
        assertEquals(List.of(2), tabEvents);
        boolean shown = false;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The For You fragment must be both present and resumed.
            shown |= f instanceof ExplorerFragment && f.isResumed();
        }
        assertTrue("the For You tab is in front", shown);
    }

    @Test
    public void moreTabShowsTheAccountAndLogsOut() throws Exception {
        MainActivity main = logInToMain();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alice", ((TextView) main.findViewById(R.id.account_name)).getText().toString());
        for (int row : new int[]{R.id.photo_backup_status_layout, R.id.upload_queue_layout, R.id.settings_layout,
                R.id.help_layout, R.id.logout_layout}) {
            // A height above 0 shows that the row was laid out visibly.
            assertTrue("a row of the More tab can be seen and tapped", main.findViewById(row).getHeight() > 0);
        }

        main.findViewById(R.id.logout_layout).performClick();
        Intent next = null;
        // Polls up to about 5 seconds for the logout to start the login screen.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After logout the connection is no longer linked.
        assertFalse(ConnectionManager.getInstance().isLinked());
    }
}
