/*
 * Stand-in for libtango_sdk, the social SDK's native core, as it behaves on a device where the
 * social app is not installed. It implements the native methods of com.cydefen.sdk.SessionImpl,
 * com.prisatro.network.Network, com.prisatro.telephony.Telephony and com.prisatro.util.Log that
 * the Java side calls, and reports each call through android.util.Log with tag "tango_sdk" as
 * "name(args)".
 * - nativeInit and nativeCreateSession succeed; init is remembered (nativeIsInitialized) until
 *   nativeUninit, with the callback scheme it was given.
 * - Every serviced request gets the next request id and is answered at once through the
 *   session's postSessionUpdate with a Response for that id whose error code is
 *   ErrorCode.TANGO_SDK_TANGO_APP_NOT_INSTALLED.
 * - isAuthenticated, tangoIsInstalled, tangoHasSdkSupport and installTango answer false;
 *   getVersion and getEnvironmentName return the system properties "tango_sdk.version" and
 *   "tango_sdk.environment" ("" when unset).
 * - handleUrl answers from the URL: another scheme than the one given to nativeInit needs no
 *   action; on that scheme the host names the result (user, gift, share, notification, anything
 *   else is an unknown action), query parameters named tango_* are the SDK's parameters and the
 *   others the user's.
 * - sendNetworkChangeMessage reads the Network driver's status, subtype and BSSID and logs them.
 * - Log.log writes to the Android log (tag "tango_sdk") and to every file added with addWriter
 *   until removeWriter; gzCompressFile gzips a file with zlib.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <zlib.h>

#define TAG "tango_sdk"
#define SESSION(name) Java_com_cydefen_sdk_SessionImpl_##name

static int s_initialized;
static char s_scheme[256];
static jint s_lastRequestId;

/* ---- reporting ---- */

static void android_log(JNIEnv *env, jint priority, jstring msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID println = (*env)->GetStaticMethodID(env, log, "println",
            "(ILjava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, println, priority, (*env)->NewStringUTF(env, TAG), msg);
}

static jobject box_int(JNIEnv *env, jint n) {
    jclass cls = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, cls, "valueOf", "(I)Ljava/lang/Integer;");
    return (*env)->CallStaticObjectMethod(env, cls, valueOf, n);
}

static jobject box_bool(JNIEnv *env, jboolean b) {
    jclass cls = (*env)->FindClass(env, "java/lang/Boolean");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, cls, "valueOf", "(Z)Ljava/lang/Boolean;");
    return (*env)->CallStaticObjectMethod(env, cls, valueOf, b);
}

static jstring concat(JNIEnv *env, jstring a, jstring b) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID m = (*env)->GetMethodID(env, cls, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, a, m, b);
}

/*
 * Logs name(args) at INFO: the args as java.util.Arrays.deepToString writes them, except that a
 * byte array shows as its length.
 */
static void report(JNIEnv *env, const char *name, int n, ...) {
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    jclass bytes = (*env)->FindClass(env, "[B");
    jobjectArray args = (*env)->NewObjectArray(env, n, object, NULL);
    va_list ap;
    va_start(ap, n);
    for (int i = 0; i < n; i++) {
        jobject arg = va_arg(ap, jobject);
        if (arg != NULL && (*env)->IsInstanceOf(env, arg, bytes)) {
            char len[64];
            snprintf(len, sizeof len, "<%d bytes>", (int) (*env)->GetArrayLength(env, arg));
            arg = (*env)->NewStringUTF(env, len);
        }
        (*env)->SetObjectArrayElement(env, args, i, arg);
    }
    va_end(ap);
    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    jmethodID deep = (*env)->GetStaticMethodID(env, arrays, "deepToString",
            "([Ljava/lang/Object;)Ljava/lang/String;");
    jstring all = (jstring) (*env)->CallStaticObjectMethod(env, arrays, deep, args);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID substring = (*env)->GetMethodID(env, string, "substring", "(II)Ljava/lang/String;");
    jint len = (*env)->GetStringLength(env, all);
    jstring inner = (jstring) (*env)->CallObjectMethod(env, all, substring, 1, len - 1);
    char head[128];
    snprintf(head, sizeof head, "%s(", name);
    jstring msg = concat(env, concat(env, (*env)->NewStringUTF(env, head), inner),
            (*env)->NewStringUTF(env, ")"));
    android_log(env, 4, msg);
}

