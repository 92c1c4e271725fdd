package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;

/**
 * The page's content view: a FrameLayout in the game's background colour that holds the web view,
 * the loading view, the back button and full-screen page videos.
 */
public class SlugLayout {
    private static final String TAG = "SlugLayout";
    private Activity activity;
    private FrameLayout layout;
    private View contentView;

    public SlugLayout(Activity activity) {
        this.activity = activity;
        layout = new FrameLayout(activity);
        layout.setBackgroundColor(getBackgroundColor());
    }

    /**
     * The colour the game asked for (webviewBackground, "#AARRGGBB" or "#RRGGBB"); white when it is
     * unset or can't be read.
     */
    public int getBackgroundColor() {
        try {
            if (SlugConfig.getInstance() != null) {
                return Color.parseColor(SlugConfig.getInstance().getBackgroundColor());
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return Color.WHITE;
    }

    /**
     * The web view's place: the whole screen, less the notch on a notch screen (at the top in
     * portrait, at the left in landscape).
     */
    public FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (SlugNotchScreen.isNotchScreen(activity)) {
            int notchHeight = SlugNotchScreen.getNotchHeight(activity);
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.leftMargin = notchHeight;
            } else {
                params.topMargin = notchHeight;
            }
        }
        return params;
    }

    public void addViewForLayoutParams(View view) {
        contentView = view;
        layout.addView(view, getLayoutParams());
    }

    /**
     * The view added by addViewForLayoutParams: the web view.
     */
    public View getContentView() {
        return contentView;
    }

    public void addView(View view, FrameLayout.LayoutParams params) {
        layout.addView(view, params);
    }

    public void removeView(View view) {
        layout.removeView(view);
    }

    public void setLayoutToContentView() {
        activity.setContentView(layout);
    }
}
