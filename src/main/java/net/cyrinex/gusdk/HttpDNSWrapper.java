/*
 * Resolves host names through an HttpDnsService that is created and initialised at construction,
 * and reports each answer as an onHttpDNSResult event through GUCommon.cmnCallback. Both lookups
 * parse the service's answer the same way: a ';'-separated string with an IPv4 part and then an
 * IPv6 part, where "0" means none.
 */
package net.cyrinex.gusdk;

import com.tencent.gcloud.httpdns.HttpDnsService;
import com.tencent.gcloud.httpdns.IHttpDnsService;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDNSWrapper implements GCloudModule {

    IHttpDnsService service;

    /**
     * Initialises the service with the main activity, the QQAppId config value, false and 2000
     * before any lookup can run.
     */
    public HttpDNSWrapper() {
        service = new HttpDnsService();
        service.init(GUCommon.getMainActivity(),GUCommon.getConfig("QQAppId"), false, 2000);
    }

    /**
     * A null answer is replaced with "0;0", which sets neither ipv4 nor ipv6 but still sends
     * addrs. For example, an answer whose second part is "0" sends only ipv4 plus addrs. A missing
     * name sends nothing.
     */
    public void getAddrByName(JSONObject info) {
        String host = info.optString("name", null);

        if (host != null) {

            String ipsStr = service.getAddrByName(host);
            if(ipsStr == null){
                ipsStr = "0;0";
            }
            String ips[] = ipsStr.split(";");
            try {
                JSONObject result = new JSONObject();
                if(!ips[0].equals("0")){
                    result.put("ipv4", ips[0]);
                }
                if(!ips[1].equals("0")){
                    result.put("ipv6", ips[1]);
                }
                result.put("addrs", ipsStr);
                GUCommon.cmnCallback("onHttpDNSResult", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Works like getAddrByName but passes netChannel, which may be null, to the channel-aware
     * lookup.
     */
    public void getAddrByNameInChannel(JSONObject info){
        String host = info.optString("name",null);
        String netChannel = info.optString("netChannel", null);

        if(host != null){
            String addrStr = service.getAddrByName(host, netChannel);

            if(addrStr == null){
                addrStr = "0;0";
            }
            String ips[] = addrStr.split(";");

            try {
                JSONObject result = new JSONObject();
                if(!ips[0].equals("0")){
                    result.put("ipv4", ips[0]);
                }
                if(!ips[1].equals("0")){
                    result.put("ipv6", ips[1]);
                }
                result.put("addrs", addrStr);
                GUCommon.cmnCallback("onHttpDNSResult", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public boolean isValid() {return true;}
    @Override
    public void tick() {return;}
    @Override
    public void onPause() {return;}
    @Override
    public void onResume() {return;}
    /**
     * Passes the login openId to the service and always reports success; isValid likewise always
     * returns true.
     */
    @Override
    public boolean onLogin(ModuleHelper helper) {
        service.setOpenId(helper.openId);
        return true;
    }
}
