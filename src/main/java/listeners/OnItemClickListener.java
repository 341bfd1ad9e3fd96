package listeners;

import android.view.View;

/**
 * Receives taps on list rows, with the row position and the tapped view.
 */
public interface OnItemClickListener {
    void onItemClick(int position, View view);
}
