/*
 * Native stand-in helpers (see stub.h): Java strings and a minimal HTTP/1.0 GET over a socket.
 * Only http:// is spoken; https and anything else count as a server that can't be reached.
 */
#include "stub.h"

#include <netdb.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

int stub_str(JNIEnv *env, jstring s, char *buf, size_t size)
{
	buf[0] = 0;
	if (s == NULL)
		return 0;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return 1;
}

int stub_http_get(const char *url, stub_dl *dl)
{
	char host[256], port[16] = "80", req[2048];
	const char *p, *path;
	size_t n;
	struct addrinfo hints = {0}, *ai = NULL;
	struct timeval tv = {10, 0};

	dl->fd = -1;
	dl->out = NULL;
	dl->total = -1;
	dl->now = 0;
	dl->head[0] = 0;
	if (strncmp(url, "http://", 7) != 0)
		return -1;
	p = url + 7;
	path = strchr(p, '/');
	if (path == NULL)
		path = p + strlen(p);
	n = strcspn(p, ":/");
	if (n == 0 || n >= sizeof(host))
		return -1;
	memcpy(host, p, n);
	host[n] = 0;
	if (p[n] == ':')
		snprintf(port, sizeof(port), "%.*s", (int)(path - p - n - 1), p + n + 1);
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &ai) != 0)
		return -1;
	dl->fd = socket(ai->ai_family, SOCK_STREAM, 0);
	if (dl->fd >= 0)
	{
		setsockopt(dl->fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
		setsockopt(dl->fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
		if (connect(dl->fd, ai->ai_addr, ai->ai_addrlen) != 0)
		{
			close(dl->fd);
			dl->fd = -1;
		}
	}
	freeaddrinfo(ai);
	if (dl->fd < 0)
		return -1;
	n = snprintf(req, sizeof(req), "GET %s HTTP/1.0\r\nHost: %s:%s\r\nConnection: close\r\n\r\n", *path ? path : "/", host, port);
	if (n >= sizeof(req) || write(dl->fd, req, n) != (ssize_t)n)
	{
		stub_dl_close(dl, 0);
		return -1;
	}
	/* The head is read a byte at a time, so the body starts at the socket's next byte. */
	for (n = 0; n < sizeof(dl->head) - 1 && read(dl->fd, dl->head + n, 1) == 1; n++)
		if (n >= 3 && memcmp(dl->head + n - 3, "\r\n\r\n", 4) == 0)
			break;
	dl->head[n] = 0;
	int status = 0;
	if (sscanf(dl->head, "HTTP/%*s %d", &status) != 1)
	{
		stub_dl_close(dl, 0);
		return -1;
	}
	char len[32];
	if (stub_http_header(dl, "Content-Length", len, sizeof(len)))
		dl->total = atoll(len);
	return status;
}

int stub_http_header(const stub_dl *dl, const char *name, char *val, size_t size)
{
	size_t n = strlen(name);
	for (const char *l = strstr(dl->head, "\r\n"); l != NULL; l = strstr(l + 2, "\r\n"))
	{
		if (strncasecmp(l + 2, name, n) == 0 && l[2 + n] == ':')
		{
			const char *v = l + 3 + n;
			v += strspn(v, " \t");
			snprintf(val, size, "%.*s", (int)strcspn(v, "\r\n"), v);
			return 1;
		}
	}
	val[0] = 0;
	return 0;
}

int stub_dl_open(stub_dl *dl)
{
	dl->out = fopen(dl->path, "wb");
	return dl->out ? 0 : -1;
}

int stub_dl_step(stub_dl *dl, int max)
{
	char buf[8192];
	while (max > 0 && (dl->total < 0 || dl->now < dl->total))
	{
		long long want = sizeof(buf) < (size_t)max ? (long long)sizeof(buf) : max;
		if (dl->total >= 0 && dl->total - dl->now < want)
			want = dl->total - dl->now;
		ssize_t r = read(dl->fd, buf, want);
		if (r < 0)
			return -1;
		if (r == 0)
			return dl->total < 0 ? 0 : -1;
		if (fwrite(buf, 1, r, dl->out) != (size_t)r)
			return -1;
		dl->now += r;
		max -= r;
	}
	return dl->total >= 0 && dl->now >= dl->total ? 0 : 1;
}

void stub_dl_close(stub_dl *dl, int drop)
{
	if (dl->fd >= 0)
		close(dl->fd);
	dl->fd = -1;
	if (dl->out != NULL)
	{
		fclose(dl->out);
		if (drop)
			remove(dl->path);
	}
	dl->out = NULL;
}
