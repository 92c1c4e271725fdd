package com.tencent.gcloud.msdk.api.lbs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's location jobs. GetLocation (711) reads Android's location service
 * (the newest last-known location, else one update of the first enabled provider); it needs a
 * location permission and MSDKSensitive's consent, and for a signed-in player it reports the
 * location to the service (kept by openID in the app's preferences). GetNearby (712) lists the
 * other players who reported one; ClearLocation (713) withdraws the player's own. GetIPInfo (714)
 * has no IP-location service here and answers from the device's locale and time zone.
 */
public class MSDKLBS {
    public static final int GET_LOCATION = 711;
    public static final int GET_NEARBY = 712;
    public static final int CLEAR_LOCATION = 713;
    public static final int GET_IP_INFO = 714;

    private static MSDKLBSObserver observer;

    public static void setLBSObserver(MSDKLBSObserver lbsObserver) {
        observer = lbsObserver;
    }

    public static void GetLocation() {
        MSDKPlatform.post(() -> {
            Activity activity = MSDKPlatform.getActivity();
            if (!MSDKSensitive.couldCollectSensitiveInfo()) {
                located(null, MSDKRet.NO_PERMISSION, "sensitive info collection is off");
                return;
            }
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                located(null, MSDKRet.NO_PERMISSION, "no location permission");
                return;
            }
            final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = manager.getProviders(true);
            Location best = null;
            for (String provider : providers) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                located(best, MSDKRet.SUCCESS, "last known location");
            } else if (providers.isEmpty()) {
                located(null, MSDKRet.UNAVAILABLE, "no location provider enabled");
            } else {
                manager.requestLocationUpdates(providers.get(0), 0, 0, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        manager.removeUpdates(this);
                        located(location, MSDKRet.SUCCESS, "location update");
                    }
                }, Looper.getMainLooper());
            }
        });
    }

    public static void GetNearby() {
        MSDKPlatform.post(() -> {
            MSDKLoginRet login = MSDKLogin.getLoginRet();
            MSDKLBSRelationRet ret = new MSDKLBSRelationRet(GET_NEARBY, MSDKRet.NEED_LOGIN, "not logged in");
            if (login != null) {
                try {
                    ret = nearby(login.openID);
                } catch (JSONException e) {
                    ret = new MSDKLBSRelationRet(GET_NEARBY, MSDKRet.UNAVAILABLE, e.toString());
                }
            }
            if (observer != null) {
                observer.onLBSRelationRetNotify(ret);
            }
        });
    }

    /**
     * Nearby players come only from the locations stored in this app's preferences, so only
     * accounts that reported on this install appear; the public service finds them on its servers,
     * across devices.
     */
    private static MSDKLBSRelationRet nearby(String selfOpenID) throws JSONException {
        JSONObject all = locations();
        JSONObject self = all.optJSONObject(selfOpenID);
        MSDKLBSRelationRet ret = new MSDKLBSRelationRet(GET_NEARBY, MSDKRet.SUCCESS, "");
        ret.isLost = self == null;
        List<JSONObject> people = new ArrayList<>();
        for (Iterator<String> it = all.keys(); self != null && it.hasNext(); ) {
            String openID = it.next();
            if (!openID.equals(selfOpenID)) {
                JSONObject p = all.getJSONObject(openID);
                float[] distance = new float[1];
                Location.distanceBetween(self.getDouble("latitude"), self.getDouble("longitude"),
                        p.getDouble("latitude"), p.getDouble("longitude"), distance);
                people.add(new JSONObject(p.toString()).put("openID", openID).put("distance", Math.round(distance[0])));
            }
        }
        Collections.sort(people, (a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
        for (JSONObject p : people) {
            ret.personInfo.put(p);
        }
        ret.retMsg = people.size() + " nearby";
        return ret;
    }

    public static void ClearLocation() {
        MSDKPlatform.post(() -> {
            MSDKLoginRet login = MSDKLogin.getLoginRet();
            MSDKRet ret = new MSDKRet(CLEAR_LOCATION, MSDKRet.NEED_LOGIN, "not logged in");
            if (login != null) {
                JSONObject all = locations();
                ret = all.remove(login.openID) == null ? new MSDKRet(CLEAR_LOCATION, MSDKRet.NOT_FOUND, "no location reported")
                        : new MSDKRet(CLEAR_LOCATION, MSDKRet.SUCCESS, "location cleared");
                MSDKPlatform.prefs().edit().putString("locations", all.toString()).apply();
            }
            if (observer != null) {
                observer.onLBSBaseRetNotify(ret);
            }
        });
    }

    public static void GetIPInfo() {
        MSDKPlatform.post(() -> {
            Locale locale = Locale.getDefault();
            String zone = TimeZone.getDefault().getID();
            MSDKLBSIPInfoRet ret = new MSDKLBSIPInfoRet(GET_IP_INFO, MSDKRet.SUCCESS, "from locale and time zone");
            ret.country = locale.getDisplayCountry(Locale.ENGLISH);
            ret.countryCode = locale.getCountry();
            ret.province = "";
            ret.provinceCode = "";
            ret.city = zone.substring(zone.lastIndexOf('/') + 1).replace('_', ' ');
            ret.cityCode = zone;
            ret.timestamp = System.currentTimeMillis() / 1000;
            ret.isByHeader = false;
            if (observer != null) {
                observer.onLBSIPInfoRetNotify(ret);
            }
        });
    }

    private static void located(Location location, int retCode, String retMsg) {
        MSDKLBSLocationRet ret = new MSDKLBSLocationRet(GET_LOCATION, retCode, retMsg);
        MSDKLoginRet login = MSDKLogin.getLoginRet();
        if (location != null) {
            ret.latitude = location.getLatitude();
            ret.longitude = location.getLongitude();
            if (login != null) {
                try {
                    JSONObject all = locations().put(login.openID, new JSONObject().put("userName", login.userName)
                            .put("latitude", ret.latitude).put("longitude", ret.longitude));
                    MSDKPlatform.prefs().edit().putString("locations", all.toString()).apply();
                } catch (JSONException e) {
                    MSDKLog.e("location not reported: " + e);
                }
            }
        }
        if (observer != null) {
            observer.onLBSLocationRetNotify(ret);
        }
    }

    private static JSONObject locations() {
        try {
            return new JSONObject(MSDKPlatform.prefs().getString("locations", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
