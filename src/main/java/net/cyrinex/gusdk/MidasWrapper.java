/*
 * Bridges JSON requests from the game to the Midas payment SDK. Each public entry point reads
 * fields from a JSONObject with defaults, builds the matching Midas request and fills its account
 * fields from the current MSDK login through fillLoginInfo. It then launches a pay or net call on
 * the main activity. SDK results are flattened into a new JSONObject and passed to
 * GUCommon.cmnCallback under an event name chosen per method. The environment is set once in the
 * constructor, and init runs from onLogin, so SDK initialisation follows each login notification.
 */
package net.cyrinex.gusdk;

import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasNetCallBack;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APMidasMonthRequest;
import com.tencent.midas.api.request.APMidasNetRequest;
import com.tencent.midas.api.request.APMidasSubscribeRequest;

import org.json.JSONException;
import org.json.JSONObject;

final class MidasWrapper implements GCloudModule {

	/**
	 * A constant false, so in init debug logging depends only on the MidasDebug config value.
	 */
	final boolean isDebug = false;
	
	public MidasWrapper(String env) {
		// Static SDK setting applied when the wrapper is built, before init or any pay call can
		// run.
		APMidasPayAPI.setEnv(env);
	}
	
	/**
	 * Copies the logged-in account into any Midas request subtype and reports whether it could. It
	 * returns false without touching the request when either the OfferId config or the MSDK login
	 * result is missing. Every entry point calls it before applying caller fields, so a caller's
	 * offerId set afterwards overrides the configured one.
	 */
	private boolean fillLoginInfo(APMidasBaseRequest base) {
		MSDKLoginRet ret = MSDKLogin.getLoginRet();
		
		String appId = GUCommon.getConfig("OfferId");
		
		// Without an offer id or a valid login, nothing can be filled in.
		if (appId == null || ret == null) {
			return false;
		}
		
		// Only an empty offerId is replaced; the equals call relies on the fresh request's offerId
		// being non-null.
		if (base.offerId.equals("")) {
			base.offerId = appId;
		}
		base.openId = ret.openID;
		base.openKey = ret.token;
		// Session id and type are fixed strings, not taken from the login result.
		base.sessionId = "itopid";
		base.sessionType = "itop";
		base.pf = ret.pf;
		base.pfKey = ret.pfKey;
		
		return true;
	}
	
	/**
	 * Builds a game request only to carry login credentials into APMidasPayAPI.init. Without login
	 * info it returns silently, so the SDK is not initialised and logging is left unchanged.
	 */
	public void init() {
		APMidasGameRequest request = new APMidasGameRequest();

		if (!fillLoginInfo(request)) {
			return;
		}
		
		APMidasPayAPI.init(GUCommon.getMainActivity(), request);
		
		String debug = GUCommon.getConfig("MidasDebug");
		// The comparison ignores case: a MidasDebug value of "TRUE" enables logging, but "1" does
		// not.
		if (isDebug || (debug !=null && debug.equalsIgnoreCase("true"))) {
			APMidasPayAPI.setLogEnable(true);
		}
	}
	
