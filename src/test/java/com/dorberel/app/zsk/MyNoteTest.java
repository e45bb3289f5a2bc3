/*
 * Opens MyNoteActivity with no tmid for all the user's notes, or with one article's tmid, and
 * works on its ExpandableListView of month groups. row maps a group and child to the view on
 * screen through the flat list position. confirm checks the positive button's label before
 * pressing it. Deletion and sharing are verified on the server side: the note list fetched over
 * HTTP and the outbox of the test's server.
 */
package com.dorberel.app.zsk;

import static com.dorberel.app.zsk.DetailTest.answer;
import static com.dorberel.app.zsk.DetailTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorberel.app.zsk.activity.MyNoteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My notes by month, shown, deleted and shared by email. */
public class MyNoteTest extends AppTestBase {

    /** A child's row on screen, after a layout pass. */
    static View row(ExpandableListView lv, int group, int child) {
        shadowOf(Looper.getMainLooper()).idle();
        // The packed position becomes a flat position that counts group headers and expanded
        // children, then a child index after subtracting the first visible position.
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        return lv.getChildAt(flat - lv.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void confirm(String button) {
        // Requires an alert dialog to have been shown; the button's label is asserted before the
        // click.
        Button ok = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(button, ok.getText().toString());
        ok.performClick();
    }

    private ExpandableListView open(String tmid) {
        loginAsZhangsan();
        Activity a = Robolectric.buildActivity(MyNoteActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MyNoteActivity.class).putExtra("tmid", tmid)).setup().get();
        return (ExpandableListView) a.findViewById(R.id.lv_mynote);
    }

    @Test
    public void myNotesByMonthShowOnTapAndGoOnDelete() {
        // A null tmid lists all the user's notes.
        ExpandableListView lv = open(null);
        waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 2);
        // Both groups are expanded so group 1's rows are laid out for row().
        lv.expandGroup(0);
        lv.expandGroup(1);
        View first = row(lv, 1, 0);
        assertEquals("10日", text(first, R.id.listview_child_day));
        assertEquals("试用期只能约定一次。", text(first, R.id.listview_child_title));

        // A tap shows the note's full text in a popup window.
        lv.performItemClick(first, lv.getPositionForView(first), 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("试用期只能约定一次。", text(popup.getContentView(), R.id.noteText));

        lv.getChildAt(0).performLongClick(); // a month header is no note
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Deleting asks first; confirm presses the button only after checking its label.
        row(lv, 1, 0).performLongClick();
        confirm("删除该笔记");
        // The deletion shows once group 1 is down to one note, and the server's list then lacks
        // ANV09ID 3.
        waitFor(() -> lv.getExpandableListAdapter().getChildrenCount(1) == 1);
        assertTrue(text(row(lv, 1, 0), R.id.listview_child_title).startsWith("事故发生后"));
        assertFalse(get(server.baseUrl() + "zsgl/anv09Action_selectMyAnv09s?ans02id=1").contains("\"ANV09ID\":\"3\""));
    }

    @Test
    public void oneArticlesNotesOrAToastAndSharingNeedsAValidAddress() {
        // Article 5 has no notes, so only a toast appears.
        open("5");
        waitFor(() -> "不好意思，您没有对文章做过笔记".equals(ShadowToast.getTextOfLatestToast()));
        // A second activity is opened for article 3, whose one note sits in group 0.
        ExpandableListView lv = open("3");
        waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 2);
        lv.expandGroup(0);
        View note = row(lv, 0, 0);
        assertTrue(text(note, R.id.listview_child_title).startsWith("需要准备的材料"));
        assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(0));

        View share = note.findViewById(R.id.listview_child_share);
        share.performClick();
        // An invalid address is refused with a toast, and nothing is sent.
        answer("not an address");
        assertEquals("输入邮箱有误，请重新输入!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.outbox.isEmpty());
        share.performClick();
        answer("zhangsan@example.com");
        // Sharing ends with one mail in the outbox and the icon changed to mynote_share2; both are
        // polled together.
        waitFor(() -> server.outbox.size() == 1 && DetailTest.icon(share) == R.drawable.mynote_share2);
        // The mail names note 2 and the address given.
        assertEquals("2 zhangsan@example.com", server.outbox.get(0).get("anv09id") + " " + server.outbox.get(0).get("toAddress"));
    }
}
