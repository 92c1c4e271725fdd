/*
 * Stand-in for the GRobot customer-service engine's entry (the engine can't be had here): it
 * keeps the activity it is given to show its UI on.
 */
package com.tencent.grobot;

import android.app.Activity;

public class GRobot {
    public static Activity activity;

    public static void setActivity(Activity activity) {
        GRobot.activity = activity;
    }
}
