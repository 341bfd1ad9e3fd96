package listeners;

import android.view.View;

/**
 * Receives taps on quiz answers, with the answer position and the tapped view.
 */
public interface OnAnswerClickListener {
    void onAnswerClick(int position, View view);
}