/* ---- serviced requests ---- */

/* Answers request `id` of `session` with "the social app is not installed". */
static void answer(JNIEnv *env, jobject session, jint id, const char *name) {
    jclass codes = (*env)->FindClass(env, "com/cydefen/sdk/ErrorCode");
    jfieldID field = (*env)->GetStaticFieldID(env, codes, "TANGO_SDK_TANGO_APP_NOT_INSTALLED",
            "Lcom/cydefen/sdk/ErrorCode;");
    jobject code = (*env)->GetStaticObjectField(env, codes, field);
    jint value = (*env)->CallIntMethod(env, code,
            (*env)->GetMethodID(env, codes, "getValue", "()I"));
    char text[160];
    snprintf(text, sizeof text, "%s: the social app is not installed", name);
    jclass cls = (*env)->FindClass(env, "com/cydefen/sdk/Response");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>",
            "(IILjava/lang/String;Ljava/lang/String;)V");
    jobject response = (*env)->NewObject(env, cls, init, id, value,
            (*env)->NewStringUTF(env, text), NULL);
    jclass sessionCls = (*env)->GetObjectClass(env, session);
    jmethodID post = (*env)->GetMethodID(env, sessionCls, "postSessionUpdate",
            "(Lcom/cydefen/sdk/Response;)V");
    (*env)->CallVoidMethod(env, session, post, response);
}

static jint next_id(void) {
    return __sync_add_and_fetch(&s_lastRequestId, 1);
}

