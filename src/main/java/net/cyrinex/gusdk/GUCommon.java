/*
 * Connects one host activity to a registry of named modules, each a wrapper object implementing
 * ApiModuleInterface. The static initializer creates the temporary-data store and loads a
 * registration class so regMod can fill the registry. init then binds the activity, a Handler and
 * the host callback, loads pref.json and calls initSDK on every module. Host lifecycle, permission
 * and activity-result events, as well as the call* helpers, reach modules by looking up public
 * methods by name through reflection, silently skipping modules that lack them. Results go back to
 * the host through cmnCallback on the Handler's thread, and because shared state lives in static
 * fields, init must run before most other calls.
 */
package net.cyrinex.gusdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything is static except allModule, which is reached through the static instance created
 * during class initialization.
 */
public class GUCommon
{
    /**
     * Package-private, so the registry object comes from the static instance field rather than
     * from outside callers.
     */
    GUCommon(){}
    /**
     * Pairs a module object with the Class it was loaded from. The call helpers use type.getMethod
     * to find public methods by name, so a method only has to exist on the wrapper class, not on
     * ApiModuleInterface.
     */
    static class Module
    {
        public Module(ApiModuleInterface obj, Class<ApiModuleInterface> type)
        {
            this.obj = obj;
            this.type = type;
        }
        public ApiModuleInterface obj;
        public Class<ApiModuleInterface> type;
    }
    /**
     * Keyed by the name given to regMod. It is a HashMap, so the order in which broadcasts and
     * first-match searches visit modules is not defined and can change as modules are added.
     */
    Map<String, Module> allModule = new HashMap<>();
    
    /**
     * Set by init and cleared by onDestroy. While it is non-null, init refuses a second activity.
     * Most helpers dereference it without a null check.
     */
    static Activity _mainActivity;
    static Application _application;
    /**
     * Created in init with new Handler(), so it is bound to the Looper of the thread that called
     * init. cmnCallback, callDelayed and temporary-data expiry all post to it.
     */
    static Handler callbackHandler;
    static CallbackInterface callbackInterface;
    /**
     * requested is false when onEnd fires without asking the system: all permissions were already
     * granted (true, false) or the rationale dialog was cancelled (false, false). It is true when
     * the value comes from the system's permission result.
     */
    public interface requestPermissionCallback {
        public void onResult(boolean success, boolean requested);
    }
    /**
     * Maps request codes from requestPermission to their callbacks until
     * onRequestPermissionsResult consumes them. Codes come from nextPermissionRequestId, which
     * starts at 0 and grows by one per request.
     */
    static Map<Integer, requestPermissionCallback> idxPermissionRequest = new HashMap<>();
    static int nextPermissionRequestId;
    /**
     * Short-lived byte buffers keyed by id. The map is created in the static initializer, and
     * pushTemporaryData and popTemporaryData use the map itself as their lock.
     */
    static Map<Integer, byte[]> temporaryDatas;
    static int maxTempDataIdx;

    public interface CrashDelegate
    {
        Map<String, String> getExtraMassege();
        byte[] getExtraData();
    }
    public static CrashDelegate crashDelegate;

