// Stand-in for the billing service's goods request.
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
	public int mallType;
	public int tokenType;
	public String prodcutId = "";
	public String goodsTokenUrl = "";
}
