/*
 * Opens one photo from the content URI in "imguri", shows it scaled down, and on Done saves a
 * square JPEG copy to the file path in "output". onCreate reads both extras and decodes the photo
 * into the photo field. savePhoto later crops that same bitmap around its centre to its shorter
 * side, writes it and returns the file URI with RESULT_OK. A failed read leaves photo null, and a
 * null photo or a failed write ends the screen with RESULT_CANCELED, as back does.
 */
package editorphoto.maker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import photo.picker.data.common.BitmapUtils;
import video.birthday.movie.maker.R;

/**
 * Edits one photo of the arrange screen. Done writes a centre square crop of the photo from the
 * "imguri" extra as a JPEG to the "output" path and returns its file URI as "muri".
 */
public class EditorPhoto extends Activity {
    ImageButton backButton;
    ImageButton doneButton;
    TextView titleText;
    ImageView photoView;
    /**
     * Decoded in onCreate and cropped in savePhoto; stays null when decoding throws.
     */
    Bitmap photo;
    String imageUri;
    String outputPath;

    private void initToolbar() {
        this.titleText = (TextView) findViewById(R.id.toolbar_title);
        this.titleText.setText("Edit Photo");
        this.backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view)
            {
                onBackPressed();
            }
        });
        this.doneButton = (ImageButton) findViewById(R.id.ivBtnDone);
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view)
            {
                savePhoto();
            }
        });
    }

    /**
     * Decodes the photo subsampled by powers of two until it is at most about the screen width.
     */
    private Bitmap loadPhoto(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass sets inJustDecodeBounds, so it only fills outWidth and decodes no pixels.
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int sampleSize = 1;
        // Doubles the sample size while the next halving would still be at least the screen width.
        // Example: a 4000 px wide photo on a 1080 px screen gives 4000/2 = 2000 ≥ 1080, so the
        // size becomes 2; then 4000/4 = 1000 < 1080 stops the loop, and the photo is decoded about
        // 2000 px wide.
        while (options.outWidth / (sampleSize * 2) >= screenWidth) {
            sampleSize *= 2;
        }
        // Fresh options drop inJustDecodeBounds so the second decode returns pixels, and the
        // stream is reopened because the first one has already been read.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    void savePhoto() {
        if (this.photo == null) {
            onBackPressed();
            return;
        }
        // size is the shorter side, so the crop is the largest centred square; a 2000x1500 bitmap
        // gives a 1500x1500 crop.
        int size = Math.min(this.photo.getWidth(), this.photo.getHeight());
        Bitmap cropped = BitmapUtils.centerCrop(this.photo, size, size);
        try {
            FileOutputStream out = new FileOutputStream(this.outputPath);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.e("EditorPhoto", "photo not written", e);
            onBackPressed();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("muri", Uri.fromFile(new File(this.outputPath)).toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_photo);
        initToolbar();
        this.imageUri = getIntent().getStringExtra("imguri");
        this.outputPath = getIntent().getStringExtra("output");
        this.photoView = (ImageView) findViewById(R.id.ivEditPhoto);
        try {
            this.photo = loadPhoto(Uri.parse(this.imageUri));
        } catch (IOException e) {
            Log.e("EditorPhoto", "photo not read", e);
        }
        this.photoView.setImageBitmap(this.photo);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
