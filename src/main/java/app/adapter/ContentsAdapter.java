/*
 * Shows a list of Contents records in a RecyclerView, one row per record, with three texts
 * rendered from HTML: acronym, subtitle and chapter title. onCreateViewHolder inflates the row
 * layout and hands the adapter's current click listener to the new holder. onBindViewHolder fills
 * the three texts and tints them all in one color picked at random from four. A tap on a row's
 * container reaches the listener with the row's position. Each holder keeps the listener it was
 * built with, so setListener must be called before the RecyclerView creates holders if they are to
 * use it.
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

import ru.brivoRio.models.content.Contents;
import ru.chop6fri.R;
import listeners.OnItemClickListener;

public class ContentsAdapter extends RecyclerView.Adapter<ContentsAdapter.ContentsViewHolder> {

    /**
     * Kept as passed, not copied. onBindViewHolder indexes it by the bound position, and
     * getItemCount treats null as an empty list.
     */
    private final ArrayList<Contents> contents;
    private final Context context;
    private final Activity activity;
    /**
     * Read only in onCreateViewHolder, so holders that already exist keep the value they were
     * given.
     */
    private OnItemClickListener listener;

    public ContentsAdapter(Context context, Activity activity, ArrayList<Contents> contents) {
        this.context = context;
        this.activity = activity;
        this.contents = contents;
    }

    @Override
    public void onBindViewHolder(ContentsViewHolder listHolder, int position) {
        Contents item = contents.get(position);

        listHolder.acronymView.setText(HtmlCompat.fromHtml(item.getAcronym(), HtmlCompat.FROM_HTML_MODE_LEGACY));

        listHolder.subTitleView.setText(HtmlCompat.fromHtml(item.getSubTitle(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        listHolder.chapterTitleView.setText(HtmlCompat.fromHtml(item.getChapterTitle(), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // A new Random is made on each bind. nextInt(4) gives 0 to 3, and adding 1 gives 1 to 4,
        // so exactly one case below always runs. The color is picked again whenever a row is
        // rebound, for example after scrolling, so the same item can change color. All three texts
        // always share the one color.
        Random rand = new Random();
        int randomNum = rand.nextInt(4) + 1;
        switch (randomNum) {
            case 1:
                listHolder.acronymView.setTextColor(ContextCompat.getColor(context, R.color.blue));
                listHolder.subTitleView.setTextColor(ContextCompat.getColor(context, R.color.blue));
                listHolder.chapterTitleView.setTextColor(ContextCompat.getColor(context, R.color.blue));
                break;
            case 2:
                listHolder.acronymView.setTextColor(ContextCompat.getColor(context, R.color.red));
                listHolder.subTitleView.setTextColor(ContextCompat.getColor(context, R.color.red));
                listHolder.chapterTitleView.setTextColor(ContextCompat.getColor(context, R.color.red));
                break;
            case 3:
                listHolder.acronymView.setTextColor(ContextCompat.getColor(context, R.color.orange));
                listHolder.subTitleView.setTextColor(ContextCompat.getColor(context, R.color.orange));
                listHolder.chapterTitleView.setTextColor(ContextCompat.getColor(context, R.color.orange));
                break;
            case 4:
                listHolder.acronymView.setTextColor(ContextCompat.getColor(context, R.color.dark_blue));
                listHolder.subTitleView.setTextColor(ContextCompat.getColor(context, R.color.dark_blue));
                listHolder.chapterTitleView.setTextColor(ContextCompat.getColor(context, R.color.dark_blue));
                break;
        }

    }

    @Override
    public ContentsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home_recycler, viewGroup, false);
        return new ContentsViewHolder(view, viewType, listener);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never asked to index it.
        return (null != contents ? contents.size() : 0);
    }

    /**
     * Caches the row's three text views and its container, and forwards taps on the container to
     * the listener it was given at construction.
     */
    public static class ContentsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView acronymView;
        private final TextView subTitleView;
        private final TextView chapterTitleView;

        private final RelativeLayout container;

        private final OnItemClickListener listener;

        /**
         * viewType receives the view type from onCreateViewHolder, not an adapter position.
         */
        public ContentsViewHolder(View view, int viewType, OnItemClickListener listener) {
            super(view);
            this.listener = listener;

            this.acronymView = view.findViewById(R.id.acronym_text);
            this.subTitleView = view.findViewById(R.id.sub_title_text);
            this.chapterTitleView = view.findViewById(R.id.chapter_title_text);
            this.container = view.findViewById(R.id.lyt_container);

            // Clicks are registered on the container only, so the View passed to the listener is
            // that container.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A null listener, which is what a holder gets when setListener came later, makes taps
            // do nothing.
            if (null != listener) {
                // getLayoutPosition is the row's place in the last layout pass, which can lag
                // behind the adapter's data while updates are pending.
                listener.onItemClick(getLayoutPosition(), v);
            }
        }
    }

}
