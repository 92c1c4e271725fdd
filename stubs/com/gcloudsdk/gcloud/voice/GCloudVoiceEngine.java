package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the voice engine's Java side: there is no audio device here, so it keeps what it
 * is given (the context and activity from init) and whether the app is paused. The voice work
 * itself is done by the native stand-in (stubs/native/gvoice.c).
 */
public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine sInstance = new GCloudVoiceEngine();

    public Context context;
    public Activity activity;
    public boolean paused = false;

    public static GCloudVoiceEngine getInstance() {
        return sInstance;
    }

    public int init(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        return 0;
    }

    public int Pause() {
        paused = true;
        return 0;
    }

    public int Resume() {
        paused = false;
        return 0;
    }
}
