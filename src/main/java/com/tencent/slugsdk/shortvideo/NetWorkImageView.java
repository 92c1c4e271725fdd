/*
 * setImageURL records the URL in a volatile field and starts a new thread for each call. The
 * thread downloads and decodes the image, then posts back to the main thread, where the bitmap is
 * set only if the field still holds that URL. destroy nulls the field, so no pending download is
 * shown afterwards, and clears the image.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An image loaded from its URL off the main thread. Only the last URL asked for is shown, and
 * nothing after destroy().
 */
public class NetWorkImageView extends ImageView {
    private static final String TAG = "NetWorkImageView";
    /**
     * Written by setImageURL and destroy, and compared with each download's URL when its result
     * arrives.
     */
    private volatile String url;

    public NetWorkImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImageURL(final String url) {
        this.url = url;
        // An empty URL still replaces the field, so a download in flight is dropped, but the image
        // already shown stays.
        if (SlugUtil.strIsEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Allows 10 s to connect and 20 s to read. A timeout is caught and logged, and
                    // the image is left unchanged.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(20000);
                    final Bitmap bitmap;
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // Disconnects whether decoding succeeded or threw.
                        connection.disconnect();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // For example, with URL A set and then B, if A finishes last its
                            // bitmap fails this check and B's image stays. A null bitmap from
                            // undecodable data is also dropped.
                            if (url.equals(NetWorkImageView.this.url) && bitmap != null) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    SlugLog.e(TAG, url + ": " + e);
                }
            }
        }, "NetWorkImageView").start();
    }

    public void destroy() {
        url = null;
        // Clears the shown image; with url null, no later result passes the check in the posted
        // runnable.
        setImageBitmap(null);
    }
}
