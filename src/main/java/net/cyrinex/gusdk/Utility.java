package net.cyrinex.gusdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers shared by the GCloud modules.
 */
public class Utility
{
    public static void init()
    {
        Log.d("GUSDK", "Utility init");
    }

    /**
     * Sends {"flag": flag, "msg": msg} to the game under funcName.
     */
    public static void cmnCallback(String funcName, int flag, String msg)
    {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("flag", flag);
            obj.put("msg", msg);
            GUCommon.cmnCallback(funcName, obj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
