// Stand-in for the billing service's subscription request.
package com.tencent.midas.api.request;

public class APMidasSubscribeRequest extends APMidasBaseRequest {
	public String serviceCode = "";
	public String serviceName = "";
	public String remark = "";
	public String productId = "";
	public boolean autoPay;
}
