/*
 * Binds each ResultModel to an item_result row: the question rendered from HTML, then the chosen
 * and right answers as plain text, with the chosen answer tinted by its outcome.
 * onCreateViewHolder inflates a row, and its holder looks up the three text views once.
 * onBindViewHolder then fills those views for a position. The adapter keeps the list it was given,
 * so a caller that changes that list must notify the adapter.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.brivoRio.models.quiz.ResultModel;
import ru.chop6fri.R;

/**
 * Score card rows: each question with the chosen and the right answer. The chosen answer is
 * green when right, red when wrong and orange when the question was skipped.
 */
public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultViewHolder> {
    /**
     * Stored as given, not copied; getItemCount and onBindViewHolder read it on each call, so
     * adapter positions index it directly.
     */
    private final ArrayList<ResultModel> results;
    /**
     * Used here only to resolve color resources in onBindViewHolder.
     */
    private final Context context;
    private final Activity activity;

    public ResultsAdapter(Context context, Activity activity, ArrayList<ResultModel> results) {
        this.context = context;
        this.activity = activity;
        this.results = results;
    }

    @Override
    public void onBindViewHolder(ResultViewHolder listHolder, int position) {
        ResultModel item = results.get(position);

        // The question is parsed as HTML in legacy mode, while both answers are set as plain
        // strings.
        listHolder.questionView.setText(HtmlCompat.fromHtml(item.getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        listHolder.selectedView.setText(item.getSelectedAnswer());
        listHolder.correctView.setText(item.getCorrectAnswer());

        // Skipped is checked first, so a skipped question is orange whatever its correct flag.
        int color;
        if (item.isSkipped()) {
            color = R.color.orange;
        } else if (item.isCorrect()) {
            color = R.color.green;
        } else {
            color = R.color.red;
        }
        // ContextCompat.getColor turns the resource id into an ARGB value; passing the bare id to
        // setTextColor would be read as a color value instead.
        listHolder.selectedView.setTextColor(ContextCompat.getColor(context, color));
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, but the parent is still
        // passed so the layout params of item_result take effect.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_result, viewGroup, false);
        return new ResultViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != results ? results.size() : 0);
    }

    /**
     * Caches the row's three views so findViewById runs once per row, not on every bind.
     */
    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        private final TextView questionView;
        private final TextView selectedView;
        private final TextView correctView;

        public ResultViewHolder(View view) {
            super(view);
            this.questionView = view.findViewById(R.id.result_question);
            this.selectedView = view.findViewById(R.id.result_selected);
            this.correctView = view.findViewById(R.id.result_correct);
        }
    }
}
