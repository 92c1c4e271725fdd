// Stand-in for the performance service's device info helper: reads the figures from this device.
package com.tencent.gcloud.gpm.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class DeviceInfoHelper
{
	public String mAndroidId;
	public String mBrand;
	public String mModel;
	/** Total memory in bytes. */
	public long mTotalMem;
	public int mCpuCore;
	/** Highest maximum frequency of the cores in kHz, 0 where the system does not tell it. */
	public int mMaxCpuFreq;

	public DeviceInfoHelper(Context context, String version)
	{
		mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		mBrand = Build.BRAND;
		mModel = Build.MODEL;
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		mTotalMem = info.totalMem;
		mCpuCore = Runtime.getRuntime().availableProcessors();
		for (int i = 0; i < mCpuCore; i++)
		{
			File f = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
			try (BufferedReader r = new BufferedReader(new FileReader(f)))
			{
				mMaxCpuFreq = Math.max(mMaxCpuFreq, Integer.parseInt(r.readLine().trim()));
			}
			catch (Exception e)
			{
				// not readable on this system
			}
		}
	}
}
