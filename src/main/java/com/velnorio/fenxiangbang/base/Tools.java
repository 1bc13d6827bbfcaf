/*
 * Reports whether external storage is mounted and ready for reading and writing.
 */
package com.velnorio.fenxiangbang.base;

import android.os.Environment;

public class Tools {
	 public static boolean hasSdcard(){
	       return  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	 }
}
