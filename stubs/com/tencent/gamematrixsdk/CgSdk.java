// Stand-in for the cloud-game host program. No cloud host runs on this machine, so the game is not
// in a cloud game and no cloud info arrives; the host still answers the registered listener: the
// device info of this device, logins, game events, properties it keeps, and pay calls answered as
// not paid, each answer naming the call and what it was given.
package com.tencent.gamematrixsdk;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tencent.gamematrixsdk.msg.DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CgSdk {
    private static final CgSdk instance = new CgSdk();
    private final Map<String, String> props = new HashMap<>();
    private CgSdkEvent listener;

    public static CgSdk getInstance() {
        return instance;
    }

    public void init() {
    }

    public void unInit() {
        listener = null;
    }

    public void register(CgSdkEvent event) {
        listener = event;
    }

    public boolean isCloudGameEnv() {
        return false;
    }

    public String getVersion() {
        return "1.0";
    }

    private static String json(Object... keysAndValues) {
        JSONObject jo = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                jo.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public void loginWith(String type) {
        if (listener != null) {
            listener.onLoginRet(json("type", type, "ret", 0));
        }
    }

    public void sendGameEvent(String event) {
        if (listener != null) {
            listener.onEvent(json("event", event, "ret", 0));
        }
    }

    public synchronized String getProp(String key) {
        return props.get(key);
    }

    public synchronized void setProp(String key, String value) {
        props.put(key, value);
    }

    public void getDeviceInfoAsync() {
        if (listener == null) {
            return;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        DeviceInfo info = new DeviceInfo();
        info.type = Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
        info.width = dm.widthPixels;
        info.height = dm.heightPixels;
        info.ipAddr = address();
        info.os = "Android " + Build.VERSION.RELEASE;
        info.user_agent = "Dalvik/" + System.getProperty("java.vm.version") + " (Linux; U; Android "
                + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
        listener.onDeviceInfo(info);
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, else the loopback one.
     */
    private static String address() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    /** The call's own arguments (name and value pairs), then the not-paid answer. */
    private void unpaid(String call, String payData, Object... args) {
        if (listener != null) {
            Object[] answer = Arrays.copyOf(args, args.length + 8);
            System.arraycopy(new Object[]{"call", call, "resultCode", -1,
                    "resultMsg", "payment not made: no billing service here", "payData", payData}, 0, answer, args.length, 8);
            listener.onMidasPayRet(json(answer));
        }
    }

    public void initMidasPay(String idc, String env, String idcInfo, String goodsZoneId, String payData) {
        unpaid("initMidasPay", payData, "idc", idc, "env", env, "idcInfo", idcInfo, "goodsZoneId", goodsZoneId);
    }

    public void launchMidasPay(String bizType, String payData) {
        unpaid("launchMidasPay", payData, "bizType", bizType);
    }

    public void launchMidasNet(String payData) {
        unpaid("launchMidasNet", payData);
    }

    public void startMidasPay(String json) {
        unpaid("startMidasPay", json);
    }
}
