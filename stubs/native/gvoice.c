/*
 * Stand-in for the voice engine's native side: the native methods of
 * net.cyrinex.gusdk.GVoiceWrapper. There is no microphone, speaker or voice server here, so:
 * - rooms are kept in a table; the stand-in is the only member of a room it joins (member id 1),
 *   and an open microphone counts as talking;
 * - a recording is a WAV file of silence (8 kHz, 16 bit, mono) at the path given, as long as the
 *   recording lasted in ticks;
 * - an upload copies the recording to <dir of the recording>/gvoice-store/<file id>.wav; a
 *   download copies that file back to the path asked for; speech to text answers for a stored
 *   file id with the length of its recording, and fails for an unknown one;
 * - microphone and speaker levels are 100 while the device is open, 0 when closed.
 * Results are queued and handed to GVoiceWrapper's static callbacks from tickGVoice, which the
 * module helper calls every 200 ms once the login made the module valid.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define TICK_MS 200
#define RATE 8000
#define MAX_ROOMS 16
#define MAX_PLAYERS 64
#define LEVEL_OPEN 100

enum { EV_JOIN, EV_QUIT, EV_ROLE, EV_DEVICE, EV_MEMBER, EV_FORBID, EV_SPEAKING, EV_RECORDING,
       EV_UPLOAD, EV_DOWNLOAD, EV_STT, EV_MSG, EV_ROOM_MSG };

typedef struct gv_event {
    int kind, flag, b;
    long long n;
    char *s1, *s2, *s3;
    struct gv_event *next;
} gv_event;

typedef struct {
    char name[256], type[64];
    int used, anchor, mic, speaker;
    long long x, y, z, r;
} gv_room;

static gv_event *q_head, *q_tail;
static gv_room rooms[MAX_ROOMS];
static char open_id[256];
static char store[4096];
static char players[MAX_PLAYERS][256];
static int player_count, report_sec = 30;
static struct { int on, ticks; char path[4096]; } rec;
static struct { int on, ticks; char path[4096]; } play;
static struct { int on, every, count; } sync_status;
static unsigned id_seq;

static char *dup_str(const char *s) { return s ? strdup(s) : NULL; }

static void post(int kind, int flag, const char *s1, const char *s2, const char *s3, long long n, int b)
{
    gv_event *e = calloc(1, sizeof(gv_event));
    e->kind = kind; e->flag = flag; e->n = n; e->b = b;
    e->s1 = dup_str(s1); e->s2 = dup_str(s2); e->s3 = dup_str(s3);
    if (q_tail) q_tail->next = e; else q_head = e;
    q_tail = e;
}

static void post_msg(const char *key, int flag, const char *msg) { post(EV_MSG, flag, key, msg, NULL, 0, 0); }

/* Copies a Java string into buf (empty for null). */
static const char *jstr(JNIEnv *env, jstring s, char *buf, size_t size)
{
    buf[0] = 0;
    if (s) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return buf;
}

static gv_room *find_room(const char *name)
{
    for (int i = 0; i < MAX_ROOMS; i++)
        if (rooms[i].used && strcmp(rooms[i].name, name) == 0) return &rooms[i];
    return NULL;
}

static int any_room(int mic)
{
    for (int i = 0; i < MAX_ROOMS; i++)
        if (rooms[i].used && (mic ? rooms[i].mic : rooms[i].speaker)) return 1;
    return 0;
}

static void put32(unsigned char *p, unsigned v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }
static unsigned get32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (unsigned)p[3] << 24; }

static int write_wav(const char *path, long ms)
{
    unsigned data = (unsigned)(ms * RATE / 1000 * 2);
    unsigned char h[44] = "RIFF\0\0\0\0WAVEfmt \x10\0\0\0\x01\0\x01\0\0\0\0\0\0\0\0\0\x02\0\x10\0data";
    FILE *f = fopen(path, "wb");
    if (!f) return -1;
    put32(h + 4, 36 + data); put32(h + 24, RATE); put32(h + 28, RATE * 2); put32(h + 40, data);
    fwrite(h, 1, 44, f);
    for (unsigned i = 0; i < data; i++) fputc(0, f);
    return fclose(f);
}

