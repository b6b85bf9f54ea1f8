/*
 * Lets the user review the shared photo selection in PhotoSelection.items as a draggable grid,
 * reorder it, delete items, open one in an editor, add more through a picker, and then turn every
 * item into a numbered square JPEG frame. Reordering and deletes are written through to
 * PhotoDatabase, and edited copies are tracked per group in PhotoSelection.groupedUris. On Next,
 * control runs as a chain rather than a loop: loadImage decodes one item, SquareBitmapTask pads it
 * to a square, saveFrame writes it, and advanceProgress either loads the next index or starts
 * FirstFrameTask. The chain shares frameBitmap, processedCount, frameIndex and imageCount, so
 * items are handled one at a time in list order, and FirstFrameTask copies frame 1 to frame 0
 * before opening Geburtstag.
 */
package lives.movie.albums.photosalbums;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.exchange.replacement.griditem.DynamicGridView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import editorphoto.maker.EditorPhoto;

import albums.photos.model.PhotoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import photo.picker.data.common.BitmapUtils;
import photo.picker.data.common.PhotoDatabase;
import photo.picker.data.common.PhotoSelection;
import video.birthday.movie.maker.DeviceManager;
import video.birthday.movie.maker.Geburtstag;
import video.birthday.movie.maker.LiveStoryTabSelect;
import video.birthday.movie.maker.R;

public class AllLiveSelectImageActivity extends Activity {
    /**
     * Base folder on external storage named by R.string.app_folder_name. onCreate sets it, and
     * other methods rebuild it the same way when it is null. Frames go into its tmp subfolder.
     */
    private static String appFolder;
    Context context;
    ImageButton backButton;
    /**
     * Picks the scale type of the adapter that DeleteImageTask rebuilds after a delete:
     * CENTER_CROP when true, CENTER_INSIDE otherwise.
     */
    boolean cropToFit = false;
    /**
     * Number given to the next frame file saveFrame writes. Next resets it to 1, so the first
     * frame of a run is frame_00001.
     */
    int frameIndex = 1;
    private DynamicGridView gridView;
    ImageLoader imageLoader = null;
    /**
     * Item count taken when Next is pressed. advanceProgress divides by it and stops the chain
     * when processedCount reaches it. Next only starts the chain when the count is at least 2, so
     * the division never sees zero.
     */
    int imageCount = 0;
    ImageGridAdapter imageGridAdapter;
    ImageButton nextButton;
    /**
     * Next handler. A selection of 0 or 1 items gets the same toast. Otherwise it resets the chain
     * counters, shows a non-cancelable horizontal progress dialog running from 0 to 100, and
     * processes item 0.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AllLiveSelectImageActivity.this.imageCount = PhotoSelection.items.size();

            if (AllLiveSelectImageActivity.this.imageCount == 0) {
                Toast.makeText(AllLiveSelectImageActivity.this.context, "Select At Least 2 Photo ...", Toast.LENGTH_SHORT).show();
            } else if(AllLiveSelectImageActivity.this.imageCount == 1){
                Toast.makeText(AllLiveSelectImageActivity.this.context, "Select At Least 2 Photo ...", Toast.LENGTH_SHORT).show();
            }else {
                // frameIndex is left past the last written frame by an earlier run, so both
                // counters start over here; otherwise a second run would number frames from where
                // the first stopped.
                AllLiveSelectImageActivity.this.processedCount = 0;
                AllLiveSelectImageActivity.this.frameIndex = 1;
                AllLiveSelectImageActivity.this.progressDialog = new ProgressDialog(AllLiveSelectImageActivity.this.context, R.style.AppDialogTheme);
                AllLiveSelectImageActivity.this.progressDialog.setMax(100);
                AllLiveSelectImageActivity.this.progressDialog.setProgress(0);
                AllLiveSelectImageActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                AllLiveSelectImageActivity.this.progressDialog.setCancelable(false);
                AllLiveSelectImageActivity.this.progressDialog.show();

                // The dialog window is resized after show(). Its current attributes are copied
                // first, so only the height (120 dp) and the centering change.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = AllLiveSelectImageActivity.this.progressDialog.getWindow();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.height = PhotoSelection.dp(120);
                layoutParams.gravity = Gravity.CENTER;
                window.setAttributes(layoutParams);
                // Only the first item is started here. Each later item is started from
                // advanceProgress once the previous one is written or skipped.
                AllLiveSelectImageActivity.this.loadImage(AllLiveSelectImageActivity.this.processedCount);
            }
        }
    };
    TextView photoCountView;
    PhotoDatabase photoDatabase = null;
    ProgressDialog progressDialog;
    /**
     * Index into PhotoSelection.items of the item the frame chain is working on. advanceProgress
     * moves it on, and FirstFrameTask sets it back to 0.
     */
    int processedCount = 0;
    /**
     * List index chosen in confirmDelete and read by removeSelected when the user confirms.
     */
    int selectedPosition = 0;
    TextView titleView;
    Toolbar toolbar;

