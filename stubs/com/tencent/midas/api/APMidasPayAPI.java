// Stand-in for the billing service. It can't take payments here: every pay request it accepts is
// answered as not paid. It keeps what init, setEnv, setLogEnable and launchPay give it, and
// answers the mall and marketing queries with the request's own data.
package com.tencent.midas.api;

import android.app.Activity;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasNetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class APMidasPayAPI {
	public static String env;
	public static boolean logEnable;
	public static APMidasBaseRequest initRequest;
	/** The last pay request it was given. */
	public static APMidasBaseRequest payRequest;
	/** Set only by test code, to see a paid answer. Main code never sets it. */
	static boolean paidForTest;

	public static void setEnv(String env) {
		APMidasPayAPI.env = env;
	}

	public static void setLogEnable(boolean enable) {
		logEnable = enable;
	}

	public static void init(Activity activity, APMidasBaseRequest request) {
		initRequest = request;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Without openId or openKey the service asks for a login; otherwise the payment is not made.
	 */
	public static void launchPay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callBack) {
		payRequest = request;
		if (empty(request.openId) || empty(request.openKey)) {
			callBack.MidasPayNeedLogin();
			return;
		}
		APMidasResponse resp = new APMidasResponse();
		resp.payChannel = request.mpInfo.payChannel;
		resp.extendInfo = request.extendInfo.unit;
		resp.payReserve1 = request.reserv;
		if (paidForTest) {
			resp.resultCode = APMidasResponse.PAYRESULT_SUCC;
			resp.resultMsg = "paid";
			resp.realSaveNum = request.saveValue.matches("\\d+") ? Integer.parseInt(request.saveValue) : 0;
			resp.payState = APMidasResponse.STATE_DONE;
			resp.provideState = APMidasResponse.STATE_DONE;
		} else {
			resp.resultCode = APMidasResponse.PAYRESULT_UNPAID;
			resp.resultMsg = "payment not made: no billing service here";
			resp.resultInerCode = "unpaid";
		}
		callBack.MidasPayCallBack(resp);
	}

	/**
	 * Answers the query with the request's own data, or an error when it lacks the offer, the
	 * login or the query type.
	 */
	public static void getInfo(Activity activity, String reqType, APMidasNetRequest request, IAPMidasNetCallBack callBack) {
		if (empty(reqType) || empty(request.offerId) || empty(request.openId) || empty(request.openKey)) {
			callBack.MidasNetError(reqType, -1, "request lacks reqType, offerId, openId or openKey");
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("reqType", reqType);
			data.put("offerId", request.offerId);
			data.put("openId", request.openId);
			data.put("zoneId", request.zoneId);
			data.put("pf", request.pf);
			data.put("drmInfo", request.getDrmInfo());
			callBack.MidasNetFinish(reqType, data.toString());
		} catch (JSONException e) {
			callBack.MidasNetError(reqType, -1, e.getMessage());
		}
	}

	public static void launchNet(Activity activity, APMidasNetRequest request, IAPMidasNetCallBack callBack) {
		getInfo(activity, request.reqType, request, callBack);
	}
}