    /**
     * Returns false and finishes the given activity when another activity is already bound, so
     * only one activity is bound until onDestroy clears it. The steps run in order: bind the
     * activity, create the Handler, load preferences, then call initSDK on every registered
     * module. Because of that order, modules can already use getMainActivity and the preferences
     * inside initSDK.
     */
    public static boolean init(Activity activity, CallbackInterface callback)
    {
        if (_mainActivity != null)
        {
            activity.finish();
            return false;
        }
        // Runs only when a signHash config entry exists. It logs each signing certificate's
        // digests, as base64 SHA and hex MD5. A failed package lookup or a missing digest
        // algorithm is ignored, and init continues.
        if (GUCommon.getConfig("signHash") != null)
        {
            try
            {
                @SuppressLint("PackageManagerGetSignatures")
                PackageInfo info = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures)
                {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.d("PixelTool", "Key hash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
                    md = MessageDigest.getInstance("MD5");
                    md.update(signature.toByteArray());
                    java.lang.StringBuilder sb = new StringBuilder();
                    for (byte b : md.digest())
                    {
                        // Formats each byte as two lowercase hex digits. For b = 0x0A, (b & 0xFF)
                        // | 0xFFFFFF00 is 0xFFFFFF0A, whose hex string ffffff0a always has eight
                        // digits, and substring(6) leaves 0a.
                        sb.append(Integer.toHexString((b & 0xFF) | 0xFFFFFF00).substring(6));
                    }
                    Log.d("PixelTool", "Key md5 hash:" + sb.toString());
                }
            } catch (PackageManager.NameNotFoundException e)
            {
            } catch (NoSuchAlgorithmException e)
            {
            }
        }
        _mainActivity = activity;
        callbackHandler = new Handler();
        callbackInterface = callback;
        // getDir creates the private GUSDK directory if needed. pref.json in it holds every value
        // saved by setPreferencesString, as one JSON object.
        File baseDir = _mainActivity.getDir("GUSDK", Context.MODE_PRIVATE);
        File prefFile = new File(baseDir, "pref.json");
        // A missing, unreadable or malformed file leaves prefOptions as an empty object, so later
        // getPreferencesString calls return null instead of failing.
        if(prefFile.exists())
        {
            try
            {
                FileInputStream fis = new FileInputStream(prefFile);
                byte[] data = new byte[fis.available()];
                fis.read(data);
                fis.close();
                prefOptions = new JSONObject(new String(data));
            } catch (JSONException e)
            {
                prefOptions = new JSONObject();
                e.printStackTrace();
            } catch (IOException e)
            {
                prefOptions = new JSONObject();
                e.printStackTrace();
            }
        }
        else
        {
            prefOptions = new JSONObject();
        }
        // Modules registered after this loop has run do not receive initSDK.
        for(Module m : instance.allModule.values())
        {
            m.obj.initSDK();
        }
        return true;
    }

