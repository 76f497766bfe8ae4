/* Stand-in for the native super-resolution library synosr (its model can't be had): upscales by nearest neighbour. */
#include <jni.h>

/* SRWorkspace reads back an image 4 times as wide and as high as it passes. */
#define SCALE 4

JNIEXPORT void JNICALL
Java_com_zalvono_synoml_super_1resolution_SRWorkspace_initSRModel(JNIEnv *env, jclass cls, jobject assets, jstring name)
{
}

JNIEXPORT jintArray JNICALL
Java_com_zalvono_synoml_super_1resolution_SRWorkspace_processSR(JNIEnv *env, jclass cls, jint height, jint width, jintArray pixels)
{
    jint outWidth = width * SCALE, outHeight = height * SCALE;
    jintArray out = (*env)->NewIntArray(env, outWidth * outHeight);
    if (out == NULL) {
        return NULL;
    }
    jint *src = (*env)->GetIntArrayElements(env, pixels, NULL);
    jint *dst = (*env)->GetIntArrayElements(env, out, NULL);
    for (jint y = 0; y < outHeight; y++) {
        for (jint x = 0; x < outWidth; x++) {
            dst[y * outWidth + x] = src[(y / SCALE) * width + x / SCALE];
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, src, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, out, dst, 0);
    return out;
}
