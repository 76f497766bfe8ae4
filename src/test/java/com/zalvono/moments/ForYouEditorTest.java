/*
 * Drives the For You tab and the photo editor against a local photo server that is started fresh
 * for every test, checking that suggestions, apply, discard with undo, straighten, rotate and save
 * as copy all reach the server. startServer builds a library of three colored photos with capture
 * times, one tilted, and resets the EventBus default instance and the snackbar manager singleton
 * by reflection. openForYou and forYou bring the tab to a state with three suggestion cards,
 * photo1 opens the single photo screen on the second timeline photo, and corner reads one pixel of
 * a thumbnail the server serves. Robolectric only records the activities a screen starts, so each
 * test builds the next screen itself from the recorded intent.
 */
package com.zalvono.moments;

import static com.zalvono.moments.TimelineTest.startLibraryServer;
import static com.zalvono.moments.TimelineTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalvono.moments.adapter.SimpleTimelineAdapter;
import com.zalvono.moments.editor.ui.EditorActivity;
import com.zalvono.moments.explorer.ExplorerCardsAdapter;
import com.zalvono.moments.explorer.ExplorerFragment;
import com.zalvono.moments.explorer.FilterPreviewActivity;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.network.vo.EnhancementData;
import com.zalvono.moments.util.WizardHelper;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.view.SinglePhotoActivity;
import com.zalvono.moments.viewmodel.TimelineFragmentVM;
import com.zalvono.stubs.server.PhotoServer;