	/**
	 * Starts a token-URL goods payment. If login info or goodsTokenUrl is missing it returns
	 * without any callback, unlike the methods below that report flag -10001.
	 */
	public void launchV3Pay(final JSONObject param) {
		final String goodsTokenUrl = param.optString("goodsTokenUrl", null);
		final String payChannel = param.optString("payChannel", null);

		final APMidasGoodsRequest req = new APMidasGoodsRequest();

		if (!fillLoginInfo(req) || goodsTokenUrl == null) {
			return;
		}

		// Token type 1 goes with goodsTokenUrl, the same pairing that payGoods validates.
		req.tokenType = 1;
		req.goodsTokenUrl = goodsTokenUrl;
		
		if (payChannel != null) {
			req.mpInfo.payChannel = payChannel;
		}
		
		// Both outcomes are reported under onRechargeResult, the same event name that recharge
		// uses.
		APMidasPayAPI.launchPay(GUCommon.getMainActivity(), req, new IAPMidasPayCallBack() {
			@Override
			public void MidasPayNeedLogin() {
				try {
					JSONObject ret = new JSONObject();
					ret.put("flag", -10000);
					ret.put("msg", "登录信息失效");
					
					GUCommon.cmnCallback("onRechargeResult", ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			public void MidasPayCallBack(APMidasResponse resp) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("flag", resp.getResultCode());
					ret.put("msg", resp.getResultMsg());
					ret.put("innerCode", resp.getResultInerCode());
					// Only result code 0 adds the detail fields; any other code sends just flag,
					// msg and innerCode.
					if (resp.getResultCode() == 0) { // Success
						ret.put("realSaveNum",resp.getRealSaveNum());
						ret.put("payChannel", resp.getPayChannel());
						ret.put("payState", resp.getPayState());
						ret.put("provideState", resp.getProvideState());
						ret.put("extendInfo", resp.getExtendInfo());
						ret.put("reserve1", resp.getPayReserve1());
						ret.put("reserve2", resp.getPayReserve2());
						ret.put("reserve3", resp.getPayReserve3());
						// pf and pfKey come from the request, i.e. the values fillLoginInfo copied
						// at launch, not from the response.
						ret.put("pf", req.pf);
						ret.put("pfKey", req.pfKey);
					}
					GUCommon.cmnCallback("onRechargeResult", ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Starts a game-currency recharge; resId is required. For example, the input {"resId":5} gives
	 * zoneId "1", acctType "common", canChange false and both display flags true.
	 */
	public void recharge(JSONObject param) {
		// Parameters with default values.
		final String offerId = param.optString("offerId", "");
		final String zoneId = param.optString("zoneId", "1");
		final String accType = param.optString("accType", "common");
		final String saveValue =param.optString("saveValue", null);
		final boolean canChange = param.optBoolean("canChange", false);
		final int resId = param.optInt("resId", -1);
		final int gameLogo = param.optInt("gameLogo", -1);
		final String unit = param.optString("unit", null);
		final boolean isShowSaveNum = param.optBoolean("isShowSaveNum", true);
		final boolean isShowListOtherNum = param.optBoolean("isShowListOtherNum", true);
		final String reserve = param.optString("reserve", null);

		final APMidasGameRequest req = new APMidasGameRequest();

		// Validation failures are sent under onPayResult, while the SDK outcomes below use
		// onRechargeResult, so listeners need both names.
		if (!fillLoginInfo(req) || resId == -1) {
			try {
				JSONObject ret = new JSONObject();
				ret.put("flag", -10001);
				ret.put("msg", "参数错误");
				GUCommon.cmnCallback("onPayResult", ret);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return;
		}
		
		// An empty caller offerId keeps whatever fillLoginInfo set.
		if (!offerId.equals("")) {
			req.offerId = offerId;
		}
		
		req.zoneId = zoneId;
		req.acctType = accType;
		
		// A null saveValue leaves the request's own default in place.
		if (saveValue != null) {
			req.saveValue = saveValue;
		}
		
		req.isCanChange = canChange;
		
		// Set resources.
		req.resId = resId;
		
		// -1 marks an absent field: optInt returns the default when the key is missing or not
		// numeric.
		if (gameLogo != -1) {
			req.gameLogo = gameLogo;
		}
		
		if (unit != null) {
			req.extendInfo.unit = unit;
		}
		
		req.extendInfo.isShowNum = isShowSaveNum;
		req.extendInfo.isShowListOtherNum = isShowListOtherNum;
		
		if (reserve != null) {
			// The caller's reserve string goes into the request's reserv field.
			req.reserv = reserve;
		}

		APMidasPayAPI.launchPay(GUCommon.getMainActivity(), req, new IAPMidasPayCallBack() {
			@Override
			public void MidasPayNeedLogin() {
				try {
					JSONObject ret = new JSONObject();
					ret.put("flag", -10000);
					ret.put("msg", "登录信息失效");
					
					GUCommon.cmnCallback("onRechargeResult", ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void MidasPayCallBack(APMidasResponse resp) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("flag", resp.getResultCode());
					ret.put("msg", resp.getResultMsg());
					ret.put("innerCode", resp.getResultInerCode());

					if (resp.getResultCode() == 0) { // Success
						ret.put("realSaveNum", resp.getRealSaveNum());
						ret.put("payChannel", resp.getPayChannel());
						ret.put("payState", resp.getPayState());
						ret.put("provideState", resp.getProvideState());
						ret.put("extendInfo", resp.getExtendInfo());
						ret.put("reserve1", resp.getPayReserve1());
						ret.put("reserve2",resp.getPayReserve2());
						ret.put("reserve3", resp.getPayReserve3());
						ret.put("pf", req.pf);
						ret.put("pfKey", req.pfKey);
					}
					
					GUCommon.cmnCallback("onRechargeResult", ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Starts a monthly-style subscription payment. serviceCode, serviceName and serviceType are
	 * required, while resId is optional here. Every outcome, including validation errors and
	 * need-login, is reported under onPayLegacySubscriptionResult.
	 */
	public void payLegacySubscription(JSONObject param) {
		
		// Request fields.
		final String offerId = param.optString("offerId", "");
		final String zoneId = param.optString("zoneId", "1");
		final String serviceCode = param.optString("serviceCode", null);
		final String serviceName = param.optString("serviceName", null);
		final String remark = param.optString("remark", null);
		// serviceType uses -1 as the absent sentinel, the value the check below rejects.
		final int serviceType = param.optInt("serviceType", -1);
		final boolean autoPay = param.optBoolean("autoPay", false);
		final String saveValue = param.optString("saveValue", "");
		final boolean canChange = param.optBoolean("canChange", true);
		final int resId = param.optInt("resId", -1);
		final int gameLogo = param.optInt("gameLogo", -1);
		final boolean isShowSaveNum = param.optBoolean("isShowSaveNum", true);
		final boolean isShowListOtherNum = param.optBoolean("isShowListOtherNum", true);
		final String reserve = param.optString("reserve", null);
		
		final APMidasMonthRequest req = new APMidasMonthRequest();

		// Missing login or required fields: report a parameter error.
		if (!fillLoginInfo(req) || serviceCode == null || serviceName == null || serviceType == -1) {
			try {
				JSONObject ret = new JSONObject();
				ret.put("flag", -10001);
				ret.put("msg", "参数错误");
				GUCommon.cmnCallback("onPayLegacySubscriptionResult", ret);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return;
		}


		// If not empty, set customized appid.
		if (!offerId.equals("")) {
			req.offerId = offerId;
		}
		
		req.zoneId = zoneId;
		req.serviceCode = serviceCode;
		req.serviceName = serviceName;
		
		if (remark != null) {
			req.remark = remark;
		}
		
		req.serviceType = serviceType;
		req.autoPay = autoPay;
		
		if (saveValue != null) {
			req.saveValue = saveValue;
		}
		
		req.isCanChange = canChange;
				
		// Icons.
		if (resId != -1) {
			req.resId = resId;
		}
		
		if (gameLogo != -1) {
			req.gameLogo = gameLogo;
		}
		
		req.extendInfo.isShowNum = isShowSaveNum;
		req.extendInfo.isShowListOtherNum = isShowListOtherNum;
		
		if (reserve != null) {
			req.reserv = reserve;
		}
		
		// Start pay.
		APMidasPayAPI.launchPay(GUCommon.getMainActivity(), req, new IAPMidasPayCallBack() {
			@Override
			public void MidasPayNeedLogin() {
				try {
					JSONObject ret = new JSONObject();
					ret.put("flag", -10000);
					ret.put("msg", "登录信息失效");
					
					GUCommon.cmnCallback("onPayLegacySubscriptionResult", ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The detail fields are copied for every result code, not only 0, unlike recharge and
			// launchV3Pay.
			public void MidasPayCallBack(APMidasResponse resp) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("flag", resp.getResultCode());
					ret.put("msg", resp.getResultMsg());
					ret.put("innerCode", resp.getResultInerCode());
					ret.put("realSaveNum", resp.getRealSaveNum());
					ret.put("payChannel", resp.getPayChannel());
					ret.put("payState", resp.getPayState());
					ret.put("provideState", resp.getProvideState());
					ret.put("extendInfo", resp.getExtendInfo());
					ret.put("reserve1", resp.getPayReserve1());
					ret.put("reserve2", resp.getPayReserve2());
					ret.put("reserve3", resp.getPayReserve3());
					ret.put("pf", req.pf);
					ret.put("pfKey", req.pfKey);
					
					GUCommon.cmnCallback("onPayLegacySubscriptionResult", ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Buy goods.
	 */
	public void payGoods(JSONObject param) {

		// Request fields.
		final String offerId = param.optString("offerId", "");
		final String zoneId = param.optString("zoneId", "1");
		final int mallType = param.optInt("mallType", 0);
		final int tokenType = param.optInt("tokenType", 1);
		final String productId = param.optString("productId", null);
		final String saveValue = param.optString("saveValue", "");
		final boolean canChange = param.optBoolean("canChange", true);
		final String goodsTokenUrl = param.optString("goodsTokenUrl", null);
		final int resId = param.optInt("resId", -1);
		final int gameLogo = param.optInt("gameLogo", -1);
		final String unit = param.optString("unit", null);
		final boolean isShowSaveNum = param.optBoolean("isShowSaveNum", true);
		final String reserve = param.optString("reserve", null);
		final String payChannel = param.optString("payChannel", null);
		final String discountType = param.optString("discountType", null);
		final String discountUrl = param.optString("discountUrl", null);
		final String extra = param.optString("extra", null);

		final APMidasGoodsRequest req = new APMidasGoodsRequest();

		// Token type 2 needs a product id, token type 1 a token url; resource id is required.
		if (!fillLoginInfo(req) || !(tokenType != 2 || productId != null) || !(tokenType != 1 || goodsTokenUrl != null) || resId == -1) {
			try {
				JSONObject ret = new JSONObject();
				ret.put("flag", -10001);
				ret.put("msg", "参数错误");
				GUCommon.cmnCallback("onPayGoodResult", ret);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return;
		}

		// If not empty, set customized appid.
		if (!offerId.equals("")) {
			req.offerId = offerId;
		}
		
		req.zoneId = zoneId;
		req.mallType = mallType;
		req.tokenType = tokenType;
		
		if (productId != null) {
			// The target field is named prodcutId on the request type and is set only when a
			// productId was given.
			req.prodcutId = productId;
		}
		
		req.saveValue = saveValue;
		req.isCanChange = canChange;
		
		if (saveValue != null) {
			req.saveValue = saveValue;
		}
		
		req.isCanChange = canChange;
		
		if (goodsTokenUrl != null) {
			req.goodsTokenUrl = goodsTokenUrl;
		}
		
		req.resId = resId;
		
		// Icons.
		if (gameLogo != -1) {
			req.gameLogo = gameLogo;
		}
		
		req.extendInfo.isShowNum = isShowSaveNum;
		
		if (unit != null) {
			req.extendInfo.unit = unit;
		}
		
		if (reserve != null) {
			req.reserv = reserve;
		}
		
		if (payChannel != null) {
			req.mpInfo.payChannel = payChannel;
		}
		
		// Unlike the other optional fields, the discount fields are assigned even when null,
		// overwriting any request default.
		req.mpInfo.discountType = discountType;
		req.mpInfo.discountUrl = discountUrl;
				
		if (extra != null) {
			// The caller's extra string is stored as mpInfo.extras.
			req.mpInfo.extras = extra;
		}
		
		// Start pay.
		APMidasPayAPI.launchPay(GUCommon.getMainActivity(), req, new IAPMidasPayCallBack() {
			@Override
			public void MidasPayNeedLogin() {
				try {
					JSONObject ret = new JSONObject();
					ret.put("flag", -10000);
					ret.put("msg", "登录信息失效");
					
					GUCommon.cmnCallback("onPayGoodResult", ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// All response fields are copied regardless of result code.
			public void MidasPayCallBack(APMidasResponse resp) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("flag", resp.getResultCode());
					ret.put("msg", resp.getResultMsg());
					ret.put("innerCode",resp.getResultInerCode());
					ret.put("realSaveNum", resp.getRealSaveNum());
					ret.put("payChannel", resp.getPayChannel());
					ret.put("payState", resp.getPayState());
					ret.put("provideState", resp.getProvideState());
					ret.put("extendInfo", resp.getExtendInfo());
					ret.put("reserve1", resp.getPayReserve1());
					ret.put("reserve2", resp.getPayReserve2());
					ret.put("reserve3", resp.getPayReserve3());
					ret.put("pf", req.pf);
					ret.put("pfKey", req.pfKey);
					
					GUCommon.cmnCallback("onPayGoodResult", ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Get marketing info in mall.
	 */
	public void getMarketingInfo(JSONObject param) {
		
		// Request fields.
		final String offerId = param.optString("offerId", "");
		final String zoneId = param.optString("zoneId", "1");
		final String reqType = param.optString("reqType", APMidasNetRequest.NET_REQ_MP);

		// Build request.
		APMidasNetRequest req = new APMidasNetRequest();

		if (!fillLoginInfo(req)) {
			return;
		}
		
		// If not empty, set customized appid.
		if (!offerId.equals("")) {
			req.offerId = offerId;
		}
		
		req.zoneId = zoneId;
		
		// Get the mall's info
		APMidasPayAPI.getInfo(GUCommon.getMainActivity(), reqType, req, new IAPMidasNetCallBack() {
			// Errors carry the SDK error number as flag and echo the request type, all under
			// onMarketingInfo.
			public void MidasNetError(String reqType, int errorNo, String msg) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("flag", errorNo);
					ret.put("type", reqType);
					ret.put("msg", msg);
					GUCommon.cmnCallback("onMarketingInfo", ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			public void MidasNetFinish(String reqType, String jsonData) {
				try {

					JSONObject ret = new JSONObject();
					ret.put("flag", 0);
					ret.put("type", reqType);
					// The SDK payload must be a JSON object; if parsing fails the JSONException is
					// caught and no callback is sent.
					ret.put("data", new JSONObject(jsonData));
					GUCommon.cmnCallback("onMarketingInfo", ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			public void MidasNetStop(String reqType) {
				try {

					JSONObject ret = new JSONObject();
					// A stop also reports flag 0 and is told apart from success only by its event
					// name, onMarketingInfoNetStop.
					ret.put("flag", 0);
					ret.put("type", reqType);
					GUCommon.cmnCallback("onMarketingInfoNetStop", ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * List entities in the mall.
	 */
	public void listVMall(JSONObject param) {

		// Request fields.
		final String offerId = param.optString("offerId", "");
		final String zoneId = param.optString("zoneId", "1");
		final String drmInfo = param.optString("drmInfo", null);
		final APMidasNetRequest req = new APMidasNetRequest();

		if (!fillLoginInfo(req)) {
			try {
				JSONObject ret = new JSONObject();
				ret.put("flag", -10001);
				ret.put("msg", "参数错误");
				GUCommon.cmnCallback("onListVMall", ret);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return;
		}
		
		// If not empty, set customized appid.
		if (!offerId.equals("")) {
			req.offerId = offerId;
		}

		req.zoneId = zoneId;
		req.reqType = APMidasNetRequest.NET_REQ_MP;
		
		if (drmInfo != null) {
			// drmInfo goes through a setter rather than a field assignment, and only when it was
			// provided.
			req.setDrmInfo(drmInfo);
		}
		
		// List entity.
		APMidasPayAPI.launchNet(GUCommon.getMainActivity(), req, new IAPMidasNetCallBack() {
			
			// Responses for any other request type are dropped, so only NET_REQ_MP results reach
			// onListVMall.
			public void MidasNetError(String reqType, int flag, String msg) {
				if (reqType.equals(APMidasNetRequest.NET_REQ_MP)) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("flag", flag);
						ret.put("msg", msg);
						GUCommon.cmnCallback("onListVMall", ret);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			public void MidasNetFinish(String reqType, String result) {
				if (reqType.equals(APMidasNetRequest.NET_REQ_MP)) {
					if (reqType.equals(APMidasNetRequest.NET_REQ_MP)) {
						try {

							JSONObject ret = new JSONObject();
							ret.put("flag", 0);
							// The result string is parsed into a JSON object; a parse failure is
							// caught and nothing is sent.
							ret.put("result", new JSONObject(result));
							GUCommon.cmnCallback("onListVMall", ret);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Stop notifications are ignored, so no callback fires in that case.
			public void MidasNetStop(String reqType) {
	
			}
		});
	}

	/**
	 * Pay subscription
	 */
	public void paySubscription(JSONObject param) {
		
		// Request fields.
		final String offerId = param.optString("offerId", "");
		final String zoneId = param.optString("zoneId", "1");
		final String serviceCode = param.optString("serviceCode", null);
		final String serviceName = param.optString("serviceName", null);
		final String remark = param.optString("remark", null);
		final String productId = param.optString("productId", null);
		final boolean autoPay = param.optBoolean("autoPay", false);
		final String saveValue = param.optString("saveValue", "");
		final boolean canChange = param.optBoolean("canChange", true);
		final int resId = param.optInt("resId", -1);
		final int gameLogo = param.optInt("gameLogo", -1);
		final boolean isShowSaveNum = param.optBoolean("isShowSaveNum", true);
		final boolean isShowListOtherNum = param.optBoolean("isShowListOtherNum", true);

		
		// Assemble request.
		final APMidasSubscribeRequest req = new APMidasSubscribeRequest();
		
		// Missing login or required fields: report a parameter error.
		if (!fillLoginInfo(req) || serviceCode == null || serviceName == null || resId == -1) {
			try {
				JSONObject ret = new JSONObject();
				ret.put("flag", -10001);
				ret.put("msg", "参数错误");
				GUCommon.cmnCallback("onPaySubscriptionResult", ret);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return;
		}

		// If not empty, set customized appid.
		if (!offerId.equals("")) {
			req.offerId = offerId;
		}
		
		req.zoneId = zoneId;
		req.serviceCode = serviceCode;
		req.serviceName = serviceName;
		
		if (remark != null) {
			req.remark = remark;
		}
		
		if (productId != null) {
			req.productId = productId;
		}
		
		req.autoPay = autoPay;
		
		if (saveValue != null) {
			req.saveValue = saveValue;
		}
		
		req.isCanChange = canChange;
		
		// Icons.
		req.resId = resId;
		
		if (gameLogo != -1) {
			req.gameLogo = gameLogo;
		}
		
		req.extendInfo.isShowNum = isShowSaveNum;
		req.extendInfo.isShowListOtherNum = isShowListOtherNum;
		
		// Start pay.
		APMidasPayAPI.launchPay(GUCommon.getMainActivity(), req, new IAPMidasPayCallBack() {
			@Override
			public void MidasPayNeedLogin() {
				try {
					JSONObject ret = new JSONObject();
					ret.put("flag", -10000);
					ret.put("msg", "登录信息失效");
					
					GUCommon.cmnCallback("onPaySubscriptionResult", ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void MidasPayCallBack(APMidasResponse resp) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("flag", resp.getResultCode());
					ret.put("msg", resp.getResultMsg());
					ret.put("innerCode", resp.getResultInerCode());
					ret.put("realSaveNum", resp.getRealSaveNum());
					ret.put("payChannel", resp.getPayChannel());
					ret.put("payState", resp.getPayState());
					ret.put("provideState", resp.getProvideState());
					ret.put("extendInfo", resp.getExtendInfo());
					ret.put("reserve1", resp.getPayReserve1());
					ret.put("reserve2", resp.getPayReserve2());
					ret.put("reserve3", resp.getPayReserve3());
					ret.put("pf", req.pf);
					ret.put("pfKey", req.pfKey);
					
					GUCommon.cmnCallback("onPaySubscriptionResult", ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public boolean onLogin(ModuleHelper helper) {
		init();
		return true;
	}
	
	@Override
	public boolean isValid() {
		return true;
	}
	
	@Override
	public void tick() {
		
	}
	
	@Override
	public void onPause() {
		
	}
	
	@Override
	public void onResume() {
		
	}

}
