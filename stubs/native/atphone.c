/*
 * STAND-IN for libatphone, the desk phone's UART to its sound-card MCU, which can't be had here.
 * It keeps the JNI surface of com.sf.nphone.NPhonePostman: the device opens and closes, records
 * each frame it is sent (cut to FF len id payload) and each codec control buffer, and hands back
 * the frames that a test or a try pushes in through com.sf.nphone.UartStandIn, as the MCU sends
 * them (event id first). The pad reads as present. It plays no part of the phone on its own.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define MAX_FRAMES 256
#define MAX_LEN 128

typedef struct {
	unsigned char data[MAX_FRAMES][MAX_LEN];
	int len[MAX_FRAMES];
	int head;
	int count;
} frame_queue;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int opened = 0;
static frame_queue in_q;	/* device to app */
static frame_queue out_q;	/* app to device */
static frame_queue codec_q;	/* codec control buffers */

static void q_put(frame_queue *q, const jbyte *buf, int len)
{
	int at;
	if (len > MAX_LEN) {
		len = MAX_LEN;
	}
	if (q->count == MAX_FRAMES) {	/* full: the oldest frame is dropped */
		q->head = (q->head + 1) % MAX_FRAMES;
		q->count--;
	}
	at = (q->head + q->count) % MAX_FRAMES;
	memcpy(q->data[at], buf, len);
	q->len[at] = len;
	q->count++;
}

static void q_put_array(JNIEnv *env, frame_queue *q, jbyteArray arr, int len)
{
	jbyte tmp[MAX_LEN];
	if (len > MAX_LEN) {
		len = MAX_LEN;
	}
	(*env)->GetByteArrayRegion(env, arr, 0, len, tmp);
	q_put(q, tmp, len);
}

/* Empties the queue into a byte[][], oldest first. */
static jobjectArray q_take_all(JNIEnv *env, frame_queue *q)
{
	jclass cls = (*env)->FindClass(env, "[B");
	jobjectArray out;
	int i;
	pthread_mutex_lock(&lock);
	out = (*env)->NewObjectArray(env, q->count, cls, NULL);
	for (i = 0; i < q->count; i++) {
		int at = (q->head + i) % MAX_FRAMES;
		jbyteArray f = (*env)->NewByteArray(env, q->len[at]);
		(*env)->SetByteArrayRegion(env, f, 0, q->len[at], (const jbyte *) q->data[at]);
		(*env)->SetObjectArrayElement(env, out, i, f);
		(*env)->DeleteLocalRef(env, f);
	}
	q->head = 0;
	q->count = 0;
	pthread_mutex_unlock(&lock);
	return out;
}

JNIEXPORT jint JNICALL Java_com_sf_nphone_NPhonePostman_InitUartDevice(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	opened = 1;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_sf_nphone_NPhonePostman_CloseUartDevice(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	opened = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_sf_nphone_NPhonePostman_InOrOut(JNIEnv *env, jobject obj)
{
	return JNI_TRUE;
}

/* Hands the oldest pushed frame to rBuf.buf / rBuf.length; returns its size, 0 if none, -1 if closed. */
JNIEXPORT jint JNICALL Java_com_sf_nphone_NPhonePostman_checkReceiveBuffer(JNIEnv *env, jobject obj, jobject rBuf)
{
	jclass cls = (*env)->GetObjectClass(env, rBuf);
	jfieldID bufId = (*env)->GetFieldID(env, cls, "buf", "[B");
	jfieldID lenId = (*env)->GetFieldID(env, cls, "length", "I");
	unsigned char frame[MAX_LEN];
	int len;
	jbyteArray arr;

	pthread_mutex_lock(&lock);
	if (!opened || in_q.count == 0) {
		len = opened ? 0 : -1;
		pthread_mutex_unlock(&lock);
		return len;
	}
	len = in_q.len[in_q.head];
	memcpy(frame, in_q.data[in_q.head], len);
	in_q.head = (in_q.head + 1) % MAX_FRAMES;
	in_q.count--;
	pthread_mutex_unlock(&lock);

	arr = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) frame);
	(*env)->SetObjectField(env, rBuf, bufId, arr);
	(*env)->SetIntField(env, rBuf, lenId, len);
	return len;
}

/* Takes one command frame FF len id payload; returns the bytes sent, -1 if closed. */
JNIEXPORT jint JNICALL Java_com_sf_nphone_NPhonePostman_SendUartBuffer(JNIEnv *env, jobject obj, jbyteArray sBuf)
{
	int size = (*env)->GetArrayLength(env, sBuf);
	jbyte head[2] = {0, 0};
	int len;

	if (size >= 2) {
		(*env)->GetByteArrayRegion(env, sBuf, 0, 2, head);
	}
	len = ((unsigned char) head[1]) + 2;
	if (len > size) {
		len = size;
	}
	pthread_mutex_lock(&lock);
	if (!opened) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	q_put_array(env, &out_q, sBuf, len);
	pthread_mutex_unlock(&lock);
	return len;
}

JNIEXPORT jint JNICALL Java_com_sf_nphone_NPhonePostman_SendCodecCtlBuffer(JNIEnv *env, jobject obj, jbyteArray sBuf)
{
	int size = (*env)->GetArrayLength(env, sBuf);
	pthread_mutex_lock(&lock);
	if (!opened) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	q_put_array(env, &codec_q, sBuf, size);
	pthread_mutex_unlock(&lock);
	return size;
}

/* com.sf.nphone.UartStandIn: what a test or a try uses to play the device. */

JNIEXPORT void JNICALL Java_com_sf_nphone_UartStandIn_push(JNIEnv *env, jclass cls, jbyteArray frame)
{
	int size = (*env)->GetArrayLength(env, frame);
	pthread_mutex_lock(&lock);
	q_put_array(env, &in_q, frame, size);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jobjectArray JNICALL Java_com_sf_nphone_UartStandIn_takeSent(JNIEnv *env, jclass cls)
{
	return q_take_all(env, &out_q);
}

JNIEXPORT jobjectArray JNICALL Java_com_sf_nphone_UartStandIn_takeCodec(JNIEnv *env, jclass cls)
{
	return q_take_all(env, &codec_q);
}

JNIEXPORT jboolean JNICALL Java_com_sf_nphone_UartStandIn_isOpen(JNIEnv *env, jclass cls)
{
	jboolean o;
	pthread_mutex_lock(&lock);
	o = opened ? JNI_TRUE : JNI_FALSE;
	pthread_mutex_unlock(&lock);
	return o;
}
