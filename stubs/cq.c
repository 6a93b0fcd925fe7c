/* Stand-in for the maker's closed native libraries: the part that libEzIssuerJNI and libEPSJava share. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/err.h>
#include "cq.h"

const B NO;
static int err;
static struct K { void *p; void (*f)(void *); struct K *n; } *kept;
static const char *msgs[] = {"invalid argument", "file cannot be read or written", "unknown algorithm",
  "licence refused", "not initialised or bad configuration", "wrong PIN or unreadable key",
  "certificate not found", "signature not valid", "decryption failed", "bad profile or unknown source type",
  "not registered", "certificate revoked", "not logged in"};

void begin(void)
{
	err = 0;
	ERR_clear_error();
	while (kept) { struct K *k = kept; kept = k->n; k->f(k->p); free(k); }
}

int fail(int e) { if (!err) err = e; return err; }
int last(void) { return err; }
const char *msg(long n) { return !n ? "" : n > 1000 && n <= 1013 ? msgs[n - 1001] : "unknown error"; }

void *keep(void *p, void (*f)(void *))
{
	struct K *k = p ? malloc(sizeof *k) : NULL;
	if (k) k->p = p, k->f = f, k->n = kept, kept = k;
	return p;
}

void *tmp(size_t n) { return keep(calloc(n + 1, 1), free); }
char *num(int n) { char *s = tmp(12); sprintf(s, "%d", n); return s; }

char *S(JNIEnv *e, jstring s)
{
	if (!s) return NULL;
	const char *u = (*e)->GetStringUTFChars(e, s, NULL);
	char *r = *u ? strcpy(tmp(strlen(u)), u) : NULL;
	(*e)->ReleaseStringUTFChars(e, s, u);
	return r;
}

jstring J(JNIEnv *e, const char *s) { return s ? (*e)->NewStringUTF(e, s) : NULL; }
B T(const char *s) { B b = {(unsigned char *)s, s ? strlen(s) : 0}; return b; }
B cut(B b, int n) { if (n > 0 && n < b.n) b.n = n; return b; }

B bytes(JNIEnv *e, jbyteArray a, int n)
{
	if (!a) return NO;
	B b = {NULL, (*e)->GetArrayLength(e, a)};
	b.p = tmp(b.n);
	(*e)->GetByteArrayRegion(e, a, 0, b.n, (jbyte *)b.p);
	return cut(b, n);
}

jbyteArray A(JNIEnv *e, B b)
{
	jbyteArray a = b.p ? (*e)->NewByteArray(e, b.n) : NULL;
	if (a) (*e)->SetByteArrayRegion(e, a, 0, b.n, (jbyte *)b.p);
	return a;
}
