/*
 * Returns device facts as static calls: build strings straight from Android, plus the device id,
 * network type, screen size, density, total memory and operator name, read through the activity
 * GUCommon.getMainActivity() returns, so that activity must be set before any of those calls. The
 * three GL getters share one cached trio of strings that readGLStrings fills on first use. After
 * that, every GL getter returns the stored values without touching EGL again.
 */
package net.cyrinex.gusdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Answers device questions from Android, for the main activity that GUCommon holds.
 */
public class SystemInfoQuery
{
    /**
     * Null until readGLStrings runs, and never null afterwards, because any string that could not
     * be read is set to "". glRenderer doubles as the "already read" flag.
     */
    static String glRenderer;
    static String glVersion;
    static String glVendor;

    public static String deviceId()
    {
        // Needs the main activity only for its content resolver.
        return Settings.Secure.getString(GUCommon.getMainActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String osVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String deviceModel()
    {
        return Build.MODEL;
    }

    public static String hardware()
    {
        return Build.HARDWARE;
    }

    public static String GLRenderer()
    {
        // Fills the cache first if needed, so the answer is "" rather than null when no GL context
        // could be made.
        readGLStrings();
        return glRenderer;
    }

    public static String GLVersion()
    {
        readGLStrings();
        return glVersion;
    }

    public static String GLVendor()
    {
        readGLStrings();
        return glVendor;
    }

    /**
     * The GL strings need a current context: a small off-screen one is made once and the answers
     * kept. Where no context can be made, each string is empty.
     */
    static synchronized void readGLStrings()
    {
        // The method is synchronized and returns here once the cache is set, so the EGL work runs
        // at most once. A failed attempt also leaves glRenderer as "", so later calls do not
        // retry.
        if (glRenderer != null)
        {
            return;
        }
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the major version at index 0 and the minor at index 1.
        int[] version = new int[2];
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGLContext context = null;
        EGLSurface surface = null;
        // The checks short-circuit. No display, a failed initialise, a failed config choice or
        // zero matching configs all skip straight to the "" defaults below.
        if (display != null && EGL14.eglInitialize(display, version, 0, version, 1)
                && EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, numConfigs, 0)
                && numConfigs[0] > 0)
        {
            // Asks for an ES 2 context, matching the ES2 renderable bit required of the config.
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            // A 1x1 pbuffer is enough to make the context current, and no window is needed.
            surface = EGL14.eglCreatePbufferSurface(display, configs[0], new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            if (context != null && surface != null && EGL14.eglMakeCurrent(display, surface, surface, context))
            {
                glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
                glVersion = GLES20.glGetString(GLES20.GL_VERSION);
                glVendor = GLES20.glGetString(GLES20.GL_VENDOR);
                // Unbinds before the destroys below, so the calling thread is left with no current
                // context.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            }
            // The surface and the context are each destroyed whether or not making them current
            // succeeded.
            if (surface != null)
            {
                EGL14.eglDestroySurface(display, surface);
            }
            if (context != null)
            {
                EGL14.eglDestroyContext(display, context);
            }
        }
        // Covers both a skipped query and a null answer from glGetString.
        if (glRenderer == null)
        {
            glRenderer = "";
        }
        if (glVersion == null)
        {
            glVersion = "";
        }
        if (glVendor == null)
        {
            glVendor = "";
        }
    }

    /**
     * "WIFI", "MOBILE" and so on, or "NONE" without a connected network.
     */
    public static String networkString()
    {
        ConnectivityManager cm = (ConnectivityManager) GUCommon.getMainActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both lead to "NONE".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
        {
            return "NONE";
        }
        switch (info.getType())
        {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                // Any other connected type, such as ethernet, returns the platform's type name
                // unchanged.
                return info.getTypeName();
        }
    }

    /**
     * Width and height in pixels.
     */
    public static int[] screenSize()
    {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics measures the whole display including system bars, so the size can exceed
        // the app window's.
        GUCommon.getMainActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int dpi()
    {
        // The density bucket in dots per inch, for example 480 for an xxhdpi screen.
        return GUCommon.getMainActivity().getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Total memory in bytes.
     */
    public static long memerySize()
    {
        ActivityManager am = (ActivityManager) GUCommon.getMainActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills mi in place, and totalMem is read from it afterwards.
        am.getMemoryInfo(mi);
        return mi.totalMem;
    }

    public static String NetworkOperator()
    {
        Activity activity = GUCommon.getMainActivity();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" when there is no telephony service; otherwise the operator's display name.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }
}
