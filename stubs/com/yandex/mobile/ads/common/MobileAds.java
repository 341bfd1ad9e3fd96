// Stand-in for the Yandex Mobile Ads SDK (an ad service that cannot be had here): only the members the app calls, no network.
package com.yandex.mobile.ads.common;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /** Reports completion at once. */
    public static void initialize(Context context, InitializationListener listener) {
        if (listener != null) {
            listener.onInitializationCompleted();
        }
    }
}
