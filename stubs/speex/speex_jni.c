/*
 * Stand-in for the app's missing native codec library libspeex_jni.so: the JNI side of
 * ro.ui.pttdroid.codecs.Speex (open, encode, decode) over the system libspeex.
 * Speex narrowband, 8000 Hz: one frame is 160 samples (20 ms); quality 3 or 4 gives 20 bytes.
 * Build with build.sh next to this file.
 */
#include <jni.h>
#include <speex/speex.h>

static void *encState;
static void *decState;
static SpeexBits encBits;
static SpeexBits decBits;
static int encFrame;
static int decFrame;

/* static native void open( int compression ): compression is the Speex quality 0..10 */
JNIEXPORT void JNICALL Java_ro_ui_pttdroid_codecs_Speex_open(JNIEnv *env, jclass cls, jint compression)
{
	int quality = compression;

	if (encState) {
		speex_encoder_destroy(encState);
		speex_decoder_destroy(decState);
		speex_bits_destroy(&encBits);
		speex_bits_destroy(&decBits);
	}
	encState = speex_encoder_init(&speex_nb_mode);
	decState = speex_decoder_init(&speex_nb_mode);
	speex_encoder_ctl(encState, SPEEX_SET_QUALITY, &quality);
	speex_encoder_ctl(encState, SPEEX_GET_FRAME_SIZE, &encFrame);
	speex_decoder_ctl(decState, SPEEX_GET_FRAME_SIZE, &decFrame);
	speex_bits_init(&encBits);
	speex_bits_init(&decBits);
}

static int notOpen(JNIEnv *env)
{
	if (encState)
		return 0;
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "Speex.open was not called");
	return 1;
}

/* static native int encode( short lin[], byte encoded[] ): one frame in, returns the bytes written */
JNIEXPORT jint JNICALL Java_ro_ui_pttdroid_codecs_Speex_encode(JNIEnv *env, jclass cls, jshortArray lin, jbyteArray encoded)
{
	spx_int16_t pcm[640] = { 0 };
	char out[200];
	int n, len;

	if (notOpen(env))
		return 0;
	n = (*env)->GetArrayLength(env, lin);
	(*env)->GetShortArrayRegion(env, lin, 0, n < encFrame ? n : encFrame, pcm);
	speex_bits_reset(&encBits);
	speex_encode_int(encState, pcm, &encBits);
	len = (*env)->GetArrayLength(env, encoded);
	len = speex_bits_write(&encBits, out, len < (int) sizeof(out) ? len : (int) sizeof(out));
	(*env)->SetByteArrayRegion(env, encoded, 0, len, (jbyte *) out);
	return len;
}

/* static native int decode( byte encoded[], int length, short lin[] ): returns the samples decoded */
JNIEXPORT jint JNICALL Java_ro_ui_pttdroid_codecs_Speex_decode(JNIEnv *env, jclass cls, jbyteArray encoded, jint length, jshortArray lin)
{
	char in[200];
	spx_int16_t pcm[640];
	int n;

	if (notOpen(env))
		return 0;
	if (length > (int) sizeof(in))
		length = sizeof(in);
	(*env)->GetByteArrayRegion(env, encoded, 0, length, (jbyte *) in);
	speex_bits_read_from(&decBits, in, length);
	if (speex_decode_int(decState, &decBits, pcm) != 0)
		return -1;
	n = (*env)->GetArrayLength(env, lin);
	if (n > decFrame)
		n = decFrame;
	(*env)->SetShortArrayRegion(env, lin, 0, n, pcm);
	return n;
}
