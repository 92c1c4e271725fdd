/*
 * Records each application hook call, in order, as a line of text in the static list calls. Each
 * line carries the application class's simple name, the new orientation or the trim level. Nothing
 * here clears the list, so entries accumulate across callers.
 */
package net.cyrinex.gusdk;

import android.app.Application;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's optional application hooks, as a game supplies them; records each call.
 */
public class App {
    public static final List<String> calls = new ArrayList<>();

    public static void onCreate(Application app) {
        calls.add("onCreate " + app.getClass().getSimpleName());
    }

    public static void onConfigurationChanged(Application app, Configuration cfg) {
        // The orientation is written as the Configuration int, for example "onConfigurationChanged
        // 2" for landscape.
        calls.add("onConfigurationChanged " + cfg.orientation);
    }

    public static void onTrimMemory(Application app, int level) {
        calls.add("onTrimMemory " + level);
    }
}
