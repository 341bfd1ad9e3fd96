package ru.brivoRio.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemListAdapter;
import base.BaseActivity;
import ru.brivoRio.models.content.Contents;
import ru.chop6fri.R;

/**
 * One contents chapter: its title in the toolbar and its paragraphs as a numbered list. The
 * chapter arrives as the Serializable extra "content".
 */
public class ItemListActivity extends BaseActivity {

    private void initViews(Contents content) {
        setContentView(R.layout.activity_item_list);

        RecyclerView recyclerView = findViewById(R.id.rvItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ItemListAdapter(getApplicationContext(), this, content.getParagraphs()));

        enableBackButton(true);
        // The title is HTML like the list rows, so only its text goes to the toolbar.
        setToolbarTitle(HtmlCompat.fromHtml(content.getChapterTitle(), HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
        initToolbar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews((Contents) getIntent().getSerializableExtra("content"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
