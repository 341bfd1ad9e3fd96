package utils;

import android.app.Activity;
import android.content.Context;

import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.interstitial.InterstitialAd;

/**
 * One per app. Loads banners and keeps an interstitial loaded for the current activity.
 */
public class AdManager {
    private static final String INTERSTITIAL_AD_UNIT_ID = "R-M-XXXXXXX-X";

    private static AdManager instance;

    private InterstitialAd interstitialAd;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadBanner(BannerAdView bannerAdView) {
        if (bannerAdView != null) {
            bannerAdView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Loads an interstitial for the activity, so showInterstitial can show one later.
     */
    public void loadInterstitial(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial if one has loaded; otherwise does nothing.
     */
    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public void onResume(Activity activity) {
        loadInterstitial(activity);
    }
}
