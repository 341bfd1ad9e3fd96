// Stand-in for the Yandex Mobile Ads SDK (an ad service that cannot be had here): only the members the app calls, no network.
package com.yandex.mobile.ads.common;

/** An ad request; it carries nothing. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
