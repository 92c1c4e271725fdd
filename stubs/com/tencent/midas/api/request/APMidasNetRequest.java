// Stand-in for the billing service's net request: a query of the mall or of its marketing info.
package com.tencent.midas.api.request;

public class APMidasNetRequest extends APMidasBaseRequest {
	/** The mall's query. */
	public static final String NET_REQ_MP = "mp";
	public String reqType = "";
	private String drmInfo = "";

	public void setDrmInfo(String drmInfo) {
		this.drmInfo = drmInfo;
	}

	public String getDrmInfo() {
		return drmInfo;
	}
}
