/*
 * Shows a two-page photo and album picker with a toolbar counter and a banner ad, and turns the
 * shared selection state held in PhotoSelection into an ordered list of PhotoItem records. Next
 * shows a dialog the user can't cancel and runs LoadAlbumPhotosTask, which writes each chosen
 * photo to PhotoDatabase and appends it to PhotoSelection.items. When that list is non-empty,
 * SortAlbumPhotosTask orders it by position and opens AllLiveSelectImageActivity. The tab labels,
 * their underlines and the ViewPager are kept in step by resetTabs, the two tab click listeners
 * and the page-change listener. openAlbum starts the single-album screen for one bucket id.
 */
package lives.movie.albums.photosalbums;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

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

public class LiveAlbumListActivity extends AppCompatActivity {

    /**
     * Page count handed to PhotoPagerAdapter; it matches the two tabs wired in initViews and the
     * cases 0 and 1 handled in onPageSelected.
     */
    int tabCount = 2;
    /**
     * Static so setCounterText can be called without a reference to this activity; it holds the
     * view bound by the most recent initViews, and is null until then.
     */
    static TextView counterView;
    Toolbar toolbar;
    TextView toolbarTitle;
    ImageButton backButton, nextButton;
    Context context;
    ViewPager viewPager;
    private AdView adView;
    TextView firstTab, secondTab;
    View firstUnderline, secondUnderline;
    FrameLayout tabLayout;
    LinearLayout parentView;
    ImageLoader imageLoader;
    PhotoPagerAdapter pagerAdapter;

    /**
     * Shows the count in parentheses, so 3 is displayed as "(3)". Calling it before initViews has
     * bound counterView throws NullPointerException.
     */
    public static void setCounterText(int p) {
        counterView.setText("(" + p + ")");
    }

