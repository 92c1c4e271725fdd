/*
 * Checks name resolution both through the GCloud getAddrByName call and through HttpDnsManager
 * directly. It covers the onHttpDNSResult payload, zero answers before init or for blank names,
 * the TDataMaster reports for fresh lookups, a login openId reaching HttpDnsConfig, and a
 * connectivity broadcast reaching registered listeners. HttpDnsManager keeps static state, so
 * tests that call init first reset it with freshManager.
 */
package net.cyrinex.gusdk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tdatamaster.tdm.TDataMaster;
import com.tencent.gcloud.httpdns.HttpDnsConfig;
import com.tencent.gcloud.httpdns.core.HttpDnsManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HttpDNSTest extends GameTestBase {

    /** HttpDnsManager keeps the first init's context and receiver per process: start it afresh. */
    private void freshManager() throws Exception {
        // Both fields are private statics, cleared through reflection; sInited is public and is
        // reset directly.
        for (String name : new String[]{"sAppContext", "sReceiver"}) {
            Field f = HttpDnsManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        HttpDnsManager.sInited = false;
    }

    @Test
    public void getAddrByNameAnswersOnHttpDNSResult() throws Exception {
        initGCloud();
        call("GCloud", "getAddrByName", "{\"name\":\"localhost\"}");
        // await allows 5000 ms of looper clock, then up to ten seconds more of real time.
        JSONObject r = await("onHttpDNSResult", 5000);
        assertEquals("127.0.0.1", r.getString("ipv4"));
        String ipv6 = r.optString("ipv6", "0");
        assertEquals("127.0.0.1;" + ipv6, r.getString("addrs"));
        assertTrue(ipv6.equals("0") || InetAddress.getByName(ipv6).isLoopbackAddress());

        call("GCloud", "getAddrByName", "{\"name\":\"no-such-host.invalid\"}");
        // Polls for up to 500 steps of 100 ms until a second result arrives, since a failing
        // lookup can take real time.
        for (int t = 0; t < 500 && callbacks("onHttpDNSResult").size() < 2; t++) {
            idle(100);
        }
        r = callbacks("onHttpDNSResult").get(1);
        // A failed lookup gives "0;0" and carries neither the ipv4 nor the ipv6 key.
        assertEquals("0;0", r.getString("addrs"));
        assertFalse(r.has("ipv4") || r.has("ipv6"));

        // With no name no callback is sent, so the count stays at 2.
        call("GCloud", "getAddrByName", "{}");
        idle(1000);
        assertEquals(2, callbacks("onHttpDNSResult").size());
    }

    @Test
    public void managerAnswersZerosUntilInitAndReportsOnlyFreshAnswers() throws Exception {
        freshManager();
        // Before init even an IP literal answers {"0", "0"}; after init a blank name does as well.
        assertArrayEquals(new String[]{"0", "0"}, HttpDnsManager.getAddrByName("127.0.0.3", "app"));
        HttpDnsManager.init(RuntimeEnvironment.getApplication(), "app", false, 2000);
        assertArrayEquals(new String[]{"0", "0"}, HttpDnsManager.getAddrByName("", "app"));

        List<Object[]> calls = TDataMaster.getInstance().calls;
        // The recorded calls are cleared, so the two reports of the next lookup sit at index 0 and
        // 1.
        calls.clear();
        // The padded name is trimmed. Entry 0 is the HDNSGetHostByName event with the domain, and
        // entry 1 is a monitor map whose resultData has the form "ipv4;ipv6".
        assertArrayEquals(new String[]{"127.0.0.3", "0"}, HttpDnsManager.getAddrByName(" 127.0.0.3 ", "app"));
        assertEquals(2, calls.size());
        assertEquals("HDNSGetHostByName", calls.get(0)[3]);
        assertEquals("127.0.0.3", ((Map<?, ?>) calls.get(0)[4]).get("domain"));
        Map<?, ?> monitor = (Map<?, ?>) calls.get(1)[4];
        assertEquals("1", monitor.get("resultCode"));
        assertEquals("127.0.0.3;0", monitor.get("resultData"));

        // The same name within the cache's life answers the same and reports nothing.
        assertArrayEquals(new String[]{"127.0.0.3", "0"}, HttpDnsManager.getAddrByName("127.0.0.3", "app"));
        assertEquals(2, calls.size());

        // A failed lookup is reported with resultCode "0".
        assertArrayEquals(new String[]{"0", "0"}, HttpDnsManager.getAddrByName("no-such-host-3.invalid", "app"));
        // Entry 3 is the second report of this failed lookup, following the pattern of entries 0
        // and 1.
        assertEquals("0", ((Map<?, ?>) calls.get(3)[4]).get("resultCode"));
    }

    @Test
    public void loginOpenIdReachesTheConfig() throws Exception {
        // The openId is cleared first, so the check cannot pass on a value left by an earlier
        // test.
        HttpDnsManager.setOpenId(null);
        initGCloud();
        call("GCloud", "WXQRLogin", null);
        String openId = await("onAuthorizedSuccess", 3000).getString("openid");
        assertEquals(openId, HttpDnsConfig.getConfig().getOpenId());
    }

    @Test
    public void connectivityChangeReachesTheListeners() throws Exception {
        freshManager();
        Context app = RuntimeEnvironment.getApplication();
        HttpDnsManager.init(app, "app", false, 2000);
        List<String> changes = new ArrayList<>();
        HttpDnsManager.addConnectivityChangeCallback(changes::add);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets connected Wi-Fi as the active network, then broadcasts CONNECTIVITY_ACTION to the
        // receiver that init registered. idle(100) delivers it, and the listener gets exactly one
        // WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals(List.of(HttpDnsManager.WIFI), changes);
    }
}
