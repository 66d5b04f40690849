/*
 * Native start and stop calls, with their library loaded at class initialisation.
 */
package com.eltavan.HiTextReader;

public class VgrCtrl {
    public native void vgr_start();
	public native void vgr_stop();
	
	static {
		System.loadLibrary("txt_vgr_ctrl_jni");
	}
}
