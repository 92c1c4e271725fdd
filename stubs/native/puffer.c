/*
 * Native stand-in for the resource download engine behind PufferWrapper.
 *
 * initPuffer(url, dir) makes dir when missing and answers whether it is a directory. A task (one
 * file, or a batch fetched one file after another) gets the next task id. Each pollCallback moves
 * every task on: a file is fetched with GET <url>/<file> into <dir>/<file>, up to 64 KiB a poll,
 * with onProgress(taskId, file, totalSize, nowSize) after each; after the last file
 * onTaskDone(taskId, 0). A task stops at its first failure with onTaskDone(taskId, code): -1 the
 * server can't be reached, the HTTP status when it is not 200, -2 the file can't be written, -4
 * the body was cut short; the unfinished file is removed. cancelTask and destroy stop tasks
 * without a report.
 */
#include "stub.h"

#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAX_TASKS 32

typedef struct
{
	int id;       /* 0 when the slot is free */
	int count;    /* files */
	int next;     /* the file being fetched */
	int started;  /* its request has been sent */
	char **files;
	stub_dl dl;
} task;

static struct
{
	int inited;
	int lastId;
	char url[1024];
	char dir[1024];
	task t[MAX_TASKS];
} p;

static void drop(task *t)
{
	if (t->started)
		stub_dl_close(&t->dl, 1);
	for (int i = 0; i < t->count; i++)
		free(t->files[i]);
	free(t->files);
	memset(t, 0, sizeof(*t));
}

static void destroy(void)
{
	for (int i = 0; i < MAX_TASKS; i++)
		if (p.t[i].id)
			drop(&p.t[i]);
	p.inited = 0;
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_PufferWrapper_init(JNIEnv *env, jclass cls)
{
	destroy();
}

JNIEXPORT jboolean JNICALL Java_net_cyrinex_gusdk_PufferWrapper_initPuffer(JNIEnv *env, jclass cls, jstring url, jstring dir)
{
	struct stat st;
	destroy();
	stub_str(env, url, p.url, sizeof(p.url));
	stub_str(env, dir, p.dir, sizeof(p.dir));
	mkdir(p.dir, 0777);
	p.inited = stat(p.dir, &st) == 0 && S_ISDIR(st.st_mode);
	return p.inited ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_PufferWrapper_destroy(JNIEnv *env, jclass cls)
{
	destroy();
}

JNIEXPORT jint JNICALL Java_net_cyrinex_gusdk_PufferWrapper_addTask(JNIEnv *env, jclass cls, jobjectArray files)
{
	int i, n = (*env)->GetArrayLength(env, files);
	if (!p.inited)
		return -1;
	for (i = 0; i < MAX_TASKS && p.t[i].id; i++)
		;
	if (i == MAX_TASKS)
		return -1;
	task *t = &p.t[i];
	t->files = calloc(n, sizeof(char *));
	for (t->count = 0; t->count < n; t->count++)
	{
		char name[1024];
		jstring s = (*env)->GetObjectArrayElement(env, files, t->count);
		stub_str(env, s, name, sizeof(name));
		(*env)->DeleteLocalRef(env, s);
		t->files[t->count] = strdup(name);
	}
	t->id = ++p.lastId;
	return t->id;
}

JNIEXPORT jboolean JNICALL Java_net_cyrinex_gusdk_PufferWrapper_cancelTask(JNIEnv *env, jclass cls, jint taskId)
{
	for (int i = 0; i < MAX_TASKS; i++)
		if (taskId > 0 && p.t[i].id == taskId)
		{
			drop(&p.t[i]);
			return JNI_TRUE;
		}
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_net_cyrinex_gusdk_PufferWrapper_removeFile(JNIEnv *env, jclass cls, jstring file)
{
	char name[1024], path[2100];
	if (!p.inited)
		return JNI_FALSE;
	stub_str(env, file, name, sizeof(name));
	snprintf(path, sizeof(path), "%s/%s", p.dir, name);
	return unlink(path) == 0 ? JNI_TRUE : JNI_FALSE;
}

static void done(JNIEnv *env, jclass cls, task *t, int flag)
{
	int id = t->id;
	drop(t);
	(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "onTaskDone", "(II)V"), id, flag);
}

JNIEXPORT void JNICALL Java_net_cyrinex_gusdk_PufferWrapper_pollCallback(JNIEnv *env, jclass cls)
{
	jmethodID progress = (*env)->GetStaticMethodID(env, cls, "onProgress", "(ILjava/lang/String;JJ)V");
	for (int i = 0; i < MAX_TASKS; i++)
	{
		task *t = &p.t[i];
		if (!t->id)
			continue;
		const char *file = t->files[t->next];
		if (!t->started)
		{
			char url[2100];
			size_t n = strlen(p.url);
			snprintf(url, sizeof(url), "%s%s%s", p.url, n && p.url[n - 1] == '/' ? "" : "/", file);
			t->started = 1;
			int status = stub_http_get(url, &t->dl);
			if (status != 200)
			{
				done(env, cls, t, status < 0 ? -1 : status);
				continue;
			}
			snprintf(t->dl.path, sizeof(t->dl.path), "%s/%s", p.dir, file);
			if (stub_dl_open(&t->dl) != 0)
			{
				done(env, cls, t, -2);
				continue;
			}
		}
		int r = stub_dl_step(&t->dl, 64 * 1024);
		if (r < 0)
		{
			done(env, cls, t, -4);
			continue;
		}
		jstring name = (*env)->NewStringUTF(env, file);
		(*env)->CallStaticVoidMethod(env, cls, progress, t->id, name, (jlong)(t->dl.total < 0 ? t->dl.now : t->dl.total), (jlong)t->dl.now);
		(*env)->DeleteLocalRef(env, name);
		if (r == 0)
		{
			stub_dl_close(&t->dl, 0);
			t->started = 0;
			if (++t->next == t->count)
				done(env, cls, t, 0);
		}
	}
}
