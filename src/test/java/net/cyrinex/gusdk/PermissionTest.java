package net.cyrinex.gusdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PermissionTest extends GameTestBase {
    private final List<String> results = new ArrayList<>();
    private final GUCommon.requestPermissionCallback record = (success, requested) -> results.add(success + "," + requested);
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    private ShadowActivity.PermissionsRequest lastRequest() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** Answers the last request the way the system does. */
    private void answer(int result) {
        ShadowActivity.PermissionsRequest request = lastRequest();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    @Test
    public void onlyDeniedPermissionsAreRequestedAndTheAnswerGoesToItsCaller() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(MIC, LOCATION);
        GUCommon.checkPermission("why", new String[]{MIC, LOCATION}, record);
        GUCommon.checkPermission(R.string.OK, new String[]{MIC}, record);
        assertEquals(Arrays.asList("true,false", "true,false"), results);
        assertNull(lastRequest());

        app.denyPermissions(MIC);
        GUCommon.checkPermission("why", new String[]{MIC, LOCATION}, record);
        ShadowActivity.PermissionsRequest request = lastRequest();
        assertArrayEquals(new String[]{MIC}, request.requestedPermissions);
        answer(PackageManager.PERMISSION_GRANTED);
        // A code that GUCommon did not issue goes to the modules that take it.
        GUCommon.regMod("Probe");
        ProbeWrapper.calls.clear();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("true,false", "true,false", "true,true"), results);
        assertEquals(Arrays.asList("onRequestPermissionsResult " + request.requestCode), ProbeWrapper.calls);

        // A cancelled request comes back with empty arrays: a refusal.
        GUCommon.checkPermission("why", new String[]{MIC}, record);
        activity.onRequestPermissionsResult(lastRequest().requestCode, new String[0], new int[0]);
        assertEquals("false,true", results.get(3));
    }

    @Test
    public void aPermissionThatNeedsARationaleAsksFirstInADialog() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        GUCommon.checkPermission(R.string.app_name, new String[]{MIC}, record);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(Arrays.asList("false,false"), results);
        assertNull(lastRequest());

        GUCommon.checkPermission("the microphone", new String[]{MIC}, record);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("the microphone", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("false,false", "false,true"), results);
    }

    @Test
    public void testMicAnswersFromThePermission() throws Exception {
        initGCloud();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(MIC);
        call("GCloud", "testMic", "{}");
        app.denyPermissions(MIC);
        call("GCloud", "testMic", "{}");
        answer(PackageManager.PERMISSION_GRANTED);
        call("GCloud", "testMic", "{}");
        answer(PackageManager.PERMISSION_DENIED);
        idle(0);
        assertEquals(3, callbacks("onTestMic").size());
        assertEquals(0, callbacks("onTestMic").get(0).getInt("flag"));
        assertEquals(1, callbacks("onTestMic").get(1).getInt("flag"));
        assertEquals(-1, callbacks("onTestMic").get(2).getInt("flag"));
    }
}
