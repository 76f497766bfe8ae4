/*
 * Tests the automatic People and Places albums end to end against one local photo server with
 * eight one-colour photos. Naming, merging, hiding, moving faces and removing a photo are each
 * done through the screens, and the result is checked against the server. Every test logs in
 * afresh, but the server and its people persist between them, so each test depends on the changes
 * made by the tests before it. Server-side facts are read directly through ConnectionManager.
 * Screen facts are read from laid-out RecyclerView rows via the TimelineTest helpers.
 */
package com.zalvono.moments;

import static com.zalvono.moments.TimelineTest.rowAt;
import static com.zalvono.moments.TimelineTest.settle;
import static com.zalvono.moments.TimelineTest.startLibraryServer;
import static com.zalvono.moments.TimelineTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.adapter.AutoAlbumAdapter;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.view.FaceActivity;
import com.zalvono.moments.view.ImageGroupListActivity;
import com.zalvono.moments.view.MainActivity;
import com.zalvono.moments.view.PersonActivity;
import com.zalvono.moments.view.SmartContentActivity;
import com.zalvono.stubs.server.PhotoServer;

import java.awt.Color;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tests run in name order a_ to g_: a_ still expects Cara, which b_ renames to Carol; c_ merges
 * Bob into Ann; d_ hides Dan; e_ moves Eve's photo to Fay; f_ leaves Gil with one photo; g_ relies
 * on photo0 and photo1 surviving the merge.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // one server: the list is read before the people change
public class SmartAlbumsTest {

    /**
     * Started once for the class and shared by every test, so its people change as the tests run.
     */
    private static PhotoServer server;

    /** Photos of Ann, Bob, Cara, Dan, Eve and Fay, one each, and two of Gil. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The eight colours give photo0.jpg to photo7.jpg, one for each library line; only photo0
        // and photo1 carry a concept and a place, which g_ relies on.
        server = startLibraryServer("alice:secret\n", Files.createTempDirectory("library"),
                new Color[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA,
                        Color.ORANGE, Color.PINK},
                "photo0.jpg | person=Ann | concept=Tree | place=Japan/Tokyo/Shibuya | time=2024-07-01T10:00:00",
                "photo1.jpg | person=Bob | concept=Tree | place=France/Paris/Louvre | time=2024-07-01T18:30:00",
                "photo2.jpg | person=Cara | time=2024-03-15T09:00:00",
                "photo3.jpg | person=Dan | time=2024-03-16T09:00:00",
                "photo4.jpg | person=Eve | time=2024-03-17T09:00:00",
                "photo5.jpg | person=Fay | time=2024-03-18T09:00:00",
                "photo6.jpg | person=Gil | time=2024-03-19T09:00:00",
                "photo7.jpg | person=Gil | time=2024-03-20T09:00:00");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static List<ImageGroupItem> peopleOnServer() {
        // Blocks on the server's answer so assertions see the server's own state, whatever the
        // screen shows.
        return ConnectionManager.getInstance().fetchImageGroupList(0, 100, true).blockingGet();
    }

    /** The people cell of the Albums tab's automatic albums, tapped; the screen it starts. */
    private static ImageGroupListActivity openPeople(MainActivity main) throws Exception {
        return openGroups(main, 0);
    }

