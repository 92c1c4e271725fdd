/*
 * Groups here exist only in this app's preferences, so joining, reminding and messaging change
 * nothing outside the device. The service creates and binds real chat groups on its servers, where
 * other members of the union see them.
 */
package com.tencent.gcloud.msdk.api.group;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.tools.IT;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the service's guild groups. The groups bound to unions are kept in the app's
 * preferences by union id ({"groupID", "groupName", "extraJson"}). Every request needs a login and
 * is answered through the observer: create 311 (group id "channel-zone-union"), bind 312, list
 * 313, state 314, join 315, unbind 316, remind the leader 317, message 318, relation 319. A
 * created or bound group is listed and reported bound until it is unbound.
 */
public class MSDKGroup {
    public static final int CREATE = 311;
    public static final int BIND = 312;
    public static final int LIST = 313;
    public static final int STATE = 314;
    public static final int JOIN = 315;
    public static final int UNBIND = 316;
    public static final int REMIND = 317;
    public static final int SEND_MESSAGE = 318;
    public static final int RELATION = 319;

    private static MSDKGroupObserver observer;

    private interface Job {
        MSDKGroupRet run(MSDKLoginRet login, JSONObject groups) throws JSONException;
    }

    public static void setGroupObserver(MSDKGroupObserver groupObserver) {
        observer = groupObserver;
    }

    public static void createGroup(final String unionID, final String unionName, String roleName, final String zoneID, String roleID, final String extraJson) {
        answer(CREATE, (login, groups) -> groups.has(unionID)
                ? new MSDKGroupRet(CREATE, MSDKRet.INVALID_ARGUMENT, "union already has a group")
                : keep(CREATE, groups, unionID, login.channel + "-" + zoneID + "-" + unionID, unionName.isEmpty() ? unionID : unionName, extraJson));
    }

    public static void bindGroup(final String unionID, String zoneID, String roleID, final String groupID, final String groupName, final String extraJson) {
        answer(BIND, (login, groups) -> keep(BIND, groups, unionID, groupID, groupName, extraJson));
    }

    public static void getGroupList() {
        answer(LIST, (login, groups) -> {
            MSDKGroupRet ret = new MSDKGroupRet(LIST, MSDKRet.SUCCESS, groups.length() + " groups");
            for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
                MSDKGroupInfo info = new MSDKGroupInfo();
                IT.fill(info, groups.getJSONObject(it.next()));
                ret.groupInfo.add(info);
            }
            return ret;
        });
    }

    public static void getGroupState(final String unionID, String zoneID, String extraJson) {
        answer(STATE, (login, groups) -> {
            JSONObject group = groups.optJSONObject(unionID);
            MSDKGroupRet ret = found(STATE, group, group != null ? "bound" : "not bound");
            ret.status = group != null ? 1 : 0;
            return ret;
        });
    }

    public static void joinGroup(final String unionID, String zoneID, String roleID, final String groupID, String extraJson) {
        answer(JOIN, (login, groups) -> {
            JSONObject group = groups.optJSONObject(unionID);
            if (group == null || !(groupID.isEmpty() || groupID.equals(group.getString("groupID")))) {
                return new MSDKGroupRet(JOIN, MSDKRet.NOT_FOUND, "no such group");
            }
            return found(JOIN, group, "joined");
        });
    }

    public static void unbindGroup(final String unionID, String unionName, String zoneID, String roleID, String extraJson) {
        answer(UNBIND, (login, groups) -> {
            JSONObject group = (JSONObject) groups.remove(unionID);
            if (group == null) {
                return new MSDKGroupRet(UNBIND, MSDKRet.NOT_FOUND, "union has no group");
            }
            save(groups);
            return found(UNBIND, group, "unbound");
        });
    }

    public static void remindToBindGroup(final String unionID, String zoneID, String roleID, String roleName, final String leaderOpenID, String leaderRoleID, String extraJson) {
        answer(REMIND, (login, groups) -> groups.has(unionID)
                ? new MSDKGroupRet(REMIND, MSDKRet.INVALID_ARGUMENT, "union already has a group")
                : new MSDKGroupRet(REMIND, MSDKRet.SUCCESS, "reminded " + leaderOpenID));
    }

    public static void sendGroupMessage(MSDKGroupMessage message, final String groupOrUnionID) {
        // Nothing is posted to any group; the answer only says whether a stored group matches the
        // id, first by union id and then by group id.
        answer(SEND_MESSAGE, (login, groups) -> {
            JSONObject group = find(groups, groupOrUnionID);
            return group == null ? new MSDKGroupRet(SEND_MESSAGE, MSDKRet.NOT_FOUND, "no such group")
                    : found(SEND_MESSAGE, group, "sent");
        });
    }

    public static void getGroupRelation(final String groupOrUnionID, String extraJson) {
        answer(RELATION, (login, groups) -> {
            JSONObject group = find(groups, groupOrUnionID);
            MSDKGroupRet ret = found(RELATION, group, group != null ? "member" : "not a member");
            ret.status = group != null ? 1 : 0;
            return ret;
        });
    }

    private static void answer(final int methodNameID, final Job job) {
        MSDKPlatform.post(() -> {
            MSDKLoginRet login = MSDKLogin.getLoginRet();
            MSDKGroupRet ret;
            try {
                // The groups are read from one preferences key for the whole device, whatever
                // account is logged in. A group bound under one login therefore still shows after
                // another account logs in, unlike the service, which keeps groups per union on its
                // servers.
                ret = login == null ? new MSDKGroupRet(methodNameID, MSDKRet.NEED_LOGIN, "not logged in")
                        : job.run(login, new JSONObject(MSDKPlatform.prefs().getString("groups", "{}")));
            } catch (JSONException e) {
                ret = new MSDKGroupRet(methodNameID, MSDKRet.UNAVAILABLE, e.toString());
            }
            if (observer != null) {
                observer.onLoadGroupData(ret);
            }
        });
    }

    private static MSDKGroupRet keep(int methodNameID, JSONObject groups, String unionID, String groupID, String groupName, String extraJson) throws JSONException {
        JSONObject group = new JSONObject().put("groupID", groupID).put("groupName", groupName).put("extraJson", extraJson);
        groups.put(unionID, group);
        save(groups);
        return found(methodNameID, group, "bound");
    }

    /** A success carrying the group's fields when there is a group. */
    private static MSDKGroupRet found(int methodNameID, JSONObject group, String retMsg) {
        MSDKGroupRet ret = new MSDKGroupRet(methodNameID, MSDKRet.SUCCESS, retMsg);
        if (group != null) {
            IT.fill(ret, group);
            ret.groupOpenID = IT.md5(ret.groupID);
        }
        return ret;
    }

    private static JSONObject find(JSONObject groups, String groupOrUnionID) throws JSONException {
        for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
            String unionID = it.next();
            if (unionID.equals(groupOrUnionID) || groups.getJSONObject(unionID).getString("groupID").equals(groupOrUnionID)) {
                return groups.getJSONObject(unionID);
            }
        }
        return null;
    }

    private static void save(JSONObject groups) {
        MSDKPlatform.prefs().edit().putString("groups", groups.toString()).apply();
    }
}
