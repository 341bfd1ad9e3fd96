package utils;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets up a WebView so pages run their scripts and links open inside the view, and loads urls
 * into it.
 */
public class WebViewHelper {
    private final WebView webView;
    private final Activity activity;

    public WebViewHelper(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public void configure() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain client keeps link navigation inside this view instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
    }

    public void load(String url) {
        webView.loadUrl(url);
    }
}
