/*
 * Native stand-in for the game's plug-in over the GCloud engine: GCloudWrapper's start-up and
 * queue, MSDKWrapper's sensitive-info switches and GRobotWrapper's robot UI requests.
 *
 * Queue: initQueue keeps the request, joinQueue(zoneId) joins it and update() answers, one step
 * per call. A zone id that is not a decimal number is refused: the next update gives
 * onQueueFinished(1, null). An accepted join starts at place zoneId % 5; each update reports
 * onQueueStatus(place, place) (the estimate is one second a place) and moves one place on; the
 * update that reports place 0 also gives onQueueFinished(0, "<appId>.<openId>.<zoneId>").
 * _exitQueue drops the join, deInitQueue drops the request.
 */
#include "stub.h"

#include <stdlib.h>
#include <string.h>

static struct
{
	long long gameId;
	char gameKey[256];
	int logLevel;
} core;

enum { Q_NONE, Q_REFUSED, Q_WAITING };

static struct
{
	int inited;
	int state;
	int place;
	int platId;
	char url[512], appId[128], openId[256], key[512], zone[64];
} q;

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_GCloudWrapper_initGCloud(JNIEnv *env, jobject thiz, jlong gameId, jstring gameKey, jint logLevel)
{
	core.gameId = gameId;
	stub_str(env, gameKey, core.gameKey, sizeof(core.gameKey));
	core.logLevel = logLevel;
	memset(&q, 0, sizeof(q));
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_GCloudWrapper_initQueue(JNIEnv *env, jobject thiz, jstring url, jstring appId, jstring openId, jstring key, jint platId)
{
	memset(&q, 0, sizeof(q));
	q.inited = 1;
	stub_str(env, url, q.url, sizeof(q.url));
	stub_str(env, appId, q.appId, sizeof(q.appId));
	stub_str(env, openId, q.openId, sizeof(q.openId));
	stub_str(env, key, q.key, sizeof(q.key));
	q.platId = platId;
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_GCloudWrapper_joinQueue(JNIEnv *env, jobject thiz, jstring zoneId)
{
	if (!q.inited)
		return;
	stub_str(env, zoneId, q.zone, sizeof(q.zone));
	size_t n = strlen(q.zone);
	if (n == 0 || n > 9 || strspn(q.zone, "0123456789") != n)
	{
		q.state = Q_REFUSED;
		return;
	}
	q.state = Q_WAITING;
	q.place = atoi(q.zone) % 5;
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_GCloudWrapper__1exitQueue(JNIEnv *env, jobject thiz)
{
	q.state = Q_NONE;
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_GCloudWrapper_deInitQueue(JNIEnv *env, jobject thiz)
{
	memset(&q, 0, sizeof(q));
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_GCloudWrapper_update(JNIEnv *env, jobject thiz)
{
	jclass c = (*env)->GetObjectClass(env, thiz);
	jmethodID finished = (*env)->GetMethodID(env, c, "onQueueFinished", "(ILjava/lang/String;)V");
	if (q.state == Q_REFUSED)
	{
		/* The wrapper may join again from inside this callback, so the state is settled first. */
		q.state = Q_NONE;
		(*env)->CallVoidMethod(env, thiz, finished, 1, NULL);
	}
	else if (q.state == Q_WAITING)
	{
		(*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, c, "onQueueStatus", "(II)V"), q.place, q.place);
		if (q.place-- == 0)
		{
			char token[512];
			snprintf(token, sizeof(token), "%s.%s.%s", q.appId, q.openId, q.zone);
			q.state = Q_NONE;
			(*env)->CallVoidMethod(env, thiz, finished, 0, (*env)->NewStringUTF(env, token));
		}
	}
}

/*
 * MSDK: sensitive info is kept only while collecting it is allowed. The switch is handed on to
 * the service's consent (MSDKSensitive), which its location jobs ask.
 */
static int couldCollect;
static char sensitiveInfo[4096];

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_MSDKWrapper_SetCouldCollectSensitiveInfo(JNIEnv *env, jclass cls, jboolean could)
{
	couldCollect = could;
	if (!could)
		sensitiveInfo[0] = 0;
	jclass c = (*env)->FindClass(env, "com/tencent/gcloud/msdk/api/sensitive/MSDKSensitive");
	if (c == NULL)
		return;
	(*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "setCouldCollectSensitiveInfo", "(Z)V"), could);
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_MSDKWrapper_SetSensitiveInfo(JNIEnv *env, jclass cls, jstring json)
{
	if (couldCollect)
		stub_str(env, json, sensitiveInfo, sizeof(sensitiveInfo));
}

/* GRobot: each request is handed to the robot engine's Java side (JNIManager), which shows it. */
static void grobot(JNIEnv *env, const char *name, jstring params, jint engineType)
{
	jclass c = (*env)->FindClass(env, "com/tencent/grobot/jni/JNIManager");
	if (c == NULL)
		return;
	jobject m = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "getsInstance", "()Lcom/tencent/grobot/jni/JNIManager;"));
	jmethodID r = (*env)->GetMethodID(env, c, "onNativeRequest", "(Ljava/lang/String;Ljava/lang/String;I)V");
	(*env)->CallVoidMethod(env, m, r, (*env)->NewStringUTF(env, name), params, engineType);
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_GRobotWrapper_initGRobot(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_GRobotWrapper_showGRobot(JNIEnv *env, jclass cls, jstring params, jint engineType)
{
	grobot(env, "showGRobot", params, engineType);
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_GRobotWrapper_closeNativeBrowser(JNIEnv *env, jclass cls, jstring params)
{
	grobot(env, "closeNativeBrowser", params, 0);
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_GRobotWrapper_openNativeBrowser(JNIEnv *env, jclass cls, jstring params, jint engineType)
{
	grobot(env, "openNativeBrowser", params, engineType);
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_GRobotWrapper_closeGRobot(JNIEnv *env, jobject thiz)
{
	grobot(env, "closeGRobot", NULL, 0);
}
