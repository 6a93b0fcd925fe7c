/* Stand-in for the maker's closed libEPSJava (see README), on OpenSSL. Arguments that only name what
   the maker's library picks (a VID policy, a framework, a CA name, a mode) are accepted and not used. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/utsname.h>
#include <openssl/pem.h>
#include "cq.h"
#include "com_dorvezo_lib_CQJava.h"

#define F(r, name, ...) JNI(CQJava, r, name, ##__VA_ARGS__)

ERROR_CALLS(CQJava, CQJ, jint)

F(jstring, CQJGetSysInfo)
{
	struct utsname u;
	begin();
	uname(&u);
	char *s = tmp(1000);
	snprintf(s, 1000, "%s %s %s %s", u.sysname, u.release, u.machine, OpenSSL_version(OPENSSL_VERSION));
	return J(e, s);
}

static char *text, *sec, dir[4096];
static X509 *ucert, *cacert;
static int loaded;

/* begins a call that needs the configuration: 0, or 1005 when none is loaded */
static int need(void) { begin(); return loaded ? 0 : fail(1005); }

static char *cfg(const char *key)
{
	char *v = sec ? conf(text, sec, key) : NULL;
	return v ? v : conf(text, NULL, key);
}

static char *path(const char *key)
{
	char *v = cfg(key), *p;
	if (!v || *v == '/') return v;
	sprintf(p = tmp(strlen(dir) + strlen(v) + 1), "%s/%s", dir, v);
	return p;
}

static X509 *pem(const char *file)
{
	BIO *b = file ? KEEP(BIO_new_file(file, "r"), BIO_free) : NULL;
	return b ? PEM_read_bio_X509(b, NULL, NULL, NULL) : NULL;
}

static int init(JNIEnv *e, jstring file, jstring section)
{
	begin();
	loaded = 0;
	char *f = S(e, file), *s = S(e, section), *z;
	B b = f && !access(f, R_OK) ? readf(f) : NO;
	if (!b.p || (s && !conf((char *)b.p, s, NULL))) return fail(1005);
	free(text), free(sec);
	text = strdup((char *)b.p), sec = s ? strdup(s) : NULL;
	snprintf(dir, sizeof dir, "%s", f);
	if ((z = strrchr(dir, '/'))) *z = 0; else strcpy(dir, ".");
	X509_free(ucert), X509_free(cacert);
	ucert = pem(path("Cert")), cacert = pem(path("CACert")), z = path("Key");
	if (!ucert || !cacert || !z || access(z, R_OK)) return fail(1005);
	return loaded = 1, 0;
}

F(jint, CQJInit__Ljava_lang_String_2, jstring file) { return init(e, file, NULL); }
F(jint, CQJInit__Ljava_lang_String_2Ljava_lang_String_2, jstring file, jstring section) { return init(e, file, section); }

static char *shared(int n) { char k[32]; sprintf(k, "SharedKey%d", n); return cfg(k) ? cfg(k) : (fail(1001), NULL); }

F(jstring, CQJBase64Encode, jstring s) { begin(); return J(e, b64enc(T(S(e, s)))); }
F(jstring, CQJBase64Decode, jstring s) { begin(); return J(e, (char *)b64dec(S(e, s)).p); }
F(jstring, CQJBase64EncodeFile, jstring path) { begin(); return J(e, b64enc(readf(S(e, path)))); }
F(jstring, CQJHash, jint alg, jint mode, jstring data) { begin(); return J(e, out(digest(alg, T(S(e, data))), mode)); }
F(jbyteArray, CQJHashBin, jint alg, jint lang, jbyteArray data) { begin(); return A(e, digest(alg, bytes(e, data, 0))); }
F(jstring, CQJRandom, jint n, jint mode) { begin(); return J(e, out(rnd(n), mode)); }
F(jstring, CQJGenSymKey, jint alg) { begin(); return J(e, genkey(alg)); }
F(jstring, CQJEncryptData, jint alg, jstring key, jstring data) { begin(); return J(e, encdata(alg, S(e, key), S(e, data))); }
F(jstring, CQJDecryptData, jint alg, jstring key, jstring data) { begin(); return J(e, decdata(alg, S(e, key), S(e, data))); }
F(jint, CQJEncryptFile, jint alg, jstring key, jstring in, jstring to) { begin(); return cfile(alg, S(e, key), S(e, in), S(e, to), 1); }
F(jint, CQJDecryptFile, jint alg, jstring key, jstring in, jstring to) { begin(); return cfile(alg, S(e, key), S(e, in), S(e, to), 0); }
F(jstring, CQJEncryptDataSharedKey, jint n, jstring data) { return need() ? NULL : J(e, encdata(2, shared(n), S(e, data))); }
F(jstring, CQJDecryptDataSharedKey, jint n, jstring data) { return need() ? NULL : J(e, decdata(2, shared(n), S(e, data))); }
F(jint, CQJEncryptFileSharedKey, jint n, jstring in, jstring to) { return need() ? last() : cfile(2, shared(n), S(e, in), S(e, to), 1); }
F(jint, CQJDecryptFileSharedKey, jint n, jstring in, jstring to) { return need() ? last() : cfile(2, shared(n), S(e, in), S(e, to), 0); }
