// Stand-in for the performance service's agent. It records each marker, tag, step event, value and
// setting in calls, in order of arrival, and answers its questions from the arguments and this
// device.
package com.tencent.gcloud.gpm.portal;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GPMAgent
{
	private static final GPMAgent instance = new GPMAgent();
	/** Each call as [method name, arguments...], in order of arrival. */
	public final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<List<Object>>());
	private Context context;
	private String appId;

	public static GPMAgent getInstance()
	{
		return instance;
	}

	/**
	 * Every reporting method here only appends to this list, and nothing leaves the process. The
	 * service's agent instead reports markers, tags, step events and values to its servers.
	 */
	private void record(Object... call)
	{
		calls.add(Arrays.asList(call));
	}

	/**
	 * Answers 0, or 1 without a context, 2 without an app id.
	 */
	public int initContext(Context context, String appId, String engine, boolean debug, int flags)
	{
		record("initContext", appId, engine, debug, flags);
		if (context == null)
			return 1;
		if (appId == null || appId.isEmpty())
			return 2;
		this.context = context.getApplicationContext();
		this.appId = appId;
		return 0;
	}

	public String getErrorMsg(int code)
	{
		switch (code)
		{
		case 0:
			return "success";
		case 1:
			return "no context";
		case 2:
			return "no app id";
		default:
			return "unknown error " + code;
		}
	}

	public String getSDKVersion()
	{
		return "1.0";
	}

	public void setOpenId(String openId)
	{
		record("setOpenId", openId);
	}

	public void postNetLatency(int latency)
	{
		record("postNetLatency", latency);
	}

	public void markLevelLoad(String level)
	{
		record("markLevelLoad", level);
	}

	public void markLevelLoadCompleted()
	{
		record("markLevelLoadCompleted");
	}

	public void markLevelFin()
	{
		record("markLevelFin");
	}

	public void beginTag(String tag)
	{
		record("beginTag", tag);
	}

	public void endTag()
	{
		record("endTag");
	}

	public void beginExtTag(String tag)
	{
		record("beginExtTag", tag);
	}

	public void endExtTag(String tag)
	{
		record("endExtTag", tag);
	}

	public void initStepEventContext()
	{
		record("initStepEventContext");
	}

	public void postStepEvent(String category, int stepId, int status, int code, String msg, String extraKey, boolean authorized, boolean finished)
	{
		record("postStepEvent", category, stepId, status, code, msg, extraKey, authorized, finished);
	}

	public void releaseStepEventContext()
	{
		record("releaseStepEventContext");
	}

	public void linkStepEventSession(String category)
	{
		record("linkStepEventSession", category);
	}

	public void enableApmStepEvent()
	{
		record("enableApmStepEvent");
	}

	public void setQulaity(int quality, int type)
	{
		record("setQulaity", quality, type);
	}

	public void postEvent(int key, String value)
	{
		record("postEvent", key, value);
	}

	public void postEvent(String name, Map<String, String> params)
	{
		record("postEvent", name, new HashMap<>(params));
	}

	public void setVersionIden(String version)
	{
		record("setVersionIden", version);
	}

	public void postCoordinates(float x, float y, float z, float pitch, float yaw, float roll)
	{
		record("postCoordinates", x, y, z, pitch, yaw, roll);
	}

	public void postValue(String category, String key, float value)
	{
		record("postValue", category, key, value);
	}

	public void setServerInfo(String zone, String room)
	{
		record("setServerInfo", zone, room);
	}

	public void setDefinedDeviceClass(int level)
	{
		record("setDefinedDeviceClass", level);
	}

	/**
	 * The device class from the GPU: Adreno 640 and up or Mali-G76 and up 3, Adreno 500 and up or
	 * Mali-G52 and up 2, any other named GPU 1; -1 while the renderer is unknown.
	 */
	static int deviceClass(String vendor, String renderer)
	{
		if (renderer == null || renderer.isEmpty())
			return -1;
		String name = ((vendor == null ? "" : vendor) + " " + renderer).toLowerCase();
		String digits = renderer.replaceAll("^\\D*(\\d*).*$", "$1");
		int model = digits.isEmpty() ? 0 : Integer.parseInt(digits);
		if (name.contains("adreno"))
			return model >= 640 ? 3 : model >= 500 ? 2 : 1;
		if (name.contains("mali-g"))
			return model >= 76 ? 3 : model >= 52 ? 2 : 1;
		return 1;
	}

	public int checkDCLSByQcc(String configName, String vendor, String renderer)
	{
		record("checkDCLSByQcc", configName, vendor, renderer);
		return deviceClass(vendor, renderer);
	}

	public int checkDCLSByQccSync(String configName, String vendor, String renderer)
	{
		record("checkDCLSByQccSync", configName, vendor, renderer);
		return deviceClass(vendor, renderer);
	}

	public int checkDCLSByString(String configName, String vendor, String renderer, String json)
	{
		record("checkDCLSByString", configName, vendor, renderer, json);
		return deviceClass(vendor, renderer);
	}

	public void disableDomCDNDomain()
	{
		record("disableDomCDNDomain");
	}

	public void syncServerTime(long time)
	{
		record("syncServerTime", time);
	}

	public void saveGpuInfo(String gpu)
	{
		record("saveGpuInfo", gpu);
	}

	public void setEngineMetaInfo(int engine, String engineVer, int api, String vendor, String renderer, String apiVer, int memoryMB, int mt, int supportRT, int isSupportES)
	{
		record("setEngineMetaInfo", engine, engineVer, api, vendor, renderer, apiVer, memoryMB, mt, supportRT, isSupportES);
	}

	public void setTargetFramerate(int target)
	{
		record("setTargetFramerate", target);
	}

	public void detectInTimeout()
	{
		record("detectInTimeout");
	}

	public void addCustomParamsInGame(Map<String, String> params)
	{
		record("addCustomParamsInGame", new HashMap<>(params));
	}

	public void addCustomParamsInStepEvent(String category, Map<String, String> params)
	{
		record("addCustomParamsInStepEvent", category, new HashMap<>(params));
	}

	public int getDiskStorageAvailableSizeInKiB()
	{
		long kib = new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / 1024;
		return (int)Math.min(kib, Integer.MAX_VALUE);
	}

	/**
	 * Type 1: CPU cores, 2: total memory in MiB, 3: maximum CPU frequency in MHz; -1 for other types
	 * or before initContext. Each answer is read afresh, so the cache flag changes nothing.
	 */
	public int getApmInfo(int type, boolean useCache)
	{
		if (context == null)
			return -1;
		DeviceInfoHelper info = new DeviceInfoHelper(context, getSDKVersion());
		switch (type)
		{
		case 1:
			return info.mCpuCore;
		case 2:
			return (int)(info.mTotalMem >> 20);
		case 3:
			return info.mMaxCpuFreq / 1000;
		default:
			return -1;
		}
	}

	/**
	 * A name-based UUID of the app id and the device's Android id; "" before initContext.
	 */
	public String getSDKDefinedDeviceID()
	{
		if (context == null)
			return "";
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes((appId + ":" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
	}

	public static void startUpFinish()
	{
		instance.record("startUpFinish");
	}
}
