/*
 * Stand-in for the game's native engine (not in this repository): it only gives the JNI entry
 * that AndroidFilesGlue.initialize calls, so the activity can load it and hand over its files.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_evsalia_wild_files_AndroidFilesGlue_nativeInitialize(JNIEnv *env, jclass cls)
{
}
