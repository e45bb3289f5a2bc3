/*
 * Drives LableListActivity, where labels move between the user's grid (labelPagerOne) and the
 * others' grid (otherGridView), and checks both the screen and the server. The server is read and
 * changed over HTTP through call and stored, which also build the fifteen-label case. Moves are
 * animated on the main looper, so tap advances it far enough for a move to finish. The screen's
 * result is then handed to MainActivity by hand to check its channel pages. Saving happens on
 * leaving, so server checks follow the back key or back button and poll until the upload shows.
 */
package com.dorberel.app.zsk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorberel.app.zsk.activity.LableListActivity;
import com.dorberel.app.zsk.activity.MainActivity;
import com.dorberel.app.zsk.model.LabelItem;
import com.dorberel.app.zsk.net.VstHttpUtils;
import com.dorberel.app.zsk.view.list.HorizontalListView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My labels - moving labels between the grids, adding one, and saving the order on the way back. */
public class MyLabelsTest extends AppTestBase {

    /**
     * The user's labels as a first visit shows them, in order; the second test keeps the last five
     * of them.
     */
    private static final List<String> SEED_MINE = Arrays.asList("社会保险", "劳动合同", "法律法规", "工资福利", "办事指南", "劳动关系");

    private LableListActivity open(Intent intent) {
        LableListActivity a = Robolectric.buildActivity(LableListActivity.class, intent).setup().get();
        // The others' grid fills after setup, so open polls for a child before returning.
        waitFor(() -> grid(a, R.id.otherGridView).getChildCount() > 0);
        return a;
    }

    private static GridView grid(Activity a, int id) {
        return (GridView) a.findViewById(id);
    }

