// Stand-in for the billing service's request: what every pay or net request carries.
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
	public String offerId = "";
	public String openId = "";
	public String openKey = "";
	public String sessionId = "";
	public String sessionType = "";
	public String pf = "";
	public String pfKey = "";
	public String zoneId = "1";
	public String acctType = "common";
	public String saveValue = "";
	public boolean isCanChange = true;
	public int resId;
	public int gameLogo;
	public String reserv = "";
	public final ExtendInfo extendInfo = new ExtendInfo();
	public final MPInfo mpInfo = new MPInfo();

	public static class ExtendInfo {
		public String unit = "";
		public boolean isShowNum = true;
		public boolean isShowListOtherNum = true;
	}

	public static class MPInfo {
		public String payChannel = "";
		public String discountType = "";
		public String discountUrl = "";
		public String extras = "";
	}
}
