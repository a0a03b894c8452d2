/*
 * logicWiFiLib.c - stand-in for the camera board's "logicWiFiLib" native library, the JNI side
 * of com.zenvevan.lgwifilib.LogicWiFi.
 *
 * This is NOT the real library and talks to no network. It plays a pretend camera board:
 *  - StartPlay starts the board thread. After ~150 ms it reports connect status 0, after ~200 ms
 *    status 1 and then 9, then sends a generated 320x240 I420 frame every 100 ms and the
 *    parameter records (battery key 8, bit-rate key) once a second.
 *  - The SD card is the folder named by the Java system property lgwifi.sdcard, with subfolders
 *    photo/ and record/. Card requests are answered in order by one worker thread, after the
 *    call has returned.
 *  - Photos are 24-bit BMP files (grey, from the Y plane); recordings are raw I420 frames.
 * Only the native methods the app calls are implemented.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <dirent.h>
#include <unistd.h>
#include <sys/stat.h>

#define FRAME_W 320
#define FRAME_H 240
#define FRAME_LEN (FRAME_W * FRAME_H * 3 / 2)
#define KEY_BATTERY 8
#define KEY_BITRATE 0x21
#define BIT_RATE 1500
#define PATH_LEN 1024
#define NAME_LEN 256

#define PKG "com/zenvevan/lgwifilib/"

/* ---- cached at InitLogicWiFi, on the Java thread ---- */
static JavaVM *g_vm;
static jobject g_self;                 /* the LogicWiFi object */
static jclass g_self_cls, g_frame_cls, g_recv_cls, g_basic_cls, g_node_cls, g_dl_cls, g_sys_cls;
static jmethodID m_status, m_yuv, m_params, m_basic, m_list, m_dl, m_getprop;

/* ---- board state ---- */
static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;   /* play state */
static pthread_t g_play_thread;
static int g_play_running, g_play_gen, g_connected, g_battery = 100;

static pthread_mutex_t g_frame_mu = PTHREAD_MUTEX_INITIALIZER; /* frame + recordings */
static unsigned char g_frame[FRAME_LEN];
static int g_frame_no;
static FILE *g_rec;
static long long g_rec_start;
static char g_sdrec[PATH_LEN];

/* ---- small helpers ---- */
static void check(JNIEnv *e)
{
    if ((*e)->ExceptionCheck(e)) {
        (*e)->ExceptionDescribe(e);
        (*e)->ExceptionClear(e);
    }
}

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void sleep_ms(int ms)
{
    struct timespec ts = { ms / 1000, (long)(ms % 1000) * 1000000L };
    nanosleep(&ts, NULL);
}

static JNIEnv *attach(const char *name)
{
    JNIEnv *env = NULL;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, (char *)name, NULL };
    /* As daemon, so a board left running does not keep the JVM from exiting. */
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, &args) != JNI_OK)
        return NULL;
    return env;
}

static jclass global_class(JNIEnv *e, const char *name)
{
    jclass c = (*e)->FindClass(e, name), g = NULL;
    if (c) {
        g = (jclass)(*e)->NewGlobalRef(e, c);
        (*e)->DeleteLocalRef(e, c);
    }
    check(e);
    return g;
}

static jmethodID method(JNIEnv *e, jclass c, const char *name, const char *sig)
{
    jmethodID m = c ? (*e)->GetMethodID(e, c, name, sig) : NULL;
    check(e);
    return m;
}

static jfieldID field(JNIEnv *e, jobject o, const char *name, const char *sig)
{
    jclass c = (*e)->GetObjectClass(e, o);
    jfieldID f = (*e)->GetFieldID(e, c, name, sig);
    (*e)->DeleteLocalRef(e, c);
    check(e);
    return f;
}

static void set_i(JNIEnv *e, jobject o, const char *n, jint v)
{
    jfieldID f = field(e, o, n, "I");
    if (f) (*e)->SetIntField(e, o, f, v);
}

static void set_b(JNIEnv *e, jobject o, const char *n, jbyte v)
{
    jfieldID f = field(e, o, n, "B");
    if (f) (*e)->SetByteField(e, o, f, v);
}

static void set_j(JNIEnv *e, jobject o, const char *n, jlong v)
{
    jfieldID f = field(e, o, n, "J");
    if (f) (*e)->SetLongField(e, o, f, v);
}

static void set_o(JNIEnv *e, jobject o, const char *n, const char *sig, jobject v)
{
    jfieldID f = field(e, o, n, sig);
    if (f) (*e)->SetObjectField(e, o, f, v);
}

