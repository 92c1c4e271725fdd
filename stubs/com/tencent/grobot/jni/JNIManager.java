/*
 * Stand-in for the GRobot engine's JNI bridge (the engine and its UI can't be had here): the
 * native plug-in hands it each request the game makes of the robot UI (showGRobot, closeGRobot,
 * openNativeBrowser, closeNativeBrowser) with its parameters, and it keeps them in order.
 */
package com.tencent.grobot.jni;

import java.util.ArrayList;
import java.util.List;

public class JNIManager {
    public static class Request {
        public final String name;
        public final String params;
        public final int engineType;

        Request(String name, String params, int engineType) {
            this.name = name;
            this.params = params;
            this.engineType = engineType;
        }
    }

    private static JNIManager sInstance;

    public final List<Request> requests = new ArrayList<>();

    public static synchronized JNIManager getsInstance() {
        if (sInstance == null) {
            sInstance = new JNIManager();
        }
        return sInstance;
    }

    /** Called by the native plug-in. */
    public void onNativeRequest(String name, String params, int engineType) {
        requests.add(new Request(name, params, engineType));
    }
}
