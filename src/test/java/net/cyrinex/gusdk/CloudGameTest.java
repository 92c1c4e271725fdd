/*
 * Drives the "CloudGame" module one JSON string per method and idles after each call so posted
 * answers arrive, then reads them back by callback name. The first test covers the host answers
 * outside a cloud session, and events stopping after unInit and resuming after a restart. The
 * second checks that the pay calls answer unpaid, with the CloudGameCTI settings filling fields
 * the call leaves out. The third checks that pay data stays valid JSON with ASCII digits under an
 * Arabic locale.
 */
package net.cyrinex.gusdk;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

public class CloudGameTest extends GameTestBase {

    /**
     * Runs queued work with idle(0) after each call, so the callback lists are current before any
     * assert.
     */
    private void send(String method, String json) {
        call("CloudGame", method, json);
        idle(0);
    }

    @Test
    public void theHostAnswersThroughTheListenerInitSdkRegisters() throws Exception {
        // Outside a cloud session the answer comes back directly as false, with no callback.
        assertEquals(false, call("CloudGame", "isCloudGameEnv", null));
        send("getDevInfo", null);
        send("getDeviceInfo", null);
        send("getDevInfo", null);
        send("getCloudInfo", null);
        List<JSONObject> dev = callbacks("onDeviceInfo4CG");
        // The onDeviceInfo4CG answers arrive in send order. The first getDevInfo answers null, and
        // the second entry, from getDeviceInfo, is the filled one.
        assertNull(dev.get(0));
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        JSONObject info = dev.get(1);
        assertEquals("phone", info.getString("type"));
        assertEquals(dm.widthPixels, info.getInt("width"));
        assertEquals(dm.heightPixels, info.getInt("height"));
        // Only the shape of the address is checked: four dot-separated groups of digits.
        assertTrue(info.getString("ipAddr").matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertTrue(info.getString("user_agent").startsWith("Dalvik/"));
        // getCloudInfo answers once, with null.
        assertEquals(1, callbacks("onCloudInfo4CG").size());
        assertNull(callbacks("onCloudInfo4CG").get(0));

        send("loginWith", "{\"type\":\"wx\"}");
        send("loginWith", "{}");
        send("sendGameEvent", "{\"event\":\"start\"}");
        send("sendGameEvent", "{}");
        List<JSONObject> logins = callbacks("onLoginRetSuccess");
        // loginWith without a type sends no answer, and neither does an event without a name,
        // leaving one answer of each kind.
        assertEquals(1, logins.size());
        // ret holds the request back as a JSON string, so it is parsed a second time.
        assertEquals("wx", new JSONObject(logins.get(0).getString("ret")).getString("type"));
        assertEquals(1, callbacks("onEventRet").size());
        assertEquals("start", new JSONObject(callbacks("onEventRet").get(0).getString("ret")).getString("event"));

        send("unInit", null);
        send("sendGameEvent", "{\"event\":\"gone\"}");
        // After unInit, events get no answer, so the count stays at 1.
        assertEquals(1, callbacks("onEventRet").size());
        restart();
        send("sendGameEvent", "{\"event\":\"back\"}");
        // After the restart, events answer again, bringing the count to 2.
        assertEquals(2, callbacks("onEventRet").size());
    }

    @Test
    public void payCallsAnswerUnpaidWithTheSettingsAsFallbacks() throws Exception {
        // Both fields are shared by all the valid calls below except startMidasPay, which takes
        // only json.
        String who = "\"openId\":\"o\",\"pf\":\"p\"";
        send("initMidasPay", "{" + who + "}");
        send("recharge", "{" + who + ",\"productId\":\"g\"}");
        send("paySubscription", "{" + who + ",\"productId\":\"g\"}");
        send("payGoods", "{" + who + ",\"productId\":\"g\",\"offerId\":\"own\"}");
        send("launchMidasNet", "{" + who + "}");
        send("startMidasPay", "{\"json\":\"{\\\"x\\\":1}\"}");
        // Bad parameters send nothing.
        send("initMidasPay", "{\"openId\":\"o\"}");
        send("recharge", "{" + who + "}");
        send("paySubscription", "{\"pf\":\"p\",\"productId\":\"g\"}");
        send("payGoods", "{\"openId\":\"o\",\"productId\":\"g\"}");
        send("launchMidasNet", "{\"pf\":\"p\"}");
        send("startMidasPay", "{}");

        List<JSONObject> rets = callbacks("onMidasPayRetSuccess");
        // Only the six valid calls answer, in send order, and every one carries resultCode -1 for
        // unpaid.
        assertEquals(6, rets.size());
        JSONObject[] answers = new JSONObject[6];
        JSONObject[] payData = new JSONObject[6];
        for (int i = 0; i < 6; i++) {
            answers[i] = new JSONObject(rets.get(i).getString("ret"));
            payData[i] = new JSONObject(answers[i].getString("payData"));
            assertEquals(-1, answers[i].getInt("resultCode"));
        }
        assertEquals("initMidasPay", answers[0].getString("call"));
        assertEquals("local", answers[0].getString("idc"));
        assertEquals("test", answers[0].getString("env"));
        // No offerId was sent, so the setting "1450000002" fills it, just as the settings fill idc
        // "local" and env "test".
        assertEquals("1450000002", payData[0].getString("offerId"));
        // With no openKey sent, the literal "openKey" appears.
        assertEquals("openKey", payData[0].getString("openKey"));

        String[] bizTypes = {"APMidasGameRequest", "APMidasMonthRequest", "APMidasGoodsRequest"};
        for (int i = 1; i <= 3; i++) {
            assertEquals("launchMidasPay", answers[i].getString("call"));
            assertEquals(bizTypes[i - 1], answers[i].getString("bizType"));
            // recharge, paySubscription and payGoods map in that order to the game, month and
            // goods requests, with productType 0, 2 and 1.
            assertEquals(new int[]{0, 2, 1}[i - 1], payData[i].getInt("productType"));
            assertEquals("g", payData[i].getString("productId"));
        }
        assertEquals("1450000002", payData[1].getString("offerId"));
        assertEquals("hy_gameid", payData[1].getString("sessionId"));
        assertEquals("itopid", payData[2].getString("sessionId"));
        // The offerId that payGoods sends itself takes the place of the setting.
        assertEquals("own", payData[3].getString("offerId"));
        assertEquals("launchMidasNet", answers[4].getString("call"));
        assertEquals("1450000002", payData[4].getString("offerId"));
        assertEquals("startMidasPay", answers[5].getString("call"));
        // startMidasPay's json string becomes the pay data as it is, so x reads back as 1.
        assertEquals(1, payData[5].getInt("x"));
    }

    @Test
    public void payDataKeepsQuotedValuesAndAsciiDigits() throws Exception {
        // Both sends run under an Arabic default locale, where number formatting can produce
        // non-ASCII digits.
        inArabic(() -> {
            send("initMidasPay", "{\"openId\":\"o\",\"pf\":\"p\",\"varItem\":\"a\\\"b\\\\c\"}");
            send("recharge", "{\"openId\":\"o\",\"pf\":\"p\",\"productId\":\"g\",\"saveValue\":\"6\\\",\\\"x\\\":\\\"1\"}");
        });
        List<JSONObject> rets = callbacks("onMidasPayRetSuccess");
        JSONObject init = new JSONObject(new JSONObject(rets.get(0).getString("ret")).getString("payData"));
        // A quote and a backslash inside a value survive escaping unchanged.
        assertEquals("a\"b\\c", init.getString("varItem"));
        String recharge = new JSONObject(rets.get(1).getString("ret")).getString("payData");
        // productType is written as the ASCII digit 0 followed by a comma, even under the Arabic
        // locale.
        assertTrue(recharge, recharge.contains("\"productType\":0,"));
        JSONObject pay = new JSONObject(recharge);
        // A value containing a quote and a comma stays a single string, and no key x gets added.
        assertEquals("6\",\"x\":\"1", pay.getString("saveValue"));
        assertFalse(pay.has("x"));
    }
}
