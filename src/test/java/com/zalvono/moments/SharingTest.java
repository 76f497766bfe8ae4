/*
 * Tests album sharing and sending photos against a local photo server that holds two accounts and
 * two photos taken on one day. Most tests log in to the main screen and create an album through
 * ConnectionManager. They then open the share screens with the intents the app builds, checking
 * each next started activity and building it as the system would. Asynchronous results are awaited
 * with TimelineTest's waitFor and by idling the main looper. One test switches accounts on the
 * same phone to see a share from the receiving side. The last one starts a second server and stops
 * it so that a download fails.
 */
package com.zalvono.moments;

import static com.zalvono.moments.TimelineTest.startLibraryServer;
import static com.zalvono.moments.TimelineTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.databinding.ActivityAlbumSharedWithMeContentBinding;
import com.zalvono.moments.databinding.ActivityPersonProfileBinding;
import com.zalvono.moments.model.AlbumContentCache;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.SimpleShareActivity;
import com.zalvono.moments.view.AlbumContentActivity;
import com.zalvono.moments.view.AlbumSharedWithMeContentActivity;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.view.PersonProfileActivity;
import com.zalvono.moments.view.ShareActivity;
import com.zalvono.moments.view.ShareLinkActivity;
import com.zalvono.moments.view.ShareRoleAddActivity;
import com.zalvono.moments.view.SharedAlbumActivity;
import com.zalvono.moments.viewmodel.AlbumSharedWithMeContentVM;
import com.zalvono.moments.viewmodel.TimelineFragmentVM;
import com.zalvono.stubs.server.PhotoServer;

