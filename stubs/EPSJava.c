/* Stand-in for the maker's closed libEPSJava (see README), on OpenSSL. Arguments that only name what
   the maker's library picks (a VID policy, a framework, a CA name, a mode) are accepted and not used. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/utsname.h>
#include <openssl/cms.h>
#include <openssl/pem.h>
#include "cq.h"
#include "com_dorvezo_lib_CQJava.h"

#define F(r, name, ...) JNI(CQJava, r, name, ##__VA_ARGS__)

SHARED_CALLS(CQJava, CQJ)
ERROR_CALLS(CQJava, CQJ, jint)

F(jstring, CQJGetSysInfo)
{
	struct utsname u;
	begin();
	uname(&u);
	char *s = tmp(400);
	sprintf(s, "%s %s %s %s", u.sysname, u.release, u.machine, OpenSSL_version(OPENSSL_VERSION));
	return J(e, s);
}

static char *text, *sec, dir[4096];
static X509 *ucert, *cacert;
static int loaded, logged;
static char *users[1000], gone[1000]; /* the certificate authority's subjects, and which are revoked */
static int nusers;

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

static char *shared(int n) { char k[32]; sprintf(k, "SharedKey%d", n); return cfg(k) ?: (fail(1001), NULL); }

F(jbyteArray, CQJHashBin, jint alg, jint lang, jbyteArray data) { begin(); return A(e, digest(alg, bytes(e, data, 0))); }
F(jstring, CQJRandom, jint n, jint mode) { begin(); return J(e, out(rnd(n), mode)); }
F(jstring, CQJEncryptDataSharedKey, jint n, jstring data) { return need() ? NULL : J(e, encdata(2, shared(n), S(e, data))); }
F(jstring, CQJDecryptDataSharedKey, jint n, jstring data) { return need() ? NULL : J(e, decdata(2, shared(n), S(e, data))); }
F(jint, CQJEncryptFileSharedKey, jint n, jstring in, jstring to) { return need() ? last() : cfile(2, shared(n), S(e, in), S(e, to), 1); }
F(jint, CQJDecryptFileSharedKey, jint n, jstring in, jstring to) { return need() ? last() : cfile(2, shared(n), S(e, in), S(e, to), 0); }

static BIO *mem(B b) { return b.p ? KEEP(BIO_new_mem_buf(b.p, b.n), BIO_free) : NULL; }
static BIO *bio(void) { return KEEP(BIO_new(BIO_s_mem()), BIO_free); }
static B bout(BIO *o) { char *p; B b = {NULL, BIO_get_mem_data(o, &p)}; b.p = memcpy(tmp(b.n), p, b.n); return b; }
static char *name(X509_NAME *n) { return X509_NAME_oneline(n, tmp(1000), 1000); }
static void xfree(STACK_OF(X509) *k) { sk_X509_pop_free(k, X509_free); }

#define DER(i2d, o) der((int (*)(const void *, unsigned char **))(i2d), o)
static B der(int (*i2d)(const void *, unsigned char **), const void *o)
{
	B b = {NULL, o ? i2d(o, NULL) : -1};
	unsigned char *q = b.p = b.n > 0 ? tmp(b.n) : NULL;
	if (!q) return fail(1001), NO;
	i2d(o, &q);
	return b;
}

static CMS_ContentInfo *cms(B b)
{
	const unsigned char *q = b.p;
	return b.p ? KEEP(d2i_CMS_ContentInfo(NULL, &q, b.n), CMS_ContentInfo_free) : NULL;
}

/* a certificate, Base64 DER or PEM */
static X509 *x509(const char *s)
{
	B b = s && !strstr(s, "-----BEGIN") ? b64dec(s) : NO;
	const unsigned char *q = b.p;
	X509 *x = b.p ? d2i_X509(NULL, &q, b.n) : s ? PEM_read_bio_X509(mem(T(s)), NULL, NULL, NULL) : NULL;
	return x ? KEEP(x, X509_free) : (fail(1001), NULL);
}

/* the signer's certificate of signed data: the first that it holds */
static X509 *signer(B b)
{
	CMS_ContentInfo *c = cms(b);
	STACK_OF(X509) *k = c ? KEEP(CMS_get1_certs(c), xfree) : NULL;
	return k && sk_X509_num(k) ? sk_X509_value(k, 0) : (fail(1001), NULL);
}

