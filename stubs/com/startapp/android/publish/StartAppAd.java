/*
 * Stand-in for the StartApp ad SDK, which can't be had here: it shows no ads and lets the app's
 * own code run. Only the members that MainActivity calls.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    /** Shows no splash ad. */
    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
    }

    /** Shows no exit ad; the caller finishes the activity itself. */
    public static void onBackPressed(Activity activity) {
    }
}
