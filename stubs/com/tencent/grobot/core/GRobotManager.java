// Stand-in for the GRobot engine's manager: holds the services the engine registers by name.
package com.tencent.grobot.core;

import java.util.HashMap;
import java.util.Map;

public class GRobotManager {
    private static final GRobotManager sInstance = new GRobotManager();
    private final Map<String, Object> mServices = new HashMap<>();

    public static GRobotManager getInstance() {
        return sInstance;
    }

    public synchronized void registerService(String name, Object service) {
        mServices.put(name, service);
    }

    public synchronized Object getServices(String name) {
        return mServices.get(name);
    }
}
