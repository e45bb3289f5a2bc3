/*
 * Drives TmDetailActivity against StubServer and checks both the screen and the server's stored
 * state. The helpers fetch a URL as UTF-8 text, read the resource id a view's background was made
 * from, answer the latest input dialog and fake a long press on the page. The first test follows a
 * full visit: loading, favouriting on and off, a rejected blank note, a saved note, opening the
 * note list, and the result returned on Back. The second checks that sharing sends mail only for a
 * valid address.
 */
package com.dorberel.app.zsk;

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
import android.webkit.WebView;
import android.widget.EditText;

import com.dorberel.app.zsk.activity.MyNoteActivity;
import com.dorberel.app.zsk.activity.TmDetailActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The article detail, its favourite, share, notes and the result it hands back. */
public class DetailTest extends AppTestBase {

    static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // Reads straight from StubServer, bypassing the app, so the assertions see what the
            // server stored.
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int icon(View v) {
        // Icons are compared by resource id, because the drawable resource is what marks each
        // state.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Types into the latest dialog's field and presses OK. */
    static void answer(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        // Pressing OK and idling the main looper lets the activity's click handler and its toasts
        // run before the caller asserts.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on the page: Robolectric's WebView has no engine to turn a press into one. */
    static void longPress(Activity a) {
        WebView page = (WebView) a.findViewById(R.id.detail_content);
        shadowOf(page).getOnLongClickListener().onLongClick(page);
    }

    private Activity open(String tmid, int markflag, int notes) {
        loginAsZhangsan();
        // setup() runs the activity through create, start and resume, so its first page load has
        // happened when this returns.
        return Robolectric.buildActivity(TmDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TmDetailActivity.class).putExtra("tmid", tmid).putExtra("title", "t").putExtra("markflag", markflag)
                .putExtra("ANV09COUNT", notes)).setup().get();
    }

    @Test
    public void detailLoadsTogglesTheFavouriteAddsANoteAndReturnsTheState() {
        Activity a = open("5", 0, 0);
        String url = shadowOf((WebView) a.findViewById(R.id.detail_content)).getLastLoadedUrl();
        // The page URL carries the article id from the extra and the user id 1 set by the login
        // helper.
        assertEquals(server.baseUrl() + "zsgl/anv03Action_searchAnv03AllTypeDetail?anv03id=5&ans02id=1", url);
        assertTrue(get(url).contains("带薪年休假如何计算"));

        View fav = a.findViewById(R.id.detail_shouc);
        String mine = server.baseUrl() + "zsgl/anv06Action_selectMyAnv06?ans02id=1";
        // Each click waits for its toast, since the favourite change is confirmed from a worker
        // thread, and then checks both the icon and the server's list.
        fav.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.tmdetail_sc2, icon(fav));
        assertTrue(get(mine).contains("\"ANV03ID\":\"5\""));
        fav.performClick();
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.tmdetail_sc1, icon(fav));
        assertFalse(get(mine).contains("\"ANV03ID\":\"5\""));

        View notes = a.findViewById(R.id.detail_note);
        notes.performClick();
        // With no note yet, the note button only warns and starts nothing.
        assertEquals("您需要先对文章进行长按添加笔记！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        longPress(a);
        // A blank answer is rejected, and the note icon stays tmdetail_note1.
        answer(" ");
        assertEquals("输入内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.tmdetail_note1, icon(notes));
        longPress(a);
        answer("年休假按累计工龄计算");
        waitFor(() -> "加入笔记成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(get(server.baseUrl() + "zsgl/anv09Action_selectAnv09sByAnv03id?anv03id=5&ans02id=1")
                .contains("年休假按累计工龄计算"));
        // Once a note exists the icon switches, and the same button opens MyNoteActivity for this
        // article.
        assertEquals(R.drawable.tmdetail_note2, icon(notes));
        notes.performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(MyNoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5", opened.getStringExtra("tmid"));

        a.onBackPressed();
        Intent back = shadowOf(a).getResultIntent();
        // Back returns result code 1 with markflag 0, since the article was favourited then
        // unfavourited, and ANV09COUNT 1 from the one note; these are the values MainActivity
        // copies back into its row.
        assertEquals("1 5 0 1", shadowOf(a).getResultCode() + " " + back.getStringExtra("tmid") + " "
                + back.getIntExtra("markflag", -1) + " " + back.getIntExtra("ANV09COUNT", -1));
    }

    @Test
    public void shareSendsOnlyAValidAddressAndTheIconShowsIt() {
        Activity a = open("3", 1, 2);
        View share = a.findViewById(R.id.detail_share);
        share.performClick();
        // An address with nothing after '@' fails the format check and only shows the error toast.
        answer("zhangsan@");
        assertEquals("输入邮箱有误，请重新输入!", ShadowToast.getTextOfLatestToast());
        share.performClick();
        answer("zhang.san@example.com");
        // Waits for both the server's recorded mail and the icon change, since they arrive
        // separately.
        waitFor(() -> server.outbox.size() == 1 && icon(share) == R.drawable.tmdetail_shared2);
        Map<String, String> mail = server.outbox.get(0);
        // The recorded mail carries the article id from the extra, the typed address and the
        // logged-in user id.
        assertEquals("3 zhang.san@example.com 1", mail.get("anv03id") + " " + mail.get("toAddress") + " " + mail.get("ans02id"));
    }
}