import java.awt.Color;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * Shared by every test in the class, so albums made by earlier tests remain on it.
     */
    private static PhotoServer server;

    /** Two photos of one day; alice shares, bob is the second account. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Passes the account lines, a fresh library folder, one color per photo and one line per
        // photo naming its file and its taking time.
        server = startLibraryServer("alice:secret\nbob:pass\n", Files.createTempDirectory("library"),
                new Color[]{Color.RED, Color.BLUE},
                "photo0.jpg | time=2024-07-01T10:00:00",
                "photo1.jpg | time=2024-07-01T18:30:00");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Opens the share settings of a new album of alice's, as the shared-with-others list does. */
    private static ShareLinkActivity openShareLink(String name) throws Exception {
        // Each caller starts from a new login.
        MainScreenTest.logInToMain(server);
        // The album holds the items with ids 1 and 2; blockingGet waits for the server's answer.
        AlbumItem album = ConnectionManager.getInstance().createAlbum(name, List.of(1, 2)).blockingGet();
        // The cache is keyed by the album id as a string and is filled before the screen is built.
        AlbumContentCache.getInstance().put(String.valueOf(album.getId()), album);
        return Robolectric.buildActivity(ShareLinkActivity.class,
                ShareLinkActivity.getStartIntent(RuntimeEnvironment.getApplication(), album.getId())).setup().get();
    }

    private static String link(ShareLinkActivity activity) throws Exception {
        // The link appears only after the server answers, so the text is read once it starts with
        // http.
        TextView url = activity.findViewById(R.id.share_link_url);
        waitFor(() -> url.getText().toString().startsWith("http"));
        return url.getText().toString();
    }

    @Test
    public void turningTheLinkOnGivesALinkTheServerServes() throws Exception {
        ShareLinkActivity share = openShareLink("Trip");
        String link = link(share);
        assertTrue("the switch is usable once the link is there", share.findViewById(R.id.enable_share_link_switch).isEnabled());

        // The link is fetched with a plain HTTP request from outside the app, to show the server
        // really serves it.
        HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            // The page body must carry the album's name.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Trip"));
        }

        // The share button hands the link as plain text to the app's own share screen, which is
        // then built to show it starts from that intent.
        share.findViewById(R.id.share_link_url_share).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(SimpleShareActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
        Robolectric.buildActivity(SimpleShareActivity.class, send).setup();

        // Done must close the screen while the public link is on.
        shadowOf(share).clickMenuItem(R.id.action_done);
        assertTrue("done closes the screen", share.isFinishing());
    }

    @Test
    public void shareLinkOfAnAlbumsSelectionMakesASharedAlbumOfIt() throws Exception {
        MainScreenTest.logInToMain(server);
        // Creates a two-photo album and opens it through AlbumsTest's helpers.
        AlbumContentActivity content = AlbumsTest.openAlbum(ConnectionManager.getInstance().createAlbum("Picked", List.of(1, 2)).blockingGet());
        // A long press on the first thumbnail starts the selection action mode.
        AlbumsTest.thumb(content, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The action mode is held in a private field and its menu is not in the view tree, so the
        // field is read by reflection to fire the share-link item.
        Field mode = AlbumContentActivity.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(content)).getMenu().performIdentifierAction(R.id.action_share_link, 0);
        // A one-element array, because the waitFor lambda can only assign through an effectively
        // final reference.
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(content).getNextStartedActivity()) != null);
        assertEquals(ShareLinkActivity.class.getName(), opened[0].getComponent().getClassName());
        // A missing extra gives -1; the server's copy of the new album must hold only the one
        // selected photo.
        AlbumItem made = AlbumsTest.onServer(opened[0].getIntExtra("album", -1));
        assertEquals(1, made.getItemCount());
        ShareLinkActivity share = Robolectric.buildActivity(ShareLinkActivity.class, opened[0]).setup().get();
        assertTrue(link(share).startsWith("http"));
    }

    @Test
    public void aPrivateShareWithoutUsersIsRefused() throws Exception {
        ShareLinkActivity share = openShareLink("Nobody");
        link(share);
        // Switches to private sharing without adding any user.
        share.findViewById(R.id.rb_share_private).performClick();
        shadowOf(share).clickMenuItem(R.id.action_done);
        // Idling lets whatever runs after done finish before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the screen stays open", share.isFinishing());
    }

    @Test
    public void anAlbumSharedWithBobIsInHisSharedWithMeListAndOpens() throws Exception {
        ShareLinkActivity share = openShareLink("For Bob");
        link(share);
        share.findViewById(R.id.rb_share_private).performClick();
        // With private sharing chosen, this button opens the user picker.
        share.findViewById(R.id.bt_share_private).performClick();
        Intent add = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareRoleAddActivity.class.getName(), add.getComponent().getClassName());
        ShareRoleAddActivity roles = Robolectric.buildActivity(ShareRoleAddActivity.class, add).setup().get();
        RecyclerView users = roles.findViewById(R.id.recycler_view);
        // The picker must list exactly one user, the second account, and its row must be laid out
        // before it can be clicked.
        waitFor(() -> users.getAdapter().getItemCount() == 1 && users.findViewHolderForAdapterPosition(0) != null);
        View bob = users.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("bob", ((TextView) bob.findViewById(R.id.share_role_name)).getText().toString());
        // Tapping the row selects that user; done in the picker and then in the share screen saves
        // the private share.
        bob.findViewById(R.id.share_role_layout).performClick();
        shadowOf(roles).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(share).clickMenuItem(R.id.action_done);
        assertTrue(share.isFinishing());

        // bob signs in on the same phone
        LoginTest.logIn(StartTest.startToLogin(), "127.0.0.1:" + server.port(), "bob", "pass");
        // The login now belongs to the second account, so the lists below are the receiver's.
        assertEquals("bob", ConnectionManager.getInstance().getAccount());
        SharedAlbumActivity shared = Robolectric.buildActivity(SharedAlbumActivity.class,
                SharedAlbumActivity.startIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = shared.findViewById(R.id.shared_with_me_list);
        // The receiver's shared-with-me list must hold exactly the one album.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("For Bob", ((TextView) row.findViewById(R.id.album_name)).getText().toString());

        // The avatar area opens the sharer's profile, whose nickname must be the owner account's.
        row.findViewById(R.id.person_avatar_click_area).performClick();
        Intent sharer = shadowOf(shared).getNextStartedActivity();
        assertEquals(PersonProfileActivity.class.getName(), sharer.getComponent().getClassName());
        PersonProfileActivity profile = Robolectric.buildActivity(PersonProfileActivity.class, sharer).setup().get();
        assertEquals("alice", DataBindingUtil.<ActivityPersonProfileBinding>findBinding(
                profile.findViewById(R.id.avatar)).getViewModel().getNickName());

        // The rest of the row opens the album's content, which must show both photos.
        row.findViewById(R.id.album_share_layout).performClick();
        Intent open = shadowOf(shared).getNextStartedActivity();
        assertEquals(AlbumSharedWithMeContentActivity.class.getName(), open.getComponent().getClassName());
        AlbumSharedWithMeContentActivity content = Robolectric.buildActivity(AlbumSharedWithMeContentActivity.class, open).setup().get();
        AlbumSharedWithMeContentVM vm = DataBindingUtil.<ActivityAlbumSharedWithMeContentBinding>findBinding(
                content.findViewById(R.id.content_list)).getViewModel();
        waitFor(() -> vm.getItemCount() == 2);
        assertEquals(2, vm.getItemCount());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp") // room for share in the action mode
    public void sendingTwoPhotosHandsBothToAnotherApp() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        TimelineFragmentVM vm = TimelineTest.timeline(main);
        waitFor(() -> vm.getItemCount() == 2);
        RecyclerView photos = main.findViewById(R.id.photo_list);
        // Waits until adapter position 2 has a holder, so the rows at positions 1 and 2 can both
        // be clicked.
        waitFor(() -> photos.findViewHolderForAdapterPosition(2) != null);
        // A long press starts selection with one photo; a plain click then adds the other.
        photos.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        photos.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, vm.getAdapter().getSelectedItemIdList().size());

        // The share item appears in the action mode bar only after layout, so the test waits for
        // it.
        waitFor(() -> main.findViewById(R.id.action_share) != null);
        main.findViewById(R.id.action_share).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), start.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        Intent[] chooser = new Intent[1];
        // ShareActivity starts the chooser only after its own work completes, so the test polls
        // for it.
        waitFor(() -> (chooser[0] = shadowOf(share).getNextStartedActivity()) != null);
        assertNotNull("a chooser is shown", chooser[0]);
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // One stream URI per selected photo, and the share screen closes once it hands them over.
        assertEquals(2, streams.size());
        assertTrue(share.isFinishing());
    }

    @Test
    public void aPhotoTheServerNoLongerHasIsNotSent() throws Exception {
        MainScreenTest.logInToMain(server);
        // A photo whose id and name the server does not have.
        ArrayList<ImageItem> gone = new ArrayList<>(List.of(new ImageItem.Builder().id(999).fileName("gone.jpg").build()));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                ShareActivity.getIntent(RuntimeEnvironment.getApplication(), gone, true)).setup().get();
        // The download fails, so the screen must finish without starting any chooser.
        waitFor(share::isFinishing);
        assertTrue("the screen closes on the failed download", share.isFinishing());
        assertEquals(null, shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void aShareThatCannotReachTheServerTellsTheUserWhy() throws Exception {
        // A separate server with one photo, so stopping it leaves the class's server running for
        // the other tests.
        PhotoServer away = startLibraryServer("alice:secret\n", Files.createTempDirectory("library"),
                new Color[]{Color.RED}, "photo0.jpg | time=2024-07-01T10:00:00");
        TimelineFragmentVM vm = TimelineTest.timeline(MainScreenTest.logInToMain(away));
        waitFor(() -> vm.getItemCount() == 1);
        // The timeline items are copied while the server is still up; stopping it right after
        // makes their download fail.
        ArrayList<ImageItem> photo = new ArrayList<>(ImageModel.getInstance().getTimelineList());
        away.stop();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                ShareActivity.getIntent(RuntimeEnvironment.getApplication(), photo, true)).setup().get();
        waitFor(share::isFinishing);
        assertEquals(null, shadowOf(share).getNextStartedActivity());
        assertNotNull("a toast, which outlives the screen that closes at once, says why",
                ShadowToast.getTextOfLatestToast());
    }
}
