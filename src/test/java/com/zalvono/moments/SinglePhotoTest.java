/*
 * Robolectric tests of the full-screen photo pager and the screens it opens, run against a local
 * photo server that holds eight items spread over three days. startServer writes the image files,
 * the video files and library.txt once for the whole class. openFromTimeline logs in, binds and
 * taps one timeline row and builds the SinglePhotoActivity that the tap started. vm and page then
 * reach that activity's view model and the pages of its pager. The tests swipe between photos,
 * open the details page, the tag editor and the photo editor, play a video, open a 360 photo and a
 * 360 video, wait for the super resolution of a photo that has no large thumbnail, and play the
 * video part of a live photo. Several helpers are static and package visible.
 */
package com.zalvono.moments;

import static com.zalvono.moments.TimelineTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;
import com.google.android.exoplayer2.Player;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.zalvono.moments.adapter.ImageInfoPersonAdapter;
import com.zalvono.moments.adapter.PhotoViewPagerAdapter;
import com.zalvono.moments.adapter.SimpleTimelineAdapter;
import com.zalvono.moments.editor.ui.EditorActivity;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.view.ImageInfoActivity;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.view.Photo360Activity;
import com.zalvono.moments.view.SinglePhotoActivity;
import com.zalvono.moments.view.TagActivity;
import com.zalvono.moments.view.Video360Activity;
import com.zalvono.moments.viewmodel.SinglePhotoVM;
import com.zalvono.moments.viewmodel.TimelineFragmentVM;
import com.zalvono.stubs.server.PhotoServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
// Fresco fetches and decodes images here (native graphics: its decoder reuses bitmaps); one
// configuration for all tests keeps one sandbox, in which the native super resolution stand-in
// loads once.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowNativeMemoryChunk.class, ShadowMultiImageTranscoderFactory.class},
        instrumentedPackages = {"com.facebook.imagepipeline.memory", "com.facebook.imagepipeline.transcoder"})
public class SinglePhotoTest {

    private static PhotoServer server;
    // The temporary folder the server serves its files from.
    private static Path library;

