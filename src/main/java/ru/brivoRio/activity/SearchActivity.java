/*
 * Reads the reference chapters from an asset file into contents, then filters them into results
 * whenever the button or the keyboard's search action asks. The ContentsAdapter is given the
 * results list itself, so search clears and refills that list in place and then notifies the
 * adapter. onCreate must run initViews before loadContents, since the loader views are found
 * there, and setupListeners last, since it needs the adapter. Tapping a row sends that chapter to
 * ItemListActivity.
 */
package ru.brivoRio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ContentsAdapter;
import base.BaseActivity;
import ru.brivoRio.models.content.Contents;
import ru.chop6fri.R;

import utils.Navigator;

/**
 * Searches the home screen's contents. A query matches an item whose acronym, subtitle, chapter
 * title or one of its paragraphs contains it, ignoring case; a tap opens the item like home does.
 */
public class SearchActivity extends BaseActivity {
    private Activity activity;
    private Context appContext;
    private EditText searchField;
    private ImageButton searchButton;
    /**
     * Every chapter read at start; searches only read it and never change it.
     */
    private ArrayList<Contents> contents;
    /**
     * The current matches; created in onCreate before initViews so the adapter receives this very
     * object.
     */
    private ArrayList<Contents> results;
    private ContentsAdapter adapter = null;

    private void initViews() {
        setContentView(R.layout.activity_search);

        searchField = findViewById(R.id.edt_search);
        searchButton = findViewById(R.id.btn_search);
        RecyclerView recyclerView = findViewById(R.id.rvSearch);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter shares the results list, so a clicked position indexes results directly.
        adapter = new ContentsAdapter(appContext, activity, results);
        recyclerView.setAdapter(adapter);

        enableBackButton(true);
        setToolbarTitle(getString(R.string.search));
        initToolbar();
        // Must follow setContentView, because it looks the loading and empty views up in this
        // layout.
        initLoader();
    }

    private void setupListeners() {
        searchButton.setOnClickListener(v -> search());
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        // The adapter reports a position in results, which openContent uses as its index.
        adapter.setListener(this::openContent);
    }

    private void openContent(int pos, View view) {
        Contents item = results.get(pos);
        Navigator.getInstance().openWithData(activity, ItemListActivity.class, item, false);
    }

    /**
     * Reads json/content/contents.json once, in the format MainActivity parses. A missing or bad
     * file leaves the items read so far, so searches then find nothing.
     */
    private void loadContents() {
        showLoader();
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getAssets().open("json/content/contents.json")))) {
            String data;
            while ((data = reader.readLine()) != null) {
                // Lines are joined without the breaks readLine strips, which JSON does not need
                // between tokens.
                builder.append(data);
            }
            JSONArray contentArray = new JSONObject(builder.toString()).getJSONArray("items");
            for (int i = 0; i < contentArray.length(); i++) {
                JSONObject item = contentArray.getJSONObject(i);
                ArrayList<String> paragraphList = new ArrayList<>();
                JSONArray paragraphArray = item.getJSONArray("content");
                for (int j = 0; j < paragraphArray.length(); j++) {
                    // toString keeps a non-string entry as its JSON text.
                    paragraphList.add(paragraphArray.get(j).toString());
                }
                contents.add(new Contents(item.getString("acronym"), item.getString("sub_title"),
                        item.getString("chapter_title"), paragraphList));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        hideLoader();
    }

    private void search() {
        // showLoader also hides the empty view a previous search may have left.
        showLoader();
        // Trimmed and lower-cased with Locale.ROOT, as matches does to the text, so case never
        // blocks a match: " Fire " becomes "fire" and matches a title "<b>FIRE safety</b>".
        String query = searchField.getText().toString().trim().toLowerCase(Locale.ROOT);
        results.clear();
        // A blank query leaves results empty, so the empty view is shown.
        if (!query.isEmpty()) {
            for (Contents item : contents) {
                boolean found = matches(item.getAcronym(), query) || matches(item.getSubTitle(), query)
                        || matches(item.getChapterTitle(), query);
                // Stops at the first matching paragraph, and an item already found skips the loop,
                // so each item is added at most once.
                for (int i = 0; !found && i < item.getParagraphs().size(); i++) {
                    found = matches(item.getParagraphs().get(i), query);
                }
                if (found) {
                    results.add(item);
                }
            }
        }
        // Notified before the views are switched, so the list already holds the new rows when it
        // shows.
        adapter.notifyDataSetChanged();

        if (results.isEmpty()) {
            showEmptyView();
        } else {
            // The empty view stays hidden here, since showLoader hid it at the start.
            hideLoader();
        }
    }

    /**
     * Compares against the shown text: the fields are HTML, so their markup is not searched.
     */
    private boolean matches(String text, String query) {
        return text != null && HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().toLowerCase(Locale.ROOT).contains(query);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the toolbar arrow and just closes the screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = this.getApplicationContext();
        contents = new ArrayList<>();
        results = new ArrayList<>();

        initViews();
        // The file is read before any listener is set, so a search can never run on a partly
        // filled list.
        loadContents();
        setupListeners();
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
