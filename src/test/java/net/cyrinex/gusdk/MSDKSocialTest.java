/*
 * Checks the social, notice, push and location calls of the GCloud bridge by the callbacks they
 * produce. Most steps go through calls, which issues a batch of bridge calls and then lets all
 * their answers run. flags then lists one integer field across every recorded callback of a name,
 * in arrival order. The assertions compare whole lists, so the number and order of answers matter
 * as much as their values, and a request that answers nothing shows up as a shorter list.
 */
package net.cyrinex.gusdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MSDKSocialTest extends GameTestBase {
    /** Each call as "method json", then the looper runs the answers. */
    private void calls(String... methodsAndJson) {
        // Splits at the first space only, so the JSON after it may hold spaces: a line such as
        // shareTxt followed by JSON calls shareTxt with that JSON text, and a bare logout passes
        // null.
        for (String line : methodsAndJson) {
            int space = line.indexOf(' ');
            call("GCloud", space < 0 ? line : line.substring(0, space), space < 0 ? null : line.substring(space + 1));
        }
        // One idle after the whole batch, so the answers to all its calls are checked together.
        idle(0);
    }

    /**
     * Returns an empty list if no callback of that name arrived; getInt throws if a payload lacks
     * the key.
     */
    private List<Integer> flags(String funcName, String key) throws Exception {
        List<Integer> flags = new ArrayList<>();
        for (JSONObject p : callbacks(funcName)) {
            flags.add(p.getInt(key));
        }
        return flags;
    }

    @Test
    public void messagesSharesAndFriendRequestsAnswerThroughTheirCallbacks() throws Exception {
        initGCloud();
        call("GCloud", "openWXMiniApp", "{\"miniAppOrgId\":\"gh_1\",\"path\":\"p\"}");
        idle(0);
        // Without the app installed, no intent is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        call("GCloud", "openWXMiniApp", "{\"miniAppOrgId\":\"gh_1\",\"path\":\"p\"}");
        idle(0);
        // With the app installed, the mini app opens through an intent aimed at that package,
        // carrying the org id as userName and the app id.
        Intent mini = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", mini.getPackage());
        assertEquals("gh_1", mini.getStringExtra("userName"));
        assertEquals("wx0000000000000001", mini.getStringExtra("appId"));

        String img = new File(activity.getFilesDir(), "shot.png").getPath();
        // The image sends and shares point at this file, which is written so the path exists.
        Files.write(new File(img).toPath(), new byte[]{1});
        calls("QQLogin",
                "addQQFriend {\"title\":\"t\",\"desc\":\"d\",\"openId\":\"f1\"}",
                "sendTxtToFriend {\"desc\":\"d\",\"channel\":\"QQ\",\"openId\":\"f1\"}",
                "sendLinkToFriend {\"link\":\"l\",\"title\":\"t\",\"channel\":\"WeChat\"}",
                "sendMiniAppToFriend {\"link\":\"l\",\"extraInfo\":{},\"channel\":\"WeChat\",\"desc\":\"d\",\"title\":\"t\"}",
                "sendImgToFriend {\"imgPath\":\"" + img + "\",\"channel\":\"QQ\"}",
                "sendMusicToFriend {\"title\":\"t\",\"desc\":\"d\",\"imgPath\":\"i\",\"mediaUrl\":\"m\",\"link\":\"l\",\"channel\":\"QQ\"}",
                "sendInviteToFriend {\"channel\":\"QQ\"}",
                "sendInviteToFriendSilent {\"link\":\"l\",\"openId\":\"f2\",\"imgPath\":\"i\",\"title\":\"t\"}",
                "pullUpMiniApp {\"weAppId\":\"w\",\"mediaPath\":\"m\"}",
                "sendArkMsg {\"title\":\"t\",\"desc\":\"d\",\"imgPath\":\"i\",\"link\":\"l\",\"extra\":{}}",
                "shareTxt {\"desc\":\"d\",\"channel\":\"QQ\"}",
                "shareLink {\"link\":\"l\",\"title\":\"t\",\"desc\":\"d\",\"channel\":\"WeChat\"}",
                "shareImg {\"imgPath\":\"" + img + "\",\"channel\":\"WeChat\"}",
                "shareInvite {\"title\":\"t\",\"link\":\"l\",\"imgPath\":\"i\"}",
                "shareVideo {\"videoPath\":\"v\",\"channel\":\"QQ\"}",
                "shareToGameLine {\"imgPath\":\"" + img + "\",\"extra\":\"x\"}");
        // The sixteen calls split into one friend request, nine messages (the send calls,
        // pullUpMiniApp and sendArkMsg) and six shares, and each answers flag 0.
        assertEquals(List.of(0), flags("onAddFriend", "flag"));
        assertEquals("type 10000 to f1 via QQ", last("onAddFriend").getString("errMsg"));
        assertEquals(List.of(0, 0, 0, 0, 0, 0, 0, 0, 0), flags("onSendMsg", "flag"));
        assertEquals(List.of(0, 0, 0, 0, 0, 0), flags("onShare", "flag"));

        // A request missing a required field sends nothing; a failure answers with its code.
        calls("shareTxt {\"desc\":\"d\"}", "sendArkMsg {\"title\":\"t\",\"desc\":\"d\",\"imgPath\":\"i\",\"link\":\"l\"}",
                "addQQFriend {\"title\":\"t\",\"desc\":\"d\"}", "logout", "sendTxtToFriend {\"desc\":\"d\",\"channel\":\"QQ\"}");
        // The share, ark message and friend request that lack channel, extra or openId add no
        // callbacks. Only the send after logout answers, taking onSendMsg from 9 to 10 with flag
        // 1001.
        assertEquals(6, callbacks("onShare").size());
        assertEquals(1, callbacks("onAddFriend").size());
        assertEquals(1001, last("onSendMsg").getInt("flag"));
        assertEquals(10, callbacks("onSendMsg").size());
    }

    @Test
    public void groupsAreCreatedBoundListedAndUnboundForASignedInPlayer() throws Exception {
        initGCloud();
        // Before login, createGroup is refused with 1001 and a message, yet the answer still
        // carries the thirdCode and thirdMsg keys.
        calls("createGroup {\"unionId\":\"u1\"}");
        JSONObject refused = last("onCreateGroup");
        assertEquals(1001, refused.getInt("flag"));
        assertEquals("not logged in", refused.getString("errMsg"));
        assertTrue(refused.has("thirdCode") && refused.has("thirdMsg"));

        calls("QQLogin", "createGroup {\"unionId\":\"u1\",\"unionName\":\"Guild\",\"zoneId\":\"z1\"}", "createGroup {\"unionId\":\"u1\"}",
                "bindGroup {\"unionId\":\"u2\",\"zoneId\":\"z1\",\"roleId\":\"r\",\"groupId\":\"g2\",\"groupName\":\"Two\"}", "getGroupList",
                "getGroupStatus {\"unionId\":\"u1\"}", "joinGroup {\"unionId\":\"u1\"}",
                "getGroupRelation {\"groupId\":\"g2\",\"unionId\":\"none\",\"platform\":\"QQ\"}",
                "getGroupRelation {\"groupId\":\"g2\",\"unionId\":\"none\",\"platform\":\"WeChat\"}",
                "sendGroupMsg {\"groupOrUnionID\":\"g2\",\"title\":\"t\",\"desc\":\"d\",\"link\":\"l\",\"extraJson\":\"{}\"}",
                "remindToBindGroup {\"unionId\":\"u3\",\"zoneId\":\"z1\",\"roleId\":\"r\",\"roleName\":\"n\",\"leaderOpenId\":\"L\",\"leaderRoleId\":\"lr\"}",
                "unbindGroup {\"unionId\":\"u1\"}", "getGroupStatus {\"unionId\":\"u1\"}");
        List<JSONObject> created = callbacks("onCreateGroup");
        // created.get(0) is the refusal above. The first signed-in create builds its id from
        // platform, zone and union, here QQ, z1 and u1, and a second create for u1 gets 1002.
        assertEquals("QQ-z1-u1", created.get(1).getString("groupId"));
        assertEquals("Guild", created.get(1).getString("groupName"));
        assertEquals(1002, created.get(2).getInt("flag"));
        assertEquals("g2", last("onBindGroup").getString("groupId"));
        JSONArray list = last("onGetGroupList").getJSONArray("list");
        // The list holds the created u1 group and the bound g2 group, in that order.
        assertEquals(2, list.length());
        assertEquals("Two", list.getJSONObject(1).getString("groupName"));
        // There are two state answers: the first getGroupStatus, while u1 is bound, and the last
        // one after unbindGroup, which has no groupId.
        List<JSONObject> states = callbacks("onGetGroupState");
        assertTrue(states.get(0).getBoolean("isBinded"));
        assertEquals("QQ-z1-u1", states.get(0).getString("groupId"));
        assertFalse(states.get(1).getBoolean("isBinded"));
        assertFalse(states.get(1).has("groupId"));
        // The relation of g2 reads 1 for QQ and 0 for WeChat, in call order.
        assertEquals(List.of(1, 0), flags("onGetGroupRelation", "status"));
        assertEquals(List.of(0), flags("onJoinGroup", "flag"));
        assertEquals(List.of(0), flags("onSendMessageToGroup", "flag"));
        assertEquals("reminded L", last("onRemindToBindGroup").getString("errMsg"));
        assertEquals(List.of(0), flags("onUnbindGroup", "flag"));
    }

    @Test
    public void noticesArriveFilteredAndPushKeepsRegistrationsTagsAndLocalNotifications() throws Exception {
        initGCloud();
        // The unfiltered load answers 2 notices and the filtered one answers 4; the first notice
        // keeps its extra JSON as a string.
        calls("loadNotice {}", "loadNotice {\"group\":\"1\",\"lang\":\"zh-CN\",\"region\":1,\"partition\":\"2\"}");
        JSONArray all = callbacks("onNotice").get(0).getJSONArray("list");
        assertEquals(2, all.length());
        JSONObject first = all.getJSONObject(0);
        assertEquals(2, first.getInt("id"));
        assertEquals("新版本上线", first.getString("title"));
        assertEquals("{\"banner\":true}", first.getString("extraJson"));
        assertEquals(4, last("onNotice").getJSONArray("list").length());

        // Seven push calls give six answers, and by position the tagless setPushTag is the one
        // that answers nothing. Tagging before regPush, deleting an unset tag and deleting after
        // unRegPush each return 1005, while regPush, the tag after it and unRegPush return 0.
        calls("setPushTag {\"tag\":\"t\"}", "regPush {}", "setPushTag {\"tag\":\"t\"}", "setPushTag {}", "deletePushTag {\"tag\":\"x\"}",
                "unRegPush {}", "deletePushTag {\"tag\":\"t\"}");
        assertEquals(List.of(513, 511, 513, 514, 512, 514), flags("onPushOptNotify", "methodNameID"));
        assertEquals(List.of(1005, 0, 0, 1005, 0, 1005), flags("onPushOptNotify", "retCode"));
        // Push answers carry their extra data as a JSON string, here naming the push channel.
        assertEquals("XG", new JSONObject(last("onPushOptNotify").getString("extraJson")).getString("channel"));
        assertEquals("-1", call("GCloud", "getOtherPushErrCode", null));

        // The fire time is in epoch seconds, 120 s from now.
        long fireTime = System.currentTimeMillis() / 1000 + 120;
        calls("addLocalNotification {\"title\":\"Raid\",\"body\":\"b\",\"type\":2,\"fireTime\":" + fireTime + "}",
                "addLocalNotification {\"channel\":\"Other\",\"title\":\"t\",\"body\":\"b\",\"fireTime\":" + fireTime + "}",
                "addLocalNotification {\"title\":\"t\",\"body\":\"b\"}", "clearLocalNotification {\"channel\":\"Other\"}");
        // Entries 6 to 8 come after the six push answers and are all 0.
        assertEquals(List.of(0, 0, 0), flags("onPushOptNotify", "retCode").subList(6, 9));
        // Looper time is pushed forward. At 50 s nothing is due; at 130 s, past the 120 s fire
        // time, exactly one notification arrives, the type 2 Raid one. The cleared Other one and
        // the one without fireTime do not arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(callbacks("onPushNotification").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        assertEquals(1, callbacks("onPushNotification").size());
        JSONObject delivered = last("onPushNotification");
        assertEquals(2, delivered.getInt("type"));
        // The delivered payload nests the notification as a JSON string.
        assertEquals("Raid", new JSONObject(delivered.getString("notification")).getString("title"));
    }

    @Test
    public void locationsAreReportedUnderConsentAndPlayersNearbyListed() throws Exception {
        initGCloud();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.0);
        here.setLongitude(121.0);
        here.setTime(1000);
        // The last known GPS fix, at 31.0 and 121.0, is planted before any request.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        calls("QQLogin", "getLocation");
        // Without location permission, getLocation answers 1006.
        assertEquals(1006, last("onMSDKLocation").getInt("flag"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        calls("getLocation");
        // A consent call without couldCollect turns collection off, so after a good read at 31.0
        // the next getLocation is refused with 1006 again.
        calls("MSDKSetCouldCollectSensitiveInfo {}", "getLocation");
        assertEquals(31.0, callbacks("onMSDKLocation").get(1).getDouble("latitude"), 0);
        assertEquals(1006, last("onMSDKLocation").getInt("flag"));
        String qq = last("onAuthorizedSuccess").getString("openid");

        // The second fix lies 0.001 degrees of latitude to the north; at about 111.2 km per degree
        // that is 111 m, the distance asserted below.
        Location near = new Location(here);
        near.setLatitude(31.001);
        near.setTime(2000);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, near);
        // Consent is restored and a second account signs in with the QR login, so getNearby lists
        // the QQ player from before.
        calls("MSDKSetCouldCollectSensitiveInfo {\"couldCollect\":true}", "WXQRLogin");
        calls("getLocation", "getNearby");
        assertEquals(31.001, last("onMSDKLocation").getDouble("latitude"), 0);
        JSONObject nearby = last("onMSDKLbsRelation");
        assertFalse(nearby.getBoolean("isLost"));
        JSONObject person = nearby.getJSONArray("MSDKLBSPersonInfo").getJSONObject(0);
        assertEquals(qq, person.getString("openID"));
        assertEquals(111, person.getInt("distance"));

        // Clearing twice: the first answer has no payload and the repeat reports 1005. Afterwards,
        // nearby reports isLost.
        calls("clearLocation", "clearLocation", "getNearby", "getIpInfo");
        List<JSONObject> cleared = callbacks("onMSDKClearLocation");
        assertNull(cleared.get(0));
        assertEquals(1005, cleared.get(1).getInt("flag"));
        assertTrue(last("onMSDKLbsRelation").getBoolean("isLost"));
        // The IP info's country code matches the default locale's country.
        assertEquals(Locale.getDefault().getCountry(), last("onMSDKIpInfo").getString("countryCode"));
    }
}
