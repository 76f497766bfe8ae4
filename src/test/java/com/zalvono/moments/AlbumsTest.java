/*
 * Robolectric tests that drive the album screens against a local PhotoServer, started once for the
 * class with three photos of one day. Each test checks what the screens show and what the server
 * holds afterwards. Every test logs in through MainScreenTest.logInToMain, creates its albums
 * directly through ConnectionManager, then acts through the UI. onServer reads an album back to
 * confirm the outcome. The helpers poll with TimelineTest.waitFor, tell dialogs apart by the
 * latest one Robolectric recorded, and lay lists out at a fixed size so that rows get bound.
 */
package com.zalvono.moments;

import static com.zalvono.moments.TimelineTest.rowAt;
import static com.zalvono.moments.TimelineTest.startLibraryServer;
import static com.zalvono.moments.TimelineTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.adapter.AlbumAdapter;
import com.zalvono.moments.databinding.ActivityAlbumContentBinding;
import com.zalvono.moments.databinding.FragmentAlbumListBinding;
import com.zalvono.moments.model.AlbumContentCache;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.network.ApiException;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.DateUtilities;
import com.zalvono.moments.view.AlbumChooserActivity;
import com.zalvono.moments.view.AlbumContentActivity;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.view.TimelineSelectionActivity;
import com.zalvono.moments.download.DownloadService;
import com.zalvono.moments.view.SinglePhotoActivity;
import com.zalvono.moments.viewmodel.AlbumContentVM;
import com.zalvono.moments.viewmodel.AlbumListFragmentVM;
import com.zalvono.stubs.server.PhotoServer;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the tab is read first, before the other tests' albums are cached
public class AlbumsTest {

    /**
     * Static and shared by every test; library is the folder holding the photo files, later read
     * to compare downloads byte for byte.
     */
    private static PhotoServer server;
    private static Path library;

    /** Three photos taken on one day. */
    @BeforeClass
    public static void startServer() throws Exception {
        library = Files.createTempDirectory("library");
        // The tests use ids 1 to 3 for these photos, for example createAlbum with List.of(1, 2),
        // and rely on the three sharing one day for the date header.
        server = startLibraryServer("alice:secret\n", library,
                new Color[]{new Color(0, 100, 200), new Color(80, 100, 200), new Color(160, 100, 200)},
                "photo0.jpg | time=2024-07-01T10:00:00",
                "photo1.jpg | time=2024-07-01T11:00:00",
                "photo2.jpg | time=2024-07-01T12:00:00");
    }

