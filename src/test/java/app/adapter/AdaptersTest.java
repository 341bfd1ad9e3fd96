/*
 * Runs TagListAdapter and WebPagerAdapter inside a Robolectric activity, with two items each, and
 * checks what they render and report. The first test attaches the tag adapter to a RecyclerView
 * and idles the main looper so the rows get laid out. It then checks the numbering, the titles,
 * and the position and view the listener receives for a row tap and for a delete tap. The second
 * test calls instantiateItem for each url directly and checks that each page joins the container
 * and that its WebView was asked to load that url.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.chop6fri.R;

/**
 * The two adapters no screen uses yet, each filled with two items in a live activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdaptersTest {

    @Test
    public void tagListShowsNumberedRowsAndReportsRowAndDeleteTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        TagListAdapter adapter = new TagListAdapter(activity, activity, new ArrayList<>(Arrays.asList("Первый", "Второй")));
        List<Object[]> taps = new ArrayList<>();
        // Each tap is recorded in order as its position and the clicked view, so the checks below
        // can tell the two taps apart.
        adapter.setListener((position, view) -> taps.add(new Object[]{position, view}));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling the main looper runs the pending layout. Without it the list has no children to
        // inspect.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // The tag shown is the position plus one, so position 0 shows 1.
        assertEquals("1", ((TextView) first.findViewById(R.id.item_tag)).getText().toString());
        assertEquals("Первый", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
        assertEquals("2", ((TextView) second.findViewById(R.id.item_tag)).getText().toString());
        assertEquals("Второй", ((TextView) second.findViewById(R.id.item_title)).getText().toString());

        View row = second.findViewById(R.id.lyt_container);
        row.performClick();
        View delete = first.findViewById(R.id.btn_delete);
        delete.performClick();
        // The row tap comes first, with position 1 and the row container itself. The delete tap
        // comes second, with position 0 and the delete button.
        assertEquals(2, taps.size());
        assertEquals(1, taps.get(0)[0]);
        assertSame(row, taps.get(0)[1]);
        assertEquals(0, taps.get(1)[0]);
        assertSame(delete, taps.get(1)[1]);
    }

    @Test
    public void webPagerGivesOnePageLoadingEachUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("https://example.org/one", "https://example.org/two"));
        WebPagerAdapter adapter = new WebPagerAdapter(activity, urls);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        assertEquals(2, adapter.getCount());
        for (int i = 0; i < urls.size(); i++) {
            // instantiateItem is called the way a ViewPager calls it: the page is added to the
            // container and then returned.
            View page = (View) adapter.instantiateItem(container, i);
            assertSame(container, page.getParent());
            WebView webView = page.findViewById(R.id.web_view);
            assertEquals(urls.get(i), shadowOf(webView).getLastLoadedUrl());
        }
        // Both pages stay in the container, one child per url.
        assertEquals(2, container.getChildCount());
    }
}
