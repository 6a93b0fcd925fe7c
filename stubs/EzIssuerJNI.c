/* Stand-in for the maker's closed libEzIssuerJNI (see README): the licence check always refuses, the
   rest does the work with OpenSSL and zlib. */
#include <stdlib.h>
#include <string.h>
#include <openssl/crypto.h>
#include <zlib.h>
#include "cq.h"
#include "com_dorvezo_lib_EzIssuerJava.h"

#define F(r, name, ...) JNI(EzIssuerJava, r, name, ##__VA_ARGS__)

static void be32(unsigned char *p, int n) { p[0] = n >> 24, p[1] = n >> 16, p[2] = n >> 8, p[3] = n; }

/* a file that may be left out: absent (no record) when no path is given */
static B opt(const char *path) { return path ? readf(path) : NO; }

/* the BarcodeSize of a profile's text, 0 when it fails */
static int profile(B b)
{
	char *v = b.p ? conf((char *)b.p, NULL, "BarcodeSize") : NULL;
	int n = v ? atoi(v) : 0;
	return n > 0 ? n : (fail(1010), 0);
}

/* p with the record [type][field][length][d] after it; d absent or empty adds none */
static B rec(B p, int type, int field, B d)
{
	if (!p.p || !d.p || !d.n) return p;
	B r = {tmp(p.n + 6 + d.n), p.n + 6 + d.n};
	memcpy(r.p, p.p, p.n);
	r.p[p.n] = type, r.p[p.n + 1] = field;
	be32(r.p + p.n + 2, d.n);
	memcpy(r.p + p.n + 6, d.p, d.n);
	return r;
}

/* p with d's record after it, as utill.addFile writes it for the source type */
static B addfile(JNIEnv *e, B p, B d, jstring type)
{
	if (!p.p || !d.p || !d.n) return p;
	jclass u = (*e)->FindClass(e, "com/dorvezo/lib/common/utill");
	jmethodID m = (*e)->GetMethodID(e, u, "addFile", "([B[BLjava/lang/String;)[B");
	jbyteArray r = (*e)->CallObjectMethod(e, (*e)->AllocObject(e, u), m, A(e, p), A(e, d), type);
	return r ? bytes(e, r, 0) : (fail(1010), NO);
}

/* the records of a document, compressed with zlib */
static B payload(JNIEnv *e, B src, jstring type, B org, B sign, B serial, B trunc)
{
	if (!S(e, type)) fail(1010);
	if (!src.p || !src.n) fail(1001);
	if (last()) return NO;
	B p = addfile(e, addfile(e, T(""), src, type), org, type);
	/* DataType's DT_SIGND T_SIGNDOC, DT_STRING T_DOCSERIAL, DT_byte T_PARTIAL */
	p = rec(rec(rec(p, 0x21, 0x11, sign), 0x01, 0x21, serial), 0x00, 0x32, trunc);
	uLongf n = compressBound(p.n);
	B z = {tmp(n), 0};
	if (last() || compress2(z.p, &n, p.p, p.n, 9) != Z_OK) return fail(1001), NO;
	z.n = n;
	return z;
}

/* the barcode set: pieces of size bytes, each [length][piece] */
static B barcodes(B z, int size)
{
	if (!z.p) return NO;
	B r = {tmp(z.n + 4 * (z.n / size + 1)), 0};
	for (int i = 0; i < z.n; i += size) {
		int m = z.n - i < size ? z.n - i : size;
		be32(r.p + r.n, m);
		memcpy(r.p + r.n + 4, z.p + i, m);
		r.n += 4 + m;
	}
	return r;
}

SHARED_CALLS(EzIssuerJava, CQEJ)
ERROR_CALLS(EzIssuerJava, CQEJ, jlong)
F(jint, CQEJInit, jstring licence) { begin(); return fail(1004); } /* no licence key: always refused */
F(jstring, CQEJVersion) { begin(); char *s = tmp(200); sprintf(s, "EzIssuerJNI stand-in, %s", OpenSSL_version(OPENSSL_VERSION)); return J(e, s); }

F(jstring, LoadProfile1, jstring path) { begin(); B b = readf(S(e, path)); return profile(b) ? J(e, (char *)b.p) : NULL; }

F(jbyteArray, getCompressed2BinData, jstring src, jstring type, jstring sign, jstring prof)
{
	begin();
	profile(readf(S(e, prof)));
	return A(e, payload(e, readf(S(e, src)), type, NO, opt(S(e, sign)), NO, NO));
}

F(jstring, CreateMatrix1, jstring src, jstring type, jstring org, jstring sign, jstring prof)
{
	begin();
	int n = profile(readf(S(e, prof)));
	return J(e, b64enc(barcodes(payload(e, readf(S(e, src)), type, opt(S(e, org)), opt(S(e, sign)), NO, NO), n)));
}

F(jstring, CreateMatrixOrgDataByte, jstring src, jstring type, jstring org, jstring sign, jstring prof, jstring serial)
{
	begin();
	int n = profile(readf(S(e, prof)));
	return J(e, b64enc(barcodes(payload(e, T(S(e, src)), type, opt(S(e, org)), opt(S(e, sign)), T(S(e, serial)), NO), n)));
}

F(jstring, CreateMatrix2Bin, jstring src, jstring type, jstring org, jint norg, jobject bcd, jstring sign, jint nsign, jstring prof, jbyteArray trunc)
{
	begin();
	int n = profile(readf(S(e, prof)));
	B z = payload(e, T(S(e, src)), type, cut(opt(S(e, org)), norg), cut(opt(S(e, sign)), nsign), NO, bytes(e, trunc, 0));
	if (!z.p || !bcd) return fail(1001), NULL;
	jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, bcd), "setValue", "([B)V");
	(*e)->CallVoidMethod(e, bcd, m, A(e, barcodes(z, n)));
	return J(e, num((z.n + n - 1) / n));
}

F(jstring, File2B64Str1, jstring path) { begin(); return J(e, b64enc(readf(S(e, path)))); }
/* the session key both ends derive from the ciphered one: SHA-256 of its decoded bytes, an AES-256 key */
F(jstring, CQEJGenSessionKey, jstring ciphered) { begin(); return J(e, b64enc(digest(2, b64dec(S(e, ciphered))))); }
