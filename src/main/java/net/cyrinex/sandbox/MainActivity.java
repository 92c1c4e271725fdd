/*
 * Loads the settings before GUCommon.init, then gates every later lifecycle forward on init's
 * answer. A rejected activity still runs the base Activity callbacks but never reaches GUCommon.
 * sInstance is set only by the accepted activity, and only before GUCommon.onCreate. The display
 * rotation goes to SensorHelper at creation and on each configuration change, whether or not the
 * activity was accepted.
 */
package net.cyrinex.sandbox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import net.cyrinex.gusdk.CallbackInterface;
import net.cyrinex.gusdk.GUCommon;

import org.json.JSONObject;

/**
 * The game's activity and the program's start: loads the settings, starts GUCommon and hands it
 * every lifecycle call. The engine receives the SDK's answers in the callback, which logs each as
 * one line of JSON under the tag "GUSDKCallback".
 */
public class MainActivity extends Activity {
    /**
     * Null until an accepted activity reaches the line that sets it in onCreate; nothing here
     * clears it.
     */
    private static MainActivity sInstance;

    public static MainActivity instance() {
        return sInstance;
    }

    /**
     * False for an activity that init turned away. Each forward below checks it, so GUCommon only
     * sees the lifecycle of the activity it accepted.
     */
    private boolean accepted;

    private final CallbackInterface callback = new CallbackInterface() {
        @Override
        public void onCallback(JSONObject param) {
            Log.i("GUSDKCallback", param.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, so the settings are in place when GUCommon starts.
        GUCommon.getAppSettingsFromBuildConfig(BuildConfig.class);
        // A second activity is finished by GUCommon.init and hands nothing on.
        accepted = GUCommon.init(this, callback);
        if (!accepted) {
            return;
        }
        // Set before GUCommon.onCreate, so code reached from there can already find the activity
        // through instance().
        sInstance = this;
        GUCommon.onCreate(savedInstanceState);
        // Gives SensorHelper the current display rotation, for example Surface.ROTATION_90 when
        // the device is turned to landscape.
        SensorHelper.setRotation(getWindowManager().getDefaultDisplay().getRotation());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (accepted)
            GUCommon.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (accepted)
            GUCommon.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (accepted)
            GUCommon.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (accepted)
            GUCommon.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accepted)
            GUCommon.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (accepted)
            GUCommon.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (accepted)
            GUCommon.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (accepted)
            GUCommon.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (accepted)
            GUCommon.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (accepted)
            GUCommon.onConfigurationChanged(newConfig);
        // Runs even for a rejected activity, unlike the forward above. The rotation is read afresh
        // because a configuration change may follow a turn of the display.
        SensorHelper.setRotation(getWindowManager().getDefaultDisplay().getRotation());
    }
}
