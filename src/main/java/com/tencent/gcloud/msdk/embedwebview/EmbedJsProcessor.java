package com.tencent.gcloud.msdk.embedwebview;

import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.view.ToolBarWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS bridge of the embedded web view. The page sends by prompt a JSON object; one whose "method"
 * is "sendToGame" is meant for the game and goes to it as sent. The game's JSON and the
 * activity's resume and stop reach the page as window events "gameMessage" (the JSON text in
 * detail), "gameResume" and "gameStop".
 */
public class EmbedJsProcessor {
    private final ToolBarWebView toolBarWebView;

    public EmbedJsProcessor(ToolBarWebView toolBarWebView) {
        this.toolBarWebView = toolBarWebView;
    }

    /**
     * Returns whether the message was meant for the game and handed on.
     */
    public boolean processJsMessage(String message) {
        try {
            if (!"sendToGame".equals(new JSONObject(message).optString("method"))) {
                return false;
            }
        } catch (JSONException e) {
            MSDKLog.e("js message is not JSON: " + message);
            return false;
        }
        EmbedWebViewManager.getInstance().sendJsToGame(message);
        return true;
    }

    public void sendToJs(String json) {
        dispatchEvent("gameMessage", json);
    }

    public void onResume() {
        dispatchEvent("gameResume", null);
    }

    public void onStop() {
        dispatchEvent("gameStop", null);
    }

    private void dispatchEvent(String type, String detail) {
        toolBarWebView.loadUrl("javascript:window.dispatchEvent(new CustomEvent(\"" + type + "\", {detail: "
                + JSONObject.quote(detail) + "}));");
    }
}