    /** The app's background listing ends before the next test logs in afresh. */
    @After
    public void settleBackgroundWork() throws Exception {
        waitFor(() -> !ImageModel.getInstance().isRefreshingTimelineImageItems());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Blocking read of one album by id. get(0) expects exactly the requested album back. A failing
     * request surfaces as a RuntimeException, which the delete test relies on.
     */
    static AlbumItem onServer(int albumId) {
        return ConnectionManager.getInstance().getManualAlbumItems(List.of(albumId)).blockingGet().get(0);
    }

    private static RecyclerView albumList(MainActivity main) {
        return main.findViewById(R.id.manual_album_list);
    }

    /**
     * Returns the display position rather than the index in getItems, because the adapter places
     * other rows ahead of the albums. Returns -1 when no album has that name, and the first match
     * wins for duplicate names.
     */
    private static int positionOf(AlbumAdapter adapter, String name) {
        List<AlbumItem> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().equals(name)) {
                return adapter.toDisplayPos(i);
            }
        }
        return -1;
    }

    /** A dialog shown after `before`. */
    private static Dialog dialogAfter(Dialog before) throws Exception {
        // Compares by identity with `before`, so a dialog that was already showing is not taken
        // for the new one; polling continues until a different dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The SimpleAlertDialog that asks for an album name (id 3). */
    private static Dialog nameDialog(android.app.Activity activity) throws Exception {
        // The name dialog lives in a platform DialogFragment, so it is found by tag through
        // getFragmentManager, not the support manager.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("simple_dialog_3") != null);
        return ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("simple_dialog_3")).getDialog();
    }

    /**
     * Depth-first search returning the first EditText under the view, or null when there is none,
     * so the dialog's input is found without knowing its id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickPositive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued main-thread work, such as closing the dialog and starting the
        // request, before the caller polls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The album's screen, opened as the album list opens it, once its photos are listed. */
    static AlbumContentActivity openAlbum(AlbumItem album) throws Exception {
        // The cache key is the album id as a string, matching what the screen is started with.
        AlbumContentCache.getInstance().put(String.valueOf(album.getId()), album);
        AlbumContentActivity content = Robolectric.buildActivity(AlbumContentActivity.class,
                AlbumContentActivity.getStartIntent(app(), album.getId())).setup().get();
        // Waits until the view model holds as many photos as the album reports; for example, 2 for
        // an album made from photos 1 and 2.
        waitFor(() -> vm(content).getItemCount() == album.getItemCount());
        return content;
    }

    private static AlbumContentVM vm(AlbumContentActivity content) {
        // The view model is reached through the data binding of the list's layout.
        return DataBindingUtil.<ActivityAlbumContentBinding>findBinding(content.findViewById(R.id.content_list)).getViewModel();
    }

    /** The thumbnail of the album's photo at that index. */
    static View thumb(AlbumContentActivity content, int index) throws Exception {
        RecyclerView list = content.findViewById(R.id.content_list);
        // The photo's index becomes a display position because other rows come before the photos.
        int position = vm(content).getAdapter().toDisplayPos(index);
        waitFor(() -> {
            list.scrollToPosition(position); // the album's cover heads the list
            // Measuring and laying out at 1080x1920 on every try forces the RecyclerView to bind
            // the scrolled-to row. Without this layout pass, findViewHolderForAdapterPosition
            // stays null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumb_image);
    }

    private static boolean listed(AlbumAdapter adapter, String name) {
        return positionOf(adapter, name) >= 0;
    }

    @Test
    public void albumsTabListsTheServersAlbumsAndOpensOne() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        // Made through the API rather than the UI, so the tab only shows it after the refresh
        // below.
        AlbumItem trip = ConnectionManager.getInstance().createAlbum("Trip", List.of(1, 2)).blockingGet();
        RecyclerView list = albumList(main);
        // pull to refresh
        DataBindingUtil.<FragmentAlbumListBinding>findBinding(list).getViewModel().refresh();
        AlbumAdapter adapter = (AlbumAdapter) list.getAdapter();
        // Polls for position > 0 rather than >= 0, since the automatic albums take the first row.
        waitFor(() -> positionOf(adapter, "Trip") > 0);
        int position = positionOf(adapter, "Trip");
        assertTrue("the new album is listed", position > 0);
        assertTrue("the automatic albums head the list", adapter.getAutoAlbumAdapter().getItemCount() > 0);

        rowAt(list, position).findViewById(R.id.thumb_image).performClick();
        // Robolectric records the started intent instead of opening the screen, so the test builds
        // the activity from that intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumContentActivity.class.getName(), open.getComponent().getClassName());
        AlbumContentActivity content = Robolectric.buildActivity(AlbumContentActivity.class, open).setup().get();
        AlbumContentVM vm = DataBindingUtil.<ActivityAlbumContentBinding>findBinding(content.findViewById(R.id.content_list)).getViewModel();
        // 2 is the number of photos the album was created with.
        waitFor(() -> vm.getItemCount() == 2);
        assertEquals(trip.getId(), vm.getAlbumId());
        assertEquals(2, vm.getItemCount());
    }

    @Test
    public void renameAndDeleteReachTheServer() throws Exception {
        MainScreenTest.logInToMain(server);
        AlbumItem album = ConnectionManager.getInstance().createAlbum("Old name", List.of(1)).blockingGet();
        AlbumContentCache.getInstance().put(String.valueOf(album.getId()), album);
        AlbumContentActivity content = Robolectric.buildActivity(AlbumContentActivity.class,
                AlbumContentActivity.getStartIntent(app(), album.getId())).setup().get();
        AlbumContentVM vm = DataBindingUtil.<ActivityAlbumContentBinding>findBinding(content.findViewById(R.id.content_list)).getViewModel();

        // Opens the rename dialog, which is found by its tag below.
        vm.titleClicked();
        Dialog name = nameDialog(content);
        editText(name.getWindow().getDecorView()).setText("New name");
        clickPositive(name);
        // The rename reaches the server asynchronously, so the server is polled until the name
        // changes.
        waitFor(() -> "New name".equals(onServer(album.getId()).getName()));
        assertEquals("New name", onServer(album.getId()).getName());

        // Kept so that dialogAfter can tell the delete confirmation from the rename dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(content).clickMenuItem(R.id.action_delete);
        clickPositive(dialogAfter(before));
        waitFor(content::isFinishing);
        assertTrue("the screen closes after the delete", content.isFinishing());
        // Reading the deleted album must fail. blockingGet throws an unchecked ApiException as it
        // is and wraps a checked one, so both forms are accepted. AssertionError is not a
        // RuntimeException, so it escapes the catch and fails the test.
        try {
            onServer(album.getId());
            throw new AssertionError("the album is still on the server");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ApiException || e instanceof ApiException);
        }
    }

    private static android.content.Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void photosAddedThroughTheChooserAppearInTheAlbum() throws Exception {
        MainScreenTest.logInToMain(server);
        AlbumItem album = ConnectionManager.getInstance().createAlbum("Chosen", List.of(1)).blockingGet();
        AlbumModel.getInstance().mergeAlbumItems(album); // as the app does with an album it made
        // as its callers start it
        Bundle extras = new Bundle();
        extras.putInt("mode", 1);
        // Photos 2 and 3 are the ones the chooser adds to the album it is given.
        extras.putIntegerArrayList("id_list", new ArrayList<>(List.of(2, 3)));
        AlbumChooserActivity chooser = Robolectric.buildActivity(AlbumChooserActivity.class,
                new Intent(app(), AlbumChooserActivity.class).putExtras(extras)).setup().get();
        // The list is taken as the first child of the content view, since the test looks it up
        // without an id.
        RecyclerView list = (RecyclerView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        AlbumAdapter adapter = (AlbumAdapter) list.getAdapter();
        waitFor(() -> positionOf(adapter, "Chosen") >= 0);
        // the tap on the album's row
        chooser.onAlbumItemClicked(adapter.getItems().get(positionOf(adapter, "Chosen")));
        waitFor(chooser::isFinishing);
        assertTrue(chooser.isFinishing());
        // 3 is photo 1 from creation plus photos 2 and 3 added by the chooser.
        assertEquals(3, onServer(album.getId()).getItemCount());

        AlbumContentActivity content = Robolectric.buildActivity(AlbumContentActivity.class,
                AlbumContentActivity.getStartIntent(chooser, album.getId())).setup().get();
        AlbumContentVM vm = DataBindingUtil.<ActivityAlbumContentBinding>findBinding(content.findViewById(R.id.content_list)).getViewModel();
        waitFor(() -> vm.getItemCount() == 3);
        assertEquals(3, vm.getItemCount());

        // or to a new album, named in the menu's dialog
        AlbumChooserActivity again = Robolectric.buildActivity(AlbumChooserActivity.class,
                new Intent(app(), AlbumChooserActivity.class).putExtras(extras)).setup().get();
        // The same extras again, but the photos now go to an album created from the menu.
        shadowOf(again).clickMenuItem(R.id.action_create);
        Dialog name = nameDialog(again);
        editText(name.getWindow().getDecorView()).setText("Fresh");
        clickPositive(name);
        // A one-element array lets the lambda store its result, because lambdas capture only
        // effectively final locals.
        AlbumItem[] fresh = new AlbumItem[1];
        waitFor(() -> {
            // Scans the current list of manual albums; if several are named Fresh, the last one
            // wins.
            for (AlbumItem a : AlbumModel.getInstance().getManualAlbumObservable().blockingFirst()) {
                fresh[0] = "Fresh".equals(a.getName()) ? a : fresh[0];
            }
            return again.isFinishing() && fresh[0] != null;
        });
        // 2 because the new album holds only the chooser's photos 2 and 3.
        assertEquals(2, onServer(fresh[0].getId()).getItemCount());
    }

    @Test
    public void anAlbumNameLeftEmptyTakesTheDialogsHint() throws Exception {
        MainScreenTest.logInToMain(server);
        TimelineSelectionActivity selection = Robolectric.buildActivity(TimelineSelectionActivity.class,
                TimelineSelectionActivity.getCreateAlbumIntent(app())).setup().get();
        RecyclerView photos = selection.findViewById(R.id.photo_list);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() > 1
                && photos.findViewHolderForAdapterPosition(0) != null);
        // the day's header selects its photos
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Lets the header's selection of the day's photos finish before the create action reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        selection.getWindow().getDecorView().findViewById(R.id.action_create).performClick();
        clickPositive(nameDialog(selection));
        // The dialog is confirmed with its field left empty, so the expected name is today's date
        // string, as the dialog hints it.
        String hint = DateUtilities.getDateStringWithYear(new Date(), true);
        Intent[] opened = new Intent[1];
        // The assignment inside the condition keeps the started intent while polling, since
        // reading it also removes it.
        waitFor(() -> (opened[0] = shadowOf(selection).getNextStartedActivity()) != null);
        assertEquals(AlbumContentActivity.class.getName(), opened[0].getComponent().getClassName());
        // The album extra carries the new album's id; -1 when absent, which onServer would not
        // find.
        AlbumItem made = onServer(opened[0].getIntExtra("album", -1));
        assertEquals(hint, made.getName());
        // 3 because the header selected every photo of the one day.
        assertEquals(3, made.getItemCount());
    }

    @Test
    public void albumsTabShowsAnAlbumMadeElsewhereAfterARefresh() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        AlbumAdapter adapter = (AlbumAdapter) albumList(main).getAdapter();
        AlbumListFragmentVM albums = DataBindingUtil.<FragmentAlbumListBinding>findBinding(albumList(main)).getViewModel();
        ConnectionManager.getInstance().createAlbum("Listed", List.of(1)).blockingGet();
        // The timeline refresh started at login must end first, or the album refresh below would
        // do no work.
        waitFor(() -> !ImageModel.getInstance().isRefreshingTimelineImageItems());
        albums.refresh();
        waitFor(() -> listed(adapter, "Listed"));
        assertTrue("the tab has listed and cached the albums", listed(adapter, "Listed"));

        // made on the server after that listing: the refresh asks for the albums' diff, which it skips
        // while the timeline's diff that the first one started is still running
        ConnectionManager.getInstance().createAlbum("Made elsewhere", List.of(2)).blockingGet();
        waitFor(() -> !ImageModel.getInstance().isRefreshingTimelineImageItems());
        albums.refresh();
        waitFor(() -> listed(adapter, "Made elsewhere"));
        assertTrue("the new album is listed after the refresh", listed(adapter, "Made elsewhere"));
    }

    @Test
    public void removedPhotosLeaveTheAlbumButStayInTheLibrary() throws Exception {
        MainScreenTest.logInToMain(server);
        AlbumContentActivity content = openAlbum(ConnectionManager.getInstance().createAlbum("Removals", List.of(1, 2)).blockingGet());
        int albumId = vm(content).getAlbumId();
        // The removed photo's id is kept to prove afterwards that it still exists in the library.
        int removed = vm(content).getAdapter().getItems().get(0).getId();
        // a long press selects the photo and starts the selection mode
        thumb(content, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // mActionMode is private, so reflection reaches the selection menu; the field name must
        // match the activity's field.
        java.lang.reflect.Field mode = AlbumContentActivity.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        Dialog before = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.view.ActionMode) mode.get(content)).getMenu().performIdentifierAction(R.id.action_remove, 0);
        clickPositive(dialogAfter(before));
        waitFor(() -> vm(content).getItemCount() == 1);
        assertEquals(1, vm(content).getItemCount());
        // The album drops from 2 photos to 1 on the server as well as on screen.
        assertEquals(1, onServer(albumId).getItemCount());
        assertEquals("the photo stays in the library", removed, ConnectionManager.getInstance().getImageFullInfo(removed, null).getId());
    }

    @Test
    public void theCoverSetOnAnAlbumsPhotoReachesTheServer() throws Exception {
        MainScreenTest.logInToMain(server);
        AlbumContentActivity content = openAlbum(ConnectionManager.getInstance().createAlbum("Covered", List.of(1, 2, 3)).blockingGet());
        int albumId = vm(content).getAlbumId();
        // The second photo's id is the expected cover.
        int second = vm(content).getAdapter().getItems().get(1).getId();
        thumb(content, 1).performClick();
        Intent open = shadowOf(content).getNextStartedActivity();
        assertEquals(SinglePhotoActivity.class.getName(), open.getComponent().getClassName());
        SinglePhotoActivity single = Robolectric.buildActivity(SinglePhotoActivity.class, open).setup().get();
        com.zalvono.moments.viewmodel.SinglePhotoVM photo = SinglePhotoTest.vm(single);
        // Waits until the viewer shows the tapped photo, so the cover action applies to that
        // photo.
        waitFor(() -> photo.getCurrentItem() != null && photo.getCurrentItem().getId() == second);
        ((androidx.appcompat.widget.Toolbar) single.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_set_as_cover, 0);
        // The album's unit id is the cover photo's id, polled until the request lands.
        waitFor(() -> onServer(albumId).getUnitId() == second);
        assertEquals(second, onServer(albumId).getUnitId());
    }

    @Test
    public void downloadAllSavesEveryPhotoOfTheAlbum() throws Exception {
        MainScreenTest.logInToMain(server);
        AlbumContentActivity content = openAlbum(ConnectionManager.getInstance().createAlbum("To keep", List.of(1, 2)).blockingGet());
        shadowOf(content).clickMenuItem(R.id.action_download);
        // The download first asks for storage permission. The test grants it and then answers the
        // callback with the same request code, as the system would.
        assertEquals(1, shadowOf(content).getLastRequestedPermission().requestCode);
        // the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        content.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The granted request starts DownloadService. Robolectric only records the start, so the
        // test builds the service and runs one start command (flags 0, start id 1).
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        List<String> names = new ArrayList<>();
        vm(content).getAdapter().getItems().forEach(item -> names.add(item.getFileName()));
        // Polls until every file exists with content; length() is 0 for a missing file.
        waitFor(() -> names.stream().allMatch(n -> new File(downloads, n).length() > 0));
        assertEquals(2, names.size());
        for (String name : names) {
            // Each download must equal the library's file byte for byte.
            assertArrayEquals(Files.readAllBytes(library.resolve(name)), Files.readAllBytes(new File(downloads, name).toPath()));
        }
    }
}
