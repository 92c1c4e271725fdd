// Stand-in for the page host's image loader adapter: the host asks it for images by URL and is
// answered through the Callback.
package com.tencent.mtt.hippy.adapter.image;

public abstract class HippyImageLoader {
    public interface Callback {
        void onRequestSuccess(HippyDrawable drawable);

        void onRequestFail(Throwable throwable, String source);
    }

    public abstract void fetchImage(String url, Callback callback, Object object);
}
