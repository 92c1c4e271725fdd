package com.tencent.gcloud.msdk.api.push;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.IT;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's push. Registrations are kept by channel in the app's preferences
 * ({"account", "token", "tags"}; the token is the MD5 of "package:channel"). Each request is
 * answered through onPushOptNotify with extraJson naming the channel: register 511, unregister
 * 512, set tag 513, delete tag 514 (these three need a registration), add a local notification
 * 515, clear a channel's local notifications 516. A local notification is delivered as 519 when
 * its minute comes (at once when it has passed) unless cleared first.
 */
public class MSDKPush {
    public static final int REGISTER = 511;
    public static final int UNREGISTER = 512;
    public static final int SET_TAG = 513;
    public static final int DELETE_TAG = 514;
    public static final int ADD_LOCAL_NOTIFICATION = 515;
    public static final int CLEAR_LOCAL_NOTIFICATIONS = 516;
    public static final int NOTIFICATION = 519;

    private static MSDKPushObserver observer;
    private static final List<Local> pending = new ArrayList<>();

    private interface Job {
        MSDKRet run(JSONObject registrations, JSONObject extra) throws JSONException;
    }

    private static class Local implements Runnable {
        final String channel;
        final MSDKLocalNotification notification;

        Local(String channel, MSDKLocalNotification notification) {
            this.channel = channel;
            this.notification = notification;
        }

        @Override
        public void run() {
            if (pending.remove(this) && observer != null) {
                MSDKPushRet ret = new MSDKPushRet(NOTIFICATION, MSDKRet.SUCCESS, "local notification");
                ret.type = notification.type;
                ret.notification = IT.toJSON(notification).toString();
                ret.extraJson = "{\"channel\":" + JSONObject.quote(channel) + "}";
                observer.onPushRetNotify(ret);
            }
        }
    }

    public static void setPushObserver(MSDKPushObserver pushObserver) {
        observer = pushObserver;
    }

    public static void registerPush(String channel, final String account) {
        answer(REGISTER, channel, (registrations, extra) -> {
            JSONObject reg = registrations.optJSONObject(channel);
            extra.put("account", account).put("token", IT.md5(MSDKPlatform.getActivity().getPackageName() + ":" + channel));
            registrations.put(channel, new JSONObject(extra.toString()).put("tags", reg != null ? reg.getJSONArray("tags") : new JSONArray()));
            return saved(REGISTER, registrations, "registered");
        });
    }

    public static void unregisterPush(String channel) {
        answer(UNREGISTER, channel, (registrations, extra) -> registrations.remove(channel) == null
                ? notRegistered(UNREGISTER) : saved(UNREGISTER, registrations, "unregistered"));
    }

    public static void setTag(String channel, final String tag) {
        answer(SET_TAG, channel, (registrations, extra) -> {
            JSONObject reg = registrations.optJSONObject(channel);
            if (reg == null) {
                return notRegistered(SET_TAG);
            }
            extra.put("tag", tag);
            if (!tags(reg).contains(tag)) {
                reg.getJSONArray("tags").put(tag);
            }
            return saved(SET_TAG, registrations, "tag set");
        });
    }

    public static void deleteTag(String channel, final String tag) {
        answer(DELETE_TAG, channel, (registrations, extra) -> {
            JSONObject reg = registrations.optJSONObject(channel);
            if (reg == null) {
                return notRegistered(DELETE_TAG);
            }
            extra.put("tag", tag);
            List<String> tags = tags(reg);
            if (!tags.remove(tag)) {
                return new MSDKRet(DELETE_TAG, MSDKRet.NOT_FOUND, "tag not set");
            }
            reg.put("tags", new JSONArray(tags));
            return saved(DELETE_TAG, registrations, "tag deleted");
        });
    }

    public static void addLocalNotification(final String channel, final MSDKLocalNotification notification) {
        answer(ADD_LOCAL_NOTIFICATION, channel, (registrations, extra) -> {
            Date at;
            try {
                at = new SimpleDateFormat("yyyyMMddHHmm").parse(notification.date + notification.hour + notification.min);
            } catch (ParseException e) {
                return new MSDKRet(ADD_LOCAL_NOTIFICATION, MSDKRet.INVALID_ARGUMENT, "bad date or time");
            }
            extra.put("fireTime", at.getTime() / 1000);
            Local local = new Local(channel, notification);
            pending.add(local);
            // The notification lives only as an in-memory delayed post that is answered through
            // onPushRetNotify, so nothing appears in the system notification bar, unlike the
            // public service, which shows a system notification.
            MSDKPlatform.postDelayed(local, Math.max(0, at.getTime() - System.currentTimeMillis()));
            return new MSDKRet(ADD_LOCAL_NOTIFICATION, MSDKRet.SUCCESS, "notification added");
        });
    }

    public static void clearLocalNotifications(String channel) {
        answer(CLEAR_LOCAL_NOTIFICATIONS, channel, (registrations, extra) -> {
            for (Local local : new ArrayList<>(pending)) {
                if (local.channel.equals(channel)) {
                    pending.remove(local);
                }
            }
            return new MSDKRet(CLEAR_LOCAL_NOTIFICATIONS, MSDKRet.SUCCESS, "notifications cleared");
        });
    }

    private static void answer(final int methodNameID, final String channel, final Job job) {
        MSDKPlatform.post(() -> {
            MSDKRet ret;
            try {
                JSONObject extra = new JSONObject().put("channel", channel);
                ret = job.run(new JSONObject(MSDKPlatform.prefs().getString("push", "{}")), extra);
                ret.extraJson = extra.toString();
            } catch (JSONException e) {
                ret = new MSDKRet(methodNameID, MSDKRet.UNAVAILABLE, e.toString());
            }
            if (observer != null) {
                observer.onPushOptNotify(ret);
            }
        });
    }

    private static MSDKRet saved(int methodNameID, JSONObject registrations, String retMsg) {
        MSDKPlatform.prefs().edit().putString("push", registrations.toString()).apply();
        return new MSDKRet(methodNameID, MSDKRet.SUCCESS, retMsg);
    }

    private static MSDKRet notRegistered(int methodNameID) {
        return new MSDKRet(methodNameID, MSDKRet.NOT_FOUND, "push channel not registered");
    }

    private static List<String> tags(JSONObject registration) throws JSONException {
        JSONArray array = registration.getJSONArray("tags");
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            tags.add(array.getString(i));
        }
        return tags;
    }
}
