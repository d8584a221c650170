/*
 * Stand-in for the crash-reporting SDK's checkout event.
 */
package com.crashlytics.android.answers;

public class StartCheckoutEvent {
}
