/*
 * Tests the timeline tab against a local photo server, and holds the static helpers the other test
 * classes reuse: building a server with generated photos, polling the main looper until a
 * condition holds, and fetching a laid-out RecyclerView row. Background work finishes on other
 * threads, so every check first waits by repeatedly sleeping and running the main looper. Tests
 * build MainActivity through MainScreenTest.logInToMain and read the timeline's view model to see
 * what was loaded.
 */
package com.zalvono.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.adapter.SimpleTimelineAdapter;
import com.zalvono.moments.database.GeneralDbHelper;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.view.fragment.TimelineFragment;
import com.zalvono.moments.viewmodel.TimelineFragmentVM;
import com.zalvono.stubs.server.PhotoServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /**
     * Shared by the first two tests; the year-view test starts its own server so its added photos
     * stay out of this one.
     */
    private static PhotoServer server;

    /** A library of three photos taken on two days. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = startLibraryServer();
    }

    /**
     * Gives a library with two photos on 2024-07-01 and one on 2024-03-15; SmartAlbumsTest and
     * this class share this layout.
     */
    static PhotoServer startLibraryServer() throws Exception {
        return startLibraryServer("alice:secret\n", Files.createTempDirectory("library"),
                new Color[]{Color.RED, Color.GREEN, Color.BLUE},
                "photo0.jpg | time=2024-07-01T10:00:00",
                "photo1.jpg | time=2024-07-01T18:30:00",
                "photo2.jpg | time=2024-03-15T09:00:00");
    }

    /**
     * A server for these accounts on the folder, which gets photo0.jpg, photo1.jpg ... (64x48, one colour each) and
     * library.txt with the given lines.
     */
    static PhotoServer startLibraryServer(String accounts, Path library, Color[] colors, String... lines) throws Exception {
        // The accounts text is written to a temporary file that PhotoServer reads.
        Path accountsFile = Files.createTempFile("accounts", ".txt");
        Files.write(accountsFile, accounts.getBytes());
        // Colour i becomes photoi.jpg, so the library lines must name photo0.jpg up to one less
        // than the number of colours.
        for (int i = 0; i < colors.length; i++) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, 64, 48);
            g.dispose();
            ImageIO.write(image, "jpg", library.resolve("photo" + i + ".jpg").toFile());
        }
        // The lines are joined with newlines into library.txt, which gives the server the people,
        // concepts, places and times.
        Files.write(library.resolve("library.txt"), String.join("\n", lines).getBytes());
        return PhotoServer.start(0, accountsFile, library);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Checks the condition before each sleep, so a condition that already holds returns at
        // once; at most 600 rounds of 50 ms, about 30 seconds. It returns silently when the time
        // runs out, so callers assert afterwards.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Runs the main looper each round so results posted from background threads reach the
            // views.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the posted frames run, so lists lay out their rows. */
    static void settle() {
        // Advances the main looper's clock by 200 ms and runs everything due by then, including
        // layout and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The row at that position, scrolled to and laid out. */
    static View rowAt(RecyclerView list, int position) {
        // Scrolling and settling lets RecyclerView bind and lay out the row.
        list.scrollToPosition(position);
        settle();
        // If the row still has no view holder, the list is measured and laid out by hand at 1080
        // by 1920 pixels; a row that is still missing then fails with a NullPointerException.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position); // again, if the list changed while the frames ran
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static TimelineFragmentVM timeline(MainActivity main) {
        // Finds the timeline tab among the activity's fragments, whatever position it has.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimelineFragment) {
                return ((TimelineFragment) f).getViewModel();
            }
        }
        throw new AssertionError("no timeline tab");
    }

    @Test
    public void timelineShowsTheServersPhotosUnderTheirDates() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        TimelineFragmentVM vm = timeline(main);
        SimpleTimelineAdapter adapter = vm.getAdapter();
        // Waits on both counts, because the view model can hold the photos before the adapter has
        // added the date headers.
        waitFor(() -> vm.getItemCount() == 3 && adapter.getItemCount() == 5);
        assertEquals(3, vm.getItemCount());
        assertEquals("two days, two headers and three photos", 5, adapter.getItemCount());
        // Sorted by date, the list starts with a header, so row 1 is the first photo cell.
        assertEquals(true, adapter.isHeader(0));
        View cell = rowAt(main.findViewById(R.id.photo_list), 1);
        assertTrue("a photo cell has a height", cell.getHeight() > 1);
        assertEquals("a photo cell is square", cell.getWidth(), cell.getHeight());
    }

    /** Two fingers, the second only when count is 2, at (x, y) and `apart` pixels below it. */
    private static MotionEvent fingers(int action, int count, float x, float y, float apart) {
        // Pointer i is a finger with id i; a count of 1 gives the first finger alone.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x;
            at[i].y = y + i * apart;
        }
        // Uses the full MotionEvent.obtain form: down time 0, the current time, the action and the
        // pointers, then zero meta state and buttons, precision 1 on both axes, and zero device,
        // edge flags, source and flags.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchingOverAPhotoStepsToTheSmallerViewMode() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        TimelineFragmentVM vm = timeline(main);
        waitFor(() -> vm.getAdapter().getItemCount() == 5);
        RecyclerView list = main.findViewById(R.id.photo_list);
        View photo = rowAt(list, 1);
        // View mode 3 is the day view, in which the timeline starts.
        assertEquals("the day view", 3, vm.getViewMode());
        // the fingers close from 400 to 180 pixels apart around the photo's middle
        float x = photo.getX() + photo.getWidth() / 2f;
        float y = photo.getY() + photo.getHeight() / 2f;
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the index bits announces the
        // second finger.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The fingers start at y-200 and y+200, move to y-180 and y+180, then to y-90 and y+90;
        // the midpoint stays at the photo's centre throughout.
        list.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1, x, y - 200, 400));
        list.dispatchTouchEvent(fingers(second, 2, x, y - 200, 400));
        list.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 2, x, y - 180, 360));
        list.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 2, x, y - 90, 180));
        assertEquals("the month view", 2, vm.getViewMode());
        // The new mode is also kept by Common, where the next start reads it.
        assertEquals("kept for the next start", 2, Common.getViewMode());
    }

    @Test
    public void yearViewShowsEverySecondPhotoOnceNewPhotosFillTheYear() throws Exception {
        Path folder = Files.createTempDirectory("library");
        // A server of its own, because the photos added here would change the counts that the
        // other tests expect.
        PhotoServer own = startLibraryServer("alice:secret\n", folder, new Color[]{Color.RED, Color.GREEN, Color.BLUE},
                "photo0.jpg | time=2024-07-01T10:00:00",
                "photo1.jpg | time=2024-07-01T18:30:00",
                "photo2.jpg | time=2024-03-15T09:00:00");
        try {
            MainActivity main = MainScreenTest.logInToMain(own);
            TimelineFragmentVM vm = timeline(main);
            waitFor(() -> vm.getAdapter().getItemCount() == 5);
            RecyclerView list = main.findViewById(R.id.photo_list);
            // Mode 1 is the year view; POSITION_KEEP_CURRENT asks for the scroll position to stay
            // where it is.
            vm.changeViewMode(1, TimelineFragmentVM.POSITION_KEEP_CURRENT);
            // Lays out the list in the new mode before the library changes.
            rowAt(list, 2);
            // 77 photos of January 2024 reach the server: the year holds 80, twice the 10 x 4 cells it shows
            for (int i = 0; i < 77; i++) {
                // Each copy of photo2 gets a modification time of 2024-01-10 12:00 plus i minutes,
                // so the 77 copies lie in January and have distinct times.
                Path photo = Files.copy(folder.resolve("photo2.jpg"), folder.resolve("january" + i + ".jpg"));
                Files.setLastModifiedTime(photo, FileTime.from(LocalDateTime.of(2024, 1, 10, 12, 0).plusMinutes(i).atZone(ZoneId.systemDefault()).toInstant()));
            }
            // The server re-indexes its folder, and the view model is then asked to load again.
            ConnectionManager.getInstance().triggerBasicIndex();
            vm.refresh();
            // 3 original photos plus 77 copies give 80; one year header plus 40 shown cells give
            // 41 adapter rows.
            waitFor(() -> vm.getItemCount() == 80 && vm.getAdapter().getItemCount() == 41);
            assertEquals("2024 and 40 of its photos", 41, vm.getAdapter().getItemCount());
            // The row's item id is the server's image id, which is used to fetch the file name
            // back from the server.
            int id = (int) list.getChildViewHolder(rowAt(list, 2)).getItemId();
            assertEquals("the third photo, after photo1 and photo0", "photo2.jpg",
                    ConnectionManager.getInstance().getImageFullInfo(id, null).getFileName());
            // no write to the cache is left for the next test, which logs in elsewhere
            waitFor(() -> new GeneralDbHelper().queryTimelinePhotos(true).blockingGet().size() == 80);
        } finally {
            // Runs even when an assertion fails, so no server is left running.
            own.stop();
        }
    }
}