static void set_str(JNIEnv *e, jobject o, const char *n, const char *s)
{
    jstring js = (*e)->NewStringUTF(e, s);
    set_o(e, o, n, "Ljava/lang/String;", js);
    (*e)->DeleteLocalRef(e, js);
}

/* Copies a Java string into out; returns 0 for null. */
static int jstr(JNIEnv *e, jstring s, char *out, size_t n)
{
    const char *c;
    out[0] = 0;
    if (!s) return 0;
    c = (*e)->GetStringUTFChars(e, s, NULL);
    if (!c) { check(e); return 0; }
    snprintf(out, n, "%s", c);
    (*e)->ReleaseStringUTFChars(e, s, c);
    return 1;
}

/* java.lang.System.getProperty(key) into out; returns 0 when unset. */
static int get_prop(JNIEnv *e, const char *key, char *out, size_t n)
{
    jstring k, v;
    int ok;
    out[0] = 0;
    if (!g_sys_cls || !m_getprop) return 0;
    k = (*e)->NewStringUTF(e, key);
    v = (jstring)(*e)->CallStaticObjectMethod(e, g_sys_cls, m_getprop, k);
    check(e);
    ok = jstr(e, v, out, n);
    (*e)->DeleteLocalRef(e, k);
    if (v) (*e)->DeleteLocalRef(e, v);
    return ok && out[0];
}

/* Reads a String field of the LogicWiFi object. */
static int get_str_field(JNIEnv *e, jobject o, const char *name, char *out, size_t n)
{
    jfieldID f = field(e, o, name, "Ljava/lang/String;");
    jstring s;
    int ok;
    out[0] = 0;
    if (!f) return 0;
    s = (jstring)(*e)->GetObjectField(e, o, f);
    ok = jstr(e, s, out, n);
    if (s) (*e)->DeleteLocalRef(e, s);
    return ok && out[0];
}

/* out = a/b or a/b/c (c may be NULL); 0 when the path does not fit. */
static int join(char *out, const char *a, const char *b, const char *c)
{
    int n = c ? snprintf(out, PATH_LEN, "%s/%s/%s", a, b, c) : snprintf(out, PATH_LEN, "%s/%s", a, b);
    if (n >= PATH_LEN) out[0] = 0;
    return n < PATH_LEN;
}

static int valid_name(const char *s)
{
    return s[0] && !strchr(s, '/') && strcmp(s, ".") && strcmp(s, "..");
}

static int is_file(const char *p, long long *size)
{
    struct stat st;
    if (stat(p, &st) != 0 || !S_ISREG(st.st_mode)) return 0;
    if (size) *size = (long long)st.st_size;
    return 1;
}

static void mkdirs(const char *path)
{
    char tmp[PATH_LEN], *p;
    snprintf(tmp, sizeof tmp, "%s", path);
    for (p = tmp + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(tmp, 0777);
            *p = '/';
        }
    }
    mkdir(tmp, 0777);
}

static void mkdirs_parent(const char *file)
{
    char tmp[PATH_LEN], *slash;
    snprintf(tmp, sizeof tmp, "%s", file);
    slash = strrchr(tmp, '/');
    if (slash && slash != tmp) {
        *slash = 0;
        mkdirs(tmp);
    }
}

static int cmp_names(const void *a, const void *b)
{
    return strcmp(*(char *const *)a, *(char *const *)b);
}

/* Sorted names of the regular, non-hidden files in dir. Free with free_names. */
static int list_files(const char *dir, char ***out)
{
    DIR *d = opendir(dir);
    struct dirent *de;
    char **v = NULL, p[PATH_LEN];
    int n = 0, cap = 0;
    *out = NULL;
    if (!d) return 0;
    while ((de = readdir(d)) != NULL) {
        if (de->d_name[0] == '.') continue;
        if (!join(p, dir, de->d_name, NULL) || !is_file(p, NULL)) continue;
        if (n == cap) {
            char **nv = realloc(v, (cap ? cap * 2 : 16) * sizeof *v);
            if (!nv) break;
            v = nv;
            cap = cap ? cap * 2 : 16;
        }
        v[n++] = strdup(de->d_name);
    }
    closedir(d);
    if (n) qsort(v, n, sizeof *v, cmp_names);
    *out = v;
    return n;
}

static void free_names(char **v, int n)
{
    while (n > 0) free(v[--n]);
    free(v);
}

/* ---- frames and pictures ---- */

