/*
 * Tests that showGRobot, closeGRobot and openNativeBrowser reach a recording JNIManager double as
 * requests that each hold a name, an engine type and a params text. showGRobot either maps a
 * params object onto its own field names or, without params, passes the config text as it is.
 * openNativeBrowser builds an encoded URL-parameter string from the config's params and drops a
 * request whose config has none.
 */
package net.cyrinex.gusdk;

import com.tencent.grobot.jni.JNIManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

public class GRobotTest extends GameTestBase {
    /**
     * The double's request list is shared, so each test clears it before it starts.
     */
    final List<JNIManager.Request> requests = JNIManager.getsInstance().requests;

    @Test
    public void showGRobotMapsItsParamsOrPassesTheConfigAndCloseGRobotFollows() throws Exception {
        requests.clear();
        initGCloud();
        // Engine type 2 is passed on, and the params object is mapped to the names checked below.
        call("GCloud", "showGRobot", "{\"engineType\":2,\"config\":{\"x\":1},\"params\":{\"GameId\":\"g1\",\"openId\":\"o1\","
                + "\"openKey\":\"k1\",\"zoneId\":\"5\",\"roleId\":\"r1\",\"headerUrl\":\"http://h\",\"ext\":{\"a\":1},\"debug\":1}}");
        call("GCloud", "showGRobot", "{\"config\":{\"x\":1}}");
        call("GCloud", "closeGRobot", null);
        assertEquals(3, requests.size());

        JNIManager.Request shown = requests.get(0);
        assertEquals("showGRobot", shown.name);
        assertEquals(2, shown.engineType);
        JSONObject itop = new JSONObject(shown.params);
        JSONObject expected = new JSONObject("{\"itopGameId\":\"g1\",\"itopOpenId\":\"o1\",\"itopToken\":\"k1\",\"itopChannelId\":0,"
                + "\"gameId\":\"\",\"platId\":1,\"areaId\":0,\"partitionId\":\"5\",\"roleId\":\"r1\",\"gameCode\":\"\","
                + "\"headerUrlStr\":\"http://h\",\"ext\":{\"a\":1},\"debug\":1}");
        // Comparing toString text also checks key order, since Android's JSONObject keeps keys in
        // insertion order; fields the request lacks get fixed defaults such as platId 1 and an
        // empty gameCode.
        assertEquals(expected.toString(), itop.toString());

        assertEquals("showGRobot", requests.get(1).name);
        assertEquals("{\"x\":1}", requests.get(1).params);
        // Without engineType the request goes out with 1.
        assertEquals(1, requests.get(1).engineType);
        assertEquals("closeGRobot", requests.get(2).name);
        assertNull(requests.get(2).params);
    }

    @Test
    public void openNativeBrowserEncodesTheUrlParameters() throws Exception {
        requests.clear();
        initGCloud();
        // No call of GUCommon reaches openNativeBrowser: the module GCloud holds is called.
        GRobotWrapper grobot = ((GCloudWrapper) GUCommon.instance.allModule.get("GCloud").obj).grobot;
        // A config with no params records no request: only the next call shows up.
        grobot.openNativeBrowser(new JSONObject("{\"config\":{\"url\":\"u\"}}"));
        JSONObject request = new JSONObject("{\"engineType\":3,\"config\":{\"url\":\"u\",\"params\":"
                + "{\"z\":\"3 a\",\"zn\":\"东 区\",\"role\":\"R&D\",\"roleid\":\"99\",\"wi\":2}}}");
        // The numbers go in with ASCII digits whatever the device's locale.
        inArabic(() -> grobot.openNativeBrowser(request));
        assertEquals(1, requests.size());
        assertEquals("openNativeBrowser", requests.get(0).name);
        assertEquals(3, requests.get(0).engineType);
        JSONObject config = new JSONObject(requests.get(0).params);
        assertEquals("u", config.getString("url"));
        JSONObject params = config.getJSONObject("params");
        // The parts are joined with "&amp;", platid=1 and qi=0 are added, and numbers such as
        // roleid and wi stay in ASCII digits.
        assertEquals("z=3%20a&amp;zn=%E4%B8%9C+%E5%8C%BA&amp;role=R%26D&amp;roleid=99&amp;platid=1&amp;wi=2&amp;qi=0",
                params.getString("urlParams"));
        // The role value in params is replaced by its encoded form; roleid is taken out of params
        // and areaName is added as empty.
        assertEquals("R%26D", params.getString("role"));
        assertEquals("", params.getString("areaName"));
        assertFalse(params.has("roleid"));
    }
}
