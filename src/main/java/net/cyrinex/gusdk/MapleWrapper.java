/*
 * Builds a JSON tree of categories, leaves and roles for a directory query and hands it to a
 * callback. queryTree checks its parameters, resets the node map and starts a native query, whose
 * return value becomes the module's validity. addCategory, addLeaf and addRole then link nodes by
 * id through the shared static map. finishTree sends the root under "onTDirQueryTree" and clears
 * the shared state. tick drives the native side by polling on each call.
 */
package net.cyrinex.gusdk;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MapleWrapper implements GCloudModule {
    /**
     * Set by onLogin; queryTree uses it only when params lack "openId", while queryLeaf always
     * uses it.
     */
    static String openId;
    /**
     * Root of the tree, assigned when addCategory receives parentId -1.
     */
    static JSONObject result;
    // Nodes of the tree being built, keyed by node id
    static HashMap<Integer, JSONObject> id2Node;
    /**
     * Returned by isValid; set from the native query's return value and cleared by finishTree.
     */
    static boolean valid;

    public void queryTree(JSONObject params) {
        // id2Node is only allocated here, so the add methods need a queryTree call first;
        // finishTree sets it back to null.
        id2Node = new HashMap<>();
        String url = params.optString("url", null);
        int treeId = params.optInt("treeId", -1);
        // This local shadows the static field, falling back to the logged-in id when "openId" is
        // absent.
        String openId = params.optString("openId", MapleWrapper.openId);
        int tdirType = params.optInt("tdirType", GCloudWrapper.connectorType);
        if (url == null) {
            url = GUCommon.getConfig("TDirAddr");
        }
        // Missing or non-positive ids fail here, e.g. a treeId of 0 or the default -1 sends error
        // code -2 and starts no query.
        if (openId != null && url != null && treeId > 0) {
            valid = queryTree(openId, url, treeId, tdirType);
        } else {
            Utility.cmnCallback("onTDirQueryTree", -2, "参数错误");
        }
    }

    public void queryLeaf(JSONObject params) {
        String url = params.optString("url", null);
        int treeId = params.optInt("treeId", -1);
        int leafId = params.optInt("leafId", -1);
        if (url == null) {
            url = GUCommon.getConfig("TDirAddr");
        }
        // Unlike queryTree, the id always comes from onLogin and id2Node is not reset.
        if (openId != null && url != null && treeId > 0 && leafId > 0) {
            valid = queryLeaf(openId, url, treeId, leafId);
        } else {
            Utility.cmnCallback("onTDirQueryLeaf", -2, "参数错误");
        }
    }

    public static void addCategory(int id, int parentId, String name, int tag, int attr1, int attr2, String userData) {
        try {
            // Nodes are fetched or created by id, so a child can arrive before its parent: an
            // earlier addLeaf(7, 3, ...) leaves a placeholder for 3 that this call then fills in.
            JSONObject category = id2Node.get(id);
            if (category == null) {
                category = new JSONObject();
                category.put("leaves", new JSONArray());
                category.put("id", id);
                id2Node.put(id, category);
            }
            // A parentId of -1 marks the root; any other parent is created on demand and gets this
            // node appended to its "leaves".
            if (parentId != -1) {
                JSONObject parent = id2Node.get(parentId);
                if (parent == null) {
                    parent = new JSONObject();
                    parent.put("leaves", new JSONArray());
                    parent.put("id", parentId);
                    id2Node.put(parentId, parent);
                }
                JSONArray leaves = parent.optJSONArray("leaves");
                if (leaves != null) {
                    leaves.put(category);
                }
            } else {
                result = category;
            }
            // Attributes are written after linking, so they also complete a placeholder made
            // earlier by a child.
            category.put("name", name);
            category.put("tag", tag);
            category.put("attr1", attr1);
            category.put("attr2", attr2);
            category.put("userData", userData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void addLeaf(int id, int parentId, String name, int tag, int attr1, int attr2, String userData, int flag, String url) {
        try {
            JSONObject leaf = id2Node.get(id);
            if (leaf == null) {
                leaf = new JSONObject();
                // Leaves hold a "roles" array instead of "leaves", which addRole appends to.
                leaf.put("roles", new JSONArray());
                leaf.put("id", id);
                id2Node.put(id, leaf);
            }
            leaf.put("name", name);
            leaf.put("tag", tag);
            leaf.put("attr1", attr1);
            leaf.put("attr2", attr2);
            leaf.put("userData", userData);
            leaf.put("flag", flag);
            leaf.put("url", url);

            // The parent category may not exist yet, so a placeholder with only "id" and "leaves"
            // is created.
            JSONObject category = id2Node.get(parentId);
            if (category == null) {
                category = new JSONObject();
                category.put("leaves", new JSONArray());
                category.put("id", parentId);
                id2Node.put(parentId, category);
            }
            JSONArray leaves = category.optJSONArray("leaves");
            if (leaves != null) {
                leaves.put(leaf);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void addRole(int id, String openId, long lastLoginTime, long roleId, int level, String name, String userData) {
        try {
            // Here id is the leaf id; a missing leaf becomes a placeholder that a later addLeaf
            // fills in.
            JSONObject leaf = id2Node.get(id);
            if (leaf == null) {
                leaf = new JSONObject();
                leaf.put("roles", new JSONArray());
                leaf.put("id", id);
                id2Node.put(id, leaf);
            }
            JSONObject role = new JSONObject();
            role.put("openId", openId);
            // Longs are stored as decimal strings, e.g. roleId 1234567890123 becomes
            // "1234567890123".
            role.put("lastLoginTime", String.valueOf(lastLoginTime));
            role.put("roleId", String.valueOf(roleId));
            role.put("level", level);
            role.put("name", name);
            role.put("userData", userData);
            JSONArray roles = leaf.optJSONArray("roles");
            if (roles != null) {
                roles.put(role);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void finishTree() {
        // Validity is cleared before building the reply; if put throws, result and id2Node are
        // kept.
        valid = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("flag", 0);
            jsonObject.put("result", result);
            GUCommon.cmnCallback("onTDirQueryTree", jsonObject);
            result = null;
            // Clearing the state means the next tree starts empty after a new queryTree.
            id2Node = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public MapleWrapper() {
        // Every instance triggers the native init.
        init();
    }

    @Override
    public void tick() {
        pollCallback();
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean onLogin(ModuleHelper helper) {
        // Saves the id used by later queries; login always succeeds here.
        openId = helper.openId;
        return true;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    static native void init();
    static native boolean queryTree(String openId, String url, int treeId, int tdirType);
    static native boolean queryLeaf(String openId, String url, int treeId, int leafId);
    static native void pollCallback();
}
