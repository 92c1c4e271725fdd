/*
 * Bridges a cloud-gaming SDK singleton to a JSON callback channel in GUCommon. initSDK must run
 * first; it initialises the SDK and registers the event listener. The listener forwards client,
 * pay, login and generic events as small JSON objects, and it caches device and cloud info in
 * public fields. getDevInfo and getCloudInfo later send those cached fields, which stay null until
 * the SDK has reported them. Each payment method reads its arguments from a JSON object, fills in
 * defaults, builds a JSON payload string, and calls the SDK only when its required fields are
 * non-empty.
 */
package net.cyrinex.gusdk;

import android.util.Log;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.gamematrixsdk.CgSdkEvent;
import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGameWrapper implements ApiModuleInterface {
    private final String TAG = "CGSDKWrapper";
    /**
     * The same SDK instance serves every method, so init, register and unInit act on shared state.
     */
    private final CgSdk cgsdk = CgSdk.getInstance();
    /**
     * Written only by onDeviceInfo, which runs after getDeviceInfo's async request completes; read
     * by getDevInfo.
     */
    public JSONObject devInfo = null;
    public JSONObject cloudInfo = null;
    /**
     * Registered in initSDK. Each callback builds a new JSONObject, and a JSONException is only
     * printed, so the event is dropped or the cached object is left partly filled.
     */
    private final CgSdkEvent cgSdkEvent = new CgSdkEvent() {
        @Override
        public void onDeviceInfo(DeviceInfo info) {
            try {
                // A new object replaces the cache on each report. Android's JSONObject.put removes
                // the key when the value is null, so fields the SDK leaves null are absent rather
                // than null.
                devInfo = new JSONObject();
                devInfo.put("type", info.type);
                devInfo.put("width", info.width);
                devInfo.put("height", info.height);
                devInfo.put("ipAddr", info.ipAddr);
                devInfo.put("uevent", info.uevent);
                devInfo.put("os", info.os);
                devInfo.put("imei", info.imei);
                devInfo.put("qimei", info.qimei);
                devInfo.put("xid", info.xid);
                devInfo.put("extra", info.extra);
                devInfo.put("qiiid36", info.qiiid36);
                devInfo.put("qiiid", info.qiiid);
                devInfo.put("caid", info.caid);
                devInfo.put("user_agent", info.user_agent);
                Log.d(TAG, "onGetDeviceInfo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCloudInfo(CloudInfo info) {
            try {
                // Replaced whole on each report, like devInfo, so getCloudInfo sends the latest
                // values.
                cloudInfo = new JSONObject();
                cloudInfo.put("device_id", info.deviceId);
                cloudInfo.put("identity", info.identity);
                Log.d(TAG, "onGetCloudInfo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClientEvent(String event) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("event", event);
                // The SDK event is wrapped as {"event": ...} and sent under its own callback name;
                // the handlers below do the same with a "ret" key.
                GUCommon.cmnCallback("onClientEventSuccess", jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMidasPayRet(String ret) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("ret", ret);
                GUCommon.cmnCallback("onMidasPayRetSuccess", jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoginRet(String ret) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("ret", ret);
                GUCommon.cmnCallback("onLoginRetSuccess", jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEvent(String ret) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("ret", ret);
                GUCommon.cmnCallback("onEventRet", jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void initSDK() {
        // init runs before register so the listener is attached to an initialised SDK. Calling
        // initSDK again registers the same listener again.
        cgsdk.init();
        cgsdk.register(cgSdkEvent);
        Log.d(TAG, "CGSDKWrapper is inited.");
    }

    public void unInit() {
        cgsdk.unInit();
        Log.d(TAG, "CGSDKWrapper is uninited.");
    }

    public boolean isCloudGameEnv() {
        boolean ret = cgsdk.isCloudGameEnv();
        Log.d(TAG, "getCgEnv");
        return ret;
    }

    public void loginWith(JSONObject info) {
        // The SDK login call is made on the main activity's UI thread. A missing "type" means
        // nothing is called and nothing is logged.
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String type = info.optString("type", null);
                if( type != null ) {
                    cgsdk.loginWith(type);
                    Log.d(TAG, "login with:" + type);
                }
            }
        });
    }

    public String getVersion() {
        return cgsdk.getVersion();
    }

    public void getDeviceInfo() {
        // The result is not returned here. It arrives later in onDeviceInfo, which only caches it;
        // getDevInfo must be called afterwards to send it on.
        cgsdk.getDeviceInfoAsync();
        Log.d(TAG, "getDeviceInfo");
    }

    public void sendGameEvent(JSONObject info) {
        String event = info.optString("event", null);
        if( event != null ) {
            cgsdk.sendGameEvent(event);
            Log.d(TAG, "Event send:" + event);
        }
    }

    public String getProp(JSONObject info) {
        String key = info.optString("key", null);
        // Returns null without calling the SDK when "key" is absent.
        return key != null ? cgsdk.getProp(key) : null;
    }

    public void setProp(JSONObject info) {
        String key = info.optString("key", null);
        String value = info.optString("value", null);
        // A missing "value" is passed to the SDK as null, but a missing "key" skips the call.
        if( key != null )
            cgsdk.setProp(key, value);
    }

    public void startMidasPay(JSONObject info) {
        String json = info.optString("json", null);
        if( json != null )
            cgsdk.startMidasPay(json);
    }

    public void getDevInfo() {
        // Sends whatever is cached now, which is null if onDeviceInfo has not run yet.
        GUCommon.cmnCallback("onDeviceInfo4CG", devInfo);
        Log.d(TAG, "getDevInfo");
    }

    public void getCloudInfo() {
        GUCommon.cmnCallback("onCloudInfo4CG", cloudInfo);
        Log.d(TAG, "getCloudInfo");
    }

    /** A value escaped for the inside of a JSON string, as payData puts it between quotes. */
    private static String esc(String value) {
        // quote wraps the value in quotes and escapes it, and substring removes the outer quotes.
        // For a"b, quote gives "a\"b" and this returns a\"b. A null value becomes the text null.
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    public void initMidasPay(JSONObject info) {
        // An absent key falls back to the config value. If that is also null, optString returns
        // null and the id becomes "local"; env falls back to "release" the same way.
        String idc = info.optString("idc", GUCommon.getConfig("CloudGameCTIIDC"));
        String idcId = idc == null ? "local" : idc;
        String env = info.optString("env", GUCommon.getConfig("CloudGameCTIEnv"));
        String envId = env == null ? "release" : env;
        String idcInfo = info.optString("idcInfo", "");
        String goodsZoneId = info.optString("goodsZoneId", "1");
        String offerId = info.optString("offerId", GUCommon.getConfig("CloudGameCTIOfferId"));
        String openId = info.optString("openId", "");
        String openKey = info.optString("openKey", "openKey");
        String sessionId = info.optString("sessionId", "hy_gameid");
        String sessionType = info.optString("sessionType", "st_dummy");
        String pf = info.optString("pf", "");
        String pfKey = info.optString("pfKey", "pfKey");
        String zoneId = info.optString("zoneId", "1");
        String varItem = info.optString("varItem", "");
        // This method and launchMidasNet need offerId, openId and pf to be non-empty. The purchase
        // methods below check pf, openId and productId instead.
        if (!"".equals(offerId) && !"".equals(openId) && !"".equals(pf)) {
            // Values go in escaped between quotes, so payData stays valid JSON.
            String payData = String.format("{\"offerId\":\"%s\",\"openId\":\"%s\",\"openKey\":\"%s\",\"sessionId\":\"%s\"," +
                    "\"sessionType\":\"%s\",\"pf\":\"%s\",\"pfKey\":\"%s\",\"zoneId\":\"%s\",\"varItem\":\"%s\"}",
                    esc(offerId), esc(openId), esc(openKey), esc(sessionId), esc(sessionType), esc(pf), esc(pfKey), esc(zoneId), esc(varItem));
            cgsdk.initMidasPay(idcId, envId, idcInfo, goodsZoneId, payData);
        }
    }

    public void recharge(JSONObject info) {
        String bizType = info.optString("bizType", "APMidasGameRequest"); // bizType为游戏支付类型
        String offerId = info.optString("offerId", GUCommon.getConfig("CloudGameCTIOfferId"));
        String openId = info.optString("openId", "");
        String openKey = info.optString("openKey", "openKey");
        String sessionId = info.optString("sessionId", "hy_gameid");
        String sessionType = info.optString("sessionType", "st_dummy");
        String pf = info.optString("pf", "");
        String pfKey = info.optString("pfKey", "pfKey");
        String zoneId = info.optString("zoneId", "1");
        String varItem = info.optString("varItem", "");

        // The boolean and productType are put into the payload unquoted, so they arrive as a JSON
        // boolean and number. productType defaults to 0 here, 2 in paySubscription and 1 in
        // payGoods.
        Boolean depositGameCoin = info.optBoolean("depositGameCoin", false);
        String productInnerId = info.optString("productInnerId", "");
        String productId = info.optString("productId", ""); // 商品id
        int productType = info.optInt("productType", 0);
        String saveValue = info.optString("saveValue", "");
        Boolean stopPaymentAfterReproviding = info.optBoolean("stopPaymentAfterReproviding", false); // 如果设置为true,则不触发再次支付

        String game_platid = info.optString("platid", "");
        String game_area = info.optString("area", "");
        String game_partition = info.optString("partition", "");
        // If pf, openId or productId is empty, the method returns without calling the SDK and
        // without any callback.
        if (!"".equals(pf) && !"".equals(openId) && !"".equals(productId)) {
            // Locale.ROOT keeps %d as plain ASCII digits whatever the device locale is. %s on a
            // Boolean prints true or false.
            String payData = String.format(Locale.ROOT, "{\"offerId\":\"%s\",\"openId\":\"%s\",\"openKey\":\"%s\",\"sessionId\":\"%s\"," +
                            "\"sessionType\":\"%s\",\"pf\":\"%s\",\"pfKey\":\"%s\",\"zoneId\":\"%s\",\"varItem\":\"%s\"," +
                            "\"depositGameCoin\":%s,\"productInnerId\":\"%s\",\"productId\":\"%s\"," +
                            "\"productType\":%d,\"saveValue\":\"%s\",\"stopPaymentAfterReproviding\":%s," +
                            "\"platid\":\"%s\",\"area\":\"%s\",\"partition\":\"%s\"}",
                    esc(offerId), esc(openId), esc(openKey), esc(sessionId), esc(sessionType), esc(pf), esc(pfKey), esc(zoneId), esc(varItem), depositGameCoin,
                    esc(productInnerId), esc(productId), productType, esc(saveValue), stopPaymentAfterReproviding, esc(game_platid), esc(game_area), esc(game_partition));
            // bizType is passed separately from payData; it defaults to the game-request type
            // unless the caller supplies one.
            cgsdk.launchMidasPay(bizType, payData);
        }
    }

    public void paySubscription(JSONObject info) {
        String bizType = info.optString("bizType", "APMidasMonthRequest"); // bizType为游戏支付类型
        String offerId = info.optString("offerId", GUCommon.getConfig("CloudGameCTIOfferId"));
        String openId = info.optString("openId", "");
        String openKey = info.optString("openKey", "openKey");
        // The session defaults differ from recharge and payGoods: "itopid" and "itop" instead of
        // "hy_gameid" and "st_dummy".
        String sessionId = info.optString("sessionId", "itopid");
        String sessionType = info.optString("sessionType", "itop");
        String pf = info.optString("pf", "");
        String pfKey = info.optString("pfKey", "pfKey");
        String zoneId = info.optString("zoneId", "1");
        String varItem = info.optString("varItem", "");

        Boolean depositGameCoin = info.optBoolean("depositGameCoin", false);
        String productInnerId = info.optString("productInnerId", "");
        String productId = info.optString("productId", ""); // 商品id
        // Default 2 marks this payload type unless the caller sends productType.
        int productType = info.optInt("productType", 2);
        String saveValue = info.optString("saveValue", "");
        Boolean stopPaymentAfterReproviding = info.optBoolean("stopPaymentAfterReproviding", false); // 如果设置为true,则不触发再次支付

        String game_platid = info.optString("platid", "");
        String game_area = info.optString("area", "");
        String game_partition = info.optString("partition", "");
        if (!"".equals(pf) && !"".equals(openId) && !"".equals(productId)) {
            String payData = String.format(Locale.ROOT, "{\"offerId\":\"%s\",\"openId\":\"%s\",\"openKey\":\"%s\",\"sessionId\":\"%s\"," +
                            "\"sessionType\":\"%s\",\"pf\":\"%s\",\"pfKey\":\"%s\",\"zoneId\":\"%s\",\"varItem\":\"%s\"," +
                            "\"depositGameCoin\":%s,\"productInnerId\":\"%s\",\"productId\":\"%s\"," +
                            "\"productType\":%d,\"saveValue\":\"%s\",\"stopPaymentAfterReproviding\":%s," +
                            "\"platid\":\"%s\",\"area\":\"%s\",\"partition\":\"%s\"}",
                    esc(offerId), esc(openId), esc(openKey), esc(sessionId), esc(sessionType), esc(pf), esc(pfKey), esc(zoneId), esc(varItem), depositGameCoin,
                    esc(productInnerId), esc(productId), productType, esc(saveValue), stopPaymentAfterReproviding, esc(game_platid), esc(game_area), esc(game_partition));
            cgsdk.launchMidasPay(bizType, payData);
        }

    }

    public void payGoods(JSONObject info) {
        String bizType = info.optString("bizType", "APMidasGoodsRequest"); // bizType为游戏支付类型
        String offerId = info.optString("offerId", GUCommon.getConfig("CloudGameCTIOfferId"));
        String openId = info.optString("openId", "");
        String openKey = info.optString("openKey", "openKey");
        String sessionId = info.optString("sessionId", "hy_gameid");
        String sessionType = info.optString("sessionType", "st_dummy");
        String pf = info.optString("pf", "");
        String pfKey = info.optString("pfKey", "pfKey");
        String zoneId = info.optString("zoneId", "1");
        String varItem = info.optString("varItem", "");

        Boolean depositGameCoin = info.optBoolean("depositGameCoin", false);
        String productInnerId = info.optString("productInnerId", "");
        String productId = info.optString("productId", ""); // 商品id
        // Default 1 here, against 0 in recharge and 2 in paySubscription; the rest of the payload
        // matches them.
        int productType = info.optInt("productType", 1);
        String saveValue = info.optString("saveValue", "");
        Boolean stopPaymentAfterReproviding = info.optBoolean("stopPaymentAfterReproviding", false); // 如果设置为true,则不触发再次支付

        String game_platid = info.optString("platid", "");
        String game_area = info.optString("area", "");
        String game_partition = info.optString("partition", "");
        if (!"".equals(pf) && !"".equals(openId) && !"".equals(productId)) {
            String payData = String.format(Locale.ROOT, "{\"offerId\":\"%s\",\"openId\":\"%s\",\"openKey\":\"%s\",\"sessionId\":\"%s\"," +
                            "\"sessionType\":\"%s\",\"pf\":\"%s\",\"pfKey\":\"%s\",\"zoneId\":\"%s\",\"varItem\":\"%s\"," +
                            "\"depositGameCoin\":%s,\"productInnerId\":\"%s\",\"productId\":\"%s\"," +
                            "\"productType\":%d,\"saveValue\":\"%s\",\"stopPaymentAfterReproviding\":%s," +
                            "\"platid\":\"%s\",\"area\":\"%s\",\"partition\":\"%s\"}",
                    esc(offerId), esc(openId), esc(openKey), esc(sessionId), esc(sessionType), esc(pf), esc(pfKey), esc(zoneId), esc(varItem), depositGameCoin,
                    esc(productInnerId), esc(productId), productType, esc(saveValue), stopPaymentAfterReproviding, esc(game_platid), esc(game_area), esc(game_partition));
            cgsdk.launchMidasPay(bizType, payData);
        }
    }

    /**
     * Builds the same nine-field payload as initMidasPay, but without the idc, env or zone
     * arguments, and passes it to a different SDK entry point.
     */
    public void launchMidasNet(JSONObject info) {
        String offerId = info.optString("offerId", GUCommon.getConfig("CloudGameCTIOfferId"));
        String openId = info.optString("openId", "");
        String openKey = info.optString("openKey", "openKey");
        String sessionId = info.optString("sessionId", "hy_gameid");
        String sessionType = info.optString("sessionType", "st_dummy");
        String pf = info.optString("pf", "");
        String pfKey = info.optString("pfKey", "pfKey");
        String zoneId = info.optString("zoneId", "1");
        String varItem = info.optString("varItem", "");
        if (!"".equals(offerId) && !"".equals(openId) && !"".equals(pf)) {
            String payData = String.format("{\"offerId\":\"%s\",\"openId\":\"%s\",\"openKey\":\"%s\",\"sessionId\":\"%s\"," +
                            "\"sessionType\":\"%s\",\"pf\":\"%s\",\"pfKey\":\"%s\",\"zoneId\":\"%s\",\"varItem\":\"%s\"}",
                    esc(offerId), esc(openId), esc(openKey), esc(sessionId), esc(sessionType), esc(pf), esc(pfKey), esc(zoneId), esc(varItem));
            cgsdk.launchMidasNet(payData);
        }
    }
}
