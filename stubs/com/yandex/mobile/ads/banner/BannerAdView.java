// Stand-in for the Yandex Mobile Ads SDK (an ad service that cannot be had here): only the members the app calls, no network.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;

/** A banner slot usable in XML layouts; it shows nothing. */
public class BannerAdView extends View {

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
