/*
 * Builds a slideshow movie from the photos in the app folder's tmp directory. The user can preview
 * the slides, set seconds per slide, pick and offset background music, choose a frame overlay and
 * a color filter; the slides are then rendered to JPEG and encoded to an mp4 with FFmpeg. onCreate
 * binds the views, decodes the preview bitmaps, starts FrameListLoadTask for the frame strip and
 * prepares the default track. Play runs two things side by side: a self-chaining crossfadeSlide
 * animation that swaps slides, and a Timer that advances the seek bar. The Done button leads to
 * showCaptionDialog, then FrameRenderTask or FrameOverlayRenderTask (renderFrame plus saveFrame
 * into a temp folder), then createMovie, whose FFmpeg callbacks open the player and clean up.
 * State is shared through fields such as isPlaying, bitmaps, effectMode and effectIndex, and
 * through the static PhotoSelection fields selectedFrame, currentBitmap and thumbSize.
 */
package video.birthday.movie.maker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import filters.AmaroFilter;
import filters.Filter1977;
import filters.HadsonFilter;
import filters.HefeFilter;
import filters.InkwellFilter;
import filters.LomoFilter;
import filters.LordKelvinFilter;
import filters.NashvilleFilter;
import filters.RiseFilter;
import filters.SierraFilter;
import filters.ToasterFilter;
import filters.ValenciaFilter;
import filters.WaldenFilter;
import filters.XpRollFilter;

import com.android.liveaudio.audiorelated.AndroidLivesSelect;

import photo.editor.frame.util.BitmapDecoder;
import photo.editor.frame.util.FrameItem;
import photo.editor.frame.util.FrameRect;
import photo.picker.data.common.BitmapUtils;
import photo.picker.data.common.PhotoSelection;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFmpegExecuteResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import lives.movie.albums.photosalbums.AllLiveSelectImageActivity;
import lives.movie.albums.photosalbums.AndroidView;

public class Geburtstag extends Activity implements GPUImage.ResponseListener<Bitmap> {

    /**
     * Seconds each slide stays on screen in the preview: 2 from onCreate, then timerSeekBar
     * progress plus 2, so from 2 to 15.
     */
    int secondsPerSlide;
    TextView rightTimeText;
    /**
     * Preview length in milliseconds, slideCount × secondsPerSlide × 1000; startPlayback's timer
     * stops when its counter equals this value. Example: 5 slides at 2 s give 10000.
     */
    int totalDuration;
    /**
     * Number of bitmaps loaded by loadSlideBitmaps in onCreate; the timerSeekBar listener uses it
     * to recompute totalDuration.
     */
    int slideCount;
    SeekBar videoSeekBar;
    SeekBar timerSeekBar;
    TextView secondsText;
    ImageView previewImage;
    /**
     * Index of the slide last passed by the crossfadeSlide chain; -1 means stopped, so play starts
     * at currentSlide + 1 = 0.
     */
    int currentSlide = -1;
    Boolean isPlaying = false;
    /**
     * Decoded preview slides; createMovie clears this list and sets the field to null before
     * encoding.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    String workDir = null;
    Context context;
    ProgressDialog progressDialog = null;
    /**
     * onBackPressed leaves for the picker only while this is 99; any other value is reset to 99,
     * and that back press then only stops the preview and releases the music.
     */
    int backState = 99;
    /**
     * Extra "scaletype" from the launching intent, handed back to the picker on back.
     */
    String scaleType = "";
    /**
     * Milliseconds the seek bar has advanced in the current playback; startPlayback zeroes it.
     */
    int seekIndex = 0;
    DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    String[] frameAssets;
    FrameListLoadTask frameListTask;
    Timer timer;
    /**
     * Step added to seekIndex on each 100 ms timer tick; startPlayback derives it, normally as
     * 100.
     */
    int frameInterval;
    FrameLayout previewFrame;
    ImageView slideFrame;
    /**
     * Width of previewFrame as read by showPreviewFrame; the dimen.txt percentages are taken of
     * this size.
     */
    int previewSize;
    LinearLayout timeControl;
    LinearLayout frameControl;
    LinearLayout rippleDoneButton;
    /**
     * mp4 path set by createMovie, then used as FFmpeg's output and handed to the media scanner
     * and the player.
     */
    String outputPath = "";
    LinearLayout frameList;
    /**
     * Thumbnail views of the frame strip in list order; frameClickListener finds the clicked one
     * by identity, so its index matches frameItems.
     */
    ArrayList<LinearLayout> frameThumbs;
    /**
     * Slide file paths fed to the render tasks; loadFrameFiles sorts them, loadTmpFrames does not.
     */
    ArrayList<String> frameFiles;
    ImageButton addMusicButton;
    LinearLayout musicLayout;
    ImageButton timeButton;
    ImageButton musicButton;
    ImageButton frameButton;
    ImageButton effectsButton;
    View timeView;
    View musicView;
    View frameView;
    View effectsView;
    LinearLayout musicControl, effectsControl;
    SeekBar musicSeekBar;
    TextView musicNameText, startTimeText;
    /**
     * Duration of the prepared track in ms, read just before createMovie releases the player, and
     * only logged.
     */
    int musicDuration;
    /**
     * Music start in milliseconds, taken from musicSeekBar on release and reset to 0 for a new
     * track; both the preview player and FFmpeg's -ss read it.
     */
    int musicOffset =  0;
    ImageButton removeMusicButton;
    /**
     * Text of secondsText captured by createMovie; it becomes the denominator of FFmpeg's input
     * frame rate.
     */
    String userSeconds = "";
    public String  defaultMusicName = "Birthday Music #1";

    /**
     * Background containers of the frame thumbnails, parallel to frameThumbs, recolored to mark
     * the selection.
     */
    ArrayList<LinearLayout> frameBorders = new ArrayList<>();
    ArrayList<FrameItem> frameItems = new ArrayList<>();
    /**
     * Index into frameItems of the chosen frame, or -1; kept in step with
     * PhotoSelection.selectedFrame, which the rendering code reads.
     */
    int selectedFrameIndex = -1;
    /**
     * Audio file read by both the preview player and FFmpeg; static, so it outlives the activity
     * instance.
     */
    private static String musicPath;
    String movieName = null;
    /**
     * Tag stored on each filtered thumbnail built in response; createMovie sets it back to 1.
     */
    int effectIdBase = 1;
    /**
     * Set once EffectLoadTask starts; response adds thumbnails only while it is true.
     */
    private boolean effectsLoading;
    GPUImage gpuImage;
    /**
     * Position of the chosen thumbnail in effectThumbs, where 0 is Default; response compares
     * against it to restore the highlight.
     */
    int selectedEffect;
    /**
     * Index into filterList; 999 marks Default, and the value is only read while effectMode is not
     * 0.
     */
    int effectIndex = 999;
    /**
     * 0 shows slides unfiltered; 1 runs filterList.get(effectIndex) over each slide, in the
     * preview and in the render.
     */
    int effectMode = 0;
    LinearLayout effectsList;
    ProgressDialog effectProgressDialog;
    ArrayList<LinearLayout> effectThumbs;
    ImageButton backButton;

    /**
     * Selecting a frame: the preview is stopped, the clicked thumbnail is located by reference and
     * its border highlighted. The index is stored locally and in PhotoSelection. For a selectable
     * item, previewImage is resized to the photo area and the overlay is drawn into slideFrame.
     */
    View.OnClickListener frameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Shared stop-preview block: the play icon comes back, the slide chain is reset to
            // show the first slide, the timer is cancelled, the seek bar is zeroed and the music
            // is paused with flag 0.
            if (isPlaying) {
                isPlaying = false;
                if (bitmaps.size() > 0) {
                    playButton.setImageResource(R.mipmap.m_play_btn);
                    currentSlide = -1;
                    // With currentSlide and index both -1, crossfadeSlide takes its equal-index
                    // branch and shows bitmaps.get(0).
                    crossfadeSlide(previewImage, -1, false);
                }
                if (timer != null) {
                    timer.cancel();
                }
                videoSeekBar.setProgress(0);

                controlMusic(musicPath,musicOffset,0);
            }


