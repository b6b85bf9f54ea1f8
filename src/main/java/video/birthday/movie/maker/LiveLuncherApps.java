/*
 * Splash screen that starts Mobile Ads and marks ad requests as child-directed with a G content
 * rating. After a fixed delay it routes onward and closes itself. On API 23 and above, a missing
 * write-storage permission sends the user to AllowPermission; otherwise, and on older versions, it
 * opens LiveStoryTabSelect. The delayed routing runs through this activity's Handler and is
 * cancelled when the activity is destroyed.
 */
package video.birthday.movie.maker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class LiveLuncherApps extends Activity
{
    /**
     * The delay before routing: 3000 ms, three seconds.
     */
    private static int SPLASH_DELAY_MS = 3000;
    // Created on the main thread with the activity, so the routing runs on the UI thread.
    private final Handler handler = new Handler();

    private void openStoryTabs ()
    {
        startActivity(new Intent(this, LiveStoryTabSelect.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Ends the whole process after closing the splash, not just this activity.
        System.exit(0);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The completion callback is empty, so routing does not wait for ad initialization to
        // finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Reads the current configuration and rebuilds it, so other settings are kept while these
        // two change.
        MobileAds.setRequestConfiguration(
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                        .build());

        // Cancelled in onDestroy, so a splash destroyed within the delay (recreated, say) does not
        // route as well.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run ()
            {
                if (Build.VERSION.SDK_INT >= 23)
                {
                    // Only WRITE_EXTERNAL_STORAGE is checked; if it is granted, the permission
                    // screen is skipped.
                    if (!isStoragePermissionGranted(LiveLuncherApps.this))
                    {
                        Intent intent = new Intent(LiveLuncherApps.this, AllowPermission.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        openStoryTabs();
                    }
                }
                else
                {
                    Log.e("===2===","==");
                    openStoryTabs();
                }
                finish();
            }

        }, (long) SPLASH_DELAY_MS);
    }

    private static boolean isStoragePermissionGranted (Context context)
    {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    protected void onStop () {
        // Lets the screen sleep once the splash is no longer visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    protected void onDestroy () {
        handler.removeCallbacksAndMessages(null);
        System.gc();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
