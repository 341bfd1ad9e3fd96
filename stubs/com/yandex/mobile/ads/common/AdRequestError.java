// Stand-in for the Yandex Mobile Ads SDK (an ad service that cannot be had here): only the members the app calls, no network.
package com.yandex.mobile.ads.common;

/** The failure passed to onAdFailedToLoad; the stand-in never fails. */
public class AdRequestError {
}