    /**
     * Stores a buffer under a fresh id and schedules its removal 10000 ms later on the callback
     * Handler, so popTemporaryData must claim it within about ten seconds. This needs init to have
     * created callbackHandler. Ids start at 1 and grow by one per call.
     */
    public static int pushTemporaryData(final byte[] src)
    {
        synchronized (temporaryDatas)
        {
            final int idx = ++maxTempDataIdx;
            // When the counter wraps past Integer.MAX_VALUE it is reset to 0, so numbering
            // restarts at 1 on the next call. The call that wrapped still returns the value idx
            // already holds.
            if (maxTempDataIdx < 0)
            {
                maxTempDataIdx = 0;
            }
            temporaryDatas.put(idx, src);
            callbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removal takes the same lock, so it can't interleave with a pop. If the entry
                    // was already popped, nothing happens.
                    synchronized (temporaryDatas)
                    {
                        if (temporaryDatas.containsKey(idx))
                        {
                            temporaryDatas.remove(idx);
                        }
                    }
                }
            }, 10000);
            return idx;
        }
    }
    /**
     * Returns each buffer at most once, because it is removed on retrieval. An unknown, expired or
     * already-popped id gives null.
     */
    public static byte[] popTemporaryData(int idx)
    {
        synchronized (temporaryDatas)
        {
            if (temporaryDatas.containsKey(idx))
            {
                byte[] temp = temporaryDatas.get(idx);
                temporaryDatas.remove(idx);
                return temp;
            }
            else
            {
                return null;
            }
        }
    }
    /**
     * Wraps the parameters as {funcName, param} and hands them to the host callback on the
     * Handler's thread. Callers on worker threads, such as the HTTP callbacks, can therefore
     * report back without switching threads themselves. The object is built inside the posted
     * Runnable, so funcName and params are read when it runs, not when it is posted.
     */
    public static void cmnCallback(final String funcName, final JSONObject params)
    {
        callbackHandler.post(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    JSONObject param = new JSONObject();
                    param.put("funcName", funcName);
                    param.put("param", params);
                    callbackInterface.onCallback(param);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Runs the Runnable on the callback Handler after delayMillis milliseconds. This needs init to
     * have created the Handler.
     */
    public static void callDelayed(final Runnable runnable, int delayMillis)
    {
        callbackHandler.postDelayed(runnable,delayMillis);
    }
    /**
     * Invokes method on the first module, in map order, whose call completes. Modules without a
     * matching public method, or whose method throws, are skipped and the search goes on. A null
     * params selects the no-argument overload; otherwise the single-JSONObject overload is used.
     * Nothing is reported when no module handles the call.
     */
    public static void callAnyVoidMethod(String method, JSONObject params)
    {
        if (params != null)
        {
            for (Module m : GUCommon.instance.allModule.values())
            {
                try
                {
                    m.type.getMethod(method, JSONObject.class).invoke(m.obj, params);
                    break;
                } catch (NoSuchMethodException e)
                {
                } catch (InvocationTargetException e)
                {
                } catch (IllegalAccessException e)
                {
                }
            }
        }
        else
        {
            for (Module m : GUCommon.instance.allModule.values())
            {
                try
                {
                    m.type.getMethod(method).invoke(m.obj);
                    break;
                } catch (NoSuchMethodException e)
                {
                } catch (InvocationTargetException e)
                {
                } catch (IllegalAccessException e)
                {
                }
            }
        }
    }
    /**
     * Asks modules in map order and returns true at the first that returns true. false means none
     * did, including when no module declares the method or every call threw.
     */
    public static boolean callBoolMethodUntilTrue(String method, JSONObject params)
    {
        if (params == null)
        {
            for (Module m : GUCommon.instance.allModule.values())
            {
                try
                {

                    boolean ret = (Boolean) m.type.getMethod(method).invoke(m.obj);
                    if (ret)
                    {
                        return true;
                    }
                } catch (NoSuchMethodException e)
                {
                } catch (InvocationTargetException e)
                {
                } catch (IllegalAccessException e)
                {
                }
            }
        }
        else
        {
            for (Module m : GUCommon.instance.allModule.values())
            {
                try
                {
                    boolean ret = (Boolean) m.type.getMethod(method, JSONObject.class).invoke(m.obj, params);
                    if (ret)
                    {
                        return true;
                    }
                } catch (NoSuchMethodException e)
                {
                } catch (InvocationTargetException e)
                {
                } catch (IllegalAccessException e)
                {
                }
            }
        }
        return false;
    }
    /**
     * Broadcast form: every module with a matching public method is invoked, and a failure in one
     * module does not stop the others.
     */
    public static void callAllVoidMethod(String method, JSONObject params)
    {
        if (params == null)
        {
            for (Module m : GUCommon.instance.allModule.values())
            {
                try
                {

                    m.type.getMethod(method).invoke(m.obj);

                } catch (NoSuchMethodException e)
                {
                } catch (InvocationTargetException e)
                {
                } catch (IllegalAccessException e)
                {
                }
            }
        }
        else
        {
            for (Module m : GUCommon.instance.allModule.values())
            {
                try
                {
                    m.type.getMethod(method, JSONObject.class).invoke(m.obj, params);
                } catch (NoSuchMethodException e)
                {
                } catch (InvocationTargetException e)
                {
                } catch (IllegalAccessException e)
                {
                }
            }
        }
    }

    /**
     * Targets one module by its regMod name. An unknown name or a missing method does nothing,
     * while an exception thrown by the method or an access failure is printed.
     */
    public static void callVoidMethod(String modName, String method, JSONObject params)
    {
        Module module = GUCommon.instance.allModule.get(modName);
        if (module != null) {
            if (params == null)
            {
                try
                {

                    module.type.getMethod(method).invoke(module.obj);

                } catch (NoSuchMethodException e)
                {
                } catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    module.type.getMethod(method, JSONObject.class).invoke(module.obj, params);
                } catch (NoSuchMethodException e)
                {
                } catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Returns false for an unknown module, a missing method or any thrown exception, so a false
     * result can't be told apart from a failure. The module method's result is unboxed as boolean.
     */
    public static boolean callBoolMethod(String modName, String method, JSONObject params) {
        Module module = GUCommon.instance.allModule.get(modName);
        if (module != null) {
            if (params == null)
            {
                    try {
                        return (boolean) module.type.getMethod(method).invoke(module.obj);
                    } catch (NoSuchMethodException e) {
                        return false;
                    } catch (InvocationTargetException e) {
                        return false;
                    } catch (IllegalAccessException e) {
                        return false;
                    }
            }
            else
            {
                try {
                    return (boolean)module.type.getMethod(method, JSONObject.class).invoke(module.obj, params);
                } catch (NoSuchMethodException e) {
                    return false;
                } catch (InvocationTargetException e) {
                    return false;
                } catch (IllegalAccessException e) {
                    return false;
                }
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Uses the same lookup as callBoolMethod, but every failure gives null, which also matches a
     * method that returned null.
     */
    public static String callStringMethod(String modName, String method, JSONObject params) {
        Module module = GUCommon.instance.allModule.get(modName);
        if (module != null) {
            if (params == null)
            {
                try {
                    return (String) module.type.getMethod(method).invoke(module.obj);
                } catch (NoSuchMethodException e) {
                    return null;
                } catch (InvocationTargetException e) {
                    return null;
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
            else
            {
                try {
                    return (String)module.type.getMethod(method, JSONObject.class).invoke(module.obj, params);
                } catch (NoSuchMethodException e) {
                    return null;
                } catch (InvocationTargetException e) {
                    return null;
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the method's result boxed as Object, or null for an unknown module, a missing method
     * or an exception. A void method also gives null, since Method.invoke returns null for it.
     */
    public static Object syncCallMethod(String modName, String method, JSONObject params) {
        Module module = GUCommon.instance.allModule.get(modName);
        if (module != null) {
            if (params == null)
            {
                try {
                    return module.type.getMethod(method).invoke(module.obj);
                } catch (NoSuchMethodException e) {
                    return null;
                } catch (InvocationTargetException e) {
                    return null;
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
            else
            {
                try {
                    return module.type.getMethod(method, JSONObject.class).invoke(module.obj, params);
                } catch (NoSuchMethodException e) {
                    return null;
                } catch (InvocationTargetException e) {
                    return null;
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
        }
        else
        {
            return null;
        }
    }
    /**
     * Updates prefOptions and rewrites the whole pref.json on the UI thread; a null value deletes
     * the key. runOnUiThread runs at once when called from the UI thread but queues the work
     * otherwise, so a read from another thread right after this call can still see the old value.
     * Write failures are only printed, which leaves memory and file out of step.
     */
    static public void setPreferencesString(final String key, final String value) {
        _mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    File baseDir = _mainActivity.getDir("GUSDK", Context.MODE_PRIVATE);
                    File prefFile = new File(baseDir, "pref.json");


                    if(value != null) {
                        prefOptions.put(key, value);
                    }
                    else
                    {
                        prefOptions.remove(key);
                    }
                    FileOutputStream fos = new FileOutputStream(prefFile);
                    // getBytes encodes with the platform default charset.
                    fos.write(prefOptions.toString().getBytes());
                    fos.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Stores the object as JSON text under loginInfo; a null argument clears the saved value.
     */
    public static void saveLoginInfo(final JSONObject info)
    {
        if(info != null)
        {
            setPreferencesString("loginInfo", info.toString());
        }
        else
        {
            setPreferencesString("loginInfo", null);
        }
    }
    /**
     * Returns null when the key is absent. prefOptions is set only by init, so init must run
     * first.
     */
    public static String getPreferencesString(String key)
    {
        return prefOptions.optString(key, null);
    }
    /**
     * Returns null when nothing is saved or when the stored text doesn't parse as a JSON object.
     */
    public static JSONObject loadLoginInfo()
    {
        _mainActivity.getPreferences(Context.MODE_PRIVATE);
        String saveInfo = getPreferencesString("loginInfo");
        if(saveInfo != null)
        {
            try
            {
                return new JSONObject(saveInfo);
            } catch (JSONException e)
            {
                return null;
            }
        }
        return null;
    }

    /**
     * postJSON and getJSON call these on their own worker thread, not on the UI or Handler thread,
     * so implementations must switch threads before touching views.
     */
    public interface iCallBack{
        void onCallBack(final JSONObject jsonObject);
        void onError(final String msg);
    }

    public static void postJSON(final String strUrl, final JSONObject sendParam, final iCallBack callBack)
    {
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    String realUrl = strUrl.startsWith("http://") || strUrl.startsWith("https://") ? strUrl : GUCommon.getConfig("sdkUrl") + strUrl;
                    URL url = new URL(realUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Charset", "utf-8");
                    conn.connect();
                    // The body is written after connect(); with a null sendParam the POST carries
                    // no body.
                    if (sendParam != null) {
                        OutputStreamWriter jsonWriter = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                        jsonWriter.write(sendParam.toString());
                        jsonWriter.flush();
                        jsonWriter.close();
                    }
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder result = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject jsonReturn = new JSONObject(result.toString());
                        callBack.onCallBack(jsonReturn);
                    } else {
                        callBack.onError(conn.getResponseMessage());
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(e.getMessage());
                }
            } //end run()
        }).start();
    }
    /**
     * Fetches url with a GET on a new thread and wraps the reply as {code, data}. data is a
     * JSONObject when the body starts with { and a JSONArray otherwise, so a body that is neither
     * fails in JSONArray parsing and goes to onError. Statuses outside 200 to 399 end at onError
     * with the response message.
     */
    public static void getJSON(final String url, final iCallBack callBack)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection c;
                try {
                    c = (HttpURLConnection) new URL(url).openConnection();
                    c.connect();
                    if(c.getResponseCode() > 399 || c.getResponseCode() < 200)
                    {
                        callBack.onError(c.getResponseMessage());
                        c.disconnect();
                        return;
                    }
                    InputStream inputStream = c.getInputStream();
                    // A 302 reply is followed once by reading the Location target directly. The
                    // code field still records 302, because it is taken from the first connection.
                    if(c.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
                    {
                        String redUrl = c.getHeaderField("Location");
                        inputStream = new URL(redUrl).openStream();
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,
                            Charset.forName("UTF-8")));

                    StringBuilder buff = new StringBuilder();
                    String line;
                    while((line = reader.readLine())!= null)
                    {
                        buff.append(line);
                    }
                    reader.close();

                    JSONObject jo = new JSONObject();

                    jo.put("code", c.getResponseCode());
                    if(c.getResponseCode() <= 399 && c.getResponseCode() >= 200)
                    {
                        if(buff.toString().startsWith("{"))
                        {
                            JSONObject joData = new JSONObject(buff.toString());
                            jo.put("data", joData);
                        }
                        else
                        {
                            JSONArray joData = new JSONArray(buff.toString()) ;
                            jo.put("data", joData);
                        }
                        callBack.onCallBack(jo);
                    }
                    else
                    {
                        callBack.onError(c.getResponseMessage());
                    }
                    c.disconnect();
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(e.getMessage());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    callBack.onError(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.getMessage());
                }
            }
        }).start();
    }
    /**
     * Encodes as application/x-www-form-urlencoded in UTF-8, so a space becomes + and & becomes
     * %26. The null return follows only from UnsupportedEncodingException, which UTF-8, a charset
     * every Java platform must support, does not raise.
     */
    public static String urlencode(String unencoded)
    {
        String ret = null;
        try {
            ret =  URLEncoder.encode(unencoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Reports to the host as funcName onPayFailed with param {errMsg}; onAuthorizedFailed below
     * does the same under its own name.
     */
    public static void onPayFailed(String errMsg)
    {
        try
        {
            JSONObject joParams = new JSONObject();
            joParams.put("errMsg", errMsg);
            cmnCallback("onPayFailed", joParams);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    public static void onAuthorizedFailed(String errMsg)
    {
        try
        {
            JSONObject joParams = new JSONObject();
            joParams.put("errMsg", errMsg);
            cmnCallback("onAuthorizedFailed", joParams);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Runs on the UI thread: it takes the next request code, stores onEnd under it, then asks the
     * system. The outcome arrives only if the host activity forwards its
     * onRequestPermissionsResult to the static method below.
     */
    static void requestPermission(final String[] permissions, final requestPermissionCallback onEnd)
    {
        GUCommon._mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                int idx = nextPermissionRequestId++;
                idxPermissionRequest.put(idx, onEnd);
                ActivityCompat.requestPermissions(_mainActivity, permissions, idx);
            }
        });
    }
    /**
     * Below API 23 the check loop is skipped, so onEnd gets (true, false) at once, since those
     * releases have no runtime permissions. Otherwise only the denied permissions are requested.
     * When any of them should show a rationale, a non-cancelable dialog with reason appears first:
     * OK requests them and Cancel reports (false, false). When everything is already granted,
     * onEnd runs synchronously on the caller's thread.
     */
    public static void checkPermission(String reason, String[] permissions, requestPermissionCallback onEnd)
    {
        boolean hasPermission = true;
        boolean showRationale = false;
        List<String> permissionRequest = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for(String permission : permissions)
            {
                if (ContextCompat.checkSelfPermission(_mainActivity, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    hasPermission = false;
                    Log.e("Permission", permission + " denied");
                    if(permissionRequest == null)
                    {
                        permissionRequest = new ArrayList<>();
                    }
                    permissionRequest.add(permission);

                    // One permission that needs a rationale is enough to show the dialog for the
                    // whole denied set.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(_mainActivity, permission))
                    {
                        showRationale = true;
                    }
                }
                else
                {
                    Log.e("Permission", permission + " granted");
                }
            }
        }

        if(hasPermission)
        {
            onEnd.onResult(true, false);
        }
        else
        {
            if (showRationale) {
                final String[] permissionRequestArray = new String[permissionRequest.size()];
                permissionRequest.toArray(permissionRequestArray);
                _mainActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                        AlertDialog.Builder adb = new AlertDialog.Builder(_mainActivity);
                        adb.setMessage(reason);
                        adb.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                requestPermission(permissionRequestArray, onEnd);
                            }

                        });
                        adb.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener(){
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                onEnd.onResult(false, false);
                            }

                        });
                        adb.setCancelable(false);
                        adb.show();
                    }
                });
            } else {
                final String[] permissionRequestArray = new String[permissionRequest.size()];
                permissionRequest.toArray(permissionRequestArray);
                requestPermission(permissionRequestArray, onEnd);
            }
        }
    }
    /**
     * Follows the same flow as the String overload, but reason is a string resource id passed to
     * setMessage, which resolves it from the activity's resources.
     */
    public static void checkPermission(final int reason, String[] permissions, final requestPermissionCallback onEnd)
    {
        boolean hasPermission = true;
        boolean showRationale = false;
        List<String> permissionRequest = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for(String permission : permissions)
            {
                if (ContextCompat.checkSelfPermission(_mainActivity, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    hasPermission = false;
                    Log.e("Permission", permission + " denied");
                    if(permissionRequest == null)
                    {
                        permissionRequest = new ArrayList<>();
                    }
                    permissionRequest.add(permission);

                    if (ActivityCompat.shouldShowRequestPermissionRationale(_mainActivity, permission))
                    {
                        showRationale = true;
                    }
                }
                else
                {
                    Log.e("Permission", permission + " granted");
                }
            }
        }

        if(hasPermission)
        {
            onEnd.onResult(true, false);
        }
        else
        {
            if (showRationale) {
                final String[] permissionRequestArray = new String[permissionRequest.size()];
                permissionRequest.toArray(permissionRequestArray);
                _mainActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                        AlertDialog.Builder adb = new AlertDialog.Builder(_mainActivity);
                        adb.setMessage(reason);
                        adb.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                requestPermission(permissionRequestArray, onEnd);
                            }

                        });
                        adb.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener(){
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                onEnd.onResult(false, false);
                            }

                        });
                        adb.setCancelable(false);
                        adb.show();
                    }
                });
            } else {
                final String[] permissionRequestArray = new String[permissionRequest.size()];
                permissionRequest.toArray(permissionRequestArray);
                requestPermission(permissionRequestArray, onEnd);
            }
        }
    }
    /**
     * A request code from requestPermission counts as allowed only when grantResults is non-empty
     * and every entry is granted. [GRANTED, GRANTED] gives true, [GRANTED, DENIED] gives false,
     * and the empty array of an interrupted request gives false. The callback is removed after it
     * runs, so each code fires once. Any other code is offered to every module with a public
     * onRequestPermissionsResult(int, String[], int[]).
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(idxPermissionRequest.containsKey(requestCode))
        {
            boolean allowed = grantResults.length > 0;
            for(int grantResult : grantResults)
            {
                allowed = allowed && grantResult == PackageManager.PERMISSION_GRANTED;
            }
            idxPermissionRequest.get(requestCode).onResult(allowed, true);
            idxPermissionRequest.remove(requestCode);
        }
        else
        {
            for (Module m : GUCommon.instance.allModule.values())
            {
                try
                {
                    m.type.getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class)
                            .invoke(m.obj, requestCode, permissions, grantResults);
                } catch (NoSuchMethodException e)
                {
                } catch (InvocationTargetException e)
                {
                } catch (IllegalAccessException e)
                {
                }

            }
        }
    }

    /**
     * The intent the activity had when onCreate was forwarded; null until then.
     */
    static Intent createIntent = null;
    /**
     * Returns a copy, so callers can change extras without changing the stored intent. onCreate
     * must have run first, because the copy is made from the stored value.
     */
    public static Intent getCreateIntent()
    {
        return new Intent(createIntent);
    }

    /**
     * Needs init to have run first, since it reads the intent from _mainActivity. Exceptions from
     * modules are logged, and the loop continues.
     */
    public static void onCreate(Bundle savedInstanceState)
    {
        createIntent = _mainActivity.getIntent();
        for(Module m : instance.allModule.values())
        {
            try
            {
                m.type.getMethod("onCreate", Bundle.class).invoke(m.obj, savedInstanceState);
            } catch (NoSuchMethodException e)
            {
            } catch (InvocationTargetException e)
            {
                Log.e("GUSDK", "onCreate");
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                Log.e("GUSDK", "onCreate");
                e.printStackTrace();
            }
        }
    }

    /**
     * Each module with a public no-argument onStart receives the call; modules without one, or
     * whose call throws, are skipped silently. The lifecycle methods below follow the same pattern
     * with their own names and parameters.
     */
    public static void onStart()
    {
        for(Module m : instance.allModule.values())
        {
            try
            {
                m.type.getMethod("onStart").invoke(m.obj);
            } catch (NoSuchMethodException e)
            {
            } catch (InvocationTargetException e)
            {
            } catch (IllegalAccessException e)
            {
            }
        }
    }
    public static void onResume()
    {
        for(Module m : instance.allModule.values())
        {
            try
            {
                m.type.getMethod("onResume").invoke(m.obj);
            } catch (NoSuchMethodException e)
            {
            } catch (InvocationTargetException e)
            {
            } catch (IllegalAccessException e)
            {
            }
        }
    }
    public static void onPause()
    {
        for(Module m : instance.allModule.values())
        {
            try
            {
                m.type.getMethod("onPause").invoke(m.obj);
            } catch (NoSuchMethodException e)
            {
            } catch (InvocationTargetException e)
            {
            } catch (IllegalAccessException e)
            {
            }
        }
    }
    public static void onStop()
    {
        for(Module m : instance.allModule.values())
        {
            try
            {
                m.type.getMethod("onStop").invoke(m.obj);
            } catch (NoSuchMethodException e)
            {
            } catch (InvocationTargetException e)
            {
            } catch (IllegalAccessException e)
            {
            }
        }
    }
    /**
     * _mainActivity is cleared before the modules are told, so getMainActivity returns null inside
     * their onDestroy and a later init can bind a new activity.
     */
    public static void onDestroy()
    {
        _mainActivity = null;
        for(Module m : instance.allModule.values())
        {
            try
            {
                m.type.getMethod("onDestroy").invoke(m.obj);
            } catch (NoSuchMethodException e)
            {
            } catch (InvocationTargetException e)
            {
            } catch (IllegalAccessException e)
            {
            }
        }
    }
    public static void onRestart()
    {
        for(Module m : instance.allModule.values())
        {
            try
            {
                m.type.getMethod("onRestart").invoke(m.obj);
            } catch (NoSuchMethodException e)
            {
            } catch (InvocationTargetException e)
            {
            } catch (IllegalAccessException e)
            {
            }
        }
    }
    /**
     * Each module gets its own copy of the intent, so a change made by one module isn't seen by
     * the next.
     */
    public static void onNewIntent(Intent intent)
    {
        for(Module m : instance.allModule.values())
        {
            try
            {
                m.type.getMethod("onNewIntent", Intent.class).invoke(m.obj, new Intent(intent));
            } catch (NoSuchMethodException e)
            {
            } catch (InvocationTargetException e)
            {
            } catch (IllegalAccessException e)
            {
            }
        }
    }
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for(Module m : instance.allModule.values())
        {
            try
            {
                m.type.getMethod("onActivityResult", int.class, int.class, Intent.class).invoke(m.obj, requestCode, resultCode, data);
            } catch (NoSuchMethodException e)
            {
            } catch (InvocationTargetException e)
            {
            } catch (IllegalAccessException e)
            {
            }
        }
    }
    public static void onConfigurationChanged(Configuration newConfig)
    {
        for(Module m : instance.allModule.values())
        {
            try
            {
                m.type.getMethod("onConfigurationChanged", Configuration.class).invoke(m.obj, newConfig);
            } catch (NoSuchMethodException e)
            {
            } catch (InvocationTargetException e)
            {
            } catch (IllegalAccessException e)
            {
            }
        }
    }
    /**
     * The application-level forwards don't touch _mainActivity or the Handler, so they don't
     * depend on init having run.
     */
    public static void onAppCreate()
    {
        for (Module m : instance.allModule.values())
        {
            try
            {
                m.type.getMethod("onAppCreate").invoke(m.obj);
            } catch (NoSuchMethodException e)
            {
            } catch (InvocationTargetException e)
            {
            } catch (IllegalAccessException e)
            {
            }
        }
    }
    public static void onAppAttachBaseContext(Context base)
    {
        for (Module m : instance.allModule.values())
        {
            try
            {
                m.type.getMethod("onAppAttachBaseContext", Context.class).invoke(m.obj, base);
            } catch (NoSuchMethodException e)
            {
            } catch (InvocationTargetException e)
            {
            } catch (IllegalAccessException e)
            {
            }
        }
    }
    public static void onAppConfigurationChanged(Configuration newConfig)
    {
        for (Module m : instance.allModule.values())
        {
            try
            {
                m.type.getMethod("onAppConfigurationChanged", Configuration.class).invoke(m.obj, newConfig);
            } catch (NoSuchMethodException e)
            {
            } catch (InvocationTargetException e)
            {
            } catch (IllegalAccessException e)
            {
            }
        }
    }
    public static void onAppTerminate()
    {
        for (Module m : instance.allModule.values())
        {
            try
            {
                m.type.getMethod("onAppTerminate").invoke(m.obj);
            } catch (NoSuchMethodException e)
            {
            } catch (InvocationTargetException e)
            {
            } catch (IllegalAccessException e)
            {
            }
        }
    }
    /**
     * Returns a fixed label when one particular system library file exists, and <NONE> otherwise.
     * The check is a single file lookup.
     */
    static String emulatorType()
    {
        boolean ldPlayer = (new File("/system/lib/libldutils.so")).exists();
        if(ldPlayer)
        {
            return "LDPlayer";
        }
        return "<NONE>";
    }
    public interface PostFrameTimeInterface
    {
        void post(float deltaTime);
    }
    /**
     * Set by the host or a module. postFrameTime forwards each frame's delta time to it and does
     * nothing while it is null.
     */
    public static PostFrameTimeInterface postFrameTimeDelegate = null;
    public static Activity getMainActivity()
    {
        return _mainActivity;
    }
    public static Application getApplication()
    {
        return _application;
    }
    public static void setApplication(Application app)
    {
        _application = app;
    }
    public static void postFrameTime(float deltaTime)
    {
        if(postFrameTimeDelegate != null)
            postFrameTimeDelegate.post(deltaTime);
    }
    /**
     * Key-value settings, set by setConfig or getAppSettingsFromBuildConfig. getConfig and
     * getCfgJson treat null as having no settings.
     */
    static Map<String, String> configurations = null;
    public static GUCommon getInstance() { return instance; }
    public static void setConfig(Map<String, String> config)
    {
        configurations = config;
    }
    /**
     * Returns null both for a missing key and when no configuration was set. init reads signHash
     * through it, and postJSON reads sdkUrl.
     */
    public static String getConfig(String name)
    {
        if(configurations == null)
            return null;
        if(configurations.containsKey(name))
        {
            return configurations.get(name);
        }
        return null;
    }
    /**
     * Serializes the settings as a JSON object string, or returns {} when none are set.
     */
    public static String getCfgJson()
    {
        if (configurations != null)
        {
            return new JSONObject(configurations).toString();
        } else
        {
            return "{}";
        }
    }
    /**
     * Replaces the current settings with the public String fields whose names start with
     * appSettings_, keyed without the prefix. For example, a field appSettings_sdkUrl with a
     * non-empty value becomes the key sdkUrl. Null or empty values and fields of other types are
     * skipped. f.get(null) reads the field's static value.
     */
    public static Map<String, String> getAppSettingsFromBuildConfig(Class buildConfigClass)
    {
        configurations = new HashMap<>();
        Field[] bcFields = buildConfigClass.getFields();
        String filedNamePrefix = "appSettings_";
        String strValue = "";
        for (Field f : bcFields)
        {
            String key = f.getName();
            if (key.startsWith(filedNamePrefix))
            {
                key = key.substring(filedNamePrefix.length());
                try
                {
                    if (f.getType() == String.class)
                    {

                        strValue = (String) f.get(null);
                        if (strValue != null && !strValue.equals(""))
                            configurations.put(key, strValue);
                    }
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return configurations;
    }
    /**
     * Loaded from pref.json by init; null before then.
     */
    static JSONObject prefOptions = null;
    /**
     * Static initializers run in textual order, so this instance exists before the block below
     * loads RegisterApiModule. Any regMod call made during that load can therefore use the
     * registry.
     */
    static GUCommon instance = new GUCommon();
    public static void regMod(String name)
    {
        try
        {
            // The class name is built as `net.cyrinex.gusdk.<name>Wrapper`; for example,
            // `regMod("X")` loads `net.cyrinex.gusdk.XWrapper`. It must have an accessible
            // no-argument constructor. Registering the same name again replaces the earlier
            // module. Failures are only printed and leave the registry unchanged.
            Class<ApiModuleInterface> modClass = (Class<ApiModuleInterface>)Class.forName("net.cyrinex.gusdk."+name+"Wrapper");
            ApiModuleInterface ami = modClass.newInstance();
            instance.allModule.put(name, new Module(ami, modClass));
        }
        catch(ClassNotFoundException cnfe)
        {
            cnfe.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Class.forName initializes RegisterApiModule, running its static initializers. If the class
     * isn't packaged, only an error is logged, and temporaryDatas has already been created.
     */
    static
    {
        try
        {
            GUCommon.temporaryDatas = new HashMap<>();
            Class.forName("net.cyrinex.gusdk.RegisterApiModule");
        }
        catch(ClassNotFoundException e)
        {
            Log.e("GUSDK", "Can't find RegisterApiModule");
        }
    }
}
