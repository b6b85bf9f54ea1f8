/*
 * Shows the permission screen with clickable terms and privacy links and Allow and Deny buttons.
 * Allow moves on to LiveStoryTabSelect when hasPermissions reports the permissions as held, and
 * Deny just closes the screen. onRequestPermissionsResult handles the outcome of a request made
 * with PermissionHelper's code. It opens the story tabs on a grant and PermissionHelper's denied
 * dialog otherwise.
 */
package video.birthday.movie.maker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AllowPermission extends Activity
{
    Button allowButton;
    Button denyButton;
    TextView privacyText;

    /**
     * Runtime permissions exist only from API 23, so older devices count as granted without asking
     * PermissionHelper.
     */
    boolean hasPermissions()
    {
        PermissionHelper permissionHelper = new PermissionHelper(AllowPermission.this);

        if (Build.VERSION.SDK_INT >= 23){
            if (permissionHelper.hasPermissions())
                return true;
            else
                return false;
        }
        else
            return true;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_act);
        this.privacyText = (TextView) findViewById(R.id.txt_privacy);
        // The span offsets below are character indices into this exact string, so any change to
        // the wording must move them.
        String text = "By Proceeding, you agree to the Terms of Service and Privacy Policy ";
        SpannableString spannableString = new SpannableString(text);

        // Both spans open the same address in whatever app handles ACTION_VIEW.
        ClickableSpan clickableSpanTerms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://policies.example/"));
                startActivity(intent);
            }
        };

        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://policies.example/"));
                startActivity(intent);
            }
        };


        // Offsets 32 to 48 cover "Terms of Service": "By Proceeding, you agree to the " is 32
        // characters, the phrase is 16 long, and the end index is exclusive.
        spannableString.setSpan(clickableSpanTerms, 32, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // After " and " (48 to 53) comes "Privacy Policy", 14 characters, giving 53 to 67; the
        // trailing space at 67 stays plain.
        spannableString.setSpan(clickableSpanPrivacy, 53, 67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyText.setText(spannableString);

        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans, so the
        // links would not respond.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());



        this.allowButton = (Button) findViewById(R.id.ad_allow);
        this.denyButton = (Button) findViewById(R.id.ad_deny);

        this.allowButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                // Already granted: home at once, as a granted request does.
                if (hasPermissions())
                {
                    startActivity(new Intent(AllowPermission.this, LiveStoryTabSelect.class));
                    finish();
                }
            }
        });

        this.denyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
            // Closes only this screen; no permission is requested.
            finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        // Only PermissionHelper's request code (28) is handled, and only the first result is read. An empty result
        // array leaves this screen open. Otherwise the screen closes after opening the story tabs
        // or showing the denied dialog.
        if (requestCode == PermissionHelper.REQUEST_CODE)
        {
            if (0 < grantResults.length)
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    startActivity(new Intent(this, LiveStoryTabSelect.class));


                }
                else
                {
                    new PermissionHelper(AllowPermission.this).showPermissionDeniedDialog();
                }
                finish();
            }
        }
    }
}
