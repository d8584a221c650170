package de.norretro.insult;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;

/**
 * Starts HomeScreen as the launcher does. AppUtils keeps the first context it is given for the
 * life of the process, so each test forgets that instance first and the new HomeScreen becomes it.
 */
public abstract class HomeScreenTestBase {

    @Before
    public void forgetAppUtils() throws Exception {
        Field instance = AppUtils.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowLog.clear();
    }

    protected HomeScreen start() {
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    protected void initTts(int status) {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(status);
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent inside the chooser that was started next. */
    protected static Intent chosen() {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }
}
