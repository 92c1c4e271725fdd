// Stand-in for the browser engine's prompt answer: what the page's prompt() returns.
package com.tencent.smtt.export.external.interfaces;

public class JsPromptResult {
    private String result;

    public void confirm(String result) {
        this.result = result;
    }

    /** The page's prompt() returns null, as when its dialog is cancelled. */
    public void cancel() {
        result = null;
    }

    public String getStringResult() {
        return result;
    }
}
