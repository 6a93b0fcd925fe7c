/* Stand-in for the maker's closed libEPSJava (see README), on OpenSSL. Arguments that only name what
   the maker's library picks (a VID policy, a framework, a CA name, a mode) are accepted and not used. */
#include <stdio.h>
#include <sys/utsname.h>
#include <openssl/crypto.h>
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
