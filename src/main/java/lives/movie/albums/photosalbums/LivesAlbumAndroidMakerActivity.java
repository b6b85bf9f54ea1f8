/*
 * Shows one album's photos in a three-column grid, where the album is chosen by the "bucketid"
 * extra, which also indexes PhotoSelection.albumList. Next runs the same two-step pipeline as the
 * album list screen: LoadMakerPhotosTask builds PhotoSelection.items and database rows from the
 * shared selection state, then SortMakerPhotosTask orders them by position and opens
 * AllLiveSelectImageActivity. proceedEnabled blocks further presses of Next until a run ends with
 * no photo chosen. Back clears the image caches and returns RESULT_OK, and onResume sends the user
 * to the album list when the bucket index no longer resolves.
 */
package lives.movie.albums.photosalbums;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import albums.photos.model.PhotoItem;
import photo.picker.data.common.PhotoDatabase;
import photo.picker.data.common.PhotoSelection;
import video.birthday.movie.maker.DeviceManager;
import video.birthday.movie.maker.R;

public class LivesAlbumAndroidMakerActivity extends AppCompatActivity {

    TextView toolbarTitle;
    ImageButton backButton, nextButton;
    Context context;
    RecyclerView photosRecyclerView;
    LiveAlbumGridAdapter photosAdapter;


    ImageButton rippleBackButton;

    LinearLayout parentView;

    ImageLoader imageLoader;

