/*
 * Robolectric tests of the search screen, run against a local photo server that holds three photos
 * and one account. The server is started once for both tests. Each test logs in through
 * MainScreenTest's helper, opens SearchActivity over the main screen and reaches its SearchVM
 * through the data binding of the search box. One test submits a keyword and checks the photos and
 * albums it finds, then clears the box to see the search kept in history and deletes that entry.
 * The other test submits only spaces and checks that no search is started.
 */
package com.zalvono.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.databinding.ActivitySearchBinding;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.view.SearchActivity;
import com.zalvono.moments.viewmodel.SearchVM;
import com.zalvono.stubs.server.PhotoServer;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import androidx.databinding.DataBindingUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Shared by both tests, from startServer until stopServer.
     */
    private static PhotoServer server;

    /** Two photos from the beach (by description and by tag) and one from town. */
    @BeforeClass
    public static void startServer() throws Exception {
        Path accounts = Files.createTempFile("accounts", ".txt");
        Files.write(accounts, "alice:secret\n".getBytes());
        Path library = Files.createTempDirectory("library");
        for (String name : new String[] {"sea.jpg", "sand.jpg", "town.jpg"}) {
            // Each image is a blank 32 by 32 JPEG, so only the metadata in library.txt decides
            // which ones match.
            ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", library.resolve(name).toFile());
        }
        // One line per file: sea.jpg matches "beach" by its description and sand.jpg by its tag,
        // while town.jpg matches neither, which gives the two hits checked below.
        Files.write(library.resolve("library.txt"), String.join("\n",
                "sea.jpg | description=waves at the beach | time=2024-07-01T10:00:00",
                "sand.jpg | tag=beach | time=2024-07-02T10:00:00",
                "town.jpg | description=market | time=2024-07-03T10:00:00").getBytes());
        server = PhotoServer.start(0, accounts, library);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Builds the search screen from an explicit intent on a logged-in main screen; setup() takes
     * it through create, start and resume.
     */
    private static SearchActivity openSearch() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        return Robolectric.buildActivity(SearchActivity.class, new Intent(main, SearchActivity.class)).setup().get();
    }

    /**
     * findBinding looks up the binding of the layout that the search box belongs to, which carries
     * the screen's SearchVM; it returns null if that view was not inflated through data binding.
     */
    private static ActivitySearchBinding binding(SearchActivity search) {
        return DataBindingUtil.findBinding(search.findViewById(R.id.search_text));
    }

    /** One app process for the whole job: the history lives in the app's database, which the models keep open. */
    @Test
    public void aKeywordFindsTheMatchingPhotosAndAlbumsAndIsKeptInHistoryUntilDeleted() throws Exception {
        SearchActivity search = openSearch();
        // An album whose name holds "Beach", with no photos; blockingGet waits for the server's
        // answer, so the album exists before the search is sent.
        ConnectionManager.getInstance().createAlbum("Beach days", List.of()).blockingGet();
        SearchVM vm = binding(search).getViewModel();
        SearchView box = search.findViewById(R.id.search_text);
        // Passing true submits the query, as pressing search on the keyboard does.
        box.setQuery("beach", true);
        // Waits until results are shown and the loading view is gone, so the models read below
        // hold the finished results.
        TimelineTest.waitFor(() -> vm.isShowSearchResult() && !vm.isShowLoadingView());
        List<ImageItem> found = ImageModel.getInstance().getSearchImageItems();
        assertEquals(2, found.size());
        // The album created above is the only album hit; blockingFirst waits for the first list
        // the observable emits.
        assertEquals(1, AlbumModel.getInstance().getSearchAlbumObservable().blockingFirst().size());

        // clearing the box shows the history, where the search is kept (typing while results still
        // load shows nothing, so the box is cleared again until they are in)
        RecyclerView history = search.findViewById(R.id.recycler_view);
        TimelineTest.waitFor(() -> {
            // SearchView reports a query change only when the text differs from the last one, so
            // the space makes the following empty text a fresh change on each pass.
            box.setQuery(" ", false);
            box.setQuery("", false);
            shadowOf(Looper.getMainLooper()).idle();
            // A bound view holder is also required, because its delete button is clicked directly
            // below.
            return history.getAdapter().getItemCount() == 1 && history.findViewHolderForAdapterPosition(0) != null;
        });
        assertEquals(1, history.getAdapter().getItemCount());

        // the delete button that a swipe uncovers removes it
        history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        // Deletion may finish after the click, so the test waits for the adapter to empty before
        // asserting.
        TimelineTest.waitFor(() -> history.getAdapter().getItemCount() == 0);
        assertEquals(0, history.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyKeywordStartsNoSearch() throws Exception {
        SearchActivity search = openSearch();
        SearchVM vm = binding(search).getViewModel();
        ((SearchView) search.findViewById(R.id.search_text)).setQuery("   ", true);
        // Runs whatever the submit posted to the main thread, so the checks below see its effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vm.isPerformSearch());
        assertTrue(ImageModel.getInstance().getSearchImageItems().isEmpty());
    }
}
