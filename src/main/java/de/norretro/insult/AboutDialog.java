/*
 * Shows a title-less dialog with the app's build version and two buttons, one opening an email
 * chooser and one opening the store search for more apps, both routed through the shared AppUtils
 * instance.
 */
package de.norretro.insult;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AboutDialog extends Dialog {

    private Context mContext = null;

    /**
     * The stored context is handed to AppUtils.getInstance on each click; if that is the first
     * getInstance call anywhere, this context becomes the singleton's.
     */
    public AboutDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);

        TextView version = (TextView) findViewById(R.id.version_string);
        // With VERSION_NAME "23" and VERSION_CODE 230 this yields "v23 (230)".
        String version_string = "v" + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
        version.setText(version_string);

        String dialogTitle = mContext.getResources().getString(R.string.app_name);
        this.setTitle(dialogTitle);

        Button sendMail = (Button) findViewById(R.id.sendMail_button);
        sendMail.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance(mContext).sendEmail();
            }
        });

        Button moreApps = (Button) findViewById(R.id.moreApps_button);
        moreApps.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance(mContext).moreApps("aboutDialog");
            }
        });
    }
}
