package base;

import android.app.ActionBar;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import ru.chop6fri.R;

/**
 * Common parent of the screens. It sets the title and back arrow of the platform action bar,
 * switches the shared loading and empty views, and receives the answers of ConfirmDialogFragment.
 */
public class BaseActivity extends FragmentActivity {
    private String toolbarTitle;
    private boolean backButtonEnabled = false;
    private View loadingView;
    private View noDataView;

    public void setToolbarTitle(String title) {
        this.toolbarTitle = title;
    }

    public void enableBackButton(boolean enabled) {
        this.backButtonEnabled = enabled;
    }

    /**
     * Applies the stored title and back arrow. Without an action bar in the theme it does nothing.
     */
    public void initToolbar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        if (toolbarTitle != null) {
            actionBar.setTitle(toolbarTitle);
        }
        actionBar.setDisplayHomeAsUpEnabled(backButtonEnabled);
    }

    /**
     * Finds the loading and empty views of the current layout. Either may be absent.
     */
    public void initLoader() {
        loadingView = findViewById(R.id.loadingView);
        noDataView = findViewById(R.id.noDataView);
    }

    public void showLoader() {
        setVisible(loadingView, true);
        setVisible(noDataView, false);
    }

    public void hideLoader() {
        setVisible(loadingView, false);
    }

    public void showEmptyView() {
        setVisible(loadingView, false);
        setVisible(noDataView, true);
    }

    /**
     * Called by ConfirmDialogFragment with the button pressed and the tag given to newInstance.
     */
    public void onDialogResult(Boolean result, String tag) {
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
