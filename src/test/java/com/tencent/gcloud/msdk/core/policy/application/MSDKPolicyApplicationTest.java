/*
 * Runs each policy application class as the Robolectric app and checks what its onCreate does with
 * the stored consent. The stored policy version is compared with the manifest meta-data value: a
 * higher manifest version clears stored consent, while the same or a lower one keeps it. In each
 * case the manifest's number is stored. checkStarts holds the shared sequence, and start builds a
 * new instance with a chosen manifest version.
 */
package com.tencent.gcloud.msdk.core.policy.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MSDKPolicyApplicationTest {
    private static final String VERSION = "MSDK_POLICY_VERSION";
    private static final String ALLOWED = "MSDK_POLICY_ALLOWED";

    @Test
    @Config(application = MSDKPolicyApplication.class)
    public void policyApplicationResetsConsentForNewerVersion() throws Exception {
        checkStarts(MSDKPolicyApplication.class);
    }

    @Test
    @Config(application = MSDKPolicyMultidexApplication.class)
    public void multidexApplicationResetsConsentForNewerVersion() throws Exception {
        checkStarts(MSDKPolicyMultidexApplication.class);
    }

    /**
     * The steps depend on the preferences left by the step before: stored 0 at start, then 2
     * against 3, 3 against 3, and 3 against 1.
     */
    private void checkStarts(Class<? extends Application> cls) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Confirms @Config took effect, so the checks below run against the intended class.
        assertTrue(cls.isInstance(app));
        SharedPreferences prefs = app.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
        // The program's manifest names no MSDK_POLICY_VERSION: version 0 is stored at start.
        assertEquals(0, prefs.getInt(VERSION, -1));

        // Consent given under version 2; the manifest now says 3.
        prefs.edit().putBoolean(ALLOWED, true).putInt(VERSION, 2).commit();
        start(cls, app, 3);
        // The default of true means this passes only if false was actually written, not merely if
        // the key is absent.
        assertFalse(prefs.getBoolean(ALLOWED, true));
        assertEquals(3, prefs.getInt(VERSION, 0));

        // Consent given again under 3: the same version keeps it.
        prefs.edit().putBoolean(ALLOWED, true).commit();
        start(cls, app, 3);
        // The default of false means only a stored true passes.
        assertTrue(prefs.getBoolean(ALLOWED, false));

        // A lower manifest version keeps the consent and is stored.
        start(cls, app, 1);
        assertTrue(prefs.getBoolean(ALLOWED, false));
        assertEquals(1, prefs.getInt(VERSION, 0));
    }

    /** Starts a new instance of the application class with the manifest carrying the version. */
    private static void start(Class<? extends Application> cls, Application app, int version) throws Exception {
        Bundle metaData = new Bundle();
        metaData.putInt(VERSION, version);
        // Replaces the meta-data that Robolectric's package manager reports for this package,
        // which the new instance reads in onCreate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // The new instance is attached to the existing base context, so it reads and writes the
        // same preferences file. onCreate must then be called by hand.
        Application started = Instrumentation.newApplication(cls, app.getBaseContext());
        started.onCreate();
    }
}
