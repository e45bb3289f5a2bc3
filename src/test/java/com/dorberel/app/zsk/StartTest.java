/*
 * Starts LoadActivity from the launcher intent and checks three outcomes. On a first start it
 * registers a new user. On a second start it logs in as the stored user. When the login fails the
 * screen stays open. Each start should store the account in the "user" preferences and the
 * channels through LabelDao, then start MainActivity with the channels as tabList. launch, home
 * and user are static so that UpdateTest can reuse them.
 */
package com.dorberel.app.zsk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.dorberel.app.zsk.activity.LoadActivity;
import com.dorberel.app.zsk.activity.MainActivity;
import com.dorberel.app.zsk.db.LabelDao;
import com.dorberel.app.zsk.model.LabelItem;
import com.dorberel.app.zsk.net.VstHttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen logs in, stores the account and channels and opens the home screen. */
public class StartTest extends AppTestBase {

    /**
     * The channel names expected for the logged-in test user, in order. The intent and LabelDao
     * must give this same list.
     */
    static final List<String> ZHANGSAN = Arrays.asList("社会保险", "劳动合同", "法律法规", "工资福利", "办事指南", "劳动关系");

    /**
     * Uses the launcher intent from the package manager, so the activity is started the way the
     * manifest's launcher entry starts it.
     */
    static LoadActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoadActivity.class, launcher).setup().get();
    }

    /** Waits for the screen to finish and returns the MainActivity intent it started. */
    static Intent home(LoadActivity load) {
        waitFor(load::isFinishing);
        // getNextStartedActivity takes the intent off the shadow's queue. A second home() call on
        // the same activity would therefore find nothing.
        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The preference file the app writes the account into.
     */
    static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    static List<String> names(List<LabelItem> list) {
        List<String> out = new ArrayList<String>();
        for (LabelItem l : list) {
            out.add(l.getName());
        }
        return out;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void firstStartGetsANewUserStoresItAndOpensTheHome() throws Exception {
        // No account is stored before this start, so the app registers a new user.
        Intent main = home(launch());

        List<LabelItem> tabs = (List<LabelItem>) main.getSerializableExtra("tabList");
        assertEquals(Arrays.asList("法律法规", "社会保险", "劳动合同", "工伤预防", "办事指南", "政策解读", "工资福利", "劳动关系"),
                names(tabs));
        // One icon per channel, in the same order as the names.
        int[] icons = {R.drawable.sy_flfg, R.drawable.sy_shbx, R.drawable.sy_ldht, R.drawable.sy_gsyxjx,
                R.drawable.sy_bszn, R.drawable.sy_zcjd, R.drawable.sy_gzfl, R.drawable.sy_ldgx};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], tabs.get(i).getImgId());
        }
        assertEquals(names(tabs), names(LabelDao.getUserChannel()));

        // the server knows the stored account under its id
        String id = user().getString("ANS02ID", "");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("ans02id", id);
        // Asks the server for the account with the stored id, synchronously. The login name it
        // returns under rows.appData.CNS201 must equal the stored one.
        String account = VstHttpUtils.sendGetSync("yhgl/yhglAction_login", params);
        assertEquals(user().getString("CNS201", null), new JSONObject(account)
                .getJSONObject("rows").getJSONObject("appData").getString("CNS201"));
        assertEquals("新用户", user().getString("CNS205", null));

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The home screen built from this intent shows two pages of channels.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.tabPager)).getAdapter().getCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSecondStartLogsInAsTheStoredUser() throws Exception {
        // With an account already stored, the start logs in as that user: id 1, nickname 张三.
        loginAsZhangsan();
        Intent main = home(launch());

        assertEquals(ZHANGSAN, names((List<LabelItem>) main.getSerializableExtra("tabList")));
        assertEquals(ZHANGSAN, names(LabelDao.getUserChannel()));
        assertEquals("1", user().getString("ANS02ID", null));
        assertEquals("张三", user().getString("CNS205", null));
    }

    @Test
    public void aFailedLoginKeepsTheScreenSaysSoAndLoadImgListLaterStoresTheNamedUser() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the login request fails.
        VstHttpUtils.HTTP_BASEURL = "http://127.0.0.1:1/vstapp/vsd/"; // the version check still answers
        LoadActivity load = launch();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(load.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
        // After the failure the screen stays open, no activity is started and no account is
        // stored.
        assertFalse(load.isFinishing());
        assertNull(shadowOf(load).getNextStartedActivity());
        assertEquals("", user().getString("CNS201", ""));

        VstHttpUtils.HTTP_BASEURL = server.baseUrl();
        // The login name and two ids go straight to the activity's method. It stores the account
        // asynchronously, which is why the next step waits. The screen still does not close
        // afterwards.
        load.loadImgList("zhangsan", "1", "1");
        waitFor(() -> "zhangsan".equals(user().getString("CNS201", "")));
        assertEquals("1", user().getString("ANS02ID", null));
        assertEquals(ZHANGSAN, names(LabelDao.getUserChannel()));
        assertFalse(load.isFinishing());
    }
}
