// Stand-in for the device's tuning service. It records what the game tells it in calls, answers
// questions about this device, and reports the device's thermal changes to the VmpCallback.
package com.tencent.kgvmp;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceAdjuster
{
	/** Each call as [method name, arguments...], in order of arrival. */
	public final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<List<Object>>());
	private Context context;
	private VmpCallback callback;

	private void record(Object... call)
	{
		calls.add(Arrays.asList(call));
	}

	public void setLogAble(boolean able)
	{
		record("setLogAble", able);
	}

	public void init(Context context)
	{
		record("init");
		this.context = context;
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		if (pm != null && Build.VERSION.SDK_INT >= 29)
		{
			pm.addThermalStatusListener(new PowerManager.OnThermalStatusChangedListener()
			{
				@Override
				public void onThermalStatusChanged(int status)
				{
					if (callback == null)
						return;
					try
					{
						callback.notifySystemInfo(new JSONObject().put("thermalStatus", status).toString());
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void registerCallback(VmpCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * "OAID" answers this device's anonymous id (its Android id), "-1" when it has none;
	 * "CheckDevice" answers {"result":1} on an emulator and {"result":0} on a real device. Other
	 * keys are unknown: "-1".
	 */
	public String getDataFromTGPA(String key, String value)
	{
		record("getDataFromTGPA", key, value);
		if ("OAID".equals(key))
		{
			String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null || id.isEmpty() ? "-1" : id;
		}
		if ("CheckDevice".equals(key))
			return "{\"result\":" + (isEmulator() ? 1 : 0) + "}";
		return "-1";
	}

	static boolean isEmulator()
	{
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
				|| Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| Build.PRODUCT.startsWith("sdk") || Build.BRAND.startsWith("generic");
	}

	public void updateGameInfo(int key, float value)
	{
		record("updateGameInfo", key, value);
	}

	public void updateGameInfo(int key, int value)
	{
		record("updateGameInfo", key, value);
	}

	public void updateGameInfo(int key, String value)
	{
		record("updateGameInfo", key, value);
	}

	public void updateGameInfo(String key, String value)
	{
		record("updateGameInfo", key, value);
	}

	public void updateGameInfo(int key, float[] values)
	{
		List<Float> list = new ArrayList<>();
		for (float v : values)
			list.add(v);
		record("updateGameInfo", key, list);
	}

	public int getCurrentThreadTid()
	{
		return android.os.Process.myTid();
	}
}
