/*
 * Keeps one Toast for the short videos in a lazily made singleton; show needs the activity from
 * SlugWebActivity.weakReference and does nothing once it is gone.
 */
package com.tencent.slugsdk.shortvideo.view;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.slugsdk.SlugWebActivity;

/**
 * The short videos' one toast: a new message replaces the one still showing.
 */
public class ShortVideoToast {
    private static ShortVideoToast instance;
    private Toast toast;

    public static synchronized ShortVideoToast getInstance() {
        if (instance == null) {
            instance = new ShortVideoToast();
        }
        return instance;
    }

    public void show(String message) {
        Activity activity = SlugWebActivity.weakReference.get();
        if (activity == null) {
            return;
        }
        if (toast != null) {
            // Cancelling first keeps messages from queueing behind one another.
            toast.cancel();
        }
        toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
