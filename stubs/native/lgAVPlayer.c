/*
 * lgAVPlayer.c - stand-in for the camera board's "lgAVPlayer" native library, the JNI side of
 * com.zenvevan.lgwifilib.lgAVPlayer.
 *
 * This is NOT the real player and opens no network stream. StartPlay plays a short generated
 * clip on its own thread: 20 frames of 320x240 I420, one every 100 ms, through
 * lgCallbacAVPlayerStream, then state 3 (end of playback) through lgCallbacAVPlayerSate.
 * One player at a time; the state is global.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define AV_W 320
#define AV_H 240
#define AV_LEN (AV_W * AV_H * 3 / 2)
#define AV_FRAMES 20
#define AV_STEP_MS 100
#define AV_DUR_MS (AV_FRAMES * AV_STEP_MS)

struct av_run {
    JavaVM *vm;
    jobject obj;            /* global ref to the lgAVPlayer object */
    jmethodID stream, state;
    int gen;
};

static pthread_mutex_t av_mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_t av_thread;
static int av_has_thread, av_gen;
static long av_cur_ms;

static void check(JNIEnv *e)
{
    if ((*e)->ExceptionCheck(e)) {
        (*e)->ExceptionDescribe(e);
        (*e)->ExceptionClear(e);
    }
}

static int av_alive(int gen)
{
    int r;
    pthread_mutex_lock(&av_mu);
    r = (gen == av_gen);
    pthread_mutex_unlock(&av_mu);
    return r;
}

static int av_nap(int gen, int ms)
{
    struct timespec ts = { 0, 10 * 1000000L };
    for (; ms > 0 && av_alive(gen); ms -= 10) nanosleep(&ts, NULL);
    return av_alive(gen);
}

static void *av_main(void *arg)
{
    struct av_run *run = arg;
    JNIEnv *e = NULL;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, "lgavplayer", NULL };
    unsigned char *frame = malloc(AV_LEN);
    int i, x, y, ended;
    if ((*run->vm)->AttachCurrentThreadAsDaemon(run->vm, (void **)&e, &args) == JNI_OK) {
        for (i = 0; frame && i < AV_FRAMES && av_alive(run->gen); i++) {
            jbyteArray buf;
            for (y = 0; y < AV_H; y++)               /* bars moving right, grey chroma */
                for (x = 0; x < AV_W; x++)
                    frame[y * AV_W + x] = (unsigned char)(((x + i * 8) / 16 % 2) ? 200 : 50);
            memset(frame + AV_W * AV_H, 128, AV_W * AV_H / 2);
            pthread_mutex_lock(&av_mu);
            if (run->gen == av_gen) av_cur_ms = (long)i * AV_STEP_MS;
            pthread_mutex_unlock(&av_mu);
            buf = (*e)->NewByteArray(e, AV_LEN);
            if (buf) {
                (*e)->SetByteArrayRegion(e, buf, 0, AV_LEN, (const jbyte *)frame);
                if (run->stream) (*e)->CallVoidMethod(e, run->obj, run->stream, buf);
                check(e);
                (*e)->DeleteLocalRef(e, buf);
            }
            check(e);
            av_nap(run->gen, AV_STEP_MS);
        }
        pthread_mutex_lock(&av_mu);
        ended = (run->gen == av_gen);
        if (ended) av_cur_ms = AV_DUR_MS;
        pthread_mutex_unlock(&av_mu);
        if (ended && run->state) {
            (*e)->CallVoidMethod(e, run->obj, run->state, (jint)3);   /* end of playback */
            check(e);
        }
        (*e)->DeleteGlobalRef(e, run->obj);
        (*run->vm)->DetachCurrentThread(run->vm);
    }
    free(frame);
    free(run);
    return NULL;
}

/* Stops the current clip: joins its thread, or lets it go when called from it. */
static void av_stop(void)
{
    pthread_t t;
    pthread_mutex_lock(&av_mu);
    av_gen++;
    if (!av_has_thread) {
        pthread_mutex_unlock(&av_mu);
        return;
    }
    av_has_thread = 0;
    t = av_thread;
    pthread_mutex_unlock(&av_mu);
    if (pthread_equal(t, pthread_self())) pthread_detach(t);
    else pthread_join(t, NULL);
}

#define FN(name) JNICALL Java_com_zenvevan_lgwifilib_lgAVPlayer_##name

JNIEXPORT jint FN(StartPlay)(JNIEnv *e, jobject thiz, jint channel, jstring ip)
{
    struct av_run *run = calloc(1, sizeof *run);
    jclass c;
    int r = -1;
    (void)channel; (void)ip;
    if (!run) return -1;
    (*e)->GetJavaVM(e, &run->vm);
    c = (*e)->GetObjectClass(e, thiz);
    run->stream = (*e)->GetMethodID(e, c, "lgCallbacAVPlayerStream", "([B)V");
    check(e);
    run->state = (*e)->GetMethodID(e, c, "lgCallbacAVPlayerSate", "(I)V");
    check(e);
    (*e)->DeleteLocalRef(e, c);
    run->obj = (*e)->NewGlobalRef(e, thiz);
    for (;;) {                                       /* one player at a time */
        av_stop();
        pthread_mutex_lock(&av_mu);
        if (!av_has_thread) break;
        pthread_mutex_unlock(&av_mu);
    }
    run->gen = ++av_gen;
    av_cur_ms = 0;
    if (pthread_create(&av_thread, NULL, av_main, run) == 0) {
        av_has_thread = 1;
        r = 0;
    }
    pthread_mutex_unlock(&av_mu);
    if (r != 0) {
        (*e)->DeleteGlobalRef(e, run->obj);
        free(run);
    }
    return r;
}

JNIEXPORT void FN(StopPlay)(JNIEnv *e, jobject thiz)
{
    (void)e; (void)thiz;
    av_stop();
}

JNIEXPORT jint FN(GetWidth)(JNIEnv *e, jobject thiz)
{
    (void)e; (void)thiz;
    return AV_W;
}

JNIEXPORT jint FN(GetHeight)(JNIEnv *e, jobject thiz)
{
    (void)e; (void)thiz;
    return AV_H;
}

JNIEXPORT jlong FN(GetCurTimeMs)(JNIEnv *e, jobject thiz)
{
    long t;
    (void)e; (void)thiz;
    pthread_mutex_lock(&av_mu);
    t = av_cur_ms;
    pthread_mutex_unlock(&av_mu);
    return (jlong)t;
}

JNIEXPORT jlong FN(GetDurTimeMs)(JNIEnv *e, jobject thiz)
{
    (void)e; (void)thiz;
    return AV_DUR_MS;
}
