/*
 * Drives LabelActivity, the search screen, as the logged-in test user, after saving three words to
 * the history. The one test runs in order and each step builds on the one before. First the
 * field's own dropdown, then the merged suggestion list under the field, then the search button,
 * which sends searchWord and records the history, then the hot-word grid, whose selection goes out
 * as anv05ids.
 */
package com.dorberel.app.zsk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorberel.app.zsk.activity.LabelActivity;
import com.dorberel.app.zsk.db.KeyWordDao;
import com.dorberel.app.zsk.model.HomeKeyWord;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The search screen: suggestions with the history, the search, the hot words. */
public class SearchTest extends AppTestBase {

    @Test
    public void suggestsWordsSearchesAndSendsTheSelectedHotWords() throws Exception {
        loginAsZhangsan();
        for (String w : new String[] {"工资", "工伤", "社保"}) {
            KeyWordDao.saveKeyWord(new HomeKeyWord(w));
            Thread.sleep(5);
        }
        LabelActivity search = Robolectric.buildActivity(LabelActivity.class).setup().get();
        TextView field = (TextView) search.findViewById(R.id.Search_autoTextView);
        ListView words = (ListView) search.findViewById(R.id.listkeyword);

        // the field's own dropdown filters the words shown when typing began (the history); a tap
        // takes the word it shows, though the list under the field has changed since
        AutoCompleteTextView auto = (AutoCompleteTextView) field;
        field.performClick();
        field.setText("co"); // matches the dropdown's three entries; the server has no such word
        // The dropdown's adapter must hold the three history entries while the list under the
        // field stays empty, because the server has no word matching "co".
        waitFor(() -> auto.getAdapter().getCount() == 3 && words.getCount() == 0);
        auto.showDropDown(); // the filter opens it on a device; Robolectric keeps the window hidden
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks entry 1 of the popup's list. The field then takes the word that entry shows, even
        // though the list under the field has been refilled.
        shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(1);
        assertEquals("工伤", field.getText().toString());

        // the server's 工伤 and 最低工资 with the history's 工伤 and 工资, 工伤 once
        field.setText("工");
        // Three rows, not four: the 工伤 from the server and the one from the history appear once.
        waitFor(() -> words.getCount() == 3);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            shown.add(((HomeKeyWord) words.getItemAtPosition(i)).getCnv501());
        }
        // The rows are compared as a sorted set, so the order of the list is not part of the test.
        // The count of 3 was already checked by the wait.
        assertEquals("[工伤, 工资, 最低工资]", new TreeSet<String>(shown).toString());
        // The position is looked up by word for the same reason: the order is not fixed.
        shadowOf(words).performItemClick(shown.indexOf("最低工资"));
        assertEquals("最低工资", field.getText().toString());
        // Picking a suggestion fills the field and hides the list.
        assertEquals(View.GONE, words.getVisibility());

        search.findViewById(R.id.btn_Search).performClick();
        assertEquals("最低工资", shadowOf(search).getNextStartedActivity().getStringExtra("searchWord"));
        // After the search, the history's first entry is the word just searched.
        assertEquals("最低工资", KeyWordDao.selectAll("").get(0).getCnv501());
        field.setText("");
        search.findViewById(R.id.btn_Search).performClick();
        // An empty field still starts the next activity, with an empty searchWord.
        assertEquals("", shadowOf(search).getNextStartedActivity().getStringExtra("searchWord"));

        // hot words: one page, one dot; 社保 and 加班费 on, 工伤 on and off again
        ViewPager pager = (ViewPager) search.findViewById(R.id.vPager);
        waitFor(() -> pager.getChildCount() == 1);
        // viewGroup2 holds one dot per hot-word page, and there is one page here.
        assertEquals(1, ((ViewGroup) search.findViewById(R.id.viewGroup2)).getChildCount());
        GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.key_gridView);
        // The clicks switch cells 1 and 5 on, then cell 0 on and off again, leaving two cells
        // selected.
        for (int p : new int[] {1, 5, 0, 0}) {
            shadowOf(grid).performItemClick(p);
        }
        assertEquals(R.drawable.hot_item2, shadowOf(grid.getChildAt(1).findViewById(R.id.ivIcon).getBackground()).getCreatedFromResId());
        search.findViewById(R.id.btn_hot_search).performClick();
        // The ids of the two selected words, joined by a comma in the order the activity builds
        // them; it is not the click order.
        assertEquals("6,2", shadowOf(search).getNextStartedActivity().getStringExtra("anv05ids"));
        // a cell the grid hands back for another word shows that word and its state
        View cell = grid.getAdapter().getView(0, grid.getChildAt(1), grid);
        assertEquals("工伤", ((TextView) cell.findViewById(R.id.tvTitlename)).getText().toString());
        assertEquals(R.drawable.hot_item1, shadowOf(cell.findViewById(R.id.ivIcon).getBackground()).getCreatedFromResId());
    }
}
