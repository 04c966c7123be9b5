/*
 * Holds the settings table's default values as constants, and records in static state, shared by
 * the whole process, which toolbar button was last selected.
 */
package com.garrefen;

public class UyghurToolBar {
	// 设置表的默认值，同 UyghurDbHelper
	public static final int defUyghurIMIndex = 0;
	public static final int defChineseIMIndex = 0;
	public static final int numberKeyboardIndex = 1;
	public static final int keySound = 0;
	public static final int keyVibration = 0;

	// 被选中的工具栏按钮 (R.id.keyboards 或 R.id.number)
	private static int mSelectedId = 0;

	/**
	 * Only stores the id, so the last call wins for every caller.
	 */
	public static void SelectToolbarBitmap(int id) {
		mSelectedId = id;
	}
}