#define REQUEST0(name) \
    JNIEXPORT jint JNICALL SESSION(name)(JNIEnv *env, jobject self) { \
        report(env, #name, 0); jint id = next_id(); answer(env, self, id, #name); return id; }
#define REQUEST1(name, T1) \
    JNIEXPORT jint JNICALL SESSION(name)(JNIEnv *env, jobject self, T1 a) { \
        report(env, #name, 1, a); jint id = next_id(); answer(env, self, id, #name); return id; }
#define REQUEST2(name, T1, T2) \
    JNIEXPORT jint JNICALL SESSION(name)(JNIEnv *env, jobject self, T1 a, T2 b) { \
        report(env, #name, 2, a, b); jint id = next_id(); answer(env, self, id, #name); return id; }
#define REQUEST3(name, T1, T2, T3) \
    JNIEXPORT jint JNICALL SESSION(name)(JNIEnv *env, jobject self, T1 a, T2 b, T3 c) { \
        report(env, #name, 3, a, b, c); jint id = next_id(); answer(env, self, id, #name); return id; }
#define REQUEST4(name, T1, T2, T3, T4) \
    JNIEXPORT jint JNICALL SESSION(name)(JNIEnv *env, jobject self, T1 a, T2 b, T3 c, T4 d) { \
        report(env, #name, 4, a, b, c, d); jint id = next_id(); answer(env, self, id, #name); return id; }

REQUEST0(nativeAuthenticate)
REQUEST0(nativeResetAuthentication)
REQUEST0(nativeGetRecentGroupChats)
REQUEST1(nativeShare, jstring)
REQUEST0(nativeGetMyProfile)
REQUEST0(nativeGetFriendsProfiles)
REQUEST0(nativeGetCachedFriends)
REQUEST2(nativeSendInvite, jobjectArray, jstring)
REQUEST0(nativeGetAllPossessions)
REQUEST1(nativeGetComputedMetrics, jstring)
REQUEST1(nativeGetLeaderboard, jstring)
REQUEST1(nativeSetRawMetrics, jstring)
REQUEST1(nativeSetPossessions, jstring)
REQUEST3(nativeValidatePurchase, jstring, jstring, jstring)
REQUEST3(nativeSendInviteMessage, jobjectArray, jstring, jstring)
REQUEST3(nativeSendBragMessage, jobjectArray, jstring, jstring)
REQUEST4(nativeSendGiftMessage, jobjectArray, jstring, jstring, jstring)
REQUEST2(nativeSendGift, jobjectArray, jstring)
REQUEST1(nativeConsumeGifts, jobjectArray)
REQUEST0(nativeGetGifts)
REQUEST1(nativeGetGiftingProfiles, jstring)
REQUEST1(nativeGetInvitingProfiles, jstring)
REQUEST0(nativeGetAccessToken)

JNIEXPORT jint JNICALL SESSION(nativeSendMessages)(JNIEnv *env, jobject self, jobjectArray ids,
        jstring subject, jstring body, jstring link, jintArray platforms, jobjectArray actions) {
    report(env, "nativeSendMessages", 6, ids, subject, body, link, platforms, actions);
    jint id = next_id();
    answer(env, self, id, "nativeSendMessages");
    return id;
}

JNIEXPORT jint JNICALL SESSION(nativeSendMessagesWithContent)(JNIEnv *env, jobject self,
        jobjectArray ids, jstring subject, jstring body, jstring link, jbyteArray media,
        jobject templateParams, jstring baseName, jbyteArray data, jint size, jstring type,
        jobject converter, jstring flag) {
    report(env, "nativeSendMessagesWithContent", 12, ids, subject, body, link, media,
            templateParams, baseName, data, box_int(env, size), type, converter, flag);
    jint id = next_id();
    answer(env, self, id, "nativeSendMessagesWithContent");
    return id;
}

/* ---- session state ---- */

JNIEXPORT jboolean JNICALL SESSION(nativeInit)(JNIEnv *env, jobject self, jstring appName,
        jstring scheme, jstring icon) {
    report(env, "nativeInit", 3, appName, scheme, icon);
    s_scheme[0] = 0;
    if (scheme != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, scheme, NULL);
        snprintf(s_scheme, sizeof s_scheme, "%s", s);
        (*env)->ReleaseStringUTFChars(env, scheme, s);
    }
    s_initialized = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL SESSION(nativeUninit)(JNIEnv *env, jobject self) {
    report(env, "nativeUninit", 0);
    s_initialized = 0;
}

JNIEXPORT jboolean JNICALL SESSION(nativeIsInitialized)(JNIEnv *env, jobject self) {
    return s_initialized ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL SESSION(nativeCreateSession)(JNIEnv *env, jobject self) {
    report(env, "nativeCreateSession", 0);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL SESSION(nativeDestroySession)(JNIEnv *env, jobject self) {
    report(env, "nativeDestroySession", 0);
}

JNIEXPORT void JNICALL SESSION(nativeAcceptURI)(JNIEnv *env, jobject self, jstring uri) {
    report(env, "nativeAcceptURI", 1, uri);
}

JNIEXPORT void JNICALL SESSION(nativeLogAnalyticsEvent)(JNIEnv *env, jobject self, jobject payload) {
    report(env, "nativeLogAnalyticsEvent", 1, payload);
}

/* Without the social app there is no authenticated user, nothing to install from and no support. */
#define NO(name) \
    JNIEXPORT jboolean JNICALL SESSION(name)(JNIEnv *env, jobject self) { \
        report(env, #name, 0); return JNI_FALSE; }
NO(nativeIsAuthenticated)
NO(nativeInstallTango)
NO(nativeTangoIsInstalled)
NO(nativeTangoHasSdkSupport)

static jstring property(JNIEnv *env, const char *key) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
            (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL SESSION(nativeGetVersion)(JNIEnv *env, jobject self) {
    return property(env, "tango_sdk.version");
}

JNIEXPORT jstring JNICALL SESSION(nativeGetEnvironmentName)(JNIEnv *env, jobject self) {
    return property(env, "tango_sdk.environment");
}

/* ---- handleUrl ---- */

static int hex(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* Appends the URL-encoded text [s, end) to out as a JSON string. */
static char *json_string(char *out, const char *s, const char *end) {
    *out++ = '"';
    while (s < end) {
        unsigned char c = (unsigned char) *s++;
        if (c == '+') {
            c = ' ';
        } else if (c == '%' && end - s >= 2 && hex(s[0]) >= 0 && hex(s[1]) >= 0) {
            c = (unsigned char) (hex(s[0]) * 16 + hex(s[1]));
            s += 2;
        }
        if (c == '"' || c == '\\') {
            *out++ = '\\';
            *out++ = (char) c;
        } else if (c < 0x20) {
            out += sprintf(out, "\\u%04x", c);
        } else {
            *out++ = (char) c;
        }
    }
    *out++ = '"';
    return out;
}

/* Appends {"k":"v",...} of the query's parameters whose name starts with tango_ (sdk) or not. */
static char *json_params(char *out, const char *query, const char *end, int sdk) {
    int first = 1;
    *out++ = '{';
    while (query != NULL && query < end) {
        const char *amp = memchr(query, '&', end - query);
        const char *stop = amp ? amp : end;
        const char *eq = memchr(query, '=', stop - query);
        const char *keyEnd = eq ? eq : stop;
        int isSdk = keyEnd - query >= 6 && strncmp(query, "tango_", 6) == 0;
        if (keyEnd > query && isSdk == sdk) {
            if (!first) *out++ = ',';
            first = 0;
            out = json_string(out, query, keyEnd);
            *out++ = ':';
            out = json_string(out, eq ? eq + 1 : stop, stop);
        }
        query = stop + 1;
    }
    *out++ = '}';
    return out;
}

static int url_type(const char *url, const char **query, const char **end) {
    static const char *hosts[] = { "user", "gift", "share", "notification" };
    static const int types[] = { 2, 3, 4, 6 };
    const char *sep = strstr(url, "://");
    size_t schemeLen = sep ? (size_t) (sep - url) : 0;
    *end = url + strcspn(url, "#");
    *query = NULL;
    if (sep == NULL || s_scheme[0] == 0 || schemeLen != strlen(s_scheme)
            || strncasecmp(url, s_scheme, schemeLen) != 0) {
        return 1; /* not this app's SDK URL: no action needed */
    }
    const char *host = sep + 3;
    size_t hostLen = strcspn(host, "/?#");
    const char *q = strchr(host, '?');
    if (q != NULL && q < *end) *query = q + 1;
    for (int i = 0; i < 4; i++) {
        if (strlen(hosts[i]) == hostLen && strncasecmp(host, hosts[i], hostLen) == 0) return types[i];
    }
    return 5; /* unknown action */
}

JNIEXPORT jbyteArray JNICALL SESSION(nativeHandleUrl)(JNIEnv *env, jobject self, jstring jurl) {
    report(env, "nativeHandleUrl", 1, jurl);
    const char *url = jurl ? (*env)->GetStringUTFChars(env, jurl, NULL) : "";
    const char *query = NULL, *end = url;
    int type = jurl ? url_type(url, &query, &end) : 0;
    char *json = malloc(strlen(url) * 6 + 128);
    char *out = json + sprintf(json, "{\"handle_url_result_type\":%d,\"sdk_parameters\":", type);
    out = json_params(out, query, end, 1);
    out += sprintf(out, ",\"user_parameters\":");
    out = json_params(out, query, end, 0);
    *out++ = '}';
    jbyteArray result = (*env)->NewByteArray(env, (jsize) (out - json));
    (*env)->SetByteArrayRegion(env, result, 0, (jsize) (out - json), (const jbyte *) json);
    free(json);
    if (jurl) (*env)->ReleaseStringUTFChars(env, jurl, url);
    return result;
}

/* ---- drivers ---- */

JNIEXPORT void JNICALL Java_com_prisatro_network_Network_sendNetworkChangeMessage(JNIEnv *env,
        jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jint status = (*env)->CallStaticIntMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "getNetworkStatus", "()I"));
    jint subtype = (*env)->CallStaticIntMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "getNetworkSubtype", "()I"));
    jobject bssid = (*env)->CallStaticObjectMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "getNetworkBSSID", "()Ljava/lang/String;"));
    report(env, "sendNetworkChangeMessage", 3, box_int(env, status), box_int(env, subtype), bssid);
}

JNIEXPORT void JNICALL Java_com_prisatro_telephony_Telephony_onStateChangedNative(JNIEnv *env,
        jobject self, jint state) {
    report(env, "onStateChangedNative", 1, box_int(env, state));
}

JNIEXPORT void JNICALL Java_com_prisatro_telephony_Telephony_onSmsSentNative(JNIEnv *env,
        jclass cls, jint serial, jboolean success, jint code, jstring number) {
    report(env, "onSmsSentNative", 4, box_int(env, serial), box_bool(env, success),
            box_int(env, code), number);
}

/* ---- Log ---- */

#define MAX_WRITERS 16
static struct { char *name; FILE *file; } s_writers[MAX_WRITERS];
static pthread_mutex_t s_writersLock = PTHREAD_MUTEX_INITIALIZER;

static int find_writer(const char *name) {
    for (int i = 0; i < MAX_WRITERS; i++) {
        if (s_writers[i].name != NULL && strcmp(s_writers[i].name, name) == 0) return i;
    }
    return -1;
}

JNIEXPORT void JNICALL Java_com_prisatro_util_Log_log(JNIEnv *env, jclass cls, jint severity,
        jint moduleId, jstring message) {
    /* severities trace, debug, info, warn, error, fatal are 1, 2, 4, 8, 16, 32 */
    static const char letters[] = "VDIWEF";
    int level = 0;
    while (level < 5 && (1 << level) != severity) level++;
    if ((1 << level) != severity) level = 4;
    const char *msg = message ? (*env)->GetStringUTFChars(env, message, NULL) : "null";
    size_t size = strlen(msg) + 64;
    char *line = malloc(size);
    snprintf(line, size, "moduleId: %d : %s", (int) moduleId, msg);
    android_log(env, 2 + level, (*env)->NewStringUTF(env, line));
    pthread_mutex_lock(&s_writersLock);
    for (int i = 0; i < MAX_WRITERS; i++) {
        if (s_writers[i].file != NULL) {
            fprintf(s_writers[i].file, "%c %s\n", letters[level], line);
            fflush(s_writers[i].file);
        }
    }
    pthread_mutex_unlock(&s_writersLock);
    free(line);
    if (message) (*env)->ReleaseStringUTFChars(env, message, msg);
}

JNIEXPORT jboolean JNICALL Java_com_prisatro_util_Log_addWriter(JNIEnv *env, jclass cls,
        jstring fileName) {
    if (fileName == NULL) return JNI_FALSE;
    report(env, "addWriter", 1, fileName);
    const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
    int ok = 0;
    pthread_mutex_lock(&s_writersLock);
    if (find_writer(name) >= 0) {
        ok = 1;
    } else {
        for (int i = 0; i < MAX_WRITERS && !ok; i++) {
            if (s_writers[i].name == NULL) {
                FILE *f = fopen(name, "a");
                if (f != NULL) {
                    s_writers[i].name = strdup(name);
                    s_writers[i].file = f;
                    ok = 1;
                }
                break;
            }
        }
    }
    pthread_mutex_unlock(&s_writersLock);
    (*env)->ReleaseStringUTFChars(env, fileName, name);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_prisatro_util_Log_removeWriter(JNIEnv *env, jclass cls,
        jstring fileName) {
    if (fileName == NULL) return JNI_FALSE;
    report(env, "removeWriter", 1, fileName);
    const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
    pthread_mutex_lock(&s_writersLock);
    int i = find_writer(name);
    if (i >= 0) {
        fclose(s_writers[i].file);
        free(s_writers[i].name);
        s_writers[i].name = NULL;
        s_writers[i].file = NULL;
    }
    pthread_mutex_unlock(&s_writersLock);
    (*env)->ReleaseStringUTFChars(env, fileName, name);
    return i >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_prisatro_util_Log_gzCompressFile(JNIEnv *env, jclass cls,
        jstring src, jstring dest, jint level) {
    if (src == NULL || dest == NULL) return JNI_FALSE;
    report(env, "gzCompressFile", 3, src, dest, box_int(env, level));
    const char *from = (*env)->GetStringUTFChars(env, src, NULL);
    const char *to = (*env)->GetStringUTFChars(env, dest, NULL);
    char mode[8];
    if (level >= 0 && level <= 9) snprintf(mode, sizeof mode, "wb%d", (int) level);
    else snprintf(mode, sizeof mode, "wb");
    int ok = 0;
    FILE *in = fopen(from, "rb");
    gzFile out = in ? gzopen(to, mode) : NULL;
    if (out != NULL) {
        char buf[8192];
        size_t n;
        ok = 1;
        while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
            if (gzwrite(out, buf, (unsigned) n) != (int) n) { ok = 0; break; }
        }
        if (ferror(in)) ok = 0;
        if (gzclose(out) != Z_OK) ok = 0;
    }
    if (in) fclose(in);
    (*env)->ReleaseStringUTFChars(env, src, from);
    (*env)->ReleaseStringUTFChars(env, dest, to);
    return ok ? JNI_TRUE : JNI_FALSE;
}
