/*
 * Gathers app-wide actions behind one lazily created instance: opening the store page to rate or
 * install, sharing the store link through a chooser or to Facebook, sending feedback email,
 * showing the about dialog, and reading or writing private shared preferences. Most user actions
 * first log an analytics event through a tracker obtained from the inherited
 * getSynchronizedTracker. The context, package name, app name, share intent and preferences are
 * fixed in the constructor from the context passed to the first getInstance call.
 */
package de.norretro.insult;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Debug;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.util.List;

public class AppUtils extends UtteranceApp {
    private static AppUtils ourInstance = null;
    /**
     * Static, and assigned only in the constructor, which getInstance lets run once.
     */
    private static Context mContext;
    private String mPackageName;
    private Intent mShareIntent;
    private String mAppName;
    private SharedPreferences mSharedPreferences;
    private final static String APP_OPEN_COUNTER = "appOpenCounter";

    private AppUtils(Context callingContext) {
        mContext = callingContext;
        mPackageName = mContext.getPackageName();
        mAppName = mContext.getResources().getString(R.string.app_name);
        // Built once here, used by shareApp and returned by getShareIntent, so changes made to the
        // object returned by getShareIntent affect later shares.
        mShareIntent = new Intent();
        mShareIntent.setAction(Intent.ACTION_SEND);
        String shareAppURL = "https://play.google.com/store/apps/details?id=" + mPackageName;
        mShareIntent.putExtra(Intent.EXTRA_TEXT, shareAppURL);
        mShareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.share_text));
        mShareIntent.setType("text/plain");
        // The preferences file is named after the app name string and is private to this app.
        mSharedPreferences = mContext.getSharedPreferences(mAppName, Context.MODE_PRIVATE);
    }

    public static AppUtils getInstance(Context callingContext) {
        // Later calls ignore their context argument and return the first instance.
        if (ourInstance == null) {
            ourInstance = new AppUtils(callingContext);
        }
        return ourInstance;
    }

    public void rateApp(String label) {
        sendAnalyticsEvent("UX", "rateApp", label);
        Intent market = new Intent(Intent.ACTION_VIEW);
        String rateAppURL = "market://details?id=" + mPackageName;
        market.setData(Uri.parse(rateAppURL));
        // If no app handles the market scheme, startActivity throws ActivityNotFoundException; it
        // is only logged, so the tap does nothing visible.
        try {
            mContext.startActivity(market);
        } catch (ActivityNotFoundException ex) {
            Log.i(mContext.getPackageName(), "Google not installed");
        }
    }

    public void shareApp(String label) {
        sendAnalyticsEvent("UX", "shareApp", label);
        // Wrapped in a chooser so the user picks the target app even if one is set as default.
        mContext.startActivity(Intent.createChooser(mShareIntent, mContext.getString(R.string.send_intent_chooser)));
    }

    public void openWebsite() {
        sendAnalyticsEvent("UX", "Goto Website", null);
        Intent gotoWebsite = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example"));
        mContext.startActivity(gotoWebsite);
    }

    public void moreApps(String label) {
        sendAnalyticsEvent("UX", "moreApps", label);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=pub:\"Example+Developer\""));
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            sendAnalyticsEvent("ERROR", "Google play not installed", null);
        }
    }

    public void shareToFacebook() {
        sendAnalyticsEvent("UX", "Share to Facebook", null);
        String urlToShare = "https://play.google.com/store/apps/details?id=" + mPackageName;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

        boolean facebookAppFound = false;
        // Lists activities that accept a plain-text send; the first whose lower-cased package name
        // starts with the Facebook app package is targeted directly.
        List<ResolveInfo> matches = mContext.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                intent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }
        // With no match, the send intent is dropped and the store link is opened through the web
        // sharer URL in whatever handles the view action.
        if (!facebookAppFound) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }

        mContext.startActivity(intent);
    }

    public void installApp(String packageID) {
        sendAnalyticsEvent("UX", "rateApp", null);
        Intent market = new Intent(Intent.ACTION_VIEW);
        String rateAppURL = "market://details?id=" + packageID;
        market.setData(Uri.parse(rateAppURL));
        try {
            mContext.startActivity(market);
        } catch (ActivityNotFoundException ex) {
            Log.i(mContext.getPackageName(), "Google not installed");
        }
    }

    public void sendEmail() {
        Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        sendEmailIntent.setType("message/rfc822");
        sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@appmaker.example"});
        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + mAppName);
        sendEmailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(Intent.createChooser(sendEmailIntent, mContext.getString(R.string.send_intent_chooser)));
    }

    public void showAbout(Activity activity) {
        sendAnalyticsEvent("UX", "aboutScreen", null);
        // The dialog uses the given activity as its context, not the stored one.
        AboutDialog about = new AboutDialog(activity);
        about.show();
    }

    /**
     * Sends an Analytics event
     *
     * @param category The Event Category (e.g. Button Click)
     * @param action   The Event Action (e.g. Clicked Play Button)
     * @param label    The Event Label
     */
    public void sendAnalyticsEvent(String category, String action, String label) {
        // Get tracker.
        Tracker t = getSynchronizedTracker();
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * Returns the same intent object held by this instance, not a copy.
     */
    public Intent getShareIntent() {
        return mShareIntent;
    }

    private boolean isAppInstalled(String uri) {
        PackageManager packageManager = mContext.getPackageManager();
        boolean app_installed = false;
        try {
            // The lookup succeeds only if the package exists; NameNotFoundException leaves the
            // result false.
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return app_installed;
    }

    public int incrementAppOpenCounter() {
        // The default of 1 means a fresh install reads 1, stores 2 and returns 1, so the result is
        // the count before this call's increment.
        int appOpenCounter = mSharedPreferences.getInt(APP_OPEN_COUNTER, 1);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(APP_OPEN_COUNTER, (appOpenCounter + 1));
        // commit writes synchronously, so the new count is stored before returning.
        editor.commit();
        Log.i(mAppName, "App has been opened " + appOpenCounter + " times");
        return appOpenCounter;
    }

    public int getAppOpenCounter() {
        // Reads the value the next incrementAppOpenCounter call will return, starting at 1 when
        // nothing is stored.
        return mSharedPreferences.getInt(APP_OPEN_COUNTER, 1);
    }

    public String getSharedPrefString(String key) {
        // Null when the key has not been stored.
        return mSharedPreferences.getString(key, null);
    }

    public void setSharedPrefString(String key, String stringValue) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, stringValue);
        editor.commit();
    }

    public String getVersionName() {
        String versionName = "";
        try {
            // If the package lookup fails, the error is logged and the initial value is returned.
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(mContext.getPackageName(), e.getMessage());
        }
        return versionName;
    }


    public static void logHeap() {
        // Native heap byte counts are divided by 1048576 to give megabytes, so 3145728 bytes
        // becomes 3.00.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / 1048576.0;
        Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
        DecimalFormat df = new DecimalFormat();
        // Setting both limits to 2 forces exactly two decimals, so 1.5 prints as 1.50.
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.d("HeapLogging", "debug. =================================");
        Log.d("HeapLogging", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
        // Runtime figures for the Java heap are reported the same way, as allocated of maximum
        // with free in brackets.
        Log.d("HeapLogging", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
    }


}
