/*
 * Dialog fragment that HomeScreen shows on every third app open, titled with a random entry from
 * nag_titles and listing the nag_dialog_actions items. Every tap logs an analytics event whose
 * category joins gotLove- with the device language and whose action is the title shown. Item 0
 * then asks for an app rating and item 1 shares the app through AppUtils.
 */
package de.norretro.insult;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Locale;

public class NagDialog extends DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String[] titleArray = getResources().getStringArray(R.array.nag_titles);
        // Index lies in 0 to length-1 because Math.random() is below 1.
        int index = (int) Math.floor(Math.random() * titleArray.length);
        final String nagDialogTitle = titleArray[index];
        builder.setTitle(nagDialogTitle)
                .setIcon(R.mipmap.ic_launcher)
                .setItems(R.array.nag_dialog_actions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: on a German device the category is "gotLove-de".
                        String category = "gotLove-" + Locale.getDefault().getLanguage();
                        AppUtils.getInstance(getActivity()).sendAnalyticsEvent(category, nagDialogTitle, null);
                        // which is the tapped position in nag_dialog_actions; positions past 1 are
                        // only logged.
                        switch (which) {
                            case 0: {
                                AppUtils.getInstance(getActivity()).rateApp("nagDialog");
                                break;
                            }
                            case 1: {
                                AppUtils.getInstance(getActivity()).shareApp("nagDialog");
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                });
        return builder.create();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
