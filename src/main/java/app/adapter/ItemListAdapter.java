/*
 * Lists plain strings, rendered from HTML, each beside a numbered badge whose circular background
 * is picked at random from four drawables on every bind. onCreateViewHolder builds a holder around
 * the row layout and whatever listener is set at that moment. A tap on the row's container reports
 * the row position to that listener. The listener must be set before holders are created to reach
 * them.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Random;

import ru.chop6fri.R;
import listeners.OnItemClickListener;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {
    private final ArrayList<String> items;
    private final Context context;
    private final Activity activity;
    private OnItemClickListener listener;

    public ItemListAdapter(Context context, Activity activity, ArrayList<String> items) {
        this.context = context;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder listHolder, int position) {
        // position must be below items.size(). The RecyclerView keeps it there because it asks
        // getItemCount first.
        String item = items.get(position);

        listHolder.titleView.setText(HtmlCompat.fromHtml(item, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // The badge shows the 1-based position: position 0 shows "1" and position 9 shows "10". It
        // follows the row, not the string.
        listHolder.tagView.setText(String.valueOf(position + 1));

        // nextInt(4) + 1 yields 1 to 4, which matches the four cases, so a background is always
        // set. It is chosen again on each rebind, so a row's badge color can change.
        Random rand = new Random();
        int randomNum = rand.nextInt(4) + 1;
        switch (randomNum) {
            case 1:
                listHolder.tagView.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_blue));
                break;
            case 2:
                listHolder.tagView.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_red));
                break;
            case 3:
                listHolder.tagView.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_orange));
                break;
            case 4:
                listHolder.tagView.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_deep_blue));
                break;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_item_recycler, viewGroup, false);
        return new ItemViewHolder(view, viewType, listener);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != items ? items.size() : 0);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final OnItemClickListener listener;

        private final TextView tagView;
        private final TextView titleView;

        private final RelativeLayout container;

        public ItemViewHolder(View view, int viewType, OnItemClickListener listener) {
            super(view);
            this.listener = listener;
            this.tagView = view.findViewById(R.id.item_tag);
            this.titleView = view.findViewById(R.id.item_title);
            this.container = view.findViewById(R.id.lyt_container);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when no listener was supplied before the holder was built. The
            // reported position comes from the last layout pass.
            if (null != listener) {
                listener.onItemClick(getLayoutPosition(), v);
            }
        }
    }
}
