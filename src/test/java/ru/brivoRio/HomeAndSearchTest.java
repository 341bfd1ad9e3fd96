/*
 * Drives the home, search and chapter screens through their real views and checks them against the
 * bundled contents.json asset. Each row is compared field by field with the matching JSON item. A
 * row tap is followed to the ItemListActivity it starts, and that screen is built from the
 * recorded Intent so its title and numbered paragraphs can be checked. The search test types a
 * word, presses the search button, checks the single hit and the chapter it opens, then clears the
 * query and expects the empty view. layOut forces a layout tall enough that every row exists as a
 * child.
 */
package ru.brivoRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.brivoRio.activity.ItemListActivity;
import ru.brivoRio.activity.MainActivity;
import ru.brivoRio.activity.SearchActivity;
import ru.chop6fri.R;

/**
 * Home's list, its search and the Period menu, reached as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeAndSearchTest {

    @Test
    public void homeListsTheContentsAndATapOpensThatChapter() throws Exception {
        // Expectations come from the asset itself, so the test hard-codes none of its entries.
        JSONArray items = bundledContents();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rvContent);

        layOut(list);
        // One child per item holds only because layOut gives the list enough height for all of
        // them.
        assertEquals(items.length(), list.getChildCount());
        for (int i = 0; i < items.length(); i++) {
            View row = list.getChildAt(i);
            assertEquals(items.getJSONObject(i).getString("acronym"), text(row, R.id.acronym_text));
            assertEquals(items.getJSONObject(i).getString("sub_title"), text(row, R.id.sub_title_text));
            assertEquals(items.getJSONObject(i).getString("chapter_title"), text(row, R.id.chapter_title_text));
        }

        // Item 1 is tapped rather than item 0, so opening the first item regardless of position
        // would fail the check.
        list.getChildAt(1).findViewById(R.id.lyt_container).performClick();
        assertChapterOpened(home, items.getJSONObject(1));
    }

    @Test
    public void searchFindsTheItemWithTheWordOpensItAndShowsTheEmptyViewForNoQuery() throws Exception {
        JSONObject firstAid = bundledContents().getJSONObject(1);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.imgBtnSearch).performClick();
        // Robolectric records started intents instead of launching them, so the next screen is
        // built by hand from the intent it recorded.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        EditText query = search.findViewById(R.id.edt_search);
        RecyclerView found = search.findViewById(R.id.rvSearch);

        // "жгут" occurs only in the first-aid item's paragraphs.
        query.setText("Жгут");
        search.findViewById(R.id.btn_search).performClick();
        layOut(found);
        assertEquals(1, found.getChildCount());
        assertEquals(firstAid.getString("acronym"), text(found.getChildAt(0), R.id.acronym_text));
        // The empty view stays hidden while there are results.
        assertEquals(View.GONE, search.findViewById(R.id.noDataView).getVisibility());
        found.getChildAt(0).findViewById(R.id.lyt_container).performClick();
        assertChapterOpened(search, firstAid);

        // An empty query clears the results rather than matching every item, and the empty view
        // appears.
        query.setText("");
        search.findViewById(R.id.btn_search).performClick();
        layOut(found);
        assertEquals(0, found.getChildCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.noDataView).getVisibility());
    }

    /** The next screen the given one started is ItemListActivity showing this item: title and numbered paragraphs. */
    private static void assertChapterOpened(Activity from, JSONObject item) throws Exception {
        // getNextStartedActivity takes the next recorded start off the list, so each call checks
        // the following screen. A null means nothing was started.
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ItemListActivity.class.getName(), opened.getComponent().getClassName());
        ItemListActivity chapter = Robolectric.buildActivity(ItemListActivity.class, opened).setup().get();
        // The chapter title is checked on the action bar, not in a view of the layout.
        assertEquals(item.getString("chapter_title"), chapter.getActionBar().getTitle().toString());

        RecyclerView paragraphs = chapter.findViewById(R.id.rvItems);
        layOut(paragraphs);
        JSONArray content = item.getJSONArray("content");
        assertEquals(content.length(), paragraphs.getChildCount());
        for (int i = 0; i < content.length(); i++) {
            // Tags count from 1, so paragraph index 0 shows 1.
            assertEquals(String.valueOf(i + 1), text(paragraphs.getChildAt(i), R.id.item_tag));
            assertEquals(content.getString(i), text(paragraphs.getChildAt(i), R.id.item_title));
        }
    }

    /** Lays the list out tall enough for every row, so each adapter position has its child. */
    private static void layOut(RecyclerView list) {
        // Pending main-thread work, such as adapter updates, runs first so the layout sees the
        // final data.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly 1080 by 20000 pixels is far taller than these lists need, so the layout manager
        // binds a child for every position and not only the ones that would be on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static JSONArray bundledContents() throws Exception {
        // try-with-resources closes the asset stream even when reading or parsing fails.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("json/content/contents.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            // The bytes are decoded as UTF-8 and the items array is returned. A JSONException or
            // IOException ends the test as an error.
            return new JSONObject(bytes.toString(StandardCharsets.UTF_8)).getJSONArray("items");
        }
    }
}
