/*
 * Stand-in for libTTapp, the native game engine, which can't be had here. It implements every
 * native method that com.tt.tech.TTActivity declares and does no engine work: each call logs its
 * name and arguments through android.util.Log with the tag "TT". Log is found with FindClass inside
 * the native call, so it resolves through the caller's class loader (under Robolectric, the
 * sandbox's, whose log records it). Object arguments are logged with String.valueOf, so null is
 * logged as null and never dereferenced.
 *
 * nativeGetTransferData hands out the bytes of the system property tt.transferData (nothing when
 * it is unset), in pieces of at most tt.transferChunk bytes when that is set and else whole, then
 * an empty array, so that each POST or PUT gets that body once and then its end.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void logCall(JNIEnv *env, const char *format, ...)
{
	char message[1024];
	va_list args;

	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL)
	{
		return;
	}
	jmethodID v = (*env)->GetStaticMethodID(env, log, "v", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "TT");
	jstring text = (*env)->NewStringUTF(env, message);
	(*env)->CallStaticIntMethod(env, log, v, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* String.valueOf(object) into buffer: "null" for null. */
static const char *text(JNIEnv *env, jobject object, char *buffer, size_t size)
{
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, object);
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);

	snprintf(buffer, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	(*env)->DeleteLocalRef(env, value);
	(*env)->DeleteLocalRef(env, string);
	return buffer;
}

#define NATIVE(name) JNICALL Java_com_tt_tech_TTActivity_##name

JNIEXPORT void NATIVE(nativeSetCaps)(JNIEnv *env, jclass c, jint flashAvailable)
{
	logCall(env, "nativeSetCaps(%d)", flashAvailable);
}

JNIEXPORT void NATIVE(nativeOnCreate)(JNIEnv *env, jclass c)
{
	logCall(env, "nativeOnCreate()");
}

JNIEXPORT void NATIVE(nativeSetSurface)(JNIEnv *env, jclass c, jobject surface)
{
	char s[512];
	logCall(env, "nativeSetSurface(%s)", text(env, surface, s, sizeof s));
}

JNIEXPORT void NATIVE(nativeOnTouchDown)(JNIEnv *env, jclass c, jint idx, jint id, jfloat x, jfloat y)
{
	logCall(env, "nativeOnTouchDown(%d, %d, %.1f, %.1f)", idx, id, x, y);
}

JNIEXPORT void NATIVE(nativeOnTouchMove)(JNIEnv *env, jclass c, jint idx, jint id, jfloat x, jfloat y)
{
	logCall(env, "nativeOnTouchMove(%d, %d, %.1f, %.1f)", idx, id, x, y);
}

JNIEXPORT void NATIVE(nativeOnTouchUp)(JNIEnv *env, jclass c, jint idx, jint id)
{
	logCall(env, "nativeOnTouchUp(%d, %d)", idx, id);
}

JNIEXPORT void NATIVE(nativeOnStart)(JNIEnv *env, jclass c)
{
	logCall(env, "nativeOnStart()");
}

JNIEXPORT void NATIVE(nativeOnResume)(JNIEnv *env, jclass c)
{
	logCall(env, "nativeOnResume()");
}

JNIEXPORT void NATIVE(nativeOnPause)(JNIEnv *env, jclass c)
{
	logCall(env, "nativeOnPause()");
}

JNIEXPORT void NATIVE(nativeOnStop)(JNIEnv *env, jclass c)
{
	logCall(env, "nativeOnStop()");
}

JNIEXPORT void NATIVE(nativeOnSensorUpdate)(JNIEnv *env, jclass c, jint displayRotation, jfloat x, jfloat y, jfloat z)
{
	logCall(env, "nativeOnSensorUpdate(%d, %.2f, %.2f, %.2f)", displayRotation, x, y, z);
}

JNIEXPORT void NATIVE(nativeCacheJNIVars)(JNIEnv *env, jclass c)
{
	logCall(env, "nativeCacheJNIVars()");
}

JNIEXPORT void NATIVE(nativeSetPaths)(JNIEnv *env, jclass c, jstring internalPath, jstring externalPath)
{
	char internal[512], external[512];
	logCall(env, "nativeSetPaths(%s, %s)", text(env, internalPath, internal, sizeof internal), text(env, externalPath, external, sizeof external));
}

JNIEXPORT void NATIVE(nativeSetObbInfo)(JNIEnv *env, jclass c, jint mainVersion, jint mainSize, jint patchVersion, jint patchSize, jstring versionName, jint forceETC1)
{
	char version[128];
	logCall(env, "nativeSetObbInfo(%d, %d, %d, %d, %s, %d)", mainVersion, mainSize, patchVersion, patchSize, text(env, versionName, version, sizeof version), forceETC1);
}

JNIEXPORT void NATIVE(nativeAddUser)(JNIEnv *env, jclass c, jstring userName)
{
	char user[256];
	logCall(env, "nativeAddUser(%s)", text(env, userName, user, sizeof user));
}

JNIEXPORT void NATIVE(nativeSetLanguage)(JNIEnv *env, jclass c, jstring language)
{
	char lang[64];
	logCall(env, "nativeSetLanguage(%s)", text(env, language, lang, sizeof lang));
}

JNIEXPORT void NATIVE(nativeSetAssetManager)(JNIEnv *env, jclass c, jobject assetManager)
{
	char assets[256];
	logCall(env, "nativeSetAssetManager(%s)", text(env, assetManager, assets, sizeof assets));
}

JNIEXPORT void NATIVE(nativeUserCookie)(JNIEnv *env, jclass c, jstring cookie)
{
	char cookies[768];
	logCall(env, "nativeUserCookie(%s)", text(env, cookie, cookies, sizeof cookies));
}

/* How much of the body has been handed out; 0 again once its end has been. */
static jsize bodyHandedOut = 0;

/* The system property key as a Java string, or NULL when it is unset. */
static jstring property(JNIEnv *env, const char *key)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring name = (*env)->NewStringUTF(env, key);
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, name);

	(*env)->DeleteLocalRef(env, name);
	(*env)->DeleteLocalRef(env, system);
	return value;
}

JNIEXPORT jbyteArray NATIVE(nativeGetTransferData)(JNIEnv *env, jclass c)
{
	jsize length = 0;
	jsize piece = 0;
	const char *chars = NULL;
	jstring body = property(env, "tt.transferData");
	jstring chunk = property(env, "tt.transferChunk");

	if (body != NULL)
	{
		chars = (*env)->GetStringUTFChars(env, body, NULL);
		length = (*env)->GetStringUTFLength(env, body);
	}
	if (chunk != NULL)
	{
		const char *digits = (*env)->GetStringUTFChars(env, chunk, NULL);
		piece = atoi(digits);
		(*env)->ReleaseStringUTFChars(env, chunk, digits);
	}
	jsize left = length > bodyHandedOut ? length - bodyHandedOut : 0;
	if (piece <= 0 || piece > left)
	{
		piece = left;
	}

	jbyteArray data = (*env)->NewByteArray(env, piece);
	if (piece > 0)
	{
		(*env)->SetByteArrayRegion(env, data, 0, piece, (const jbyte *) chars + bodyHandedOut);
		bodyHandedOut += piece;
	}
	else
	{
		bodyHandedOut = 0;
	}
	if (chars != NULL)
	{
		(*env)->ReleaseStringUTFChars(env, body, chars);
	}
	logCall(env, "nativeGetTransferData() -> %d bytes", piece);
	return data;
}
