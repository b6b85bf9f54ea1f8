/*
 * Lets the user choose the theme background color, stored through DeviceManager. A grid shows the
 * fixed swatches in COLORS, and tapping one stores its parsed value. The Choose Color button opens
 * an AmbilWarna picker, and its OK result is stored the same way. After each store, the preview is
 * repainted from DeviceManager rather than from the chosen value, so it shows what was persisted.
 * DeviceManager must already be set up by the Application before this screen opens.
 */
package video.birthday.movie.maker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import yuku.ambilwarna.AmbilWarnaDialog;

public class LiveColorAct extends AppCompatActivity {

    /**
     * The grid has one cell per entry, 25 here, and a tapped cell's position indexes straight into
     * this array.
     */
    static String[] COLORS = new String[]{"#000000", "#cd0101", "#ff4545", "#a73d37", "#cd0101", "#c81a02", "#8b4f39", "#cd4301", "#ff8b01", "#cd770b", "#ffb933", "#c99d2d", "#c9b74d", "#99cd01", "#679901", "#87b33b", "#51a719", "#0fab65", "#018949", "#63b593", "#6db3b9", "#0299cd", "#0191eb", "#33b5e7", "#6f99b9"};
    Context context;
    ImageView colorPreview;
    GridView colorGrid;
    Button chooseColorButton;
    ImageButton backButton;
    TextView titleText;
    /**
     * The color the custom picker dialog opens on.
     */
    int selectedColor = Color.YELLOW;

    private void initToolbar() {
        this.titleText = (TextView) findViewById(R.id.toolbar_title);
        this.titleText.setText("Choose Theme Color");
        this.backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view)
            {
                finish();
            }
        });
    }

    private static class ColorGridAdapter extends BaseAdapter {
        /**
         * The same array object as COLORS, so the cell count and positions match the click
         * handler's lookups.
         */
        private static final String[] colors = COLORS;
        private LayoutInflater inflater;

        ColorGridAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount () {
            return colors.length;
        }

        @Override
        public Object getItem (int position) {
            // No item object is returned; the click listener works from the position instead.
            return null;
        }

        @Override
        public long getItemId (int position) {
            return (long) position;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            ColorViewHolder holder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.item_grid_image, parent, false);
                holder = new ColorViewHolder();
                holder.colorImage = (CustomImageView) view.findViewById(R.id.image);
                view.setTag(holder);
            } else {
                holder = (ColorViewHolder) view.getTag();
            }
            // Recycled cells must show the color of their new position
            ColorDrawable cd = new ColorDrawable(Color.parseColor(COLORS[position]));
            holder.colorImage.setImageDrawable(cd);
            return view;
        }
    }

    static class ColorViewHolder {
        CustomImageView colorImage;

        ColorViewHolder() {
        }
    }


    /**
     * Reports false when there is no active network or it is not connected; a null NetworkInfo
     * counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * alphaSupport decides whether the dialog offers a transparency control; the button passes
     * false.
     */
    void openColorPicker(boolean alphaSupport) {
        new AmbilWarnaDialog(this, this.selectedColor, alphaSupport, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk (AmbilWarnaDialog dialog, int color) {
                DeviceManager.setBackgroundColor(color);
                LiveColorAct.this.colorPreview.setBackgroundColor(DeviceManager.getBackgroundColor());
            }

            @Override
            public void onCancel (AmbilWarnaDialog dialog) {

            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_store);
        // The screen stays on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.context = this;
        initToolbar();
        this.colorGrid = (GridView) findViewById(R.id.grid);
        // The application context is enough here because the adapter only inflates cell layouts.
        this.colorGrid.setAdapter(new ColorGridAdapter(getApplicationContext()));
        this.chooseColorButton = (Button) findViewById(R.id.choosecolor);
        this.chooseColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                LiveColorAct.this.openColorPicker(false);
            }
        });
        this.colorPreview = (ImageView) findViewById(R.id.ivSelectColor);
        this.colorPreview.setBackgroundColor(DeviceManager.getBackgroundColor());
        this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> adapterView, View view, int i, long l)
            {
                // The swatch string is parsed to an ARGB int; at position 0, "#000000" becomes
                // opaque black, 0xFF000000.
                DeviceManager.setBackgroundColor(Color.parseColor(COLORS[i]));
                LiveColorAct.this.colorPreview.setBackgroundColor(DeviceManager.getBackgroundColor());
            }
        });
    }

    protected void onResume() {
        super.onResume();
        isNetworkConnected();
    }
}
