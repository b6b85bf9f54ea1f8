/*
 * Lets the user pick an audio track from the device's media store and passes the choice back to
 * the calling activity. onCreate sets up the toolbar and fills two parallel lists from one query
 * sorted by title, then shows the titles in a list. A tap reads the path and title at the same
 * index and returns them with RESULT_OK, while both the toolbar button and the back key return
 * RESULT_CANCELED with no data.
 */
package com.android.liveaudio.audiorelated;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import video.birthday.movie.maker.R;

/**
 * Lists the audio tracks of the media store by title. A tap returns the track's file path as
 * "audiopath" and its title as "audioname".
 */
public class AndroidLivesSelect extends Activity {
    ImageButton backButton;
    TextView titleText;
    ListView musicList;
    /**
     * Kept parallel to paths: entry i of each list comes from the same cursor row, so a list
     * position also indexes the path.
     */
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> paths = new ArrayList<String>();

    private void initToolbar() {
        this.titleText = (TextView) findViewById(R.id.toolbar_title);
        this.titleText.setText("Select Music");
        this.backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Fills titles and paths in ascending title order; when the query yields no cursor both lists
     * stay empty and the screen shows an empty list.
     */
    private void loadTracks() {
        String[] columns = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor == null) {
            return;
        }
        int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        while (cursor.moveToNext()) {
            this.titles.add(cursor.getString(titleColumn));
            this.paths.add(cursor.getString(dataColumn));
        }
        cursor.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        initToolbar();
        loadTracks();
        this.musicList = (ListView) findViewById(R.id.lvMusic);
        // The adapter wraps the titles list itself, so loadTracks must have filled it before this
        // line.
        this.musicList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, this.titles));
        this.musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> adapterView, View view, int i, long l)
            {
                Intent intent = new Intent();
                // i is the tapped row, which matches both lists because the adapter shows titles
                // in their stored order.
                intent.putExtra("audiopath", AndroidLivesSelect.this.paths.get(i));
                intent.putExtra("audioname", AndroidLivesSelect.this.titles.get(i));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
