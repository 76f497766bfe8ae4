/*
 * Exercises photo selection on the timeline against one PhotoServer that all tests in the class
 * share. The first test long-presses a photo, deletes it via the action mode and its confirmation
 * dialog, and checks that the list shrinks and the server rejects the photo's id. The second opens
 * the album-creation screen, picks two photos, names the album and checks that the opened album
 * holds both.
 */
package com.zalvono.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.network.ApiException;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.view.AlbumContentActivity;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.view.TimelineSelectionActivity;
import com.zalvono.moments.viewmodel.TimelineFragmentVM;
import com.zalvono.stubs.server.PhotoServer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimelineSelectionTest {

    private static PhotoServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TimelineTest.startLibraryServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Long-presses the photo at this adapter position, which starts the selection with it. */
    private static void longPress(RecyclerView list, int position) throws Exception {
        // A holder exists only once that position is laid out, so clicking before then would hit a
        // null holder.
        TimelineTest.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        // Runs the work the long click posted to the main looper before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp") // room for the delete button beside share in the action mode
    public void deletingASelectionRemovesItOnTheServerAndFromTheList() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        TimelineFragmentVM vm = TimelineTest.timeline(main);
        TimelineTest.waitFor(() -> vm.getItemCount() == 3);
        longPress(main.findViewById(R.id.photo_list), 4); // the March photo, under the second header
        assertTrue(vm.isSelectionMode());
        // The ids are read now, before the delete, so the server can be asked about the removed
        // photo afterwards.
        List<Integer> selected = vm.getAdapter().getSelectedItemIdList();
        assertEquals(1, selected.size());

        TimelineTest.waitFor(() -> main.findViewById(R.id.action_delete) != null);
        main.findViewById(R.id.action_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimelineTest.waitFor(() -> vm.getItemCount() == 2);
        assertEquals(2, vm.getItemCount());
        try {
            // Reaching the next line means the server still answered for the deleted id; an
            // ApiException is the expected outcome.
            ConnectionManager.getInstance().getImageFullInfo(selected.get(0), null);
            fail("the photo is still on the server");
        } catch (ApiException expected) {
        }
    }

    @Test
    public void anAlbumMadeFromASelectionHoldsIt() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        TimelineSelectionActivity selection = Robolectric.buildActivity(TimelineSelectionActivity.class,
                TimelineSelectionActivity.getCreateAlbumIntent(main)).setup().get();
        RecyclerView list = selection.findViewById(R.id.photo_list);
        // Waits for the adapter to be set and to hold more than three items, so positions 1 and 2
        // are present.
        TimelineTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        TimelineTest.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        selection.findViewById(R.id.action_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle name = new Bundle();
        name.putString(SimpleAlertDialog.EXTRA_INPUT_TEXT, "Summer");
        // Delivers the name dialog's positive result to the activity directly, with the album name
        // in the bundle, instead of pressing the dialog's button.
        selection.onDialogResult(3, SimpleAlertDialog.RESULT_POSITIVE, name);
        // A one-slot array lets the waitFor lambda, which may only capture effectively final
        // locals, store the intent it found.
        Intent[] opened = new Intent[1];
        TimelineTest.waitFor(() -> (opened[0] = shadowOf(selection).getNextStartedActivity()) != null);
        assertEquals(AlbumContentActivity.class.getName(), opened[0].getComponent().getClassName());
        // -1 stands for a missing extra; the count check then queries that album on the server and
        // blocks for the reply.
        int albumId = opened[0].getIntExtra("album", -1);
        assertEquals(2, ConnectionManager.getInstance().getAlbumItem(albumId).blockingGet().getItemCount());
    }
}
