// Stand-in for the browser engine's cookie sync manager. The stand-in engine keeps no cookie store,
// so sync has nothing to write out.
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {
    private static CookieSyncManager instance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager();
        }
        return instance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("createInstance() needs to be called before getInstance()");
        }
        return instance;
    }

    public void sync() {
    }
}