    /**
     * Binds the toolbar and tab views and attaches listeners. The tab listeners are field
     * initializers, so they already exist when this runs during onCreate. It must run before
     * initViewPager, which recolors firstTab and calls resetTabs.
     */
    private void initViews() {
        tabLayout = (FrameLayout) findViewById(R.id.flTab);
        firstTab = (TextView) findViewById(R.id.tvTabFirst);
        firstTab.setOnClickListener(firstTabClickListener);
        secondTab = (TextView) findViewById(R.id.tvTabSecond);
        secondTab.setOnClickListener(secondTabClickListener);
        firstUnderline = findViewById(R.id.vFirstUnderline);
        secondUnderline = findViewById(R.id.vSecondUnderline);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        counterView = (TextView) findViewById(R.id.toolbar_counter);
        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is stored in the progressDialog field so that whichever task finishes
                // last can dismiss it; setCancelable(false) keeps the user on this screen while
                // the tasks run.
                progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
                progressDialog.setMessage("Preparing...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // A fresh task is created on each click because an AsyncTask instance can be
                // executed only once.
                new LoadAlbumPhotosTask().execute();
            }
        });
        // These labels replace whatever text the layout gives the two tabs.
        firstTab.setText("PHOTOS");
        secondTab.setText("ALBUMS");

    }

    /**
     * Highlights the PHOTOS tab and moves to page 0. If the page really changes, onPageSelected
     * then applies the same highlight again and also calls notifyDataSetChanged.
     */
    View.OnClickListener firstTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            resetTabs();
            firstTab.setTextColor(getResources().getColor(R.color.primary_color));
            firstUnderline.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
        }
    };

    View.OnClickListener secondTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            resetTabs();
            secondTab.setTextColor(getResources().getColor(R.color.primary_color));
            secondUnderline.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(1);
        }
    };

    /**
     * Configures the ImageLoader singleton with memory and disk caching, MD5-hashed disk cache
     * file names and a 400 ms fade-in. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888,
     * so a 1000x1000 bitmap takes about 2 MB rather than 4 MB. ImageLoader.getInstance returns one
     * process-wide object, so the album screen's initImageLoader works on the same instance.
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
     * Puts both tabs in the unselected state. Every highlight path calls it first, so only one tab
     * looks selected. INVISIBLE keeps the underline's space in the layout, so the tab text does
     * not shift.
     */
    private void resetTabs() {
        firstTab.setTextColor(Color.GRAY);
        firstUnderline.setVisibility(View.INVISIBLE);
        secondTab.setTextColor(Color.GRAY);
        secondUnderline.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs imageLoader (built by initImageLoader) and the tab views (bound by initViews);
     * onCreate calls those two first.
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), tabCount, context, imageLoader);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        resetTabs();
        firstTab.setTextColor(getResources().getColor(R.color.primary_color));
        firstUnderline.setVisibility(View.VISIBLE);

        // Keeps the tab highlight in step when the user swipes between pages rather than tapping a
        // tab.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                resetTabs();
                // Position 0 is PHOTOS and 1 is ALBUMS, matching the order the adapter was built
                // with.
                switch (position) {
                    case 0:
                        firstTab.setTextColor(getResources().getColor(R.color.primary_color));
                        firstUnderline.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        secondTab.setTextColor(getResources().getColor(R.color.primary_color));
                        secondUnderline.setVisibility(View.VISIBLE);
                        break;

                    // Any other position returns before notifyDataSetChanged; with tabCount 2 only
                    // 0 and 1 can occur.
                    default:
                        return;
                }
                // Runs after every switch to page 0 or 1 and tells the adapter that its data may
                // have changed.
                pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The target activity reads "bucketid" with default 0 and uses it as an index into
     * PhotoSelection.albumList. Request code 11 is the code that activity's RESULT_OK comes back
     * under.
     */
    public void openAlbum(int bucketid) {
        Intent picInIntent = new Intent(context, LivesAlbumAndroidMakerActivity.class);
        picInIntent.putExtra("bucketid", bucketid);
        startActivityForResult(picInIntent, 11);
    }

    @Override
    public void onBackPressed() {
        // finish() is called before the default back handling, so the activity ends either way.
        finish();
        super.onBackPressed();
    }



    /**
     * Shared by the Next listener and both tasks; it stays null until the first press of Next.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        // Keeps the screen awake while this screen is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        // Must come before initViewPager, which passes imageLoader to the adapter.
        initImageLoader();
        // Each visit starts with an empty items list, so Next builds the list only from the
        // marks held in albumList.
        if (PhotoSelection.items.size() > 0)
            PhotoSelection.items.clear();
        parentView = (LinearLayout) findViewById(R.id.rlParentView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initViews();
        initViewPager();

        //Adservies
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Marks ad requests as child-directed and caps ad content at rating G. This is set before
        // loadAd below, so the banner request carries it. loadAd does not wait for the empty
        // initialization callback above.
        MobileAds.setRequestConfiguration(
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForChildDirectedTreatment(
                                RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                        .build());

        this.adView = (AdView) findViewById(R.id.adView);
        // Build the ad request and load it into the banner
        AdRequest adRequest = new AdRequest.Builder()

                .build();
        adView.loadAd(adRequest);

    }

    /**
     * The disk and memory caches belong to the shared ImageLoader singleton, so clearing them here
     * also empties what other screens using it have cached. Nulling the field is what lets
     * onResume rebuild the loader.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
            imageLoader = null;
        }
    }

    /**
     * onResume also runs right after onCreate, but the field is non-null then, so the loader is
     * initialized only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (imageLoader == null) {
            initImageLoader();
        }
    }

    /**
     * Runs after Next. onPreExecute opens the database on the UI thread and onPostExecute closes
     * it. If openDatabase throws IOException, dataHelper is still assigned but unopened.
     */
    private class LoadAlbumPhotosTask extends AsyncTask<Void, Void, String> {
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

            // Only ArrayIndexOutOfBoundsException is caught. If one is thrown, the scan stops and
            // whatever was already added stays in items and in the database.
            try {

                // Each image in every album is considered. A selectionOrder of 0 or more means it
                // is marked now. Otherwise it is kept only if selectedIds has its imageId.
                // Nothing else is added.
                int folderPhotoSize = 0;
                // The album count is read once, so albums added during the scan are not visited.
                int albumCount = PhotoSelection.albumList.size();
                for (int i = 0; i < albumCount; i++) {
                    folderPhotoSize = PhotoSelection.albumList.get(i).images.size();
                    for (int j = 0; j < folderPhotoSize; j++) {
                        int arrpos = PhotoSelection.albumList.get(i).images.get(j).selectionOrder;
                        int photoid = PhotoSelection.albumList.get(i).images.get(j).id;
                        Boolean inChild = false;
                        int ipos = 0;
                        // If the imageId is found in previousSelection, its originalPosition (its
                        // place on the arrange screen) is carried over and also used as position,
                        // and its groupId too. Otherwise originalPosition is -1 and position is
                        // selectionOrder.
                        if (arrpos >= 0) {
                            int selectedSize = PhotoSelection.previousSelection.size();
                            // Linear search, and the first match wins. Each marked photo costs one
                            // pass over previousSelection.
                            for (int k = 0; k < selectedSize; k++) {
                                if (PhotoSelection.previousSelection.get(k).imageId == photoid) {
                                    inChild = true;
                                    ipos = k;
                                    break;
                                }
                            }

                            PhotoItem p = new PhotoItem();
                            // Each new record takes the current value of the DeviceManager counter
                            // as its id and writes back the value plus one. For example, a counter
                            // of 7 gives p.id 7 and leaves 8 for the next photo.
                            int pid = DeviceManager.getPhotoCounter();
                            p.id = pid;
                            DeviceManager.setPhotoCounter(pid + 1);
                            p.imageId = photoid;
                            p.folderName = PhotoSelection.albumList.get(i).folderName;
                            p.imageUri = PhotoSelection.albumList.get(i).images.get(j).imageUri.toString();
                            // key holds the image's file path, and imageUri holds the URI as a
                            // string.
                            p.key = PhotoSelection.albumList.get(i).images.get(j).path;

                            if (inChild == true) {

                                p.originalPosition = PhotoSelection.previousSelection.get(ipos).originalPosition;
                                arrpos = PhotoSelection.previousSelection.get(ipos).originalPosition;
                                // groupId is copied only for photos found in previousSelection;
                                // otherwise it keeps PhotoItem's default.
                                p.groupId = PhotoSelection.previousSelection.get(ipos).groupId;

                            } else {
                                p.originalPosition = -1;

                            }
                            // Example: a photo with selectionOrder 2 that is not in
                            // previousSelection gets position 2 and originalPosition -1. A photo
                            // that is in previousSelection with originalPosition 5 gets position
                            // 5, whatever its selectionOrder.
                            p.position = arrpos;
                            // Records are inserted and appended in scan order (album index, then
                            // image index); SortAlbumPhotosTask reorders the list afterwards.
                            dataHelper.insertPhoto(p);
                            PhotoSelection.items.add(p);

                        } else {

                            // With a negative selectionOrder the photo is kept only through
                            // selectedIds; if selectedIds lacks its id it is skipped without a
                            // database row.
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
                                    // In this branch a photo not found in previousSelection takes
                                    // its position from selectedIds, since its selectionOrder
                                    // is below 0.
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


            // The String result is always null, and onPostExecute does not use it.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the whole scan, whether or not anything was inserted.
            dataHelper.close();

            // On success, albumList and photos are emptied before sorting. An empty albumList
            // is what makes LivesAlbumAndroidMakerActivity.onResume send the user back to this
            // screen. The dialog stays up until SortAlbumPhotosTask finishes.
            if (PhotoSelection.items.size() > 0) {

                if (PhotoSelection.albumList.size() > 0)
                    PhotoSelection.albumList.clear();
                if (PhotoSelection.photos.size() > 0)
                    PhotoSelection.photos.clear();
                // The dialog is left showing so that SortAlbumPhotosTask can dismiss it before
                // opening the next screen.
                new SortAlbumPhotosTask().execute();


            } else {
                // With no photos chosen, albumList and photos are left as they are, so the user
                // can go on selecting from where they were.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "Select At Least One Photo", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Sorts PhotoSelection.items in the background and then opens the arrange screen. Nothing else
     * should change items while the sort runs.
     */
    class SortAlbumPhotosTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            // Compares position in ascending order; Integer.compareTo avoids the overflow that
            // subtracting two large ints could cause.
            Comparator<PhotoItem> comp_album = new Comparator<PhotoItem>() {
                public int compare(PhotoItem lhs, PhotoItem rhs) {
                    return Integer.valueOf(lhs.position).compareTo(Integer.valueOf(rhs.position));
                }
            };
            // Collections.sort is stable, so records with equal positions keep their scan order.
            // For example, positions [2, 0, 1] become [0, 1, 2].
            Collections.sort(PhotoSelection.items, comp_album);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
            // CLEAR_TOP with SINGLE_TOP means that if AllLiveSelectImageActivity is already in the
            // task, the screens above it are removed and the existing instance receives the intent
            // through onNewIntent.
            Intent selintent = new Intent(LiveAlbumListActivity.this, AllLiveSelectImageActivity.class);
            selintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(selintent);
        }
    }


}