static char *info(X509 *x, const char *field)
{
	BIO *o = bio();
	if (!x || !field) return fail(1001), NULL;
	if (!strcmp(field, "SUBJECT")) return name(X509_get_subject_name(x));
	if (!strcmp(field, "ISSUER")) return name(X509_get_issuer_name(x));
	if (!strcmp(field, "SERIAL")) i2a_ASN1_INTEGER(o, X509_get0_serialNumber(x));
	else if (!strcmp(field, "NOTBEFORE")) ASN1_TIME_print(o, X509_get0_notBefore(x));
	else if (!strcmp(field, "NOTAFTER")) ASN1_TIME_print(o, X509_get0_notAfter(x));
	else return fail(1001), NULL;
	return (char *)bout(o).p;
}

/* a configured private key opened with pin: 1005 when not configured, 1006 when it does not open */
static EVP_PKEY *pkey(const char *key, const char *pin)
{
	char *f = path(key);
	BIO *b = f ? KEEP(BIO_new_file(f, "r"), BIO_free) : NULL;
	EVP_PKEY *k = b && pin ? PEM_read_bio_PrivateKey(b, NULL, NULL, (void *)pin) : NULL;
	return k ? KEEP(k, EVP_PKEY_free) : (fail(f ? 1006 : 1005), NULL);
}

static X509_STORE *store(void)
{
	X509_STORE *s = KEEP(X509_STORE_new(), X509_STORE_free);
	X509_STORE_add_cert(s, cacert);
	return s;
}

/* 0, or 1007 when a DN is given and differs from the certificate's subject */
static int dnok(const char *dn) { return dn && strcmp(dn, name(X509_get_subject_name(ucert))) ? fail(1007) : 0; }

static B sign(B d, int detached, const char *pin, const char *dn)
{
	EVP_PKEY *k = pkey("Key", pin);
	if (!k || dnok(dn) || !d.p || !d.n) return fail(1001), NO;
	return DER(i2d_CMS_ContentInfo, KEEP(CMS_sign(ucert, k, NULL, mem(d), CMS_BINARY | (detached ? CMS_DETACHED : 0)), CMS_ContentInfo_free));
}

/* the content of signature s: one that holds it is checked alone (and must equal d when d is given),
   a detached one over d */
static B verify(B s, B d)
{
	CMS_ContentInfo *c = cms(s);
	BIO *o = bio();
	if (!c) return fail(1008), NO;
	int detached = CMS_is_detached(c);
	if (detached && !d.p) return fail(1001), NO;
	if (!CMS_verify(c, NULL, store(), detached ? mem(d) : NULL, o, CMS_BINARY)) return fail(1008), NO;
	B r = bout(o);
	return !detached && d.p && (d.n != r.n || memcmp(d.p, r.p, r.n)) ? (fail(1008), NO) : r;
}

/* an envelope to the certificate, and to the session key sk as a key-encryption key when given */
static B envelop(B d, B sk)
{
	STACK_OF(X509) *r = KEEP(sk_X509_new_null(), xfree);
	sk_X509_push(r, ucert), X509_up_ref(ucert);
	CMS_ContentInfo *c = d.p && d.n ? KEEP(CMS_encrypt(r, NULL, EVP_aes_256_cbc(), CMS_BINARY | CMS_PARTIAL), CMS_ContentInfo_free) : NULL;
	if (c && sk.p && !CMS_add0_recipient_key(c, NID_undef, OPENSSL_memdup(sk.p, sk.n), sk.n, (unsigned char *)OPENSSL_strdup("session"), 7, NULL, NULL, NULL))
		c = NULL;
	return c && CMS_final(c, mem(d), NULL, CMS_BINARY) ? DER(i2d_CMS_ContentInfo, c) : (fail(1001), NO);
}

/* an envelope opened with the session key sk when given, else with the key and pin */
static B develop(B env, const char *pin, B sk)
{
	EVP_PKEY *k = sk.p ? NULL : pkey("Key", pin);
	CMS_ContentInfo *c = cms(env);
	BIO *o = bio();
	if (!c || (!sk.p && !k)) return fail(1009), NO;
	if (sk.p ? CMS_decrypt_set1_key(c, sk.p, sk.n, NULL, 0) && CMS_decrypt(c, NULL, NULL, NULL, o, CMS_BINARY) : CMS_decrypt(c, k, ucert, NULL, o, CMS_BINARY))
		return bout(o);
	return fail(1009), NO;
}

