package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's application lifecycle: it records every observer name and every
 * lifecycle call it is given (observerNames, calls), creates each named observer class that is on
 * the class path and is a GCloudAppLifecycleObserver (once per class), and hands each lifecycle
 * call on to those observers.
 */
public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    public final List<String> observerNames = new ArrayList<>();
    public final List<String> calls = new ArrayList<>();
    private final List<GCloudAppLifecycleObserver> observers = new ArrayList<>();

    public void addObserverByName(String className) {
        observerNames.add(className);
        try {
            Class<?> type = Class.forName(className);
            for (GCloudAppLifecycleObserver o : observers) {
                if (o.getClass() == type) {
                    return;
                }
            }
            observers.add((GCloudAppLifecycleObserver) type.getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            Log.i("GCloudAppLifecycle", className + " is not on the class path");
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e("GCloudAppLifecycle", className + ": " + e);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        calls.add("onCreate");
        for (GCloudAppLifecycleObserver o : observers) {
            o.onCreate(activity, savedInstanceState);
        }
    }

    public void onStart() {
        calls.add("onStart");
        for (GCloudAppLifecycleObserver o : observers) {
            o.onStart();
        }
    }

    public void onResume() {
        calls.add("onResume");
        for (GCloudAppLifecycleObserver o : observers) {
            o.onResume();
        }
    }

    public void onPause() {
        calls.add("onPause");
        for (GCloudAppLifecycleObserver o : observers) {
            o.onPause();
        }
    }

    public void onStop() {
        calls.add("onStop");
        for (GCloudAppLifecycleObserver o : observers) {
            o.onStop();
        }
    }

    public void onDestroy() {
        calls.add("onDestroy");
        for (GCloudAppLifecycleObserver o : observers) {
            o.onDestroy();
        }
    }

    public void onRestart() {
        calls.add("onRestart");
        for (GCloudAppLifecycleObserver o : observers) {
            o.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        calls.add("onNewIntent");
        for (GCloudAppLifecycleObserver o : observers) {
            o.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
        for (GCloudAppLifecycleObserver o : observers) {
            o.onActivityResult(requestCode, resultCode, data);
        }
    }
}
