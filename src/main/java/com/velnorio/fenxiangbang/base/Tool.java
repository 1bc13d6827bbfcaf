/*
 * Converts dp to pixels with rounding: at density 1.5, 60 dp becomes 60 * 1.5 + 0.5 = 90.5, which
 * is truncated to 90.
 */
package com.velnorio.fenxiangbang.base;

import android.content.Context;

public class Tool {
	/** dp转像素(按屏幕密度, 四舍五入) **/
	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
