/*
 * Passes game telemetry and device queries to a performance-monitoring agent and a performance
 * adjuster. Most methods take a JSONObject of named parameters, check the required ones and
 * forward them; a missing value is detected by a sentinel (InvalidInt for ints, null for strings,
 * NaN for doubles) and makes the method return without forwarding. The constructor sets up both
 * objects, and isValid reports whether the agent's initContext returned 0. Several methods shorten
 * the GL renderer name to its GPU model before sending it with the vendor. getDeviceLevel caches
 * its result in deviceLevel, which setDeviceLevel can also fill.
 */
package net.cyrinex.gusdk;

import android.app.Activity;
import android.util.Log;

import com.tencent.gcloud.gpm.portal.GPMAgent;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.kgvmp.PerformanceAdjuster;
import com.tencent.kgvmp.VmpCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GPMWrapper implements GCloudModule
{
	/**
	 * Created and registered in the constructor; the methods from GetDataFromTGPA to
	 * checkDeviceIsVirtual and getOAID query or update it.
	 */
	PerformanceAdjuster performanceAdjuster;
	/**
	 * -1 marks an unknown level; any negative value makes getDeviceLevel ask the agent again,
	 * while a value set by setDeviceLevel or fetched once is reused.
	 */
	int deviceLevel = -1;
	static final boolean isDebug = false;
	public GPMWrapper(String appid, String unuse)
	{
		Activity act = GUCommon.getMainActivity();
		performanceAdjuster = new PerformanceAdjuster();
		// isDebug turns the adjuster's logging off and is passed to initContext as well.
		performanceAdjuster.setLogAble(isDebug);
		performanceAdjuster.init(act);
		performanceAdjuster.registerCallback(new VmpCallback()
		{

			@Override
			public void notifySystemInfo(String info)
			{
				try
				{
					// The adjuster hands over its info as JSON text, which is parsed before
					// forwarding; text that fails to parse is printed and no callback is sent.
					GUCommon.cmnCallback("onUnderclocking", new JSONObject(info));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

		});

		gpmAgent = GPMAgent.getInstance();
		int ret = gpmAgent.initContext(act, appid, "pixel", isDebug, 0);
		// Any initContext result other than 0 leaves the module reporting invalid, though the
		// agent reference is still kept and used by the other methods.
		isValid = ret == 0;
	}
	GPMAgent gpmAgent;

	boolean isValid;
	public String getSDKVersion()
	{
		// Callers get an empty string rather than null when the agent reports no version.
		if (gpmAgent.getSDKVersion() == null)
		{
			Log.e("GPMWrapper", "version is null.");
			return "";
		}
		else
			return gpmAgent.getSDKVersion();
	}
	/**
	 * Used as the optInt fallback, so a caller that sends Integer.MIN_VALUE itself is treated as
	 * having sent nothing.
	 */
	static final int InvalidInt = Integer.MIN_VALUE;
	public void postNTL(JSONObject params)
	{
		int latency = params.optInt("latency", -1);
		// Only positive latencies are posted; an absent value falls back to -1 and, like 0, is
		// dropped.
		if (latency > 0)
			gpmAgent.postNetLatency(latency);
	}
	public void onStartLoadLevel(JSONObject params)
	{
		String level = params.optString("name", null);
		if (level != null)
			gpmAgent.markLevelLoad(level);
	}
	public void onLevelLoaded()
	{
		gpmAgent.markLevelLoadCompleted();
	}
	public void onLevelFinished()
	{
		gpmAgent.markLevelFin();
	}
	public void startTag(JSONObject params)
	{
		String tag = params.optString("name", null);
		if (tag != null)
			gpmAgent.beginTag(tag);
	}
	public void endTag()
	{
		gpmAgent.endTag();
	}

	public void initStepEventContext()
	{
		gpmAgent.initStepEventContext();
	}
	public void postStepEvent(JSONObject params)
	{
		String category = params.optString("category", null);
		// category, stepId and status are required; code defaults to 0, msg and extraKey to null,
		// and both flags to false.
		int stepID = params.optInt("stepId", InvalidInt);
		int status = params.optInt("status", InvalidInt);
		int error = params.optInt("code", 0);
		String msg = params.optString("msg", null);
		String extraInfo = params.optString("extraKey", null);
		boolean authorized = params.optBoolean("authorized", false);
		boolean finished = params.optBoolean("finished", false);
		if (category == null)
			return;
		if (stepID == InvalidInt)
			return;
		if (status == InvalidInt)
			return;
		gpmAgent.postStepEvent(category, stepID, status, error, msg, extraInfo, authorized, finished);
	}
	public void releaseStepEventContext()
	{
		gpmAgent.releaseStepEventContext();
	}
	public void linkLastStepEventSession(JSONObject params)
	{
		String category = params.optString("category", null);
		if(category != null)
			gpmAgent.linkStepEventSession(category);
	}
	public void setQuality(JSONObject params)
	{
		int quality = params.optInt("quality", InvalidInt);
		int autoRule = params.optInt("type", InvalidInt);
		// Both quality and type must be present, or nothing is sent.
		if (quality == InvalidInt || autoRule == InvalidInt)
			return;
		gpmAgent.setQulaity(quality, autoRule);
	}
	
	/**
	 * Turns a flat JSONObject into a string map, reading each value with optString and leaving out
	 * any that come back null; a null object gives an empty map, so callers always get a map.
	 */
	HashMap<String, String> JsonObject2HashMap(JSONObject jo)
	{
		HashMap<String, String> map = new HashMap<>();
		if (jo != null)
		{
			Iterator<String> it = jo.keys();
			while (it.hasNext())
			{
				String key = it.next();
				String value = jo.optString(key, null);
				if (value != null)
					map.put(key, value);
			}
		}
		return map;
	}

	public void postEvent(JSONObject params)
	{
		int key = params.optInt("key", InvalidInt);
		String value = params.optString("value", null);
		if(key == InvalidInt || value == null)
			return;
		gpmAgent.postEvent(key, value);

	}
	public void postEventByMap(JSONObject params)
	{
		// With no fallback, optString yields an empty string for a missing eventName, and that is
		// passed on as is.
		String key = params.optString("eventName");
		JSONObject jo = params.optJSONObject("eventParams");
		HashMap<String, String> map = JsonObject2HashMap(jo);
		gpmAgent.postEvent(key, map);
	}
	public void setVersion(JSONObject params)
	{
		String value = params.optString("version", null);
		if(value == null)
			return;
		gpmAgent.setVersionIden(value);
	}
	
	public void postPosAndDir(JSONObject params)
	{
		// optDouble without a fallback returns NaN for a missing or non-numeric value, so any
		// missing axis stops the call and no partial pose is posted; the doubles are then narrowed
		// to float.
		double x = params.optDouble("x");
		double y = params.optDouble("y");
		double z = params.optDouble("z");
		double pitch = params.optDouble("pitch");
		double yaw = params.optDouble("yaw");
		double roll = params.optDouble("roll");
		if (Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z) || Double.isNaN(pitch) || Double.isNaN(yaw) || Double.isNaN(roll))
			return;
		gpmAgent.postCoordinates((float)x, (float)y, (float)z, (float)pitch, (float)yaw, (float)roll);
	}
	public void setServerInfo(JSONObject params)
	{
		String zoneID = params.optString("zone", null);
		// zone is required, while a missing room is sent as "(NA)".
		String roomID = params.optString("room", "(NA)");
		if(zoneID == null)
			return;
		gpmAgent.setServerInfo(zoneID, roomID);
	}
	public String GetDataFromTGPA(JSONObject params)
	{
		String name = params.optString("key", null);
		// With no key the method returns an empty string without asking the adjuster; otherwise
		// the adjuster's answer is returned, with an empty string as its fallback argument.
		if (name != null)
		{
			return performanceAdjuster.getDataFromTGPA(name, "");
		}
		else
			return "";
	}
	public String getOAID()
	{
		String oaid = performanceAdjuster.getDataFromTGPA("OAID", "dummy");
		// A null answer or the replies "-1" and "-13" all come back to the caller as null; any
		// other text is returned as the identifier.
		if(oaid == null || oaid.equals("-1") || oaid.equals("-13"))
			return null;
		else
			return oaid;
	}
	public void updateGameInfoIF(JSONObject params)
	{
		int key = params.optInt("key", InvalidInt);
		// Int key with a float value: a numeric value such as 0.75 is narrowed to 0.75f before the
		// call.
		double value = params.optDouble("value");
		if (key == InvalidInt || Double.isNaN(value))
			return;
		float fValue = (float)value;
		performanceAdjuster.updateGameInfo(key, fValue);
	}
	public void updateGameInfoII(JSONObject params)
	{
		int key = params.optInt("key", InvalidInt);
		// Int key with an int value; either one missing drops the update.
		int value = params.optInt("value", InvalidInt);
		if (key == InvalidInt || value == InvalidInt)
			return;
		performanceAdjuster.updateGameInfo(key, value);
	}
	public void updateGameInfoIS(JSONObject params)
	{
		int key = params.optInt("key", InvalidInt);
		// Int key with a string value; either one missing drops the update.
		String value = params.optString("value", null);
		if (key == InvalidInt || value == null)
			return;
		performanceAdjuster.updateGameInfo(key, value);
	}
	public void updateGameInfoSS(JSONObject params)
	{
		String key = params.optString("key", null);
		// String key with a string value; either one missing drops the update.
		String value = params.optString("value", null);
		if (key == null || value == null)
			return;
		performanceAdjuster.updateGameInfo(key, value);
	}
	public void updateGameInfoIVF(JSONObject params)
	{
		int key = params.optInt("key", InvalidInt);
		JSONArray arr = params.optJSONArray("value");
		if(key == InvalidInt || arr == null)
			return;
		int length = arr.length();
		float[] values = new float[length];
		// Each element is read with optDouble and narrowed, so [1, 2.5] becomes {1.0f, 2.5f}, a
		// non-numeric element becomes NaN and an empty array sends an empty float array.
		for(int i = 0; i < length; i++)
		{
			values[i] = (float)arr.optDouble(i);
		}
		performanceAdjuster.updateGameInfo(key, values);
	}
	public void updateGameInfoSM(JSONObject params)
	{
		String key = params.optString("key", null);
		JSONObject map = params.optJSONObject("map");
		if(key == null || map == null)
			return;
		// The nested object is sent as its serialised JSON text under the string key.
		String strMap = map.toString();
		performanceAdjuster.updateGameInfo(key, strMap);
	}
	public void setAsHeavyThread()
	{
		// Records the calling thread's id, as text, under key 51, so this must be called on the
		// thread being marked.
		performanceAdjuster.updateGameInfo(51, String.valueOf(performanceAdjuster.getCurrentThreadTid()));
	}
	public void checkDeviceIsVirtual()
	{
		Log.d("checkDevice",performanceAdjuster.getDataFromTGPA("CheckDevice", ""));
		// The callback fires whenever the reply is anything but exactly {"result":0}, including
		// the empty fallback.
		if(!"{\"result\":0}".equals(performanceAdjuster.getDataFromTGPA("CheckDevice", "")))
			GUCommon.cmnCallback("onVirtualDevice", null);
	}
	public String gpmErrMsg(JSONObject params)
	{
		int error = params.optInt("code",InvalidInt);
		// A missing code returns a fixed "invalid code" text instead of asking the agent.
		if(error == InvalidInt)
			return "invalid code";
		else
			return gpmAgent.getErrorMsg(error);
	}
	public void setDeviceLevel(JSONObject params)
	{
		int level = params.optInt("level", InvalidInt);
		if (level != InvalidInt)
		{
			// Caching the level here means later getDeviceLevel calls report it without asking the
			// agent.
			deviceLevel = level;
			gpmAgent.setDefinedDeviceClass(level);
		}
		else
			Log.e("GPMWrapper", "Param 'level' is invalid.");
	}
	public void getDeviceLevel(JSONObject params)
	{
		// Without configName no level is looked up and no callback is sent.
		String configName = params.optString("configName", null);
		if (configName != null)
		{
			if (deviceLevel < 0)
			{
				String renderer = SystemInfoQuery.GLRenderer();
				// Trim the renderer name after the GPU model number
				if (renderer.toLowerCase().startsWith("mali-"))
				{
					for (int i = 6; i < renderer.length(); i++)
					{
						if(renderer.charAt(i) < '0' || renderer.charAt(i) > '9')
						{
							renderer = renderer.substring(0, i);
							break;
						}
					}
				}
				else
				{
					// Finds the first digit run after "adreno" and cuts right after it: "Adreno
					// (TM) 650 V2" becomes "Adreno (TM) 650"; when the digits run to the end, as
					// in "Adreno (TM) 650", the name is left whole.
					if (renderer.toLowerCase().startsWith("adreno"))
					{
						for (int i = 6; i < renderer.length(); i++)
						{
							if(renderer.charAt(i) >= '0' && renderer.charAt(i) <= '9')
							{
								for (int j = i; j < renderer.length(); j++)
								{
									if (renderer.charAt(j) < '0' || renderer.charAt(j) > '9')
									{
										renderer = renderer.substring(0, j);
										break;
									}
								}
								break;
							}
						}
					}
				}
				String vendor = SystemInfoQuery.GLVendor();
				// A negative result leaves the cache unset, so the next call queries again.
				deviceLevel = gpmAgent.checkDCLSByQcc(configName, vendor, renderer);
			}
			try
			{
				JSONObject jo = new JSONObject();
				jo.put("level", deviceLevel);
				// The callback carries the untrimmed renderer text, not the shortened form sent to
				// the agent.
				jo.put("renderer", SystemInfoQuery.GLRenderer());
				jo.put("vendor", SystemInfoQuery.GLVendor());
				GUCommon.cmnCallback("onDeviceLevel", jo);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	public int getDeviceLevelSyncFromServerByQcc(JSONObject params)
	{
		// Trims the renderer the same way as getDeviceLevel but neither reads nor writes the
		// cache, returning the agent's level directly; a missing configName is sent as an empty
		// string.
		String configName = params.optString("configName");
		String renderer = SystemInfoQuery.GLRenderer();
		if (renderer.toLowerCase().startsWith("mali-"))
		{
			for (int i = 6; i < renderer.length(); i++)
			{
				if(renderer.charAt(i) < '0' || renderer.charAt(i) > '9')
				{
					renderer = renderer.substring(0, i);
					break;
				}
			}
		}
		else
		{
			if (renderer.toLowerCase().startsWith("adreno"))
			{
				for (int i = 6; i < renderer.length(); i++)
				{
					if(renderer.charAt(i) >= '0' && renderer.charAt(i) <= '9')
					{
						for (int j = i; j < renderer.length(); j++)
						{
							if (renderer.charAt(j) < '0' || renderer.charAt(j) > '9')
							{
								renderer = renderer.substring(0, j);
								break;
							}
						}
						break;
					}
				}
			}
		}
		String vendor = SystemInfoQuery.GLVendor();
		return gpmAgent.checkDCLSByQccSync(configName, vendor, renderer);
	}
	public int getDeviceLevelByString(JSONObject params)
	{
		// Same renderer trimming, with the caller's json text passed through to the agent; missing
		// fields are sent as empty strings.
		String configName = params.optString("configName");
		String param = params.optString("json");
		String renderer = SystemInfoQuery.GLRenderer();
		if (renderer.toLowerCase().startsWith("mali-"))
		{
			for (int i = 6; i < renderer.length(); i++)
			{
				if(renderer.charAt(i) < '0' || renderer.charAt(i) > '9')
				{
					renderer = renderer.substring(0, i);
					break;
				}
			}
		}
		else
		{
			if (renderer.toLowerCase().startsWith("adreno"))
			{
				for (int i = 6; i < renderer.length(); i++)
				{
					if(renderer.charAt(i) >= '0' && renderer.charAt(i) <= '9')
					{
						for (int j = i; j < renderer.length(); j++)
						{
							if (renderer.charAt(j) < '0' || renderer.charAt(j) > '9')
							{
								renderer = renderer.substring(0, j);
								break;
							}
						}
						break;
					}
				}
			}
		}
		String vendor = SystemInfoQuery.GLVendor();
		return gpmAgent.checkDCLSByString(configName, vendor, renderer, param);
	}
	public void disableDomCDNDomain()
	{
		gpmAgent.disableDomCDNDomain();
	}
	public void syncServerTime(JSONObject params)
	{
		// The fallback is InvalidInt widened to long, -2147483648, so only that exact time value
		// counts as missing.
		long time = params.optLong("time", (long)InvalidInt);
		if (time != (long)InvalidInt)
			gpmAgent.syncServerTime(time);
		else
			Log.e("GPMWrapper", "Param 'time' is invalid.");
	}
	public void saveGpuInfo(JSONObject params)
	{
		// A missing gpuModel is passed on as an empty string.
		String possibleGPU = params.optString("gpuModel");
		gpmAgent.saveGpuInfo(possibleGPU);
	}
	public void beginExtTag(JSONObject params)
	{
		String tagName = params.optString("tagName");
		// A missing tagName is sent as an empty string; endExtTag below does the same.
		gpmAgent.beginExtTag(tagName);
	}
	public void endExtTag(JSONObject params)
	{
		String tagName = params.optString("tagName");
		gpmAgent.endExtTag(tagName);
	}
	public void setEngineMetaInfo(JSONObject params)
	{
		int engine = params.optInt("engine", InvalidInt);
		int api = params.optInt("grapohicsApi", InvalidInt);
		int memoryMB = params.optInt("gragraphicsMemSize", InvalidInt);
		int mt = params.optInt("graphicsMT", InvalidInt);
		int supportRT = params.optInt("supportRendertargetCount", InvalidInt);
		int isSupportES = params.optInt("isOpenGLES", InvalidInt);
		// All six integer fields are required and a single missing one aborts with a log; the two
		// version strings are optional and become empty strings when absent.
		if (engine == InvalidInt || api == InvalidInt || memoryMB == InvalidInt || mt == InvalidInt || supportRT == InvalidInt || isSupportES == InvalidInt)
		{
			Log.e("GPMWrapper", "Invalid params.");
			return;
		}
		String engineVer = params.optString("engineVersion");
		String apiVer = params.optString("version");

		// Trimmed like in getDeviceLevel, so the agent gets the GPU model, such as "Mali-G78".
		String renderer = SystemInfoQuery.GLRenderer();
		if (renderer.toLowerCase().startsWith("mali-"))
		{
			for (int i = 6; i < renderer.length(); i++)
			{
				if(renderer.charAt(i) < '0' || renderer.charAt(i) > '9')
				{
					renderer = renderer.substring(0, i);
					break;
				}
			}
		}
		else
		{
			if (renderer.toLowerCase().startsWith("adreno"))
			{
				for (int i = 6; i < renderer.length(); i++)
				{
					if(renderer.charAt(i) >= '0' && renderer.charAt(i) <= '9')
					{
						for (int j = i; j < renderer.length(); j++)
						{
							if (renderer.charAt(j) < '0' || renderer.charAt(j) > '9')
							{
								renderer = renderer.substring(0, j);
								break;
							}
						}
						break;
					}
				}
			}
		}
		String vendor = SystemInfoQuery.GLVendor();
		gpmAgent.setEngineMetaInfo(engine, engineVer, api, vendor, renderer, apiVer, memoryMB, mt, supportRT, isSupportES);
	}
	public void setTargetFramerate(JSONObject params)
	{
		int target = params.optInt("target", InvalidInt);
		// A missing target is logged and nothing is sent.
		if (target != InvalidInt)
			gpmAgent.setTargetFramerate(target);
		else
			Log.e("GPMWrapper", "Param 'target' is invalid.");
	}
	public void detectInTimeout()
	{
		gpmAgent.detectInTimeout();
	}
	public void addCustomParamsInGame(JSONObject params)
	{
		// A missing eventParams object adds an empty map, because JsonObject2HashMap turns null
		// into an empty map.
		JSONObject jo = params.optJSONObject("eventParams");
		HashMap<String, String> map = JsonObject2HashMap(jo);
		gpmAgent.addCustomParamsInGame(map);
	}
	public void addCustomParamsInStepEvent(JSONObject params)
	{
		// A missing eventCategory is sent as an empty string alongside the map.
		String evtCat = params.optString("eventCategory");
		JSONObject jo = params.optJSONObject("eventParams");
		HashMap<String, String> map = JsonObject2HashMap(jo);
		gpmAgent.addCustomParamsInStepEvent(evtCat, map);
	}
	public int getDiskStorageAvailableSizeInKiB()
	{
		return gpmAgent.getDiskStorageAvailableSizeInKiB();
	}
	public int getApmInfo(JSONObject params)
	{
		int type = params.optInt("type", InvalidInt);
		boolean useApmCache = params.optBoolean("useAPMCache");
		// A missing type returns InvalidInt itself; useAPMCache defaults to false.
		if (type != InvalidInt)
			return gpmAgent.getApmInfo(type, useApmCache);
		else
			return InvalidInt;
	}
	public String getSDKDefinedDeviceID()
	{
		return gpmAgent.getSDKDefinedDeviceID();
	}
	public void enableApmStepEvent()
	{
		gpmAgent.enableApmStepEvent();
	}
	public void startUpFinish()
	{
		GPMAgent.startUpFinish();
	}
	public String getDeviceInfo()
	{
		// Builds a fresh helper on each call and returns its fields as JSON text, or an empty
		// string if building the JSON fails.
		DeviceInfoHelper deviceinfo = new DeviceInfoHelper(GUCommon.getMainActivity().getApplicationContext(), "1.0");
		try
		{
			JSONObject jo = new JSONObject();
			jo.put("AndoidId", deviceinfo.mAndroidId);
			jo.put("Brand", deviceinfo.mBrand);
			jo.put("Modal", deviceinfo.mModel);
			jo.put("Mem", deviceinfo.mTotalMem);
			jo.put("CpuCore", deviceinfo.mCpuCore);
			jo.put("CpuFreq", deviceinfo.mMaxCpuFreq);
			return jo.toString();
		}
		catch (JSONException e)
		{
			return "";
		}
	}

	@Override
	public boolean onLogin(ModuleHelper helper)
	{
		// Hands the login's openId to the agent; always reports success.
		gpmAgent.setOpenId(helper.openId);
		return true;
	}

	public void postValue(JSONObject params)
	{
		String category = params.optString("category", null);
		String key = params.optString("key", null);
		double value = params.optDouble("value");
		// category, key and a numeric value are all required; the value is narrowed to float.
		if (category == null || key == null || Double.isNaN(value))
			return;
		gpmAgent.postValue(category, key, (float)value);
	}

	@Override
	public void tick()
	{
	}

	@Override
	public boolean isValid()
	{
		return isValid;
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onResume()
	{
	}
}