/* Length of a WAV file in ms; 0 for any other file; -1 if it can't be read. */
static long wav_ms(const char *path)
{
    unsigned char h[44];
    FILE *f = fopen(path, "rb");
    if (!f) return -1;
    size_t n = fread(h, 1, 44, f);
    fclose(f);
    if (n < 44 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4) || get32(h + 28) == 0) return 0;
    return (long)((unsigned long long)get32(h + 40) * 1000 / get32(h + 28));
}

static int copy_file(const char *from, const char *to)
{
    char buf[8192];
    size_t n;
    FILE *in = fopen(from, "rb"), *out = in ? fopen(to, "wb") : NULL;
    if (!out) { if (in) fclose(in); return -1; }
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, n, out);
    fclose(in);
    return fclose(out);
}

/* The store is the gvoice-store directory beside the given file. */
static void set_store(const char *path)
{
    const char *slash = strrchr(path, '/');
    int len = slash ? (int)(slash - path) : 1;
    snprintf(store, sizeof store, "%.*s/gvoice-store", len, slash ? path : ".");
    mkdir(store, 0755);
}

static int stored_path(const char *id, char *buf, size_t size)
{
    struct stat st;
    if (!store[0] || !id[0] || strchr(id, '/')) return -1;
    snprintf(buf, size, "%s/%s.wav", store, id);
    return stat(buf, &st);
}

/* Ends the recording and writes it; keeps a copy in the store when id is given. */
static int finish_recording(char *id, size_t size)
{
    char stored[4400];
    if (!rec.on) return -1;
    rec.on = 0;
    if (write_wav(rec.path, (long)rec.ticks * TICK_MS)) return -1;
    set_store(rec.path);
    do snprintf(id, size, "%lx%04x", (unsigned long)time(NULL), ++id_seq & 0xffff);
    while (stored_path(id, stored, sizeof stored) == 0);
    return copy_file(rec.path, stored);
}

static void stt_text(const char *stored, char *buf, size_t size)
{
    long ms = wav_ms(stored);
    snprintf(buf, size, "[voice %ld.%ld s]", ms / 1000, ms % 1000 / 100);
}

static void start_play(const char *path)
{
    long ms = wav_ms(path);
    if (ms < 0) {
        post_msg("onPlayVoiceMsgFinished", -1, path);
        return;
    }
    play.on = 1;
    play.ticks = (int)((ms + TICK_MS - 1) / TICK_MS);
    snprintf(play.path, sizeof play.path, "%s", path);
}

#define GV(ret, name) JNIEXPORT ret JNICALL Java_net_cyrinex_gusdk_GVoiceWrapper_##name

GV(void, initGVoice)(JNIEnv *env, jclass cls)
{
    while (q_head) {
        gv_event *e = q_head;
        q_head = e->next;
        free(e->s1); free(e->s2); free(e->s3); free(e);
    }
    q_tail = NULL;
    memset(rooms, 0, sizeof rooms);
    memset(&rec, 0, sizeof rec);
    memset(&play, 0, sizeof play);
    memset(&sync_status, 0, sizeof sync_status);
    player_count = 0;
}

GV(jboolean, onLogin)(JNIEnv *env, jclass cls, jstring appId, jstring appKey, jstring openId)
{
    char id[256], key[256];
    jstr(env, openId, open_id, sizeof open_id);
    return jstr(env, appId, id, sizeof id)[0] && jstr(env, appKey, key, sizeof key)[0] && open_id[0];
}

GV(void, joinRoom)(JNIEnv *env, jclass cls, jstring roomName, jstring type, jboolean isAnchor)
{
    char name[256];
    gv_room *r = NULL;
    if (!find_room(jstr(env, roomName, name, sizeof name)))
        for (int i = 0; i < MAX_ROOMS && !r; i++)
            if (!rooms[i].used) r = &rooms[i];
    if (!r) {
        post(EV_JOIN, -1, name, open_id, NULL, 0, 0);
        return;
    }
    memset(r, 0, sizeof *r);
    r->used = 1;
    r->anchor = isAnchor;
    snprintf(r->name, sizeof r->name, "%s", name);
    jstr(env, type, r->type, sizeof r->type);
    post(EV_JOIN, 0, name, open_id, NULL, 1, 0);
}

