// Stand-in for the browser engine's resource request: what a WebViewClient reads of a request.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();

    /** True for the page itself, false for a script, style sheet or image that it names. */
    boolean isForMainFrame();
}
