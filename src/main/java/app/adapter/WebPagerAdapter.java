/*
 * Pages through a list of URLs, inflating each page with a WebView that WebViewHelper configures
 * and loads. instantiateItem creates the page, adds it to the container and returns the page view
 * itself as the page key. isViewFromObject then matches that key by equality, and destroyItem
 * removes it. The WebView, the helper and the loading and no-data views are held in fields that
 * each instantiateItem overwrites. So showLoading and hideStatusViews act on the most recently
 * created page, which need not be the one on screen.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import ru.chop6fri.R;
import utils.WebViewHelper;

public class WebPagerAdapter extends PagerAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<String> urls;
    private WebViewHelper webViewHelper;
    private WebView webView;
    private LinearLayout loadingView;
    private LinearLayout noDataView;

    public WebPagerAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = inflater.inflate(R.layout.item_view_pager, container, false);

        loadingView = pageView.findViewById(R.id.loadingView);
        noDataView = pageView.findViewById(R.id.noDataView);

        webView = pageView.findViewById(R.id.web_view);
        // The cast requires the constructor's context to be an Activity; any other Context throws
        // ClassCastException here.
        webViewHelper = new WebViewHelper(webView, (Activity) context);
        webViewHelper.configure();

        // The loading view is shown before load is called and hidden as soon as load returns,
        // within the same call.
        showLoading();
        webViewHelper.load(urls.get(position));
        hideStatusViews();

        container.addView(pageView);

        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // Because instantiateItem returns the page view as its key, a view matches only its own
        // key.
        return v.equals(obj);
    }

    /**
     * The null checks cover calls made before any page has been instantiated.
     */
    public void hideStatusViews() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }
}
