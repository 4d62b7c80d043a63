/*
 * Stand-in for the Appodeal ad SDK, which can't be had here. It shows no ads and reaches no
 * server: each call is written to android.util.Log under "Appodeal" with the ad types asked for.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

public class Appodeal {

    public static void initialize(Activity activity, String appKey, int adTypes) {
        Log.i("Appodeal", "initialize " + activity.getLocalClassName() + " " + appKey + " " + adTypes);
    }

    public static void show(Activity activity, int adTypes) {
        Log.i("Appodeal", "show " + activity.getLocalClassName() + " " + adTypes);
    }

    public static void onResume(Activity activity, int adTypes) {
        Log.i("Appodeal", "onResume " + activity.getLocalClassName() + " " + adTypes);
    }
}
