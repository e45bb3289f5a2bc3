/*
 * Opens ListActivity with either a channel id ("anv02ids") or a search word ("searchWord") and
 * checks what the list loads. loaded waits for the footer to leave its loading text, then returns
 * the article ids followed by the footer, so each assertion covers both the rows and the load
 * state. row, star and isFavourite read one row's icons and the server's favourites. Paging and
 * refresh are driven by scrolling and by synthetic touch events, with the main looper advanced by
 * hand. A failed load is forced by pointing VstHttpUtils.HTTP_BASEURL at a port with nothing
 * listening.
 */
package com.dorberel.app.zsk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dorberel.app.zsk.activity.ListActivity;
import com.dorberel.app.zsk.db.KeyWordDao;
import com.dorberel.app.zsk.db.TmDao;
import com.dorberel.app.zsk.model.HomeKeyWord;
import com.dorberel.app.zsk.model.ListItem;
import com.dorberel.app.zsk.net.VstHttpUtils;

import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The article list: paging, pull to refresh, the filters, favourites and the detail's result. */
public class ListTest extends AppTestBase {

    /**
     * Set by open, which each test calls first.
     */
    private ListActivity list;
    private ListView lv;

    private void open(String key, String value) {
        loginAsZhangsan();
        // The title extra is always the same; only the key picks between a channel and a search
        // word.
        list = Robolectric.buildActivity(ListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ListActivity.class).putExtra(key, value).putExtra("title", "社会保险")).setup().get();
        lv = (ListView) list.findViewById(R.id.frame_listview_list);
    }

    /** Waits for the load under way: the article ids shown, then the footer text. */
    private String loaded() {
        TextView foot = (TextView) list.findViewById(R.id.listview_foot_more);
        // Returns as soon as the footer shows anything but the loading string, so a call made
        // before a load begins would read the previous result.
        waitFor(() -> !foot.getText().toString().equals(list.getString(R.string.load_ing)));
        String ids = "";
        // Positions 0 and getCount() - 1 are skipped, and only those between are cast to ListItem.
        // For example, seven articles give "20,18,12,9,8,3,2," followed by the footer text.
        for (int i = 1; i < lv.getCount() - 1; i++) {
            ids += ((ListItem) lv.getItemAtPosition(i)).getTmid() + ",";
        }
        return ids + foot.getText();
    }

    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // An adapter position becomes a child index by subtracting the first visible position; a
        // row scrolled off screen yields null.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private int star() {
        return shadowOf(((ImageView) row(1).findViewById(R.id.shouc_img)).getDrawable()).getCreatedFromResId();
    }

    private boolean isFavourite(String id) {
        // Reads user 1's favourites from the server and searches the raw JSON text, so the match
        // depends on the field being written exactly as "ANV03ID":"id".
        try (var in = new URL(server.baseUrl() + "zsgl/anv06Action_selectMyAnv06?ans02id=1").openStream()) {
            return new String(in.readAllBytes(), "UTF-8").contains("\"ANV03ID\":\"" + id + "\"");
        } catch (Exception e) {
            // Wrapped as an AssertionError so the helper can sit inside assertions without a
            // throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void channelRowsToggleTheFavouriteAndTakeTheDetailsResult() throws Exception {
        open("anv02ids", "2");
        assertEquals("20,18,12,9,8,3,2,已加载全部", loaded());
        // Each tap flips the favourite. The icon is polled rather than read at once, and the
        // server is checked only after the icon has changed.
        row(1).findViewById(R.id.shouc_img).performClick();
        waitFor(() -> star() == R.drawable.h2);
        assertTrue(isFavourite("20"));
        row(1).findViewById(R.id.shouc_img).performClick();
        waitFor(() -> star() == R.drawable.h1);
        assertFalse(isFavourite("20"));

        // Opening an article stores it locally, where TmDao then finds it, and gives its row the
        // x1 background.
        lv.performItemClick(row(1), 1, 1);
        var detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("灵活就业人员参保政策", detail.intent.getStringExtra("title"));
        assertNotNull(TmDao.findById(ListItem.class, "20"));
        assertEquals(R.drawable.x1, shadowOf(row(1).findViewById(R.id.list_img).getBackground()).getCreatedFromResId());

        // the detail's result (favourite added, one note) reaches the row
        shadowOf(list).receiveResult(detail.intent, 1, new Intent(detail.intent).putExtra("markflag", 1).putExtra("ANV09COUNT", 1));
        // No explicit idle is needed here, because star() idles the main looper itself through
        // row().
        assertEquals(R.drawable.h2, star());
        // A second open must carry the result's markflag and note count back to the detail, which
        // shows in the extras of the next start.
        lv.performItemClick(row(1), 1, 1);
        Intent again = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(1, again.getIntExtra("markflag", -1));
        assertEquals(1, again.getIntExtra("ANV09COUNT", -1));
    }

    private void scrollTo(int position) {
        lv.smoothScrollToPosition(position);
        // The smooth scroll runs on the main looper, so three seconds of looper time are idled to
        // let it finish and let any load it triggers begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A finger pulls the list down from its top and lets go. */
    private void pull() {
        scrollTo(0);
        // Event times 0, y and 500 keep rising. The finger goes down at y 20, moves in 20-pixel
        // steps from 40 to 460, and lifts at 460: a pull of 440 pixels.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 460; y += 20) {
            lv.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 100, 460, 0));
    }

    @Test
    public void pagesUpToTheTotalPullReloadsPageOneAndAFailedLoadSaysSo() {
        // An empty search word lists every article, ten to a page, newest id first.
        open("searchWord", "");
        String first = "20,19,18,17,16,15,14,13,12,11,";
        assertEquals(first + "更多", loaded());
        // Scrolling to the last position loads page two; with all twenty shown, the footer text
        // changes.
        scrollTo(lv.getCount() - 1);
        assertEquals(first + "10,9,8,7,6,5,4,3,2,1,已加载全部", loaded());
        // The pull drops page two and reloads page one only.
        pull();
        assertEquals(first + "更多", loaded());

        // Port 1 on the loopback host refuses the connection, so the next pull fails. The list
        // keeps page one, and the footer and a toast report the failure.
        VstHttpUtils.HTTP_BASEURL = "http://127.0.0.1:1/vstapp/vsd/";
        pull();
        assertEquals(first + "加载失败", loaded());
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    private View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void labelsAndWordsFilterTheListAndHistoryFollowsTheTyping() throws Exception {
        // The three words are saved 5 ms apart so each gets its own time, which fixes the history
        // order to newest first.
        for (String w : new String[] {"社保卡", "工伤", "社保"}) {
            KeyWordDao.saveKeyWord(new HomeKeyWord(w));
            Thread.sleep(5);
        }
        open("anv02ids", "2");
        loaded();
        // The label popup fills its list after opening, so the count is polled.
        list.findViewById(R.id.list_bq).performClick();
        ListView labels = (ListView) popup().findViewById(R.id.bqlist_id);
        waitFor(() -> labels.getCount() == 6); // 社会保险 劳动合同 法律法规 工资福利 ...
        // Label taps toggle. Label 1 alone gives 17,14,7,1. Adding label 3 widens the list to
        // articles under either label. Tapping label 1 again leaves label 3's 16,15,6,5,4.
        shadowOf(labels).performItemClick(1);
        assertEquals("17,14,7,1,已加载全部", loaded());
        shadowOf(labels).performItemClick(3);
        assertEquals("17,16,15,14,7,6,5,4,1,已加载全部", loaded());
        shadowOf(labels).performItemClick(1);
        assertEquals("16,15,6,5,4,已加载全部", loaded());
        // the back key closes the popup through its own window and the list is no longer dimmed
        View decor = popup().getRootView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(1.0f, list.getWindow().getAttributes().alpha, 0);

        list.findViewById(R.id.list_search).performClick();
        SearchView search = (SearchView) popup().findViewById(R.id.sv);
        ListView history = (ListView) popup().findViewById(R.id.lv);
        // Typing without submitting filters the history by prefix. "社保" was saved after "社保卡", so
        // it comes first.
        search.setQuery("社", false);
        assertEquals(2, history.getCount());
        assertEquals("社保", history.getItemAtPosition(0));
        assertEquals("社保卡", history.getItemAtPosition(1));
        // Submitting runs the search and saves the word at the front of the history.
        search.setQuery("高温", true);
        assertEquals("16,已加载全部", loaded());
        assertEquals("高温", KeyWordDao.selectAll("").get(0).getCnv501());
        list.findViewById(R.id.list_search).performClick();
        // The same SearchView is reused after the popup reopens. A word with no match leaves no
        // ids, only the footer text.
        search.setQuery("没有的词", true);
        assertEquals("暂无数据", loaded());
    }
}
