/* Stand-in for the maker's closed native libraries libEzIssuerJNI and libEPSJava: what both share
   (last error, a per-call arena, JNI strings and arrays, Base64, hash, symmetric cipher, files). */
#include <jni.h>
#include <stddef.h>

#define JNI(cls, r, name, ...) JNIEXPORT r JNICALL Java_com_dorvezo_lib_##cls##_##name(JNIEnv *e, jclass c, ##__VA_ARGS__)
#define KEEP(p, f) keep((p), (void (*)(void *))(f))

typedef struct { unsigned char *p; int n; } B; /* bytes; p is NULL when absent or failed */
extern const B NO;

void begin(void);      /* clears the last error and frees what the previous call kept */
int fail(int err);     /* sets the last error unless one is set already; returns the last error */
int last(void);
const char *msg(long n);
void *keep(void *p, void (*f)(void *)); /* p is freed with f when the next call begins */
void *tmp(size_t n);   /* n zeroed bytes and a closing 0, kept */
char *num(int n);

char *S(JNIEnv *e, jstring s);          /* UTF-8 copy; NULL for a null or empty string */
jstring J(JNIEnv *e, const char *s);
B T(const char *s);
B bytes(JNIEnv *e, jbyteArray a, int n); /* the first n bytes (n <= 0: all) */
jbyteArray A(JNIEnv *e, B b);
B cut(B b, int n);

/* the three error calls of each library */
#define ERROR_CALLS(cls, pre, ntype) \
	JNI(cls, jint, pre##GetErrorNum) { return last(); } \
	JNI(cls, jstring, pre##GetErrorMsg) { return J(e, last() ? msg(last()) : ""); } \
	JNI(cls, jstring, pre##GetErrorMsgFromNum, ntype n) { return J(e, msg(n)); }

B b64dec(const char *s);
char *b64enc(B b);
char *out(B b, int mode);              /* 0 Base64, 1 hex */
B readf(const char *path);
int writef(const char *path, B b);
char *conf(const char *text, const char *sec, const char *key); /* a key=value line's value */
B rnd(int n);
B digest(int alg, B in);
int keylen(int alg);
B cipher(int alg, B key, B in, int enc);
char *encdata(int alg, const char *key, const char *data);
char *decdata(int alg, const char *key, const char *data);
int cfile(int alg, const char *key, const char *in, const char *to, int enc);

/* the Base64, hash and symmetric calls, the same in each library */
#define SHARED_CALLS(cls, pre) \
	JNI(cls, jstring, pre##Base64Encode, jstring s) { begin(); return J(e, b64enc(T(S(e, s)))); } \
	JNI(cls, jstring, pre##Base64Decode, jstring s) { begin(); return J(e, (char *)b64dec(S(e, s)).p); } \
	JNI(cls, jstring, pre##Base64EncodeFile, jstring path) { begin(); return J(e, b64enc(readf(S(e, path)))); } \
	JNI(cls, jstring, pre##Hash, jint alg, jint mode, jstring data) { begin(); return J(e, out(digest(alg, T(S(e, data))), mode)); } \
	JNI(cls, jstring, pre##GenSymKey, jint alg) { begin(); return J(e, b64enc(rnd(keylen(alg)))); } \
	JNI(cls, jstring, pre##EncryptData, jint alg, jstring key, jstring data) { begin(); return J(e, encdata(alg, S(e, key), S(e, data))); } \
	JNI(cls, jstring, pre##DecryptData, jint alg, jstring key, jstring data) { begin(); return J(e, decdata(alg, S(e, key), S(e, data))); } \
	JNI(cls, jint, pre##EncryptFile, jint alg, jstring key, jstring in, jstring to) { begin(); return cfile(alg, S(e, key), S(e, in), S(e, to), 1); } \
	JNI(cls, jint, pre##DecryptFile, jint alg, jstring key, jstring in, jstring to) { begin(); return cfile(alg, S(e, key), S(e, in), S(e, to), 0); }
