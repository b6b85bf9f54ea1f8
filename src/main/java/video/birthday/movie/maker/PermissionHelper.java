package video.birthday.movie.maker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and asks for the storage permission for one activity. The request uses code 28, which
 * AllowPermission.onRequestPermissionsResult handles.
 */
public class PermissionHelper {
    static final int REQUEST_CODE = 28;
    private Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true when write access to external storage is granted; otherwise asks for read and
     * write access and returns false.
     */
    public boolean hasPermissions() {
        if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        return false;
    }

    public void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this.activity, R.style.AppDialogTheme)
                .setTitle("Permission Denied")
                .setMessage("Storage permission was refused, so photos and movies cannot be read or saved.")
                .setPositiveButton("OK", null)
                .show();
    }
}
