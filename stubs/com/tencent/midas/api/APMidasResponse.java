// Stand-in for the billing service's pay answer.
package com.tencent.midas.api;

public class APMidasResponse {
	/** Result codes: paid, and not paid. */
	public static final int PAYRESULT_SUCC = 0;
	public static final int PAYRESULT_UNPAID = -1;
	/** Pay and provide states: done, and not done. */
	public static final int STATE_DONE = 0;
	public static final int STATE_NOT_DONE = -1;

	int resultCode;
	String resultMsg = "";
	String resultInerCode = "";
	int realSaveNum;
	String payChannel = "";
	int payState = STATE_NOT_DONE;
	int provideState = STATE_NOT_DONE;
	String extendInfo = "";
	String payReserve1 = "";
	String payReserve2 = "";
	String payReserve3 = "";

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getResultInerCode() {
		return resultInerCode;
	}

	public int getRealSaveNum() {
		return realSaveNum;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public int getPayState() {
		return payState;
	}

	public int getProvideState() {
		return provideState;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public String getPayReserve1() {
		return payReserve1;
	}

	public String getPayReserve2() {
		return payReserve2;
	}

	public String getPayReserve3() {
		return payReserve3;
	}
}
