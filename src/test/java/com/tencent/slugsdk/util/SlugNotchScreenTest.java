/*
 * Sets the device maker and model through ShadowBuild, along with system properties and package
 * features, and checks SlugNotchScreen's notch answer and height for each device. All cases run in
 * one test, in order. A property override or feature flag set for one maker is therefore undone
 * before the next maker, whose check relies on its absence. 90 is the height expected wherever no
 * maker-specific value applies.
 */
package com.tencent.slugsdk.util;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notch detection and height by the device's maker. */
@RunWith(RobolectricTestRunner.class)
public class SlugNotchScreenTest {
    /**
     * Robolectric's application context, whose resources supply the density and status_bar_height
     * used below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Changes only the Build fields; properties and features carry over between calls.
     */
    private void device(String manufacturer, String model) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
    }

    @Test
    public void notchAndHeightByMaker() {
        device("Google", "Pixel 8");
        assertFalse(SlugNotchScreen.isNotchScreen(context));
        // A maker with no special handling: no notch, and the default height of 90.
        assertEquals(90, SlugNotchScreen.getNotchHeight(context));

        // Xiaomi's own setting says whether the screen has a notch; no notch_height resource: 90.
        device("Xiaomi", "MI 8");
        assertFalse(SlugNotchScreen.isNotchScreen(context));
        // With only this property changed to "1", the answer turns true for the same model.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(SlugNotchScreen.isNotchScreen(context));
        assertEquals(90, SlugNotchScreen.getNotchHeight(context));

        // Without Huawei's notch class: no notch, and the default height.
        device("HUAWEI", "ELE-L29");
        // Clears the override, so this and later makers do not see it.
        ShadowSystemProperties.reset();
        assertFalse(SlugNotchScreen.isNotchScreen(context));
        assertEquals(90, SlugNotchScreen.getNotchHeight(context));

        device("OPPO", "CPH1877");
        // Expects a height of 80 while this feature is on. The feature is switched off again right
        // after.
        shadowOf(context.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(SlugNotchScreen.isNotchScreen(context));
        assertEquals(80, SlugNotchScreen.getNotchHeight(context));
        shadowOf(context.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", false);

        device("vivo", "V1809A");
        float density = context.getResources().getDisplayMetrics().density;
        // Expects 27 dp converted to pixels with rounding: at density 1.0 that is (int) 27.5 = 27,
        // and at 2.0 it is 54.
        assertEquals((int) (27 * density + 0.5f), SlugNotchScreen.getNotchHeight(context));

        // The OnePlus models with a notch take the status bar's height.
        device("OnePlus", "ONEPLUS A6000");
        assertTrue(SlugNotchScreen.isNotchScreen(context));
        Resources res = context.getResources();
        // The expected height is the platform's status bar height resource.
        assertEquals(res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android")),
                SlugNotchScreen.getNotchHeight(context));
        // Another model from the same maker gets no notch and the default 90, so the check depends
        // on the model, not the maker alone.
        device("OnePlus", "ONEPLUS A5000");
        assertFalse(SlugNotchScreen.isNotchScreen(context));
        assertEquals(90, SlugNotchScreen.getNotchHeight(context));
    }
}