    /**
     * When deleteGroup is set, deletes a group's edited files off the UI thread. Then, on the UI
     * thread, it rebuilds the grid adapter over PhotoSelection.items and refreshes the count.
     * removeSelected also runs it with deleteGroup false, just for that refresh.
     */
    class DeleteImageTask extends AsyncTask<Void, Void, String> {
        boolean deleteGroup;
        ProgressDialog progressDialog = null;
        /**
         * Text form of a group's URI set as built in removeSelected, e.g. "[uri1, uri2]", which
         * deleteImageFile unwraps.
         */
        String groupUris = "";

        public DeleteImageTask(String groupUris, boolean deleteGroup) {
            this.groupUris = groupUris;
            this.deleteGroup = deleteGroup;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog belongs to the activity context and is dismissed in onPostExecute.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Delete Image...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voidArr) {
            if (deleteGroup) {
                deleteImageFile(groupUris);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A new adapter is built instead of notifying the old one, so its scale type has to be
            // set again from cropToFit.
            imageGridAdapter = new ImageGridAdapter(context, PhotoSelection.items, 3);
            if (cropToFit) {
                imageGridAdapter.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageGridAdapter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            gridView.setAdapter(imageGridAdapter);
            // The count comes from selectedPaths, which removeSelected has already updated.
            updateCount(PhotoSelection.selectedPaths.size());
        }
    }

    // Copies the first saved frame to frame_00000 and opens the movie screen.
    class FirstFrameTask extends AsyncTask<Void, Void, Boolean> {
        FirstFrameTask() {
        }

        @Override
        protected Boolean doInBackground(Void... voidArr) {
            try {
                // appFolder is static and normally set by onCreate. This rebuilds the same path if
                // it is null.
                if (appFolder == null) {
                    appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
                }
                File file = new File(appFolder + "/tmp");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The name is frame_00000.jpg. %05d pads the index to five digits, the same
                // pattern saveFrame uses for frames 1 and up.
                File file2 = new File(file, "frame_" + String.format(Locale.US, "%05d", Integer.valueOf(0)) + ".jpg");

                try (FileOutputStream fileOutputStream = new FileOutputStream(file2)) {
                    // frame_00001.jpg is the first frame saveFrame wrote in this run, so the
                    // sequence gains a copy of it at index 0. The decoded bitmap is kept in
                    // frameBitmap so onPostExecute can recycle it.
                    frameBitmap = BitmapFactory.decodeFile(appFolder + "/tmp/frame_00001.jpg");
                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                    fileOutputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Boolean.valueOf(true);
            } catch (Exception unused) {
                // False comes only from the folder setup above throwing. onPostExecute goes ahead
                // the same way for either result.
                return Boolean.valueOf(false);
            }
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            processedCount = 0;
            ProgressDialog progressDialog = AllLiveSelectImageActivity.this.progressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                Bitmap bitmap = frameBitmap;
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (Exception unused) {
            }
            if (imageLoader != null) {
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
            }
            Intent intent = new Intent(AllLiveSelectImageActivity.this, Geburtstag.class);
            ImageGridAdapter imageGridAdapter = AllLiveSelectImageActivity.this.imageGridAdapter;
            // The scale type travels as "fit" for CENTER_CROP and "original" otherwise, the same
            // strings onCreate reads back when this screen is opened with a "scaletype" extra.
            intent.putExtra("scaletype", imageGridAdapter != null && imageGridAdapter.getScaleType() == ImageView.ScaleType.CENTER_CROP ? "fit" : "original");
            // With CLEAR_TOP, if a Geburtstag instance is already in the task, the activities
            // above it are finished and that instance is brought forward.
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            onDestroy();
        }
    }

    // Centers the current frame on a square canvas filled with the background color.
    class SquareBitmapTask extends AsyncTask<Void, Void, Boolean> {
        SquareBitmapTask() {
        }

        @Override
        protected Boolean doInBackground(Void... voidArr) {
            Paint paint = new Paint();
            paint.setColor(DeviceManager.getBackgroundColor());

            int width = frameBitmap.getWidth();
            int height = frameBitmap.getHeight();
            int screenWidth = PhotoSelection.screenWidth();
            int newWidth, newHeight;
            int posX, yPos;

            // With screenWidth 1080, a 2000x1000 landscape image becomes 1080x540, drawn at y =
            // (1080 - 540) / 2 = 270. A 1000x2000 portrait image becomes 540x1080 at x = 270. A
            // square image takes the else branch and fills the canvas.
            if(width > height) {
                newHeight = (height*screenWidth)/width;
                posX = 0;
                yPos = (screenWidth - newHeight)/2;
                newWidth = screenWidth;
            }
            else {
                newWidth = (width*screenWidth)/height;
                posX = (screenWidth - newWidth)/2;
                yPos = 0;
                newHeight = screenWidth;
            }

            Bitmap bmp = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            // The whole canvas is painted with the background color first, so the bars beside or
            // above the scaled image show that color.
            canvas.drawRect(0.0F, 0.0F, screenWidth, screenWidth, paint);
            // Scaling uses no filtering (the last argument is false).
            canvas.drawBitmap(Bitmap.createScaledBitmap(frameBitmap, newWidth, newHeight, false), posX, yPos, null);

            // The squared bitmap replaces frameBitmap, which saveFrame then writes.
            frameBitmap = bmp;

            if (bmp != null)
                return Boolean.valueOf(true);
            else
                return Boolean.valueOf(false);
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            // Runs on the UI thread. True writes the frame; false skips to the next item without
            // writing one.
            if (bool.booleanValue()) {
                AllLiveSelectImageActivity.this.saveFrame();
            } else {
                advanceProgress();
            }
        }
    }

    private void deleteImageFile(String groupUris) {
        // The group string is a set's text form, so the surrounding brackets are cut off and each
        // of its comma-separated copies is deleted
        for (String uri : groupUris.substring(1, groupUris.length() - 1).split(", ")) {
            // Each entry is parsed as a URI, and only its path part becomes a File. Entries whose
            // file no longer exists are skipped.
            Uri fileUri = Uri.parse(uri);
            File file = new File(fileUri.getPath());
            if (file.exists()) {
                file.delete();
                // After a delete, the media scanner is asked to rescan the path so the media index
                // drops the file.
                MediaScannerConnection.scanFile(this.context, new String[]{file.getAbsolutePath()}, new String[]{".jpg"}, null);
            }
        }
    }

    /**
     * Finds the grid, title and toolbar buttons. Next starts the frame chain, and Back goes
     * through onBackPressed's confirmation.
     */
    private void initViews() {
        this.gridView = (DynamicGridView) findViewById(R.id.dragView);
        this.titleView = (TextView) findViewById(R.id.toolbar_title);
        TextView textView = this.titleView;
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(getResources().getString(R.string.editphoto_title));
        textView.setText(sb.toString());
        this.nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        this.nextButton.setOnClickListener(this.nextClickListener);
        this.backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AllLiveSelectImageActivity.this.onBackPressed();
            }
        });
    }

