/*
 * Stand-in for the YandexMetrica analytics SDK, which can't be had here. It sends
 * nothing: each call is written to android.util.Log under "YandexMetrica" with its arguments.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class YandexMetrica {

    public static void activate(Context context, String apiKey) {
        Log.i("YandexMetrica", "activate " + context.getPackageName() + " " + apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i("YandexMetrica", "enableActivityAutoTracking " + application.getPackageName());
    }

    public static void reportEvent(String eventName) {
        Log.i("YandexMetrica", "reportEvent " + eventName);
    }
}
