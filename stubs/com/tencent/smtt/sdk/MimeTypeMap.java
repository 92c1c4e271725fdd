// Stand-in for the browser engine's MIME type map: the file extension of a URL.
package com.tencent.smtt.sdk;

public class MimeTypeMap {

    /**
     * The extension of the URL's last path segment, without query or fragment ("a.min.js?v=1" gives
     * "js"); "" when there is none or the name holds other than letters, digits and _.-()%.
     */
    public static String getFileExtensionFromUrl(String url) {
        if (url == null) {
            return "";
        }
        url = url.split("#", 2)[0].split("\\?", 2)[0];
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 && name.matches("[\\w.\\-()%]+") ? name.substring(dot + 1) : "";
    }
}
