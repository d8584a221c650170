/*
 * Checks how HomeScreen finishes starting up for each text-to-speech outcome. start() builds the
 * screen. initTts then passes a status straight to the listener of the last engine created, so
 * every assertion before that call sees the layout while the engine is still pending.
 */
package de.norretro.insult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenStartTest extends HomeScreenTestBase {

    @Test
    public void startShowsLayoutCountsOpenAndFadesInSpeakButtonOnceTtsIsReady() {
        // English is reported as available here. The next test leaves it out, and the same
        // successful init then starts the voice-data installer.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        HomeScreen home = start();

        assertEquals(View.INVISIBLE, home.findViewById(R.id.speak_button).getVisibility());
        assertEquals(2, AppUtils.getInstance(home).getAppOpenCounter());
        assertTrue(home.getApplication() instanceof UtteranceApp);
        // The Tracker writes each hit to the Analytics log tag, so a screen view shows up there as
        // type=screenview.
        assertTrue(logged("Analytics", "type=screenview"));

        initTts(TextToSpeech.SUCCESS);
        assertEquals(View.VISIBLE, home.findViewById(R.id.speak_button).getVisibility());
        // No installer is launched because English is available.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void missingVoiceDataStartsTheInstaller() {
        HomeScreen home = start();
        initTts(TextToSpeech.SUCCESS);

        Intent installer = shadowOf(home).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, installer.getAction());
        assertEquals(View.VISIBLE, home.findViewById(R.id.speak_button).getVisibility());
    }

    @Test
    public void failedTtsShowsNoticeAndHidesNameInput() {
        HomeScreen home = start();
        initTts(TextToSpeech.ERROR);

        assertEquals(View.VISIBLE, home.findViewById(R.id.noTTS).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.name_field).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.call_to_action).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.speak_button).getVisibility());
    }
}