GV(void, quitRoom)(JNIEnv *env, jclass cls, jstring roomName)
{
    char name[256];
    gv_room *r = find_room(jstr(env, roomName, name, sizeof name));
    if (r) r->used = 0;
    post(EV_QUIT, r ? 0 : -1, name, NULL, NULL, 0, 0);
}

GV(void, changeRole)(JNIEnv *env, jclass cls, jstring roomName, jboolean isAnchor)
{
    char name[256];
    gv_room *r = find_room(jstr(env, roomName, name, sizeof name));
    if (r) r->anchor = isAnchor;
    post(EV_ROLE, r ? 0 : -1, name, open_id, NULL, 0, isAnchor);
}

static void set_device(JNIEnv *env, jstring roomName, int mic, int on)
{
    char name[256];
    const char *cb = mic ? "onSetMicStatus" : "onSetSpeakerStatus";
    gv_room *r = find_room(jstr(env, roomName, name, sizeof name));
    if (!r) {
        post(EV_ROOM_MSG, -1, cb, name, "not in room", 0, 0);
        return;
    }
    post(EV_DEVICE, 0, cb, name, NULL, 0, on);
    if (mic && r->mic != on) post(EV_MEMBER, 0, name, open_id, NULL, 1, on);
    if (mic) r->mic = on; else r->speaker = on;
}

GV(void, setMicStatus)(JNIEnv *env, jclass cls, jstring roomName, jboolean isEnable) { set_device(env, roomName, 1, isEnable); }
GV(void, setSpeakerStatus)(JNIEnv *env, jclass cls, jstring roomName, jboolean isEnable) { set_device(env, roomName, 0, isEnable); }

GV(void, enableSpeakingStatusSync)(JNIEnv *env, jclass cls, jint interval, jboolean isEnable)
{
    sync_status.on = isEnable;
    sync_status.count = 0;
    sync_status.every = interval > TICK_MS ? (interval + TICK_MS - 1) / TICK_MS : 1;
}

GV(jboolean, isSpeaking)(JNIEnv *env, jclass cls) { return any_room(1); }

GV(void, forbidMemberVoice)(JNIEnv *env, jclass cls, jstring roomName, jint memberID, jboolean isEnable)
{
    char name[256];
    if (find_room(jstr(env, roomName, name, sizeof name)))
        post(EV_FORBID, 0, name, NULL, NULL, memberID, isEnable);
    else
        post(EV_ROOM_MSG, -1, "onForbidMemberVoice", name, "not in room", 0, 0);
}

GV(void, updateCoordinate)(JNIEnv *env, jclass cls, jstring roomName, jlong x, jlong y, jlong z, jlong orient)
{
    char name[256];
    gv_room *r = find_room(jstr(env, roomName, name, sizeof name));
    if (r) { r->x = x; r->y = y; r->z = z; r->r = orient; }
}

/* Nothing calls it; the stand-in's microphone needs no test. */
GV(void, testMicrophone)(JNIEnv *env, jclass cls) {}

/* Rooms and voice messages work side by side here, so there is no other mode to leave. */
GV(void, setRealMode)(JNIEnv *env, jclass cls) {}

GV(void, setReportBufferDuration)(JNIEnv *env, jclass cls, jint sec)
{
    char msg[32];
    report_sec = sec;
    snprintf(msg, sizeof msg, "%d", report_sec);
    post_msg("onSetReportBufferDuration", 0, msg);
}

GV(void, setReportablePlayerInfo)(JNIEnv *env, jclass cls, jobjectArray openIDs, jlongArray memberIDs, jint count)
{
    char msg[32];
    int n = (*env)->GetArrayLength(env, openIDs);
    player_count = 0;
    for (int i = 0; i < n && i < count && player_count < MAX_PLAYERS; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, openIDs, i);
        if (s && jstr(env, s, players[player_count], sizeof players[0])[0]) player_count++;
        (*env)->DeleteLocalRef(env, s);
    }
    snprintf(msg, sizeof msg, "%d", player_count);
    post_msg("onSetReportablePlayerInfo", 0, msg);
}

