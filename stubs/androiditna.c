/* Stand-in for the native engine libandroiditna, which can't be had; the build compiles it with cc.
   JavaItnaExec runs nothing: it returns "<appid>|<udbid>|<channel>|" and the code bytes unchanged.
   x2 returns this stand-in's own 512-bit RSA public key, Base64 of its X.509 DER. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jbyteArray JNICALL Java_com_dw_android_itna_DwItna_JavaItnaExec(JNIEnv *e, jclass k, jobject c, jbyteArray by, jstring str, jstring udbid, jint channel) {
	const char *a = (*e)->GetStringUTFChars(e, str, 0), *u = (*e)->GetStringUTFChars(e, udbid, 0);
	jsize n = (*e)->GetArrayLength(e, by), h = snprintf(0, 0, "%s|%s|%d|", a, u, channel);
	char *b = malloc(h + n + 1);
	snprintf(b, h + 1, "%s|%s|%d|", a, u, channel);
	(*e)->GetByteArrayRegion(e, by, 0, n, (jbyte *)b + h);
	jbyteArray r = (*e)->NewByteArray(e, h + n);
	(*e)->SetByteArrayRegion(e, r, 0, h + n, (jbyte *)b);
	(*e)->ReleaseStringUTFChars(e, str, a);
	(*e)->ReleaseStringUTFChars(e, udbid, u);
	free(b);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_dw_android_itna_DwItna_x2(JNIEnv *e, jclass k) {
	return (*e)->NewStringUTF(e, "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBANUSpbcQdL29BXYmcJ/7jAlP0Xb/g+dFSoMB6VjXvwE92UFJ+XmSz1hRfIO6lkAzFYXnG/7Bu6cOuPben1/5vy0CAwEAAQ==");
}