    /**
     * Three photos on two days; the second one has tags, a description and a person. On an older day a
     * video, a 360 photo, a photo whose large thumbnail is still being made, a live photo and a 360 video.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Path accounts = Files.createTempFile("accounts", ".txt");
        Files.write(accounts, "alice:secret\n".getBytes());
        library = Files.createTempDirectory("library");
        // Three 64 by 48 JPEGs, written as photo0.jpg to photo2.jpg.
        Color[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            image.getGraphics().setColor(colors[i]);
            image.getGraphics().fillRect(0, 0, 64, 48);
            ImageIO.write(image, "jpg", library.resolve("photo" + i + ".jpg").toFile());
        }
        // The 360 photo is 128 by 64, the size checked again on the panorama screen.
        BufferedImage pano = new BufferedImage(128, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = pano.getGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 128, 64);
        ImageIO.write(pano, "jpg", library.resolve("pano.jpg").toFile());
        // small.jpg is 64 by 48, the base for the four-times super resolution size checked later.
        BufferedImage small = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        g = small.getGraphics();
        g.setColor(Color.MAGENTA);
        g.fillRect(0, 0, 64, 48);
        ImageIO.write(small, "jpg", library.resolve("small.jpg").toFile());
        // The video files hold only text; the tests fetch them back through the server's stream
        // URLs and compare that text, and nothing here decodes them.
        Files.write(library.resolve("clip.mp4"), "stored video bytes".getBytes());
        BufferedImage live = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        g = live.getGraphics();
        g.setColor(Color.CYAN);
        g.fillRect(0, 0, 64, 48);
        ImageIO.write(live, "jpg", library.resolve("live.jpg").toFile());
        Files.write(library.resolve("live.mp4"), "live video bytes".getBytes());
        Files.write(library.resolve("sphere.mp4"), "stored 360 video bytes".getBytes());
        // The times fall on three days: two photos on the latest day, one photo on the next, then
        // five items on the oldest day. With one header per day that gives the 11 timeline rows
        // and 8 pager pages waited for below.
        Files.write(library.resolve("library.txt"), String.join("\n",
                "photo0.jpg | time=2024-07-01T18:30:00",
                "photo1.jpg | time=2024-07-01T10:00:00 | tag=beach,sunset | description=At the sea | exif=device:Camera One,iso:200 | person=Ann",
                "photo2.jpg | time=2024-03-15T09:00:00",
                "clip.mp4 | time=2023-01-01T12:00:00 | duration=5000",
                "pano.jpg | time=2023-01-01T11:00:00 | type=photo360",
                "small.jpg | time=2023-01-01T10:00:00 | xl=converting",
                "live.jpg | time=2023-01-01T09:00:00 | type=live | live=live.mp4",
                "sphere.mp4 | time=2023-01-01T08:00:00 | type=video360").getBytes());
        server = PhotoServer.start(0, accounts, library);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Logs in, waits for the timeline and taps the photo at the given row of its list. */
    static SinglePhotoActivity openFromTimeline(int sectionedPosition) throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        TimelineFragmentVM vm = TimelineTest.timeline(main);
        SimpleTimelineAdapter adapter = vm.getAdapter();
        // 11 rows are 8 items plus one header per day. Counting from 0, row 2 is photo1.jpg (pager
        // index 1), row 6 is the video (index 3), row 7 the 360 photo (index 4), row 9 the live
        // photo (index 6) and row 10 the 360 video (index 7).
        waitFor(() -> adapter.getItemCount() == 11);
        // The row is created and bound by hand rather than read from the RecyclerView, so the
        // click works whether or not that row has been laid out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(main.findViewById(R.id.photo_list), adapter.getItemViewType(sectionedPosition));
        adapter.bindViewHolder(row, sectionedPosition);
        row.itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tap must start the single photo screen and no other screen.
        assertEquals(SinglePhotoActivity.class.getName(), intent.getComponent().getClassName());
        SinglePhotoActivity single = Robolectric.buildActivity(SinglePhotoActivity.class, intent).setup().get();
        // All 8 items must be in the pager before a test looks up pages or swipes.
        waitFor(() -> ((ViewPager) single.findViewById(R.id.gallary)).getAdapter().getCount() == 8);
        return single;
    }

    static SinglePhotoVM vm(SinglePhotoActivity single) throws Exception {
        // Reads the private field mVM by name, so renaming that field breaks every test that calls
        // vm.
        java.lang.reflect.Field f = SinglePhotoActivity.class.getDeclaredField("mVM");
        f.setAccessible(true);
        return (SinglePhotoVM) f.get(single);
    }

    @Test
    public void tapOnTheSecondPhotoShowsItAndSwipingShowsTheNext() throws Exception {
        SinglePhotoActivity single = openFromTimeline(2);
        ViewPager pager = single.findViewById(R.id.gallary);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("photo1.jpg", vm(single).getCurrentItem().getFileName());
        pager.setCurrentItem(2);
        // The condition never holds; the wait is used only for the time it gives the swipe to
        // settle before the current item is read.
        waitFor(() -> false);
        assertEquals("photo2.jpg", vm(single).getCurrentItem().getFileName());
    }

    /** Opens the details page of the photo shown and waits for the server's details. */
    static ImageInfoActivity openInfo(SinglePhotoActivity single) throws Exception {
        single.findViewById(R.id.btn_info).performClick();
        Intent intent = shadowOf(single).getNextStartedActivity();
        assertEquals(ImageInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the info button started, so it opens on the photo currently shown.
        ImageInfoActivity info = Robolectric.buildActivity(ImageInfoActivity.class, intent).setup().get();
        TextView device = info.findViewById(R.id.tv_exif_device);
        // A non-empty device field is taken as the sign that the server's details are on screen.
        waitFor(() -> device.getText().length() > 0);
        return info;
    }

    static List<String> tags(ImageInfoActivity info) {
        ViewGroup group = info.findViewById(R.id.tag_group);
        List<String> names = new ArrayList<>();
        // Every child of the tag group is read as a TextView; any other kind of view there would
        // throw ClassCastException.
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return names;
    }

    @Test
    public void infoPageShowsTheExifDescriptionAndTags() throws Exception {
        ImageInfoActivity info = openInfo(openFromTimeline(2));
        assertEquals("Camera One", ((TextView) info.findViewById(R.id.tv_exif_device)).getText().toString());
        assertEquals("At the sea", ((TextView) info.findViewById(R.id.tv_description)).getText().toString());
        assertEquals(Arrays.asList("beach", "sunset"), tags(info));
    }

    @Test
    public void infoPageListsThePeopleInThePhoto() throws Exception {
        ImageInfoActivity info = openInfo(openFromTimeline(2));
        RecyclerView people = info.findViewById(R.id.people_recycler);
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getItemCount() == 1);
        assertEquals(1, people.getAdapter().getItemCount());
        assertEquals("Ann", ((ImageInfoPersonAdapter) people.getAdapter()).getItems().get(0).getName());
    }

    @Test
    public void tagCreatedInTagActivityIsOnThePhotoAfterwards() throws Exception {
        SinglePhotoActivity single = openFromTimeline(1);
        int id = vm(single).getCurrentItem().getId();
        Intent intent = new Intent(single, TagActivity.class);
        // TagActivity takes the ids of the photos to tag as an integer list, here only the photo
        // on screen.
        intent.putIntegerArrayListExtra(TagActivity.EXTRA_ITEM_IDS, new ArrayList<>(Arrays.asList(id)));
        TagActivity tagActivity = Robolectric.buildActivity(TagActivity.class, intent).setup().get();
        RecyclerView list = tagActivity.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Three rows: the search row and the two tags known to the server.
        waitFor(() -> adapter.getItemCount() == 3);
        // the search row first, then the server's tags; typing a new name offers to create it
        RecyclerView.ViewHolder search = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(search, 0);
        ((TextView) search.itemView.findViewById(R.id.search_box)).setText("harbour");
        // Gives the typed name time to filter the list before row 1 is bound.
        waitFor(() -> false);
        // After typing, row 1 is the offer to create the new tag, and clicking its text picks it.
        RecyclerView.ViewHolder create = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(create, 1);
        create.itemView.findViewById(R.id.text_view).performClick();
        // Saving sends the tag to the server, and the screen then finishes.
        tagActivity.findViewById(R.id.save_button).performClick();
        waitFor(tagActivity::isFinishing);
        assertTrue(tagActivity.isFinishing());
        ImageInfoActivity info = openInfo(single);
        waitFor(() -> tags(info).contains("harbour"));
        // Row 1 opens photo0.jpg, which had no tags before, so the new tag must be the only one.
        assertEquals(Arrays.asList("harbour"), tags(info));
    }

    @Test
    public void editButtonOpensTheEditorOnThePhotoShown() throws Exception {
        SinglePhotoActivity single = openFromTimeline(2);
        single.findViewById(R.id.btn_edit_photo).performClick();
        Intent intent = shadowOf(single).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        // The editor receives the photo as the Parcelable extra "item".
        ImageItem item = intent.getExtras().getParcelable("item");
        assertEquals("photo1.jpg", item.getFileName());
    }

    /** The page view of the pager's page at the given position. */
    static View page(SinglePhotoActivity single, int position) throws Exception {
        ViewPager pager = single.findViewById(R.id.gallary);
        // Each page is tagged with a Pair of its position and item id. findViewWithTag compares
        // with equals, so both parts must match, and the result is null for a page the pager has
        // not built yet.
        return pager.findViewWithTag(new Pair<>(position, vm(single).mPhotoList.get(position).getId()));
    }

    @Test
    public void playButtonOfAVideoHandsItsStreamToThePlayer() throws Exception {
        SinglePhotoActivity single = openFromTimeline(6);
        assertEquals("clip.mp4", vm(single).getCurrentItem().getFileName());
        // the device's video player
        ComponentName player = new ComponentName("org.example.player", "org.example.player.PlayerActivity");
        // Registers an activity that handles ACTION_VIEW for http video, so the play button's
        // intent resolves to a handler.
        shadowOf(single.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataType("video/*");
        shadowOf(single.getPackageManager()).addIntentFilterForActivity(player, filter);
        // Page 3 is the video, which is the current page here.
        View play = page(single, 3).findViewById(R.id.play_btn);
        assertEquals("a video's page shows its play button", View.VISIBLE, play.getVisibility());
        play.performClick();
        // The player intent may be started after the click returns, so the test peeks until it
        // appears and only then takes it.
        waitFor(() -> shadowOf(single).peekNextStartedActivity() != null);
        Intent intent = shadowOf(single).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String url = intent.getData().toString();
        assertTrue(url, url.contains("method=streaming"));
        // Reading the URL fetches from the test server, and the body must equal the text written
        // to clip.mp4.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("stored video bytes", new String(in.readAllBytes()));
        }
    }

    @Test
    public void playButtonOfA360PhotoOpensItInThePanoramaView() throws Exception {
        SinglePhotoActivity single = openFromTimeline(7);
        View button = page(single, 4).findViewById(R.id.play_360_btn);
        // The 360 button's click listener is attached after the page appears, so clicking before
        // then would do nothing.
        waitFor(button::hasOnClickListeners);
        button.performClick();
        Intent intent = shadowOf(single).getNextStartedActivity();
        assertEquals(Photo360Activity.class.getName(), intent.getComponent().getClassName());
        Photo360Activity photo360 = Robolectric.buildActivity(Photo360Activity.class, intent).setup().get();
        // The panorama view's first child is read as the ImageView that shows the picture.
        ImageView shown = (ImageView) ((VrPanoramaView) photo360.findViewById(R.id.vr_image_view)).getChildAt(0);
        waitFor(() -> shown.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // 128 by 64 is the full size of pano.jpg.
        assertEquals(128, bitmap.getWidth());
        assertEquals(64, bitmap.getHeight());
    }

    @Test
    public void swipingToAPhotoWithoutLargeThumbnailShowsItsSuperResolution() throws Exception {
        SinglePhotoActivity single = openFromTimeline(7);
        // the next page, whose small thumbnail is loaded while the 360 photo is shown
        DraweeView<GenericDraweeHierarchy> small = page(single, 5).findViewById(R.id.large_photo);
        // Waits until the next page's small thumbnail is shown before swiping to it.
        waitFor(() -> small.getHierarchy().hasImage());
        ViewPager pager = single.findViewById(R.id.gallary);
        pager.setCurrentItem(5);
        PhotoViewPagerAdapter adapter = (PhotoViewPagerAdapter) pager.getAdapter();
        SinglePhotoVM photos = vm(single);
        // the frames that settle the swipe
        waitFor(() -> {
            // Each pass moves the main looper's clock by 20 ms and calls computeScroll, which
            // plays the part of the frames that move the scroll on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
            // Stops once item 5's SR status reads 2, the value asserted below.
            return photos.mPhotoList.get(5).getSRStatus() == 2;
        });
        assertEquals(2, photos.mPhotoList.get(5).getSRStatus());
        Bitmap sr = adapter.mSRThread.get();
        // Four times the 64 by 48 size of small.jpg, which gives 256 by 192.
        assertEquals(4 * 64, sr.getWidth());
        assertEquals(4 * 48, sr.getHeight());
        assertEquals(View.VISIBLE, single.findViewById(R.id.sr_icon).getVisibility());
    }

    @Test
    public void longPressOnALivePhotoPlaysItsVideoUnitUntilTouchUp() throws Exception {
        SinglePhotoActivity single = openFromTimeline(9);
        assertEquals("live.jpg", vm(single).getCurrentItem().getFileName());
        // The live photo icon's animation composition must be loaded before the long press.
        waitFor(() -> single.mLivePhotoAnimIcon.getComposition() != null);
        assertNotNull(single.mLivePhotoAnimIcon.getComposition());
        View photo = page(single, 6).findViewById(R.id.large_photo);
        // A long press on the photo starts playback, which shows as playWhenReady turning true.
        photo.performLongClick();
        Player player = single.liveView.getPlayer();
        assertTrue(player.getPlayWhenReady());
        // The media item is set after the press, so the test waits before reading its URI.
        waitFor(() -> player.getCurrentMediaItem() != null);
        // the stand-in's URL of the video unit (ExoPlayer can't decode the clip here)
        String url = player.getCurrentMediaItem().playbackProperties.uri.toString();
        assertTrue(url, url.contains("type=\"unit\""));
        // fetched as the device's HTTP stack sends it (quotes percent-encoded)
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            // The body must equal the text written to live.mp4.
            assertEquals("live video bytes", response.body().string());
        }
        // An ACTION_UP at 0,0 with zero times ends the press, and playback pauses, which shows as
        // playWhenReady being false.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void playButtonOfA360VideoPlaysItsStreamInTheVrVideoView() throws Exception {
        SinglePhotoActivity single = openFromTimeline(10);
        assertEquals("sphere.mp4", vm(single).getCurrentItem().getFileName());
        View button = page(single, 7).findViewById(R.id.play_360_btn);
        waitFor(button::hasOnClickListeners);
        button.performClick();
        Intent intent = shadowOf(single).getNextStartedActivity();
        assertEquals(Video360Activity.class.getName(), intent.getComponent().getClassName());
        Uri uri = intent.getData();
        // The 360 video is handed over as a streaming URL in the intent's data, in the same form
        // the ordinary video uses.
        assertTrue(uri.toString(), uri.toString().contains("method=streaming"));
        // the widget's player takes the stream as a five second video (it can't decode the clip here)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(single, uri), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Video360Activity video360 = Robolectric.buildActivity(Video360Activity.class, intent).setup().get();
        TextView duration = video360.findViewById(R.id.duration);
        // 5000 ms is 5 seconds, shown as 00:05.
        waitFor(() -> "00:05".equals(duration.getText().toString()));
        assertEquals("00:05", duration.getText().toString());
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(uri.toString()).build()).execute()) {
            // The stream must give back the text written to sphere.mp4.
            assertEquals("stored 360 video bytes", response.body().string());
        }
    }
}
