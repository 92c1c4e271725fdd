/*
 * An Application subclass that sets up GUCommon and finds optional hook methods by reflection.
 * During `onCreate` it registers itself with GUCommon, looks up the hooks, runs
 * `GUCommon.onAppCreate`, and only then calls the custom hook. A missing hook class or method
 * leaves its field null and that call is skipped. Memory events go only to hooks, and termination
 * goes only to GUCommon.
 */
package net.cyrinex.gusdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards lifecycle events to GUCommon and to optional public static hooks on
 * net.cyrinex.gusdk.App.
 */
public class GUSDKApplicaton extends Application {
	/**
	 * Static, so they are shared across instances; null means no matching public method was found.
	 */
	static Method customOnCreate;
	static Method customOnConfigurationChanged;
	static Method customOnLowMemory;
	static Method customOnTrimMemory;

	/**
	 * Each lookup is caught separately, so one missing hook doesn't stop the others. Parameter
	 * types must match exactly; e.g. the trim hook must take (Application, int) with a primitive
	 * int.
	 */
	public static void init() {
		try {
			Class<?> clazz = Class.forName("net.cyrinex.gusdk.App");
			try {
				customOnConfigurationChanged = clazz.getMethod("onConfigurationChanged", Application.class, Configuration.class);
			} catch (NoSuchMethodException e) {
			}
			try {
				customOnLowMemory = clazz.getMethod("onLowMemory", Application.class);
			} catch (NoSuchMethodException e) {
			}
			try {
				customOnTrimMemory = clazz.getMethod("onTrimMemory", Application.class, int.class);
			} catch (NoSuchMethodException e) {
			}
			try {
				customOnCreate = clazz.getMethod("onCreate", Application.class);
			} catch (NoSuchMethodException e) {
			}
		} catch (ClassNotFoundException e) {
		}
	}

	public static void callCustomOnCreate(Application app) {
		if (customOnCreate != null) {
			try {
				// A null receiver requires a static hook. Anything the hook throws arrives wrapped
				// in InvocationTargetException and is printed, not rethrown.
				customOnCreate.invoke(null, app);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	public static void callCustomOnLowMemory(Application app) {
		if (customOnLowMemory != null) {
			try {
				customOnLowMemory.invoke(null, app);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	public static void callCustomOnTrimMemory(Application app, int level) {
		if (customOnTrimMemory != null) {
			try {
				customOnTrimMemory.invoke(null, app, level);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	public static void callCustomOnConfigurationChanged(Application app, Configuration cfg) {
		if (customOnConfigurationChanged != null) {
			try {
				customOnConfigurationChanged.invoke(null, app, cfg);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	public void onCreate(){
		super.onCreate();
		GUCommon.setApplication(this);
		// Hooks are resolved here, after `attachBaseContext`, so no hook can observe that earlier
		// step.
		init();
		GUCommon.onAppCreate();
		callCustomOnCreate(this);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GUCommon.onAppConfigurationChanged(newConfig);
		callCustomOnConfigurationChanged(this, newConfig);
	}

	public void onLowMemory() {
		super.onLowMemory();
		callCustomOnLowMemory(this);
	}

	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		callCustomOnTrimMemory(this, level);
	}

	public void attachBaseContext(Context base){
		super.attachBaseContext(base);
		// This registers the app with GUCommon before `onCreate`, so `onAppAttachBaseContext` can
		// already use it.
		GUCommon.setApplication(this);
		GUCommon.onAppAttachBaseContext(base);
	}

	public void onTerminate(){
		super.onTerminate();
		GUCommon.onAppTerminate();
	}
}
