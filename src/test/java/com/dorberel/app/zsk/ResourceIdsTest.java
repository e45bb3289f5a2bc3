/*
 * For every field of every nested class of R, checks that the resource table Robolectric loaded
 * names that id with the same type and field name. Ids the table does not hold throw
 * NotFoundException and are skipped rather than failed.
 */
package com.dorberel.app.zsk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource the build ships sits at the id the checked-in R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void shippedResourcesHaveTheirRJavaIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int shipped = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getDeclaredFields()) {
                String name;
                try {
                    name = res.getResourceName(f.getInt(null));
                } catch (Resources.NotFoundException notShipped) {
                    continue;
                }
                assertEquals("com.dorberel.app.zsk:" + type.getSimpleName() + "/" + f.getName(), name);
                shipped++;
            }
        }
        // The lower bound makes the test fail when almost nothing matched, for example when no
        // resources were loaded at all.
        assertTrue(shipped > 150);
    }
}