    /**
     * Set from the intent in onCreate and passed to LiveAlbumGridAdapter; it is 0 before then or
     * when the extra is missing.
     */
    int bucketId = 0;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finishWithResult();
        }
    };

    /**
     * Clears the shared ImageLoader caches but keeps the field set, then returns RESULT_OK to the
     * caller, which started this screen with request code 11.
     */
    private void finishWithResult() {
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Set to false once Next starts a run and set back to true only when a run finds no photos
     * chosen. After a successful run it stays false for the life of this instance.
     */
    Boolean proceedEnabled = true;

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The check and the reset below both run on the UI thread, so a second tap cannot
            // start a second task before proceedEnabled becomes false.
            if (proceedEnabled) {
                progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
                progressDialog.setMessage("Preparing...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new LoadMakerPhotosTask().execute();
                proceedEnabled = false;
            }
        }
    };

    /**
     * Back and Next are wired to listeners created as field initializers, so both are ready before
     * onCreate calls this.
     */
    private void initToolbar() {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);


    }

    /**
     * Same settings as LiveAlbumListActivity.initImageLoader, applied to the same process-wide
     * ImageLoader instance.
     */
    private void initImageLoader() {
        DisplayImageOptions.Builder cf = new DisplayImageOptions.Builder();
        cf.cacheInMemory(true);
        cf.cacheOnDisk(true);
        cf.bitmapConfig(Bitmap.Config.RGB_565);
        cf.displayer(new FadeInBitmapDisplayer(400));
        DisplayImageOptions defaultOptions = cf.build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.defaultDisplayImageOptions(defaultOptions);
        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Lays the photos out three per row. The adapter receives imageLoader and bucketId, so this
     * must run after initImageLoader and after bucketId has been read.
     */
    private void initRecyclerView() {
        photosRecyclerView = (RecyclerView) findViewById(R.id.rvAlubmPhotos);
        GridLayoutManager glManager = new GridLayoutManager(this, 3);
        photosRecyclerView.setLayoutManager(glManager);
        photosAdapter = new LiveAlbumGridAdapter(this, imageLoader, bucketId);
        photosRecyclerView.setAdapter(photosAdapter);
        photosAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays awake while this screen is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_display_album);
        context = this;
        initImageLoader();


        // bucketId must be read before initRecyclerView, which hands it to the adapter.
        bucketId = getIntent().getIntExtra("bucketid", 0);
        parentView = (LinearLayout) findViewById(R.id.llParentView);
        initToolbar();
        initRecyclerView();

        // Unlike Back, this calls finish() without clearing caches or setting a result, so the
        // caller gets the default RESULT_CANCELED.
        rippleBackButton = (ImageButton) findViewById(R.id.ripple_back);
        rippleBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Clears the shared caches a second time if finishWithResult already ran, and nulls the
        // field so the loader can be rebuilt.
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
            imageLoader = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Fails when the album is gone, which sends the user back to the album list
            String bktName = PhotoSelection.albumList.get(bucketId).folderName;
            // Also rebuilds the loader when the field is null; this is reached only when the
            // albumList lookup above succeeds.
            if (imageLoader == null) {
                initImageLoader();
            }
        } catch (Exception ex) {
            // Any exception from the lookup lands here. An example is albumList being emptied by a
            // successful load task, where get(bucketId) fails. CLEAR_TOP with SINGLE_TOP brings
            // back the existing album list instead of stacking a new one.
            Intent dispAlbIntent = new Intent(context, LiveAlbumListActivity.class);
            dispAlbIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(dispAlbIntent);
        }

    }


    ProgressDialog progressDialog = null;


    /**
     * Uses the same scan, id counter and position rules as LoadAlbumPhotosTask. The database is
     * opened on the UI thread in onPreExecute and closed in onPostExecute.
     */
    private class LoadMakerPhotosTask extends AsyncTask<Void, Void, String> {
        /**
         * Stays null until onPreExecute runs; onPostExecute calls close on it without a null
         * check.
         */
        PhotoDatabase dataHelper = null;

        @Override
        protected void onPreExecute() {
            try {
                dataHelper = new PhotoDatabase(getApplicationContext());
                dataHelper.openDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(Void... voids) {

            // As in the list screen, only ArrayIndexOutOfBoundsException is caught, and records
            // added before it stay both in items and in the database.
            try {

                int folderPhotoSize = 0;
                int albumCount = PhotoSelection.albumList.size();
                for (int i = 0; i < albumCount; i++) {
                    folderPhotoSize = PhotoSelection.albumList.get(i).images.size();
                    for (int j = 0; j < folderPhotoSize; j++) {
                        int arrpos = PhotoSelection.albumList.get(i).images.get(j).selectionOrder;
                        int photoid = PhotoSelection.albumList.get(i).images.get(j).id;
                        Boolean inChild = false;
                        int ipos = 0;
                        // A selectionOrder of 0 or more means the photo is marked now; its
                        // position comes from previousSelection when its imageId appears there.
                        if (arrpos >= 0) {
                            int selectedSize = PhotoSelection.previousSelection.size();
                            for (int k = 0; k < selectedSize; k++) {
                                if (PhotoSelection.previousSelection.get(k).imageId == photoid) {
                                    inChild = true;
                                    ipos = k;
                                    break;
                                }
                            }

                            PhotoItem p = new PhotoItem();
                            int pid = DeviceManager.getPhotoCounter();
                            p.id = pid;
                            DeviceManager.setPhotoCounter(pid + 1);
                            p.imageId = photoid;
                            p.folderName = PhotoSelection.albumList.get(i).folderName;
                            p.imageUri = PhotoSelection.albumList.get(i).images.get(j).imageUri.toString();
                            p.key = PhotoSelection.albumList.get(i).images.get(j).path;

                            if (inChild == true) {

                                p.originalPosition = PhotoSelection.previousSelection.get(ipos).originalPosition;
                                arrpos = PhotoSelection.previousSelection.get(ipos).originalPosition;
                                p.groupId = PhotoSelection.previousSelection.get(ipos).groupId;

                            } else {
                                p.originalPosition = -1;

                            }
                            p.position = arrpos;
                            dataHelper.insertPhoto(p);
                            PhotoSelection.items.add(p);

                        } else {

                            // A photo with a negative selectionOrder is kept only when selectedIds
                            // has its id.
                            if (PhotoSelection.selectedIds.containsKey(photoid)) {
                                int selectedSize = PhotoSelection.previousSelection.size();
                                for (int k = 0; k < selectedSize; k++) {
                                    if (PhotoSelection.previousSelection.get(k).imageId == photoid) {
                                        inChild = true;
                                        ipos = k;
                                        break;
                                    }
                                }

                                PhotoItem p = new PhotoItem();
                                int pid = DeviceManager.getPhotoCounter();
                                p.id = pid;
                                DeviceManager.setPhotoCounter(pid + 1);
                                p.imageId = photoid;
                                p.folderName = PhotoSelection.albumList.get(i).folderName;
                                p.imageUri = PhotoSelection.albumList.get(i).images.get(j).imageUri.toString();
                                p.key = PhotoSelection.albumList.get(i).images.get(j).path;

                                if (inChild == true) {

                                    p.originalPosition = PhotoSelection.previousSelection.get(ipos).originalPosition;
                                    arrpos = PhotoSelection.previousSelection.get(ipos).originalPosition;
                                    p.groupId = PhotoSelection.previousSelection.get(ipos).groupId;

                                } else {
                                    p.originalPosition = -1;
                                    // Example: if selectedIds maps photo 42 to 4 and 42 is not in
                                    // previousSelection, its record gets position 4 and
                                    // originalPosition -1.
                                    arrpos = PhotoSelection.selectedIds.get(photoid);

                                }
                                p.position = arrpos;
                                dataHelper.insertPhoto(p);
                                PhotoSelection.items.add(p);
                            }

                        }


                    }


                }
            } catch (ArrayIndexOutOfBoundsException ex) {

            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Closed on the UI thread once the scan has finished, whatever its outcome.
            dataHelper.close();

            // On success albumList is emptied; that is the state onResume treats as a missing
            // album when this screen is shown again.
            if (PhotoSelection.items.size() > 0) {

                if (PhotoSelection.albumList.size() > 0)
                    PhotoSelection.albumList.clear();
                if (PhotoSelection.photos.size() > 0)
                    PhotoSelection.photos.clear();


                // The dialog stays up until SortMakerPhotosTask dismisses it.
                new SortMakerPhotosTask().execute();


            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Only an empty result turns Next back on, so the user can select photos and try
                // again.
                proceedEnabled = true;
                Toast.makeText(context, "Select At Least One Photo", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Sorts items by ascending position in the background and then opens the arrange screen.
     */
    class SortMakerPhotosTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            Comparator<PhotoItem> comp_album = new Comparator<PhotoItem>() {
                public int compare(PhotoItem lhs, PhotoItem rhs) {
                    return Integer.valueOf(lhs.position).compareTo(Integer.valueOf(rhs.position));
                }
            };
            // The sort is stable, so equal positions keep scan order; positions [3, 1, 1] come out
            // as [1, 1, 3], with the two 1s in their earlier order.
            Collections.sort(PhotoSelection.items, comp_album);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
            Intent selintent = new Intent(LivesAlbumAndroidMakerActivity.this, AllLiveSelectImageActivity.class);
            // Brings an existing AllLiveSelectImageActivity to the top and removes the screens
            // above it, rather than stacking a new instance.
            selintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(selintent);


        }
    }


}
