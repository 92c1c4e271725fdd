package com.tencent.gcloud.msdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the service's in-game web view: the browser engine's WebView, with JavaScript on,
 * above a tool bar holding a close button (tag "close") and a button for each share channel
 * (tagged with the channel's name). It shows over the activity's content or in a dialog (full
 * screen or not; the back key closes it when enabled), and reports load progress, the page's
 * prompts (a prompt the listener takes answers "0"), share buttons and closing to its listener.
 * With upload enabled, a file input in the page picks a file through the activity, whose result
 * comes back through onActivityResult. The engine stand-in is the only engine here, so the X5
 * flag chooses nothing; it has nothing to pause, so onPause and onResume do nothing.
 */
public class ToolBarWebView extends LinearLayout {
    public interface ToolBarListener {
        void onClose();

        void onProgress(int progress);

        /** True when the page's prompt message was taken. */
        boolean onJsPrompt(String message);

        void onShare(String channel);
    }

    private static final int FILE_CHOOSER = 4101;

    private final Activity activity;
    private final WebView webView;
    private final LinearLayout toolBar;
    private final boolean portraitBar;
    private final boolean landscapeBar;
    private boolean toolBarEnable = true;
    private ToolBarListener listener;
    private Dialog dialog;
    private ValueCallback<Uri[]> upload;
    private boolean closed;

    public ToolBarWebView(final Activity activity, String[] shareChannels, boolean isX5Enable, final boolean isX5UploadEnable, boolean portraitBar, boolean landscapeBar) {
        super(activity);
        this.activity = activity;
        this.portraitBar = portraitBar;
        this.landscapeBar = landscapeBar;
        setOrientation(VERTICAL);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onProgress(newProgress);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (!listener.onJsPrompt(message)) {
                    return false;
                }
                result.confirm("0");
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (!isX5UploadEnable) {
                    return false;
                }
                upload = callback;
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                        .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), FILE_CHOOSER);
                return true;
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        toolBar = new LinearLayout(activity);
        addButton("Close", "close");
        for (String channel : shareChannels) {
            addButton(channel, channel);
        }
        addView(toolBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addButton(String text, final String tag) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(v -> {
            if ("close".equals(tag)) {
                close();
            } else {
                listener.onShare(tag);
            }
        });
        toolBar.addView(button);
    }

    public void setToolBarListener(ToolBarListener listener) {
        this.listener = listener;
    }

    public void setToolBarEnable(boolean enable) {
        toolBarEnable = enable;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        toolBar.setVisibility(enable && (landscape ? landscapeBar : portraitBar) ? VISIBLE : GONE);
    }

    public void showWithActivity(Activity activity) {
        detach();
        activity.addContentView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setToolBarEnable(toolBarEnable);
    }

    public void showWithDialog(boolean isBackpressEnable, boolean isFullScreenEnable) {
        detach();
        dialog = new Dialog(activity, isFullScreenEnable ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(this);
        dialog.setCancelable(isBackpressEnable);
        dialog.setOnCancelListener(d -> close());
        dialog.show();
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setToolBarEnable(toolBarEnable);
    }

    /** Takes the view out of its dialog or the activity, without closing it. */
    private void detach() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void setWebViewBackgroundColor(int color) {
        webView.setBackgroundColor(color);
    }

    public void setWebViewBackground(Bitmap bitmap) {
        webView.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    /** A picture of the page as shown now, saved in the cache; null while it has no size. */
    public String getWebViewImagePath() {
        if (webView.getWidth() <= 0 || webView.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        File file = new File(activity.getCacheDir(), "webview_share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            MSDKLog.e("web view picture not saved: " + e);
            return null;
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER || upload == null) {
            return;
        }
        Uri picked = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        upload.onReceiveValue(picked == null ? null : new Uri[]{picked});
        upload = null;
    }

    /** Ends the view once: it leaves the screen, the page stops, and the listener hears onClose. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        detach();
        webView.destroy();
        listener.onClose();
    }
}
