/*
 * Stand-in for txt_vgr_ctrl_jni, the JNI library of the device's gesture sensor, which is not
 * here. It gives VgrCtrl's native methods something to link to; starting and stopping a sensor
 * that is absent does nothing. The device's gestures reach the app as key codes 100 to 107.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_eltavan_HiTextReader_VgrCtrl_vgr_1start(JNIEnv *env, jobject obj)
{
}

JNIEXPORT void JNICALL Java_com_eltavan_HiTextReader_VgrCtrl_vgr_1stop(JNIEnv *env, jobject obj)
{
}
