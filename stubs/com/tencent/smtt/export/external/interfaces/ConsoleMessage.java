// Stand-in for the browser engine's console message: a line the page logged.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {
    enum MessageLevel { TIP, LOG, WARNING, ERROR, DEBUG }

    MessageLevel messageLevel();

    String message();

    int lineNumber();

    String sourceId();
}
