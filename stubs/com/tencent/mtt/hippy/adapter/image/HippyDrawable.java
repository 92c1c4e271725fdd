// Stand-in for the page host's image holder: carries either raw image bytes (e.g. a GIF) or a
// decoded Bitmap to the host.
package com.tencent.mtt.hippy.adapter.image;

import android.graphics.Bitmap;

public class HippyDrawable {
    private byte[] mData;
    private Bitmap mBitmap;

    public void setData(byte[] data) {
        mData = data;
    }

    public void setData(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public byte[] getData() {
        return mData;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
