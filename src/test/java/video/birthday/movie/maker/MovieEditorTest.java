/*
 * Robolectric tests of the movie editor, Geburtstag, opened by the arrange screen's Next on three
 * gallery photos. They cover its preview and seconds bar, music picker, frame strip (including a
 * downloaded frame described by dimen.txt), effects list, save dialog, the player and the back
 * button. makeFrames resets the static PhotoSelection state and writes a custom frame folder
 * beside the bundled frames. It then adds red, green and blue photos as items in gallery order and
 * calls makeMovie, which clicks the arrange screen's Next and builds the editor that it starts.
 * The encoding checks run ffmpeg and ffprobe as host processes on the saved mp4. Private helpers
 * are reached by reflection.
 */
package video.birthday.movie.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.liveaudio.audiorelated.AndroidLivesSelect;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import albums.photos.model.GalleryPhoto;
import albums.photos.model.PhotoItem;
import filters.HefeFilter;
import filters.XpRollFilter;
import lives.movie.albums.photosalbums.AllLiveSelectImageActivity;
import lives.movie.albums.photosalbums.AndroidView;
import photo.editor.frame.util.FrameItem;
import photo.editor.frame.util.FrameRect;
import photo.picker.data.common.PhotoSelection;

/**
 * The movie editor on the frames the arrange screen makes of 3 photos, its music picker, the
 * save and the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieEditorTest {
    Application app;
    File appFolder;
    /**
     * A fresh editor is built for every test by makeFrames.
     */
    Geburtstag editor;

    @Before
    public void makeFrames() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestDevice.grantStorage();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        PhotoSelection.photos.clear();
        PhotoSelection.albumList.clear();
        PhotoSelection.items.clear();
        PhotoSelection.selectedIds.clear();
        PhotoSelection.groupedUris.clear();
        Robolectric.buildActivity(LiveStoryTabSelect.class).setup();
        // Saved movies and the tmp frames folder are looked up under this external-storage folder.
        appFolder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_folder_name));
        // Registers the default theme track's path, which the editor then shows as its first
        // music.
        TestDevice.knowTrack(appFolder + "/music/theme_music_1.mp3");
        // A downloaded frame beside the bundled ones, with its photo area in dimen.txt.
        File custom = new File(app.getFilesDir(), "VideoFrame/custom");
        custom.mkdirs();
        try (InputStream in = app.getAssets().open("frames/frame_1.png")) {
            Files.copy(in, new File(custom, "frame.png").toPath());
        }
        // The four numbers are percentages of the box size for left, top, right and bottom
        // margins. In a 440 px box that gives left 44, top 88, width 440 - 44 - 132 = 264 and
        // height 440 - 88 - 176 = 176.
        Files.write(new File(custom, "dimen.txt").toPath(), "10 20 30 40".getBytes());

        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            // The photos are 60, 80 and 100 px wide by 50 high, coloured red, green and blue.
            TestDevice.addPhoto("Party", "p" + i, colors[i], 60 + 20 * i, 50);
        }
        PhotoSelection.loadGallery(app);
        for (GalleryPhoto photo : PhotoSelection.photos) {
            PhotoItem item = new PhotoItem();
            item.imageId = photo.id;
            item.imageUri = photo.imageUri.toString();
            item.key = photo.path;
            // Positions follow gallery order, 0, 1, 2, and originalPosition -1 marks each item as
            // new.
            item.position = PhotoSelection.items.size();
            item.originalPosition = -1;
            PhotoSelection.items.add(item);
        }
        editor = makeMovie();
    }

    /** The arrange screen's Next on PhotoSelection.items, and the editor that it opens. */
    Geburtstag makeMovie() throws Exception {
        AllLiveSelectImageActivity arrange = Robolectric.buildActivity(AllLiveSelectImageActivity.class).setup().get();
        arrange.findViewById(R.id.ivBtnNext).performClick();
        Intent editorIntent = opened(arrange, Geburtstag.class);
        return Robolectric.buildActivity(Geburtstag.class, editorIntent).setup().get();
    }

    /** Waits until the activity has started a screen of that class and returns its intent. */
    static Intent opened(Activity activity, Class<?> screen) throws Exception {
        // A one-element array lets the lambda hand the matching intent out.
        Intent[] found = new Intent[1];
        TestDevice.waitFor(() -> {
            // Each poll advances the main looper by 500 ms so that posted work, such as frame
            // writing, can start the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Every queued intent is drained, and those for other screens are dropped until one
            // for the wanted class turns up.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static char dominant(int r, int g, int b) {
        // Ties go to the later channel: with g equal to b and both above r the result is 'B'.
        return r > g && r > b ? 'R' : g > b ? 'G' : 'B';
    }

    /** The middle pixel's main colour of every 4th frame of the movie: one per 2 s slide at 2 fps. */
    static String slides(String movie) throws Exception {
        // The filter keeps every 4th frame and crops its central 2x2 pixels, written as raw rgb24
        // to stdout. Each kept frame is 2 * 2 * 3 = 12 bytes, of which the first 3 are read.
        Process split = new ProcessBuilder("ffmpeg", "-v", "error", "-i", movie, "-vf", "select=not(mod(n\\,4)),crop=2:2",
                "-vsync", "0", "-pix_fmt", "rgb24", "-f", "rawvideo", "-").start();
        byte[] raw = split.getInputStream().readAllBytes();
        split.waitFor();
        StringBuilder colours = new StringBuilder();
        // A partial trailing frame is ignored, and & 255 turns Java's signed bytes into 0..255.
        for (int i = 0; i + 12 <= raw.length; i += 12) {
            colours.append(dominant(raw[i] & 255, raw[i + 1] & 255, raw[i + 2] & 255));
        }
        return colours.toString();
    }

    static int imageRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void previewPlaysPausesAndSecondsBarSetsTotal() throws Exception {
        StringBuilder colours = new StringBuilder();
        // The centre pixel of each slide gives the order in which the editor holds the three
        // photos.
        for (Bitmap slide : editor.bitmaps) {
            int pixel = slide.getPixel(slide.getWidth() / 2, slide.getHeight() / 2);
            colours.append(dominant(Color.red(pixel), Color.green(pixel), Color.blue(pixel)));
        }
        assertEquals("RGB", colours.toString());
        // Three slides of 2 s each make 6 s.
        assertEquals("00:06", editor.rightTimeText.getText().toString());

        // Slide animations then move only with the clock the test moves, not to their end at once.
        ShadowChoreographer.setPaused(true);
        editor.playButton.performClick();
        assertEquals(R.mipmap.m_pause_btn, imageRes(editor.playButton));
        assertEquals(6000, editor.videoSeekBar.getMax());
        TestDevice.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return editor.videoSeekBar.getProgress() > 0;
        });
        editor.playButton.performClick();
        assertEquals(R.mipmap.m_play_btn, imageRes(editor.playButton));
        // Pausing puts the progress back to 0, not at the pause point.
        assertEquals(0, editor.videoSeekBar.getProgress());

        editor.timerSeekBar.setProgress(4);
        // Progress 4 shows 6 seconds per slide, so three slides total 18 s, shown as 00:18.
        assertEquals("6", editor.secondsText.getText().toString());
        assertEquals("00:18", editor.rightTimeText.getText().toString());
    }

    @Test
    public void musicDefaultPickStartAndRemove() throws Exception {
        assertEquals("Birthday Music #1", editor.musicNameText.getText().toString());
        assertEquals(View.VISIBLE, editor.musicLayout.getVisibility());
        assertEquals(5000, editor.musicSeekBar.getMax());

        // "add music" while playing, then the picker cancelled: play goes on with the same track.
        editor.playButton.performClick();
        editor.addMusicButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        editor.playButton.performClick();
        assertTrue(editor.mediaPlayer.isPlaying());
        editor.playButton.performClick();

        String song = TestDevice.addTrack("Party Song");
        editor.addMusicButton.performClick();
        pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AndroidLivesSelect.class.getName(), pick.intent.getComponent().getClassName());
        AndroidLivesSelect picker = Robolectric.buildActivity(AndroidLivesSelect.class, pick.intent).setup().get();
        ListView list = picker.findViewById(R.id.lvMusic);
        int row = 0;
        // Rows are searched by title; a missing title would run past the end and throw.
        while (!"Party Song".equals(list.getAdapter().getItem(row))) {
            row++;
        }
        // Clicking the row ends the picker with RESULT_OK and the track's path under "audiopath".
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(song, result.getStringExtra("audiopath"));
        // The editor's onActivityResult is driven by hand with the picker's result.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("Party Song", editor.musicNameText.getText().toString());

        editor.musicSeekBar.setProgress(2000);
        // setProgress does not call onStopTrackingTouch, so it is called directly to set the start
        // time.
        shadowOf(editor.musicSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(editor.musicSeekBar);
        assertEquals("00:02", editor.startTimeText.getText().toString());
        editor.playButton.performClick();
        assertTrue(editor.mediaPlayer.isPlaying());
        // Playing starts the track at the chosen 2000 ms.
        assertEquals(2000, shadowOf(editor.mediaPlayer).getPendingSeek());
        editor.playButton.performClick();
        assertFalse(editor.mediaPlayer.isPlaying());

        editor.removeMusicButton.performClick();
        assertEquals(View.GONE, editor.musicLayout.getVisibility());
        assertEquals(View.VISIBLE, editor.addMusicButton.getVisibility());
        editor.playButton.performClick();
        // With the music removed, play no longer starts the media player; the last click stops
        // play again.
        assertFalse(editor.mediaPlayer.isPlaying());
        editor.playButton.performClick();
    }

    @Test
    public void playWithoutSlidesStartsNothing() throws Exception {
        // Back removes the tmp frames, so an editor opened now has no slides.
        editor.backButton.performClick();
        // Built without an intent, this editor finds no tmp frames to show.
        Geburtstag empty = Robolectric.buildActivity(Geburtstag.class).setup().get();
        empty.playButton.performClick();
        assertFalse(empty.isPlaying);
        assertFalse(empty.mediaPlayer.isPlaying());
    }

    @Test
    public void frameStripLaysFrameOverPreviewAndClearRemovesIt() throws Exception {
        // The strip holds the three bundled frames and the downloaded one, filled in
        // asynchronously.
        TestDevice.waitFor(() -> editor.frameList.getChildCount() == 4);
        List<String> paths = new ArrayList<>();
        for (FrameItem item : editor.frameItems) {
            paths.add(item.path);
        }
        assertEquals(Arrays.asList("assets://frames/frame_1.png", "assets://frames/frame_2.png", "assets://frames/frame_3.png",
                "file://" + app.getFilesDir() + "/VideoFrame/custom/frame.png"), paths);

        editor.frameThumbs.get(1).performClick();
        assertEquals(1, PhotoSelection.selectedFrame);
        assertTrue(shown(editor.slideFrame) != null);
        // A bundled frame leaves the slide unmoved in the preview box.
        assertEquals(0, ((FrameLayout.LayoutParams) editor.previewImage.getLayoutParams()).leftMargin);

        editor.frameThumbs.get(3).performClick();
        assertTrue(shown(editor.slideFrame) != null);
        int size = editor.previewFrame.getWidth();
        // The downloaded frame's dimen.txt ("10 20 30 40") places the slide inside the box by
        // percentages of its width.
        assertArrayEquals(new int[]{size / 10, size / 5, size - size / 10 - size * 30 / 100, size - size / 5 - size * 40 / 100},
                slideBounds());

        editor.clearFilterButton.performClick();
        assertNull(shown(editor.slideFrame));
        assertEquals(-1, PhotoSelection.selectedFrame);
        // Clearing sets selectedFrame back to -1 and lets the slide fill the box again.
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, editor.previewImage.getLayoutParams().width);
    }

    /** Where the slide's view lies in the preview box, once laid out. */
    int[] slideBounds() {
        // Idling runs the pending layout pass so the bounds read below are current.
        shadowOf(Looper.getMainLooper()).idle();
        View slide = editor.previewImage;
        return new int[]{slide.getLeft(), slide.getTop(), slide.getWidth(), slide.getHeight()};
    }

    /** On a 720x1280 xhdpi screen the 220dp box is 440 px; a downloaded frame's window is in it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void downloadedFrameWindowIsInThePreviewBox() throws Exception {
        File dimen = new File(app.getFilesDir(), "VideoFrame/custom/dimen.txt");
        Files.write(dimen.toPath(), "10 10 10 10".getBytes());
        TestDevice.waitFor(() -> editor.frameList.getChildCount() == 4);
        assertEquals(440, editor.previewFrame.getWidth());
        editor.frameThumbs.get(3).performClick();
        // 10% of 440 is 44, so left and top are 44 and width and height are 440 - 44 - 44 = 352.
        assertArrayEquals(new int[]{44, 44, 352, 352}, slideBounds());
        assertTrue(dimen.delete());
        editor.frameThumbs.get(3).performClick();
        // Without dimen.txt the slide takes the whole 440 px box.
        assertArrayEquals(new int[]{0, 0, 440, 440}, slideBounds());
    }

    @Test
    public void effectsTabShowsDefaultAndFourteenFilters() throws Exception {
        editor.effectsButton.performClick();
        // The list fills asynchronously with "Default" plus 14 filters.
        TestDevice.waitFor(() -> editor.effectsList.getChildCount() == 15 && editor.effectNameIndex == 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            names.add(((TextView) editor.effectsList.getChildAt(i).findViewById(R.id.tvEffectName)).getText().toString());
        }
        assertEquals(Arrays.asList("Default", "1977", "Amaro", "Hefe", "Hadson", "Inkwell", "Lomo", "Lord Kelvin",
                "Nashville", "Rise", "Sierra", "Toaster", "Valencia", "Walden", "Xp roll"), names);

        editor.effectThumbs.get(3).performClick();
        // Thumb 3 selects Hefe and thumb 14 selects Xp roll; thumb 0 goes back to effect mode 0.
        assertTrue(editor.filterList.get(editor.effectIndex) instanceof HefeFilter);
        editor.effectThumbs.get(14).performClick();
        assertTrue(editor.filterList.get(editor.effectIndex) instanceof XpRollFilter);
        editor.effectThumbs.get(0).performClick();
        assertEquals(0, editor.effectMode);
    }

    static String codecs(String file) throws Exception {
        // Stream codec names are printed one per line; errors are merged into the same output so
        // they fail the comparison.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0", file)
                .redirectErrorStream(true).start();
        String out = new String(probe.getInputStream().readAllBytes()).trim();
        probe.waitFor();
        return out;
    }

    @Test
    public void saveEncodesMovieWithAndWithoutMusicThenPlaysIt() throws Exception {
        TestDevice.waitFor(() -> editor.frameList.getChildCount() == 4);
        editor.frameThumbs.get(0).performClick();
        editor.rippleDoneButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edStoryName);
        input.setText("Party");
        dialog.findViewById(R.id.tvSave).performClick();
        Intent play = opened(editor, AndroidView.class);
        String movie = appFolder + "/Party.mp4";
        assertEquals(movie, play.getStringExtra("videourl"));
        assertEquals("show", play.getStringExtra("fromactivity"));
        // One video stream and one audio stream, because the default music is still on.
        assertEquals("h264\naac", codecs(movie));
        // Each slide lasts 4 frames at 2 fps, so the sampled colours begin with the copied first
        // slide, then red and green.
        assertTrue(slides(movie).startsWith("RRG"));

        AndroidView player = Robolectric.buildActivity(AndroidView.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(movie, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        player.findViewById(R.id.ivBtnBack).performClick();
        // Back on the player opens LiveStoryTabSelect and finishes.
        assertEquals(LiveStoryTabSelect.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());

        // The next movie, of 2 photos, has only its own slides.
        PhotoSelection.items.remove(2);
        Geburtstag quiet = makeMovie();
        assertEquals(2, quiet.bitmaps.size());
        quiet.removeMusicButton.performClick();
        quiet.rippleDoneButton.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edStoryName)).setText("Quiet");
        dialog.findViewById(R.id.tvSave).performClick();
        opened(quiet, AndroidView.class);
        // Without music the movie has no audio stream.
        assertEquals("h264", codecs(appFolder + "/Quiet.mp4"));
        // frame_00000, the arrange screen's copy of the first slide, leads the movie.
        assertEquals("RRG", slides(appFolder + "/Quiet.mp4"));
    }

    /** A name with a slash names a folder that is not there, so ffmpeg cannot write the movie. */
    @Test
    public void failedEncodingSaysSoAndGoesBackToArrange() throws Exception {
        editor.rippleDoneButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edStoryName)).setText("Anna 12/16");
        dialog.findViewById(R.id.tvSave).performClick();
        opened(editor, AllLiveSelectImageActivity.class);
        // A failed encoding shows the toast, dismisses the progress dialog and reopens the arrange
        // screen.
        assertEquals("Movie Creation Failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds later no further screen has been started.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void captionDialogRefusesAnEmptyOrUsedName() throws Exception {
        File earlier = new File(appFolder, "Party.mp4");
        Files.write(earlier.toPath(), "an earlier movie".getBytes());
        editor.rippleDoneButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edStoryName);
        // The dialog proposes a default name beginning "My Movie ".
        assertTrue(input.getText().toString().startsWith("My Movie "));
        input.setText("");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Movie Name.", ShadowToast.getTextOfLatestToast());
        // An empty name is refused with a toast and the dialog stays open.
        assertTrue(dialog.isShowing());

        input.setText("Party");
        dialog.findViewById(R.id.tvSave).performClick();
        // A name matching an existing mp4 in the app folder is refused the same way.
        assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The earlier file with that name is left as it was.
        assertEquals("an earlier movie", Files.readString(earlier.toPath()));
    }

    @Test
    public void backRemovesTmpFramesButCropsAndOpensArrangeScreen() throws Exception {
        File tmp = new File(appFolder, "tmp");
        assertTrue(new File(tmp, "crop_1.jpg").createNewFile());
        editor.backButton.performClick();
        // Back deletes the tmp frames but keeps files named crop_, so only crop_1.jpg remains.
        assertArrayEquals(new String[]{"crop_1.jpg"}, tmp.list());
        opened(editor, AllLiveSelectImageActivity.class);
    }

    @Test
    public void rulesOfNumbersTimesAndFrameRects() throws Exception {
        // The empty token between the two spaces becomes -1, so "10  5" gives 10, -1, 5.
        assertArrayEquals(new int[]{10, -1, 5}, editor.parseInts("10  5"));
        Method sample = Geburtstag.class.getDeclaredMethod("calculateInSampleSize", BitmapFactory.Options.class, int.class, int.class);
        sample.setAccessible(true);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 8000;
        options.outHeight = 6000;
        // An 8000x6000 image asked down to 1000x1000 is sampled at 4.
        assertEquals(4, sample.invoke(null, options, 1000, 1000));
        options.outWidth = 100;
        options.outHeight = 100;
        assertEquals(2, sample.invoke(null, options, 1000, 1000));
        Method format = Geburtstag.class.getDeclaredMethod("formatDuration", long.class);
        format.setAccessible(true);
        // 125000 ms is 2 minutes 5 seconds; 6000000 ms shows as 100:00, because minutes are not
        // wrapped into hours.
        assertEquals("02:05", format.invoke(editor, 125000L));
        assertEquals("100:00", format.invoke(editor, 6000000L));

        Method read = Geburtstag.class.getDeclaredMethod("readFrameRect", FrameItem.class);
        read.setAccessible(true);
        int t = PhotoSelection.thumbSize;
        // The rect is read against the thumbnail size t, using the custom folder's dimen.txt
        // percentages.
        FrameRect rect = (FrameRect) read.invoke(editor, new FrameItem("file://" + app.getFilesDir() + "/VideoFrame/custom/frame.png", "custom", true));
        assertArrayEquals(new int[]{t / 10, t / 5, t - t / 10 - t * 30 / 100, t - t / 5 - t * 40 / 100},
                new int[]{rect.left, rect.top, rect.width, rect.height});
        // A frame folder with no dimen.txt gives the whole t by t square.
        rect = (FrameRect) read.invoke(editor, new FrameItem("file://" + app.getFilesDir() + "/VideoFrame/plain/frame.png", "plain", true));
        assertArrayEquals(new int[]{0, 0, t, t}, new int[]{rect.left, rect.top, rect.width, rect.height});

        Method compute = Geburtstag.class.getDeclaredMethod("computeFrameRect", int.class, int.class);
        compute.setAccessible(true);
        // For frames 0, 4 and 28 the rect covers the full 300x200 given; frames 29 and -1 give
        // null.
        for (int known : new int[]{0, 4, 28}) {
            PhotoSelection.selectedFrame = known;
            rect = (FrameRect) compute.invoke(editor, 300, 200);
            assertArrayEquals(new int[]{0, 0, 300, 200}, new int[]{rect.left, rect.top, rect.width, rect.height});
        }
        PhotoSelection.selectedFrame = 29;
        assertNull(compute.invoke(editor, 300, 200));
        PhotoSelection.selectedFrame = -1;
        assertNull(compute.invoke(editor, 300, 200));
    }
}
