/*
 * Shared Robolectric base for the app tests. Before each test it starts a fresh StubServer, points
 * VstHttpUtils's static base URLs at it and empties the four local tables; after each test it
 * stops the server. Subclasses store a logged-in user with the login helper and use waitFor to let
 * answers from the app's worker threads reach the main looper.
 */
package com.dorberel.app.zsk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorberel.app.zsk.db.BaseDao;
import com.dorberel.app.zsk.model.HomeImage;
import com.dorberel.app.zsk.model.HomeKeyWord;
import com.dorberel.app.zsk.model.LabelItem;
import com.dorberel.app.zsk.model.ListItem;
import com.dorberel.app.zsk.net.VstHttpUtils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the stub server for each test, points the app at it and empties the local tables, which
 * the app's one static DbUtils keeps for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // The URLs are static, so every test must reset them to its own server.
        VstHttpUtils.HTTP_BASEURL = server.baseUrl();
        VstHttpUtils.HTTP_ZONE_BASEURL = server.zoneUrl();
        // The tables outlive a single test, so each is emptied to keep rows from earlier tests
        // out.
        BaseDao.clearAll(LabelItem.class);
        BaseDao.clearAll(HomeKeyWord.class);
        BaseDao.clearAll(ListItem.class);
        BaseDao.clearAll(HomeImage.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the seed's user as LoadActivity would after a login. */
    protected static void loginAsZhangsan() {
        // commit writes synchronously, so an activity built right after this reads the user with
        // ANS02ID 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("CNS201", "zhangsan").putString("ANS02ID", "1").putString("ANS01ID", "1").commit();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from worker threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second limit; each round idles the main looper, checks the condition, then sleeps 20
        // ms so worker threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
