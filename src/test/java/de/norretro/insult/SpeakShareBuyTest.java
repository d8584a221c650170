/*
 * Drives the speak, share, install and buy controls of a HomeScreen whose engine is ready and
 * whose phrase position starts at 0. Each test goes through speak(), which waits until the screen
 * has handled the finished synthesis. phrase() strips the name, so the tests can compare phrases
 * and follow their order from the free ones to the unlocked ones.
 */
package de.norretro.insult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SpeakShareBuyTest extends HomeScreenTestBase {

    private HomeScreen home;
    private TextToSpeech tts;

    @Before
    public void startReadyToSpeak() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        home = start();
        initTts(TextToSpeech.SUCCESS);
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Sets the stored phrase position back to 0 with a synchronous commit, so the first speak
        // in each test gives the first phrase.
        home.getPreferences(Context.MODE_PRIVATE).edit().putInt("utteranceIndex", 0).commit();
    }

    /** Clicks speak, then reports the synthesis done from another thread, as the engine does. */
    private String speak(String name) throws InterruptedException {
        ((EditText) home.findViewById(R.id.name_field)).setText(name);
        home.findViewById(R.id.speak_button).performClick();
        // This is null when the screen has set no progress listener, and the callback is then
        // skipped.
        UtteranceProgressListener listener = shadowOf(tts).getUtteranceProgressListener();
        if (listener != null) {
            Thread engine = new Thread(() -> listener.onDone(shadowOf(tts).getLastSynthesizeToFileText()));
            engine.start();
            // Joining makes sure the callback has finished before the main looper is drained.
            engine.join();
        }
        // Runs whatever the callback posted to the main thread, so the views read next are up to
        // date.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) home.findViewById(R.id.last_utterance_textview)).getText().toString();
    }

    private String phrase() throws InterruptedException {
        // Cuts the name prefix of length 6: for "Anna, X" it returns "X".
        return speak("Anna").substring("Anna, ".length());
    }

    @Test
    public void speakSaysNameAndPhraseSavesWavAndBringsButtonsBack() throws Exception {
        String shown = speak("Anna");

        // A length above 6 means a phrase follows the name and its separator.
        assertTrue(shown.startsWith("Anna, ") && shown.length() > 6);
        assertEquals(shown, shadowOf(tts).getLastSpokenText());
        // Canonical files are compared, so a relative or symlinked files directory still matches.
        assertEquals(new File(home.getFilesDir(), "recording.wav").getCanonicalFile(),
                shadowOf(tts).getLastSynthesizeToFile().getCanonicalFile());
        assertTrue(new File(home.getFilesDir(), "recording.wav").exists());
        assertEquals(View.VISIBLE, home.findViewById(R.id.last_utterance_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.speak_button).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.buy_more_button).getVisibility());
    }

    @Test
    public void phrasesComeInOrderAndWrapWithinTheFreeOnes() throws Exception {
        List<String> phrases = Arrays.asList(phrase(), phrase(), phrase(), phrase());

        // Positions run 0, 1, 2 and back to 0, so the three free phrases differ and the fourth
        // repeats the first.
        assertEquals(3, phrases.subList(0, 3).stream().distinct().count());
        assertEquals(phrases.get(0), phrases.get(3));
    }

    @Test
    public void blankNameShowsErrorAndSpeaksNothing() throws Exception {
        // A name of spaces only counts as blank.
        speak("   ");

        assertEquals(home.getString(R.string.error_no_name), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void lowVolumeWarnsAndStillSpeaks() throws Exception {
        // Volume 3 on the music stream is low enough for the warning, yet the utterance is still
        // spoken.
        home.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        String shown = speak("Anna");

        // showedToast searches every toast shown, so the warning counts even if another toast
        // followed it.
        assertTrue(ShadowToast.showedToast(home.getString(R.string.error_low_volume)));
        assertEquals(shown, shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void shareTextSendsNameAndPhraseWithSubject() throws Exception {
        String shown = speak("Anna");
        home.findViewById(R.id.share_text_button).performClick();

        Intent shared = chosen();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        assertEquals(shown, shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(home.getString(R.string.share_text_subject), shared.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareAudioSendsTheRecordingThroughTheFileProvider() throws Exception {
        speak("Anna");
        home.findViewById(R.id.share_audio_button).performClick();

        Intent shared = chosen();
        assertEquals("audio/wav", shared.getType());
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("de.norretro.compliment.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/recording.wav"));
        // The read-URI grant lets the receiving app open the content URI of the recording.
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void installTtsOpensTheStorePageOfGoogleTts() throws Exception {
        home.findViewById(R.id.installTTS).performClick();

        assertEquals(Uri.parse("market://details?id=com.google.android.tts"),
                shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void buyAsksBillingWhichAnswersUnpaid() throws Exception {
        home.findViewById(R.id.buy_more_button).performClick();
        Dialog buyDialog = ShadowDialog.getLatestDialog();
        assertTrue(buyDialog instanceof BuyDialog);
        // BillingProcessor here refuses: it logs the refused purchase and reports error code 3 to
        // the screen's billing handler.
        buyDialog.findViewById(R.id.in_app_purchase_button).performClick();

        assertFalse(buyDialog.isShowing());
        assertTrue(logged("BillingProcessor", "purchase of org.sampledev.unlock refused"));
        // The billing error shows no toast.
        assertNull(ShadowToast.getLatestToast());
        phrase();
        phrase();
        phrase();
        assertEquals(View.VISIBLE, home.findViewById(R.id.buy_more_button).getVisibility());
        // After three phrases from 0, the stored position is back at 0, so the refused purchase
        // unlocked nothing.
        assertEquals(0, home.getPreferences(Context.MODE_PRIVATE).getInt("utteranceIndex", -1));
    }

    @Test
    public void completedPurchaseUnlocksFromTheFirstLockedPhrase() throws Exception {
        List<String> free = Arrays.asList(phrase(), phrase(), phrase());
        // Called directly because this BillingProcessor never reports a purchase.
        home.onProductPurchased("org.sampledev.unlock", null);

        assertEquals(home.getString(R.string.buy_more_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.buy_more_button).getVisibility());
        String fourth = phrase();
        String fifth = phrase();
        assertFalse(free.contains(fourth) || free.contains(fifth));
        assertNotEquals(fourth, fifth);
        // The unlock adds two phrases: positions 3 and 4 come next, then the position returns to
        // 0, so the sixth phrase is the first free one again.
        assertEquals(free.get(0), phrase());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.buy_more_button).getVisibility());
    }
}
