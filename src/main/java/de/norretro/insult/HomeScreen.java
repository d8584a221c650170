/*
 * Main screen: the user types a name and presses speak, and the app puts the name in front of the
 * next stored phrase. It speaks the result with TextToSpeech and also renders it to a WAV file in
 * the app's files directory. Phrases come from a resource array of Base64 strings and are read in
 * order through an index kept in the activity's private preferences. Until the unlock product is
 * owned, only the first free_utterances entries are used. The billing callbacks set
 * mUnlockPurchased, the progress listener shows the result and the buttons once synthesis ends,
 * and the share buttons read the last phrase from view tags that speakButtonClicked writes.
 */
package de.norretro.insult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HomeScreen extends Activity implements View.OnClickListener, TextToSpeech.OnInitListener, BillingProcessor.IBillingHandler {

    private final static String TAG = "org.sampledev";
    private static final String UTTERANCE_INDEX = "utteranceIndex";
    /**
     * Created in onCreate with this activity as init listener; usable only after onInit reports
     * SUCCESS, and stopped and shut down in onDestroy.
     */
    private TextToSpeech mTts;
    private AudioManager mAudioManager;
    private String mAppName;
    /**
     * True once the unlock product is owned; read from the billing processor in onCreate and set
     * in onProductPurchased; it lifts the phrase limit and keeps the buy button hidden.
     */
    private boolean mUnlockPurchased = false;
    /**
     * Number of phrases usable without the unlock; zero, or a value not below the array size,
     * turns the limit off in getUtterance.
     */
    private int mFreeUtterances;
    private ShareActionProvider mShareActionProvider;
    /**
     * Absolute path of recording.wav under getFilesDir(); synthesizeToFile overwrites it on every
     * speak, and the audio share builds a content URI for the same file.
     */
    private String mFileName;
    private FirebaseAnalytics mFirebaseAnalytics;

    BillingProcessor bp;
    private String productId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_home_secreen);

        // Initialization is asynchronous: nothing can be spoken until onInit is called back.
        mTts = new TextToSpeech(this, this);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mAppName = getResources().getString(R.string.ga_app_name);

        mFreeUtterances = getResources().getInteger(R.integer.free_utterances);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFileName = getFilesDir().getPath() + "/recording.wav";

        findViewById(R.id.speak_button).setOnClickListener(this);
        findViewById(R.id.buy_more_button).setOnClickListener(this);
        findViewById(R.id.share_text_button).setOnClickListener(this);
        findViewById(R.id.share_audio_button).setOnClickListener(this);
        findViewById(R.id.installTTS).setOnClickListener(this);

        int appOpenCounter = AppUtils.getInstance(this).incrementAppOpenCounter();

        // Example: counter values 3, 6, 9 pass this check, so the nag dialog appears on every
        // third app open.
        if (appOpenCounter % 3 == 0) {
            NagDialog nagger = new NagDialog();
            nagger.show(getFragmentManager(), "dialog");
        }

        // Single product id used for the ownership check, buy() and consume().
        productId = "org.sampledev.unlock";
        // the licence key is split across several string resources
        String licenceKey = getText(R.string.KEY1).toString() +
                getText(R.string.KEY2).toString() +
                getText(R.string.KEY3).toString() +
                getText(R.string.KEY4).toString() +
                getText(R.string.KEY5).toString() +
                getText(R.string.KEY6).toString();

        bp = new BillingProcessor(getApplicationContext(), licenceKey, this);
        // Only the ownership known at creation; a later purchase updates the flag through
        // onProductPurchased.
        mUnlockPurchased = bp.isPurchased(productId);

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        mUnlockPurchased = true;
        showToast(getResources().getString(R.string.buy_more_success));

        int appOpens = AppUtils.getInstance(this).getAppOpenCounter();
        AppUtils.getInstance(getParent()).sendAnalyticsEvent("purchase", mAppName, Integer.toString(appOpens));

        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putCustomAttribute("AppOpens", appOpens));

        // The buy button stays hidden for the rest of this activity's life once the unlock is
        // bought.
        findViewById(R.id.buy_more_button).setVisibility(View.INVISIBLE);
        // Storing mFreeUtterances as the next index makes the first phrase after unlocking the
        // first one that was locked; e.g. with 3 free phrases the next speak plays entry 3 of the
        // full array.
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(UTTERANCE_INDEX, mFreeUtterances);
        editor.commit();

        Bundle params = new Bundle();
        params.putInt("app_opens", appOpens);
        mFirebaseAnalytics.logEvent("ecommerce_purchase", params);
    }
    @Override
    public void onPurchaseHistoryRestored() {
        Log.d(TAG, "onPurchaseHistoryRestored");
        // Only logs owned items; mUnlockPurchased is not changed here.
        for(String sku : bp.listOwnedProducts())
            Log.i(TAG, "Owned Managed Product: " + sku);
        for(String sku : bp.listOwnedSubscriptions())
            Log.i(TAG, "Owned Subscription: " + sku);

    }
    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }
    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "onBillingInitialized");
    }
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    /*
     * Buy item without consuming, used for unlock, upgraides etc
     */
    public void buy() {
        // The purchase result comes back through onActivityResult, which hands it to the billing
        // processor first.
        Log.i(TAG, "Purchasing: " + productId);
        bp.purchase(this, productId);
    }

    /*
     * consume item, used to test purchase api
     */
    public void consume() {
        Log.i(TAG, "Consuming: " + productId);
        // Reached only from the debug_consume menu item, which onCreateOptionsMenu hides.
        bp.consumePurchase(productId);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the billing processor does not recognize fall through to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sends a screen-view hit on every start, using the app name as the screen name.
        Tracker t = ((UtteranceApp) getApplication()).getSynchronizedTracker();
        t.setScreenName(mAppName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onInit(int code) {
        if (code == TextToSpeech.SUCCESS) {

            int result;
            // Only the language code is compared: German and French devices get those voices, and
            // every other language falls back to English.
            String lang = Locale.getDefault().getLanguage();
            if            (lang.equals("de")) {
                result = mTts.setLanguage(Locale.GERMAN);
            }
            else if (lang.equals("fr")) {
                result = mTts.setLanguage(Locale.FRENCH);
            }
            else {
                result = mTts.setLanguage(Locale.ENGLISH);
            }
            // Missing or unsupported voice data launches the installer, yet the speak button is
            // still faded in below.
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
            fadeInOut(findViewById(R.id.speak_button), View.VISIBLE);
            // Queues 5 ms of silence with QUEUE_FLUSH, which drops anything already queued.
            mTts.playSilence(5, TextToSpeech.QUEUE_FLUSH, null);
        }

        else {
            // On init failure a notice is shown and the name input and call to action are hidden;
            // the speak button is faded in only in the success branch.
            TextView noTTStextView = (TextView) findViewById(R.id.noTTS);
            noTTStextView.setVisibility(TextView.VISIBLE);
            EditText nameField = (EditText) findViewById(R.id.name_field);
            nameField.setVisibility(EditText.INVISIBLE);
            TextView callToAction = (TextView) findViewById(R.id.call_to_action);
            callToAction.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Speak, buy and install are matched by id; every other clicked view goes to
        // shareButtonClicked, whose default case ignores unknown ids.
        if (v.getId() == R.id.installTTS) {
            installTTS();
            return;
        }
        if (v.getId() == R.id.speak_button) {
            speakButtonClicked();
            return;
        }
        if (v.getId() == R.id.buy_more_button) {
            BuyDialog buyDialog = new BuyDialog(this);
            buyDialog.show();
            return;
        }
        else {
            shareButtonClicked(v);
            return;
        }
    }
    private void installTTS() {
        AppUtils.getInstance(this).installApp("com.google.android.tts");
    }
    private void shareButtonClicked(View v) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setAction(Intent.ACTION_SEND);

        // Both tags are written by speakButtonClicked; only the text share button carries the
        // complete utterance, so completeUtterance is null for the audio button, where it is not
        // used.
        String completeUtterance = (String) v.getTag(R.id.COMPLETE_UTTERANCE_TAG);
        String namelessUtterance = (String) v.getTag(R.id.NAMELESS_UTTERANCE_TAG);

        // The nameless phrase is logged, so the entered name is not part of the share event.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, namelessUtterance);

        switch (v.getId()) {
            case (R.id.share_text_button): {
                AppUtils.getInstance(this).sendAnalyticsEvent("UX", "share_text", namelessUtterance);

                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);

                intent.putExtra(Intent.EXTRA_TEXT, completeUtterance);
                String shareSubject = getResources().getString(R.string.share_text_subject);
                intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getString(R.string.send_intent_chooser)));
                break;
            }

            case (R.id.share_audio_button): {
                AppUtils.getInstance(this).sendAnalyticsEvent("UX", "share_audio", namelessUtterance);
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "audio");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
                intent.setType("audio/wav");
                // Same file as mFileName, getFilesDir()/recording.wav, so this shares whatever the
                // last synthesizeToFile wrote.
                File recordingFile = new File(getFilesDir(), "recording.wav");
                Log.i(TAG, "Trying to share:" + recordingFile.toString());
                // The authority must match the FileProvider declared in the app manifest, or
                // getUriForFile throws IllegalArgumentException.
                String authority = getApplicationContext().getPackageName() + ".provider";
                Uri contentUri = FileProvider.getUriForFile(this, authority,  recordingFile);
                // Gives the receiving app temporary read access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(intent, getString(R.string.send_intent_chooser)));

                break;
            }
            default: {
                break;
            }
        }
    }

    private void speakButtonClicked() {

        Log.i(TAG, "Item Purchased? = " + mUnlockPurchased) ;

        // A volume below 4 only shows a warning; speaking still goes ahead.
        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 4) {
            Toast.makeText(this, getResources().getText(R.string.error_low_volume), Toast.LENGTH_SHORT).show();

        }

        // The name is trimmed, so a name of only spaces counts as empty and nothing is spoken.
        String enteredName = ((EditText) findViewById(R.id.name_field)).getText().toString().trim();
        if (enteredName.equals("")) {

            Toast.makeText(this, getResources().getText(R.string.error_no_name), Toast.LENGTH_SHORT).show();
        }
        else {
            // A tap while speech is still playing is ignored.
            if (mTts != null && !mTts.isSpeaking()) {
            String namelessUtterance = getUtterance();
            String utterance = enteredName + ", " + namelessUtterance;
            AppUtils.getInstance(this).sendAnalyticsEvent("UX", mAppName + "-name" , enteredName);

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, namelessUtterance);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            // The listener is replaced on every speak, so only one is active at a time.
            mTts.setOnUtteranceProgressListener(new myProgressListener());
            HashMap<String, String> ttsParams = new HashMap<String, String>();
            // The full spoken text doubles as the utterance ID, which onDone receives and shows as
            // the last-utterance text.
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utterance);
            Log.i(TAG, "Saving to :" + mFileName);
            // speak plays the phrase aloud with no parameters, then synthesizeToFile renders the
            // same text with the ID to mFileName, replacing the previous recording.
            mTts.speak(utterance, TextToSpeech.QUEUE_ADD, null);
            mTts.synthesizeToFile(utterance, ttsParams, mFileName);

            EditText myEditText = (EditText) findViewById(R.id.name_field);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the soft keyboard so the result area below is visible.
            imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);

            View lastUtterance = findViewById(R.id.last_utterance_layout);
            if (lastUtterance.getVisibility() == View.VISIBLE)
                fadeInOut(lastUtterance, View.INVISIBLE);
            View buyMore = findViewById(R.id.buy_more_button);
            if (buyMore.getVisibility() == View.VISIBLE)
                fadeInOut(buyMore, View.INVISIBLE);
            // The speak button stays hidden until onDone fades it back, which blocks repeat
            // presses during synthesis.
            fadeInOut(findViewById(R.id.speak_button), View.INVISIBLE);
            // Stores the phrases for shareButtonClicked, so sharing always uses the most recent
            // speak.
            findViewById(R.id.share_text_button).setTag(R.id.COMPLETE_UTTERANCE_TAG, utterance);
            findViewById(R.id.share_text_button).setTag(R.id.NAMELESS_UTTERANCE_TAG, namelessUtterance);
            findViewById(R.id.share_audio_button).setTag(R.id.NAMELESS_UTTERANCE_TAG, namelessUtterance);
            }
        }
    }
    private String getUtterance() {
        List<String> utterances;
        // Copied into an ArrayList; the subList below is a view of this copy.
        utterances = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.utterances)));
        // Free users only get the first mFreeUtterances:
        if (!mUnlockPurchased && mFreeUtterances > 0 && utterances.size() > mFreeUtterances) {
            utterances = utterances.subList(0, mFreeUtterances);
        }
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        // randomStart lies in 0 to size-1 because Math.random() is below 1; it is used only when
        // no index is stored or the stored one is out of range, e.g. a saved 7 with only 3 free
        // phrases.
        int randomStart = (int) Math.floor(Math.random() * utterances.size());
        int utteranceIndex = sharedPref.getInt(UTTERANCE_INDEX, randomStart);
        if (utteranceIndex >= utterances.size()) utteranceIndex = randomStart;
        // decode the base-64 encoded utterance from strings.xml
        byte[] data = Base64.decode(utterances.get(utteranceIndex), Base64.DEFAULT);
        String utterance = null;
        try {
            // If decoding fails, utterance stays null and null is returned.
            utterance = new String(data, "UTF-8");
            Log.d(TAG,"Decoded Utterance = " + utterance);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG,"Encoding Exception = " + utterance);
            e.printStackTrace();
        }

        // start from the beginning
        utteranceIndex++;
        // Wraps around: with 3 phrases, index 2 is used, becomes 3 and is reset to 0.
        if (utteranceIndex >= utterances.size()) utteranceIndex = 0;

        // save where we stopped
        SharedPreferences.Editor editor = sharedPref.edit();
        // commit writes synchronously, so the next call reads this index.
        editor.putInt(UTTERANCE_INDEX, utteranceIndex);
        editor.commit();

        return utterance;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mTts != null) {
            // stop cuts off speech in progress before shutdown frees the engine.
            mTts.stop();
            mTts.shutdown();
        }

       // Frees the billing processor together with the activity.
       if (bp != null) bp.release();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);

        mShareActionProvider = (ShareActionProvider) item.getActionProvider();

        // The action-bar share entry shares the app itself, using the intent from AppUtils.
        mShareActionProvider.setShareIntent(AppUtils.getInstance(this).getShareIntent());

        // Hides the debug item, so consume() can't be reached from the menu.
        menu.findItem(R.id.debug_consume).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about: {
                AppUtils.getInstance(this).showAbout(this);
                break;
            }

            case R.id.action_tts_settings: {
                PackageManager pm = getPackageManager();
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                // The installer is opened only if some activity resolves the intent; otherwise a
                // no-TTS toast is shown.
                ResolveInfo resolveInfo = pm.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo == null) {
                    Toast.makeText(this, getResources().getText(R.string.error_no_tts), Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(installIntent);
                }
                break;
            }

            case R.id.more_apps: {
                AppUtils.getInstance(this).moreApps("menu");
                break;
            }

            case R.id.debug_consume: {
                consume();
                break;
            }


            default:
                break;
        }
        // Returns true for every item, unhandled ones included.
        return true;
    }

    /**
     * Callbacks come on a text-to-speech thread; only onDone acts, and it switches to the UI
     * thread before touching views.
     */
    private class myProgressListener extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onError(String utteranceId) {
        }

        @Override
        public void onDone(final String utteranceId) {
            runOnUiThread(new Runnable() {
                public void run() {
                    TextView text = (TextView) findViewById(R.id.last_utterance_textview);
                    text.setText(utteranceId);
                    fadeInOut(findViewById(R.id.last_utterance_layout), View.VISIBLE);
                    fadeInOut(findViewById(R.id.speak_button), View.VISIBLE);
                    // The buy button returns only for users without the unlock when a free limit
                    // exists.
                    if (!mUnlockPurchased && mFreeUtterances > 0)
                    fadeInOut(findViewById(R.id.buy_more_button), View.VISIBLE);
                    final ScrollView scrollview = ((ScrollView) findViewById(R.id.scrollView));
                    // Posting defers the scroll until after the layout change from showing the
                    // result.
                    scrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            });
        }
    }

    /**
     * Any endState other than INVISIBLE, GONE included, is treated as a fade in. A fade out starts
     * the animation and then hides the view, and a fade in makes the view visible before animating
     * it so the animation can be seen.
     */
    private void fadeInOut(View v, int endState) {
        if (endState == View.INVISIBLE) {
            Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.fade_out);
            v.startAnimation(fadeOut);
            v.setVisibility(View.INVISIBLE);
        }
        else {
            Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.fade_in);
            v.setVisibility(View.VISIBLE);
            v.startAnimation(fadeIn);
        }
    }
}
