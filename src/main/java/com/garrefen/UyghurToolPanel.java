/*
 * Records, in static state shared by the whole process, whether the symbol panel uses Chinese
 * symbols.
 */
package com.garrefen;

import android.content.Context;

public class UyghurToolPanel {
	// 符号面板是否放中文符号
	private static boolean mChineseSymbols = false;

	public static void ChangeSymbols(Context context, boolean chinese) {
		mChineseSymbols = chinese;
	}
}
