/*
 * Tests uploading and downloading against a local photo server that starts with one red photo, and
 * a fake phone gallery that holds one blue photo. The gallery is a ContentProvider serving files
 * from a temporary folder, and it answers the picker intent that the empty timeline's upload
 * button starts. Robolectric records services without running them, so each test takes the
 * recorded service intent and runs UploadService or DownloadService by hand. The outcome is
 * checked on three sides: the upload queue's state and its screen, the files on the server or in
 * Downloads, and the completion notification.
 */
package com.zalvono.moments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalvono.moments.download.DownloadService;
import com.zalvono.moments.upload.UploadItem;
import com.zalvono.moments.upload.UploadPhotoPickerViewModel;
import com.zalvono.moments.upload.UploadQueueActivity;
import com.zalvono.moments.upload.UploadQueueDbUtil;
import com.zalvono.moments.upload.UploadService;
import com.zalvono.moments.upload.UploadTaskManager;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.viewmodel.TimelineFragmentVM;
import com.zalvono.stubs.server.PhotoServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class UploadDownloadTest {

    /**
     * One server for all the tests of this class; uploads made by one test stay in its library.
     */
    private static PhotoServer server;
    /**
     * The server's folder, searched for uploads and read to compare the downloaded bytes.
     */
    private static Path library;
    /**
     * The gallery folder behind the Gallery provider; IMG_0001.jpg is the one photo it offers.
     */
    private static Path phone;

    /** A library of one photo, and a phone gallery of one photo. */
    @BeforeClass
    public static void startServer() throws Exception {
        Path accounts = Files.createTempFile("accounts", ".txt");
        Files.write(accounts, "alice:secret\n".getBytes());
        library = Files.createTempDirectory("library");
        ImageIO.write(image(Color.RED), "jpg", library.resolve("red.jpg").toFile());
        Files.write(library.resolve("library.txt"), "red.jpg | time=2024-07-01T10:00:00\n".getBytes());
        // The accounts file and library.txt are written before the server starts, so it sees one
        // account and the red photo.
        server = PhotoServer.start(0, accounts, library);
        phone = Files.createTempDirectory("gallery");
        ImageIO.write(image(Color.BLUE), "jpg", phone.resolve("IMG_0001.jpg").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static BufferedImage image(Color color) {
        // A 64 by 48 RGB image for the server or the gallery folder.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(color);
        image.getGraphics().fillRect(0, 0, 64, 48);
        return image;
    }

    /** The phone's gallery as the system picker hands it out: content uris with a display name. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever uri is queried, the cursor holds exactly one row with the requested
            // columns; it needs a non-null projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Only the display name is filled, taken from the uri's last segment; every other
                // column is null.
                row[i] = MediaStore.MediaColumns.DISPLAY_NAME.equals(projection[i]) ? uri.getLastPathSegment() : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The uri's last segment names the file in the gallery folder; it is opened read-only,
            // and a missing file raises FileNotFoundException.
            return ParcelFileDescriptor.open(phone.resolve(uri.getLastPathSegment()).toFile(), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The gallery is read-only: inserts return null, and deletes and updates change
            // nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Picks the gallery's photo, copies it as the picker's view model does and queues it as the timeline would. */
    /** The empty timeline's upload button: the phone's picker hands back one photo, which is queued. */
    private static void pickAndQueue(MainActivity main) throws Exception {
        // Registers the provider under the authority used by the content uri handed back below.
        Robolectric.setupContentProvider(Gallery.class, "phone.gallery");
        main.findViewById(R.id.btn_upload_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers the picker's result to the activity as if the user had picked IMG_0001.jpg.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://phone.gallery/images/IMG_0001.jpg")));
        // The copy and queueing finish in the background, so the wait ends when one unfinished
        // task exists.
        TimelineTest.waitFor(() -> UploadTaskManager.getInstance().getUnCompleteNum() == 1);
        assertEquals(1, UploadTaskManager.getInstance().getUnCompleteNum());
    }

    /** The service that the app asked to start, run as the system would run it. */
    private static void runStartedService(Class<?> service) {
        Application app = RuntimeEnvironment.getApplication();
        // Taking the next started service also removes its intent, so each call runs one recorded
        // start.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("a service was started", intent);
        assertEquals(service.getName(), intent.getComponent().getClassName());
        if (service == UploadService.class) {
            // Runs onCreate, then onStartCommand with flags 0 and start id 1, as the system would
            // for a first start.
            Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
        } else {
            Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        }
    }

    /** The More tab's upload queue entry opens the queue screen. */
    private static UploadQueueActivity openQueue(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.upload_queue_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadQueueActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UploadQueueActivity.class, intent).setup().get();
    }

    private static List<String> statusTexts(UploadQueueActivity queue) {
        // Lets pending updates reach the adapter before the rows are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = queue.findViewById(R.id.recyclerView);
        // Measures and lays out the list at 480 by 800 pixels by hand, so its children exist to be
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView status = list.getChildAt(i).findViewById(R.id.upload_queue_item_status);
            // Children without a status view are skipped, so the result lists only the task rows'
            // statuses.
            if (status != null) {
                texts.add(status.getText().toString());
            }
        }
        return texts;
    }

    /** The "more" button of the header with that title (the top one sits in the sticky layer). */
    private static View headerMore(View view, String title) {
        TextView titleView = view.findViewById(R.id.upload_queue_header_title);
        // Matches when the first header title inside this view has that text, and returns the more
        // button found from the same view.
        if (titleView != null && title.equals(titleView.getText().toString())) {
            return view.findViewById(R.id.upload_queue_header_more);
        }
        // Otherwise the search goes depth-first through the children, and the first match wins.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = group.getChildAt(i).getId() == R.id.upload_queue_header_title ? null : headerMore(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the menu of the queue's in-process header and picks the entry. */
    private static void inProcessHeaderMenu(UploadQueueActivity queue, int entry) {
        // The header is found by its title text, wherever it is drawn, in the list or in the
        // sticky layer.
        View more = headerMore(queue.getWindow().getDecorView(), queue.getString(R.string.in_process));
        assertNotNull("the in-process header is shown", more);
        more.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        assertNotNull(menu.findItem(entry));
        // Calls the popup's click listener directly with the item, rather than tapping the item in
        // the popup window.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(entry));
    }

    @Test
    public void aPickedPhotoIsUploadedAndTheQueueShowsItDone() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        TimelineFragmentVM timeline = TimelineTest.timeline(main);
        // Waits until the server's one photo is loaded, so the later count of two shows the
        // upload.
        TimelineTest.waitFor(() -> timeline.getItemCount() == 1);

        pickAndQueue(main);
        runStartedService(UploadService.class);
        TimelineTest.waitFor(() -> UploadTaskManager.getInstance().getCompleteNum() == 1);
        assertEquals(1, UploadTaskManager.getInstance().getCompleteNum());

        // the server keeps the file and shows it in the timeline
        Path stored;
        // The upload is searched for in the whole library folder tree, so the file is found in any
        // subfolder the server puts it in.
        try (var files = Files.walk(library)) {
            stored = files.filter(p -> p.getFileName().toString().equals("IMG_0001.jpg")).findFirst().orElse(null);
        }
        assertNotNull("the server stored the upload", stored);
        // The stored file must match the gallery photo byte for byte.
        assertArrayEquals(Files.readAllBytes(phone.resolve("IMG_0001.jpg")), Files.readAllBytes(stored));
        // The timeline reloads from the server only when asked.
        timeline.refresh();
        TimelineTest.waitFor(() -> timeline.getItemCount() == 2);
        assertEquals(2, timeline.getItemCount());

        UploadQueueActivity queue = openQueue(main);
        // The one task must show the complete status text.
        assertEquals(List.of(queue.getString(R.string.upload_status_complete)), statusTexts(queue));
    }

    @Test
    public void aRotationAfterPickingDoesNotQueueThePhotosAgain() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        pickAndQueue(main);
        // recreate destroys the activity and builds a new one.
        main.recreate(); // as a rotation does
        TimelineTest.settle();
        // The picker's result must not queue the photo a second time in the new activity.
        assertEquals("the photo is queued once", 1, UploadTaskManager.getInstance().getUnCompleteNum());
    }

    @Test
    public void pauseAndResumeKeepTheQueue() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        pickAndQueue(main);
        // Takes the service start made by queueing, so the later wait sees only the start made by
        // resuming.
        Intent firstStart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(firstStart);
        UploadQueueActivity queue = openQueue(main);
        // A queued task that has not run shows the waiting status.
        assertEquals(List.of(queue.getString(R.string.upload_status_waiting)), statusTexts(queue));

        inProcessHeaderMenu(queue, R.string.action_pause_all_task);
        // The pause is applied in the background, so the test waits for the task's status before
        // reading the screen.
        TimelineTest.waitFor(() -> UploadTaskManager.getInstance().getTasks().get(0).getStatus().isPaused());
        assertEquals(List.of(queue.getString(R.string.upload_status_pause)), statusTexts(queue));
        // The pause must also be written to the queue database, from which the tasks load.
        List<UploadItem> saved = UploadQueueDbUtil.getInstance().loadAllTasks();
        assertEquals(1, saved.size());
        assertTrue("the pause is saved", saved.get(0).getStatus().isPaused());

        // the queue is kept when the screen is opened again, and resumes from there
        queue.finish();
        // A new queue screen reads the tasks again and must still show the pause.
        queue = openQueue(main);
        assertEquals(List.of(queue.getString(R.string.upload_status_pause)), statusTexts(queue));
        inProcessHeaderMenu(queue, R.string.action_resume_all_task);
        // Resuming asks for the upload service to start again, which shows as a new recorded
        // service start.
        TimelineTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals(List.of(queue.getString(R.string.upload_status_waiting)), statusTexts(queue));
        runStartedService(UploadService.class);
        TimelineTest.waitFor(() -> UploadTaskManager.getInstance().getCompleteNum() == 1);
        // The run completes the task, and the screen, still open, shows the completed status.
        assertEquals(List.of(queue.getString(R.string.upload_status_complete)), statusTexts(queue));
    }

    @Test
    public void aDownloadSavesTheServersOriginal() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        TimelineFragmentVM timeline = TimelineTest.timeline(main);
        TimelineTest.waitFor(() -> timeline.getItemCount() >= 1);
        // what the selection's download hands on (the selection's menu can't be shown yet: its items have no icons)
        com.zalvono.moments.model.item.ImageItem red = null;
        // Takes the timeline's entry for red.jpg; if several match, the last one is used.
        for (com.zalvono.moments.model.item.ImageItem item : com.zalvono.moments.model.ImageModel.getInstance().getTimelineList()) {
            if (item.getFileName().equals("red.jpg")) {
                red = item;
            }
        }
        assertNotNull(red);
        // Blocks until the photo is queued for download.
        com.zalvono.moments.download.DownloadTaskManager.addPhotosToDownloadQueue(main, List.of(red)).blockingAwait();
        // Grants write access to external storage after queueing, and then waits for the download
        // service to be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TimelineTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runStartedService(DownloadService.class);

        // The download goes into the public Downloads folder under the server's file name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "red.jpg");
        // Waits until the notification with id 0 is posted; the file is only checked after that.
        TimelineTest.waitFor(() -> shadowOf((NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getNotification(0) != null);
        assertTrue("saved under the server's name", saved.exists());
        // The saved bytes must equal the server's original red.jpg.
        assertArrayEquals(Files.readAllBytes(library.resolve("red.jpg")), Files.readAllBytes(saved.toPath()));
        assertEquals(main.getString(R.string.download_complete), shadowOf(
                shadowOf((NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                        .getNotification(0)).getContentText().toString());
    }
}
