package com.zalvono.moments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.zalvono.moments.adapter.SimpleTimelineAdapter;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.view.fragment.TimelineFragment;
import com.zalvono.moments.viewmodel.TimelineFragmentVM;
import com.zalvono.stubs.server.PhotoServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    private static PhotoServer server;

    /** A library of three photos taken on two days. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = startLibraryServer();
    }

    static PhotoServer startLibraryServer() throws Exception {
        Path accounts = Files.createTempFile("accounts", ".txt");
        Files.write(accounts, "alice:secret\n".getBytes());
        Path library = Files.createTempDirectory("library");
        Color[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            image.getGraphics().setColor(colors[i]);
            image.getGraphics().fillRect(0, 0, 64, 48);
            ImageIO.write(image, "jpg", library.resolve("photo" + i + ".jpg").toFile());
        }
        Files.write(library.resolve("library.txt"), String.join("\n",
                "photo0.jpg | time=2024-07-01T10:00:00",
                "photo1.jpg | time=2024-07-01T18:30:00",
                "photo2.jpg | time=2024-03-15T09:00:00").getBytes());
        return PhotoServer.start(0, accounts, library);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static TimelineFragmentVM timeline(MainActivity main) {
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
        waitFor(() -> vm.getItemCount() == 3 && adapter.getItemCount() == 5);
        assertEquals(3, vm.getItemCount());
        assertEquals("two days, two headers and three photos", 5, adapter.getItemCount());
        assertEquals(true, adapter.isHeader(0));
    }
}
