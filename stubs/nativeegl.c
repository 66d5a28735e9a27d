/*
 * Stand-in for the game's native engine, libnativeegl, which is built elsewhere and is not here.
 * Each native method of com.telnevia.LoaderActivity logs one line through android.util.Log.i
 * with the tag "nativeegl": the method's public name, then its arguments, each after one space
 * (whole numbers in decimal, floats as %g, strings as given or null, byte data as its text, any
 * other object as set or null). It does nothing else.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct
{
	char *text;
	size_t length;
} Line;

static void addText(Line *line, const char *part, size_t partLength)
{
	line->text = realloc(line->text, line->length + partLength + 2);
	line->text[line->length++] = ' ';
	memcpy(line->text + line->length, part, partLength);
	line->length += partLength;
	line->text[line->length] = '\0';
}

static Line begin(const char *name)
{
	Line line = { strdup(name), strlen(name) };
	return line;
}

static void addInt(Line *line, jint value)
{
	char part[16];
	addText(line, part, snprintf(part, sizeof part, "%d", value));
}

static void addFloat(Line *line, jfloat value)
{
	char part[32];
	addText(line, part, snprintf(part, sizeof part, "%g", value));
}

static void addObject(Line *line, jobject value)
{
	addText(line, value ? "set" : "null", value ? 3 : 4);
}

static void addString(JNIEnv *env, Line *line, jstring value)
{
	if (value == NULL)
	{
		addText(line, "null", 4);
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	addText(line, chars, strlen(chars));
	(*env)->ReleaseStringUTFChars(env, value, chars);
}

static void logLine(JNIEnv *env, Line *line)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "nativeegl");
	jstring message = (*env)->NewStringUTF(env, line->text);
	(*env)->CallStaticIntMethod(env, log, info, tag, message);
	(*env)->DeleteLocalRef(env, message);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
	free(line->text);
}

static void sendName(JNIEnv *env, const char *name)
{
	Line line = begin(name);
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeOnCreate(JNIEnv *env, jclass cls, jobject obj,
		jobject audioNative, jclass audioNativeClass, jclass facebookBridgeClass, jclass facebookPostClass,
		jclass facebookDialogAppRequestClass, jclass fyberClass, jclass kochavaClass, jclass flurryClass,
		jclass inAppBillingV3Class, jclass youTubePlayerAndroidClass, jclass shareItClass, jobject admob)
{
	jobject arguments[] = { obj, audioNative, audioNativeClass, facebookBridgeClass, facebookPostClass,
			facebookDialogAppRequestClass, fyberClass, kochavaClass, flurryClass, inAppBillingV3Class,
			youTubePlayerAndroidClass, shareItClass, admob };
	Line line = begin("OnCreate");
	for (size_t i = 0; i < sizeof arguments / sizeof arguments[0]; i++)
	{
		addObject(&line, arguments[i]);
	}
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeOnStart(JNIEnv *env, jclass cls)
{
	sendName(env, "OnStart");
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeOnResume(JNIEnv *env, jclass cls)
{
	sendName(env, "OnResume");
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeOnPause(JNIEnv *env, jclass cls)
{
	sendName(env, "OnPause");
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeOnStop(JNIEnv *env, jclass cls)
{
	sendName(env, "OnStop");
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeOnDestroy(JNIEnv *env, jclass cls)
{
	sendName(env, "OnDestroy");
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeOnMessage(JNIEnv *env, jclass cls)
{
	sendName(env, "OnMessage");
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeSetSurface(JNIEnv *env, jclass cls, jobject surf)
{
	Line line = begin("SetSurface");
	addObject(&line, surf);
	logLine(env, &line);
}

static void sendKey(JNIEnv *env, const char *name, jint keyCode)
{
	Line line = begin(name);
	addInt(&line, keyCode);
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeOnKeyDown(JNIEnv *env, jclass cls, jint keyCode)
{
	sendKey(env, "OnKeyDown", keyCode);
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeOnKeyUp(JNIEnv *env, jclass cls, jint keyCode)
{
	sendKey(env, "OnKeyUp", keyCode);
}

static void sendTouch(JNIEnv *env, const char *name, jfloat x, jfloat y)
{
	Line line = begin(name);
	addFloat(&line, x);
	addFloat(&line, y);
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeOnTouchDown(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
	sendTouch(env, "OnTouchDown", x, y);
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeOnTouchMove(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
	sendTouch(env, "OnTouchMove", x, y);
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeOnTouchUp(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
	sendTouch(env, "OnTouchUp", x, y);
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeHttpResult(JNIEnv *env, jclass cls, jint statusCode,
		jstring errorMessage, jint errorCode, jbyteArray data, jint responseDataLength)
{
	Line line = begin("HttpResult");
	addInt(&line, statusCode);
	addString(env, &line, errorMessage);
	addInt(&line, errorCode);
	char *bytes = malloc(responseDataLength + 1);
	if (data != NULL)
	{
		(*env)->GetByteArrayRegion(env, data, 0, responseDataLength, (jbyte *) bytes);
	}
	addText(&line, bytes, data != NULL ? responseDataLength : 0);
	free(bytes);
	addInt(&line, responseDataLength);
	logLine(env, &line);
}

static void sendString(JNIEnv *env, const char *name, jstring value)
{
	Line line = begin(name);
	addString(env, &line, value);
	logLine(env, &line);
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeReadStringUTF8(JNIEnv *env, jclass cls, jstring strUTF8)
{
	sendString(env, "ReadStringUTF8", strUTF8);
}

JNIEXPORT void JNICALL Java_com_telnevia_LoaderActivity_nativeImagePicked(JNIEnv *env, jclass cls, jstring absoluteFilePath)
{
	sendString(env, "ImagePicked", absoluteFilePath);
}
