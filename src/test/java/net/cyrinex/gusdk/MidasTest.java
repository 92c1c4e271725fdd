package net.cyrinex.gusdk;

import android.content.SharedPreferences;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.PaidForTest;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

public class MidasTest extends GameTestBase {
    private static final String[][] PAYS = {
            {"recharge", "{\"resId\":1}", "onRechargeResult"},
            {"payGoods", "{\"resId\":1,\"goodsTokenUrl\":\"u\",\"payChannel\":\"wechat\"}", "onPayGoodResult"},
            {"paySubscription", "{\"resId\":1,\"serviceCode\":\"c\",\"serviceName\":\"n\"}", "onPaySubscriptionResult"},
            {"launchV3Pay", "{\"goodsTokenUrl\":\"u\"}", "onRechargeResult"}};

    /** QQ login through MSDK; the last onAuthorizedSuccess. */
    private JSONObject login() {
        int before = callbacks("onAuthorizedSuccess").size();
        call("GCloud", "QQLogin", null);
        idle(300);
        List<JSONObject> logins = callbacks("onAuthorizedSuccess");
        assertEquals(before + 1, logins.size());
        return logins.get(before);
    }

    private void pay(String method, String json) {
        call("GCloud", method, json);
        idle(0);
    }

    private static JSONObject last(List<JSONObject> found) {
        return found.get(found.size() - 1);
    }

    @Test
    public void paymentsAnswerUnpaidAndEachLoginInitsMidasAgain() throws Exception {
        APMidasPayAPI.env = null;
        APMidasPayAPI.initRequest = null;
        APMidasPayAPI.logEnable = false;
        initGCloud();
        JSONObject first = login();
        assertEquals("test", APMidasPayAPI.env);
        assertTrue(APMidasPayAPI.logEnable);
        assertEquals("1450000001", APMidasPayAPI.initRequest.offerId);
        assertEquals(first.getString("openkey"), APMidasPayAPI.initRequest.openKey);
        JSONObject second = login();
        assertNotEquals(first.getString("openkey"), second.getString("openkey"));
        assertEquals(second.getString("openkey"), APMidasPayAPI.initRequest.openKey);

        for (String[] p : PAYS) {
            pay(p[0], p[1]);
            JSONObject ret = last(callbacks(p[2]));
            assertEquals(p[0], -1, ret.getInt("flag"));
            assertEquals("unpaid", ret.getString("innerCode"));
            if (p[1].contains("resId")) {
                assertEquals(p[0], 1, APMidasPayAPI.payRequest.resId);
            }
            // Recharges carry details only when paid; the others always carry them.
            assertEquals(p[0], !p[2].equals("onRechargeResult"), ret.has("payState"));
        }
        JSONObject goods = callbacks("onPayGoodResult").get(0);
        assertEquals("wechat", goods.getString("payChannel"));
        assertEquals(-1, goods.getInt("provideState"));
        assertEquals(second.getString("pf"), goods.getString("pf"));
        assertEquals(second.getString("pfKey"), goods.getString("pfKey"));
    }

    @Test
    public void aPaidAnswerCarriesThePaymentDetails() throws Exception {
        initGCloud();
        JSONObject login = login();
        PaidForTest.set(true);
        try {
            pay("recharge", "{\"resId\":1,\"saveValue\":\"60\",\"unit\":\"gem\",\"reserve\":\"r\"}");
        } finally {
            PaidForTest.set(false);
        }
        JSONObject paid = callbacks("onRechargeResult").get(0);
        assertEquals(0, paid.getInt("flag"));
        assertEquals(60, paid.getInt("realSaveNum"));
        assertEquals("", paid.getString("payChannel"));
        assertEquals(0, paid.getInt("payState"));
        assertEquals(0, paid.getInt("provideState"));
        assertEquals("gem", paid.getString("extendInfo"));
        assertEquals("r", paid.getString("reserve1"));
        assertEquals("", paid.getString("reserve2"));
        assertEquals("", paid.getString("reserve3"));
        assertEquals(login.getString("pf"), paid.getString("pf"));
        assertEquals(login.getString("pfKey"), paid.getString("pfKey"));

        pay("recharge", "{\"resId\":1,\"saveValue\":\"60\"}");
        assertEquals(-1, last(callbacks("onRechargeResult")).getInt("flag"));
    }

    @Test
    public void noLoginAnExpiredLoginAndBadParametersAreReported() throws Exception {
        initGCloud();
        pay("recharge", "{\"resId\":1}");
        pay("listVMall", "{}");
        pay("getMarketingInfo", "{}");
        pay("launchV3Pay", "{\"goodsTokenUrl\":\"u\"}");
        assertEquals(-10001, callbacks("onPayResult").get(0).getInt("flag"));
        assertEquals(-10001, callbacks("onListVMall").get(0).getInt("flag"));
        assertTrue(callbacks("onMarketingInfo").isEmpty());
        assertTrue(callbacks("onRechargeResult").isEmpty());

        login();
        pay("recharge", "{}");
        pay("payGoods", "{\"resId\":1,\"tokenType\":2}");
        pay("payGoods", "{\"resId\":1}");
        pay("paySubscription", "{\"resId\":1,\"serviceCode\":\"c\"}");
        pay("launchV3Pay", "{}");
        assertEquals(-10001, last(callbacks("onPayResult")).getInt("flag"));
        assertEquals(2, callbacks("onPayGoodResult").stream().filter(r -> r.optInt("flag") == -10001).count());
        assertEquals(-10001, callbacks("onPaySubscriptionResult").get(0).getInt("flag"));
        assertTrue(callbacks("onRechargeResult").isEmpty());

        // The kept login loses its token: Midas asks for a login again.
        SharedPreferences prefs = MSDKPlatform.prefs();
        JSONObject kept = new JSONObject(prefs.getString("login", null)).put("token", "");
        prefs.edit().putString("login", kept.toString()).commit();
        for (String[] p : PAYS) {
            pay(p[0], p[1]);
            assertEquals(p[0], -10000, last(callbacks(p[2])).getInt("flag"));
        }
    }

    @Test
    public void mallQueriesAnswerFromTheNet() throws Exception {
        initGCloud();
        JSONObject login = login();
        pay("listVMall", "{\"zoneId\":\"2\",\"drmInfo\":\"d\"}");
        pay("getMarketingInfo", "{\"offerId\":\"o2\"}");
        pay("getMarketingInfo", "{\"reqType\":\"\"}");

        JSONObject mall = callbacks("onListVMall").get(0);
        assertEquals(0, mall.getInt("flag"));
        JSONObject result = mall.getJSONObject("result");
        assertEquals("mp", result.getString("reqType"));
        assertEquals("1450000001", result.getString("offerId"));
        assertEquals(login.getString("openid"), result.getString("openId"));
        assertEquals("2", result.getString("zoneId"));
        assertEquals("d", result.getString("drmInfo"));

        List<JSONObject> info = callbacks("onMarketingInfo");
        assertEquals(2, info.size());
        assertEquals(0, info.get(0).getInt("flag"));
        assertEquals("mp", info.get(0).getString("type"));
        assertEquals("o2", info.get(0).getJSONObject("data").getString("offerId"));
        assertEquals(-1, info.get(1).getInt("flag"));
        assertEquals("", info.get(1).getString("type"));
    }
}
