package net.cyrinex.gusdk;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges resource downloads to native code: files named by the game are fetched from the server
 * URL given to initPuffer into its local directory. The JSON-facing methods check their input, and
 * the static on* methods pack the native results into JSON callbacks.
 */
final class PufferWrapper implements GCloudModule
{
	/**
	 * Set from the native initPuffer result and cleared by destroyPuffer; tasks are polled only
	 * while it is set.
	 */
	static boolean valid;
	public PufferWrapper()
	{
		init();
	}

	public void initPuffer(JSONObject params)
	{
		String url = params.optString("url", null);
		String path = params.optString("path", null);
		if (url == null || path == null)
		{
			Utility.cmnCallback("onNewPuffer", -2, "参数错误");
			return;
		}
		valid = initPuffer(url, path);
		Utility.cmnCallback("onNewPuffer", valid ? 0 : -1, valid ? "成功" : "目录不可用");
	}
	public void destroyPuffer()
	{
		destroy();
		valid = false;
		Utility.cmnCallback("onDestroyPuffer", 0, "成功");
	}
	public void newPufferTask(JSONObject params)
	{
		String file = params.optString("file", null);
		if (file == null)
		{
			Utility.cmnCallback("onNewPufferTask", -2, "参数错误");
			return;
		}
		int taskId = addTask(new String[] { file });
		send("onNewPufferTask", taskId > 0 ? 0 : -1, "taskId", taskId);
	}
	public void newPufferBatchTask(JSONObject params)
	{
		// A batch fetches its files one after another under one task id.
		JSONArray files = params.optJSONArray("files");
		String[] names = new String[files == null ? 0 : files.length()];
		for (int i = 0; i < names.length; i++)
			names[i] = files.optString(i, null);
		if (names.length == 0 || Arrays.asList(names).contains(null))
		{
			Utility.cmnCallback("onNewPufferBatchTask", -2, "参数错误");
			return;
		}
		int taskId = addTask(names);
		send("onNewPufferBatchTask", taskId > 0 ? 0 : -1, "taskId", taskId);
	}
	public void removePufferFile(JSONObject params)
	{
		String file = params.optString("file", null);
		if (file == null)
		{
			Utility.cmnCallback("onRemovePufferFile", -2, "参数错误");
			return;
		}
		send("onRemovePufferFile", removeFile(file) ? 0 : -1, "file", file);
	}
	public void removeTask(JSONObject params)
	{
		int taskId = params.optInt("taskId", -1);
		if (taskId <= 0)
		{
			Utility.cmnCallback("onRemovePufferTask", -2, "参数错误");
			return;
		}
		send("onRemovePufferTask", cancelTask(taskId) ? 0 : -1, "taskId", taskId);
	}
	public static void onProgress(final int taskId, final String file, final long totalSize, final long nowSize)
	{
		try
		{
			JSONObject jo = new JSONObject();
			jo.put("taskId", taskId);
			jo.put("file", file);
			jo.put("totalSize", totalSize);
			jo.put("nowSize", nowSize);
			GUCommon.cmnCallback("onPufferProgress", jo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	public static void onTaskDone(final int taskId, final int flag)
	{
		send("onPufferTaskDone", flag, "taskId", taskId);
	}
	static void send(String funcName, int flag, String key, Object value)
	{
		try
		{
			JSONObject jo = new JSONObject();
			jo.put("flag", flag);
			jo.put(key, value);
			GUCommon.cmnCallback(funcName, jo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void tick()
	{
		pollCallback();
	}
	@Override
	public boolean onLogin(ModuleHelper helper)
	{
		return true;
	}

	@Override
	public boolean isValid()
	{
		return valid;
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onResume()
	{
	}
	static native void init();
	static native boolean initPuffer(String url, String path);
	static native void destroy();
	static native int addTask(String[] files);
	static native boolean cancelTask(int taskId);
	static native boolean removeFile(String file);
	static native void pollCallback();
}