            // A position in frameThumbs equals the position in frameItems, because
            // FrameListLoadTask appends both in the same order.
            for (int i = 0; i < frameThumbs.size(); i++) {
                if (view == frameThumbs.get(i)) {

                    selectedFrameIndex = i;
                    for (int j = 0; j < frameBorders.size(); j++) {
                        frameBorders.get(j).setBackgroundResource(j == selectedFrameIndex ? R.mipmap.frame_select : R.mipmap.frame_unselect);
                    }

                    PhotoSelection.selectedFrame = i;
                    FrameItem frameItem = frameItems.get(selectedFrameIndex);

                    if (frameItem.selectable) {

                        int w = previewFrame.getWidth();
                        int h = previewFrame.getHeight();
                        // Gives a full-size rectangle for indexes 0 to 28 and null for any other,
                        // so frames past 28 fill the preview through the branch below.
                        FrameRect frameRect = computeFrameRect(w, h);

                        if (frameRect == null) {
                            FrameLayout.LayoutParams params =
                                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            previewImage.setLayoutParams(params);
                        } else {
                            FrameLayout.LayoutParams params =
                                    new FrameLayout.LayoutParams(frameRect.width, frameRect.height);
                            params.setMargins(frameRect.left, frameRect.top, 0, 0);
                            previewImage.setLayoutParams(params);
                        }
                        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);

                        try {
                            slideFrame.setImageBitmap(
                                    BitmapDecoder.decodeAsset(context, frameItem.path.replace("assets://", ""), PhotoSelection.thumbSize, PhotoSelection.thumbSize));
                        } catch (IOException ex) {
                            showPreviewFrame();
                        }

                    }
                    // Only one thumbnail can be the clicked view, so the scan stops.
                    break;
                }
            }
        }
    };

    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectTab(1);
        }
    };

    ImageButton clearFilterButton;

    /**
     * Clearing the frame: after stopping the preview, the selection goes to -1 in both places,
     * every border shows unselected, and the photo fills the preview with no overlay.
     */
    View.OnClickListener clearFrameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (isPlaying) {
                isPlaying = false;
                if (bitmaps.size() > 0) {
                    playButton.setImageResource(R.mipmap.m_play_btn);
                    currentSlide = -1;
                    crossfadeSlide(previewImage, -1, false);
                }
                if (timer != null) {
                    timer.cancel();
                }
                videoSeekBar.setProgress(0);
                controlMusic(musicPath,musicOffset,0);
            }

            // -1 makes showCaptionDialog pick FrameRenderTask and keeps renderFrame from drawing
            // an overlay.
            PhotoSelection.selectedFrame = -1;
            selectedFrameIndex  = -1;
            for (int j = 0; j < frameBorders.size(); j++) {
                frameBorders.get(j).setBackgroundResource(R.mipmap.frame_unselect);
            }

            FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            previewImage.setLayoutParams(params);
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            slideFrame.setImageBitmap(null);
        }
    };

    View.OnClickListener musicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectTab(2);
        }
    };

    /**
     * Effects tab; EffectLoadTask builds the thumbnail strip only the first time, while
     * effectsList is still empty.
     */
    View.OnClickListener effectsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectTab(4);

            if (effectsList.getChildCount() < 1) {
                new EffectLoadTask().execute();

            }
        }
    };


    /**
     * Labels for the filter thumbnails, in the same order initFilters fills filterList; response
     * takes them one by one as filtered bitmaps arrive.
     */
    String[] effectNames = {
            "1977",
            "Amaro",
            "Hefe",
            "Hadson",
            "Inkwell",
            "Lomo",
            "Lord Kelvin",
            "Nashville",
            "Rise",
            "Sierra",
            "Toaster",
            "Valencia",
            "Walden",
            "Xp roll"
    };
    /**
     * Next label for response to use; EffectLoadTask's onPostExecute resets it to 0.
     */
    int effectNameIndex = 0;
    List<GPUImageFilter> filterList = new ArrayList<>();


    /**
     * Turning music off: stop the preview, then, only if music is on, disable it and swap the
     * track panel for the add button. With music off, controlMusic does nothing and createMovie
     * builds the silent command.
     */
    View.OnClickListener removeMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (isPlaying) {
                isPlaying = false;
                if (bitmaps.size() > 0) {
                    playButton.setImageResource(R.mipmap.m_play_btn);
                    currentSlide = -1;
                    crossfadeSlide(previewImage, -1, false);
                }
                if (timer != null) {
                    timer.cancel();
                }
                videoSeekBar.setProgress(0);
               controlMusic(musicPath,musicOffset,0);
            }

            if (DeviceManager.isMusicEnabled()) {
                DeviceManager.setMusicEnabled(false);
                musicLayout.setVisibility(View.GONE);
                addMusicButton.setVisibility(View.VISIBLE);

            }
        }
    };

    /**
     * Picking music: stop the preview and open the audio picker; the result comes back to
     * onActivityResult under request code 912356.
     */
    View.OnClickListener addMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (isPlaying) {
                isPlaying = false;
                if (bitmaps.size() > 0) {
                    playButton.setImageResource(R.mipmap.m_play_btn);
                    currentSlide = -1;
                    crossfadeSlide(previewImage, -1, false);
                }
                if (timer != null) {
                    timer.cancel();
                }
                videoSeekBar.setProgress(0);
                // Paused, not released: a cancelled pick plays on with it, and flag 2 in
                // onActivityResult releases it before preparing the chosen file.
                controlMusic(musicPath,musicOffset,0);

            }

            Intent intent = new Intent(Geburtstag.this,AndroidLivesSelect.class);
            startActivityForResult(intent,912356);
        }
    };

    View.OnClickListener frameTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectTab(3);
        }
    };

    ImageButton playButton;

    /**
     * Play/pause toggle. Pausing runs the stop block; playing needs at least one slide and starts
     * the slide chain, the music and the seek timer together.
     */
    View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isPlaying) {
                isPlaying = false;
                if (bitmaps.size() > 0) {
                    playButton.setImageResource(R.mipmap.m_play_btn);
                    currentSlide = -1;
                    crossfadeSlide(previewImage, -1, false);
                }
                if (timer != null) {
                    timer.cancel();
                }
                videoSeekBar.setProgress(0);
                controlMusic(musicPath,musicOffset,0);

            } else {
                if (bitmaps.size() > 0) {
                    isPlaying = true;
                    videoSeekBar.setProgress(0);
                    // startPlayback sets the max again right after, from bitmaps.size() rather
                    // than slideCount.
                    videoSeekBar.setMax(totalDuration);
                    playButton.setImageResource(R.mipmap.m_pause_btn);
                    // The stopped state keeps currentSlide at -1, so this starts with slide 0.
                    crossfadeSlide(previewImage, currentSlide + 1, false);
                    controlMusic(musicPath, musicOffset,1);
                    startPlayback();
                }

            }
        }
    };

    /**
     * Created with the activity on the main thread, so posted runnables such as openVideo and the
     * failure back press run on the UI thread.
     */
    android.os.Handler handler = new android.os.Handler();

    // flag: 1 = play, 2 = prepare, 3 = stop and release, otherwise pause
    public void controlMusic(String musicPath, int offset, int flag) {
        // Every flag returns at once while music is disabled. Play seeks to the musicOffset field
        // and starts, so flag 2 must have prepared the player first. Pause acts only on a player
        // that is playing. The listed exceptions are printed and swallowed.
        if(flag == 1)
        {
            if (!DeviceManager.isMusicEnabled())
                return;

            try {
                mediaPlayer.seekTo(musicOffset);
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        else
        if(flag == 2)
        {
            if ( ! DeviceManager.isMusicEnabled())
                return;
            try {
                // A new player replaces the old one, which is released first.
                if (mediaPlayer != null)
                    mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(musicPath);
                // prepare() blocks until the file is ready; on failure the error is printed, and
                // the seek bar and label keep their old values.
                mediaPlayer.prepare();
                mediaPlayer.seekTo(musicOffset);
                // musicSeekBar works in milliseconds, so its progress can be stored directly into
                // musicOffset.
                musicSeekBar.setMax(mediaPlayer.getDuration());

                // Shows the track length, e.g. 185000 ms as 03:05.
                startTimeText.setText(formatDuration(mediaPlayer.getDuration()));

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        else if(flag == 3)
        {

            if ( ! DeviceManager.isMusicEnabled())
                return;
            // Released whether playing, paused or stopped.
            if (mediaPlayer == null)
                return;
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer=null;
            Log.e("","===Run this method ");
        }
        else
        {

            if ( ! DeviceManager.isMusicEnabled())
                return;
            // Pausing is skipped for a player that is missing or not playing.
            if (mediaPlayer == null || !mediaPlayer.isPlaying())
                return;
            mediaPlayer.pause();
            Log.e("","===Run this method ");

        }
    }

    MediaPlayer mediaPlayer = null;

    /**
     * Runs 2 s after FFmpeg succeeds: closes the progress dialog and opens the player on
     * outputPath in a fresh task.
     */
    Runnable openVideo = new Runnable(){
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            handler.removeCallbacks(openVideo);
            Intent intent = new Intent(Geburtstag.this, AndroidView.class);
            intent.putExtra("videourl", outputPath);
            intent.putExtra("fromactivity","show");
            // NEW_TASK with CLEAR_TASK clears the current task, so back from the player does not
            // return to this editor.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    };

    /**
     * Splits on each single whitespace character and turns every token that is not an integer into
     * -1. Example: "10 5 10 5" gives {10, 5, 10, 5}, while "10  5" gives {10, -1, 5} because of
     * the empty token between the two spaces.
     */
    public int[] parseInts(String input)
    {
        String[] components = input.split("\\s");
        int[] result = new int[components.length];
        for (int i = 0; i < components.length; ++i)
        {
            try { result[i] = Integer.parseInt(components[i]);}
            catch (NumberFormatException nfe) { result[i] = -1; }
        } return result;
    }

    /**
     * Power-of-two decode divisor that starts at 2, so it never returns less than 2. It doubles
     * while both halved sides, divided by the current value, still exceed the target. Example:
     * 8000×8000 into 1000×1000 gives halves of 4000; 4000/2 = 2000 > 1000, so it becomes 4; 4000/4
     * = 1000 is not greater, so the result is 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Choosing an effect: stop the preview, find the clicked thumbnail, highlight its frame, set
     * effectMode and effectIndex, and show the first slide with or without the filter.
     */
    View.OnClickListener effectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (isPlaying) {
                isPlaying = false;
                if (bitmaps.size() > 0) {
                    playButton.setImageResource(R.mipmap.m_play_btn);
                    currentSlide = -1;
                    crossfadeSlide(previewImage, -1, false);
                }
                if (timer != null) {
                    timer.cancel();
                }
                videoSeekBar.setProgress(0);
                controlMusic(musicPath,musicOffset,0);

            }
            for (int i = 0; i < effectThumbs.size(); i++) {
                if (view == effectThumbs.get(i)) {

                    selectedEffect = i;
                    for (int j = 0; j < effectFrames.size(); j++) {
                        effectFrames.get(j).setBackgroundResource(j == selectedEffect ? R.mipmap.selected_frame : R.mipmap.filter_border);
                    }

                    // Default sits at position 0, so position i maps to filterList index i - 1;
                    // e.g. i = 2 gives index 1, the AmaroFilter.
                    effectIndex = i == 0 ? 999 : i - 1;
                    effectMode = i == 0 ? 0 : 1;

                    if (bitmaps != null && bitmaps.size() > 0) {
                        if (effectMode == 0) {
                            previewImage.setImageBitmap(bitmaps.get(0));
                        } else {
                            // Only the first slide is filtered here; crossfadeSlide filters the
                            // others as they come up.
                            gpuImage.setFilter(filterList.get(effectIndex));
                            gpuImage.setImage(bitmaps.get(0));
                            previewImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                        }
                    }
                    previewImage.setVisibility(View.VISIBLE);
                }


            }
        }
    };

    /**
     * Border containers of the effect thumbnails, parallel to effectThumbs; the selected one gets
     * the selected_frame background.
     */
    ArrayList<FrameLayout> effectFrames = new ArrayList<>();


    private String[] listAssetFiles(String path) {
        String[] list;

        try {
            list = getAssets().list(path);
        } catch (IOException ex) {
            ex.printStackTrace();
            list = null;
        }
        for(int i = 0; i< list.length; i++){
            list[i] = path + '/' + list[i];
        }
        return list;
    }

    /**
     * Encodes the movie. It shows a blocking progress dialog, releases the preview player, fixes
     * outputPath and drops the preview bitmaps. It then points workDir at the temp folder the
     * render tasks wrote to, picks a silent or a music command, and runs it through FFmpeg.
     */
    private void createMovie(String movieName) {

        progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
        progressDialog.setMessage("Creating your Movie.. ");

        progressDialog.setCancelable(false);
        progressDialog.show();


        // FFmpeg reads the audio from musicPath itself, so the preview player is released; its
        // duration is kept only for the log.
        if (mediaPlayer != null) {
            musicDuration = mediaPlayer.getDuration();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // outputPath uses workDir before the switch below, the same folder showCaptionDialog
        // checked for a name clash; e.g. the name "Party" gives ".../Party.mp4".
        outputPath = workDir;
        File file = new File(outputPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        outputPath = file.getAbsolutePath() + "/"
                + movieName + ".mp4";

        effectIdBase = 1;
        // Loaded preview slides are discarded; without them, loadTmpFrames fills frameFiles.
        // Either way, the seconds-per-slide text is captured.
        if (bitmaps != null && bitmaps.size() > 0) {
            userSeconds =  ""+secondsText.getText();
            bitmaps.clear();
            bitmaps = null;

        } else {
            loadTmpFrames();
            userSeconds =  ""+secondsText.getText();
        }

        // Both branches give the same path, the temp folder saveFrame(…, true) writes to.
        workDir = PhotoSelection.selectedFrame != -1 ? Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name) + "/temp" : Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name) + "/temp";


        // Each slide is shown for userSeconds seconds in the encoded video.
        final String[] commands;
        // -r 1/userSeconds placed before -i sets the image input rate, so each image lasts
        // userSeconds seconds: "2" means 0.5 fps, and 6 images give 12 s. -y overwrites an
        // existing file, and the output is resampled to 2 fps in H.264 with yuv420p pixels.
        if(!DeviceManager.isMusicEnabled())
        {
            commands = new String[] {
                    "-y",
                    "-r",
                    "1/" +userSeconds,
                    "-i",
                    workDir + "/" + "frame_" + "%5d.jpg",
                    "-vcodec",
                    "libx264",
                    "-r",
                    "2",
                    "-pix_fmt",
                    "yuv420p",
                    "-preset",
                    "ultrafast",
                    outputPath
            };
        }
        else
        {
            Log.e("","Duration Seekbar_Max :"+totalDuration);
            Log.e("","mduration"+musicDuration);
            Log.e("","user Second "+userSeconds);
            Log.e("","Music timing "+musicOffset);
            // Whole seconds for -ss, so 12500 ms becomes 12 and the sub-second part is dropped.
            int musicOffsetSeconds = musicOffset / 1000;
            Log.e("","int music duratiion"+musicOffsetSeconds);
             // -ss before the second -i seeks only the audio input. The -map options take the
             // first stream of the images and of the audio. -shortest ends the file with the
             // shorter input, so the music is cut at the end of the slides.
             commands = new String[] {
                    "-y",
                    "-r",
                    "1/" +userSeconds,
                    "-i",
                    workDir + "/" + "frame_" + "%5d.jpg",
                    "-ss",
                    String.valueOf(musicOffsetSeconds),
                    "-i",
                    musicPath,
                    "-map",
                    "0:0",
                    "-map",
                    "1:0",
                    "-vcodec",
                    "libx264",
                    "-acodec",
                    "aac",
                    "-r",
                    "2",
                    "-pix_fmt",
                    "yuv420p",
                    "-strict",
                    "experimental",
                    "-shortest",
                    "-preset",
                     "ultrafast",
                    outputPath
            };
        }


        // Where FFmpeg reports itself unsupported, nothing is encoded and the failure path runs at
        // once.
        if (FFmpeg.getInstance(this).isSupported()) {
            FFmpeg.getInstance(this).execute(commands, new FFmpegExecuteResponseHandler() {

                @Override
                public void onSuccess(String message) {
                    // openVideo opens the player two seconds later, on the main thread.
                    handler.postDelayed(openVideo, 2000);
                }

                @Override
                public void onFailure(String s) {
                    showMovieFailed();
                }

                @Override
                public void onProgress(String message) {

                    Log.e("==message====", "===" + message);

                }

                @Override
                public void onStart() {
                    Log.e("======", "===onStart");
                }

                // After onSuccess (which opens the player two seconds later) or
                // onFailure. It removes the rendered jpg/png frames, registers the mp4 with the
                // media scanner and removes the tmp frames (not crop*) as back does, so the next
                // movie has only its own slides.
                @Override
                public void onFinish() {
                    Log.e("======", "===onFinish");
                    deleteImages(workDir);
                    DeviceManager.setState(0);
                    MediaScannerConnection.scanFile(Geburtstag.this, new String[]{outputPath}, new String[]{"mp4"}, null);
                    deleteTempFiles(Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name) + "/tmp");
                }
            });
        } else {
            showMovieFailed();
        }


    }

    /**
     * The movie could not be made: the progress dialog goes and a message says so. createMovie has
     * dropped the preview, so once what is queued has run (after a failed run, the finish
     * handler), the editor is left as back leaves it.
     */
    private void showMovieFailed() {
        progressDialog.dismiss();
        Toast.makeText(context, "Movie Creation Failed.", Toast.LENGTH_SHORT).show();
        handler.post(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    /**
     * Deletes only .jpg and .png files directly in the folder; subfolders and other files stay,
     * and a missing or unlistable folder is ignored.
     */
    private void deleteImages(String dirPath) {
        File directory = new File(dirPath);
        if (directory.exists()) {

            File[] files = directory.listFiles();
            if (files != null) {

                for (File file : files) {
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {

                        file.delete();

                    }
                }
            }
        }

    }


    /**
     * Tab switch: 1 time, 2 music, 3 frame, 4 effects. The chosen tab's icon and indicator are
     * shown and its control panel becomes visible. Tabs 1 to 3 also hide the effects panel at the
     * end; tab 4 returns before that, and any other number changes nothing.
     */
    public void selectTab(int tab) {
        if (tab == 1) {
            timeButton.setImageResource(R.mipmap.time_presed);
            musicButton.setImageResource(R.mipmap.add_music_unpresed);
            frameButton.setImageResource(R.mipmap.frames_unpresed);
            effectsButton.setImageResource(R.mipmap.effcts_unpresed);
            timeView.setVisibility(View.VISIBLE);
            musicView.setVisibility(View.INVISIBLE);
            frameView.setVisibility(View.INVISIBLE);
            effectsView.setVisibility(View.INVISIBLE);
            timeControl.setVisibility(View.VISIBLE);
            musicControl.setVisibility(View.GONE);
            frameControl.setVisibility(View.GONE);
        } else if (tab == 2) {
            Log.e("","=== run ===");
            timeButton.setImageResource(R.mipmap.time_unpresed);
            musicButton.setImageResource(R.mipmap.add_music_presed);
            frameButton.setImageResource(R.mipmap.frames_unpresed);
            effectsButton.setImageResource(R.mipmap.effcts_unpresed);
            timeView.setVisibility(View.INVISIBLE);
            musicView.setVisibility(View.VISIBLE);
            frameView.setVisibility(View.INVISIBLE);
            effectsView.setVisibility(View.INVISIBLE);
            timeControl.setVisibility(View.GONE);
            musicControl.setVisibility(View.VISIBLE);
            frameControl.setVisibility(View.GONE);
        } else if (tab == 3) {
            timeButton.setImageResource(R.mipmap.time_unpresed);
            musicButton.setImageResource(R.mipmap.add_music_unpresed);
            frameButton.setImageResource(R.mipmap.frames_presed);
            effectsButton.setImageResource(R.mipmap.effcts_unpresed);
            timeView.setVisibility(View.INVISIBLE);
            musicView.setVisibility(View.INVISIBLE);
            frameView.setVisibility(View.VISIBLE);
            effectsView.setVisibility(View.INVISIBLE);
            timeControl.setVisibility(View.GONE);
            musicControl.setVisibility(View.GONE);
            frameControl.setVisibility(View.VISIBLE);
        } else {
            if (tab == 4) {
                timeButton.setImageResource(R.mipmap.time_unpresed);
                musicButton.setImageResource(R.mipmap.add_music_unpresed);
                frameButton.setImageResource(R.mipmap.frames_unpresed);
                effectsButton.setImageResource(R.mipmap.effcts_presed);
                timeView.setVisibility(View.INVISIBLE);
                musicView.setVisibility(View.INVISIBLE);
                frameView.setVisibility(View.INVISIBLE);
                effectsView.setVisibility(View.VISIBLE);
                timeControl.setVisibility(View.GONE);
                musicControl.setVisibility(View.GONE);
                frameControl.setVisibility(View.GONE);
                effectsControl.setVisibility(View.VISIBLE);
            }
            return;
        }
        effectsControl.setVisibility(View.GONE);

    }

    /**
     * Drives the seek bar. The duration is secondsPerSlide × 1000 × slides, split into steps of
     * duration / (duration / 100), normally 100 ms. A Timer fires every 100 ms after a 100 ms
     * delay, and each tick is posted to the UI thread. Example: 5 slides at 2 s give 10000 ms,
     * reached after 100 ticks.
     */
    void startPlayback() {
        int duration = (int)(secondsPerSlide * 1000f * bitmaps.size());
        int seekCount = duration / 100;
        frameInterval = duration / seekCount;

        videoSeekBar.setMax(duration);
        seekIndex = 0;
        videoSeekBar.setProgress(0);
        isPlaying = true;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {

                        seekIndex += frameInterval;
                        videoSeekBar.setProgress(seekIndex);
                        Log.e("","=== SeekIndex "+seekIndex);
                        // Ends only on exact equality with totalDuration; then the bar resets, the
                        // music pauses and the timer is cancelled. The slide chain stops on its
                        // own in crossfadeSlide.
                        if(seekIndex == totalDuration)
                        {
                            videoSeekBar.setProgress(0);
                            controlMusic(musicPath,musicOffset,0);
                            if(timer != null)
                            timer.cancel();
                        }
                    }
                });
            }
        }, 100, 100);
    }

    /**
     * Fills the frame strip. onPreExecute empties the views and lists. doInBackground gathers
     * asset frames and user frames and posts one UI runnable per item to build its thumbnail.
     * onPostExecute can auto-select the newest item.
     */
    private class FrameListLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (frameList.getChildCount() > 0) {
                frameList.removeAllViews();
            }
            frameBorders.clear();
            frameThumbs = new ArrayList<>();
            frameItems.clear();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            frameAssets = listAssetFiles("frames");
            for (String path: frameAssets) {
                frameItems.add(new FrameItem("assets://"+path, path, true));
            }

            // User frames live in files/VideoFrame, one subfolder per frame holding frame.png and
            // the dimen.txt that readFrameRect and showPreviewFrame read.
            File directory = new File(getFilesDir() + "/VideoFrame");
            if (!directory.exists()) {
                directory.mkdirs();
            }

            File[] folders = directory.listFiles();
            for (File folder : folders) {
                // These paths lie in the app's private files directory, whose path contains the
                // package name; renderFrame relies on that to tell user frames from asset frames.
                frameItems.add(new FrameItem("file://"+folder.getPath() + "/frame.png", folder.getName(), true));
            }

            int count = frameItems.size();
            for (int i = 0; i < count; i++) {

                // Cancelling frameListTask stops posting further thumbnails; runnables already
                // queued still run.
                if (!frameListTask.isCancelled()) {
                    final int position = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                            // Each cell is a fixed 150×150 px with 5 px padding.
                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
                            linearLayout.setGravity(Gravity.CENTER);
                            linearLayout.setPadding(5, 5, 5, 5);

                            View view_ = getLayoutInflater().inflate(R.layout.lay_thumb, null);
                            LinearLayout main = view_.findViewById(R.id.llThumb);
                            ImageView thumbImage = view_.findViewById(R.id.ivThumb);
                            LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            );
                            int marginPx = 8;
                            ivParams.setMargins(6, 6, marginPx, marginPx);
                            thumbImage.setLayoutParams(ivParams);

                            final FrameItem frameItem = frameItems.get(position);
                            imageLoader.displayImage(frameItem.path, thumbImage, displayOptions);

                            // The tag holds the position as text, but frameClickListener matches
                            // clicks by reference.
                            main.setTag(""+position);
                            main.setOnClickListener(frameClickListener);

                            frameThumbs.add(main);

                            linearLayout.addView(view_);
                            frameList.addView(linearLayout);

                            // The border is the thumbnail's parent and is appended in the same
                            // runnable as frameThumbs, so the indexes line up. The border whose
                            // position equals selectedFrameIndex is drawn as selected, so the mark
                            // survives a reload.
                            frameBorders.add((LinearLayout) thumbImage.getParent());
                            ((LinearLayout) thumbImage.getParent()).setBackgroundResource(position == selectedFrameIndex ? R.mipmap.frame_select : R.mipmap.frame_unselect);

                        }
                    });
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Either flag selects the last item, the last user frame listed from the files dir,
            // shows it in the preview and clears both flags.
            if (needsRefresh || PhotoSelection.refreshPending) {
                selectedFrameIndex = frameItems.size() - 1;
                PhotoSelection.selectedFrame = selectedFrameIndex;
                showPreviewFrame();
                needsRefresh = false;
                PhotoSelection.refreshPending = false;
            }
        }

    }


    /**
     * Paints one output slide from PhotoSelection.currentBitmap onto a white square as wide as the
     * screen. With a frame, the photo is scaled into the frame's photo area, or center-cropped
     * when there is none, and the overlay is stretched over the whole square. Without a frame, the
     * photo is optionally filtered, then center-cropped and centered. Filtering replaces
     * PhotoSelection.currentBitmap.
     */
    private Bitmap renderFrame(boolean withFrame, boolean applyEffect) {
        Bitmap bitmap;
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        int w = PhotoSelection.screenWidth();
        bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, w, w, paint);
        FrameItem frameItem = null;
        FrameRect frameRect  = null;
        if (withFrame) {

            frameItem = frameItems.get(PhotoSelection.selectedFrame);
            // User frames carry the package name in their path; asset paths do not.
            if (frameItem.path.contains(getPackageName())) {
                // readFrameRect scales by thumbSize, which onCreate set to the screen width, so
                // its rectangle fits this w×w canvas.
                frameRect = readFrameRect(frameItem);

            } else {
                frameRect = computeFrameRect(w, w);
            }
        }

        if (withFrame) {
            // In the frame branch the effect follows effectMode; the applyEffect argument is used
            // only without a frame.
            if (effectMode != 0) {
                gpuImage.setFilter(filterList.get(effectIndex));
                gpuImage.setImage(PhotoSelection.currentBitmap);
                PhotoSelection.currentBitmap = gpuImage.getBitmapWithFilterApplied();
            }
            Bitmap photo = PhotoSelection.currentBitmap;

            if (frameRect == null) {
                photo = BitmapUtils.centerCrop(photo);
                // Center offsets: e.g. a 1080 canvas and a 1200 px wide photo give x = 540 - 600 =
                // -60, cutting 60 px from each side.
                canvas.drawBitmap(photo, (canvas.getWidth() / 2) - (photo.getWidth() / 2), (canvas.getHeight() / 2) - (photo.getHeight() / 2), null);
            } else {
                // Stretched to the rectangle without keeping the aspect ratio; false turns off
                // bilinear filtering.
                photo = Bitmap.createScaledBitmap(photo, frameRect.width, frameRect.height, false);
                canvas.drawBitmap(photo, frameRect.left, frameRect.top, null);
            }

            // An overlay that fails with IOException is skipped, and the slide keeps only the
            // photo.
            try {
                Bitmap overlay;
                if (!frameItem.path.contains(getPackageName())) {
                    overlay = BitmapDecoder.decodeAsset(context, frameItem.path.replace("assets://", ""), PhotoSelection.thumbSize, PhotoSelection.thumbSize);
                } else {
                    String filePath = frameItem.path.replace("file://", "");
                    overlay = BitmapDecoder.decodeFile(context, filePath, PhotoSelection.thumbSize, PhotoSelection.thumbSize);
                }

                // Decoded at thumbSize, then stretched to the full w×w square.
                overlay = Bitmap.createScaledBitmap(overlay, w, w, false);
                canvas.drawBitmap(overlay, 0, 0, null);
            } catch (IOException ex) {
            }
        } else {
            // Only this no-frame branch reads applyEffect.
            if (applyEffect) {
                gpuImage.setFilter(filterList.get(effectIndex));
                gpuImage.setImage(PhotoSelection.currentBitmap);
                PhotoSelection.currentBitmap = gpuImage.getBitmapWithFilterApplied();
            }
            Bitmap photo = BitmapUtils.centerCrop(PhotoSelection.currentBitmap);
            canvas.drawBitmap(photo, (canvas.getWidth() / 2) - (photo.getWidth() / 2), (canvas.getHeight() / 2) - (photo.getHeight() / 2), null);
        }

        return bitmap;
    }

    /**
     * Reads the photo area of a user frame from the dimen.txt beside its frame.png: four
     * percentages of thumbSize (left, top, right, bottom). Example: thumbSize 1080 and "10 5 10 5"
     * give left 108, top 54, width 1080 - 216 = 864 and height 1080 - 108 = 972. Without the file,
     * the whole thumbSize square is returned.
     */
    private FrameRect readFrameRect(FrameItem frameItem) {
        String dimenPath = new File(frameItem.path).getParentFile().getPath() + "/dimen.txt";
        dimenPath = dimenPath.replace("file:", "");

        FrameRect frameRect = new FrameRect();
        frameRect.left = 0;
        frameRect.top = 0;
        frameRect.width = PhotoSelection.thumbSize;
        frameRect.height = PhotoSelection.thumbSize;
        try {

            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(dimenPath)));
            String line = br.readLine();
            // Non-numeric tokens come back from parseInts as -1.
            int[] insets = parseInts(line);
            frameRect.left = (PhotoSelection.thumbSize * insets[0]) / 100;
            frameRect.top = (PhotoSelection.thumbSize * insets[1]) / 100;
            int right = (PhotoSelection.thumbSize * insets[2]) / 100;
            int bottom = (PhotoSelection.thumbSize * insets[3]) / 100;
            frameRect.width = PhotoSelection.thumbSize - (frameRect.left + right);
            frameRect.height = PhotoSelection.thumbSize - (frameRect.top + bottom);

            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return frameRect;
    }

    // Known frames cover the whole area; unknown indexes have no rectangle.
    private FrameRect computeFrameRect(int w, int h) {
        FrameRect frameRect = new FrameRect();
        switch (PhotoSelection.selectedFrame) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                break;
            case 4:
                frameRect.left = (w * 0) / 100;
                frameRect.top = (h * 0) / 100;
                frameRect.width = w - (frameRect.left + frameRect.left);
                frameRect.height = h - (frameRect.top + frameRect.top);
                break;
            // Any index outside 0 to 28, -1 included, has no rectangle, and callers fall back to
            // full-area or center-crop drawing.
            default:
                return null;
        }

        frameRect.left = (w * 0) / 100;
        frameRect.top = (h * 0) / 100;
        frameRect.width = w - (frameRect.left + frameRect.left);
        frameRect.height = h - (frameRect.top + frameRect.top);

        return frameRect;
    }

    /**
     * Whole minutes, then the remaining seconds, both zero-padded and truncated: 125400 ms gives
     * 02:05. Minutes are not capped, so 3725000 gives 62:05.
     */
    private String formatDuration(long milliSecond) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliSecond),
                TimeUnit.MILLISECONDS.toSeconds(milliSecond) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSecond)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with code 912356 is handled; a cancelled pick leaves the old
        // track and offset in place.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 912356) {
            // Must come before flag 2, which returns while music is disabled.
            DeviceManager.setMusicEnabled(true);
            // The path and display name arrive as the "audiopath" and "audioname" extras.
            musicPath = data.getStringExtra("audiopath");
            musicNameText.setText("" + data.getStringExtra("audioname"));
            // The new track starts from 0, both in the preview and in FFmpeg's -ss.
            musicOffset = 0;
            addMusicButton.setVisibility(View.GONE);
            musicLayout.setVisibility(View.VISIBLE);
            startTimeText.setText("00:00");
            musicSeekBar.setProgress(0);
            controlMusic(musicPath, musicOffset, 2);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back: stop the preview and release the player. Then, if backState is 99, empty the tmp
        // folder of images not starting with "crop" and reopen the picker with the original
        // scaleType.
        if (isPlaying) {
            isPlaying = false;
            if (bitmaps.size() > 0) {
                playButton.setImageResource(R.mipmap.m_play_btn);
                currentSlide = -1;
                crossfadeSlide(previewImage, -1, false);
            }
            if (timer != null) {
                timer.cancel();
            }
            videoSeekBar.setProgress(0);

        }
        // The player is released, playing or not, because the screen is being left.
        controlMusic(musicPath,musicOffset,3);



        if(backState == 99) {
            // workDir keeps this tmp path afterwards, and showCaptionDialog and createMovie read
            // it later.
            workDir = Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name) + "/tmp";
            deleteTempFiles(workDir);
            Intent intent = new Intent(this, AllLiveSelectImageActivity.class);
            intent.putExtra("scaletype", scaleType);
            // CLEAR_TOP finishes any activities above an existing picker in the task and brings
            // that picker forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            backState = 99;
        }
    }


    /**
     * With temp set, the bitmap is written to the temp folder the encoder reads, and any
     * same-named copy in the app folder is deleted.
     */
    private void saveFrame (int index, boolean temp) {

         // Nothing is written when the app folder itself is missing.
         String dirpath = Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name);
         File frameDir = new File(dirpath);
         if (!frameDir.exists()) {
            return;
         }

         String tmpPath;
         if (temp) {
             tmpPath = Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name) + "/temp";
         } else {
             tmpPath = Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name);
         }

         File file = new File(tmpPath);
         if (!file.exists()) {
            // mkdir creates only the last level; its parent was checked above.
            file.mkdir();
         }
        // Five-digit, zero-padded index: 3 gives frame_00003.jpg. Locale.US keeps the digits ASCII
        // so the name fits FFmpeg's numbered input pattern.
        File outFile = new File(tmpPath, "frame_" + String.format(Locale.US, "%05d", index) + ".jpg");

         File staleCopy = new File(dirpath, "frame_" + String.format(Locale.US, "%05d", index) + ".jpg");
         if (staleCopy.exists()) {
             staleCopy.delete();
         }
        try (FileOutputStream out = new FileOutputStream(outFile)) {
            // Maximum JPEG quality. The stream closes through try-with-resources, and a failed
            // write is only printed, leaving that frame missing.
            PhotoSelection.currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one slide and chains to the next from its animation's end. The slide picked is
     * bitmaps[index], or bitmaps[index + 1] when index equals currentSlide, filtered when
     * effectMode is set. Example with 3 slides from play: index 0, then 1, then 2; after 2 no
     * slide follows, so the state resets to stopped and slide 0 is shown.
     */
    private void crossfadeSlide (final ImageView imageView, final int index, final boolean looping) {

        final int slideMillis = (int)(secondsPerSlide * 1000f);

        imageView.setVisibility(View.INVISIBLE);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The stop blocks call with currentSlide and index both -1 and reach the else branch,
        // which shows slide 0.
        if (currentSlide != index) {
            if (bitmaps.size() > 0) {
                final Bitmap bitmap;
                if (effectMode != 0) {
                    gpuImage.setFilter(filterList.get(effectIndex));
                    gpuImage.setImage(bitmaps.get(index));
                    bitmap = gpuImage.getBitmapWithFilterApplied();
                } else {
                    bitmap = bitmaps.get(index);
                }
                imageView.setImageBitmap(bitmap);
            }
        } else {
            if (bitmaps.size() > 0) {
                final Bitmap bitmap;
                if (effectMode != 0) {
                    gpuImage.setFilter(filterList.get(effectIndex));
                    gpuImage.setImage(bitmaps.get(index + 1));
                    bitmap = gpuImage.getBitmapWithFilterApplied();
                } else {
                    bitmap = bitmaps.get(index + 1);
                }
                imageView.setImageBitmap(bitmap);
            }
        }

        Animation fadeImage= new AlphaAnimation(0, 1);
        fadeImage.setInterpolator(new DecelerateInterpolator());
        // A duration of 0 makes the slide appear at once.
        fadeImage.setDuration(0);

        Animation fadeOut= new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // The fade-out starts after slideMillis and lasts 1 ms, so each slide stays up about
        // secondsPerSlide seconds; 2 gives 2000 ms.
        fadeOut.setStartOffset(slideMillis);
        fadeOut.setDuration(1);

        AnimationSet animation= new AnimationSet(false);
        animation.addAnimation(fadeImage);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);

        // Attached with setAnimation, so it starts when the view is next drawn.
        imageView.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                if (currentSlide != index) {
                    // Another slide exists when the last index, size - 1, is above index; bitmaps
                    // is checked for null because createMovie sets it to null.
                    if (bitmaps != null &&  ((bitmaps.size() - 1) > index)) {
                        currentSlide = index;
                        crossfadeSlide(imageView, index + 1, looping);
                    } else {
                        // Callers in this class pass false, so the chain stops after the last
                        // slide.
                        if (looping) {
                            crossfadeSlide(imageView, 0, looping);
                        }

                        // Stopped state: currentSlide -1, isPlaying false, the play icon, and the
                        // first slide, filtered if an effect is on.
                        currentSlide = -1;
                        isPlaying = false;
                        playButton.setImageResource(R.mipmap.m_play_btn);
                        previewImage.setVisibility(View.VISIBLE);
                        if (bitmaps != null && bitmaps.size() > 0) {
                            Bitmap currBitmap;
                            if (effectMode != 0) {
                                gpuImage.setFilter(filterList.get(effectIndex));
                                gpuImage.setImage(bitmaps.get(0));
                                currBitmap = gpuImage.getBitmapWithFilterApplied();
                            } else {
                                currBitmap = bitmaps.get(0);
                            }
                            previewImage.setImageBitmap(currBitmap);
                        }
                        previewImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Equal-index case, reached from the stop blocks: previewImage shows slide
                    // currentSlide + 1, which is slide 0.
                    previewImage.setVisibility(View.VISIBLE);
                    if (bitmaps != null && bitmaps.size() > 0) {
                        Bitmap currBitmap;
                        if (effectMode != 0) {
                            gpuImage.setFilter(filterList.get(effectIndex));
                            gpuImage.setImage(bitmaps.get(currentSlide + 1));
                            currBitmap = gpuImage.getBitmapWithFilterApplied();
                        } else {
                            currBitmap = bitmaps.get(currentSlide + 1);
                        }
                        previewImage.setImageBitmap(currBitmap);
                    }
                }
            }
        });
    }

    /**
     * Accepts any name starting with "frame_00" in any case. That covers frame_00000.jpg to
     * frame_00999.jpg but not frame_01000.jpg.
     */
    public static class FrameFileFilter  implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name.toLowerCase().startsWith("frame_00");
        }
    }

    /**
     * "~" sorts after digits and letters, so frame_00000.jpg moves to the end. Example:
     * frame_00000, frame_00001 and frame_00002 become 00001, 00002, 00000.
     */
    private void loadFrameFiles(String tmpPath) {
        frameFiles = new ArrayList<>();
        File dir = new File(tmpPath);
        if (dir.exists()) {
            File[] files = dir.listFiles(new FrameFileFilter());
            if (files != null) {
                // Name order with frame_00000 last, the order the render tasks expect.
                Arrays.sort(files, Comparator.comparing((File f) -> f.getName().equals("frame_00000.jpg") ? "~" : f.getName()));
                int len = files.length;
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        if (!files[i].getName().equals("slide_00000.jpg")) {
                            frameFiles.add(files[i].getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Static flag that, together with PhotoSelection.refreshPending, makes FrameListLoadTask
     * select the last frame once loading ends.
     */
    static Boolean needsRefresh = false;

    /**
     * Adds the unfiltered "Default" thumbnail at position 0 of the strip, already highlighted, so
     * effectClickListener maps it to effectMode 0.
     */
    public void addDefaultEffect() {
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setGravity(Gravity.CENTER);

        int padding = (int)getResources().getDimension(R.dimen.effect_thumb_padding);
        int padding2 = (int)getResources().getDimension(R.dimen.effect_thumb_paddingleft);
        linearLayout.setPadding(padding2, padding, padding2, padding);

        View view_ = getLayoutInflater().inflate(R.layout.effcts_layout, null);
        LinearLayout main = view_.findViewById(R.id.llThumb);
        ImageView iv = view_.findViewById(R.id.ivThumb);

        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.flower_img1);
        // Crops the sample image to a centered 100×100 thumbnail, the same sample EffectLoadTask
        // filters.
        thumb = ThumbnailUtils.extractThumbnail(thumb, 100, 100);
        iv.setImageBitmap(thumb);

        TextView tv = view_.findViewById(R.id.tvEffectName);
        tv.setText("Default");

        main.setTag(0);
        main.setOnClickListener(effectClickListener);

        effectThumbs.add(main);
        linearLayout.addView(view_);
        effectFrames.add((FrameLayout) iv.getParent());
        effectsList.addView(linearLayout);

        ((FrameLayout) iv.getParent()).setBackgroundResource(R.mipmap.selected_frame);
    }

    /**
     * GPUImage callback, once per filtered thumbnail. The work is posted to the UI thread, where
     * the next effectNames label is used and the view is appended to effectThumbs and
     * effectFrames. Strip position k therefore maps to filterList index k - 1.
     */
    @Override
    public void response(final Bitmap input) {
        if (effectsLoading) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    linearLayout.setGravity(Gravity.CENTER);

                    int padding = (int)getResources().getDimension(R.dimen.effect_thumb_padding);
                    int padding2 = (int)getResources().getDimension(R.dimen.effect_thumb_paddingleft);
                    linearLayout.setPadding(padding2, padding, padding2, padding);

                    View view_ = getLayoutInflater().inflate(R.layout.effcts_layout, null);
                    LinearLayout main = view_.findViewById(R.id.llThumb);
                    ImageView iv = view_.findViewById(R.id.ivThumb);
                    iv.setImageBitmap(input);


                    TextView tv = view_.findViewById(R.id.tvEffectName);
                    tv.setText(effectNames[effectNameIndex]);
                    effectNameIndex++;

                    main.setTag(effectIdBase);
                    main.setOnClickListener(effectClickListener);
                    if (effectsLoading) {
                        effectThumbs.add(main);
                        linearLayout.addView(view_);
                        effectFrames.add((FrameLayout) iv.getParent());
                        effectsList.addView(linearLayout);
                        // effectNameIndex has already been incremented, so it equals this
                        // thumbnail's strip position (Default is 0); a matching selectedEffect is
                        // highlighted again.
                        if (effectNameIndex == selectedEffect) {
                            ((FrameLayout) iv.getParent()).setBackgroundResource(R.mipmap.selected_frame);
                        }
                    }

                }
            });
        }
    }

    /**
     * Builds the effect strip. onPreExecute shows a blocking dialog, resets effectThumbs, sets
     * effectsLoading and adds Default. doInBackground hands a 100×100 sample and filterList to
     * GPUImage, whose results arrive in response. onPostExecute closes the dialog and resets the
     * label counter.
     */
    private class EffectLoadTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap sampleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.flower_img1);
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(sampleBitmap, 100, 100);
            // Geburtstag.this is passed as the listener, so each result lands in response.
            GPUImage.getBitmapForMultipleFilters(bitmap, filterList, Geburtstag.this);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            effectProgressDialog.dismiss();
            effectNameIndex = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            effectProgressDialog = new ProgressDialog(Geburtstag.this);
            effectProgressDialog.setMessage("Apply Effects");
            effectProgressDialog.setCancelable(false);
            effectProgressDialog.show();

            effectThumbs = new ArrayList<LinearLayout>();
            effectsLoading = true;
            addDefaultEffect();
        }
    }

    /**
     * Fixes the filterList order, index 0 to 13, matching effectNames; effectIndex indexes into
     * this list.
     */
    private void initFilters() {
        filterList.add(new Filter1977(getApplicationContext()));
        filterList.add(new AmaroFilter(getApplicationContext()));
        filterList.add(new HefeFilter(getApplicationContext()));
        filterList.add(new HadsonFilter(getApplicationContext()));
        filterList.add(new InkwellFilter(getApplicationContext()));
        filterList.add(new LomoFilter(getApplicationContext()));
        filterList.add(new LordKelvinFilter(getApplicationContext()));
        filterList.add(new NashvilleFilter(getApplicationContext()));
        filterList.add(new RiseFilter(getApplicationContext()));
        filterList.add(new SierraFilter(getApplicationContext()));
        filterList.add(new ToasterFilter(getApplicationContext()));
        filterList.add(new ValenciaFilter(getApplicationContext()));
        filterList.add(new WaldenFilter(getApplicationContext()));
        filterList.add(new XpRollFilter(getApplicationContext()));
    }

     /**
      * Renders the slides without an overlay. Each file is decoded, downsampled toward the screen
      * width, drawn by renderFrame (filtered when effectMode is set) and saved to the temp folder.
      * Entries 0 to count-2 become indexes 1 to count-1; the last entry, frame_00000.jpg after
      * sorting, is skipped. Entry 0 is rendered again and saved as index 0, and onPostExecute then
      * starts createMovie.
      */
     class FrameRenderTask extends AsyncTask<Void, Void, Boolean> {
         @Override
         protected Boolean doInBackground(Void... voids) {
             String tmpPath = Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name) + "/tmp";
             loadFrameFiles(tmpPath);

             int count = frameFiles.size();

             // Example: tmp holds frame_00000 to frame_00003, so frameFiles is 00001, 00002,
             // 00003, 00000 and lastIndex is 3; the loop saves 00001 to 00003 as 1 to 3.
             int lastIndex = count - 1;
             int screenWidth = PhotoSelection.screenWidth();
             for (int i = 0; i < lastIndex; i++) {

                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                // Reading the bounds first lets the sample size be chosen before the full decode.
                bmpFactoryOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(frameFiles.get(i), bmpFactoryOptions);
                bmpFactoryOptions.inSampleSize = BitmapDecoder.calculateInSampleSize(bmpFactoryOptions, screenWidth, screenWidth);
                bmpFactoryOptions.inJustDecodeBounds = false;
                PhotoSelection.currentBitmap = BitmapFactory.decodeFile(frameFiles.get(i), bmpFactoryOptions);

                if (PhotoSelection.selectedFrame > -1) {
                     PhotoSelection.currentBitmap = renderFrame(true, false);
                } else {
                    // Here the filter is applied only through applyEffect, and only while
                    // effectMode is set.
                    PhotoSelection.currentBitmap = effectMode != 0 ? renderFrame(false, true) : renderFrame(false, false);
                }
                saveFrame(i + 1, true);
            }

             BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
             bmpFactoryOptions.inJustDecodeBounds = true;
             BitmapFactory.decodeFile(frameFiles.get(0), bmpFactoryOptions);
             bmpFactoryOptions.inSampleSize = BitmapDecoder.calculateInSampleSize(bmpFactoryOptions, screenWidth, screenWidth);
             bmpFactoryOptions.inJustDecodeBounds = false;
             PhotoSelection.currentBitmap = BitmapFactory.decodeFile(frameFiles.get(0), bmpFactoryOptions);

             if (PhotoSelection.selectedFrame > -1) {
                 PhotoSelection.currentBitmap = renderFrame(true, false);
             } else {
                 PhotoSelection.currentBitmap = effectMode != 0 ? renderFrame(false, true) : renderFrame(false, false);
             }
             saveFrame(0, true);

             return null;
         }

         @Override
         protected void onPostExecute(Boolean aBoolean) {
             createMovie(movieName);
         }
    }


     /**
      * Renders the slides with the chosen overlay, using the same numbering as FrameRenderTask.
      * The file list is reloaded only when selectedFrameIndex is set; otherwise the frameFiles
      * already held are used.
      */
     class FrameOverlayRenderTask extends AsyncTask<Void, Void, Boolean> {
         @Override
         protected Boolean doInBackground(Void... voids) {

             if (selectedFrameIndex > -1) {
                 String tmpPath = Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name) + "/tmp";
                 loadFrameFiles(tmpPath);
             }

             int count = frameFiles.size();
             int lastIndex = count - 1;
             int screenWidth = PhotoSelection.screenWidth();
             for (int i = 0; i < lastIndex; i++) {
                 BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                 bmpFactoryOptions.inJustDecodeBounds = true;
                 BitmapFactory.decodeFile(frameFiles.get(i), bmpFactoryOptions);
                 bmpFactoryOptions.inSampleSize = BitmapDecoder.calculateInSampleSize(bmpFactoryOptions, screenWidth, screenWidth);
                 bmpFactoryOptions.inJustDecodeBounds = false;
                 PhotoSelection.currentBitmap = BitmapFactory.decodeFile(frameFiles.get(i), bmpFactoryOptions);
                 // No effect flag is passed; a filter reaches the slide through renderFrame's
                 // frame branch, which follows effectMode.
                 PhotoSelection.currentBitmap = PhotoSelection.selectedFrame > -1 ? renderFrame(true, false) : renderFrame(false, false);
                 saveFrame(i + 1, true);
             }

             BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
             bmpFactoryOptions.inJustDecodeBounds = true;
             BitmapFactory.decodeFile(frameFiles.get(0), bmpFactoryOptions);
             bmpFactoryOptions.inSampleSize = BitmapDecoder.calculateInSampleSize(bmpFactoryOptions, screenWidth, screenWidth);
             bmpFactoryOptions.inJustDecodeBounds = false;
             PhotoSelection.currentBitmap = BitmapFactory.decodeFile(frameFiles.get(0), bmpFactoryOptions);
             PhotoSelection.currentBitmap = PhotoSelection.selectedFrame > -1 ? renderFrame(true, false) : renderFrame(false, false);
             saveFrame(0, true);

             return null;
         }

         @Override
         protected void onPostExecute(Boolean aBoolean) {
             createMovie(movieName);
         }
     }

    /**
     * Collects the frame_00* files from tmp, except frame_00000.jpg, in listFiles order without
     * sorting; createMovie calls it only when no preview slides were loaded.
     */
    private void loadTmpFrames() {
        frameFiles = new ArrayList<>();
        String tmpPath = Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name) + "/tmp";
        File dir = new File(tmpPath);
        if (dir.exists()) {
            File[] files = dir.listFiles(new FrameFileFilter());
            if (files != null) {
                int len = files.length;
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        if (!files[i].getName().equals("frame_00000.jpg")) {
                            frameFiles.add(files[i].getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes .jpg and .png files directly in the folder unless the name starts with "crop" (case
     * sensitive), so crop files survive both back and a finished encode.
     */
    private void deleteTempFiles(String dirPath) {
        File directory = new File(dirPath);
        if (directory.exists()) {

            File[] files = directory.listFiles();
            if (files != null) {

                for (File file : files) {
                    if ((file.getName().endsWith(".jpg") || file.getName().endsWith(".png"))
                    && !file.getName().startsWith("crop")) {

                        file.delete();

                    }
                }
            }
        }
    }

    /**
     * Slides follow the file names' order. Bounds are read first so
     * each image is subsampled to about screen size. Any exception stops loading and keeps the
     * slides decoded so far.
     */
    private void loadSlideBitmaps() {
        try {
            int newHeight = PhotoSelection.screenHeight();
            int newWidth = PhotoSelection.screenWidth();
            String tmpPath = Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name) + "/tmp";
            if (bitmaps != null && bitmaps.size() > 0) {
                bitmaps.clear();
            }

            File dir = new File(tmpPath);
            if (dir.exists()) {
                File[] files = dir.listFiles(new FrameFileFilter());
                if (files != null) {
                    // Files sort by path, and the five-digit zero padding makes that numeric
                    // order.
                    Arrays.sort(files);
                    int len = files.length;
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            // frame_00000.jpg is left out of the preview.
                            if (!files[i].getName().equals("frame_00000.jpg")) {

                                final BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(files[i].getAbsolutePath(), options);
                                // Uses this class's calculateInSampleSize, so each slide is
                                // decoded at half size or smaller.
                                options.inSampleSize = calculateInSampleSize(options, newWidth, newHeight);
                                options.inJustDecodeBounds = false;
                                bitmaps.add(BitmapFactory.decodeFile(files[i].getAbsolutePath(), options));
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sets up the image loader for the frame thumbnails: disk caching, EXACTLY scaling, ARGB_4444
     * bitmaps and MD5 cache file names. These options are kept as displayOptions and as the
     * loader's default.
     */
    private void initImageLoader() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.NONE);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.ARGB_4444);
        displayOptions = builder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
        configBuilder.defaultDisplayImageOptions(displayOptions);
        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());

        ImageLoaderConfiguration config = configBuilder.build();
        ImageLoader.getInstance().init(config);

        imageLoader = ImageLoader.getInstance();

    }

    /**
     * Asks for the movie name. The field starts as "My Movie" plus the current time, and the first
     * tmp slide is shown as a thumbnail. Save rejects an empty name, or one whose mp4 already
     * exists in workDir, before starting the matching render task.
     */
    private void showCaptionDialog() {
        final Dialog dialog = new Dialog(context, R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_story_caption);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // Screens at least 720 px wide get a fixed 320 dp dialog; smaller ones use the full width
        // with an 8 dp margin.
        if (PhotoSelection.screenWidth() >= 720) {
            lp.width = PhotoSelection.dp(320);
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = PhotoSelection.dp(8);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        final EditText nameInput = (EditText) dialog.findViewById(R.id.edStoryName);

        long currentTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        // Spaces instead of colons keep the default text usable as a file name; the month
        // abbreviation follows the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH mm ss");

        nameInput.setText("My Movie "+sdf.format(cal.getTime()));
        nameInput.selectAll();
        nameInput.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        String tmpPath = Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name) + "/tmp";
        ImageView ivStoryThumb = dialog.findViewById(R.id.ivStoryThumb);
        try {
            File srcFile = new File(tmpPath, "frame_00001.jpg");
            // A missing first slide triggers onBackPressed.
            if (!srcFile.exists()) {
                onBackPressed();
            }
            Bitmap bitmap = BitmapFactory.decodeFile(tmpPath+"/frame_00001.jpg");
            ivStoryThumb.setImageBitmap(bitmap);
        } catch (Exception ex){

        }

        TextView tvCancel = dialog.findViewById(R.id.tvCancel);

        final TextView tvSave = dialog.findViewById(R.id.tvSave);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameInput.getText();
                movieName = "" + nameInput.getText();

                boolean isValidStoryName = true;
                // The emptiness check rejects only the empty string; a name made of spaces passes
                // it.
                if (movieName.equals("")) {
                    Toast.makeText(context, "Please Enter Movie Name.", Toast.LENGTH_SHORT).show();
                    nameInput.setFocusable(true);
                    nameInput.setSelected(true);
                    isValidStoryName = false;
                } else {
                    // workDir is also the folder createMovie uses for outputPath.
                    File movieFile = new File(workDir, movieName+".mp4");
                    if (movieFile.exists()) {
                        isValidStoryName = false;
                        Toast.makeText(context, "Story Name Already Exist.", Toast.LENGTH_SHORT).show();
                        nameInput.setFocusable(true);
                        nameInput.setSelected(true);
                    }
                }

                if (isValidStoryName) {
                    dialog.dismiss();
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    // The static selection decides: a frame means FrameOverlayRenderTask, none
                    // means FrameRenderTask; both call createMovie when done.
                    if (PhotoSelection.selectedFrame != -1) {
                        new FrameOverlayRenderTask().execute();
                    } else {
                        new FrameRenderTask().execute();
                    }
                }

            }
        });

        dialog.show();
    }

    /**
     * Same insets as readFrameRect, but as percentages of previewSize, the preview box measured as
     * frameClickListener measures it, so the photo area lines up with the on-screen overlay. UI
     * updates are posted because this also runs from a background task's result.
     */
    private void showPreviewFrame() {
        // PhotoSelection.selectedFrame must be a valid frameItems index here.
        final FrameItem frameItem = frameItems.get(PhotoSelection.selectedFrame);
        final String path = frameItem.path.replace("file://", "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                slideFrame.setImageBitmap(BitmapDecoder.decodeFile(context, path, PhotoSelection.thumbSize, PhotoSelection.thumbSize));
            }
        });

        String dimenPath = new File(frameItem.path).getParentFile().getPath() + "/dimen.txt";
        dimenPath = dimenPath.replace("file:", "");
        FrameRect frameRect = new FrameRect();
        frameRect.left = 0;
        frameRect.top = 0;
        // Without dimen.txt, the photo area stays the whole preview, width by height.
        previewSize = previewFrame.getWidth();
        frameRect.width = previewSize;
        frameRect.height = previewFrame.getHeight();
        computeFrameRect(frameRect.width, frameRect.height);
        try {

            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(dimenPath)));
            String line = br.readLine();
            int[] insets = parseInts(line);
            // Example: previewSize 440 and a 10% left inset give a 44 px margin.
            frameRect.left = (previewSize * insets[0]) / 100;
            frameRect.top = (previewSize * insets[1]) / 100;
            int right = (previewSize * insets[2]) / 100;
            int bottom = (previewSize * insets[3]) / 100;
            frameRect.width = previewSize - (frameRect.left + right);
            // Height, like width, is taken from previewSize, the preview's width, so the area is
            // computed on a square.
            frameRect.height = previewSize - (frameRect.top + bottom);

            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(frameRect.width, frameRect.height);
        params.setMargins(frameRect.left, frameRect.top, 0, 0);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                previewImage.setLayoutParams(params);
                previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        });

    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Keeps the screen on while the editor is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView( R.layout.activity_create_movie1);


        if (getIntent() != null && getIntent().getExtras() != null){
            scaleType = getIntent().getStringExtra("scaletype");
        }
        // thumbSize must be set before any frame rectangle is computed.
        PhotoSelection.thumbSize = PhotoSelection.screenWidth();


        // Default track; flag 2 below prepares it, and a picked track replaces it.
        musicPath = Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name) + "/music/theme_music_1.mp3";
        context = this;
        effectMode = 0;
        // No frame is selected yet; the static copy may still hold the previous movie's frame.
        PhotoSelection.selectedFrame = -1;

        initFilters();
        gpuImage = new GPUImage(context);
        initImageLoader();
        // mediaPlayer is null in a new instance anyway.
        if (mediaPlayer != null) {

            mediaPlayer = null;

        }
        DeviceManager.setMusicEnabled(true);
        bindViews();
        // Opens on the music tab.
        selectTab(2);
        // App folder: duplicate names are checked here, and createMovie writes the mp4 here.
        workDir = Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name);


        // The first slide file is shown at once, before any playback.
        File tmpImg = new File(workDir + "/tmp/frame_00001.jpg");
        if (tmpImg.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(tmpImg.getAbsolutePath());
            previewImage.setImageBitmap(bitmap);
        }

        if (bitmaps != null) {
            if (bitmaps.size() > 0) {
                bitmaps.clear();
            }
        } else {
            bitmaps = new ArrayList<>();
        }

        if(bitmaps != null && bitmaps.size() <= 0)
        {
            loadSlideBitmaps();
            slideCount = bitmaps.size();
            // 2 matches secondsText's "2" and timerSeekBar at 0.
            secondsPerSlide = Integer.parseInt("2");
            Log.e("","No Of Slides :"+slideCount);
            Log.e("","Seconds :"+(secondsPerSlide * slideCount));
            // Example: 5 slides × 2 s = 10 s = 10000 ms, shown on the right as 00:10.
            totalDuration = (slideCount * secondsPerSlide);
            totalDuration = totalDuration * 1000;
            rightTimeText.setText(formatDuration(secondsPerSlide * 1000 * bitmaps.size()));

        }


        // Stored in the field because doInBackground checks frameListTask.isCancelled().
        frameListTask = new FrameListLoadTask();
        frameListTask.execute();
        controlMusic(musicPath,musicOffset,2);

        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void bindViews() {
        // Done: stop any preview, then ask for the name.
        rippleDoneButton = (LinearLayout) findViewById(R.id.ripple_done);
        rippleDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying) {
                    isPlaying = false;
                    if (bitmaps.size() > 0) {
                        playButton.setImageResource(R.mipmap.m_play_btn);
                        currentSlide = -1;
                        crossfadeSlide(previewImage, -1, false);
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    videoSeekBar.setProgress(0);
                    controlMusic(musicPath,musicOffset,0);

                }
                showCaptionDialog();
            }
        });

        clearFilterButton = (ImageButton) findViewById(R.id.ivBtnCleraFilter);
        clearFilterButton.setOnClickListener(clearFrameClickListener);

        frameList = (LinearLayout) findViewById(R.id.llhsList);

        addMusicButton = (ImageButton) findViewById(R.id.ivbtn_add_music);
        addMusicButton.setOnClickListener(addMusicClickListener);

        musicLayout = (LinearLayout) findViewById(R.id.ll_music_view);

        timeButton = (ImageButton) findViewById(R.id.ivbtn_time);
        timeButton.setOnClickListener(timeClickListener);



        musicButton = (ImageButton) findViewById(R.id.ivbtn_music);
        musicButton.setOnClickListener(musicClickListener);

        frameButton = (ImageButton) findViewById(R.id.ivbtn_frame);
        frameButton.setOnClickListener(frameTabClickListener);

        effectsList = (LinearLayout) findViewById(R.id.llhsList_eefcts);

        effectsButton = (ImageButton) findViewById(R.id.ivbtn_imageeffcts);
        effectsButton.setOnClickListener(effectsClickListener);

        timeControl = (LinearLayout) findViewById(R.id.ll_time_control);
        musicControl = (LinearLayout) findViewById(R.id.ll_music_control);
        frameControl = (LinearLayout) findViewById(R.id.ll_frame_control);
        effectsControl = (LinearLayout) findViewById(R.id.ll_effcts_control);

        musicNameText = (TextView) findViewById(R.id.tv_music_name);
        musicNameText.setText(defaultMusicName);

        removeMusicButton = (ImageButton) findViewById(R.id.ivbtn_remove_music);
        removeMusicButton.setOnClickListener(removeMusicClickListener);

        musicSeekBar = (SeekBar) findViewById(R.id.seekbar_music);


        timeView = findViewById(R.id.view_time);
        musicView = findViewById(R.id.view_music);
        frameView = findViewById(R.id.view_frame);
        effectsView = findViewById(R.id.view_effcts);


        startTimeText = (TextView) findViewById(R.id.tv_start_music);

        playButton = (ImageButton) findViewById(R.id.ivBtnPreview);
        playButton.setOnClickListener(previewClickListener);

        previewImage = (ImageView) findViewById(R.id.iv_preview);
        previewFrame = (FrameLayout) findViewById(R.id.flPreview);
        slideFrame = (ImageView) findViewById(R.id.slide_frame);

        videoSeekBar = (SeekBar) findViewById(R.id.seek_video);
        // Display only; playback moves it.
        videoSeekBar.setEnabled(false);

        secondsText = (TextView) findViewById(R.id.tv_sec_two);
        secondsText.setText("2");

        rightTimeText = (TextView) findViewById(R.id.tv_seek_right);

        timerSeekBar = (SeekBar) findViewById(R.id.seek_timer_video);
        timerSeekBar.setProgress(0);
        // Progress 0 to 13 maps to 2 to 15 seconds per slide.
        timerSeekBar.setMax(13);
        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            // Also fires on programmatic changes. Playback is stopped first, then the seconds,
            // totalDuration and the right-hand label are recomputed: progress 3 gives 5 s, and
            // with 4 slides that is 20000 ms, shown as 00:20.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

                if (isPlaying) {
                    isPlaying = false;
                    if (bitmaps.size() > 0) {
                        playButton.setImageResource(R.mipmap.m_play_btn);
                        currentSlide = -1;
                        crossfadeSlide(previewImage, -1, false);
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    videoSeekBar.setProgress(0);
                    controlMusic(musicPath,musicOffset,0);
                    secondsText.setText(String.valueOf(progress + 2));
                    secondsPerSlide = progress + 2;
                    totalDuration = secondsPerSlide * slideCount;
                    totalDuration = totalDuration * 1000;
                    rightTimeText.setText(formatDuration(secondsPerSlide * 1000 * bitmaps.size()));
                } else {
                    secondsText.setText(String.valueOf(progress + 2));
                    secondsPerSlide = progress + 2;
                    totalDuration = secondsPerSlide * slideCount;
                    totalDuration = totalDuration * 1000;
                    rightTimeText.setText(formatDuration(secondsPerSlide * 1000 * bitmaps.size()));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Progress is in milliseconds, because controlMusic flag 2 sets the max to the track
        // duration.
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The offset is taken only when the thumb is released, after playback is stopped; e.g.
            // 65000 ms shows as 01:05 and later becomes -ss 65.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying) {
                    isPlaying = false;
                    if (bitmaps.size() > 0) {
                        playButton.setImageResource(R.mipmap.m_play_btn);
                        currentSlide = -1;
                        crossfadeSlide(previewImage, -1, false);
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    videoSeekBar.setProgress(0);
                    controlMusic(musicPath,musicOffset,0);

                }
                musicOffset = seekBar.getProgress();
                musicSeekBar.setProgress(seekBar.getProgress());
                startTimeText.setText(formatDuration(seekBar.getProgress()));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