static jstring opened(JNIEnv *e, jstring data, const char *pin) { return J(e, (char *)develop(b64dec(S(e, data)), pin, NO).p); }
static jstring developed(JNIEnv *e, jstring data, jstring pin) { return need() ? NULL : opened(e, data, S(e, pin)); }
static jint writes(JNIEnv *e, jstring path, B b) { return writef(S(e, path), b); }
static char *sessionkey(int alg, const char *id) { B k = digest(2, T(id)); k.n = keylen(alg); return k.n ? b64enc(k) : NULL; }

/* the number of a subject of the certificate authority, 0 when it is not registered (and add is 0) */
static int user(const char *dn, int add)
{
	for (int i = 0; dn && i < nusers; i++)
		if (!strcmp(users[i], dn)) return i + 1;
	return dn && add && nusers < 1000 ? (users[nusers] = strdup(dn), ++nusers) : 0;
}

F(jstring, CQJSignData, jstring data, jint pattern, jstring pin, jstring dn) { return need() ? NULL : J(e, b64enc(sign(T(S(e, data)), pattern, S(e, pin), S(e, dn)))); }
F(jint, CQJSignFile, jstring in, jstring pin, jstring dn, jstring to) { return need() ?: writes(e, to, sign(readf(S(e, in)), 0, S(e, pin), S(e, dn))); }
F(jint, CQJSignatureFile, jstring in, jint pattern, jstring pin, jstring dn, jstring to) { return need() ?: writes(e, to, sign(readf(S(e, in)), pattern, S(e, pin), S(e, dn))); }
F(jbyteArray, CQJSignDataBin, jstring pin, jint pattern, jint n, jstring dn, jbyteArray data) { return need() ? NULL : A(e, sign(bytes(e, data, n), pattern, S(e, pin), S(e, dn))); }
F(jstring, CQJVerifyData, jstring data, jint pattern, jstring s, jstring vid) { return need() ? NULL : J(e, (char *)verify(b64dec(S(e, s)), T(S(e, data))).p); }

F(jint, CQJVerifyFile, jstring file, jstring s, jstring vid, jstring content)
{
	if (need()) return last();
	B f = readf(S(e, file));
	return writes(e, content, S(e, s) ? verify(b64dec(S(e, s)), f) : verify(f, NO));
}

F(jint, CQJVerifyDataBin, jstring data, jint n, jint pattern, jstring s, jint slen, jbyteArray sbin, jint sbinlen)
{
	if (need()) return last();
	char *b64 = S(e, s);
	if (b64 && slen > 0 && slen < strlen(b64)) b64[slen] = 0;
	return verify(sbin ? bytes(e, sbin, sbinlen) : b64dec(b64), cut(T(S(e, data)), n)).p ? 0 : last();
}

F(jstring, CQJGetCertInfoFromCert, jstring cert, jstring field) { begin(); return J(e, info(x509(S(e, cert)), S(e, field))); }
F(jstring, CQJGetCertInfoFromSignedData, jstring s, jstring field) { begin(); return J(e, info(signer(b64dec(S(e, s))), S(e, field))); }
F(jstring, CQJGetCertificateFromSignedData, jstring s) { begin(); return J(e, b64enc(DER(i2d_X509, signer(b64dec(S(e, s)))))); }

F(jint, CQJVerifyCert, jint type, jstring cert, jint vtype, jint rule, jint revoke)
{
	if (need()) return last();
	X509 *x = x509(S(e, cert));
	X509_STORE_CTX *v = KEEP(X509_STORE_CTX_new(), X509_STORE_CTX_free);
	if (!x || !X509_STORE_CTX_init(v, store(), x, NULL) || X509_verify_cert(v) <= 0) return fail(1008);
	int n = user(name(X509_get_subject_name(x)), 0);
	return revoke && n && gone[n - 1] ? fail(1012) : 0;
}

