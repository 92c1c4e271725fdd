// Stand-in for the device tuning service's callback: receives the system info it reports.
package com.tencent.kgvmp;

public interface VmpCallback
{
	void notifySystemInfo(String info);
}
