/*
 * Application subclass that opens the "photoslideshow" preferences file when the process starts
 * and offers typed static getters and setters for settings and counters. The static fields are set
 * only in onCreate, so none of these methods may run before the Application is created. Every
 * setter calls commit, which writes to disk synchronously on the calling thread before returning.
 * Getters fall back to false, 0 or black for a key that has never been written.
 */
package video.birthday.movie.maker;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;

public class DeviceManager extends Application {
    /**
     * Shared by all the static accessors; null until onCreate.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;

    public static void setMusicEnabled(Boolean enabled) {
        prefsEditor.putBoolean("ismusic", enabled);
        prefsEditor.commit();
    }

    public static Boolean isMusicEnabled() {
        return Boolean.valueOf(prefs.getBoolean("ismusic", false));
    }

    /**
     * The next selection order for photos; PhotoListAdapter reads it, assigns it, then stores it
     * plus one.
     */
    public static int getCounter() {
        return prefs.getInt("counter", 0);
    }

    public static void setCounter(int counter) {
        prefsEditor.putInt("counter", counter);
        prefsEditor.commit();
    }

    public static int getRateCounter() {
        return prefs.getInt("ratecounter", 0);
    }

    public static void setRateCounter(int rateDialogCounter) {
        prefsEditor.putInt("ratecounter", rateDialogCounter);
        prefsEditor.commit();
    }

    public static int getRateYesCounter() {
        return prefs.getInt("rateyescounter", 0);
    }

    public static void setRateYesCounter(int rateYesCounter) {
        prefsEditor.putInt("rateyescounter", rateYesCounter);
        prefsEditor.commit();
    }

    public static int getVCounter() {
        return prefs.getInt("vcounter", 0);
    }

    public static void setVCounter(int vCounter) {
        prefsEditor.putInt("vcounter", vCounter);
        prefsEditor.commit();
    }


    public static int getCropIndex() {
        return prefs.getInt("cropindex", 0);
    }

    public static void setCropIndex(int cropIndex) {
        prefsEditor.putInt("cropindex", cropIndex);
        prefsEditor.commit();
    }

    public static int getPhotoCounter() {
        return prefs.getInt("indexid", 0);
    }

    public static void setPhotoCounter(int indexId) {
        prefsEditor.putInt("indexid", indexId);
        prefsEditor.commit();
    }

    public static void setState(int state) {
        prefsEditor.putInt("state", state);
        prefsEditor.commit();
    }

    /**
     * Opaque black until a color is stored, which LiveColorAct does on each pick.
     */
    public static int getBackgroundColor() {
        return prefs.getInt("backgrondcolor", Color.BLACK);
    }

    public static void setBackgroundColor(int color) {
        prefsEditor.putInt("backgrondcolor", color);
        prefsEditor.commit();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // MODE_PRIVATE makes the file readable only by this app.
        prefs = getSharedPreferences("photoslideshow", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.commit();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
