/*
 * Covers the options menu, the About and buy dialogs, the nag dialog on repeated starts, and
 * AppUtils' sharing, store and preference helpers. Each case reads back what was launched:
 * nextStarted takes the next intent from the application's queue, chosen unwraps one from a
 * chooser, and installActivity lets code that first looks for a handler find one.
 */
package de.norretro.insult;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.speech.tts.TextToSpeech;
import android.widget.ActivityChooserModel;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MenuNagAppUtilsTest extends HomeScreenTestBase {

    /**
     * Store search for the publisher's apps; both the About dialog's more-apps button and the
     * more_apps menu item open it.
     */
    private static final Uri STORE_SEARCH = Uri.parse("market://search?q=pub:\"Example+Developer\"");
    /**
     * Store page link of the app; the menu share item, the nag dialog and both share-to-app paths
     * all carry this text.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=de.norretro.compliment";

    /**
     * Adds one resolvable activity for intents matching handled, named after the package, so later
     * checks for a handler succeed.
     */
    private static void installActivity(HomeScreen home, Intent handled, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(handled, info);
    }

    @Test
    public void shareItemSharesTheStoreLinkAndDebugItemIsHidden() {
        HomeScreen home = start();
        // The action bar's menu was built by start(); this builds another one the same way.
        Menu menu = new Toolbar(home).getMenu();
        home.onCreateOptionsMenu(menu);

        assertTrue(menu.findItem(R.id.menu_item_share).getActionProvider() instanceof ShareActionProvider);
        assertFalse(menu.findItem(R.id.debug_consume).isVisible());
        // ShareActionProvider keeps its intent in the chooser model of its history file, so
        // reading that model shows what the share item will send.
        Intent share = ActivityChooserModel.get(home, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(home.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutShowsVersionAndOffersMailAndMoreApps() {
        HomeScreen home = start();
        shadowOf(home).clickMenuItem(R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();

        assertTrue(about instanceof AboutDialog);
        assertEquals("Compliment", shadowOf(about).getTitle());
        // The version text is v, then the version name, then a number in parentheses;
        // websitePrefsVersionAndHeapLog checks that the name alone is 23.
        assertEquals("v23 (230)", ((TextView) about.findViewById(R.id.version_string)).getText().toString());
        about.findViewById(R.id.sendMail_button).performClick();
        Intent mail = chosen();
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@appmaker.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback for Compliment", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        about.findViewById(R.id.moreApps_button).performClick();
        assertEquals(STORE_SEARCH, nextStarted().getData());
    }

    /** Opens a dialog on a screen, closes both and returns a weak reference to that screen. */
    private WeakReference<HomeScreen> dialogOnClosedScreen(Consumer<HomeScreen> open) throws Exception {
        // Called again here because this helper runs twice in one test, and AppUtils would
        // otherwise keep the screen from the first call.
        forgetAppUtils();
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        open.accept(controller.get());
        ShadowDialog.getLatestDialog().dismiss();
        controller.pause().stop().destroy();
        // The host keeps every dialog it has shown.
        ShadowDialog.reset();
        return new WeakReference<>(controller.get());
    }

    @Test
    public void aboutAndBuyDialogsLetTheirScreenGoOnceClosed() throws Exception {
        WeakReference<HomeScreen> about = dialogOnClosedScreen(h -> shadowOf(h).clickMenuItem(R.id.action_about));
        WeakReference<HomeScreen> buy = dialogOnClosedScreen(h -> h.findViewById(R.id.buy_more_button).performClick());
        // Clearing AppUtils and starting a new screen moves its static instance away from the last
        // closed screen, which it would otherwise still hold.
        forgetAppUtils();
        start();
        // System.gc is only a request, so it is retried up to 20 times, 50 ms apart (about one
        // second in all), stopping once both references are cleared.
        for (int i = 0; i < 20 && (about.get() != null || buy.get() != null); i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(about.get());
        assertNull(buy.get());
    }

    @Test
    public void ttsSettingsOpensInstallerOnlyWhenOneResolves() {
        HomeScreen home = start();
        // With no activity registered for the installer action, the menu item shows the no-TTS
        // toast and launches nothing.
        shadowOf(home).clickMenuItem(R.id.action_tts_settings);
        assertEquals(home.getString(R.string.error_no_tts), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        installActivity(home, new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), "com.example.tts");
        shadowOf(home).clickMenuItem(R.id.action_tts_settings);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, nextStarted().getAction());
    }

    @Test
    public void moreAppsOpensTheStoreSearch() {
        HomeScreen home = start();
        shadowOf(home).clickMenuItem(R.id.more_apps);

        assertEquals(STORE_SEARCH, nextStarted().getData());
    }

    @Test
    public void nagDialogShowsOnTheThirdOpenAndItsItemsRateAndShare() {
        // The base resets AppUtils only before the test, so these three starts share one AppUtils
        // instance: no nag after two starts, one after the third.
        start();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start();
        AlertDialog nag = ShadowAlertDialog.getLatestAlertDialog();

        String title = shadowOf(nag).getTitle().toString();
        assertTrue(Arrays.asList(RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.nag_titles)).contains(title));
        // Item 0 rates the app on its store page; item 1 shares the store link through a chooser.
        assertEquals(2, shadowOf(nag).getItems().length);
        shadowOf(nag).clickOnItem(0);
        assertEquals(Uri.parse("market://details?id=de.norretro.compliment"), nextStarted().getData());
        // The event hit is logged as a map, so both category=gotLove-en and action= followed by
        // the shown title appear under the Analytics tag.
        assertTrue(logged("Analytics", "category=gotLove-en") && logged("Analytics", "action=" + title));
        shadowOf(nag).clickOnItem(1);
        assertEquals(STORE_LINK, chosen().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareToFacebookUsesTheAppWhenInstalledElseTheWebSharer() {
        HomeScreen home = start();
        AppUtils utils = AppUtils.getInstance(home);
        utils.shareToFacebook();
        // With no app to share to, the web sharer opens with the store link appended as the u
        // parameter.
        assertEquals(Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + STORE_LINK), nextStarted().getData());

        // Registers a text/plain send handler in that app's package, which makes shareToFacebook
        // aim its intent at it instead.
        installActivity(home, new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.facebook.katana");
        utils.shareToFacebook();
        Intent shared = nextStarted();
        assertEquals("com.facebook.katana", shared.getPackage());
        assertEquals(STORE_LINK, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void websitePrefsVersionAndHeapLog() {
        AppUtils utils = AppUtils.getInstance(start());
        utils.openWebsite();
        assertEquals(Uri.parse("http://www.appmaker.example"), nextStarted().getData());

        assertNull(utils.getSharedPrefString("greeting"));
        utils.setSharedPrefString("greeting", "hello");
        assertEquals("hello", utils.getSharedPrefString("greeting"));
        assertEquals("23", utils.getVersionName());
        // logHeap is static and writes a line containing MB free to the HeapLogging tag.
        AppUtils.logHeap();
        assertTrue(logged("HeapLogging", "MB free"));
    }
}
