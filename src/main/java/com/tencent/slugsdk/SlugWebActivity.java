/*
 * Hosts the community page and hands its lifecycle calls to one of two static
 * SlugWebActivityMethod classes, the newest or the stable one, chosen once in onCreate. It also
 * sets the orientation from the launching intent and pauses, starts and releases the inline video
 * players found on the decor view. It closes an open short video on back and on destroy, and
 * exposes the live instance through a static weak reference that onDestroy clears.
 */
package com.tencent.slugsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.newest.webview.SlugWebActivityMethod;
import com.tencent.slugsdk.newest.webview.VideoPlayerView;
import com.tencent.slugsdk.shortvideo.ShortVideoView;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The community page. Its body is the newest or the stable SlugWebActivityMethod, chosen by
 * SlugConfig.isNewVersionSDK(); every lifecycle call is handed on to it.
 */
public class SlugWebActivity extends Activity {
    private static final String TAG = "SlugWebActivity";
    /**
     * Must match the extra that SlugWebAdapter puts on the intent when it opens this page.
     */
    private static final String KEY_INGAMEORIENT = "ingameorient";
    /**
     * The page's activity while it lives; never null itself, so get() may be called at any time.
     */
    public static WeakReference<Activity> weakReference = new WeakReference<>(null);
    /**
     * Fixed for this activity's life: a later SlugConfig.init does not switch an open page to the
     * other implementation.
     */
    private boolean newest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reference is weak, so holding it does not keep a destroyed page in memory.
        weakReference = new WeakReference<Activity>(this);
        // With no config yet, the stable implementation is used.
        newest = SlugConfig.getInstance() != null && SlugConfig.getInstance().isNewVersionSDK();
        SlugLog.i(TAG, "onCreate, newest:" + newest);
        // The game's supported orientations: 1 portrait, 2 landscape, anything else both.
        int orientation = getIntent().getIntExtra(KEY_INGAMEORIENT, 3);
        if (orientation == 1) {
            // Example: an extra of 2 gives sensor landscape. A missing extra falls back to the
            // default 3, which lets the sensor choose any orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if (newest) {
            SlugWebActivityMethod.onCreateMethod(getIntent(), this, savedInstanceState);
        } else {
            // The stable implementation also takes the application context.
            com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onCreateMethod(getIntent(), this, getApplicationContext(), savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The framework's state is saved first, then the implementation adds its own state to the
        // same bundle.
        super.onSaveInstanceState(outState);
        if (newest) {
            SlugWebActivityMethod.onSaveInstanceStateMethod(outState);
        } else {
            com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onSaveInstanceStateMethod(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (newest) {
            SlugWebActivityMethod.onActivityResultMethod(requestCode, resultCode, data);
        } else {
            com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onActivityResultMethod(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (newest) {
            SlugWebActivityMethod.onRequestPermissionsResultMethod(requestCode, permissions, grantResults);
        } else {
            com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onRequestPermissionsResultMethod(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (newest) {
            SlugWebActivityMethod.onCreateContextMenuMethod(menu, v, menuInfo);
        } else {
            com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onCreateContextMenuMethod(menu, v, menuInfo);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newest) {
            SlugWebActivityMethod.onConfigurationChangedMethod(newConfig);
        } else {
            com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onConfigurationChangedMethod(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the short videos first. Then the method steps back in the page or finishes
        // the activity itself.
        if (ShortVideoView.shortVideoView != null) {
            // A back press that closes the short video goes no further. super.onBackPressed is
            // never called, so the page closes only when the implementation finishes it.
            ShortVideoView.shortVideoView.close();
        } else if (newest) {
            SlugWebActivityMethod.onBackPressedMethod();
        } else {
            com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onBackPressedMethod();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An inline video pauses with the page, and plays again on restart if it was playing.
        for (VideoPlayerView player : videoPlayers()) {
            player.pause();
        }
        // The players are paused before the implementation's own stop work runs.
        if (newest) {
            SlugWebActivityMethod.onStopMethod();
        } else {
            com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onStopMethod();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (VideoPlayerView player : videoPlayers()) {
            player.start();
        }
        if (newest) {
            SlugWebActivityMethod.onRestartMethod();
        } else {
            com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onRestartMethod();
        }
    }

    /**
     * Closing tells the game when it asked to be told (finishShouldSendMsgToGame).
     */
    @Override
    public void finish() {
        // The implementation's finish work runs on every call, including repeated ones.
        if (newest) {
            SlugWebActivityMethod.finishMethod();
        } else {
            com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.finishMethod();
        }
        SlugConfig config = SlugConfig.getInstance();
        // super.finish has not run yet, so the first call sees isFinishing false and may send
        // "onClose". A repeated call sees true and sends nothing, so the game is told only once.
        if (!isFinishing() && config != null && config.isFinishShouldSendMsgToGame()) {
            SlugUtil.sendLocalBroadcast("onClose", this);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The players are released before the implementation's destroy work and before
        // super.onDestroy.
        for (VideoPlayerView player : videoPlayers()) {
            player.release();
        }
        // A short video that is still open is closed here too, since back may never have been
        // pressed.
        if (ShortVideoView.shortVideoView != null) {
            ShortVideoView.shortVideoView.close();
        }
        if (newest) {
            SlugWebActivityMethod.onDestroyMethod();
        } else {
            com.tencent.slugsdk.stable.webview.SlugWebActivityMethod.onDestroyMethod();
        }
        // Cleared only while it still points to this instance, so destroying an older page does
        // not clear a newer one created after it.
        if (weakReference.get() == this) {
            weakReference = new WeakReference<>(null);
        }
        super.onDestroy();
    }

    /**
     * The page's inline players, which its chrome client puts on the window's decor view.
     */
    private List<VideoPlayerView> videoPlayers() {
        List<VideoPlayerView> players = new ArrayList<>();
        // Only direct children of the decor view are checked, so a player nested deeper is not
        // found. The list is empty when no player is attached.
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        for (int i = 0; i < decorView.getChildCount(); i++) {
            if (decorView.getChildAt(i) instanceof VideoPlayerView) {
                players.add((VideoPlayerView) decorView.getChildAt(i));
            }
        }
        return players;
    }
}
