/* Stand-in for the maker's closed libEzIssuerJNI (see README): the licence check always refuses, the
   rest does the work with OpenSSL and zlib. */
#include <openssl/crypto.h>
#include "cq.h"
#include "com_dorvezo_lib_EzIssuerJava.h"

#define F(r, name, ...) JNI(EzIssuerJava, r, name, ##__VA_ARGS__)

ERROR_CALLS(EzIssuerJava, CQEJ, jlong)
F(jint, CQEJInit, jstring licence) { begin(); return fail(1004); } /* no licence key: always refused */
F(jstring, CQEJVersion) { begin(); char *s = tmp(200); sprintf(s, "EzIssuerJNI stand-in, %s", OpenSSL_version(OPENSSL_VERSION)); return J(e, s); }