/* A diagonal gradient that moves with n; grey chroma. Call with g_frame_mu held. */
static void make_frame(int n)
{
    int x, y;
    for (y = 0; y < FRAME_H; y++)
        for (x = 0; x < FRAME_W; x++)
            g_frame[y * FRAME_W + x] = (unsigned char)((x + y + n * 8) & 0xff);
    memset(g_frame + FRAME_W * FRAME_H, 128, FRAME_W * FRAME_H / 2);
}

static void put16(unsigned char *p, unsigned v) { p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; }
static void put32(unsigned char *p, unsigned v) { put16(p, v & 0xffff); put16(p + 2, v >> 16); }

/*
 * Writes the current frame's Y plane as a grey 24-bit BMP, every step-th pixel.
 * Returns the file size, or -1.
 */
static long write_bmp(const char *path, int step)
{
    int ow = FRAME_W / step, oh = FRAME_H / step, row = (ow * 3 + 3) & ~3, x, y;
    long size = 54 + (long)row * oh;
    unsigned char hdr[54] = { 'B', 'M' }, *img = malloc((size_t)row * oh);
    FILE *f;
    int ok;
    if (!img) return -1;
    memset(img, 0, (size_t)row * oh);
    pthread_mutex_lock(&g_frame_mu);
    for (y = 0; y < oh; y++)            /* BMP rows go bottom-up */
        for (x = 0; x < ow; x++)
            memset(img + (size_t)(oh - 1 - y) * row + x * 3,
                   g_frame[(y * step) * FRAME_W + x * step], 3);
    pthread_mutex_unlock(&g_frame_mu);
    put32(hdr + 2, (unsigned)size);
    put32(hdr + 10, 54);
    put32(hdr + 14, 40);
    put32(hdr + 18, (unsigned)ow);
    put32(hdr + 22, (unsigned)oh);
    put16(hdr + 26, 1);
    put16(hdr + 28, 24);
    put32(hdr + 34, (unsigned)(row * oh));
    put32(hdr + 38, 2835);
    put32(hdr + 42, 2835);
    mkdirs_parent(path);
    f = fopen(path, "wb");
    if (!f) { free(img); return -1; }
    ok = fwrite(hdr, 1, 54, f) == 54 && fwrite(img, 1, (size_t)row * oh, f) == (size_t)row * oh;
    ok = (fclose(f) == 0) && ok;
    free(img);
    return ok ? size : -1;
}

/* Appends the current frame to a file (recordings). Call with g_frame_mu held. */
static int append_frame(const char *path)
{
    FILE *f = fopen(path, "ab");
    int ok;
    if (!f) return -1;
    ok = fwrite(g_frame, 1, FRAME_LEN, f) == FRAME_LEN;
    return (fclose(f) == 0 && ok) ? 0 : -1;
}

/* First free "<dir>/<prefix><n><ext>", n from 1. */
static void next_name(const char *dir, const char *prefix, const char *ext, char *out, size_t n)
{
    int i;
    for (i = 1; ; i++) {
        if (snprintf(out, n, "%s/%s%d%s", dir, prefix, i, ext) >= (int)n) {
            out[0] = 0;
            return;
        }
        if (access(out, F_OK) != 0) return;
    }
}

/* ---- callbacks into LogicWiFi ---- */

static void report_status(JNIEnv *e, int status)
{
    if (!m_status) return;
    (*e)->CallVoidMethod(e, g_self, m_status, (jint)status);
    check(e);
}

static void send_frame(JNIEnv *e)
{
    jbyteArray buf = (*e)->NewByteArray(e, FRAME_LEN);
    jobject info = g_frame_cls ? (*e)->AllocObject(e, g_frame_cls) : NULL;
    check(e);
    pthread_mutex_lock(&g_frame_mu);
    make_frame(++g_frame_no);
    if (g_rec && fwrite(g_frame, 1, FRAME_LEN, g_rec) == FRAME_LEN)
        fflush(g_rec);
    if (buf) (*e)->SetByteArrayRegion(e, buf, 0, FRAME_LEN, (const jbyte *)g_frame);
    pthread_mutex_unlock(&g_frame_mu);
    if (buf && info && m_yuv) {
        set_i(e, info, "StreamFormat", 0);
        set_i(e, info, "Width", FRAME_W);
        set_i(e, info, "Height", FRAME_H);
        (*e)->CallVoidMethod(e, g_self, m_yuv, info, buf);
        check(e);
    }
    if (buf) (*e)->DeleteLocalRef(e, buf);
    if (info) (*e)->DeleteLocalRef(e, info);
}

