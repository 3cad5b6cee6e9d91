/*
 * Resolves the launcher activity declared for the app package, builds it with the same intent, and
 * checks the application class and the login view.
 */
package com.evdalin.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import com.evdalin.app.ui.MainActivity_;
import com.evdalin.app.ui.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityOfTheManifestOpens() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.evdalin.app");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        assertEquals(MainActivity_.class.getName(), info.activityInfo.name);
        // Building the activity from the resolved name shows that the manifest entry can actually
        // be started, not only named.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                launcher).setup().get();
        assertNotNull(activity.findViewById(R.id.login));
    }
}
