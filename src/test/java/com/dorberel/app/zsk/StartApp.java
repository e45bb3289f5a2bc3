/*
 * Runs the app from its launcher intent and prints what the home screen shows. LoadActivity is run
 * until it finishes, and MainActivity is built from the intent it started. For each channel page
 * the label names are printed, then the recommended titles. Under native graphics mode the window
 * is also drawn into target/home.png. It runs as a test under AppTestBase, so it reaches the same
 * server the tests use.
 */
package com.dorberel.app.zsk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorberel.app.zsk.activity.LoadActivity;
import com.dorberel.app.zsk.activity.MainActivity;
import com.dorberel.app.zsk.model.LabelItem;
import com.dorberel.app.zsk.model.ListItem;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/** The start command (README "Start"): launcher screen to home screen, printed (and drawn on native graphics). */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, launcher).setup().get();
        // The launcher screen closes itself once the login is done, so its finishing marks the
        // point where the next intent is ready.
        waitFor(load::isFinishing);
        Intent next = shadowOf(load).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = (ListView) home.findViewById(R.id.frame_listview_tms);
        waitFor(() -> list.getAdapter().getCount() > 0);

        ViewPager pager = (ViewPager) home.findViewById(R.id.tabPager);
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            // Moving without smooth scrolling and then idling the main looper lets ViewPager lay
            // the page out before it is read.
            pager.setCurrentItem(p, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                // ViewPager also keeps the neighbouring pages as children. Only the page whose
                // left edge equals the scroll offset is the one on screen. With page width w, page
                // p sits at p*w, and after setCurrentItem(p) scrollX is p*w.
                if (page.getLeft() == pager.getScrollX()) {
                    Adapter row = ((AdapterView<?>) page.findViewById(R.id.horizon_listview)).getAdapter();
                    StringBuilder names = new StringBuilder();
                    for (int i = 0; i < row.getCount(); i++) {
                        names.append(i > 0 ? "  " : "").append(((LabelItem) row.getItem(i)).getName());
                    }
                    // Page numbers are printed from 1, for example "频道 2/3: …" for the second of
                    // three pages.
                    System.out.println("频道 " + (p + 1) + "/" + pager.getAdapter().getCount() + ": " + names);
                }
            }
        }
        pager.setCurrentItem(0, false);
        System.out.println("推荐:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + ((ListItem) list.getAdapter().getItem(i)).getTitle());
        }

        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            // Idling first finishes the layout. Bitmap.createBitmap throws for a width or height
            // of 0.
            shadowOf(Looper.getMainLooper()).idle();
            View decor = home.getWindow().getDecorView();
            Bitmap png = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(png));
            // FileOutputStream does not create folders, so target/ must already exist under the
            // working folder.
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                png.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("target/home.png");
        }
    }
}