static jobject recv_info(JNIEnv *e, int key, const jbyte *data, int len)
{
    jobject r = (*e)->AllocObject(e, g_recv_cls);
    jbyteArray d = (*e)->NewByteArray(e, len);
    if (!r || !d) { check(e); return r; }
    (*e)->SetByteArrayRegion(e, d, 0, len, data);
    set_i(e, r, "KeyId", key);
    set_o(e, r, "Data", "[B", d);
    set_b(e, r, "Type", 0);
    (*e)->DeleteLocalRef(e, d);
    return r;
}

static void send_params(JNIEnv *e)
{
    jbyte bat[4] = { 0, 0, 0, 0 }, rate[4];
    jobjectArray arr;
    jobject r;
    if (!g_recv_cls || !m_params) return;
    pthread_mutex_lock(&g_mu);
    bat[2] = (jbyte)g_battery;
    pthread_mutex_unlock(&g_mu);
    rate[0] = (jbyte)(BIT_RATE & 0xff);
    rate[1] = (jbyte)((BIT_RATE >> 8) & 0xff);
    rate[2] = (jbyte)((BIT_RATE >> 16) & 0xff);
    rate[3] = (jbyte)((BIT_RATE >> 24) & 0xff);
    arr = (*e)->NewObjectArray(e, 2, g_recv_cls, NULL);
    if (!arr) { check(e); return; }
    r = recv_info(e, KEY_BATTERY, bat, 4);
    (*e)->SetObjectArrayElement(e, arr, 0, r);
    if (r) (*e)->DeleteLocalRef(e, r);
    r = recv_info(e, KEY_BITRATE, rate, 4);
    (*e)->SetObjectArrayElement(e, arr, 1, r);
    if (r) (*e)->DeleteLocalRef(e, r);
    (*e)->CallVoidMethod(e, g_self, m_params, arr);
    check(e);
    (*e)->DeleteLocalRef(e, arr);
}

/* ---- the board thread ---- */

static int alive(int gen)
{
    int r;
    pthread_mutex_lock(&g_mu);
    r = (gen == g_play_gen);
    pthread_mutex_unlock(&g_mu);
    return r;
}

/* Sleeps ms in small steps; returns whether this board run is still wanted. */
static int nap(int gen, int ms)
{
    for (; ms > 0 && alive(gen); ms -= 10) sleep_ms(ms < 10 ? ms : 10);
    return alive(gen);
}

