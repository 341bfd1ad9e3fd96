/*
 * Shows NotificationItem objects as rows with a title and a subtitle. A title is bold when its
 * item is unread and normal otherwise. The click listener is passed to each holder when it is
 * created, and the holder registers itself on the whole row view, so a tap anywhere in the row
 * reaches the listener with the row's layout position. The listener must be set before holders are
 * created.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.chop6fri.R;
import listeners.OnItemClickListener;
import model.NotificationItem;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private final ArrayList<NotificationItem> items;
    private final Context context;
    private OnItemClickListener listener;

    public NotificationAdapter(Context context, ArrayList<NotificationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder listHolder, int position) {
        // Both texts are read from the item at the bound position.
        String title = items.get(position).getTitle();
        String subTitle = items.get(position).getSubTitle();

        // With a null title the row still gets this item's texts, so a recycled holder keeps none of
        // its previous ones.
        if (title != null) {
            // The typeface is set explicitly on each bind with a title, bold or normal, so a
            // holder reused from an unread row returns to normal here.
            listHolder.titleView.setTypeface(null, items.get(position).isUnread() ? Typeface.BOLD : Typeface.NORMAL);
            listHolder.titleView.setText(title);
            listHolder.subTitleView.setText(subTitle);
        } else {
            listHolder.titleView.setText(null);
            listHolder.subTitleView.setText(subTitle);
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notification, viewGroup, false);
        // The holder copies the listener now, so a later setListener does not reach it.
        return new NotificationViewHolder(view, viewType, listener);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Here items must be non-null, since size() is called on it directly.
        return items.size();
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final TextView subTitleView;
        private final ImageView iconView;

        private final OnItemClickListener listener;

        public NotificationViewHolder(View view, int viewType, OnItemClickListener listener) {
            super(view);
            this.listener = listener;

            // The listener is registered on the root row view, so the View passed to onItemClick
            // is the whole row.
            view.setOnClickListener(this);

            this.titleView = view.findViewById(R.id.tv_noti_title);
            this.subTitleView = view.findViewById(R.id.tv_noti_sub_title);
            this.iconView = view.findViewById(R.id.img_noti);
        }

        @Override
        public void onClick(View v) {
            // With no listener, taps do nothing.
            if (null != listener) {
                listener.onItemClick(getLayoutPosition(), v);
            }
        }
    }
}
