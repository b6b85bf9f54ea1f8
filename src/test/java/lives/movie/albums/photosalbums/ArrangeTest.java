/*
 * Robolectric tests of the arrange screen, reached the way a user reaches it. The pick helper taps
 * cells in the picker, presses its Next, and builds AllLiveSelectImageActivity from the intent the
 * picker started. Each test first calls PickerTest.reset, then adds three 300x200 photos in folder
 * A. The helpers read the current order from PhotoSelection.items and the stored rows through a
 * fresh PhotoDatabase. They read the written frames from the app folder's tmp directory, checking
 * colours within a tolerance because JPEG encoding shifts them.
 */
package lives.movie.albums.photosalbums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.exchange.replacement.griditem.DynamicGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import albums.photos.model.PhotoItem;
import editorphoto.maker.EditorPhoto;
import photo.picker.data.common.PhotoDatabase;
import photo.picker.data.common.PhotoSelection;
import video.birthday.movie.maker.DeviceManager;
import video.birthday.movie.maker.Geburtstag;
import video.birthday.movie.maker.LiveStoryTabSelect;
import video.birthday.movie.maker.R;
import video.birthday.movie.maker.TestDevice;

/**
 * The arrange screen (count, drag, delete, add photo), editing one photo, and the frames
 * written by Next. Its items are built by the picker's own Next.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrangeTest {
    /**
     * In the picker's PHOTOS grid these are cells 0, 1 and 2, in the order they were added, as the
     * expected orders below show.
     */
    Uri red, green, blue;
    /**
     * The controller is kept so that addPhoto can pause and stop the screen, and returnFromPicker
     * can hand it a new intent and restart it.
     */
    ActivityController<AllLiveSelectImageActivity> screen;
    AllLiveSelectImageActivity arrange;
    DynamicGridView grid;

    @Before
    public void setUp() throws Exception {
        // The shared selection is cleared before any photo is added.
        PickerTest.reset();
        red = TestDevice.addPhoto("A", "red", Color.RED, 300, 200);
        green = TestDevice.addPhoto("A", "green", Color.GREEN, 300, 200);
        blue = TestDevice.addPhoto("A", "blue", Color.BLUE, 300, 200);
    }

    /** Taps the picker's PHOTOS cells in this order, presses its Next and opens what it opens. */
    private void pick(int... cells) throws Exception {
        // setup() runs the lifecycle through resume, so the photo grid is built and the gallery is
        // loaded.
        LiveAlbumListActivity picker = Robolectric.buildActivity(LiveAlbumListActivity.class).setup().get();
        for (int cell : cells) {
            // Tap order is the selection order that Next turns into items.
            PickerTest.tap(PickerTest.grid(picker, R.id.rvPhotos), cell);
        }
        picker.findViewById(R.id.ivBtnNext).performClick();
        // PickerTest.opened gives the exact intent the picker started, so the arrange screen gets
        // the same extras it would on a device.
        screen = Robolectric.buildActivity(AllLiveSelectImageActivity.class,
                PickerTest.opened(AllLiveSelectImageActivity.class)).setup().windowFocusChanged(true);
        arrange = screen.get();
        grid = arrange.findViewById(R.id.dragView);
        // The wait lasts until there is one cell per tapped photo.
        TestDevice.waitFor(() -> grid.getChildCount() == cells.length);
    }

    private String count() {
        return ((TextView) arrange.findViewById(R.id.tvPicCount)).getText().toString();
    }

    private void touch(int action, View cell) {
        long now = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the grid, so these coordinates are the cell's centre
        // in the grid's own space.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }

    /** Long press on one cell, held past the tap and long-press timeouts (100 + 400 ms), then a drag. */
    private void drag(int from, int to) {
        touch(MotionEvent.ACTION_DOWN, grid.getChildAt(from));
        // One second of main-looper time passes the grid's tap and long-press timeouts, so the
        // grid starts a drag before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, grid.getChildAt(to));
        touch(MotionEvent.ACTION_UP, grid.getChildAt(to));
    }

    /** Waits until the cell shows a square picture: an edited copy. */
    private void showsEditedCopy(int cell) throws Exception {
        ImageView image = grid.getChildAt(cell).findViewById(R.id.ivImage);
        TestDevice.waitFor(() -> {
            Drawable shown = image.getDrawable();
            // The originals are 300x200, while edited copies are square, so a square picture with
            // a non-zero width means the copy has loaded.
            return shown != null && shown.getIntrinsicWidth() > 0 && shown.getIntrinsicWidth() == shown.getIntrinsicHeight();
        });
    }

    private void delete(int cell, String countAfter) throws Exception {
        grid.getChildAt(cell).findViewById(R.id.ivDelete).performClick();
        // Confirms the delete question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits for the count label to change instead of checking it at once.
        TestDevice.waitFor(() -> count().equals(countAfter));
    }

    /** Edits a cell in the editor that openEditor starts, and hands its result back. */
    private String edit(int cell) throws Exception {
        grid.getChildAt(cell).findViewById(R.id.ivEdit).performClick();
        Intent open = PickerTest.opened(EditorPhoto.class);
        EditorPhoto editor = Robolectric.buildActivity(EditorPhoto.class, open).setup().get();
        editor.findViewById(R.id.ivBtnDone).performClick();
        Intent result = shadowOf(editor).getResultIntent();
        // The result is delivered to the arrange screen against the same intent it started.
        shadowOf(arrange).receiveResult(open, shadowOf(editor).getResultCode(), result);
        // The muri extra is the edited copy's URI as a string.
        return result.getStringExtra("muri");
    }

    private List<Uri> order() {
        List<Uri> uris = new ArrayList<>();
        for (PhotoItem item : PhotoSelection.items) {
            uris.add(Uri.parse(item.imageUri));
        }
        return uris;
    }

    /** Answers the first column of the query's rows. */
    private static List<String> rows(String sql, Object arg) {
        PhotoDatabase database = new PhotoDatabase(RuntimeEnvironment.getApplication());
        // rawQuery takes string arguments, so the id is turned into text.
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, new String[]{"" + arg});
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        database.close();
        return values;
    }

    /** The items' positions in the list, and again in the database. */
    private void assertPositions() {
        // Each item's position field must equal its index in the list, and its stored row must
        // hold the same value.
        for (int i = 0; i < PhotoSelection.items.size(); i++) {
            assertEquals(i, PhotoSelection.items.get(i).position);
            assertEquals(List.of("" + i), rows("SELECT position FROM photos WHERE id = ?", PhotoSelection.items.get(i).id));
        }
    }

    private static File frame(int n) {
        // For a digit n, frame(1) is tmp/frame_00001.jpg. The name only fits n from 0 to 9.
        return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication()
                .getString(R.string.app_folder_name) + "/tmp/frame_0000" + n + ".jpg");
    }

    private static boolean near(int pixel, int color) {
        // This sums the absolute channel differences. For example, (250,5,0) against pure red
        // gives 5+5+0=10, which is under 60 and counts as near.
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    private void pressNextForFrames() throws Exception {
        arrange.findViewById(R.id.ivBtnNext).performClick();
        // The frames are read as soon as this returns, once Next has started Geburtstag.
        PickerTest.opened(Geburtstag.class);
    }

    @Test
    public void countDragDeleteAndAddPhotoCancelled() throws Exception {
        pick(0, 1, 2);
        assertEquals("(3)", count());
        // Dragging cell 2 onto cell 0 moves blue to the front: [red, green, blue] becomes [blue,
        // red, green].
        drag(2, 0);
        assertEquals(List.of(blue, red, green), order());
        assertPositions();

        // Cell 1 now holds red.
        delete(1, "(2)");
        assertEquals(List.of(blue, green), order());
        arrange.findViewById(R.id.ivBtnAddPhoto).performClick();
        Intent picker = PickerTest.opened(LiveAlbumListActivity.class);
        // While the picker is open, the items are empty; their copy sits in previousSelection.
        assertTrue(PhotoSelection.items.isEmpty());
        // Cancelling the picker puts the saved items back.
        shadowOf(arrange).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(blue, green), order());
        assertEquals("(2)", count());

        arrange.onBackPressed();
        AlertDialog cancel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to cancel?", shadowOf(cancel).getMessage().toString());
        cancel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the cancel returns to the home screen.
        PickerTest.opened(LiveStoryTabSelect.class);
    }

    /** "add photo", then the picker for request 98 on top of this screen. */
    private Intent addPhoto() throws Exception {
        arrange.findViewById(R.id.ivBtnAddPhoto).performClick();
        // The screen is paused and stopped because the picker now covers it.
        screen.pause().stop();
        return PickerTest.opened(LiveAlbumListActivity.class);
    }

    /**
     * As the device ends "add photo" with Next: the picker (and an album screen) finished by
     * CLEAR_TOP give RESULT_CANCELED, then Next's intent reaches this same screen.
     */
    private void returnFromPicker(Intent picker, Intent next, String countAfter) throws Exception {
        shadowOf(arrange).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // The screen gets Next's intent as a new intent, then restarts, as a device does under
        // CLEAR_TOP.
        screen.newIntent(next);
        screen.restart().resume();
        TestDevice.waitFor(() -> grid.getChildCount() == PhotoSelection.items.size());
        assertEquals(countAfter, count());
        // Next used up the saved selection.
        assertTrue(PhotoSelection.previousSelection.isEmpty());
    }

    /**
     * The photos already arranged keep their dragged order and their edit; the added ones follow
     * in tap order.
     */
    @Test
    public void addPhotoNextShowsTheNewList() throws Exception {
        // White and black are cells 3 and 4 of the PHOTOS grid.
        Uri white = TestDevice.addPhoto("B", "white", Color.WHITE, 300, 200);
        Uri black = TestDevice.addPhoto("B", "black", Color.BLACK, 300, 200);
        pick(0, 1, 2);
        drag(2, 0);
        // After the drag, cell 2 holds green, so green carries the group.
        edit(2);
        int group = PhotoSelection.items.get(2).groupId;
        Intent open = addPhoto();
        LiveAlbumListActivity picker = Robolectric.buildActivity(LiveAlbumListActivity.class, open).setup().get();
        PickerTest.tap(PickerTest.grid(picker, R.id.rvPhotos), 3);
        PickerTest.tap(PickerTest.grid(picker, R.id.rvPhotos), 4);
        picker.findViewById(R.id.ivBtnNext).performClick();
        // 3 kept plus 2 added gives (5).
        returnFromPicker(open, PickerTest.opened(AllLiveSelectImageActivity.class), "(5)");
        assertEquals(List.of(blue, red, green, white, black), order());
        assertEquals(group, PhotoSelection.items.get(2).groupId);
        showsEditedCopy(2);

        Uri gray = TestDevice.addPhoto("C", "gray", Color.GRAY, 300, 200);
        open = addPhoto();
        picker = Robolectric.buildActivity(LiveAlbumListActivity.class, open).setup().get();
        // This waits for the photo grid, so albumList is filled before it is searched.
        PickerTest.grid(picker, R.id.rvPhotos);
        int albumC = 0;
        // The index of album C is found by name rather than assumed.
        while (!PhotoSelection.albumList.get(albumC).folderName.equals("C")) {
            albumC++;
        }
        picker.openAlbum(albumC);
        LivesAlbumAndroidMakerActivity album = Robolectric.buildActivity(LivesAlbumAndroidMakerActivity.class,
                PickerTest.opened(LivesAlbumAndroidMakerActivity.class)).setup().get();
        // Cell 0 of album C is gray.
        PickerTest.tap(PickerTest.grid(album, R.id.rvAlubmPhotos), 0);
        album.findViewById(R.id.ivBtnNext).performClick();
        returnFromPicker(open, PickerTest.opened(AllLiveSelectImageActivity.class), "(6)");
        assertEquals(List.of(blue, red, green, white, black, gray), order());
        assertEquals(group, PhotoSelection.items.get(2).groupId);
    }

    @Test
    public void editShowsTheCroppedCopy() throws Exception {
        pick(0, 1, 2);
        // Cell 1 holds green.
        String muri = edit(1);
        PhotoItem item = PhotoSelection.items.get(1);
        // A positive group id shows the edit linked the item to a group.
        assertTrue(item.groupId > 0);
        assertEquals(List.of("" + item.groupId), rows("SELECT group_id FROM photos WHERE id = ?", item.id));
        assertEquals(List.of(muri), rows("SELECT uri FROM groups WHERE group_id = ?", item.groupId));
        Bitmap copy = BitmapFactory.decodeFile(Uri.parse(muri).getPath());
        assertEquals(copy.getWidth(), copy.getHeight());
        showsEditedCopy(1);

        // A second edit, which the editor hands back as a white square, is what the cell shows
        // and what Next makes the frame of. It comes a second later, so its file has another name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.getChildAt(1).findViewById(R.id.ivEdit).performClick();
        Intent open = PickerTest.opened(EditorPhoto.class);
        // The output extra names the file the editor is to write. Here the test writes the white
        // JPEG itself.
        File second = new File(open.getStringExtra("output"));
        Bitmap white = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (OutputStream out = new FileOutputStream(second)) {
            white.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen gets the second copy's URI, as if the editor had returned it.
        shadowOf(arrange).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("muri", Uri.fromFile(second).toString()));
        ImageView image = grid.getChildAt(1).findViewById(R.id.ivImage);
        TestDevice.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && near(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(50, 50), Color.WHITE));
        pressNextForFrames();
        int width = PhotoSelection.screenWidth();
        // Frame n for n of 1 or more shows item n-1, so frame 2 is item 1.
        assertTrue(near(BitmapFactory.decodeFile(frame(2).getPath()).getPixel(width / 2, width / 2), Color.WHITE));
    }

    /** Red is stored on its side, 300x200, with EXIF orientation 6: it stands 200x300. */
    @Test
    public void nextWritesSquareFramesOnTheThemeColour() throws Exception {
        // The theme colour is what fills the frame around the photo.
        DeviceManager.setBackgroundColor(Color.YELLOW);
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(red, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            ExifInterface exif = new ExifInterface(cursor.getString(0));
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
            exif.saveAttributes();
        }
        pick(0, 1, 2);
        pressNextForFrames();
        int width = PhotoSelection.screenWidth();
        // Three photos give four frames, 0 to 3, and each is a screen-width square.
        for (int n = 0; n <= 3; n++) {
            Bitmap bitmap = BitmapFactory.decodeFile(frame(n).getPath());
            assertEquals(width, bitmap.getWidth());
            assertEquals(width, bitmap.getHeight());
        }
        assertFalse(frame(4).exists());
        Bitmap first = BitmapFactory.decodeFile(frame(1).getPath());
        // Standing at 200x300, red fills the frame's height but only two thirds of its width. That
        // leaves a yellow band of width/6 on each side, so (2,2) is yellow while the top centre is
        // red.
        assertTrue(near(first.getPixel(2, 2), Color.YELLOW));
        assertTrue(near(first.getPixel(width / 2, width / 2), Color.RED));
        assertTrue(near(first.getPixel(width / 2, 2), Color.RED));
        assertTrue(near(BitmapFactory.decodeFile(frame(3).getPath()).getPixel(width / 2, width / 2), Color.BLUE));

        // Back on this screen with the tmp frames gone (the editor above it left), Next numbers
        // the frames from 1 again.
        for (File file : frame(0).getParentFile().listFiles()) {
            assertTrue(file.delete());
        }
        pressNextForFrames();
        assertTrue(frame(1).exists());
        assertFalse(frame(4).exists());
    }

    /**
     * moveItem in both directions; deleting an edited item takes its copy and group, an unedited
     * one its row; one photo left stops Next.
     */
    @Test
    public void moveAndDeleteRules() throws Exception {
        pick(0, 1, 2);
        // Moving index 0 to index 2 turns [red, green, blue] into [green, blue, red].
        arrange.moveItem(0, 2);
        assertEquals(List.of(green, blue, red), order());
        assertPositions();
        // Moving index 2 to index 1 turns [green, blue, red] into [green, red, blue].
        arrange.moveItem(2, 1);
        assertEquals(List.of(green, red, blue), order());
        assertPositions();

        // Cell 1 is red here; its copy's file is kept so the test can check it is gone after the
        // delete.
        File copy = new File(Uri.parse(edit(1)).getPath());
        PhotoItem edited = PhotoSelection.items.get(1);
        delete(1, "(2)");
        assertFalse(copy.exists());
        assertTrue(rows("SELECT uri FROM groups WHERE group_id = ?", edited.groupId).isEmpty());
        assertTrue(rows("SELECT id FROM photos WHERE id = ?", edited.id).isEmpty());
        assertFalse(PhotoSelection.groupedUris.containsKey(edited.groupId));

        // After that delete, green is at index 0 and has no edit.
        PhotoItem unedited = PhotoSelection.items.get(0);
        delete(0, "(1)");
        assertTrue(rows("SELECT id FROM photos WHERE id = ?", unedited.id).isEmpty());
        // Blue, the only item left, keeps its row.
        assertEquals(1, rows("SELECT id FROM photos WHERE id = ?", PhotoSelection.items.get(0).id).size());

        arrange.findViewById(R.id.ivBtnNext).performClick();
        assertEquals("Select At Least 2 Photo ...", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is started when only one photo is left.
        assertNull(shadowOf(arrange).getNextStartedActivity());
    }

    @Test
    public void aPhotoThatFailsToLoadLeavesNoGap() throws Exception {
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(green)) {
            // Green's file now holds bytes that are not an image, so it cannot be decoded.
            out.write("not a jpeg".getBytes());
        }
        pick(0, 1, 2);
        pressNextForFrames();
        assertTrue(frame(2).exists());
        // Only frames 1 and 2 are written, and frame 2 is blue: the failed green gets no frame,
        // and blue moves up into its place.
        assertFalse(frame(3).exists());
        int width = PhotoSelection.screenWidth();
        assertTrue(near(BitmapFactory.decodeFile(frame(2).getPath()).getPixel(width / 2, width / 2), Color.BLUE));
    }
}
