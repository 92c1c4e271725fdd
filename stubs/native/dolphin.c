/*
 * Native stand-in for the update engine behind DolphinWrapper. Answers come from pollCallback.
 *
 * Stage 1, version check: GET <targetUrl>?type=<updateType>&channel=<channelId>&appVer=<appVer>
 * &resVer=<resVer>. A server that can't be reached gives onError(1, -1), a status other than 200
 * gives onError(1, status). Otherwise the server offers the version in its "X-Version" header
 * (a.b.c.d; none offers the app's own) with "X-Description" as its description, and the body is
 * that version's APK. onVersionInfo reports it: needUpdate (and isAppUpdating) when it is newer
 * than appVer, isForced when its major number is higher, totalSize from Content-Length, a normal
 * (not audit, not gray) version. Without an update the job ends there.
 * Stage 2, download: after Continue the APK is written to <path>/<version>.apk (path is made
 * when missing), up to 64 KiB a poll with onProgress(2, totalSize, nowSize) after each, then
 * onApkDownloaded(file). A file that can't be written gives onError(2, -2), a body cut short
 * onError(2, -4). cancel drops the download (and its file) with onError(stage, -3); end drops
 * it silently.
 */
#include "stub.h"

#include <string.h>
#include <sys/stat.h>

enum { D_IDLE, D_CHECK, D_WAIT, D_DOWNLOAD, D_ERROR };

static struct
{
	int state;
	int stage, code;  /* the error D_ERROR reports */
	char url[2048];
	char appVer[64];
	char path[1024];
	char ver[64];
	stub_dl dl;
} d = {.dl = {.fd = -1}};

static void parseVersion(const char *s, int v[4])
{
	memset(v, 0, 4 * sizeof(int));
	sscanf(s, "%d.%d.%d.%d", &v[0], &v[1], &v[2], &v[3]);
}

static void reset(void)
{
	stub_dl_close(&d.dl, 1);
	d.state = D_IDLE;
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_DolphinWrapper_init(JNIEnv *env, jclass cls)
{
	reset();
}

JNIEXPORT jboolean JNICALL Java_net_cyrinex_gusdk_DolphinWrapper_startUpdate(JNIEnv *env, jclass cls, jint updateType, jstring apk,
		jstring targetUrl, jint channelId, jstring path, jstring appVer, jstring resVer, jint connectorType,
		jstring openId, jstring zoneId, jstring preDownPath)
{
	char url[1024], res[64];
	reset();
	stub_str(env, targetUrl, url, sizeof(url));
	stub_str(env, appVer, d.appVer, sizeof(d.appVer));
	stub_str(env, resVer, res, sizeof(res));
	stub_str(env, path, d.path, sizeof(d.path));
	snprintf(d.url, sizeof(d.url), "%s%ctype=%d&channel=%d&appVer=%s&resVer=%s", url, strchr(url, '?') ? '&' : '?',
			updateType, channelId, d.appVer, res);
	d.state = D_CHECK;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_DolphinWrapper_Continue(JNIEnv *env, jclass cls)
{
	if (d.state != D_WAIT)
		return;
	mkdir(d.path, 0777);
	snprintf(d.dl.path, sizeof(d.dl.path), "%s/%s.apk", d.path, d.ver);
	d.state = D_DOWNLOAD;
	if (stub_dl_open(&d.dl) != 0)
	{
		reset();
		d.state = D_ERROR;
		d.stage = 2;
		d.code = -2;
	}
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_DolphinWrapper_cancel(JNIEnv *env, jclass cls)
{
	if (d.state == D_CHECK || d.state == D_WAIT || d.state == D_DOWNLOAD)
	{
		d.stage = d.state == D_DOWNLOAD ? 2 : 1;
		reset();
		d.state = D_ERROR;
		d.code = -3;
	}
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_DolphinWrapper_end(JNIEnv *env, jclass cls)
{
	reset();
}

static void error(JNIEnv *env, jclass cls, int stage, int code)
{
	reset();
	(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "onError", "(II)V"), stage, code);
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_DolphinWrapper_pollCallback(JNIEnv *env, jclass cls)
{
	if (d.state == D_ERROR)
	{
		error(env, cls, d.stage, d.code);
	}
	else if (d.state == D_CHECK)
	{
		int status = stub_http_get(d.url, &d.dl), v[4], a[4];
		if (status != 200)
		{
			error(env, cls, 1, status < 0 ? -1 : status);
			return;
		}
		char desc[512];
		if (!stub_http_header(&d.dl, "X-Version", d.ver, sizeof(d.ver)))
			snprintf(d.ver, sizeof(d.ver), "%s", d.appVer);
		stub_http_header(&d.dl, "X-Description", desc, sizeof(desc));
		parseVersion(d.ver, v);
		parseVersion(d.appVer, a);
		int newer = 0;
		for (int i = 0; i < 4; i++)
			if (v[i] != a[i])
			{
				newer = v[i] > a[i];
				break;
			}
		long long total = d.dl.total;
		if (newer)
			d.state = D_WAIT;
		else
			reset();
		(*env)->CallStaticVoidMethod(env, cls,
				(*env)->GetStaticMethodID(env, cls, "onVersionInfo", "(ZZZIIIIJLjava/lang/String;Ljava/lang/String;ZZZ)V"),
				(jboolean)newer, (jboolean)newer, (jboolean)(v[0] > a[0]), v[0], v[1], v[2], v[3], (jlong)(newer ? total : 0),
				(*env)->NewStringUTF(env, desc), (*env)->NewStringUTF(env, ""), JNI_FALSE, JNI_FALSE, JNI_TRUE);
	}
	else if (d.state == D_DOWNLOAD)
	{
		int r = stub_dl_step(&d.dl, 64 * 1024);
		if (r < 0)
		{
			error(env, cls, 2, -4);
			return;
		}
		(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "onProgress", "(IJJ)V"), 2,
				(jlong)(d.dl.total < 0 ? d.dl.now : d.dl.total), (jlong)d.dl.now);
		if (r == 0)
		{
			jstring file = (*env)->NewStringUTF(env, d.dl.path);
			stub_dl_close(&d.dl, 0);
			d.state = D_IDLE;
			(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "onApkDownloaded", "(Ljava/lang/String;)V"), file);
		}
	}
}
