/*
 * Drives the app's first screens under Robolectric and checks where each one leads. Screens are
 * built with Robolectric.buildActivity(...).setup(), clicked through their views, and judged by
 * the activity each one starts, which openedScreen reads from the shadow's queue of started
 * intents. Storage permission is granted part way through some tests through
 * TestDevice.grantStorage, so the steps before and after that call see different device states.
 * The last two tests check the files and screens reached from the home screen and the colour
 * stored in DeviceManager.
 */
package video.birthday.movie.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import lives.movie.albums.photosalbums.LiveAlbumListActivity;

/**
 * Splash, permission screen, home screen and theme colour.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    /**
     * The permission names handed back to onRequestPermissionsResult; the int arrays passed with
     * them hold one result per name, where 0 is granted and -1 is denied.
     */
    static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Takes started intents off the shadow's queue until one names a component, so implicit
     * intents such as ACTION_VIEW are skipped; it returns that class name, or null when the queue
     * runs out. Each call uses up what it reads, so a later call sees only starts made after it.
     */
    static String openedScreen(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void splashWaitsThreeSecondsThenRoutesByPermission() {
        LiveLuncherApps splash = Robolectric.buildActivity(LiveLuncherApps.class).setup().get();
        // Idling 2900 ms and then 100 more pins the splash delay to more than 2.9 s and at most 3
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(openedScreen(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(AllowPermission.class.getName(), openedScreen(splash));
        assertTrue(splash.isFinishing());

        // The grant lasts for the rest of this test, so the second splash goes straight to the
        // home screen instead of the permission screen.
        TestDevice.grantStorage();
        splash = Robolectric.buildActivity(LiveLuncherApps.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LiveStoryTabSelect.class.getName(), openedScreen(splash));
    }

    @Test
    public void permissionScreenAsksWithCode28AndFollowsTheAnswer() {
        AllowPermission screen = Robolectric.buildActivity(AllowPermission.class).setup().get();
        Spanned text = (Spanned) ((TextView) screen.findViewById(R.id.txt_privacy)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Both links in the privacy text must open an ACTION_VIEW intent; getNextStartedActivity
        // is read directly here because openedScreen would skip these component-less intents.
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(screen.findViewById(R.id.txt_privacy));
            assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        }

        screen.findViewById(R.id.ad_allow).performClick();
        assertEquals(28, shadowOf(screen).getLastRequestedPermission().requestCode);
        // An empty result array, as when the request is cancelled, must leave the screen open and
        // start nothing.
        screen.onRequestPermissionsResult(28, STORAGE, new int[0]);
        assertFalse(screen.isFinishing());
        screen.onRequestPermissionsResult(28, STORAGE, new int[]{0, 0});
        assertEquals(LiveStoryTabSelect.class.getName(), openedScreen(screen));
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(AllowPermission.class).setup().get();
        // Both answers denied (-1) start no screen and show a dialog instead.
        screen.onRequestPermissionsResult(28, STORAGE, new int[]{-1, -1});
        assertNull(openedScreen(screen));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        screen = Robolectric.buildActivity(AllowPermission.class).setup().get();
        screen.findViewById(R.id.ad_deny).performClick();
        assertTrue(screen.isFinishing());

        // Allow when storage is already granted goes home at once.
        TestDevice.grantStorage();
        screen = Robolectric.buildActivity(AllowPermission.class).setup().get();
        screen.findViewById(R.id.ad_allow).performClick();
        assertEquals(LiveStoryTabSelect.class.getName(), openedScreen(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homeWritesThemeMusicAndOpensPickerAndThemeColour() {
        LiveStoryTabSelect home = Robolectric.buildActivity(LiveStoryTabSelect.class).setup().get();
        // Setting up the home screen alone must leave a non-empty theme_music_1.mp3 in external
        // storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BirthdayMovieMaker/music/theme_music_1.mp3").length() > 0);
        home.findViewById(R.id.btnMakeMovie).performClick();
        assertEquals(LiveAlbumListActivity.class.getName(), openedScreen(home));
        home.findViewById(R.id.btnThemeColor).performClick();
        assertEquals(LiveColorAct.class.getName(), openedScreen(home));
    }

    @Test
    public void themeColourFromGridAndFromPickerIsStoredAndShown() {
        ActivityController<LiveColorAct> controller = Robolectric.buildActivity(LiveColorAct.class).setup();
        LiveColorAct screen = controller.get();
        GridView grid = (GridView) screen.findViewById(R.id.grid);
        // The grid offers 25 colours; the cell at position 3 stands for #a73d37, which must be
        // both stored and shown in ivSelectColor.
        assertEquals(25, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(Color.parseColor("#a73d37"), DeviceManager.getBackgroundColor());
        assertEquals(Color.parseColor("#a73d37"), ((ColorDrawable) screen.findViewById(R.id.ivSelectColor).getBackground()).getColor());

        screen.findViewById(R.id.choosecolor).performClick();
        // Confirming the picker without choosing a colour is expected to give Color.YELLOW.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the dialog posted to the main looper before the colour is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.YELLOW, DeviceManager.getBackgroundColor());
        assertEquals(Color.YELLOW, ((ColorDrawable) screen.findViewById(R.id.ivSelectColor).getBackground()).getColor());
    }
}
