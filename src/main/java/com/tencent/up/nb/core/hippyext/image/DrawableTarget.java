/*
 * Loads images for the Hippy image adapter through Glide and hands the result to the request's
 * callback. fetchImage starts a Glide load with fixed decode options, and the SimpleTarget
 * receives the decoded Drawable. For a GifDrawable the target copies the raw GIF bytes; for a
 * BitmapDrawable it passes the Bitmap. Both copies happen on a shared Timer thread, and the
 * success callback is then posted to the main looper. The constructor first makes sure Glide's
 * ViewTarget has a tag id, which must happen before Glide starts any view-bound request.
 */
package com.tencent.up.nb.core.hippyext.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mtt.hippy.adapter.image.HippyDrawable;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.utils.ContextHolder;
import com.tencent.up.nb.core.utils.TLog;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class DrawableTarget extends HippyImageLoader {
    private static final String TAG = "DrawableTarget";
    private static final DecodeFormat DECODE_FORMAT_DEFAULT = DecodeFormat.PREFER_RGB_565;
    /**
     * One daemon thread runs every conversion task in the order it was scheduled. Because it is a
     * daemon, it does not keep the process alive.
     */
    private Timer mTimer = new Timer("DrawableTarget", true);
    /**
     * Bound to the main looper, so onRequestSuccess always runs on the UI thread, whichever thread
     * prepared the data.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reads ViewTarget's private static tagId by reflection. If the field cannot be found or read,
     * the constructor only logs and Glide keeps its default tag handling.
     */
    public DrawableTarget() {
        Field field = null;
        try {
            field = ViewTarget.class.getDeclaredField("tagId");
        } catch (NoSuchFieldException e) {
            TLog.d(TAG, "Can not get field");
        }
        if (field != null)
        {
            field.setAccessible(true);
            try {
                // tagId is static, so the argument to get is ignored. A null result means no tag
                // id has been set yet.
                Object tagObj = field.get(ViewTarget.class);
                if (tagObj == null) {
                    // Setting the id only when it is still null avoids setting it a second time
                    // when more than one instance is built, which ViewTarget.setTagId refuses.
                    ViewTarget.setTagId(com.tencent.grobot.R.id.glide_tag);
                }
            } catch (IllegalAccessException e) {
                TLog.d(TAG, "Can not get field");
            }
        }
    }

    @Override
    public void fetchImage(String url, Callback callback, Object object) {
        DecodeFormat decodeFormat = DECODE_FORMAT_DEFAULT;
        // The Object argument is not used, and every fetch decodes with the same default format.
        onLoadByGlide(ContextHolder.getAppContext(), url, callback, decodeFormat);
    }

    private void onLoadByGlide(Context context, String url, final HippyImageLoader.Callback requestCallback, DecodeFormat decodeFormat) {
        TLog.e("onLoadByGlide","onLoadByGlide context = " + context);
        // A finishing or destroyed Activity makes the method return before the load starts, so
        // neither callback fires. isDestroyed exists only from API 17, hence the version guard.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
        }

        RequestOptions options = new RequestOptions();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. A 100x100 image therefore
        // takes 20,000 bytes instead of 40,000.
        options.format(decodeFormat);
        // DATA caches the original downloaded bytes rather than the decoded result, so later loads
        // re-decode from disk instead of refetching.
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        // Hardware bitmaps cannot have their pixels read by the app, and the Bitmap is handed on
        // to Hippy, so software bitmaps are required.
        options.disallowHardwareConfig();
        Glide.with(context)
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    // This listener only logs. Returning false from both methods lets Glide go on
                    // to call the target's onResourceReady or onLoadFailed.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        TLog.e("Glide_RequestListener", "load bitmap Failed url = " + url);
                        TLog.e("Glide_RequestListener", "error msg : " + e.getMessage());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable>
                            target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(final Drawable resource, final Transition<? super Drawable> transition) {
                // A new holder is made for each result; it is filled on the timer thread before it
                // is posted.
                final HippyDrawable hippyTarget = new HippyDrawable();
                if (resource instanceof GifDrawable) {
                    TLog.e("Glide_RequestListener", " GifDrawable " + url);
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            //通过buffer读取byte数组传递给图片请求方
                            GifDrawable gifDrawable = (GifDrawable) resource;
                            // The GIF's encoded source bytes are sent, not decoded frames, so the
                            // receiver must decode the animation itself.
                            ByteBuffer buffer = gifDrawable.getBuffer();
                            byte[] data = new byte[buffer.capacity()];
                            ((ByteBuffer) buffer.duplicate().clear()).get(data);
                            hippyTarget.setData(data);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestCallback.onRequestSuccess(hippyTarget);
                                }
                            });
                        }
                    }, 0);
                } else if (resource instanceof BitmapDrawable) {
                    TLog.e("Glide_RequestListener", " BitmapDrawable " + url);
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            //传递bitmap数据给图片请求方
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                            // The Bitmap itself is passed to the holder, so Glide and the receiver
                            // refer to the same bitmap.
                            hippyTarget.setData(bitmapDrawable.getBitmap());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestCallback.onRequestSuccess(hippyTarget);
                                }
                            });
                        }
                    }, 0);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                TLog.d(TAG, "load bitmap Failed url = " + url);
                // The exception message and the second argument both carry the URL, so the failure
                // can be matched to its request.
                requestCallback.onRequestFail(new Exception("load bitmap Failed url = " + url), url);
            }
        });
    }
}
