/*
 * Checks under Robolectric that Glide's initialisation discovers the app's annotated
 * AppGlideModule.
 */
package com.bumptech.glide;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GeneratedAppGlideModuleImplTest {

    @Test
    public void glideFindsTheAppModule() {
        // Debug logging for the Glide tag must be enabled before Glide.get, or the discovery
        // message is never recorded for the search below.
        ShadowLog.setLoggable("Glide", Log.DEBUG);
        Glide.get(RuntimeEnvironment.getApplication());
        assertTrue(ShadowLog.getLogsForTag("Glide").stream().anyMatch(item ->
                item.msg.equals("Discovered AppGlideModule from annotation: com.qamar.app.util.GlideModule")));
    }
}
