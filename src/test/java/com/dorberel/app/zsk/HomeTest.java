/*
 * Launches the app as a user would: LoadActivity gets the package's launch intent, and the screen
 * it starts is rebuilt as the MainActivity under test. The helpers read that screen back as plain
 * values. page and pages walk the channel pager. next takes the start a click recorded and checks
 * its target class and whether it asked for a result. The single test then goes through the
 * channel pages, the recommended list, the search and centre buttons, and the label screen's
 * result, in that order, all on the home built at its start.
 */
package com.dorberel.app.zsk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorberel.app.zsk.activity.LabelActivity;
import com.dorberel.app.zsk.activity.LableListActivity;
import com.dorberel.app.zsk.activity.ListActivity;
import com.dorberel.app.zsk.activity.LoadActivity;
import com.dorberel.app.zsk.activity.MainActivity;
import com.dorberel.app.zsk.activity.MyNoteActivity;
import com.dorberel.app.zsk.activity.MyShoucActivity;
import com.dorberel.app.zsk.activity.TmDetailActivity;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen as LoadActivity opens it: channel pages, recommended articles, the buttons. */
public class HomeTest extends AppTestBase {

    /**
     * Set by the test before any helper runs; every helper reads its views through it.
     */
    private MainActivity home;

    /**
     * Makes page p current without animation and idles the main looper so its row is laid out,
     * then reads the row from pager child p. That index matches the page number only while every
     * page is attached, which holds for the one or two pages used here.
     */
    private ViewGroup page(int p) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.tabPager);
        pager.setCurrentItem(p, false);
        shadowOf(home.getMainLooper()).idle();
        return (ViewGroup) pager.getChildAt(p).findViewById(R.id.horizon_listview);
    }

    /** The channel names page by page, then the number of dots. */
    private String pages() {
        String s = "";
        // Calls page(p) for each read, so the pager ends on the last page. For example, five names
        // on page 0, one on page 1 and two dots give "社会保险 劳动合同 法律法规 工资福利 办事指南 | 劳动关系 | 2".
        for (int p = 0; p < ((ViewPager) home.findViewById(R.id.tabPager)).getAdapter().getCount(); p++) {
            for (int i = 0; i < page(p).getChildCount(); i++) {
                s += ((TextView) page(p).getChildAt(i).findViewById(R.id.LabelTextView)).getText() + " ";
            }
            s += "| ";
        }
        return s + ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildCount();
    }

    /** The intent the last click started. */
    private Intent next(Class<?> cls, boolean forResult) {
        // Takes the start off the shadow's record, so one call per click keeps later checks from
        // seeing an earlier start. A plain startActivity is recorded with a negative request code,
        // so requestCode >= 0 marks a start for a result.
        var i = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(cls.getName(), i.intent.getComponent().getClassName());
        assertEquals(forResult, i.requestCode >= 0);
        return i.intent;
    }

    @Test
    public void homeShowsChannelsAndRecommendationsOpensEveryScreenAndTakesMyLabels() throws Exception {
        loginAsZhangsan();
        var app = RuntimeEnvironment.getApplication();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Polls until the loader finishes; only then is the intent it started read and replayed.
        waitFor(load::isFinishing);
        // Home is built from the very intent LoadActivity started, so it gets whatever extras the
        // loader passed.
        home = Robolectric.buildActivity(MainActivity.class, shadowOf(load).getNextStartedActivity()).setup().get();
        assertEquals("社会保险 劳动合同 法律法规 工资福利 办事指南 | 劳动关系 | 2", pages());
        // The one channel on page 1 opens the article list for channel id "8" by a plain start.
        page(1).getChildAt(0).performClick();
        Intent channel = next(ListActivity.class, false);
        assertEquals("8", channel.getStringExtra("anv02ids"));
        assertEquals("劳动关系", channel.getStringExtra("title"));

        ListView tms = (ListView) home.findViewById(R.id.frame_listview_tms);
        // Recommendations arrive after setup, so the count is polled until all six rows are there
        // before row 1 is clicked.
        waitFor(() -> tms.getCount() == 6);
        tms.performItemClick(tms.getChildAt(1), 1, 1);
        Intent detail = next(TmDetailActivity.class, true);
        assertEquals("18", detail.getStringExtra("tmid"));
        assertEquals("养老保险转移接续", detail.getStringExtra("title"));
        // the detail's result (now a favourite) reaches the row, which keeps its read mark
        shadowOf(home).receiveResult(detail, 1, new Intent(detail).putExtra("markflag", 1));
        // Idling lets anything the result posted run before the row's drawables are read.
        shadowOf(home.getMainLooper()).idle();
        assertEquals(R.drawable.x1, shadowOf(tms.getChildAt(1).findViewById(R.id.list_img).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.h2, shadowOf(((ImageView) tms.getChildAt(1).findViewById(R.id.shouc_img)).getDrawable()).getCreatedFromResId());

        home.findViewById(R.id.main_search).performClick();
        next(LabelActivity.class, false);
        // centre and opens run in parallel: entry i of the centre dialog must open opens[i]. Only
        // the label list (i == 1) is started for a result, and none of them carries a tmid.
        int[] centre = {R.id.tv_note_layout, R.id.tv_mylabel_layout, R.id.tv_shouc_layout};
        Class<?>[] opens = {MyNoteActivity.class, LableListActivity.class, MyShoucActivity.class};
        for (int i = 0; i < 3; i++) {
            // The dialog is opened again each round and the latest one taken, so each click lands
            // on a fresh dialog.
            home.findViewById(R.id.main_img).performClick();
            var wdzx = ShadowDialog.getLatestDialog();
            wdzx.findViewById(centre[i]).performClick();
            assertFalse(next(opens[i], i == 1).hasExtra("tmid"));
        }

        // my labels loads the user's labels (changed on the server) and returns them
        new URL(server.baseUrl() + "zsgl/anv02Action_updateAnv11Cnv1101?ans02id=1&anv02idAcnv1101=9A0,2A1").openStream().close();
        home.findViewById(R.id.sylabellist).performClick();
        Intent labels = next(LableListActivity.class, true);
        // The label screen is built from the same intent home started, so its result can be routed
        // back to that request.
        var mine = Robolectric.buildActivity(LableListActivity.class, labels).setup().get();
        waitFor(() -> ((GridView) mine.findViewById(R.id.labelPagerOne)).getCount() == 2);
        mine.onBackPressed();
        // The back press set mine's result code and intent; they are read from its shadow and
        // delivered to home by receiveResult.
        shadowOf(home).receiveResult(labels, shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
        // Two channels fit on one page, so a single dot is left.
        assertEquals("重点关注 社会保险 | 1", pages());
    }
}