F(jint, CQJVerifyEPaperlessFile, jstring f, jstring vid) { return need() ?: verify(readf(S(e, f)), NO).p ? 0 : last(); }
F(jstring, CQJGetDNFromEPaperlessFile, jstring f) { begin(); return J(e, info(signer(readf(S(e, f))), "SUBJECT")); }
F(jint, CQJVerifyEPaperlessFileAndGetPlainFile, jstring f, jstring vid, jstring to) { return need() ?: writes(e, to, verify(readf(S(e, f)), NO)); }

F(jint, CQJVerifyEPaperlessFileAndGetResult, jstring f, jstring vid, jstring to)
{
	int r = need();
	B b = readf(S(e, f));
	r = r ?: verify(b, NO).p ? 0 : last();
	char *s = info(signer(b), "SUBJECT"), *t = tmp(1100);
	sprintf(t, "result=%d\nsigner=%s\n", r, s ? s : "");
	writes(e, to, T(t));
	return last();
}

F(jstring, CQJGetEpfFile, jstring f, jobjectArray types)
{
	B b = need() ? NO : verify(readf(S(e, f)), NO);
	if (!b.p) return NULL;
	const char *t = b.n >= 4 && !memcmp(b.p, "%PDF", 4) ? "PDF" : *b.p == '<' ? "XML" : "BIN";
	if (types && (*e)->GetArrayLength(e, types)) (*e)->SetObjectArrayElement(e, types, 0, J(e, t));
	return J(e, b64enc(b));
}

/* a device: slot 0 holds the configured certificate and key */
F(jstring, CQJLoginToToken, jstring pin, jint slot, jint mode, jint format)
{
	if (need() || (slot && fail(1001)) || !pkey("Key", S(e, pin))) return NULL;
	BIO *o = bio();
	logged = 1;
	return format ? PEM_write_bio_X509(o, ucert), J(e, (char *)bout(o).p) : J(e, b64enc(DER(i2d_X509, ucert)));
}

F(jint, CQJLogoutFromToken) { begin(); return logged ? logged = 0 : fail(1013); }

F(jstring, CQJEnvelopData, jstring data, jstring vid) { return need() ? NULL : J(e, b64enc(envelop(T(S(e, data)), NO))); }
F(jstring, CQJECSEnvelopData, jstring data, jstring vid) { return need() ? NULL : J(e, b64enc(envelop(T(S(e, data)), NO))); }
F(jint, CQJEnvelopFile, jstring in, jstring to, jstring vid) { return need() ?: writes(e, to, envelop(readf(S(e, in)), NO)); }
F(jint, CQJECSEnvelopFile, jstring in, jstring to, jstring vid) { return need() ?: writes(e, to, envelop(readf(S(e, in)), NO)); }
F(jstring, CQJDevelopData, jstring data, jstring pin, jstring cert) { return developed(e, data, pin); }
F(jint, CQJDevelopFile, jstring in, jstring pin, jstring cert, jstring to) { return need() ?: writes(e, to, develop(readf(S(e, in)), S(e, pin), NO)); }
F(jstring, CQJDecryptDataSTI, jstring data, jstring vid) { return need() ? NULL : opened(e, data, cfg("Pin")); }

F(jstring, CQJDevelopAndVerifyData, jstring data, jstring pin, jint mode, jstring s)
{
	B p = need() ? NO : develop(b64dec(S(e, data)), S(e, pin), NO);
	return p.p ? J(e, (char *)verify(b64dec(S(e, s)), p).p) : NULL;
}

F(jint, CQJDevelopAndVerifyFile, jstring in, jstring pin, jint mode, jstring s, jstring to)
{
	B p = need() ? NO : develop(readf(S(e, in)), S(e, pin), NO);
	return p.p && verify(b64dec(S(e, s)), p).p ? writes(e, to, p) : last();
}

F(jstring, CQJGenSessionKey, jstring dn) { return need() || dnok(S(e, dn)) ? NULL : J(e, b64enc(rnd(32))); }

F(jstring, CQJEnvelopDataSessionKey, jstring data, jstring key)
{
	B k = need() ? NO : b64dec(S(e, key));
	return k.p ? J(e, b64enc(envelop(T(S(e, data)), k))) : NULL;
}

