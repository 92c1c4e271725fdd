package com.tencent.gcloud.msdk.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.webview.WebViewInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.view.ToolBarWebView;
import com.tencent.gcloud.msdk.view.ToolBarWebViewSetting;
import com.tencent.gcloud.msdk.webview.ShareManager;
import com.tencent.gcloud.msdk.webview.WebViewIPCActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton holding at most one toolbar web view, bound to the activity it was
 * created for.
 */
public class EmbedWebViewManager implements WebViewInterface {
    /**
     * Volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile EmbedWebViewManager instance = null;

    private String backgroundImagePath;

    private EmbedWebViewManager() {
    }

    public static EmbedWebViewManager getInstance() {
        if (null == instance) {
            synchronized (EmbedWebViewManager.class) {
                if (null == instance) {
                    instance = new EmbedWebViewManager();
                }
            }
        }

        return instance;
    }

    /**
     * WebView生命周期函数
     */

    public void onPause() {
        if (toolBarWebView != null) {
            toolBarWebView.onPause();
        }
    }

    public void onResume() {
        if (toolBarWebView != null) {
            toolBarWebView.onResume();
        }
        if (mJsBridge != null) {
            mJsBridge.onResume();
        }
    }

    public void onStop() {
        if (mJsBridge != null) {
            mJsBridge.onStop();
        }
    }

