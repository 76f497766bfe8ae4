/*
 * Checks the login screen against a local photo server whose accounts come from a temporary file:
 * a successful and remembered login, logout, the settings screen, a wrong password, a one-time
 * code with a trusted device, HTTPS certificate checking, clearing the cache between accounts and
 * an empty account. One server is shared by the class; the HTTPS test and the cache test start
 * their own servers and stop them in finally. logIn and waitForNextActivity are package-level
 * helpers that other test classes also use: they fill the three fields, tap login and return the
 * next started activity's intent, or null when the screen stayed put. A null result together with
 * the latest dialog's message is how the failure cases are told apart.
 */
package com.zalvono.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceFragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalvono.moments.database.GeneralDbHelper;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.photobackup.ui.PBFirstInitializeActivity;
import com.zalvono.moments.view.LoginActivity;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.view.PrefSettingActivity;
import com.zalvono.sylib.trustdevice.TrustDeviceManager;
import com.zalvono.stubs.server.PhotoServer;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Started once for the class; every login here goes to its loopback address.
     */
    private static PhotoServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        Path accounts = Files.createTempFile("accounts", ".txt");
        // Each line is "name:password"; carol's line adds a third field, the code the
        // one-time-code test later types in.
        Files.write(accounts, "alice:secret\ncarol:pass:123456\n".getBytes());
        server = PhotoServer.start(0, accounts);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Types into the login screen, taps login and runs the app until it moves on or settles. */
    static Intent logIn(LoginActivity login, String address, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.address)).setText(address);
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The three fields must be filled before the tap, as the click starts the login.
        login.findViewById(R.id.btn_login).performClick();
        return waitForNextActivity(login, 100);
    }

    /**
     * Gives up after the given number of rounds and returns null, for example when the login ends
     * in an error dialog.
     */
    static Intent waitForNextActivity(LoginActivity login, int rounds) throws Exception {
        Intent next = null;
        for (int i = 0; i < rounds && next == null; i++) {
            // Each round sleeps 50 ms so background threads can answer, then runs the main looper;
            // 100 rounds wait about 5 seconds.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
        }
        return next;
    }

    private String address() {
        // The address the screen expects, "host:port", with the port the shared server actually
        // bound.
        return "127.0.0.1:" + server.port();
    }

    @Test
    public void loginReachesTheServerAndIsRemembered() throws Exception {
        Intent next = logIn(StartTest.startToLogin(), address(), "alice", "secret");
        assertEquals("the first login on this device goes on to backup setup",
                PBFirstInitializeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ConnectionManager.getInstance().isLinked());
        assertNotNull(ConnectionManager.getInstance().getSessionId());
        assertEquals("alice", ConnectionManager.getInstance().getAccount());

        // a new start finds the saved server and account
        LoginActivity again = StartTest.startToLogin();
        // A new login screen is filled from the saved address and account.
        assertEquals(address(), ((EditText) again.findViewById(R.id.address)).getText().toString());
        assertEquals("alice", ((EditText) again.findViewById(R.id.account)).getText().toString());
    }

    @Test
    public void logoutUnlinks() throws Exception {
        assertNotNull(logIn(StartTest.startToLogin(), address(), "alice", "secret"));
        // blockingAwait holds the test until the logout has completed, so the following check sees
        // its outcome.
        ConnectionManager.getInstance().logout().blockingAwait();
        assertFalse(ConnectionManager.getInstance().isLinked());
    }

    @Test
    public void loginSettingsOpenFromTheLoginScreen() throws Exception {
        LoginActivity login = StartTest.startToLogin();
        login.findViewById(R.id.login_setting).performClick();
        Intent settings = shadowOf(login).getNextStartedActivity();
        // The settings screen is told by the "type" extra which settings to show; -1 means the
        // extra is missing.
        assertEquals(3, settings.getIntExtra("type", -1));
        PrefSettingActivity screen = Robolectric.buildActivity(PrefSettingActivity.class, settings).setup().get();
        // Idling lets the settings fragment attach before it is looked up by its container id.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment.findPreference("verify_certificate"));
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheMessage() throws Exception {
        LoginActivity login = StartTest.startToLogin();
        assertNull(logIn(login, address(), "alice", "wrong"));
        // A wrong password leaves no next activity and a dialog with the account error.
        assertEquals(login.getString(R.string.login_error_account), dialogMessage(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void oneTimeCodeIsAskedAndTaken() throws Exception {
        LoginActivity login = StartTest.startToLogin();
        // The right password alone is not enough for carol, so the screen stays and asks for a
        // code.
        assertNull(logIn(login, address(), "carol", "pass"));
        AlertDialog otpDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.error__login__otp_required__action), dialogMessage(otpDialog));
        ((EditText) otpDialog.findViewById(R.id.otp)).setText("123456");
        // Ticking trust device before confirming is what the second login at the end relies on.
        otpDialog.findViewById(R.id.trust_device).performClick();
        otpDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull("the right code signs in", waitForNextActivity(login, 100));
        assertEquals("carol", ConnectionManager.getInstance().getAccount());
        assertNotNull("the trusted device keeps its id",
                TrustDeviceManager.getInstance(login).getDeviceId("127.0.0.1", "carol"));

        ConnectionManager.getInstance().logout().blockingAwait();
        // After logging out, the same account signs in again without being asked for a code.
        assertNotNull("a trusted device needs no code", logIn(StartTest.startToLogin(), address(), "carol", "pass"));
    }

    private static String dialogMessage(Dialog dialog) {
        // Reads the text of the dialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void httpsLoginChecksTheCertificateOnlyWhenAsked() throws Exception {
        Path accounts = Files.createTempFile("accounts", ".txt");
        Files.write(accounts, "alice:secret\n".getBytes());
        // The HTTPS server is this test's own and is stopped in finally even if an assertion
        // fails.
        PhotoServer https = PhotoServer.startHttps(0, accounts);
        try {
            LoginActivity login = StartTest.startToLogin();
            // Written with commit so the setting is in place before the login tap.
            PreferenceManager.getDefaultSharedPreferences(login).edit().putBoolean("verify_certificate", true).commit();
            ((CheckBox) login.findViewById(R.id.cb_https)).setChecked(true);
            // With checking on, the server's self-signed certificate is refused and the SSL error
            // is shown.
            assertNull("a self-signed certificate is refused", logIn(login, "127.0.0.1:" + https.port(), "alice", "secret"));
            assertEquals(login.getString(R.string.error_ssl), dialogMessage(ShadowDialog.getLatestDialog()));

            PreferenceManager.getDefaultSharedPreferences(login).edit().putBoolean("verify_certificate", false).commit();
            // A new login screen is started after the setting is turned off, and HTTPS is ticked
            // on it again.
            login = StartTest.startToLogin();
            ((CheckBox) login.findViewById(R.id.cb_https)).setChecked(true);
            assertNotNull(logIn(login, "127.0.0.1:" + https.port(), "alice", "secret"));
            assertTrue(ConnectionManager.getInstance().isHttps());
        } finally {
            https.stop();
        }
    }

    @Test
    public void theNextAccountFindsNoneOfThePreviousAccountsPhotosCached() throws Exception {
        PhotoServer library = TimelineTest.startLibraryServer("alice:secret\nbob:pw\n", Files.createTempDirectory("library"),
                new Color[]{Color.RED}, "photo0.jpg | time=2024-07-01T10:00:00");
        try {
            MainActivity main = MainScreenTest.logInToMain(library);
            GeneralDbHelper db = new GeneralDbHelper();
            // Waits until alice's single photo is in the app's timeline cache.
            TimelineTest.waitFor(() -> db.queryTimelinePhotos(true).blockingGet().size() == 1);
            assertEquals("alice's timeline is cached", 1, db.queryTimelinePhotos(true).blockingGet().size());

            ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
            // Idling lets the fourth tab's views attach before its logout item is tapped.
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.logout_layout).performClick();
            Intent[] login = new Intent[1];
            // Logging out starts the login screen; its recorded intent is used to build it.
            TimelineTest.waitFor(() -> (login[0] = shadowOf(main).getNextStartedActivity()) != null);
            LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login[0]).setup().get();
            assertNotNull(logIn(screen, "127.0.0.1:" + library.port(), "bob", "pw"));
            assertEquals("bob", ConnectionManager.getInstance().getAccount());
            // Read right after bob's login, so the cache must already be empty by then.
            assertEquals("alice's photos are gone before bob's screens read the cache",
                    0, db.queryTimelinePhotos(true).blockingGet().size());
        } finally {
            library.stop();
        }
    }

    @Test
    public void emptyAccountDoesNothing() throws Exception {
        LoginActivity login = StartTest.startToLogin();
        // An empty account starts no login, so neither a next screen nor any dialog appears.
        assertNull(logIn(login, address(), "", "secret"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
