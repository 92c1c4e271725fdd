// Stand-in for the browser engine's chrome client: what the page asks of the app (prompts, files,
// full screen) and the load progress.
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;

public class WebChromeClient {

    public interface CustomViewCallback {
        /** Tells the page to leave full screen. */
        void onCustomViewHidden();
    }

    public static class FileChooserParams {
        private final String[] acceptTypes;

        FileChooserParams(String[] acceptTypes) {
            this.acceptTypes = acceptTypes;
        }

        public String[] getAcceptTypes() {
            return acceptTypes;
        }
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    /** True when the prompt is handled and result answered; false leaves the page's prompt() null. */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    /** True when filePathCallback will be answered; false answers the page with nothing. */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }
}
