/*
 * Handles page-side callbacks for the survey WebView. Error console messages are logged, prompt()
 * calls serve as a command channel from JavaScript to native code, and file upload requests open
 * the system content picker. A file request stores the WebView's callback in a field and launches
 * a chooser through the host fragment, using one request code per callback style. The fragment
 * must then forward its onActivityResult here, which answers and clears that callback. Only one
 * pending callback of each style is kept, so a second request before the result replaces the
 * first.
 */
package com.tencent.imur.survey.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

import com.tencent.imur.survey.utils.IMurLog;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class IMurWebChromeClient extends WebChromeClient {

    private static final String TAG = "IMurWebChromeClient";


    /**
     * Request codes that let onActivityResult tell the single-Uri callback of openFileChooser
     * apart from the Uri-array callback of onShowFileChooser.
     */
    private static final int FILE_CHOOSER_ANDROID4 = 110;
    private static final int FILE_CHOOSER_ANDROID5 = 111;

    /**
     * Pending callbacks: each is set when a chooser opens and set back to null once answered.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * The chooser is started through this fragment, so its result arrives at the fragment rather
     * than at the activity.
     */
    private Fragment fragment;

    public IMurWebChromeClient(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        try {
            // Only ERROR-level messages are logged. For every level the super call's result is
            // returned unchanged.
            if (ConsoleMessage.MessageLevel.ERROR == cm.messageLevel()) {
                String msg = "--Exception--:" + cm.message() + " -- from line " + cm.lineNumber() + " of " + cm.sourceId();
                IMurLog.e(TAG, msg);
            }
        } catch (Exception e) {
           IMurLog.e(TAG, e);
        }
        return super.onConsoleMessage(cm);
    }

    /**
     * The prompt message must be a JSON object with a "method" field. Only "closeWebView" is
     * handled, and it is answered with "0"; any other prompt is cancelled, so the page's prompt()
     * returns null. Returning true in every case keeps the WebView from showing its own prompt
     * dialog.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            JSONObject data = new JSONObject(message);
            String promptCmd = data.getString("method");
            if ("closeWebView".equals(promptCmd)) {
                result.confirm(promptCloseWebView(data));
                return true;
            }
        } catch (Exception e) {
           IMurLog.e(TAG, e);
        }
        result.cancel();
        return true;
    }


    /**
     * Closing goes through WebViewManager.close, which tears down the WebView on the UI thread.
     * The page's prompt() receives the string "0".
     */
    private String promptCloseWebView(JSONObject data) {
        WebViewManager.close();
        return String.valueOf(0);
    }

    /**
     * Returning true tells the WebView the callback will be answered later, from onActivityResult.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        try {
            this.filePathCallback = filePathCallback;
            startActivityForResult(FILE_CHOOSER_ANDROID5);
        }catch (Exception e) {
            IMurLog.e(TAG, e);
        }
        return true;
    }

    /**
     * Older callback style taking a single Uri. It shares the chooser path with onShowFileChooser
     * and differs only in its request code.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        try {
            this.uploadFile = uploadFile;
            startActivityForResult(FILE_CHOOSER_ANDROID4);
        }catch (Exception e) {
            IMurLog.e(TAG, e);
        }
    }

    private void startActivityForResult(int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            fragment.startActivityForResult(Intent.createChooser(intent, "Choose files"), requestCode);
        }catch (Exception e){
            IMurLog.e(TAG, e);
        }
    }

    /**
     * Must be forwarded from the hosting fragment. A result other than RESULT_OK, or missing
     * data, answers null. Each callback is cleared after one answer, so a stray later
     * result for the same code is dropped.
     */
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            Uri result;
            switch (requestCode) {
                case FILE_CHOOSER_ANDROID4:
                    if (uploadFile == null) {
                        return;
                    }
                    result = intent == null || resultCode != Activity.RESULT_OK  ? null : intent.getData();
                    uploadFile.onReceiveValue(result);
                    uploadFile = null;
                    break;
                case FILE_CHOOSER_ANDROID5:
                    if (filePathCallback == null) {
                        return;
                    }
                    result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                    // The picker returns one file, so a success is wrapped in a one-element array,
                    // while a cancel passes null.
                    filePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
                    filePathCallback = null;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            IMurLog.e(TAG, e);
        }
    }
}
