/*
 * Shows the purchase dialog, logs a checkout-start event each time it is created, and on the
 * purchase button hands control to the host screen's buy method before closing itself.
 */
package de.norretro.insult;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.StartCheckoutEvent;

public class BuyDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Must be a HomeScreen, since onClick casts it; any other context throws ClassCastException on
     * a tap.
     */
    private Context mContext = null;

    public BuyDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.buy);
        findViewById(R.id.in_app_purchase_button).setOnClickListener(this);
        Answers.getInstance().logStartCheckout(new StartCheckoutEvent());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.in_app_purchase_button:
                ((HomeScreen) mContext).buy();
                dismiss();
                break;
        }
    }
}
