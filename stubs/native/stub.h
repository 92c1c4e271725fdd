/*
 * Shared helpers of the native stand-in (the game's native plug-in over the GCloud engine and its
 * servers): Java strings and a plain HTTP/1.0 download that is read a chunk at a time.
 */
#ifndef STUB_H
#define STUB_H

#include <jni.h>
#include <stdio.h>

/* Copies a Java string (UTF-8) into buf; a null string gives "" and returns 0, else 1. */
int stub_str(JNIEnv *env, jstring s, char *buf, size_t size);

/* One HTTP GET whose body is written to a file a chunk at a time. */
typedef struct stub_dl {
	int fd;           /* socket, -1 when closed */
	FILE *out;        /* target file, NULL until opened */
	long long total;  /* Content-Length, -1 when the server gives none */
	long long now;    /* body bytes written so far */
	char path[2200];  /* target file */
	char head[4096];  /* status line and headers as received */
} stub_dl;

/*
 * Sends "GET" for an http:// URL and reads the status line and headers. Returns the HTTP
 * status, or -1 when the URL is not http:// or the server can't be reached (dl->fd is then -1).
 */
int stub_http_get(const char *url, stub_dl *dl);
/* Copies the value of header name (any case) into val; returns 0 when there is none. */
int stub_http_header(const stub_dl *dl, const char *name, char *val, size_t size);
/* Opens dl->path for writing; returns 0, or -1 when it can't be written. */
int stub_dl_open(stub_dl *dl);
/* Writes up to max more bytes of the body: 1 while more is to come, 0 at its end, -1 when cut short. */
int stub_dl_step(stub_dl *dl, int max);
/* Closes the socket and the file; drop removes the file. */
void stub_dl_close(stub_dl *dl, int drop);

#endif
