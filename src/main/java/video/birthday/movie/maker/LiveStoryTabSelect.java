/*
 * Runs the app's home screen. On each create it first makes sure the default theme track exists as
 * a file under the app folder's music directory, copying it from the raw resources if needed. It
 * then wires two buttons: one opens the photo picker, and the other opens the theme colour screen.
 */
package video.birthday.movie.maker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lives.movie.albums.photosalbums.LiveAlbumListActivity;

/**
 * Home screen: opens the photo picker to make a movie, or the theme color screen. It also writes
 * the default theme music that the movie editor plays when the file is missing.
 */
public class LiveStoryTabSelect extends AppCompatActivity {
    Button makeMovieButton;
    Button themeColorButton;

    /**
     * Copies the bundled track to app folder/music/theme_music_1.mp3 unless that file exists.
     */
    private void copyThemeMusic() {
        // The path is external storage, then the app_folder_name string, then /music.
        File musicDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_folder_name) + "/music");
        File musicFile = new File(musicDir, "theme_music_1.mp3");
        // An existing file is left untouched, so the resource is copied only when the file is
        // missing.
        if (musicFile.exists()) {
            return;
        }
        // The result of mkdirs is ignored. If the folder cannot be made, the FileOutputStream
        // below throws, and the catch handles it.
        musicDir.mkdirs();
        try {
            InputStream in = getResources().openRawResource(R.raw.theme_music_1);
            OutputStream out = new FileOutputStream(musicFile);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream. Only the bytes actually read are written,
            // because the last chunk is short. For example, a 20000-byte track is copied as chunks
            // of 8192, 8192 and 3616 bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            // A failed copy is only logged, and the screen still opens.
            Log.e("LiveStoryTabSelect", "theme music not written", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_tabs);
        // The copy runs on the main thread before the buttons are wired, so the screen stays
        // blocked until it finishes.
        copyThemeMusic();
        this.makeMovieButton = (Button) findViewById(R.id.btnMakeMovie);
        this.makeMovieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view)
            {
                // The picker is started without extras.
                startActivity(new Intent(LiveStoryTabSelect.this, LiveAlbumListActivity.class));
            }
        });
        this.themeColorButton = (Button) findViewById(R.id.btnThemeColor);
        this.themeColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view)
            {
                startActivity(new Intent(LiveStoryTabSelect.this, LiveColorAct.class));
            }
        });
    }
}
