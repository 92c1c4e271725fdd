/*
 * Builds a small label button that addViewToGroup places 10 dp (via SlugUtil.dp2px) inside the
 * page's top-left corner. Adding the button and each click both go through dimLater, which
 * restores full opacity and schedules the dim to 40%. A click restarts the timer first and then
 * passes the view on to the Callback.
 */
package com.tencent.slugsdk.newest.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugUtil;

/**
 * The page's back button, at the top left of the web view. It dims 3 s after it was last shown or
 * used, so it covers the page less; backButtonHandler holds that pending dim.
 */
public class BackButton extends TextView {
    /**
     * Delay in milliseconds handed to postDelayed in dimLater.
     */
    private static final int DIM_DELAY = 3000;
    public static Handler backButtonHandler;

    public interface Callback {
        void onClick(View view);
    }

    public BackButton(Context context, final Callback callback) {
        super(context);
        // Handler() binds to the constructing thread's Looper, so the button must be built on a
        // looper thread. Each new BackButton replaces the static handler.
        backButtonHandler = new Handler();
        setText("返回");
        setTextColor(Color.WHITE);
        setTextSize(14);
        setBackgroundColor(0x80000000);
        int padding = SlugUtil.dp2px(context, 8);
        // The vertical padding is half the horizontal padding.
        setPadding(padding, padding / 2, padding, padding / 2);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dimLater();
                callback.onClick(view);
            }
        });
    }

    public void addViewToGroup(SlugLayout layout) {
        FrameLayout.LayoutParams pageParams = layout.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // The offsets start from the page's own margins, so a notch margin from
        // SlugLayout.getLayoutParams also moves the button clear of the notch.
        params.leftMargin = pageParams.leftMargin + SlugUtil.dp2px(getContext(), 10);
        params.topMargin = pageParams.topMargin + SlugUtil.dp2px(getContext(), 10);
        layout.addView(this, params);
        // Starts the first dim countdown as soon as the button appears.
        dimLater();
    }

    private void dimLater() {
        // Undoes an earlier dim at once.
        setAlpha(1f);
        // Dropping every pending callback first means repeated clicks keep the button opaque until
        // 3 s after the last click, rather than dimming on the first timer.
        backButtonHandler.removeCallbacksAndMessages(null);
        backButtonHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAlpha(0.4f);
            }
        }, DIM_DELAY);
    }
}
