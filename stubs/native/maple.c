/*
 * Native stand-in for the directory service behind MapleWrapper. queryTree answers on the next
 * pollCallback with the tree built from its tree id and open id, then finishTree:
 * - the root category <treeId> ("tree<treeId>", parent -1);
 * - treeId % 3 + 1 categories k = 1.. with id treeId*10+k, named "zone<k>", tag k;
 * - two leaves l = 1, 2 in each, with id categoryId*10+l, named "server<id>", tag l, flag 0 and
 *   url "<url>/<id>";
 * - one role of openId on each category's first leaf: roleId = the leaf id, level k, named
 *   "<openId>@<leaf id>", lastLoginTime 0.
 * Leaf queries are not offered: queryLeaf answers false.
 */
#include "stub.h"

static struct
{
	int pending;
	int treeId;
	char openId[256];
	char url[512];
} m;

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_MapleWrapper_init(JNIEnv *env, jclass cls)
{
	m.pending = 0;
}

JNIEXPORT jboolean JNICALL Java_net_cyrinex_gusdk_MapleWrapper_queryTree(JNIEnv *env, jclass cls, jstring openId, jstring url, jint treeId, jint tdirType)
{
	stub_str(env, openId, m.openId, sizeof(m.openId));
	stub_str(env, url, m.url, sizeof(m.url));
	m.treeId = treeId;
	m.pending = 1;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_net_cyrinex_gusdk_MapleWrapper_queryLeaf(JNIEnv *env, jclass cls, jstring openId, jstring url, jint treeId, jint leafId)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_MapleWrapper_pollCallback(JNIEnv *env, jclass cls)
{
	if (!m.pending)
		return;
	m.pending = 0;
	jmethodID category = (*env)->GetStaticMethodID(env, cls, "addCategory", "(IILjava/lang/String;IIILjava/lang/String;)V");
	jmethodID leaf = (*env)->GetStaticMethodID(env, cls, "addLeaf", "(IILjava/lang/String;IIILjava/lang/String;ILjava/lang/String;)V");
	jmethodID role = (*env)->GetStaticMethodID(env, cls, "addRole", "(ILjava/lang/String;JJILjava/lang/String;Ljava/lang/String;)V");
	jstring empty = (*env)->NewStringUTF(env, "");
	char name[600], url[600];

	snprintf(name, sizeof(name), "tree%d", m.treeId);
	(*env)->CallStaticVoidMethod(env, cls, category, m.treeId, -1, (*env)->NewStringUTF(env, name), 0, 0, 0, empty);
	for (int k = 1; k <= m.treeId % 3 + 1; k++)
	{
		int cid = m.treeId * 10 + k;
		snprintf(name, sizeof(name), "zone%d", k);
		(*env)->CallStaticVoidMethod(env, cls, category, cid, m.treeId, (*env)->NewStringUTF(env, name), k, 0, 0, empty);
		for (int l = 1; l <= 2; l++)
		{
			int lid = cid * 10 + l;
			snprintf(name, sizeof(name), "server%d", lid);
			snprintf(url, sizeof(url), "%s/%d", m.url, lid);
			(*env)->CallStaticVoidMethod(env, cls, leaf, lid, cid, (*env)->NewStringUTF(env, name), l, 0, 0, empty, 0, (*env)->NewStringUTF(env, url));
		}
		snprintf(name, sizeof(name), "%s@%d", m.openId, cid * 10 + 1);
		(*env)->CallStaticVoidMethod(env, cls, role, cid * 10 + 1, (*env)->NewStringUTF(env, m.openId), (jlong)0, (jlong)(cid * 10 + 1), k,
				(*env)->NewStringUTF(env, name), empty);
	}
	(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "finishTree", "()V"));
}
