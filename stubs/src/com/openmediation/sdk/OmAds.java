package com.openmediation.sdk;

import android.app.Activity;

/**
 * Stand-in for the OpenMediation ad SDK, which no registry serves. It shows no ads: the screens'
 * lifecycle calls reach it and do nothing.
 */
public class OmAds {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