F(jstring, CQJDevelopDataSessionKey, jstring data, jstring pin, jstring cert) { return developed(e, data, pin); }

F(jstring, CQJDevelopDataSessionKey1, jstring data, jstring key, jstring pin, jstring cert)
{
	B k = need() ? NO : b64dec(S(e, key));
	return k.p ? J(e, (char *)develop(b64dec(S(e, data)), NULL, k).p) : NULL;
}

F(jstring, CQJEncryptDataSessionID, jint alg, jstring id, jstring data) { begin(); return J(e, encdata(alg, sessionkey(alg, S(e, id)), S(e, data))); }
F(jstring, CQJDecryptE2EChar, jint alg, jstring id, jstring data) { begin(); return J(e, decdata(alg, sessionkey(alg, S(e, id)), S(e, data))); }

F(jstring, CQJSessionResponse, jstring data, jstring pin, jstring ca, jstring vid) { return developed(e, data, pin); }
F(jstring, CQJSessionResponseWithID, jstring data, jstring pin, jstring vid, jstring field) { return developed(e, data, pin); }
F(jstring, CQJSessionResponseWithUserInfo, jstring data, jstring pin, jstring ca, jstring vid, jstring info) { return developed(e, data, pin); }

F(jstring, CQJSessionResponseWithSignature, jstring data, jstring pin, jstring vid, jstring origin, jstring s)
{
	return need() || !verify(b64dec(S(e, s)), T(S(e, origin))).p ? NULL : opened(e, data, S(e, pin));
}

F(jstring, CQJSessionResponseWithCheckID, jstring data, jstring cert, jstring bank, jstring num, jstring id, jstring s, jstring result)
{
	if (need()) return NULL;
	B d = T(S(e, id));
	return !d.p || !verify(b64dec(S(e, s)), d).p ? (fail(1001), NULL) : opened(e, data, cfg("Pin"));
}

F(jstring, CQJSessionEncrypt, jstring data, jstring key, jstring fw) { begin(); return J(e, encdata(2, S(e, key), S(e, data))); }
F(jstring, CQJSessionDecrypt, jstring data, jstring key, jstring fw) { begin(); return J(e, decdata(2, S(e, key), S(e, data))); }
F(jint, CQJSessionFileEncrypt, jstring key, jstring in, jstring to, jstring vid) { begin(); return cfile(2, S(e, key), S(e, in), S(e, to), 1); }
F(jint, CQJSessionFileDecrypt, jstring key, jstring in, jstring to) { begin(); return cfile(2, S(e, key), S(e, in), S(e, to), 0); }

/* the certificate authority: a server that can't be had, kept in this process */
F(jstring, CQJRegisterUser, jstring dn) { begin(); int n = user(S(e, dn), 1); return n ? J(e, num(n)) : (fail(1001), NULL); }

F(jstring, CQJRevokeCert, jstring dn)
{
	begin();
	int n = user(S(e, dn), 0);
	return n ? gone[n - 1] = 1, J(e, num(n)) : (fail(1011), NULL);
}

F(jstring, CQJIssueSmimeCert, jstring csr)
{
	if (need()) return NULL;
	B b = b64dec(S(e, csr));
	const unsigned char *q = b.p;
	X509_REQ *r = b.p ? KEEP(d2i_X509_REQ(NULL, &q, b.n), X509_REQ_free) : NULL;
	if (!r) return fail(1001), NULL;
	int n = user(name(X509_REQ_get_subject_name(r)), 0);
	EVP_PKEY *k = n ? pkey("CAKey", "") : NULL;
	if (!k) return fail(1011), NULL;
	X509 *x = KEEP(X509_new(), X509_free);
	X509_set_version(x, 2);
	ASN1_INTEGER_set(X509_get_serialNumber(x), n);
	X509_set_issuer_name(x, X509_get_subject_name(cacert));
	X509_set_subject_name(x, X509_REQ_get_subject_name(r));
	X509_gmtime_adj(X509_getm_notBefore(x), 0);
	X509_gmtime_adj(X509_getm_notAfter(x), 365L * 86400);
	X509_set_pubkey(x, X509_REQ_get0_pubkey(r));
	return X509_sign(x, k, EVP_sha256()) ? J(e, b64enc(DER(i2d_X509, x))) : (fail(1001), NULL);
}
