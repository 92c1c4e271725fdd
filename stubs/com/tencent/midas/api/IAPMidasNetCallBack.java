// Stand-in for the billing service's net callback.
package com.tencent.midas.api;

public interface IAPMidasNetCallBack {
	void MidasNetError(String reqType, int errorNo, String msg);

	void MidasNetFinish(String reqType, String jsonData);

	void MidasNetStop(String reqType);
}
