/*
 * Checks queryTDirTree, which answers onTDirQueryTree with a tree of zones, servers and roles. The
 * first test passes every input. The second leaves out url and openId and shows the values that
 * take their place, and the -2 refusals when there is no openId at all or the tree id is 0.
 */
package net.cyrinex.gusdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

public class MapleTest extends GameTestBase {

    @Test
    public void queryTDirTreeAnswersTheTreeOfCategoriesLeavesAndRoles() throws Exception {
        initGCloud();
        call("GCloud", "queryTDirTree", "{\"treeId\":7,\"openId\":\"p1\",\"url\":\"tcp://dir\"}");
        JSONObject answer = await("onTDirQueryTree", 1000);
        assertEquals(0, answer.getInt("flag"));
        JSONObject tree = answer.getJSONObject("result");
        assertEquals("tree7", tree.getString("name"));
        JSONArray zones = tree.getJSONArray("leaves");
        assertEquals(2, zones.length());
        for (int k = 1; k <= 2; k++) {
            JSONObject zone = zones.getJSONObject(k - 1);
            // For tree 7 the zones are numbered 70 + k. Each zone's first server uses 700 + 10k +
            // 1 as both its url suffix and its role id, so 711 and 721; its role level is k, and
            // the second server has no roles.
            assertEquals(70 + k, zone.getInt("id"));
            assertEquals("zone" + k, zone.getString("name"));
            JSONArray servers = zone.getJSONArray("leaves");
            assertEquals(2, servers.length());
            JSONObject first = servers.getJSONObject(0);
            assertEquals("tcp://dir/" + (700 + k * 10 + 1), first.getString("url"));
            JSONArray roles = first.getJSONArray("roles");
            assertEquals(1, roles.length());
            assertEquals("p1", roles.getJSONObject(0).getString("openId"));
            assertEquals(String.valueOf(700 + k * 10 + 1), roles.getJSONObject(0).getString("roleId"));
            assertEquals(k, roles.getJSONObject(0).getInt("level"));
            assertEquals(0, servers.getJSONObject(1).getJSONArray("roles").length());
        }
    }

    @Test
    public void theLoginsOpenIdAndTheTDirAddrSettingStandInAndBadInputIsRefused() throws Exception {
        MapleWrapper.openId = null; // static: a login of an earlier test may have set it
        initGCloud();
        // Two requests are refused with -2: one with no login and no openId, and one with tree id
        // 0.
        call("GCloud", "queryTDirTree", "{\"treeId\":2}");
        call("GCloud", "queryTDirTree", "{\"treeId\":0,\"openId\":\"p1\"}");
        idle(400);
        assertEquals(2, callbacks("onTDirQueryTree").size());
        for (JSONObject refused : callbacks("onTDirQueryTree")) {
            assertEquals(-2, refused.getInt("flag"));
        }

        call("GCloud", "WXQRLogin", null);
        String openId = await("onAuthorizedSuccess", 1000).getString("openid");
        // After the QR login, the login's openid stands in for the missing openId and a preset
        // address for the missing url: the third zone's first server is 200 + 30 + 1 = 231 under
        // that address.
        call("GCloud", "queryTDirTree", "{\"treeId\":2}");
        idle(400);
        JSONObject tree = callbacks("onTDirQueryTree").get(2).getJSONObject("result");
        assertEquals(3, tree.getJSONArray("leaves").length());
        JSONObject leaf = tree.getJSONArray("leaves").getJSONObject(2).getJSONArray("leaves").getJSONObject(0);
        assertEquals("tcp://127.0.0.1:10002/231", leaf.getString("url"));
        assertEquals(openId, leaf.getJSONArray("roles").getJSONObject(0).getString("openId"));
    }
}
