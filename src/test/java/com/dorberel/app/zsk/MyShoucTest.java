/*
 * Drives MyShoucActivity under Robolectric as the logged-in test user and checks four things: its
 * favourites grouped by month, the detail screen a row opens, removal by long press, and the
 * personal-label dialog of each row. open() builds the screen and expands the first two months,
 * and it sets the shouc field that tap() and the result hand-back depend on. The helpers row,
 * text, get, icon, answer and confirm come from DetailTest and MyNoteTest. After each action the
 * test asks the server directly, through get, what it now holds.
 */
package com.dorberel.app.zsk;

import static com.dorberel.app.zsk.DetailTest.answer;
import static com.dorberel.app.zsk.DetailTest.get;
import static com.dorberel.app.zsk.DetailTest.icon;
import static com.dorberel.app.zsk.MyNoteTest.row;
import static com.dorberel.app.zsk.MyNoteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.dorberel.app.zsk.activity.MyShoucActivity;
import com.dorberel.app.zsk.activity.TmDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My favourites by month, opened in the detail, removed, and given personal labels. */
public class MyShoucTest extends AppTestBase {

    /**
     * Set by open(). tap() reads the activities this screen started for a result from its shadow.
     * The first test also feeds the detail's result back into it.
     */
    private Activity shouc;

    /**
     * The list fills after an asynchronous load, so open() waits until the adapter reports three
     * months. Only months 0 and 1 are expanded, so only their favourites exist as child views.
     * Month 2 stays collapsed, and the tests never touch it.
     */
    private ExpandableListView open() {
        loginAsZhangsan();
        shouc = Robolectric.buildActivity(MyShoucActivity.class).setup().get();
        ExpandableListView lv = (ExpandableListView) shouc.findViewById(R.id.lv_myshouc);
        waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 3);
        lv.expandGroup(0);
        lv.expandGroup(1);
        return lv;
    }

    /**
     * Clicks through the list so the activity's own child-click handling runs. getPositionForView
     * gives the flat position, which counts the month headers too. With month 0 holding one
     * favourite, child (1,1) is at position 4: header 0, child 0/0, header 1, child 1/0, then
     * child 1/1. The method returns null when the click started nothing for a result.
     */
    private IntentForResult tap(ExpandableListView lv, int group, int child) {
        View v = row(lv, group, child);
        lv.performItemClick(v, lv.getPositionForView(v), 0);
        return shadowOf(shouc).getNextStartedActivityForResult();
    }

    @Test
    public void aFavouriteOpensTheDetailTakesBackItsNoteCountAndGoesOnLongPress() {
        ExpandableListView lv = open();
        // Child 0 of the list view is the first month's header. A long press on it must open no
        // dialog, so the latest alert dialog stays null.
        lv.getChildAt(0).performLongClick(); // a month header is no favourite
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("8日", text(row(lv, 1, 1), R.id.listview_child2_day));
        // The second month's second row, once two months are open.
        IntentForResult started = tap(lv, 1, 1);
        Intent it = started.intent;
        // The five values are joined into one string so that a mismatch shows all of them: request
        // code 1, article id 7, the title, markflag 1 and a note count of 1.
        assertEquals("1 7 试用期注意事项 1 1", started.requestCode + " " + it.getStringExtra("tmid") + " "
                + it.getStringExtra("title") + " " + it.getIntExtra("markflag", 0) + " " + it.getIntExtra("ANV09COUNT", 0));

        // The detail is built from the very intent the list started, so it gets the same extras.
        Activity detail = Robolectric.buildActivity(TmDetailActivity.class, it).setup().get();
        // The long press and the typed answer add a second note to this article. That is why the
        // next tap expects a count of 2.
        DetailTest.longPress(detail);
        answer("试用期最长六个月");
        detail.onBackPressed();
        // Robolectric does not pass results between activities built apart, so the detail's result
        // code and intent are handed back by hand. receiveResult finds the request code from the
        // started intent, so it must be given that same intent object.
        shadowOf(shouc).receiveResult(it, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // A second tap builds a fresh intent, and its count of 2 shows that the row took the
        // updated note count from the result.
        assertEquals(2, tap(lv, 1, 1).intent.getIntExtra("ANV09COUNT", 0));

        // the only favourite of the first month goes, and its month with it
        row(lv, 0, 0).performLongClick();
        MyNoteTest.confirm("取消收藏记录");
        // Removing the only favourite of the first month drops the month itself, so the group
        // count goes from 3 to 2.
        waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 2);
        // The row just removed is favourite 4 of user 1. The check is a plain text search of the
        // server's JSON answer.
        assertFalse(get(server.baseUrl() + "zsgl/anv06Action_selectMyAnv06?ans02id=1").contains("\"ANV06ID\":\"4\""));
    }

    /** Opens a row's label dialog: its grid. */
    private GridView labels(ExpandableListView lv, int group, int child) {
        // The dialog shown before the click is kept so the wait can tell that a new one opened.
        // Without it, a dialog left from an earlier labels() call would be returned at once.
        Dialog before = ShadowDialog.getLatestDialog();
        row(lv, group, child).findViewById(R.id.listview_child2_share).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.key_gridView);
    }

    /**
     * Gives each laid-out cell's name followed by "+" when its icon is hot_item2 and "-"
     * otherwise, for example "重点关注+稍后再读-". Only cells that exist as child views are counted.
     */
    private static String marks(GridView g) {
        String s = "";
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            s += text(v, R.id.tvTitlename) + (icon(v.findViewById(R.id.ivIcon)) == R.drawable.hot_item2 ? "+" : "-");
        }
        return s;
    }

    /** Whether the server has this personal label on this favourite. */
    private boolean on(String anv06id, String label) {
        // Searches the raw answer for the label id followed directly by a count of 1. It therefore
        // depends on the server writing ANV02ID just before ANV06COUNT, with no spaces.
        return get(server.baseUrl() + "zsgl/anv02Action_seletePerAnv02?ans01id=1&ans02id=1&anv06id=" + anv06id)
                .contains("\"ANV02ID\":\"" + label + "\",\"ANV06COUNT\":1");
    }

    @Test
    public void theLabelDialogSendsTheSelectionOnOkAndBackButNotOnClose() {
        ExpandableListView lv = open();
        GridView grid = labels(lv, 1, 1);
        // The row at (1,1) is favourite 2, and it starts with neither label. Clicking cell 0
        // switches the first label, id 9, on.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("重点关注+稍后再读-", marks(grid));
        // a cell the grid hands back for the other label shows that label and its state
        View cell = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        assertEquals("稍后再读", text(cell, R.id.tvTitlename));
        assertEquals(R.drawable.hot_item1, icon(cell.findViewById(R.id.ivIcon)));
        // OK sends the selection. The server then has label 9 on favourite 2 but not label 10.
        grid.getRootView().findViewById(R.id.tv_label_ok).performClick();
        waitFor(() -> on("2", "9"));
        assertFalse(on("2", "10"));

        // The row at (1,0) is favourite 3, and it starts with both labels on.
        grid = labels(lv, 1, 0);
        assertEquals("重点关注+稍后再读+", marks(grid));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Close drops the change: reopening the dialog still shows both labels on.
        grid.getRootView().findViewById(R.id.tv_label_close).performClick();
        grid = labels(lv, 1, 0);
        assertEquals("重点关注+稍后再读+", marks(grid));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Back sends the selection like OK does, so label 9 leaves favourite 3 while label 10
        // stays.
        ShadowDialog.getLatestDialog().onBackPressed();
        waitFor(() -> !on("3", "9"));
        assertTrue(on("3", "10"));
    }
}