    /** The label names the grid shows. */
    private static List<String> shown(GridView g) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < g.getChildCount(); i++) {
            out.add(((TextView) g.getChildAt(i).findViewById(R.id.label_text_item)).getText().toString());
        }
        return out;
    }

    /** Taps a cell and lets the 50 ms delay and the 300 ms move run out. */
    private static void tap(GridView g, int position) {
        // Converts the position to a child index as the list tests do, and passes the adapter's
        // own id.
        g.performItemClick(g.getChildAt(position - g.getFirstVisiblePosition()), position, g.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private JSONObject call(String query) {
        try (InputStream in = new URL(server.baseUrl() + query).openStream()) {
            // Exceptions become unchecked so stored can be called inside waitFor lambdas.
            return new JSONObject(new String(in.readAllBytes(), UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The user's labels as the server keeps them ("upanv02s"), or the others ("downanv02s"). */
    private List<String> stored(String key) {
        try {
            // Both keys come from one reply for user 1; each entry's CNV201 is the label's name.
            JSONArray a = call("zsgl/anv02Action_selectMyAnv02?ans02id=1").getJSONArray(key);
            List<String> out = new ArrayList<String>();
            for (int i = 0; i < a.length(); i++) {
                out.add(a.getJSONObject(i).getString("CNV201"));
            }
            return out;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Dialog addDialog(Activity a) {
        a.findViewById(R.id.add_labelItem).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String submit(Dialog d, String name) {
        ((EditText) d.findViewById(R.id.EditText_Label)).setText(name);
        d.findViewById(R.id.btn_ok).performClick();
        // Reads the error line after the click; a refused name leaves the dialog open with its
        // reason shown there.
        return ((TextView) d.findViewById(R.id.error_Label)).getText().toString();
    }

    @Test
    public void movedLabelsAreSavedOnBackAndShownOnTheHomeScreen() {
        loginAsZhangsan();
        // Home starts with a single channel, so the six-channel result can be seen to replace it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("tabList", new ArrayList<LabelItem>(Arrays.asList(
                new LabelItem("2", 0, "社会保险", "sy_shbx", "00", "1002", 1))))).setup().get();
        main.findViewById(R.id.sylabellist).performClick();
        // The label screen is opened from home for a result and built from that same intent.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        LableListActivity labels = open(request);
        GridView mine = grid(labels, R.id.labelPagerOne), other = grid(labels, R.id.otherGridView);
        assertEquals(SEED_MINE, shown(mine));
        assertEquals(Arrays.asList("工伤预防", "政策解读", "重点关注", "稍后再读"), shown(other));

        // Before the move the label already sits, hidden, at the end of the other grid and is still in mine.
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        // Idling without advancing time runs only what is due now: the cell is already added to
        // the others' grid but not yet shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, other.getChildAt(4).getVisibility());
        assertEquals(6, mine.getChildCount());
        // After 600 ms the move is over: 社会保险 is shown at index 4 and has left mine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, other.getChildAt(4).getVisibility());
        // A label moved in from the others goes to the end of mine, so 工伤预防 becomes the sixth.
        tap(other, 0);
        List<String> expected = Arrays.asList("劳动合同", "法律法规", "工资福利", "办事指南", "劳动关系", "工伤预防");
        assertEquals(expected, shown(mine));
        assertEquals(Arrays.asList("政策解读", "重点关注", "稍后再读", "社会保险"), shown(other));

        // The top button finishes the screen and starts the save; the server is polled because the
        // upload completes later.
        labels.findViewById(R.id.list_imgid).performClick();
        assertTrue(labels.isFinishing());
        waitFor(() -> stored("upanv02s").equals(expected));

        shadowOf(main).receiveResult(request, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.tabPager);
        List<String> channels = new ArrayList<String>();
        // Six channels give five on page 0 and one on page 1. pager.getChildCount covers both
        // pages because both are attached.
        for (int p = 0; p < pager.getChildCount(); p++) {
            HorizontalListView page = (HorizontalListView) pager.getChildAt(p).findViewById(R.id.horizon_listview);
            for (int i = 0; i < page.getChildCount(); i++) {
                channels.add(((TextView) page.getChildAt(i).findViewById(R.id.LabelTextView)).getText().toString());
            }
        }
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(expected, channels);

        // A second visit shows the stored order.
        assertEquals(expected, shown(grid(open(request), R.id.labelPagerOne)));
    }

    @Test
    public void addDialogRefusesEmptyFullAndLongNamesAndMovingInStopsAtFifteen() throws Exception {
        loginAsZhangsan();
        // Six new labels on the server; fifteen of the sixteen become the user's.
        StringBuilder order = new StringBuilder();
        // Ten existing label ids in the order they are to take; the six new labels L11 to L16
        // append their server ids.
        List<String> ids = new ArrayList<String>(Arrays.asList("2", "3", "1", "7", "5", "8", "4", "6", "9", "10"));
        for (int i = 11; i <= 16; i++) {
            ids.add(call("zsgl/anv02Action_insertAnv02?ans01id=1&anv01id=0&cnv201=L" + i).getJSONObject("anv02").getString("anv02id"));
        }
        // Builds id-A-place pairs for the first fifteen, e.g. "2A0,3A1,1A2,...". L16 is left out,
        // so it is the only label in the others' grid.
        for (int i = 0; i < 15; i++) {
            order.append(i == 0 ? "" : ",").append(ids.get(i)).append("A").append(i);
        }
        // The commas are URL-encoded, and the test requires result "1" before going on.
        assertEquals("1", call("zsgl/anv02Action_updateAnv11Cnv1101?ans02id=1&anv02idAcnv1101="
                + URLEncoder.encode(order.toString(), "UTF-8")).getString("result"));

        LableListActivity labels = open(new Intent(RuntimeEnvironment.getApplication(), LableListActivity.class));
        GridView mine = grid(labels, R.id.labelPagerOne), other = grid(labels, R.id.otherGridView);
        // Fifteen is the cap; both the dialog and the move refuse beyond it.
        assertEquals(15, mine.getAdapter().getCount());

        Dialog dialog = addDialog(labels);
        assertEquals("输入内容不能为空!", submit(dialog, ""));
        // A valid name is refused while mine holds fifteen, and the dialog stays open.
        assertEquals("我的标签已满，不能继续添加!", submit(dialog, "好名字"));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();

        // The move is refused with a toast, and both grids keep their contents.
        tap(other, 0);
        assertEquals("我的标签已满，不能继续移动！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("L16"), shown(other));
        assertEquals(15, mine.getAdapter().getCount());

        // Moving 社会保险 out frees a place, leaving fourteen.
        tap(mine, 0);
        assertEquals(14, mine.getAdapter().getCount());
        // a label the server does not take is reported, and nothing is added
        VstHttpUtils.HTTP_BASEURL = "http://127.0.0.1:1/vstapp/vsd/";
        submit(addDialog(labels), "新的标签");
        waitFor(() -> "添加标签失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, mine.getAdapter().getCount());
        VstHttpUtils.HTTP_BASEURL = server.baseUrl();
        dialog = addDialog(labels);
        // Five characters exceed the limit of four, and the field is cleared for a new entry.
        assertEquals("输入内容不能大于4个字，请重新输入!", submit(dialog, "五个字标签"));
        assertEquals("", ((EditText) dialog.findViewById(R.id.EditText_Label)).getText().toString());
        // A four-character name passes: the dialog closes, and the label appears at the end once
        // the server has answered.
        submit(dialog, "新的标签");
        assertFalse(dialog.isShowing());
        waitFor(() -> mine.getAdapter().getCount() == 15);
        assertEquals("新的标签", ((TextView) mine.getChildAt(14).findViewById(R.id.label_text_item)).getText().toString());

        // The back key saves once the labels have changed; the refused names were never created.
        labels.onBackPressed();
        // Unchecked cast: the extra is read as a list of LabelItem.
        List<LabelItem> tabs = (List<LabelItem>) shadowOf(labels).getResultIntent().getSerializableExtra("tabList");
        assertEquals("新的标签", tabs.get(14).getName());
        List<String> expected = new ArrayList<String>(SEED_MINE.subList(1, 6));
        // The expected order is the five seed labels left, the four former others, L11 to L15, and
        // the new label last; 社会保险 and L16 stay outside.
        expected.addAll(Arrays.asList("工伤预防", "政策解读", "重点关注", "稍后再读", "L11", "L12", "L13", "L14", "L15", "新的标签"));
        waitFor(() -> stored("upanv02s").equals(expected));
        assertEquals(Arrays.asList("社会保险", "L16"), stored("downanv02s"));
    }
}
