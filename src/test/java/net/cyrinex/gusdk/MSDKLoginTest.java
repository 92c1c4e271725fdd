/*
 * Drives the GCloud login flows through the game-side call bridge and checks the callbacks the
 * game receives. Each test starts GCloud, issues string-named calls, lets the queued answers run
 * with idle, and reads the recorded payloads with last and callbacks. The first test follows one
 * QQ account through login, pay and profile queries, a stored relogin and logout. The second
 * covers installed apps, the permission flag and the chooser dialog, and the third covers
 * game-center wake-ups and switchUser.
 */
package net.cyrinex.gusdk;

import android.app.AlertDialog;
import android.content.Intent;

import net.cyrinex.sandbox.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MSDKLoginTest extends GameTestBase {
    @Test
    public void qqLoginReachesEveryModuleAndTheGameUntilLogout() throws Exception {
        initGCloud();
        final List<String> loggedIn = new ArrayList<>();
        ((GCloudWrapper) GUCommon.instance.allModule.get("GCloud").obj).moduleHelper.addModule(new GCloudModule() {
            public void tick() { }
            public boolean onLogin(ModuleHelper helper) { return loggedIn.add(helper.openId); }
            public boolean isValid() { return false; }
            public void onPause() { }
            public void onResume() { }
        });
        call("GCloud", "QQLogin", null);
        idle(0);
        JSONObject login = last("onAuthorizedSuccess");
        String openId = login.getString("openid");
        // Exactly one login so far, and the module saw the same openid the game was sent.
        assertEquals(List.of(openId), loggedIn);
        assertEquals("QQ", login.getString("platform"));
        assertEquals(2, login.getInt("channel"));
        assertEquals("msdkv5", login.getString("userType"));
        assertEquals("QQ-2-android", login.getString("pf"));
        assertEquals(1, login.getInt("isFirstLogin"));

        // Both queries run before a single idle, so their answers are read together: pay info
        // repeats the login's openid, openkey and pfKey, and the profile nickname is the login's
        // userName.
        call("GCloud", "getPayInfo", null);
        call("GCloud", "getSelfInfo", null);
        idle(0);
        JSONObject pay = last("onGetPayInfo");
        assertEquals(openId, pay.getString("openid"));
        assertEquals(login.getString("openkey"), pay.getString("openkey"));
        assertEquals(login.getString("pfKey"), pay.getString("pfKey"));
        assertEquals(login.getString("userName"), last("onSelfInfo").getString("nickName"));

        // LocalInfoLogin reuses the stored account: the openid stays the same, but the openkey is
        // new and isFirstLogin is 0.
        call("GCloud", "LocalInfoLogin", null);
        idle(0);
        JSONObject again = last("onAuthorizedSuccess");
        assertEquals(openId, again.getString("openid"));
        assertNotEquals(login.getString("openkey"), again.getString("openkey"));
        assertEquals(0, again.getInt("isFirstLogin"));

        call("GCloud", "logout", null);
        idle(0);
        assertEquals(1, callbacks("logoutGame").size());
        // After logout the stored account is gone: LocalInfoLogin fails with flag 1001, and
        // getPayInfo sends no answer, so onGetPayInfo stays at one.
        call("GCloud", "LocalInfoLogin", null);
        call("GCloud", "getPayInfo", null);
        idle(0);
        assertEquals(1001, last("onAuthorizedFailed").getInt("flag"));
        assertEquals(1, callbacks("onGetPayInfo").size());
        // Two module logins, the QQLogin and the first LocalInfoLogin; the failed one after logout
        // never reaches the modules.
        assertEquals(2, loggedIn.size());
    }

    @Test
    public void loginsFollowTheInstalledAppsThePermissionAndThePlayersChoice() throws Exception {
        initGCloud();
        // With neither app installed both checks are false, and the channel comes from config.
        assertEquals(false, call("GCloud", "isWXInstalled", null));
        assertEquals(false, call("GCloud", "isQQInstalled", null));
        assertEquals("10000001", call("GCloud", "getConfigChannel", null));
        call("GCloud", "WXLogin", null);
        idle(0);
        // WXLogin fails with 1004 while the app is missing, but the QR login works without it.
        assertEquals(1004, last("onAuthorizedFailed").getInt("flag"));
        call("GCloud", "WXQRLogin", null);
        idle(0);
        JSONObject qr = last("onAuthorizedSuccess");
        assertEquals("WeChat", qr.getString("platform"));
        assertEquals(1, qr.getInt("channel"));

        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        assertEquals(true, call("GCloud", "isWXInstalled", null));
        assertEquals(true, call("GCloud", "isQQInstalled", null));
        call("GCloud", "WXLogin", null);
        idle(0);
        // Once the app is installed, WXLogin signs in the same account the QR login did.
        assertEquals(qr.getString("openid"), last("onAuthorizedSuccess").getString("openid"));

        // A permission JSON without granted counts as refused, so QQLogin fails with 1006 until
        // granted is set true.
        call("GCloud", "setTencentPermissionGranted", "{}");
        call("GCloud", "QQLogin", null);
        idle(0);
        assertEquals(1006, last("onAuthorizedFailed").getInt("flag"));
        call("GCloud", "setTencentPermissionGranted", "{\"granted\":true}");

        call("GCloud", "UILogin", null);
        idle(0);
        // UILogin shows a list dialog, and clicking item 0 picks QQ.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(0);
        assertEquals("QQ", last("onAuthorizedSuccess").getString("platform"));
        call("GCloud", "UILogin", null);
        idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the chooser instead answers flag 1007 with the errMsg checked below.
        dialog.cancel();
        idle(0);
        JSONObject cancelled = last("onAuthorizedFailed");
        assertEquals(1007, cancelled.getInt("flag"));
        assertEquals("login cancelled", cancelled.getString("errMsg"));
        // Three successes in all: the QR login, WXLogin and the chooser's QQ login.
        assertEquals(3, callbacks("onAuthorizedSuccess").size());
    }

    @Test
    public void gameCenterWakeupsAreReportedAndAnotherAccountIsChosenBySwitchUser() throws Exception {
        // The game is stopped and relaunched with a wake-up extra in its launch intent, so
        // initGCloud reports one game-center launch.
        stopGame();
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("_wxobject_message_ext", "WX_GameCenter");
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        initGCloud();
        assertEquals(1, callbacks("onLaunchFromGameCenter").size());
        assertEquals("WXGameCenter", call("GCloud", "getLaunchFrom", null));
        // getLaunchFrom answers once, and the second read is null.
        assertNull(call("GCloud", "getLaunchFrom", null));
        // No account is logged in yet, so the wake-up asks nothing of the player.
        assertTrue(callbacks("needSelectAccount").isEmpty());

        call("GCloud", "QQLogin", null);
        idle(0);
        // A wake-up for a different openid arrives while QQ is logged in, so the game gets a
        // second launch callback and is asked to pick an account.
        GUCommon.onNewIntent(new Intent().putExtra("launchfrom", "sq_gamecenter").putExtra("openid", "OTHER"));
        idle(0);
        assertEquals(2, callbacks("onLaunchFromGameCenter").size());
        assertEquals(1, callbacks("needSelectAccount").size());
        assertEquals("QQGameCenter", call("GCloud", "getLaunchFrom", null));
        // Until switchUser, each login asks again.
        call("GCloud", "LocalInfoLogin", null);
        idle(0);
        assertEquals(2, callbacks("needSelectAccount").size());

        // With useNewAccount true, switchUser signs in the wake-up's OTHER account without logging
        // out or asking again; the later switchUser without it logs the game out.
        call("GCloud", "switchUser", "{\"useNewAccount\":true}");
        idle(0);
        assertEquals("OTHER", last("onAuthorizedSuccess").getString("openid"));
        assertEquals(2, callbacks("needSelectAccount").size());
        assertTrue(callbacks("logoutGame").isEmpty());
        call("GCloud", "switchUser", "{}");
        idle(0);
        assertEquals(1, callbacks("logoutGame").size());
    }
}
