/*
 * Drives the photo backup flow end to end against a local photo server, with the phone's storage
 * served as its media store. Each test puts photos on the phone and turns on backup through the
 * first-login setup. It then polls with waitFor, which sleeps, plays the system's part for started
 * services in runServices and drains the main looper until a condition holds. The server and its
 * library folder are shared by the whole class. The phone folder and the map of running services
 * are new for every test, since JUnit makes a new instance for each one. Results are read back
 * from the server's files, the backup and release-space statuses, and the texts on the status
 * screens.
 */
package com.zalvono.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalvono.moments.photobackup.impl.MyBackupCallbackHandler;
import com.zalvono.moments.photobackup.ui.PBChooseSourceActivity;
import com.zalvono.moments.photobackup.ui.PBFirstInitializeActivity;
import com.zalvono.moments.photobackup.ui.PBReleaseSpaceActivity;
import com.zalvono.moments.photobackup.ui.PBStatusActivity;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.stubs.media.MediaStoreStandIn;
import com.zalvono.stubs.server.PhotoServer;
import com.zalvono.syphotobackup.core.PBServiceManager;
import com.zalvono.syphotobackup.releasespace.PBReleaseSpaceManager;
import com.zalvono.syphotobackup.util.ServiceStatus;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PhotoBackupTest {

    /**
     * Started once for the class; tests read its port back with port() to build the address they
     * log in to.
     */
    private static PhotoServer server;
    /**
     * Folder the server keeps uploads in; it is never emptied between tests, so files uploaded by
     * one test stay there for the later ones.
     */
    private static Path library;
    /**
     * Counts the photos made in this class; being static, it keeps growing across tests, so the
     * fill color never repeats within one run of the class.
     */
    private static int shade;
    /** The phone's storage, served as its media store. */
    private Path phone;
    /**
     * Running services keyed by their class name, so a second start of the same service reaches
     * the instance already created instead of building another.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // A login file with a single account line for the server to check; enableBackup logs in
        // with that account.
        Path accounts = Files.createTempFile("accounts", ".txt");
        Files.write(accounts, "alice:secret\n".getBytes());
        library = Files.createTempDirectory("library");
        server = PhotoServer.start(0, accounts, library);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpPhone() throws Exception {
        // A fresh folder per test, so photos made by one test never appear in another test's media
        // store.
        phone = Files.createTempDirectory("phone");
        MediaStoreStandIn.install(phone);
        // a device splits the storage permission into the media ones for this app's target SDK
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** A new photo on the phone; each one differs from all others, so none is a duplicate. */
    private Path photo(String folder, String name) throws Exception {
        // Folders are created on demand, so any path under the phone, such as the camera or
        // screenshot folders, can be used.
        Path file = phone.resolve(folder).resolve(name);
        Files.createDirectories(file.getParent());
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        // Pre-incrementing the static counter gives every call a new multiplier, so the fill
        // color, and with it the encoded JPEG, changes with each photo.
        g.setColor(new Color(0x102030 + 0x0b0d07 * ++shade));
        g.fillRect(0, 0, 32, 24);
        ImageIO.write(image, "jpg", file.toFile());
        return file;
    }

    /**
     * Searches the whole library tree by file name only, whatever folder the server put the file
     * in; any I/O error counts as not found, so waitFor simply keeps polling.
     */
    private static boolean onServer(String name) {
        try (Stream<Path> files = Files.walk(library)) {
            return files.anyMatch(p -> p.getFileName().toString().equals(name));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The system's part: creates each service the app starts (once while it runs), hands it each start, and ends each
     * one that stops itself.
     */
    private void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // getNextStartedService consumes each recorded start, so a start is handed over only once
        // even though runServices runs on every poll.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = services.get(started.getComponent().getClassName());
            if (service == null) {
                Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                // A service is created only on its first start, so create runs onCreate once
                // before any start command reaches it.
                service = Robolectric.buildService(type, started).create();
                services.put(started.getComponent().getClassName(), service);
            }
            // Every start is delivered with flags 0 and start id 1.
            service.withIntent(started).startCommand(0, 1);
        }
        // The explicit iterator lets stopped services be removed while walking the map; a
        // destroyed service is dropped so a later start creates it anew, and an empty map tells
        // the tests that every service has ended.
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> service = it.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                it.remove();
            }
        }
    }

    /**
     * Polls at most 600 times with 50 ms sleeps, about 30 seconds, which leaves room for the
     * upload delay. It returns quietly on timeout, so each test asserts afterwards what it waited
     * for. Running services before idling the main looper lets messages a service posts be handled
     * in the same round.
     */
    private void waitFor(BooleanSupplier condition) throws Exception {
        // the engine waits six seconds before it uploads
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs in and turns on backup of everything in the first-login setup; returns the main screen it opens. */
    private Intent enableBackup(boolean wifiOnly) throws Exception {
        // Logs in against the local server's address and port, then builds the setup screen from
        // the intent the login hands over.
        Intent setup = LoginTest.logIn(StartTest.startToLogin(), "127.0.0.1:" + server.port(), "alice", "secret");
        PBFirstInitializeActivity first = Robolectric.buildActivity(PBFirstInitializeActivity.class, setup).setup().get();
        // Picks backing up every photo before the remaining choices are made.
        first.findViewById(R.id.rb_upload_all).performClick();
        // The Wi-Fi-only option is tapped only to turn it off, so with wifiOnly true it keeps the
        // state the screen starts in.
        if (!wifiOnly) {
            first.findViewById(R.id.upload_only_wifi).performClick();
            // the next tap counts only after the debounce is over
            shadowOf(Looper.getMainLooper()).idle();
        }
        first.findViewById(R.id.enable_photo_backup_layout).performClick();
        // The enable tap asks for permissions first; granting them lets the screen go on to start
        // the backup service, which runServices then creates and starts.
        allowPermissions(first);
        runServices();
        // Setup ends by opening the main screen; the caller builds that screen itself from the
        // returned intent.
        Intent main = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** The user allows what the system's permission dialog asks for. */
    private static void allowPermissions(android.app.Activity activity) {
        // Answers the most recent request the activity made, so it must be called right after the
        // tap that asks.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Feeds the answer straight into the activity's callback, as the system does once its
        // dialog closes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /**
     * The view with that id must be a TextView, or the cast fails.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void backupUploadsTheNewPhotosAndTheStatusScreenShowsItDone() throws Exception {
        photo("DCIM/Camera", "IMG_0001.jpg");
        photo("DCIM/Camera", "IMG_0002.jpg");
        // Both photos exist before backup is enabled, so the first run finds them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, enableBackup(false)).setup().get();
        // An empty service map means the backup service stopped itself after the uploads.
        waitFor(() -> onServer("IMG_0001.jpg") && onServer("IMG_0002.jpg") && services.isEmpty());
        assertTrue(onServer("IMG_0001.jpg"));
        assertTrue(onServer("IMG_0002.jpg"));

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        // settle runs after the pager has moved, so the page's status title can update before it
        // is read.
        TimelineTest.settle();
        assertEquals(main.getString(R.string.photo_backup_completed), text(main, R.id.photo_backup_status_title));
        // Tapping the status area only records the status screen's intent; the test builds that
        // screen itself.
        main.findViewById(R.id.photo_backup_status_layout).performClick();
        Intent statusIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PBStatusActivity.class.getName(), statusIntent.getComponent().getClassName());
        PBStatusActivity status = Robolectric.buildActivity(PBStatusActivity.class, statusIntent).setup().get();
        // Any services started while the status screen opens are run to their end before its text
        // is read.
        waitFor(() -> services.isEmpty());
        assertEquals(status.getString(R.string.photo_backup_completed), text(status, R.id.tv_upload_status));
    }

    @Test
    public void aLostConnectionAfterTheBackupIsDoneShowsWhyItPaused() throws Exception {
        photo("DCIM/Camera", "IMG_0301.jpg");
        // Only the upload matters here, so the main screen is not built.
        enableBackup(false);
        waitFor(() -> onServer("IMG_0301.jpg") && services.isEmpty());
        PBStatusActivity status = Robolectric.buildActivity(PBStatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PBStatusActivity.class)).setup().get();
        // The screen first shows the finished backup; the failure reported next has to replace
        // that state.
        TimelineTest.settle();
        // A new handler is called directly to report a failed reconnect; the server stays up, so
        // no real connection is lost.
        new MyBackupCallbackHandler().onReconnectFailed();
        TimelineTest.settle();
        assertEquals(status.getString(R.string.upload_status_suspended), text(status, R.id.tv_upload_status));
        assertEquals(status.getString(R.string.error_connection_lost), text(status, R.id.tv_progress));
        assertEquals("the reason shows", View.VISIBLE, status.findViewById(R.id.tv_progress).getVisibility());
    }

    @Test
    public void wifiOnlyBackupWithoutWifiWaitsForWifi() throws Exception {
        photo("DCIM/Camera", "IMG_0101.jpg");
        // Wi-Fi only stays on, so the run must stop at the missing Wi-Fi instead of uploading.
        enableBackup(true);
        waitFor(() -> PBServiceManager.getStatus() == ServiceStatus.NO_WIFI && services.isEmpty());
        assertEquals(ServiceStatus.NO_WIFI, PBServiceManager.getStatus());
        // Nothing may reach the server while the backup waits.
        assertFalse(onServer("IMG_0101.jpg"));

        PBStatusActivity status = Robolectric.buildActivity(PBStatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PBStatusActivity.class)).setup().get();
        // Idling the main looper lets the new screen read the current status before its texts are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(status.getString(R.string.upload_status_suspended), text(status, R.id.tv_upload_status));
        assertEquals(status.getString(R.string.upload_status_no_wifi), text(status, R.id.tv_progress));
    }

    @Test
    public void freeingSpaceDeletesOnlyTheBackedUpPhotos() throws Exception {
        // The two camera photos get backed up and must be deleted; the screenshot must stay.
        Path first = photo("DCIM/Camera", "IMG_0201.jpg");
        Path second = photo("DCIM/Camera", "IMG_0202.jpg");
        // not in the backup sources (the camera folders), so never backed up
        Path screenshot = photo("Pictures/Screenshots", "Screenshot_0203.jpg");
        enableBackup(false);
        waitFor(() -> onServer("IMG_0201.jpg") && onServer("IMG_0202.jpg") && services.isEmpty());

        PBStatusActivity status = Robolectric.buildActivity(PBStatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PBStatusActivity.class)).setup().get();
        // The release-space tap asks for permissions first and opens the release screen only once
        // they are granted.
        status.findViewById(R.id.release_space_layout).performClick();
        allowPermissions(status);
        Intent release = shadowOf(status).getNextStartedActivity();
        assertEquals(PBReleaseSpaceActivity.class.getName(), release.getComponent().getClassName());
        Robolectric.buildActivity(PBReleaseSpaceActivity.class, release).setup();
        // The release screen confirms before it deletes anything; pressing the positive button is
        // the user's yes.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The release manager reports STOP once it is done, and the empty map shows its service
        // has ended.
        waitFor(() -> PBReleaseSpaceManager.getStatusLiveData().getValue() == ServiceStatus.STOP && services.isEmpty());

        assertFalse(Files.exists(first));
        assertFalse(Files.exists(second));
        assertTrue(Files.exists(screenshot));
        // Only the screenshot's row may be left in the media store, so deleting removed the rows
        // as well as the files; the try closes the cursor.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void leavingTheFolderChooserWhileItScansStillLetsItFinishWithTheChoice() throws Exception {
        photo("DCIM/Camera", "IMG_0301.jpg");
        // AsyncTask work goes to this paused executor and runs only when runAll is called, so the
        // test chooses when the scan ends.
        PausedExecutorService scans = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(scans);
        ActivityController<PBChooseSourceActivity> chooser = Robolectric.buildActivity(PBChooseSourceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PBChooseSourceActivity.class)).setup();
        // the user leaves the screen while its folders are scanned and comes back after the scan
        chooser.pause().stop();
        // The scan finishes while the screen is stopped, and idling the main looper delivers its
        // result to the stopped screen.
        scans.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        chooser.start().resume();

        // Done must set RESULT_OK and finish, which shows the scan result reached the chooser even
        // though it arrived while the screen was stopped.
        shadowOf(chooser.get()).clickMenuItem(R.id.action_done);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser.get()).getResultCode());
        assertTrue(chooser.get().isFinishing());
    }
}