static void *board_main(void *arg)
{
    int gen = (int)(intptr_t)arg, tick;
    JNIEnv *e = attach("lgwifi-board");
    if (!e) return NULL;
    if (nap(gen, 150)) {
        report_status(e, 0);                         /* connecting */
        if (nap(gen, 50)) {
            pthread_mutex_lock(&g_mu);
            if (gen == g_play_gen) g_connected = 1;
            pthread_mutex_unlock(&g_mu);
            report_status(e, 1);                     /* connected */
            if (alive(gen)) report_status(e, 9);     /* playing */
            for (tick = 0; alive(gen); tick++) {
                send_frame(e);
                if (tick % 10 == 0 && alive(gen)) send_params(e);
                nap(gen, 100);
            }
        }
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* ---- the SD card worker: one thread, requests in order ---- */

enum { JOB_BASIC, JOB_LIST, JOB_DOWNLOAD, JOB_THUMB };

struct job {
    struct job *next;
    int kind, arg, has_card;
    char card[PATH_LEN], name[NAME_LEN], photo_dl[PATH_LEN], rec_dl[PATH_LEN];
};

static pthread_mutex_t q_mu = PTHREAD_MUTEX_INITIALIZER;
static struct job *q_head, *q_tail;
static int q_worker;

static void report_dl(JNIEnv *e, int type, const char *name, int even, jlong size, jlong recv)
{
    jobject s;
    if (!g_dl_cls || !m_dl) return;
    s = (*e)->AllocObject(e, g_dl_cls);
    if (!s) { check(e); return; }
    set_b(e, s, "FileType", (jbyte)type);
    set_str(e, s, "FileName", name);
    set_i(e, s, "FileId", 0);
    set_i(e, s, "Even", even);
    set_j(e, s, "FileSize", size);
    set_j(e, s, "RecvSize", recv);
    (*e)->CallVoidMethod(e, g_self, m_dl, s);
    check(e);
    (*e)->DeleteLocalRef(e, s);
}

static int count_files(const char *card, const char *sub)
{
    char dir[PATH_LEN], **v;
    int n;
    if (!join(dir, card, sub, NULL)) return 0;
    n = list_files(dir, &v);
    free_names(v, n);
    return n;
}

static void job_basic(JNIEnv *e, struct job *j)
{
    struct stat st;
    int online = j->has_card && stat(j->card, &st) == 0 && S_ISDIR(st.st_mode);
    jobject o;
    if (!g_basic_cls || !m_basic) return;
    o = (*e)->AllocObject(e, g_basic_cls);
    if (!o) { check(e); return; }
    set_b(e, o, "IsOnLine", (jbyte)online);
    set_b(e, o, "UsePerSent", (jbyte)(online ? 1 : 0));
    set_i(e, o, "RecCount", online ? count_files(j->card, "record") : 0);
    set_i(e, o, "PicCount", online ? count_files(j->card, "photo") : 0);
    set_i(e, o, "Capacity", online ? 7600 : 0);
    set_i(e, o, "Reserv", 0);
    (*e)->CallVoidMethod(e, g_self, m_basic, o);
    check(e);
    (*e)->DeleteLocalRef(e, o);
}

static void job_list(JNIEnv *e, struct job *j)
{
    char dir[PATH_LEN], path[PATH_LEN], **v = NULL;
    int n = 0, i;
    long long size;
    jobjectArray arr;
    dir[0] = 0;
    if (!g_node_cls || !m_list) return;
    if (j->has_card && (j->arg == 0 || j->arg == 1)
        && join(dir, j->card, j->arg == 0 ? "photo" : "record", NULL))
        n = list_files(dir, &v);
    arr = (*e)->NewObjectArray(e, n, g_node_cls, NULL);
    for (i = 0; arr && i < n; i++) {
        jobject node = (*e)->AllocObject(e, g_node_cls);
        if (!node) break;
        size = 0;
        if (join(path, dir, v[i], NULL)) is_file(path, &size);
        set_b(e, node, "FileType", (jbyte)j->arg);
        set_j(e, node, "FileSize", (jlong)size);
        set_str(e, node, "FileName", v[i]);
        (*e)->SetObjectArrayElement(e, arr, i, node);
        (*e)->DeleteLocalRef(e, node);
    }
    check(e);
    free_names(v, n);
    if (!arr) return;
    (*e)->CallVoidMethod(e, g_self, m_list, arr, (jint)n, (jbyte)1, (jint)3);
    check(e);
    (*e)->DeleteLocalRef(e, arr);
}

/* Finds name in photo/ (type 0) then record/ (type 1). Returns the type, or -1. */
static int find_on_card(struct job *j, char *src, long long *size)
{
    if (!j->has_card || !valid_name(j->name)) return -1;
    if (join(src, j->card, "photo", j->name) && is_file(src, size)) return 0;
    if (join(src, j->card, "record", j->name) && is_file(src, size)) return 1;
    return -1;
}

/* out = dir + name, creating dir; 0 when the path does not fit. */
static int dest_path(const char *dir, const char *name, char *out)
{
    size_t len = strlen(dir);
    mkdirs(dir);
    if (len && dir[len - 1] == '/') len--;
    return snprintf(out, PATH_LEN, "%.*s/%s", (int)len, dir, name) < PATH_LEN;
}

static void job_download(JNIEnv *e, struct job *j)
{
    char src[PATH_LEN], dst[PATH_LEN], buf[65536];
    long long size = 0, done = 0, step, want;
    int type = find_on_card(j, src, &size);
    const char *dir = type == 0 ? j->photo_dl : j->rec_dl;
    FILE *in, *out;
    size_t got;
    if (type < 0 || !dir[0]) {
        report_dl(e, type < 0 ? 0 : type, j->name, -1, 0, 0);
        return;
    }
    in = dest_path(dir, j->name, dst) ? fopen(src, "rb") : NULL;
    out = in ? fopen(dst, "wb") : NULL;
    if (!out) {
        if (in) fclose(in);
        report_dl(e, type, j->name, -1, size, 0);
        return;
    }
    /* copy in thirds, reporting progress after each third but the last */
    step = size / 3 + 1;
    while (done < size) {
        long long target = done + step < size ? done + step : size;
        while (done < target) {
            want = target - done < (long long)sizeof buf ? target - done : (long long)sizeof buf;
            got = fread(buf, 1, (size_t)want, in);
            if (got == 0 || fwrite(buf, 1, got, out) != got) break;
            done += (long long)got;
        }
        if (done < target) break;                    /* read or write error */
        if (done < size) report_dl(e, type, j->name, 2, size, done);
    }
    fclose(in);
    if (fclose(out) != 0 || done < size) {
        report_dl(e, type, j->name, -1, size, done);
        return;
    }
    report_dl(e, type, j->name, 3, size, size);
}

static void job_thumb(JNIEnv *e, struct job *j)
{
    char src[PATH_LEN], dst[PATH_LEN], name[NAME_LEN + 8];
    long size;
    snprintf(name, sizeof name, "%s.jpg", j->name);
    if (find_on_card(j, src, NULL) != 1 || !j->rec_dl[0] || !dest_path(j->rec_dl, name, dst)) {
        report_dl(e, 1, j->name, -1, 0, 0);
        return;
    }
    size = write_bmp(dst, 4);                        /* 80x60 picture */
    if (size < 0) report_dl(e, 1, j->name, -1, 0, 0);
    else report_dl(e, 1, j->name, 3, size, size);
}

static void *worker_main(void *unused)
{
    JNIEnv *e = attach("lgwifi-sdcard");
    struct job *j;
    (void)unused;
    for (;;) {
        pthread_mutex_lock(&q_mu);
        j = q_head;
        if (!j) {
            q_worker = 0;                            /* the next request starts a new worker */
            pthread_mutex_unlock(&q_mu);
            break;
        }
        q_head = j->next;
        if (!q_head) q_tail = NULL;
        pthread_mutex_unlock(&q_mu);
        if (e) {
            switch (j->kind) {
            case JOB_BASIC: job_basic(e, j); break;
            case JOB_LIST: job_list(e, j); break;
            case JOB_DOWNLOAD: job_download(e, j); break;
            case JOB_THUMB: job_thumb(e, j); break;
            }
        }
        free(j);
    }
    if (e) (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* Collects what the request needs now, on the calling Java thread, and queues it. */
static jint enqueue(JNIEnv *e, jobject thiz, int kind, int arg, jstring name)
{
    struct job *j;
    pthread_attr_t attr;
    pthread_t t;
    if (!g_self) return -1;
    j = calloc(1, sizeof *j);
    if (!j) return -1;
    j->kind = kind;
    j->arg = arg;
    j->has_card = get_prop(e, "lgwifi.sdcard", j->card, sizeof j->card);
    if (kind == JOB_DOWNLOAD || kind == JOB_THUMB) {
        if (!jstr(e, name, j->name, sizeof j->name)) { free(j); return -1; }
        get_str_field(e, thiz, "SdPhotoDlPath", j->photo_dl, sizeof j->photo_dl);
        get_str_field(e, thiz, "SdRecordDlPath", j->rec_dl, sizeof j->rec_dl);
    }
    pthread_mutex_lock(&q_mu);
    if (q_tail) q_tail->next = j; else q_head = j;
    q_tail = j;
    if (!q_worker) {
        pthread_attr_init(&attr);
        pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
        q_worker = pthread_create(&t, &attr, worker_main, NULL) == 0;
        pthread_attr_destroy(&attr);
    }
    pthread_mutex_unlock(&q_mu);
    return 0;
}

/* ================= JNI methods ================= */

#define FN(name) JNICALL Java_com_zenvevan_lgwifilib_LogicWiFi_##name

/* Caches the VM, the object, its callbacks and the classes (FindClass works here, not later). */
JNIEXPORT jint FN(InitLogicWiFi)(JNIEnv *e, jobject thiz, jint mode, jintArray devCount)
{
    jclass c;
    jint one = 1;
    (void)mode;
    if (!g_self) {
        (*e)->GetJavaVM(e, &g_vm);
        g_self = (*e)->NewGlobalRef(e, thiz);
        c = (*e)->GetObjectClass(e, thiz);
        g_self_cls = (jclass)(*e)->NewGlobalRef(e, c);
        (*e)->DeleteLocalRef(e, c);
        g_frame_cls = global_class(e, PKG "lgFrameInFo");
        g_recv_cls = global_class(e, PKG "LogicWiFi$lgRecvInFo");
        g_basic_cls = global_class(e, PKG "LogicWiFi$lgSdCarBasicInFo");
        g_node_cls = global_class(e, PKG "LogicWiFi$lgSdCarFileNode");
        g_dl_cls = global_class(e, PKG "LogicWiFi$lgSdCarDlStatus");
        g_sys_cls = global_class(e, "java/lang/System");
        if (g_sys_cls)
            m_getprop = (*e)->GetStaticMethodID(e, g_sys_cls, "getProperty",
                                                "(Ljava/lang/String;)Ljava/lang/String;");
        check(e);
        m_status = method(e, g_self_cls, "lgCallbackConnectStatus", "(I)V");
        m_yuv = method(e, g_self_cls, "lgCallbackStreamYUV", "(L" PKG "lgFrameInFo;[B)V");
        m_params = method(e, g_self_cls, "lgCallbackParameters", "([L" PKG "LogicWiFi$lgRecvInFo;)V");
        m_basic = method(e, g_self_cls, "lgCallbackSdCarBasicInFo", "(L" PKG "LogicWiFi$lgSdCarBasicInFo;)V");
        m_list = method(e, g_self_cls, "lgCallbackSdCarFileList", "([L" PKG "LogicWiFi$lgSdCarFileNode;IBI)V");
        m_dl = method(e, g_self_cls, "lgCallbackSdCarDownLoadlStatus", "(L" PKG "LogicWiFi$lgSdCarDlStatus;)V");
        pthread_mutex_lock(&g_frame_mu);
        make_frame(0);
        pthread_mutex_unlock(&g_frame_mu);
    }
    if (devCount && (*e)->GetArrayLength(e, devCount) > 0)
        (*e)->SetIntArrayRegion(e, devCount, 0, 1, &one);
    return 0;
}

JNIEXPORT void FN(SetSelfId)(JNIEnv *e, jobject thiz, jbyte id)
{
    (void)e; (void)thiz; (void)id;
}

JNIEXPORT jstring FN(LibVersion)(JNIEnv *e, jobject thiz)
{
    (void)thiz;
    return (*e)->NewStringUTF(e, "logicWiFiLib stand-in 1.0");
}

JNIEXPORT jint FN(BoardVersion)(JNIEnv *e, jobject thiz)
{
    (void)e; (void)thiz;
    return 0x0100;
}

JNIEXPORT jchar FN(BoardMaxResolution)(JNIEnv *e, jobject thiz)
{
    (void)e; (void)thiz;
    return 2;
}

JNIEXPORT jint FN(getStBitRateKId)(JNIEnv *e, jobject thiz)
{
    (void)e; (void)thiz;
    return KEY_BITRATE;
}

JNIEXPORT void FN(StartPlay)(JNIEnv *e, jobject thiz, jint ctrlId, jint channelId)
{
    char val[32], *end;
    long level = 100;
    (void)thiz; (void)ctrlId; (void)channelId;
    if (!g_self) return;
    if (get_prop(e, "lgwifi.battery", val, sizeof val)) {
        level = strtol(val, &end, 10);
        if (end == val) level = 100;
    }
    pthread_mutex_lock(&g_mu);
    g_battery = (int)level;
    if (!g_play_running) {
        int gen = ++g_play_gen;
        g_connected = 0;
        g_play_running = pthread_create(&g_play_thread, NULL, board_main, (void *)(intptr_t)gen) == 0;
    }
    pthread_mutex_unlock(&g_mu);
}

JNIEXPORT void FN(StopPlay)(JNIEnv *e, jobject thiz)
{
    pthread_t t;
    (void)thiz;
    pthread_mutex_lock(&g_mu);
    if (!g_play_running) {
        pthread_mutex_unlock(&g_mu);
        return;
    }
    g_play_running = 0;
    g_connected = 0;
    g_play_gen++;                                    /* tells the board thread to stop */
    t = g_play_thread;
    pthread_mutex_unlock(&g_mu);
    if (pthread_equal(t, pthread_self())) pthread_detach(t);
    else pthread_join(t, NULL);
    report_status(e, 2);                             /* disconnected */
}

JNIEXPORT jchar FN(IsConnect)(JNIEnv *e, jobject thiz)
{
    int c;
    (void)e; (void)thiz;
    pthread_mutex_lock(&g_mu);
    c = g_connected;
    pthread_mutex_unlock(&g_mu);
    return (jchar)(c ? 1 : 0);
}

JNIEXPORT jboolean FN(IsCtrlPrivilege)(JNIEnv *e, jobject thiz)
{
    return Java_com_zenvevan_lgwifilib_LogicWiFi_IsConnect(e, thiz) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint FN(CapturePhoto)(JNIEnv *e, jobject thiz, jstring path, jint allOrCur, jint ovalWidth)
{
    char p[PATH_LEN];
    (void)thiz; (void)allOrCur; (void)ovalWidth;
    if (!jstr(e, path, p, sizeof p) || !p[0]) return -1;
    return write_bmp(p, 1) < 0 ? -1 : 0;
}

JNIEXPORT jint FN(SdCarGeneralPhoto)(JNIEnv *e, jobject thiz, jint index)
{
    char card[PATH_LEN], dir[PATH_LEN], p[PATH_LEN];
    (void)thiz; (void)index;
    if (!get_prop(e, "lgwifi.sdcard", card, sizeof card) || !join(dir, card, "photo", NULL))
        return -1;
    mkdirs(dir);
    next_name(dir, "IMG_", ".jpg", p, sizeof p);
    return (!p[0] || write_bmp(p, 1) < 0) ? -1 : 0;
}

JNIEXPORT jint FN(StartRecord)(JNIEnv *e, jobject thiz, jstring path)
{
    char p[PATH_LEN];
    int r = -1;
    (void)thiz;
    if (!jstr(e, path, p, sizeof p) || !p[0]) return -1;
    mkdirs_parent(p);
    pthread_mutex_lock(&g_frame_mu);
    if (!g_rec && (g_rec = fopen(p, "wb")) != NULL) {
        fwrite(g_frame, 1, FRAME_LEN, g_rec);        /* the current frame first */
        fflush(g_rec);
        g_rec_start = now_ms();
        r = 0;
    }
    pthread_mutex_unlock(&g_frame_mu);
    return r;
}

JNIEXPORT jint FN(StopRecord)(JNIEnv *e, jobject thiz)
{
    (void)e; (void)thiz;
    pthread_mutex_lock(&g_frame_mu);
    if (g_rec) fclose(g_rec);
    g_rec = NULL;
    pthread_mutex_unlock(&g_frame_mu);
    return 0;
}

JNIEXPORT jint FN(RecordState)(JNIEnv *e, jobject thiz)
{
    int r;
    (void)e; (void)thiz;
    pthread_mutex_lock(&g_frame_mu);
    r = g_rec != NULL;
    pthread_mutex_unlock(&g_frame_mu);
    return r;
}

JNIEXPORT jlong FN(RecordTimes)(JNIEnv *e, jobject thiz)
{
    jlong t = 0;
    (void)e; (void)thiz;
    pthread_mutex_lock(&g_frame_mu);
    if (g_rec) t = (jlong)(now_ms() - g_rec_start);
    pthread_mutex_unlock(&g_frame_mu);
    return t;
}

JNIEXPORT jint FN(StartSdCarRecord)(JNIEnv *e, jobject thiz)
{
    char card[PATH_LEN], dir[PATH_LEN];
    int r = -1;
    (void)thiz;
    if (!get_prop(e, "lgwifi.sdcard", card, sizeof card) || !join(dir, card, "record", NULL))
        return -1;
    mkdirs(dir);
    pthread_mutex_lock(&g_frame_mu);
    next_name(dir, "REC_", ".mov", g_sdrec, sizeof g_sdrec);
    if (g_sdrec[0]) r = append_frame(g_sdrec);
    if (r) g_sdrec[0] = 0;
    pthread_mutex_unlock(&g_frame_mu);
    return r;
}

JNIEXPORT jint FN(StopSdCarRecord)(JNIEnv *e, jobject thiz)
{
    (void)e; (void)thiz;
    pthread_mutex_lock(&g_frame_mu);
    if (g_sdrec[0]) append_frame(g_sdrec);          /* the last frame */
    g_sdrec[0] = 0;
    pthread_mutex_unlock(&g_frame_mu);
    return 0;
}

JNIEXPORT jint FN(GetSdCarBasicInfo)(JNIEnv *e, jobject thiz)
{
    return enqueue(e, thiz, JOB_BASIC, 0, NULL);
}

JNIEXPORT jint FN(GetSdCarPathInfo)(JNIEnv *e, jobject thiz, jint pathType)
{
    return enqueue(e, thiz, JOB_LIST, pathType, NULL);
}

JNIEXPORT jint FN(SdCarFileDownloadStart)(JNIEnv *e, jobject thiz, jstring name)
{
    return enqueue(e, thiz, JOB_DOWNLOAD, 0, name);
}

JNIEXPORT jint FN(SdCarRecordThumbnail)(JNIEnv *e, jobject thiz, jstring name)
{
    return enqueue(e, thiz, JOB_THUMB, 0, name);
}

JNIEXPORT jint FN(DeleteSdCarFile)(JNIEnv *e, jobject thiz, jstring name)
{
    char card[PATH_LEN], n[NAME_LEN], p[PATH_LEN];
    (void)thiz;
    if (!jstr(e, name, n, sizeof n) || !valid_name(n)) return 0;
    if (!get_prop(e, "lgwifi.sdcard", card, sizeof card)) return 0;
    if (!join(p, card, "photo", n) || unlink(p) != 0)
        if (join(p, card, "record", n)) unlink(p);
    return 0;
}
