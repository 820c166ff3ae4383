/*
 * Stand-in for the app's native library Codec_jni (libCodec_jni.so), which no registry serves:
 * the JNI glue of com.velvozo.audio.AudioEncoder and com.velvozo.audio.AudioDecoder, handing the
 * AMR-NB work to Debian's libopencore-amrnb (package libopencore-amrnb-dev).
 *
 * One frame a call: 160 16-bit little-endian PCM samples (320 bytes) in, one MR475 frame of
 * 13 bytes (TOC byte included, Constants.intSteps[0]) out, and back. The Java side holds int
 * handles, so each codec state stays in a small table here and its handle is its index + 1
 * (0 = failure). New creates the state, Initialize starts it afresh, Cleanup frees the state,
 * Delete frees the handle.
 *
 * Build: gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *          stubs/codec/codec_jni.c -lopencore-amrnb -o target/native/libCodec_jni.so
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <opencore-amrnb/interf_enc.h>
#include <opencore-amrnb/interf_dec.h>

#define FRAME_SAMPLES 160
#define MAX_FRAME_BYTES 32 /* largest AMR-NB frame (MR122) with its TOC byte */
#define MAX_HANDLES 256

typedef struct
{
  int used;
  void *state;
} Slot;

static Slot encoders[MAX_HANDLES];
static Slot decoders[MAX_HANDLES];
static pthread_mutex_t encoderLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t decoderLock = PTHREAD_MUTEX_INITIALIZER;

/* Takes a free slot for state and returns its handle, or 0 if the table is full. */
static jint slot_add(Slot *table, pthread_mutex_t *lock, void *state)
{
  jint handle = 0;
  pthread_mutex_lock(lock);
  for (int i = 0; i < MAX_HANDLES; i++)
  {
    if (!table[i].used)
    {
      table[i].used = 1;
      table[i].state = state;
      handle = i + 1;
      break;
    }
  }
  pthread_mutex_unlock(lock);
  return handle;
}

/* The slot of a handle that New gave out and Delete has not freed, else NULL. Call with lock held. */
static Slot *slot_get(Slot *table, jint handle)
{
  if (handle < 1 || handle > MAX_HANDLES || !table[handle - 1].used)
  {
    return NULL;
  }
  return &table[handle - 1];
}

static void throw_state(JNIEnv *env, const char *message)
{
  jclass cls = (*env)->FindClass(env, "java/lang/IllegalStateException");
  if (cls != NULL)
  {
    (*env)->ThrowNew(env, cls, message);
  }
}

/* ---- com.velvozo.audio.AudioEncoder ---- */

/* flags is unused (the Java passes 0). DTX stays off, so every frame is a full 13-byte MR475
 * frame, which AudioDecoder cuts the stream into. */
JNIEXPORT jint JNICALL Java_com_velvozo_audio_AudioEncoder_AudioEncoderNew(JNIEnv *env, jclass cls, jint flags)
{
  void *state = Encoder_Interface_init(0);
  if (state == NULL)
  {
    return 0;
  }
  jint handle = slot_add(encoders, &encoderLock, state);
  if (handle == 0)
  {
    Encoder_Interface_exit(state);
  }
  return handle;
}

JNIEXPORT void JNICALL Java_com_velvozo_audio_AudioEncoder_AudioEncoderInitialize(JNIEnv *env, jclass cls, jint handle)
{
  pthread_mutex_lock(&encoderLock);
  Slot *slot = slot_get(encoders, handle);
  if (slot != NULL)
  {
    if (slot->state != NULL)
    {
      Encoder_Interface_exit(slot->state);
    }
    slot->state = Encoder_Interface_init(0);
  }
  pthread_mutex_unlock(&encoderLock);
}

/* Encodes the 160 samples at input[0..320) into one MR475 frame written at output[outputOffset]
 * and returns its length in bytes (13). input and output may be the same array: the samples are
 * read before the frame is written. inputLen is not needed, a frame is always 160 samples. */
JNIEXPORT jint JNICALL Java_com_velvozo_audio_AudioEncoder_AudioEncoderEncode(JNIEnv *env, jclass cls, jint handle,
    jbyteArray input, jint inputLen, jbyteArray output, jint outputOffset)
{
  jbyte pcm[FRAME_SAMPLES * 2];
  short speech[FRAME_SAMPLES];
  unsigned char frame[MAX_FRAME_BYTES];
  (*env)->GetByteArrayRegion(env, input, 0, FRAME_SAMPLES * 2, pcm);
  if ((*env)->ExceptionCheck(env))
  {
    return 0;
  }
  for (int i = 0; i < FRAME_SAMPLES; i++)
  {
    speech[i] = (short) (((unsigned char) pcm[2 * i]) | (((unsigned char) pcm[2 * i + 1]) << 8));
  }
  int len = -1;
  pthread_mutex_lock(&encoderLock);
  Slot *slot = slot_get(encoders, handle);
  if (slot != NULL && slot->state != NULL)
  {
    len = Encoder_Interface_Encode(slot->state, MR475, speech, frame, 0);
  }
  pthread_mutex_unlock(&encoderLock);
  if (len < 0)
  {
    throw_state(env, "encoder not open");
    return 0;
  }
  (*env)->SetByteArrayRegion(env, output, outputOffset, len, (const jbyte *) frame);
  return (*env)->ExceptionCheck(env) ? 0 : len;
}

