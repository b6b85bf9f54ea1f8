/*
 * Plays a video file in a VideoView as soon as the screen is created, taking its path from the
 * "videourl" extra. The "fromactivity" extra is read once in onCreate and only checked on back.
 * The value "show" starts LiveStoryTabSelect before finishing; any other value, or none, just
 * finishes.
 */
package lives.movie.albums.photosalbums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import video.birthday.movie.maker.LiveStoryTabSelect;
import video.birthday.movie.maker.R;

/**
 * Plays the movie at the "videourl" path. When "fromactivity" is "show" the movie editor cleared
 * the task, so back opens the home screen.
 */
public class AndroidView extends Activity {
    ImageButton backButton;
    TextView titleText;
    VideoView videoView;
    String fromActivity;

    private void initToolbar() {
        this.titleText = (TextView) findViewById(R.id.toolbar_title);
        this.titleText.setText("My Movie");
        this.backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view)
            {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        initToolbar();
        this.fromActivity = getIntent().getStringExtra("fromactivity");
        this.videoView = (VideoView) findViewById(R.id.videoView);
        this.videoView.setVideoPath(getIntent().getStringExtra("videourl"));
        this.videoView.start();
    }

    @Override
    public void onBackPressed() {
        // Calling equals on the literal means a missing extra (null) does not throw and is handled
        // like any other value.
        if ("show".equals(this.fromActivity)) {
            startActivity(new Intent(this, LiveStoryTabSelect.class));
        }
        finish();
    }
}
