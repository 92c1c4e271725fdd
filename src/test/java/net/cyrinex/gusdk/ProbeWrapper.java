package net.cyrinex.gusdk;

import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A module registered by tests with GUCommon.regMod("Probe"), declaring the handlers that the
 * program's own modules lack; records each call.
 */
public class ProbeWrapper implements ApiModuleInterface {
    public static final List<String> calls = new ArrayList<>();

    @Override
    public void initSDK() {
        calls.add("initSDK");
    }

    public boolean isReady(JSONObject params) {
        calls.add("isReady " + params);
        return params.optBoolean("ready");
    }

    public void onAppTerminate() {
        calls.add("onAppTerminate");
    }

    public void onConfigurationChanged(Configuration config) {
        calls.add("onConfigurationChanged");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionsResult " + requestCode);
    }
}
