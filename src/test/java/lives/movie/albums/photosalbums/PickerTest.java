/*
 * Robolectric tests that drive the photo picker's photo grid, its album list and an album's own
 * screen by tapping cells, then check the items that Next leaves in PhotoSelection and their rows
 * in the photos table. setUp clears the static selection state through reset and adds five photos
 * in a fixed scan order. The helpers grid, cell, tap and dimmed wait for a grid to fill and then
 * click or inspect its cells. opened takes the next started intent off the application's queue,
 * and each test builds the opened screen from that intent itself.
 */
package lives.movie.albums.photosalbums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import albums.photos.model.PhotoItem;
import photo.picker.data.common.PhotoDatabase;
import photo.picker.data.common.PhotoSelection;
import video.birthday.movie.maker.DeviceManager;
import video.birthday.movie.maker.R;
import video.birthday.movie.maker.TestDevice;

/**
 * The photo picker's two tabs, an album's screen, and Next building the movie's items.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    // Scan order: album A holds a1, a2, a3 and album B holds b1, b2.
    Uri a1, a2, b1, b2, a3;

    /** Empties the selection state and the image loader that outlive a test. */
    static void reset() {
        // PhotoSelection's lists are static and live across tests, so a selection left by an
        // earlier test would otherwise inflate counters and item lists here.
        PhotoSelection.photos.clear();
        PhotoSelection.albumList.clear();
        PhotoSelection.items.clear();
        PhotoSelection.previousSelection.clear();
        PhotoSelection.selectedIds.clear();
        PhotoSelection.selectedPaths.clear();
        PhotoSelection.groupedUris.clear();
        // The image loader is a singleton that survives between tests, so it is torn down only
        // when an earlier screen initialised it.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        TestDevice.grantStorage();
    }

    @Before
    public void setUp() throws Exception {
        reset();
        // The order of these calls fixes the photo grid's positions: 0 = a1, 1 = a2, 2 = b1, 3 =
        // b2, 4 = a3, and album A's own positions 0 = a1, 1 = a2, 2 = a3.
        a1 = TestDevice.addPhoto("A", "a1", Color.RED, 300, 200);
        a2 = TestDevice.addPhoto("A", "a2", Color.GREEN, 300, 200);
        b1 = TestDevice.addPhoto("B", "b1", Color.BLUE, 300, 200);
        b2 = TestDevice.addPhoto("B", "b2", Color.YELLOW, 300, 200);
        a3 = TestDevice.addPhoto("A", "a3", Color.CYAN, 300, 200);
    }

    static RecyclerView grid(Activity activity, int id) throws Exception {
        // The adapter fills after the photos are loaded, so the grid is polled until it is shown
        // and has children rather than read straight away.
        TestDevice.waitFor(() -> {
            RecyclerView view = activity.findViewById(id);
            return view != null && view.isShown() && view.getChildCount() > 0;
        });
        return activity.findViewById(id);
    }

    static View cell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers only use positions visible in these small grids.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(RecyclerView grid, int position) {
        // Selection is toggled by clicking the ivSelection overlay, not the cell itself.
        cell(grid, position).findViewById(R.id.ivSelection).performClick();
    }

    static boolean dimmed(RecyclerView grid, int position) {
        View overlay = cell(grid, position).findViewById(R.id.ivSelection);
        // A selected cell is recognised by its overlay's background being the translucent black
        // colour; the cast assumes every overlay has a ColorDrawable background.
        return ((ColorDrawable) overlay.getBackground()).getColor() == Color.parseColor("#66000000");
    }

    /** Waits for the next screen that opens (started intents are one queue for the app). */
    static Intent opened(Class<?> screen) throws Exception {
        // Peeking leaves the intent queued while waiting; getNextStartedActivity then removes it,
        // so the following call sees the next screen, and the class check fails if a different
        // screen opened first.
        TestDevice.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The items, in this order, each with its database row. */
    static void assertItems(Uri... uris) {
        // The size is checked first, so extra items fail and get(i) stays in range.
        assertEquals(uris.length, PhotoSelection.items.size());
        PhotoDatabase database = new PhotoDatabase(RuntimeEnvironment.getApplication());
        for (int i = 0; i < uris.length; i++) {
            PhotoItem item = PhotoSelection.items.get(i);
            assertEquals(uris[i].toString(), item.imageUri);
            // Each item's row is found by its id and must match its image_id, uri and position.
            Cursor row = database.getReadableDatabase().rawQuery(
                    "SELECT image_id, uri, position FROM photos WHERE id = ?", new String[]{"" + item.id});
            assertTrue(row.moveToFirst());
            assertEquals(item.imageId, row.getInt(0));
            assertEquals(item.imageUri, row.getString(1));
            assertEquals(item.position, row.getInt(2));
            row.close();
        }
        database.close();
    }

    @Test
    public void pickInBothTabsThenNext() throws Exception {
        LiveAlbumListActivity picker = Robolectric.buildActivity(LiveAlbumListActivity.class).setup().get();
        RecyclerView photos = grid(picker, R.id.rvPhotos);
        assertEquals(5, photos.getChildCount());
        // Position 4 is a3 and position 2 is b1, so the counter reads (2) and only those two cells
        // are dimmed.
        tap(photos, 4);
        tap(photos, 2);
        assertEquals("(2)", ((TextView) picker.findViewById(R.id.toolbar_counter)).getText().toString());
        assertTrue(dimmed(photos, 4) && dimmed(photos, 2) && !dimmed(photos, 0));

        picker.findViewById(R.id.tvTabSecond).performClick();
        RecyclerView albums = grid(picker, R.id.rvAlbums);
        // Album A holds a1, a2, a3 and album B holds b1, b2, giving counts (3) and (2).
        assertEquals(2, albums.getChildCount());
        View albumA = albums.getChildAt(0);
        assertEquals("A", ((TextView) albumA.findViewById(R.id.tvAlbumName)).getText().toString());
        assertEquals("(3)", ((TextView) albumA.findViewById(R.id.tvAlbumCount)).getText().toString());
        assertEquals("(2)", ((TextView) albums.getChildAt(1).findViewById(R.id.tvAlbumCount)).getText().toString());
        albumA.performClick();

        Intent open = opened(LivesAlbumAndroidMakerActivity.class);
        LivesAlbumAndroidMakerActivity album = Robolectric.buildActivity(LivesAlbumAndroidMakerActivity.class, open).setup().get();
        RecyclerView albumGrid = grid(album, R.id.rvAlubmPhotos);
        assertEquals(3, albumGrid.getChildCount());
        // a3 was picked in the photos tab, so the album screen shows it dimmed at its position 2,
        // while a1 at position 0 is not.
        assertTrue(dimmed(albumGrid, 2) && !dimmed(albumGrid, 0));
        tap(albumGrid, 0);
        assertTrue(dimmed(albumGrid, 0));
        // The tap on the album screen raises the picker's counter as well, because both screens
        // work on the same PhotoSelection state.
        assertEquals("(3)", ((TextView) picker.findViewById(R.id.toolbar_counter)).getText().toString());
        album.findViewById(R.id.ivBtnBack).performClick();
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // Robolectric does not deliver the album screen's result by itself, so it is handed to the
        // picker here.
        shadowOf(picker).receiveResult(open, Activity.RESULT_OK, null);

        picker.findViewById(R.id.ivBtnNext).performClick();
        opened(AllLiveSelectImageActivity.class);
        // Items follow the order of the taps: a3, then b1, then a1.
        assertItems(a3, b1, a1);
    }

    /**
     * Back on the picker through "add photo": the photos kept from the arrange screen take their
     * place there as position, so they keep their order ahead of the added one; the album screen's
     * Next numbers the items from the stored counter, in scan order.
     */
    @Test
    public void albumNextKeepsPreviousPositionsAndCountsIds() throws Exception {
        LiveAlbumListActivity picker = Robolectric.buildActivity(LiveAlbumListActivity.class).setup().get();
        RecyclerView photos = grid(picker, R.id.rvPhotos);
        tap(photos, 4);
        tap(photos, 0);
        picker.findViewById(R.id.ivBtnNext).performClick();
        AllLiveSelectImageActivity arrange = Robolectric.buildActivity(AllLiveSelectImageActivity.class, opened(AllLiveSelectImageActivity.class)).setup().get();
        // Tapping 4 then 0 picks a3 then a1.
        assertItems(a3, a1);

        arrange.findViewById(R.id.ivBtnAddPhoto).performClick();
        Intent again = opened(LiveAlbumListActivity.class);
        picker = Robolectric.buildActivity(LiveAlbumListActivity.class, again).setup().get();
        grid(picker, R.id.rvPhotos);
        picker.openAlbum(0);
        LivesAlbumAndroidMakerActivity album = Robolectric.buildActivity(LivesAlbumAndroidMakerActivity.class,
                opened(LivesAlbumAndroidMakerActivity.class)).setup().get();
        // Position 1 of album A is a2, the only photo added on this visit.
        tap(grid(album, R.id.rvAlubmPhotos), 1);
        // With the counter at 40, ids are handed out in scan order: a1 = 40, a2 = 41, a3 = 42.
        DeviceManager.setPhotoCounter(40);
        album.findViewById(R.id.ivBtnNext).performClick();
        opened(AllLiveSelectImageActivity.class);
        assertItems(a3, a1, a2);
        List<Integer> ids = new ArrayList<>();
        for (PhotoItem item : PhotoSelection.items) {
            ids.add(item.id);
        }
        // The items stay in position order (a3, a1, a2), so their ids read 42, 40, 41.
        assertEquals(List.of(42, 40, 41), ids);
        // Three photos were numbered, moving the stored counter from 40 to 43.
        assertEquals(43, DeviceManager.getPhotoCounter());
        assertEquals(List.of(0, 1, 2), List.of(PhotoSelection.items.get(0).position,
                PhotoSelection.items.get(1).position, PhotoSelection.items.get(2).position));
    }

    @Test
    public void nextWithNothingSelectedOpensNothing() throws Exception {
        LiveAlbumListActivity picker = Robolectric.buildActivity(LiveAlbumListActivity.class).setup().get();
        grid(picker, R.id.rvPhotos);
        picker.findViewById(R.id.ivBtnNext).performClick();
        TestDevice.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Select At Least One Photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        // Album 1 is B.
        picker.openAlbum(1);
        LivesAlbumAndroidMakerActivity album = Robolectric.buildActivity(LivesAlbumAndroidMakerActivity.class,
                opened(LivesAlbumAndroidMakerActivity.class)).setup().get();
        // Twice: a refused Next must let Next be pressed again.
        for (int press = 1; press <= 2; press++) {
            album.findViewById(R.id.ivBtnNext).performClick();
            // The picker's refused Next already showed one toast, so press 1 waits for a count of
            // 2 and press 2 for a count of 3.
            final int toasts = press + 1;
            TestDevice.waitFor(() -> ShadowToast.shownToastCount() == toasts);
        }
        assertEquals("Select At Least One Photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(album).getNextStartedActivity());
        assertTrue(PhotoSelection.items.isEmpty());
    }
}
