package video.birthday.movie.maker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (not part of the test run: `mvn test -Dtest=AppStart`): the device holds a few photos
 * and a track, its user has granted storage; the launcher screen opens, and every screen that
 * opens in turn is followed until none opens. Each screen's name is printed and its window is
 * written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestDevice.grantStorage();
        TestDevice.addPhoto("Party", "cake", Color.rgb(230, 80, 120), 640, 480);
        TestDevice.addPhoto("Party", "balloons", Color.rgb(60, 140, 230), 480, 640);
        TestDevice.addPhoto("Family", "garden", Color.rgb(90, 190, 90), 600, 600);
        TestDevice.addTrack("Happy Tune");
        new File("target/screens").mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("video.birthday.movie.maker", LiveLuncherApps.class.getName());
        for (int n = 1; intent != null; n++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("screen " + n + ": " + screen.getSimpleName());
            View window = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/screens/" + n + "-" + screen.getSimpleName() + ".png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
