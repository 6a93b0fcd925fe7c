/* Stand-in for the maker's closed native libraries: the part that libEzIssuerJNI and libEPSJava share. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/rand.h>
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
const char *msg(long n) { return n > 1000 && n <= 1013 ? msgs[n - 1001] : "unknown error"; }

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

static B none(int e) { fail(e); return NO; }

B b64dec(const char *s)
{
	if (!s) return none(1001);
	int m = 0, k = 0, n = strlen(s);
	B b = {tmp(n), 0};
	EVP_ENCODE_CTX *x = KEEP(EVP_ENCODE_CTX_new(), EVP_ENCODE_CTX_free);
	EVP_DecodeInit(x);
	if (EVP_DecodeUpdate(x, b.p, &m, (unsigned char *)s, n) < 0 || EVP_DecodeFinal(x, b.p + m, &k) < 0 || !(b.n = m + k))
		return none(1001);
	return b;
}

char *b64enc(B b)
{
	if (!b.p) return fail(1001), NULL;
	char *s = tmp(b.n / 3 * 4 + 4);
	EVP_EncodeBlock((unsigned char *)s, b.p, b.n);
	return s;
}

char *out(B b, int mode)
{
	if (!b.p || (mode != 0 && mode != 1)) return fail(1001), NULL;
	if (!mode) return b64enc(b);
	char *s = tmp(2 * b.n);
	for (int i = 0; i < b.n; i++) sprintf(s + 2 * i, "%02x", b.p[i]);
	return s;
}

B readf(const char *path)
{
	FILE *f = path ? fopen(path, "rb") : NULL;
	if (!f) return none(path ? 1002 : 1001);
	fseek(f, 0, SEEK_END);
	B b = {NULL, ftell(f)};
	rewind(f);
	b.p = tmp(b.n);
	int ok = fread(b.p, 1, b.n, f) == b.n;
	fclose(f);
	return ok ? b : none(1002);
}

int writef(const char *path, B b)
{
	FILE *f = b.p && path ? fopen(path, "wb") : NULL;
	if (!f) return fail(b.p ? 1002 : 1001);
	int ok = fwrite(b.p, 1, b.n, f) == b.n;
	return fclose(f) || !ok ? fail(1002) : 0;
}

/* key's value in the lines before any [section], or with sec in [sec]; with key NULL, whether [sec] is there */
char *conf(const char *text, const char *sec, const char *key)
{
	char *t = strcpy(tmp(strlen(text)), text), *in = NULL, *v;
	for (char *l = strtok(t, "\r\n"); l; l = strtok(NULL, "\r\n")) {
		if (*l == '[') {
			in = l + 1;
			in[strcspn(in, "]")] = 0;
			if (!key && !strcmp(in, sec)) return in;
		} else if (key && *l != '#' && (v = strchr(l, '=')) && (sec ? in && !strcmp(in, sec) : !in)) {
			*v = 0;
			if (!strcmp(l, key)) return v + 1;
		}
	}
	return NULL;
}

B rnd(int n)
{
	B b = {n > 0 ? tmp(n) : NULL, n};
	return b.p && RAND_bytes(b.p, n) == 1 ? b : none(1001);
}

static const EVP_MD *md(int alg)
{
	const EVP_MD *m[] = {EVP_sha1(), EVP_sha256(), EVP_sha384(), EVP_sha512()};
	return alg >= 1 && alg <= 4 ? m[alg - 1] : (fail(1003), NULL);
}

B digest(int alg, B in)
{
	const EVP_MD *m = md(alg);
	B b = {tmp(EVP_MAX_MD_SIZE), 0};
	if (!m || !in.p || !in.n) return none(1001);
	EVP_Digest(in.p, in.n, b.p, (unsigned *)&b.n, m, NULL);
	return b;
}

static const EVP_CIPHER *ci(int alg)
{
	const EVP_CIPHER *c[] = {EVP_aes_128_cbc(), EVP_aes_256_cbc(), EVP_aria_128_cbc(), EVP_aria_256_cbc()};
	return alg >= 1 && alg <= 4 ? c[alg - 1] : (fail(1003), NULL);
}

int keylen(int alg) { const EVP_CIPHER *c = ci(alg); return c ? EVP_CIPHER_key_length(c) : 0; }

B cipher(int alg, B key, B in, int enc)
{
	const EVP_CIPHER *c = ci(alg);
	if (!c || !key.p || !in.p || !in.n || key.n != EVP_CIPHER_key_length(c)) return none(1001);
	int iv = EVP_CIPHER_iv_length(c), skip = enc ? 0 : iv, m, k;
	if (!enc && in.n <= iv) return none(1009);
	B o = {tmp(in.n + 2 * iv), enc ? iv : 0};
	if (enc) RAND_bytes(o.p, iv);
	EVP_CIPHER_CTX *x = KEEP(EVP_CIPHER_CTX_new(), EVP_CIPHER_CTX_free);
	if (!EVP_CipherInit_ex(x, c, NULL, key.p, enc ? o.p : in.p, enc)
		|| !EVP_CipherUpdate(x, o.p + o.n, &m, in.p + skip, in.n - skip)
		|| !EVP_CipherFinal_ex(x, o.p + o.n + m, &k))
		return none(1009);
	o.n += m + k;
	return o;
}

char *encdata(int alg, const char *key, const char *data) { return b64enc(cipher(alg, b64dec(key), T(data), 1)); }
char *decdata(int alg, const char *key, const char *data) { return (char *)cipher(alg, b64dec(key), b64dec(data), 0).p; }
int cfile(int alg, const char *key, const char *in, const char *to, int enc) { return writef(to, cipher(alg, b64dec(key), readf(in), enc)); }
