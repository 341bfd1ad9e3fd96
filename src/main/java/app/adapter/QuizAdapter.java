/*
 * Shows quiz answers, one row per entry of the answers list. Each row shows HTML-rendered text
 * over a background drawable named by the matching entry of the images list. Row clicks go to a
 * single OnItemClickListener field. setOnAnswerClickListener fills that same field by adapting an
 * OnAnswerClickListener, so whichever setter ran last wins. Holders copy the field when they are
 * created, so it must be set before they are built.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.chop6fri.R;
import listeners.OnAnswerClickListener;
import listeners.OnItemClickListener;

public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.QuizViewHolder> {

    /**
     * answers and images are parallel: row n uses answers.get(n) and images.get(n).
     */
    private final ArrayList<String> answers;
    private final ArrayList<String> images;
    private final Context context;
    private final Activity activity;
    private OnItemClickListener listener;

    public QuizAdapter(Context context, Activity activity, ArrayList<String> answers, ArrayList<String> images) {
        this.context = context;
        this.activity = activity;
        this.answers = answers;
        this.images = images;
    }

    @Override
    public void onBindViewHolder(QuizViewHolder listHolder, int position) {
        String item = answers.get(position);
        // This throws IndexOutOfBoundsException if images is shorter than answers. The name is
        // then passed to Resources.getIdentifier, which returns 0 when no drawable has that name,
        // and a resource id of 0 clears the background.
        String imageName = images.get(position);

        listHolder.answerView.setText(HtmlCompat.fromHtml(item, HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Background drawable is looked up by its resource name.
        listHolder.answerView.setBackgroundResource(activity.getResources().getIdentifier(imageName, "drawable", activity.getPackageName()));
    }

    @Override
    public QuizViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_quiz, viewGroup, false);
        return new QuizViewHolder(view, viewType, listener);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnAnswerClickListener(OnAnswerClickListener listener) {
        // The method reference adapts the answer listener to the OnItemClickListener type the
        // holders use. A null argument throws NullPointerException here, because a method
        // reference evaluates its receiver at once.
        this.listener = listener::onAnswerClick;
    }

    @Override
    public int getItemCount() {
        // The row count follows answers only, and null means zero rows.
        return (null != answers ? answers.size() : 0);
    }

    public static class QuizViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView answerView;

        private final RelativeLayout cardView;

        private final OnItemClickListener listener;

        public QuizViewHolder(View view, int viewType, OnItemClickListener listener) {
            super(view);
            this.listener = listener;

            this.answerView = view.findViewById(R.id.answer_text);
            this.cardView = view.findViewById(R.id.card_view);

            // Taps on the card reach onClick, which passes the card view and the layout position
            // on.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onItemClick(getLayoutPosition(), v);
            }
        }
    }

}
