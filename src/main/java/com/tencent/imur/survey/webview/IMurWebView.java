/*
 * Subclasses the smtt SDK's WebView, adding only a Context constructor.
 */
package com.tencent.imur.survey.webview;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

public class IMurWebView extends WebView {

    public IMurWebView(Context context) {
        super(context);
    }
}
