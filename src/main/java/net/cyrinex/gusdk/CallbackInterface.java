package net.cyrinex.gusdk;

import org.json.JSONObject;

/**
 * Receives every answer as {"funcName": ..., "param": ...} on the thread that called GUCommon.init.
 */
public interface CallbackInterface
{
    void onCallback(JSONObject param);
}