GV(void, reportPlayer)(JNIEnv *env, jclass cls, jobjectArray openIDs, jint count, jstring reason)
{
    char id[256], msg[512];
    int n = (*env)->GetArrayLength(env, openIDs), reported = 0;
    for (int i = 0; i < n && i < count; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, openIDs, i);
        int known = 0;
        jstr(env, s, id, sizeof id);
        (*env)->DeleteLocalRef(env, s);
        for (int j = 0; j < player_count && !known; j++) known = strcmp(players[j], id) == 0;
        if (!known) {
            snprintf(msg, sizeof msg, "not reportable: %s", id);
            post_msg("onReportPlayer", -1, msg);
            return;
        }
        reported++;
    }
    snprintf(msg, sizeof msg, "reported %d: ", reported);
    jstr(env, reason, msg + strlen(msg), sizeof msg - strlen(msg));
    post_msg("onReportPlayer", 0, msg);
}

GV(void, startRecording)(JNIEnv *env, jclass cls, jstring fpath, jstring cbName)
{
    char cb[64], path[4096];
    jstr(env, cbName, cb, sizeof cb);
    jstr(env, fpath, path, sizeof path);
    if (rec.on || write_wav(path, 0)) {
        post_msg(cb, -1, rec.on ? "already recording" : path);
        return;
    }
    rec.on = 1;
    rec.ticks = 0;
    snprintf(rec.path, sizeof rec.path, "%s", path);
    post_msg(cb, 0, path);
}

GV(void, stopRecordingAndUpload)(JNIEnv *env, jclass cls)
{
    char id[64];
    if (finish_recording(id, sizeof id)) post(EV_UPLOAD, -1, NULL, NULL, NULL, 0, 0);
    else post(EV_UPLOAD, 0, id, rec.path, NULL, 0, 0);
}

GV(void, stopRecordingAndRecognize)(JNIEnv *env, jclass cls)
{
    char id[64], stored[4400], text[64];
    if (finish_recording(id, sizeof id) || stored_path(id, stored, sizeof stored)) {
        post(EV_STT, -1, NULL, NULL, NULL, 0, 0);
        return;
    }
    stt_text(stored, text, sizeof text);
    post(EV_STT, 0, id, text, NULL, 0, 0);
}

GV(void, stopRecording)(JNIEnv *env, jclass cls)
{
    if (!rec.on) {
        post_msg("onCancelVoiceMsg", -1, "not recording");
        return;
    }
    rec.on = 0;
    remove(rec.path);
    post_msg("onCancelVoiceMsg", 0, rec.path);
}

GV(void, downloadAndPlayVoiceMsg)(JNIEnv *env, jclass cls, jstring fileID, jstring filePath)
{
    char id[256], path[4096], stored[4400];
    jstr(env, fileID, id, sizeof id);
    set_store(jstr(env, filePath, path, sizeof path));
    if (stored_path(id, stored, sizeof stored) || copy_file(stored, path)) {
        post(EV_DOWNLOAD, -1, id, path, NULL, 0, 0);
        return;
    }
    post(EV_DOWNLOAD, 0, id, path, NULL, 0, 0);
    start_play(path);
}

GV(void, playVoiceMsg)(JNIEnv *env, jclass cls, jstring filePath)
{
    char path[4096];
    start_play(jstr(env, filePath, path, sizeof path));
}

GV(void, stopPlayFile)(JNIEnv *env, jclass cls)
{
    post_msg("onStopPlaying", play.on ? 0 : -1, play.on ? play.path : "not playing");
    play.on = 0;
}

GV(jint, getMicrophoneLevel)(JNIEnv *env, jclass cls) { return rec.on || any_room(1) ? LEVEL_OPEN : 0; }
GV(jint, getSprLevel)(JNIEnv *env, jclass cls) { return play.on || any_room(0) ? LEVEL_OPEN : 0; }

GV(void, speechToTxt)(JNIEnv *env, jclass cls, jstring fileId)
{
    char id[256], stored[4400], text[64];
    jstr(env, fileId, id, sizeof id);
    if (stored_path(id, stored, sizeof stored)) {
        post(EV_STT, -1, id, NULL, NULL, 0, 0);
        return;
    }
    stt_text(stored, text, sizeof text);
    post(EV_STT, 0, id, text, NULL, 0, 0);
}

static jstring js(JNIEnv *env, const char *s) { return s ? (*env)->NewStringUTF(env, s) : NULL; }