    private void loadImage(int position) {
        // An item with a positive groupId is loaded from the first URI in its groupedUris set,
        // which is the newest edited copy, instead of from its own uri.
        String imageUri = (PhotoSelection.items.get(position)).groupId > 0 ? PhotoSelection.groupedUris.get((PhotoSelection.items.get(position)).groupId).iterator().next() : (PhotoSelection.items.get(position)).imageUri;
        // Captured as final for the listener, where it sizes the center crop.
        final int screenWidth = PhotoSelection.screenWidth();
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // These options replace the loader's defaults for this call, so the memory and disk
        // caching and the fade-in set in initImageLoader do not apply here. RGB_565 uses 16 bits
        // per pixel against 32 for ARGB_8888.
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options = optionsBuilder.build();
        this.imageLoader.loadImage(imageUri, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load, like a failed one, moves on to the next item without writing a
                // frame, so no frame number is used for it.
                AllLiveSelectImageActivity.this.advanceProgress();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                AllLiveSelectImageActivity.this.advanceProgress();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Matrix matrix;
                if (imageUri.indexOf("content://") != -1) {
                    matrix = BitmapUtils.getOrientationMatrix(AllLiveSelectImageActivity.this, Uri.parse(imageUri));
                } else {
                    matrix = null;
                }
                if (matrix != null) {
                    // The rotated bitmap keeps its own size (90 and 270 degrees swap the sides),
                    // and the ARGB_4444 canvas below takes that size.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                }
                // The image is redrawn onto an ARGB_4444 bitmap of the same size, and this copy is
                // what gets cropped and squared next.
                Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(copy);
                canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
                // With no adapter, or any scale type other than CENTER_CROP, the whole image is
                // kept. With CENTER_CROP it goes through BitmapUtils.centerCrop with screenWidth
                // as both sizes.
                if (imageGridAdapter == null || imageGridAdapter.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
                    bitmap = copy;
                } else {
                    bitmap = BitmapUtils.centerCrop(copy, screenWidth, screenWidth);
                }
                // Hands off to SquareBitmapTask through the shared field. The chain continues from
                // that task's onPostExecute.
                frameBitmap = bitmap;
                new SquareBitmapTask().execute(new Void[0]);
            }
        });
    }

    /**
     * Shows the count in parentheses, e.g. 5 becomes "(5)".
     */
    private void updateCount(int i) {
        this.photoCountView.setText("(" + i + ")");
    }

    /**
     * Deletes the .jpg files directly inside the app folder, creates the folder if it is absent,
     * and returns its path. Subfolders such as tmp and the files in them are not touched.
     */
    private String prepareFolder() {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getPath());
        sb.append("/");
        sb.append(getResources().getString(R.string.app_folder_name));
        String sb2 = sb.toString();
        File file = new File(sb2);
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File file2 : listFiles) {
                    if (file2.getName().endsWith(".jpg")) {
                        file2.delete();
                    }
                }
            }
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return sb2;
    }

    /**
     * Sets up the ImageLoader once per activity instance. It uses memory and disk caching, RGB_565
     * bitmaps, a 400 ms fade-in, and MD5-hashed disk cache file names.
     */
    private void initImageLoader() {
        if (this.imageLoader == null) {
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
            optionsBuilder.displayer(new FadeInBitmapDisplayer(400));
            DisplayImageOptions options = optionsBuilder.build();
            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
            configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            configBuilder.defaultDisplayImageOptions(options);
            ImageLoaderConfiguration config = configBuilder.build();
            // ImageLoader.getInstance() returns one process-wide instance, so clearing its caches
            // here affects every user of the loader.
            this.imageLoader = ImageLoader.getInstance();
            this.imageLoader.init(config);
        }
    }

    /**
     * True only when there is an active network and it reports connected. No active network gives
     * false.
     */
    private boolean isNetworkAvailable() {
        Boolean result = Boolean.valueOf(false);
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            return Boolean.valueOf(activeNetworkInfo.isConnected()).booleanValue();
        }
        return result.booleanValue();
    }

    /**
     * Writes frameBitmap as a JPEG at quality 70 into appFolder/tmp under the next frame number,
     * then continues the chain.
     */
    private void saveFrame() {
        if (appFolder == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(Environment.getExternalStorageDirectory().getPath());
            sb.append("/");
            sb.append(getResources().getString(R.string.app_folder_name));
            appFolder = sb.toString();
        }
        File file = new File(appFolder + "/tmp");
        if (!file.exists()) {
            file.mkdirs();
        }
        // frameIndex starts at 1 on each Next and moves only when a frame is written, so a skipped
        // item leaves no gap in the numbering. For example, 3 items with the second failing give
        // frame_00001 and frame_00002.
        File file2 = new File(file, "frame_" + String.format(Locale.US, "%05d", Integer.valueOf(this.frameIndex)) + ".jpg");
        this.frameIndex++;
        try (FileOutputStream fileOutputStream = new FileOutputStream(file2)) {
            this.frameBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            // A write failure is only printed. The chain goes on to the next item either way.
            e.printStackTrace();
        }
        advanceProgress();
    }

    /**
     * Called once per item, after its frame is written or skipped.
     */
    void advanceProgress() {
        // The percentage uses the count before this item is added. With 4 items, the calls set 0,
        // 25, 50 and 75, and FirstFrameTask then closes the dialog.
        int percent = (this.processedCount * 100) / this.imageCount;
        this.progressDialog.setProgress(percent);
        this.processedCount++;
        // After the last index is handled, the chain ends in FirstFrameTask, which copies the
        // first frame and opens Geburtstag.
        if (this.processedCount < this.imageCount) {
            loadImage(this.processedCount);
        } else {
            new FirstFrameTask().execute(new Void[0]);
        }
    }

    /**
     * Records the tapped index in both PhotoSelection.pendingPosition and selectedPosition, then
     * asks for confirmation. Only OK calls removeSelected.
     */
    public void confirmDelete(int i) {
        PhotoSelection.pendingPosition = i;
        this.selectedPosition = i;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        builder.setMessage("Delete this Photo?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AllLiveSelectImageActivity.this.removeSelected();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        Dialog create = builder.create();
        create.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(create.getWindow().getAttributes());
        // Screens 720 px and wider get a fixed 320 dp dialog. Narrower ones fill the width with a
        // margin.
        if (PhotoSelection.screenWidth() >= 720) {
            layoutParams.width = PhotoSelection.dp(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.horizontalMargin = PhotoSelection.dp(8);
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        create.getWindow().setAttributes(layoutParams);
    }

    /**
     * Moves the item at from to to. Every item in between shifts one slot toward from's old slot,
     * and each new position is saved to the database. Equal indexes do nothing.
     */
    void moveItem(int from, int to) {
        if (from != to) {
            ArrayList<PhotoItem> moved;
            // With [A, B, C, D], moving 3 to 1 shifts C to 3 and B to 2, then puts D at 1, giving
            // [A, D, B, C].
            if (from > to) {
                moved = new ArrayList<>();
                moved.add(PhotoSelection.items.get(from));
                while (from > to) {
                    (PhotoSelection.items.get(from - 1)).position = from;
                    this.photoDatabase.updatePosition((PhotoSelection.items.get(from - 1)).id, from);
                    PhotoSelection.items.set(from, PhotoSelection.items.get(from - 1));
                    from--;
                }
            } else {
                // With [A, B, C, D], moving 1 to 3 shifts C to 1 and D to 2, then puts B at 3,
                // giving [A, C, D, B].
                moved = new ArrayList<>();
                moved.add(PhotoSelection.items.get(from));
                while (from < to) {
                    (PhotoSelection.items.get(from + 1)).position = from;
                    this.photoDatabase.updatePosition((PhotoSelection.items.get(from + 1)).id, from);
                    PhotoSelection.items.set(from, PhotoSelection.items.get(from + 1));
                    from++;
                }
            }
            // moved holds only the moved item, saved before the loop overwrote its slot.
            moved.get(0).position = to;
            this.photoDatabase.updatePosition(moved.get(0).id, to);
            PhotoSelection.items.set(to, moved.get(0));
            // The grid is refreshed once, after the whole list and every database position have
            // been updated.
            this.imageGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the item at selectedPosition from selectedIds, selectedPaths and the list, then
     * cleans up its stored data by one of two paths.
     */
    void removeSelected() {
        PhotoItem item = PhotoSelection.items.get(this.selectedPosition);
        int groupId = item.groupId;
        // This is the item's stored position, which deleteAt uses below, not its list index.
        int position = item.position;
        PhotoSelection.selectedIds.remove(Integer.valueOf(item.imageId));
        PhotoSelection.selectedPaths.remove(item.key);
        PhotoSelection.items.remove(this.selectedPosition);
        // For an item with edited copies: its entry leaves groupedUris, the group's files are
        // deleted in the background, and deleteGroup is called. The method then returns without
        // calling deleteAt.
        if (PhotoSelection.groupedUris.containsKey(groupId)) {
            // Concatenating with "" turns the removed set into its text form, e.g. "[uri1, uri2]",
            // which deleteImageFile splits back apart.
            String groupUris = "" + PhotoSelection.groupedUris.remove(Integer.valueOf(groupId));
            new DeleteImageTask(groupUris, true).execute(new Void[0]);
            this.photoDatabase.deleteGroup(groupId);
            return;
        }
        // With no group, the row at the item's stored position is deleted, and the task runs only
        // to refresh the grid and the count.
        this.photoDatabase.deleteAt(position);
        new DeleteImageTask("", false).execute(new Void[0]);
    }

    /**
     * Opens EditorPhoto for the item at position with request code 99. It passes the item's own
     * imageUri, not a grouped edit, as "imguri", and a fresh appFolder/tmp/crop_<millis>.jpg path
     * as "output". onActivityResult uses pendingPosition to find the item again.
     */
    public void openEditor(int position) {
        PhotoSelection.pendingPosition = position;
        Intent intent = new Intent(this, EditorPhoto.class);
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(PhotoSelection.items.get(position).imageUri);
        String imageUri = sb.toString();
        Log.e("", "=== URL ===" + imageUri);
        intent.putExtra("imguri", imageUri);
        // File(parent, "/tmp") resolves to the tmp folder inside appFolder, the same folder the
        // frames go into.
        File file = new File(appFolder, "/tmp");
        if (!file.exists()) {
            file.mkdirs();
        }
        StringBuilder sb4 = new StringBuilder();
        sb4.append(file.getAbsolutePath());
        sb4.append("/crop_");
        sb4.append(System.currentTimeMillis());
        sb4.append(".jpg");
        intent.putExtra("output", sb4.toString());
        startActivityForResult(intent, 99);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles RESULT_OK from the editor. An item with groupId below 0 gets the next crop
        // index as its group id, stored in DeviceManager and the database before its URI is
        // recorded.
        if (resultCode == RESULT_OK && requestCode == 99) {
            int groupId = PhotoSelection.items.get(PhotoSelection.pendingPosition).groupId;
            if (groupId < 0) {
                // With the crop index at 4, an unedited item gets group 5 and the index is saved
                // as 5, so the next new group gets 6.
                groupId = DeviceManager.getCropIndex() + 1;
                PhotoSelection.items.get(PhotoSelection.pendingPosition).groupId = groupId;
                DeviceManager.setCropIndex(groupId);
                this.photoDatabase.updateGroup(PhotoSelection.items.get(PhotoSelection.pendingPosition).id, groupId);
            }
            // An existing group gets the new URI from the "muri" extra first, then its earlier
            // ones, so the first URI, which the grid and the frames load, is the newest edit.
            if (PhotoSelection.groupedUris.containsKey(groupId)) {
                Set uris = new LinkedHashSet();
                uris.add(intent.getStringExtra("muri"));
                uris.addAll(PhotoSelection.groupedUris.get(groupId));
                PhotoSelection.groupedUris.put(groupId, uris);
                this.photoDatabase.updateUri(groupId, intent.getStringExtra("muri"));
            } else {
                // A group's first edit starts a one-URI set and inserts the group, rather than
                // updating it.
                Set uris = new HashSet();
                uris.add(intent.getStringExtra("muri"));
                PhotoSelection.groupedUris.put(groupId, uris);
                this.photoDatabase.insertGroup(groupId, intent.getStringExtra("muri"));
            }
            // -1 marks that no edit is pending.
            PhotoSelection.pendingPosition = -1;
            this.imageGridAdapter.notifyDataSetChanged();
        }
        // The picker is finished by CLEAR_TOP (RESULT_CANCELED) after its Next too: the list
        // saved by addPhotoClickListener comes back only when the picker built none.
        if (requestCode == 98) {
            if (PhotoSelection.items.size() == 0) {
                // Restores the list that was backed up before the picker opened.
                PhotoSelection.items.addAll(PhotoSelection.previousSelection);
            }
            if (PhotoSelection.previousSelection.size() > 0) {
                PhotoSelection.previousSelection.clear();
            }
            int size = PhotoSelection.items.size();
            for (int i = 0; i < size; i++) {
                int imageId = PhotoSelection.items.get(i).imageId;
                if (!PhotoSelection.selectedIds.containsKey(Integer.valueOf(imageId))) {
                    PhotoSelection.selectedIds.remove(Integer.valueOf(imageId));
                }
            }
            this.imageGridAdapter.notifyDataSetChanged();
            // The count here is the list size.
            updateCount(PhotoSelection.items.size());
        }
    }

    @Override
    public void onBackPressed() {
        this.gridView.stopEditMode();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        builder.setMessage("Do you want to cancel?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(AllLiveSelectImageActivity.this, LiveStoryTabSelect.class);
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AllLiveSelectImageActivity.this.startActivity(intent);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog create = builder.create();
        create.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(create.getWindow().getAttributes());
        // Same width rule as the delete dialog.
        if (PhotoSelection.screenWidth() >= 720) {
            layoutParams.width = PhotoSelection.dp(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.horizontalMargin = PhotoSelection.dp(8);
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        create.getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The screen is kept on while frames are written, until onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_edit_photo);
        this.context = this;
        initImageLoader();
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getPath());
        sb.append("/");
        sb.append(getResources().getString(R.string.app_folder_name));
        // appFolder is always rebuilt here, overwriting any earlier static value.
        appFolder = sb.toString();
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.addPhotoButton = (ImageButton) findViewById(R.id.ivBtnAddPhoto);
        this.addPhotoButton.setOnClickListener(this.addPhotoClickListener);
        this.photoCountView = (TextView) findViewById(R.id.tvPicCount);
        initViews();
        updateCount(PhotoSelection.items.size());
        this.imageGridAdapter = new ImageGridAdapter(this, PhotoSelection.items, 3);
        this.gridView.setAdapter(this.imageGridAdapter);
        // A "scaletype" of "original" means CENTER_INSIDE, and any other value means CENTER_CROP,
        // matching the strings FirstFrameTask sends.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String scaleType = getIntent().getStringExtra("scaletype");
            if (this.imageGridAdapter != null) {
                if (scaleType.equals("original")) {
                    this.imageGridAdapter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    this.imageGridAdapter.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }
        this.gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int i) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // Edit mode ends on each position change, and moveItem applies the change to the
                // list and the database.
                AllLiveSelectImageActivity.this.gridView.stopEditMode();
                AllLiveSelectImageActivity.this.moveItem(oldPosition, newPosition);
            }
        });
        this.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A long press starts the grid's edit mode for that cell, which is how a drag
                // begins.
                AllLiveSelectImageActivity.this.gridView.startEditMode(position);
                return true;
            }
        });

        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (this.imageLoader != null) {
            this.imageLoader.clearMemoryCache();
            this.imageLoader.clearDiskCache();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        if (this.photoDatabase != null) {
            try {
                this.photoDatabase.close();
            } catch (Exception unused) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.photoDatabase == null) {
            this.photoDatabase = new PhotoDatabase(getApplicationContext());
        }
        if (appFolder == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(Environment.getExternalStorageDirectory().getPath());
            sb.append("/");
            sb.append(getResources().getString(R.string.app_folder_name));
            appFolder = sb.toString();
        }
        prepareFolder();
        isNetworkAvailable();
    }
    /**
     * Bitmap passed along the frame chain. loadImage sets it, SquareBitmapTask replaces it with
     * the squared version, and saveFrame writes it. FirstFrameTask decodes frame 1 into it and
     * then recycles it.
     */
    Bitmap frameBitmap = null;



    View.OnClickListener addPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The current selection is backed up and cleared before the picker opens.
            // onActivityResult puts it back when request 98 ends with no list built. Each item's
            // place is kept as its originalPosition, which the picker's Next carries over.
            if (PhotoSelection.previousSelection.size() > 0) {
                PhotoSelection.previousSelection.clear();
            }
            for (int i = 0; i < PhotoSelection.items.size(); i++) {
                PhotoSelection.items.get(i).originalPosition = i;
            }
            PhotoSelection.previousSelection.addAll(PhotoSelection.items);
            if (PhotoSelection.items.size() > 0) {
                PhotoSelection.items.clear();
            }
            // Opens the picker as request 98 with no transition animation. Its result is handled
            // in onActivityResult.
            Intent intent = new Intent(AllLiveSelectImageActivity.this, LiveAlbumListActivity.class);
            startActivityForResult(intent, 98);
            overridePendingTransition(0, 0);
        }
    };
    ImageButton addPhotoButton;

}