JNIEXPORT void JNICALL Java_com_velvozo_audio_AudioEncoder_AudioEncoderCleanup(JNIEnv *env, jclass cls, jint handle)
{
  pthread_mutex_lock(&encoderLock);
  Slot *slot = slot_get(encoders, handle);
  if (slot != NULL && slot->state != NULL)
  {
    Encoder_Interface_exit(slot->state);
    slot->state = NULL;
  }
  pthread_mutex_unlock(&encoderLock);
}

JNIEXPORT void JNICALL Java_com_velvozo_audio_AudioEncoder_AudioEncoderDelete(JNIEnv *env, jclass cls, jint handle)
{
  pthread_mutex_lock(&encoderLock);
  Slot *slot = slot_get(encoders, handle);
  if (slot != NULL)
  {
    if (slot->state != NULL)
    {
      Encoder_Interface_exit(slot->state);
    }
    slot->state = NULL;
    slot->used = 0;
  }
  pthread_mutex_unlock(&encoderLock);
}

/* ---- com.velvozo.audio.AudioDecoder ---- */

/* flags is unused (the Java passes 0). */
JNIEXPORT jint JNICALL Java_com_velvozo_audio_AudioDecoder_AudioDecoderNew(JNIEnv *env, jclass cls, jint flags)
{
  void *state = Decoder_Interface_init();
  if (state == NULL)
  {
    return 0;
  }
  jint handle = slot_add(decoders, &decoderLock, state);
  if (handle == 0)
  {
    Decoder_Interface_exit(state);
  }
  return handle;
}

JNIEXPORT void JNICALL Java_com_velvozo_audio_AudioDecoder_AudioDecoderInitialize(JNIEnv *env, jclass cls, jint handle)
{
  pthread_mutex_lock(&decoderLock);
  Slot *slot = slot_get(decoders, handle);
  if (slot != NULL)
  {
    if (slot->state != NULL)
    {
      Decoder_Interface_exit(slot->state);
    }
    slot->state = Decoder_Interface_init();
  }
  pthread_mutex_unlock(&decoderLock);
}

/* Decodes the frame in input[0..inputLen) (its TOC byte gives the mode) into 160 samples written
 * at output[outputOffset] and returns their count (160). */
JNIEXPORT jint JNICALL Java_com_velvozo_audio_AudioDecoder_AudioDecoderDecode(JNIEnv *env, jclass cls, jint handle,
    jbyteArray input, jint inputLen, jshortArray output, jint outputOffset)
{
  unsigned char frame[MAX_FRAME_BYTES];
  short speech[FRAME_SAMPLES];
  memset(frame, 0, sizeof frame);
  if (inputLen > MAX_FRAME_BYTES)
  {
    inputLen = MAX_FRAME_BYTES;
  }
  if (inputLen > 0)
  {
    (*env)->GetByteArrayRegion(env, input, 0, inputLen, (jbyte *) frame);
    if ((*env)->ExceptionCheck(env))
    {
      return 0;
    }
  }
  int ok = 0;
  pthread_mutex_lock(&decoderLock);
  Slot *slot = slot_get(decoders, handle);
  if (slot != NULL && slot->state != NULL)
  {
    Decoder_Interface_Decode(slot->state, frame, speech, 0);
    ok = 1;
  }
  pthread_mutex_unlock(&decoderLock);
  if (!ok)
  {
    throw_state(env, "decoder not open");
    return 0;
  }
  (*env)->SetShortArrayRegion(env, output, outputOffset, FRAME_SAMPLES, speech);
  return (*env)->ExceptionCheck(env) ? 0 : FRAME_SAMPLES;
}

JNIEXPORT void JNICALL Java_com_velvozo_audio_AudioDecoder_AudioDecoderCleanup(JNIEnv *env, jclass cls, jint handle)
{
  pthread_mutex_lock(&decoderLock);
  Slot *slot = slot_get(decoders, handle);
  if (slot != NULL && slot->state != NULL)
  {
    Decoder_Interface_exit(slot->state);
    slot->state = NULL;
  }
  pthread_mutex_unlock(&decoderLock);
}

JNIEXPORT void JNICALL Java_com_velvozo_audio_AudioDecoder_AudioDecoderDelete(JNIEnv *env, jclass cls, jint handle)
{
  pthread_mutex_lock(&decoderLock);
  Slot *slot = slot_get(decoders, handle);
  if (slot != NULL)
  {
    if (slot->state != NULL)
    {
      Decoder_Interface_exit(slot->state);
    }
    slot->state = NULL;
    slot->used = 0;
  }
  pthread_mutex_unlock(&decoderLock);
}