import java.awt.Color;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ForYouEditorTest {

    /**
     * Set to null by a test that stops the server itself, which is why stopServer checks for null.
     */
    private PhotoServer server;
    /**
     * Kept so a test can read the served image files, such as the copy written by save as.
     */
    private Path library;

    /** Three photos in middle tones, so a brighter copy can be told apart (photo1 leans 8 degrees); a fresh server each test. */
    @Before
    public void startServer() throws Exception {
        library = Files.createTempDirectory("library");
        // Each accounts line is "name:password"; each photo line gives a file name followed by
        // "|"-separated attributes.
        server = startLibraryServer("alice:secret\n", library,
                new Color[]{new Color(120, 60, 60), new Color(60, 120, 60), new Color(60, 60, 120)},
                "photo0.jpg | time=2024-07-01T18:30:00",
                "photo1.jpg | time=2024-07-01T10:00:00 | incline=8",
                "photo2.jpg | time=2024-03-15T09:00:00");
        // as in a fresh process: the screens of earlier tests take no events, and none of their snackbars is
        // queued ahead of this test's ones
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // SnackbarManager is not public API, so its class is looked up by name and its static
        // singleton field is cleared the same way.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Opens the For You tab and closes its wizard. */
    private static ExplorerFragment openForYou(MainActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Idling lets the pager attach the For You fragment before the fragment list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ExplorerFragment explorer = null;
        // Keeps the last ExplorerFragment found among the activity's fragments; assertNotNull
        // fails if none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExplorerFragment) {
                explorer = (ExplorerFragment) f;
            }
        }
        assertNotNull(explorer);
        View view = explorer.requireView();
        // On a first visit the wizard's animated image is in the view; after the done tap it must
        // no longer be found.
        assertNotNull("the wizard is shown first", view.findViewById(R.id.wizard_animate_image));
        view.findViewById(R.id.btn_done).performClick();
        assertEquals(null, view.findViewById(R.id.wizard_animate_image));
        // The wizard flag is read from the activity's storage; waiting until it is off shows the
        // server's answer has been applied.
        waitFor(() -> !WizardHelper.isNeedShowForYouWizard(main));
        assertEquals("the server keeps the wizard off", false, WizardHelper.isNeedShowForYouWizard(main));
        return explorer;
    }

    /** Logs in, opens For You, closes its wizard, turns suggestions on and comes back to the tab. */
    private static ExplorerFragment forYou(MainActivity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.view_pager);
        ExplorerFragment explorer = openForYou(main);
        View view = explorer.requireView();
        // The start button turns suggestions on; Common.isAssessmentEnabled becomes true only
        // after that takes effect.
        view.findViewById(R.id.start_btn).performClick();
        waitFor(Common::isAssessmentEnabled);
        assertTrue(Common.isAssessmentEnabled());
        // Leaving the tab and coming back is what loads the cards here; three cards, one per
        // photo, are waited for.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(2);
        RecyclerView cards = view.findViewById(R.id.card_recycler_view);
        waitFor(() -> cards.getAdapter().getItemCount() == 3);
        return explorer;
    }

    @Test
    public void forYouShowsTheServersSuggestions() throws Exception {
        ExplorerFragment explorer = forYou(MainScreenTest.logInToMain(server));
        ExplorerCardsAdapter cards = (ExplorerCardsAdapter) ((RecyclerView) explorer.requireView().findViewById(R.id.card_recycler_view)).getAdapter();
        assertEquals(3, cards.getItemCount());
        // Cards keep the server's order, with photo0 first.
        assertEquals("photo0.jpg", cards.getMItemList().get(0).getFileName());
        assertEquals(View.GONE, explorer.requireView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void forYouWithSuggestionsOffOffersToStartThemWithoutASpinner() throws Exception {
        View view = openForYou(MainScreenTest.logInToMain(server)).requireView();
        TimelineTest.settle();
        assertFalse(Common.isAssessmentEnabled());
        assertEquals(View.VISIBLE, view.findViewById(R.id.start_btn).getVisibility());
        // With suggestions off the start button shows and no refresh spinner runs, since no load
        // was started.
        assertFalse("no load runs", ((SwipeRefreshLayout) view.findViewById(R.id.refresh_layout)).isRefreshing());
    }

    @Test
    public void theTabsDotShowsNewSuggestionsUntilForYouIsOpened() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The For You tab shows an icon, the unread dot, while there are new suggestions; opening
        // the tab clears it.
        waitFor(() -> tabs.getTabAt(2).getIcon() != null);
        assertNotNull("the unread dot", tabs.getTabAt(2).getIcon());
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        waitFor(() -> tabs.getTabAt(2).getIcon() == null);
        assertNull(tabs.getTabAt(2).getIcon());
    }

    @Test
    public void applyingASuggestionMarksThePhotoAppliedOnTheServer() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        ExplorerFragment explorer = forYou(main);
        RecyclerView list = explorer.requireView().findViewById(R.id.card_recycler_view);
        ExplorerCardsAdapter cards = (ExplorerCardsAdapter) list.getAdapter();
        // A holder is created and bound to position 1 (photo1) outside the list, so its button and
        // image can be read and clicked directly.
        ExplorerCardsAdapter.ViewHolder card = cards.createViewHolder(list, 0);
        cards.bindViewHolder(card, 1);
        // An unapplied suggestion's button reads Apply; after applying it must read Browse.
        assertEquals(main.getString(R.string.str_apply), card.getActionBtn().getText().toString());
        card.getCardImage().performClick();

        // getNextStartedActivity also removes the intent from the recorded ones, so each one is
        // read once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterPreviewActivity.class.getName(), intent.getComponent().getClassName());
        FilterPreviewActivity preview = Robolectric.buildActivity(FilterPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.btn_apply).performClick();
        // A successful apply finishes the preview and starts the single photo screen.
        waitFor(preview::isFinishing);
        assertEquals(SinglePhotoActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        // the tab applies the suggestion too and reloads the cards from the server
        waitFor(() -> cards.getItemCount() == 3 && cards.getMItemList().get(1).isDiscoverApplied());
        assertTrue("photo1.jpg", cards.getMItemList().get(1).isDiscoverApplied());
        // Binds the same holder again so its button reflects the item reloaded from the server.
        cards.bindViewHolder(card, 1);
        assertEquals(main.getString(R.string.str_browse), card.getActionBtn().getText().toString());
    }

    @Test
    public void applyingWithoutTheServerKeepsThePreviewOpen() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        ExplorerFragment explorer = forYou(main);
        ExplorerCardsAdapter cards = (ExplorerCardsAdapter) ((RecyclerView) explorer.requireView().findViewById(R.id.card_recycler_view)).getAdapter();
        FilterPreviewActivity preview = Robolectric.buildActivity(FilterPreviewActivity.class,
                FilterPreviewActivity.getActivityIntent(main, cards.getMItemList().get(0))).setup().get();
        // Stopped after the preview has been built, so the preview already holds its item and only
        // the apply request fails.
        server.stop();
        // Cleared so stopServer does not stop the server a second time.
        server = null;
        preview.findViewById(R.id.btn_apply).performClick();
        // Right after the tap the progress dialog is the preview's only fragment.
        assertEquals("the progress dialog", 1, preview.getSupportFragmentManager().getFragments().size());
        // When the request fails the dialog goes away while the preview stays open and starts
        // nothing.
        waitFor(() -> preview.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(preview.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(false, preview.isFinishing());
        assertEquals(null, shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void aDiscardedSuggestionLeavesForYouAndUndoBringsItBack() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        ExplorerFragment explorer = forYou(main);
        ExplorerCardsAdapter cards = (ExplorerCardsAdapter) ((RecyclerView) explorer.requireView().findViewById(R.id.card_recycler_view)).getAdapter();
        // Kept so its id can be compared with the card that undo brings back.
        ImageItem photo1 = cards.getMItemList().get(1);
        FilterPreviewActivity preview = Robolectric.buildActivity(FilterPreviewActivity.class,
                FilterPreviewActivity.getActivityIntent(main, photo1)).setup().get();
        // A discard finishes the preview and drops the card at once, leaving 2 cards.
        preview.findViewById(R.id.btn_discard).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(2, cards.getItemCount());
        // The snackbar's action view comes from the material library's ids; the snackbar reset in
        // startServer keeps earlier tests' snackbars from showing first.
        waitFor(() -> main.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        // The server must also list one suggestion fewer, 2 of 3.
        assertEquals(2, ConnectionManager.getInstance().listFilterSuggestion().size());

        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> cards.getItemCount() == 3);
        // Undo restores the suggestion at its old position, 1, on screen and on the server alike.
        assertEquals(photo1.getId(), cards.getMItemList().get(1).getId());
        assertEquals(3, ConnectionManager.getInstance().listFilterSuggestion().size());
    }

    /** Opens the second photo of the timeline (photo1) in the single photo screen. */
    private static SinglePhotoActivity photo1(MainActivity main) throws Exception {
        TimelineFragmentVM vm = TimelineTest.timeline(main);
        SimpleTimelineAdapter adapter = vm.getAdapter();
        // Five adapter items are waited for before position 2 is bound and clicked.
        waitFor(() -> adapter.getItemCount() == 5);
        // The holder is created with the view type of position 2 so it matches the row it is bound
        // to.
        RecyclerView.ViewHolder row = adapter.createViewHolder(main.findViewById(R.id.photo_list), adapter.getItemViewType(2));
        adapter.bindViewHolder(row, 2);
        row.itemView.performClick();
        SinglePhotoActivity single = Robolectric.buildActivity(SinglePhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The single photo screen is ready once its pager holds all three photos.
        waitFor(() -> ((ViewPager) single.findViewById(R.id.gallary)).getAdapter().getCount() == 3);
        return single;
    }

    /** The served large thumbnail's top left pixel (from this test's server: the app keeps the address of the first login). */
    private Color corner(ImageItem item) throws Exception {
        // The path comes from the item; only the part from "/webapi/" on is kept and sent to this
        // test's server.
        String url = item.getXlPath(true);
        // Double quotes in the query are percent-encoded, so a query such as type="xl" is sent as
        // type=%22xl%22.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + url.substring(url.indexOf("/webapi/")).replace("\"", "%22")).openStream()) {
            // getRGB returns packed ARGB; new Color(int) reads only the red, green and blue bits.
            return new Color(ImageIO.read(in).getRGB(0, 0));
        }
    }

    @Test
    public void autoStraightenInTheEditorTurnsThePhotoOnTheServer() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        SinglePhotoActivity single = photo1(main);
        ImageItem item = SinglePhotoTest.vm(single).getCurrentItem();
        // photo1's color is (60, 120, 60), so a corner still covered by the photo has a green of
        // about 120, above 80.
        assertTrue("level before", corner(item).getGreen() > 80);
        single.findViewById(R.id.btn_edit_photo).performClick();

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(single).getNextStartedActivity()).setup().get();
        TextView incline = editor.findViewById(R.id.btn_inclination_reset);
        // The inclination button becomes visible when the editor is ready; it reads Auto before
        // the tap and Reset after it.
        waitFor(() -> incline.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.str_auto), incline.getText().toString());
        incline.performClick();
        View done = editor.findViewById(R.id.btn_done);
        // Done is only enabled once the straightening has been applied.
        waitFor(done::isEnabled);
        assertEquals(main.getString(R.string.str_reset), incline.getText().toString());
        done.performClick();
        waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());

        EnhancementData.Enhancement applied = ConnectionManager.getInstance().getEnhancementData(item.getId(), false).findEnhancementByType("inclination");
        assertTrue(applied.isApplied());
        // The angle the server stored must equal the 8 degree tilt given to photo1 in startServer.
        assertEquals(8.0, applied.getParam().get("angle").getAsDouble(), 0);
        // Turning by 8 degrees leaves the corner outside the photo, so its green falls below 40.
        assertTrue("turned back by 8 degrees, the corner is uncovered", corner(item).getGreen() < 40);
    }

    @Test
    public void aRotationDoneInTheEditorReachesTheServer() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        SinglePhotoActivity single = photo1(main);
        int id = SinglePhotoTest.vm(single).getCurrentItem().getId();
        // Orientation before the edit; the assertion only needs it to differ after the rotation.
        long before = ConnectionManager.getInstance().getImageFullInfo(id, null).getAdditional().getOrientation();
        single.findViewById(R.id.btn_edit_photo).performClick();

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(single).getNextStartedActivity()).setup().get();
        // The rotate action is tapped only once it is enabled, when the editor has loaded the
        // photo.
        waitFor(() -> editor.findViewById(R.id.action_rotate_clockwise).isEnabled());
        editor.findViewById(R.id.action_rotate_clockwise).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // a tap right after another is dropped as a double tap
        editor.findViewById(R.id.btn_done).performClick();
        waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
        assertTrue("the server turned the photo",
                ConnectionManager.getInstance().getImageFullInfo(id, null).getAdditional().getOrientation() != before);
    }

    @Test
    public void anEditSavedAsACopyAddsABrighterPhoto() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        TimelineFragmentVM vm = TimelineTest.timeline(main);
        SinglePhotoActivity single = photo1(main);
        single.findViewById(R.id.btn_edit_photo).performClick();

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(single).getNextStartedActivity()).setup().get();
        SwitchCompat autoEnhance = editor.findViewById(R.id.switch_auto_enhance);
        // The auto enhance switch is enabled once the editor has loaded; the panel tap then makes
        // the overflow button visible.
        waitFor(autoEnhance::isEnabled);
        editor.findViewById(R.id.panel_enhancement).performClick();
        View overflow = editor.findViewById(R.id.btn_overflow_menu);
        waitFor(() -> overflow.getVisibility() == View.VISIBLE);
        // Auto enhance must already be on, since that is what makes the copy brighter.
        assertTrue(autoEnhance.isChecked());
        overflow.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the save-as item, so no view of the
        // menu is needed.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_save_as));
        waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());

        // The copy is written into the library next to the original, with "_edited" added to its
        // name.
        Path copy = library.resolve("photo1_edited.jpg");
        assertTrue(Files.exists(copy));
        // The timeline gains one item for the copy, 3 + 1 = 4.
        waitFor(() -> vm.getItemCount() == 4);
        assertEquals("the copy is on the timeline", 4, vm.getItemCount());
        // The same pixel (32, 24) is read from both files; the copy's green must exceed the
        // original's by more than 10 and its red must be higher as well.
        Color before = new Color(ImageIO.read(library.resolve("photo1.jpg").toFile()).getRGB(32, 24));
        Color after = new Color(ImageIO.read(copy.toFile()).getRGB(32, 24));
        assertTrue("brighter: " + before + " -> " + after, after.getGreen() > before.getGreen() + 10 && after.getRed() > before.getRed());
    }
}
