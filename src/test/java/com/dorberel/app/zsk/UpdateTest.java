/*
 * Starts LoadActivity while the server offers a version above the installed one, and checks the
 * update dialog it shows. In the first test "update" downloads the server's apk bytes to the app's
 * private files folder, and the app deletes the file again when the check rejects it, staying on
 * the launcher screen. In the second test "later" and an equal version both go on to the login and
 * MainActivity. notice() waits for the latest alert dialog and checks that it is the update
 * notice.
 */
package com.dorberel.app.zsk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.dorberel.app.zsk.activity.LoadActivity;
import com.dorberel.app.zsk.app.AppUpdateManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A newer version on the server is offered, downloaded and checked before any install. */
public class UpdateTest extends AppTestBase {

    private static AlertDialog notice() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件版本更新", shadowOf(notice).getTitle());
        return notice;
    }

    /**
     * Where the app saves the apk: a static taken from the app's private files folder when the class
     * is first used, never shared storage that other apps can write. On a device that folder is
     * fixed; Robolectric gives each test its own, so an earlier test's may be the one in use.
     */
    private static File savedApk() throws Exception {
        // The field is private and static, so it is read by reflection.
        Field name = AppUpdateManager.class.getDeclaredField("saveFileName");
        name.setAccessible(true);
        File apk = new File((String) name.get(null));
        assertTrue(apk.getPath().endsWith("/files/update/VstzskRelease.apk"));
        return apk;
    }

    @Test
    public void aNewerVersionIsDownloadedAndRefusedForItsSignature() throws Exception {
        // Version 2 is above the installed one, so the notice appears. The second test shows that
        // 1 counts as equal.
        server.verCode = 2;
        LoadActivity load = StartTest.launch();
        AlertDialog notice = notice();
        File folder = savedApk().getParentFile();
        // File.delete removes only an empty folder, so a file left in update/ would keep the
        // folder in place.
        folder.delete(); // the app makes update/ itself
        // only the click itself runs: the download's result must wait on the main looper
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();

        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The progress dialog is a new dialog, not the notice reused.
        assertNotSame(notice, progress);
        assertTrue(progress.isShowing());
        assertNotNull(progress.findViewById(R.id.ver_update_progress));

        // the download thread writes the file; the check runs only when the main looper turns again
        File apk = savedApk();
        // A plain sleep loop, with no main-looper turns, waits up to 10 seconds for the file to
        // reach the server's length. Since the looper does not turn, the check cannot delete the
        // file before it is read.
        long end = System.currentTimeMillis() + 10000;
        while (!(apk.exists() && apk.length() == server.apk.length) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertArrayEquals(server.apk, Files.readAllBytes(apk.toPath()));

        // Unlike the sleep loop, waitFor lets the main looper turn. The check runs, rejects the
        // file and deletes it, and the screen reports the failure and stays open.
        waitFor(() -> !apk.exists());
        assertEquals(load.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(load).getNextStartedActivity());
        assertFalse(load.isFinishing());
    }

    @Test
    public void laterAndAnEqualVersionGoStraightToTheLogin() {
        server.verCode = 2;
        LoadActivity load = StartTest.launch();
        AlertDialog notice = notice();
        // "Later" goes on to the login, which starts MainActivity and stores an account.
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StartTest.home(load);
        assertFalse(notice.isShowing());
        assertFalse(StartTest.user().getString("CNS201", "").isEmpty());

        server.verCode = 1;
        StartTest.home(StartTest.launch());
        // With an equal version no new dialog is shown, so the latest alert dialog is still the
        // first test's notice.
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    }
}