static const char *const ev_method[][2] = {
    { "OnJoinRoom", "(ILjava/lang/String;ILjava/lang/String;)V" },
    { "OnQuitRoom", "(ILjava/lang/String;)V" },
    { "OnRoleChanged", "(ILjava/lang/String;Ljava/lang/String;Z)V" },
    { "OnDeviceStatusChanged", "(Ljava/lang/String;Ljava/lang/String;Z)V" },
    { "OnMemberVoiceStatusChanged", "(Ljava/lang/String;JLjava/lang/String;Z)V" },
    { "OnForbidMemberVoice", "(Ljava/lang/String;IZ)V" },
    { "OnGetSpeakingStatus", "(Z)V" },
    { "OnRecording", "()V" },
    { "OnUploadFile", "(ILjava/lang/String;Ljava/lang/String;)V" },
    { "OnDownloadDone", "(ILjava/lang/String;Ljava/lang/String;)V" },
    { "OnSTTResult", "(ILjava/lang/String;Ljava/lang/String;)V" },
    { "cmnCallback", "(Ljava/lang/String;I[B)V" },
    { "cmnCallback", "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;)V" },
};

static void deliver(JNIEnv *env, jclass cls, gv_event *e)
{
    jvalue a[4];
    jstring s1 = js(env, e->s1), s2 = js(env, e->s2), s3 = js(env, e->s3);
    jbyteArray bytes = NULL;
    memset(a, 0, sizeof a);
    switch (e->kind) {
    case EV_JOIN: a[0].i = e->flag; a[1].l = s1; a[2].i = (jint)e->n; a[3].l = s2; break;
    case EV_QUIT: a[0].i = e->flag; a[1].l = s1; break;
    case EV_ROLE: a[0].i = e->flag; a[1].l = s1; a[2].l = s2; a[3].z = e->b; break;
    case EV_DEVICE: a[0].l = s1; a[1].l = s2; a[2].z = e->b; break;
    case EV_MEMBER: a[0].l = s1; a[1].j = e->n; a[2].l = s2; a[3].z = e->b; break;
    case EV_FORBID: a[0].l = s1; a[1].i = (jint)e->n; a[2].z = e->b; break;
    case EV_SPEAKING: a[0].z = e->b; break;
    case EV_RECORDING: break;
    case EV_MSG:
        bytes = (*env)->NewByteArray(env, e->s2 ? (jsize)strlen(e->s2) : 0);
        if (e->s2) (*env)->SetByteArrayRegion(env, bytes, 0, (jsize)strlen(e->s2), (const jbyte *)e->s2);
        a[0].l = s1; a[1].i = e->flag; a[2].l = bytes; break;
    case EV_ROOM_MSG: a[0].l = s1; a[1].i = e->flag; a[2].l = s2; a[3].l = s3; break;
    default: a[0].i = e->flag; a[1].l = s1; a[2].l = s2; break; /* upload, download, stt */
    }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, ev_method[e->kind][0], ev_method[e->kind][1]);
    if (m) (*env)->CallStaticVoidMethodA(env, cls, m, a);
    if (s1) (*env)->DeleteLocalRef(env, s1);
    if (s2) (*env)->DeleteLocalRef(env, s2);
    if (s3) (*env)->DeleteLocalRef(env, s3);
    if (bytes) (*env)->DeleteLocalRef(env, bytes);
}

GV(void, tickGVoice)(JNIEnv *env, jclass cls)
{
    if (rec.on) {
        rec.ticks++;
        post(EV_RECORDING, 0, NULL, NULL, NULL, 0, 0);
    }
    if (play.on && --play.ticks <= 0) {
        play.on = 0;
        post_msg("onPlayVoiceMsgFinished", 0, play.path);
    }
    if (sync_status.on && ++sync_status.count >= sync_status.every) {
        sync_status.count = 0;
        post(EV_SPEAKING, 0, NULL, NULL, NULL, 0, any_room(1));
    }
    /* A callback that throws leaves the rest queued for the next tick. */
    while (q_head && !(*env)->ExceptionCheck(env)) {
        gv_event *e = q_head;
        q_head = e->next;
        if (!q_head) q_tail = NULL;
        deliver(env, cls, e);
        free(e->s1); free(e->s2); free(e->s3); free(e);
    }
}