    public void onDestroy() {
        if (toolBarWebView != null) {
            toolBarWebView.close();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (toolBarWebView != null) {
            toolBarWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     *  WebView标记属性
     *
     */
    public static final String KEY_WEBVIEW_CAN_BACKPRESSED = "canBackPressed";       // 是否支持后退状态
    public static final String KEY_WEBVIEW_IS_EMBED = "isEmbedWebView";
    public static final String KEY_WEBVIEW_BACKGROUND_COLOR = "bgColor";
    public static final String KEY_WEBVIEW_BACKGROUND_PATH = "bgPath";
    public static final String KEY_WEBVIEW_WITH_DIALOG = "withDialog";

    private ToolBarWebView toolBarWebView = null;
    private EmbedJsProcessor mJsBridge = null;

    private WeakReference<Activity> currentActivity;
    /**
     * Taken from extraJson in openUrl, not from the observerID argument. All plugin callbacks and
     * IPC messages use it.
     */
    private int mObserverId = -1;

    @Override
    public void openUrl(final MSDKWebViewReqInfo wbInfo, String thridAppKey, int observerID) {
        MSDKLog.d("[ " + thridAppKey + " ] open url start, with observerId" + observerID);
        if (wbInfo == null || IT.isEmpty(wbInfo.url)) {
            MSDKLog.e("url can not be null");
            return;
        }
        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("activity can not be null");
            return;
        }

        String extraJson = wbInfo.extraJson;

        // Overwritten on every openUrl, even when the existing web view is reused.
        mObserverId = IT.getJsonInt(extraJson, "MSDK_KEY_OBSERVER_ID");

        // A new web view is built only when no activity is held or the platform activity changed.
        // Otherwise the existing view is reused, and the X5, toolbar and share settings in this
        // extraJson are ignored.
        if (currentActivity == null || currentActivity.get() == null || currentActivity.get() != MSDKPlatform.getActivity()) {
            if (MSDKPlatform.getActivity() != null) {
                //Close old web view when current activity change
                close();

                boolean isX5Enable = ToolBarWebViewSetting.isX5Enable(extraJson);
                boolean isX5UploadEnable = ToolBarWebViewSetting.isX5UploadEnable(extraJson);
                boolean isPortraitToolBarEnable = ToolBarWebViewSetting.isPortraitBarEnable(
                        extraJson);
                boolean isLandscapeToolBarEnable = ToolBarWebViewSetting.isLandscapeBarEnable(
                        extraJson);

                toolBarWebView = new ToolBarWebView(MSDKPlatform.getActivity(), ToolBarWebViewSetting.getShareChannels(extraJson), isX5Enable, isX5UploadEnable, isPortraitToolBarEnable, isLandscapeToolBarEnable);
                toolBarWebView.setToolBarEnable(ToolBarWebViewSetting.isToolBarEnable(extraJson));
                mJsBridge = new EmbedJsProcessor(toolBarWebView);
                toolBarWebView.setToolBarListener(new EmbedToolBarListener());

                currentActivity = new WeakReference<Activity>(MSDKPlatform.getActivity());
            }
        }

        if (currentActivity != null && currentActivity.get() != null) {
            MSDKLog.d("start " + currentActivity.get());
            // View work must run on the activity's UI thread. The runnable checks toolBarWebView
            // again because onClose may clear it before the runnable runs.
            currentActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toolBarWebView == null) return;
                    if (IT.getJsonBoolean(wbInfo.extraJson, KEY_WEBVIEW_WITH_DIALOG)) {
                        MSDKLog.d("open with dialog");
                        boolean isBackpressEnable = ToolBarWebViewSetting.isBackpressEnable(
                                wbInfo.extraJson);//是否在弹出式窗口中开启返回键
                        boolean isFullScreenEnable = ToolBarWebViewSetting.isFullscreenEnable(
                                wbInfo.extraJson);//是否在弹出式窗口中开启全屏模式
                        // A full-screen request forces full-screen mode, whatever the extraJson
                        // flag says.
                        if (wbInfo.isFullScreen) {
                            isFullScreenEnable = true;
                        }
                        toolBarWebView.showWithDialog(isBackpressEnable, isFullScreenEnable);
                    } else {
                        MSDKLog.d("open in activity");
                        toolBarWebView.showWithActivity(MSDKPlatform.getActivity());
                    }

                    int bgColor = IT.getJsonInt(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_COLOR);
                    toolBarWebView.setWebViewBackgroundColor(bgColor);
                    toolBarWebView.loadUrl(wbInfo.url);
                }
            });
        }
        // Runs right after the show is posted. The bitmap loads asynchronously and is applied on
        // the UI thread once loaded.
        String imagePath = IT.getJsonString(extraJson, KEY_WEBVIEW_BACKGROUND_PATH);
        setWebViewBackground(imagePath);
    }

    private void setWebViewBackground(final String imagePath) {
        MSDKLog.d("setWebViewBackground：" + imagePath);
        if (IT.isEmpty(imagePath)) {
            return;
        }

        // Skips a path that is already applied. backgroundImagePath is set only after the bitmap
        // is applied and is cleared in onClose, so reopening loads it again.
        if (imagePath.equals(backgroundImagePath)) {
            return;
        }

        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {

            @Override
            public void onResult(MSDKRet ret) {
                MSDKLog.e("query bitmap failed");
            }

            @Override
            public void onNotify(HashMap<String,Bitmap> map) {
                if (IT.isEmpty(map)) {
                    MSDKLog.e("query bitmap return null, return");
                    return;
                }

                final Bitmap bitmap = map.get(imagePath);
                MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toolBarWebView == null) return;
                        toolBarWebView.setWebViewBackground(bitmap);
                        backgroundImagePath = imagePath;
                    }
                });
            }

        }, imagePath);
    }

    @Override
    public void callJS(final String jsonJsPara) {
        MSDKLog.d("call js:" + jsonJsPara);
        // Calls made before openUrl or after onClose are logged and dropped.
        if (currentActivity == null || currentActivity.get() == null || toolBarWebView == null) {
            MSDKLog.e("EmbedWebView is destroyed:" + jsonJsPara);
            return;
        }

        currentActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mJsBridge is checked again on the UI thread because onClose can clear it between
                // posting and running.
                if (mJsBridge == null) {
                    MSDKLog.e("EmbedWebView is destroyed:" + jsonJsPara);
                    return;
                }

                mJsBridge.sendToJs(jsonJsPara);
            }
        });
    }

    @Override
    public void onShareCallback(String jsonMSDKRet) {
        MSDKLog.d("onShareCallback:" + jsonMSDKRet);
        if (currentActivity == null || currentActivity.get() == null || toolBarWebView == null) {
            return;
        }

        MSDKRet msdkRet = null;
        try {
            msdkRet = new MSDKRet(jsonMSDKRet);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An unparsable result shows no toast.
        if (msdkRet == null) {
            return;
        }

        final int retCode = msdkRet.retCode;
        final Activity activity = currentActivity.get();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareManager.showToast(activity.getApplicationContext(), retCode);
            }
        });
    }

    @Override
    public void close() {
        MSDKLog.d("close web view");
        if (currentActivity == null || currentActivity.get() == null) {
            MSDKLog.e("EmbedWebView is already destroyed");
            return;
        }

        // The view to close is taken now: openUrl may put a new one in the field before this runs.
        final ToolBarWebView closing = toolBarWebView;
        currentActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (closing == null) {
                    return;
                }

                closing.close();
            }
        });
    }

    private void sendMessageToGame(int what, String parasJsonMsg) {
        MSDKLog.d("what = " + what + ", parasJsonMsg = " + parasJsonMsg);

        // Share requests reach the game through WebViewIPCActivity, started from the current
        // platform activity. The sequence id is always empty here.
        Intent intent = new Intent(MSDKPlatform.getActivity(), WebViewIPCActivity.class);

        intent.putExtra("ipc_webview_msg_type", what);
        intent.putExtra("ipc_webview_msg", parasJsonMsg);
        intent.putExtra("webview_key_observer_id", mObserverId);
        intent.putExtra("webview_key_seq_id", "");
        MSDKPlatform.getActivity().startActivity(intent);
    }

    /**
     * Handles events from the embedded toolbar web view and forwards them to the observer
     * mObserverId.
     */
    class EmbedToolBarListener implements ToolBarWebView.ToolBarListener {
        private final ToolBarWebView view = toolBarWebView;

        @Override
        public void onClose() {
            MSDKLog.d("event from embed tool bar, onClose");

            MSDKWebViewRet ret = new MSDKWebViewRet();
            ret.msgType = 100;
            ret.retCode = 0;
            ret.retMsg = "close webview";
            ret.methodNameID = 411;
            IT.onPluginRetCallback(mObserverId, ret, "");

            // Clears all state so the next openUrl builds a new web view, and a background path
            // that was already set gets loaded again; not when a newer web view already replaced
            // this one.
            if (view != toolBarWebView) {
                return;
            }
            toolBarWebView = null;
            mJsBridge = null;
            if (currentActivity != null) {
                currentActivity.clear();
            }
            currentActivity = null;
            backgroundImagePath = null;
            System.gc();
        }

        @Override
        public void onProgress(int progress) {
            // Progress events that arrive after close are ignored.
            if (toolBarWebView == null) {
                MSDKLog.e("event from embed tool bar, but tool bar WebView is closed!");
                return;
            }

            MSDKLog.d("event from embed tool bar, onProgress:" + progress);
            MSDKWebViewRet ret = new MSDKWebViewRet();
            ret.msgType = 111;
            ret.embedProgress = progress;
            ret.embedUrl = toolBarWebView.getUrl();
            ret.retCode = 0;
            ret.retMsg = "webview progress";
            ret.methodNameID = 416;
            IT.onPluginRetCallback(mObserverId, ret, "");
        }

        //网页通过prompt发来的消息回调
        @Override
        public boolean onJsPrompt(String message) {
            MSDKLog.d("event from embed tool bar, onJsPrompt:" + message);
            //交给JSBridge处理JS消息
            if (mJsBridge != null) {
                // Returns whether the bridge handled the message. The result is false once the
                // view is closed.
                return mJsBridge.processJsMessage(message);
            } else {
                return false;
            }

        }

        @Override
        public void onShare(String eventParams) {
            MSDKLog.d("event from embed tool bar, onShare:" + eventParams);
            if (toolBarWebView == null) {
                MSDKLog.d("event from embed tool bar, share failed");
                return;
            }
            String eventType;
            int msgTypeID = 0;
            // WeChat and QQ map to 103. Moment, Qzone and Facebook map to 102. Browser opens the
            // URL directly. Any other value keeps msgTypeID 0 and is logged as a data error.
            switch (eventParams) {
                case "WeChat":
                    eventType = "WeChat";
                    msgTypeID = 103;
                    break;
                case "Moment":
                    eventType = "WeChat";
                    msgTypeID = 102;
                    break;
                case "QQ":
                    eventType = "QQ";
                    msgTypeID = 103;
                    break;
                case "Qzone":
                    eventType = "QQ";
                    msgTypeID = 102;
                    break;
                case "Facebook":
                    eventType = "Facebook";
                    msgTypeID = 102;
                    break;
                case "Browser":
                    //share to browser.
                    ShareManager.shareToBrowser(MSDKPlatform.getActivity(), toolBarWebView.getUrl());
                    return;
                default:
                    eventType = eventParams;
                    break;
            }
            if (msgTypeID != 0 && IT.isNonEmpty(eventType)) {

                JSONObject dict = new JSONObject();
                try {
                    dict.put("channel", eventType);
                    dict.put("title", toolBarWebView.getTitle());
                    String Url = toolBarWebView.getUrl();
                    if (Url != null && Url.startsWith("file://")) {
                        MSDKLog.e("not allow to share illegal URL begins with \"file://\"");
                        return;
                    }
                    dict.put("link", Url);
                    dict.put("type", 10001);
                    dict.put("thumbPath", toolBarWebView.getWebViewImagePath());
                    dict.put("isToastShow", true);
                    dict.put("from_key", 2);

                    sendMessageToGame(msgTypeID, dict.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                MSDKLog.d("handleShareEvent data error");
            }
        }
    }

    /**
     * Forwards a JS message to the observer whose id openUrl last read from extraJson.
     */
    public void sendJsToGame(String eventParams) {
        MSDKLog.d("sendJsToGame:" + eventParams);
        MSDKWebViewRet ret = new MSDKWebViewRet();
        ret.msgType = 101;
        ret.msgJsonData = eventParams;
        ret.retCode = 0;
        ret.retMsg = "js call webview nativie";
        ret.methodNameID = 413;
        IT.onPluginRetCallback(mObserverId, ret, "");
    }
}