    /** The automatic album cell of the category (0 people, 2 places), tapped; the screen it starts. */
    private static ImageGroupListActivity openGroups(MainActivity main, int category) throws Exception {
        // The first row of the albums list holds the nested automatic-album list; nothing can be
        // found until the adapter has rows.
        RecyclerView albums = main.findViewById(R.id.manual_album_list);
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getItemCount() > 0);
        RecyclerView auto = rowAt(albums, 0).findViewById(R.id.auto_album_list);
        AutoAlbumAdapter adapter = (AutoAlbumAdapter) auto.getAdapter();
        // Waits until a cell whose id equals the category is loaded; if the wait runs out, the
        // search below runs past the end and throws.
        waitFor(() -> adapter.getItems().stream().anyMatch(a -> a.getId() == category));
        List<AlbumItem> cells = adapter.getItems();
        int cell = 0;
        // Finds the cell's position by id, because the position of a category in the list is not
        // fixed.
        while (cells.get(cell).getId() != category) {
            cell++;
        }
        rowAt(auto, cell).findViewById(R.id.thumb_image).performClick();
        // The tap only records an intent in Robolectric; the target screen is built from that
        // intent so it gets the same extras.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageGroupListActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ImageGroupListActivity.class, open).setup().get();
    }

    private static RecyclerView groupList(Activity activity) {
        return activity.findViewById(R.id.image_group_list);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Each row is scrolled into view and laid out by rowAt, so indices in the result match
        // adapter positions.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            TextView name = row.findViewById(R.id.group_name);
            names.add(name == null ? null : String.valueOf(name.getText())); // a country header has no name

        }
        return names;
    }

    private static ImageGroupItem personOnServer(String name) {
        // Returns null when no person has that name; e_ relies on this to show that Eve is gone.
        return peopleOnServer().stream().filter(p -> name.equals(p.getName())).findFirst().orElse(null);
    }

    /** The person's cell in the people list, tapped; its smart album with a photo long-pressed into selection. */
    private static SmartContentActivity selectPhotoOf(String name) throws Exception {
        ImageGroupListActivity people = openPeople(MainScreenTest.logInToMain(server));
        RecyclerView list = groupList(people);
        // Waits until the row is present, because the people list is filled asynchronously after
        // the screen opens.
        waitFor(() -> list.getAdapter() != null && positionOf(list, name) >= 0);
        rowAt(list, positionOf(list, name)).findViewById(R.id.thumb_image).performClick();
        SmartContentActivity album = Robolectric.buildActivity(SmartContentActivity.class,
                shadowOf(people).getNextStartedActivity()).setup().get();
        RecyclerView photos = album.findViewById(R.id.timeline_list);
        // Requires more than two adapter rows before long-pressing the last one.
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() > 2);
        rowAt(photos, photos.getAdapter().getItemCount() - 1).findViewById(R.id.thumb_image).performLongClick(); // the last photo
        // The long press starts selection mode, which shows as a non-null action mode.
        waitFor(() -> selectionMode(album) != null);
        return album;
    }

    private static ActionMode selectionMode(SmartContentActivity album) {
        try {
            // The action mode is only held in the private field mActionMode, so it is read by
            // reflection; a missing field surfaces as an AssertionError so the test fails plainly.
            Field mode = SmartContentActivity.class.getDeclaredField("mActionMode");
            mode.setAccessible(true);
            return (ActionMode) mode.get(album);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Remove from results, from the selection's overflow: the person's sheet, which offers removing or moving. */
    private static Dialog removeFromResultsSheet(SmartContentActivity album) throws Exception {
        // Remembers the current dialog so the wait below can tell the new sheet from an older
        // dialog that ShadowDialog still reports.
        Dialog before = ShadowDialog.getLatestDialog();
        selectionMode(album).getMenu().performIdentifierAction(R.id.action_remove_from_result, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static int positionOf(RecyclerView list, String name) {
        // Returns -1 when the name is absent; every call lays out every row.
        return names(list).indexOf(name);
    }

    @Test
    public void a_peopleListShowsTheServersPeople() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        ImageGroupListActivity people = openPeople(main);
        RecyclerView list = groupList(people);
        // Waits for the names themselves, since the adapter can exist before the server's people
        // arrive.
        waitFor(() -> list.getAdapter() != null && names(list).containsAll(List.of("Ann", "Bob", "Cara")));
        List<String> names = names(list);
        assertTrue(names.toString(), names.containsAll(List.of("Ann", "Bob", "Cara")));
        // A null name would mean a row without a group name, such as a country header.
        assertFalse("people have no country header: " + names, names.contains(null));
        TextView count = rowAt(list, positionOf(list, "Gil")).findViewById(R.id.group_item_count);
        // Gil has two photos in the fixture, photo6 and photo7, so his row must read "2 photos".
        assertEquals("a person's row shows the number of photos", "2 photos", count.getText().toString());

        // a person's cell opens the person's photos
        rowAt(list, positionOf(list, "Ann")).findViewById(R.id.thumb_image).performClick();
        // The tap starts SmartContentActivity; building it from the captured intent checks that
        // the title comes from the intent's data.
        Intent open = shadowOf(people).getNextStartedActivity();
        assertEquals(SmartContentActivity.class.getName(), open.getComponent().getClassName());
        SmartContentActivity ann = Robolectric.buildActivity(SmartContentActivity.class, open).setup().get();
        assertEquals("Ann", ann.getTitle().toString());
    }

    @Test
    public void b_namingAPersonReachesTheServerAndShowsTheName() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        ImageGroupListActivity people = openPeople(main);
        RecyclerView list = groupList(people);
        waitFor(() -> list.getAdapter() != null && positionOf(list, "Cara") >= 0);
        rowAt(list, positionOf(list, "Cara")).findViewById(R.id.thumb_image).performClick();
        SmartContentActivity cara = Robolectric.buildActivity(SmartContentActivity.class,
                shadowOf(people).getNextStartedActivity()).setup().get();

        // The rename starts PersonActivity; no dialog is involved.
        shadowOf(cara).clickMenuItem(R.id.name_person);
        Intent naming = shadowOf(cara).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), naming.getComponent().getClassName());
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class, naming).setup().get();
        ((EditText) person.findViewById(R.id.keyword_edit_text)).setText("Carol");
        RecyclerView choices = person.findViewById(R.id.people_recycler_view);
        // no one is called so: the one row offers the typed name
        waitFor(() -> choices.getAdapter().getItemCount() == 1);
        rowAt(choices, 0).findViewById(R.id.name_text_view).performClick();
        // The smart album's title updates only after the rename has reached the server and come
        // back.
        waitFor(() -> "Carol".equals(cara.getTitle().toString()));

        assertTrue(peopleOnServer().stream().anyMatch(p -> "Carol".equals(p.getName())));
        assertEquals("the smart album shows the new name", "Carol", cara.getTitle().toString());
        // After naming, PersonActivity starts the smart album again.
        Intent back = shadowOf(person).getNextStartedActivity();
        assertEquals(SmartContentActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void c_mergingTwoPeopleLeavesOneWithBothPhotos() throws Exception {
        MainActivity main = MainScreenTest.logInToMain(server);
        ImageGroupListActivity people = openPeople(main);
        RecyclerView list = groupList(people);
        waitFor(() -> list.getAdapter() != null && positionOf(list, "Ann") >= 0 && positionOf(list, "Bob") >= 0);
        // The counts are taken before the merge, so later waits can detect one person fewer.
        int count = peopleOnServer().size();
        int rows = list.getAdapter().getItemCount();

        // The menu item switches the list into combine mode; settle lets the mode's bar lay out
        // before rows are tapped.
        shadowOf(people).clickMenuItem(R.id.combine_people);
        settle();
        // Ann is selected before Bob, and the test expects Ann to be the one that remains.
        rowAt(list, positionOf(list, "Ann")).findViewById(R.id.thumb_image).performClick();
        rowAt(list, positionOf(list, "Bob")).findViewById(R.id.thumb_image).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        // The combine action sits in the action bar, outside the activity's content, so it is
        // looked up from the window's decor view.
        View combine = people.getWindow().getDecorView().findViewById(R.id.action_combine);
        assertNotNull("the combine action is shown", combine);
        combine.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> peopleOnServer().size() == count - 1);

        List<ImageGroupItem> left = peopleOnServer();
        assertEquals(count - 1, left.size());
        ImageGroupItem ann = left.stream().filter(p -> "Ann".equals(p.getName())).findFirst().orElseThrow();
        // Ann's photo0 plus Bob's photo1 make two photos.
        assertEquals("Ann has both photos", 2, ann.getItemCount());
        // the rows are read once the list has dropped the merged person
        waitFor(() -> list.getAdapter().getItemCount() < rows);
        waitFor(() -> positionOf(list, "Bob") < 0);
        assertEquals(-1, positionOf(list, "Bob"));
    }

    @Test
    public void d_hidingAPersonReachesTheServerAndLeavesTheList() throws Exception {
        ImageGroupListActivity people = openPeople(MainScreenTest.logInToMain(server));
        RecyclerView list = groupList(people);
        waitFor(() -> list.getAdapter() != null && positionOf(list, "Dan") >= 0);

        // Switches the list into show/hide mode; a tap then marks Dan, and the done action sends
        // the change.
        shadowOf(people).clickMenuItem(R.id.show_hide_people);
        settle();
        rowAt(list, positionOf(list, "Dan")).findViewById(R.id.thumb_image).performClick();
        people.getWindow().getDecorView().findViewById(R.id.action_done).performClick();
        waitFor(() -> !personOnServer("Dan").isShow());

        assertFalse("Dan is hidden on the server", personOnServer("Dan").isShow());
        // A fresh login reloads the list from the server; waiting for Fay shows that the list is
        // loaded before Dan's absence is checked.
        RecyclerView again = groupList(openPeople(MainScreenTest.logInToMain(server)));
        waitFor(() -> again.getAdapter() != null && positionOf(again, "Fay") >= 0);
        assertEquals("the people list leaves Dan out", -1, positionOf(again, "Dan"));
    }

    @Test
    public void e_movingAPersonsFacesGivesThePhotoToTheOther() throws Exception {
        SmartContentActivity eve = selectPhotoOf("Eve");
        // The sheet's rename button leads to FaceActivity, where the photo's faces are chosen for
        // moving.
        removeFromResultsSheet(eve).findViewById(R.id.rename_button).performClick();
        Intent pick = shadowOf(eve).getNextStartedActivity();
        assertEquals(FaceActivity.class.getName(), pick.getComponent().getClassName());
        FaceActivity faces = Robolectric.buildActivity(FaceActivity.class, pick).setup().get();
        View save = faces.findViewById(R.id.save_button);
        waitFor(save::isEnabled); // the faces are loaded, all picked

        // Saving starts PersonActivity to choose whom the faces go to.
        save.performClick();
        Intent choose = shadowOf(faces).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), choose.getComponent().getClassName());
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class, choose).setup().get();
        ((EditText) person.findViewById(R.id.keyword_edit_text)).setText("Fay");
        RecyclerView choices = person.findViewById(R.id.people_recycler_view);
        waitFor(() -> choices.getAdapter().getItemCount() == 2); // Fay, and a new person called so
        // Row 0 is the existing Fay, not the new person of the same name; d_ must have hidden Dan
        // and not Fay.
        rowAt(choices, 0).findViewById(R.id.name_text_view).performClick();
        // This confirmation is a platform AlertDialog, unlike the appcompat dialogs in the other
        // tests, so it is cast to that class.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> personOnServer("Fay").getItemCount() == 2);

        assertEquals("Fay has Eve's photo too", 2, personOnServer("Fay").getItemCount());
        // Eve's only photo moved, so she is no longer returned as a person at all.
        assertNull("Eve has no photo left", personOnServer("Eve"));
    }

    @Test
    public void f_removingAPhotoFromResultsTakesItFromThePerson() throws Exception {
        SmartContentActivity gil = selectPhotoOf("Gil");
        Dialog sheet = removeFromResultsSheet(gil);
        // The remove button opens a confirmation dialog; the wait tells it apart from the sheet.
        sheet.findViewById(R.id.remove_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != sheet && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> personOnServer("Gil").getItemCount() == 1);

        // Gil started with two photos, so removing one leaves him with one.
        assertEquals("one photo left Gil", 1, personOnServer("Gil").getItemCount());
    }

    @Test
    public void g_placesListHeadsEachCountryOnce() throws Exception {
        // Category 2 is the Places automatic album.
        ImageGroupListActivity places = openGroups(MainScreenTest.logInToMain(server), 2);
        RecyclerView list = groupList(places);
        waitFor(() -> list.getAdapter() != null && names(list).contains("Shibuya"));
        // Lets the remaining rows lay out after Shibuya appears, so the full sequence is read.
        settle();

        // Headers have no group name and read as null; France heads the list before Japan even
        // though photo0 (Japan) comes first in the library.
        assertEquals("a country header, then its place", Arrays.asList(null, "Louvre", null, "Shibuya"), names(list));
        assertEquals("France", ((TextView) rowAt(list, 0).findViewById(R.id.country_header_title)).getText().toString());
    }
}
