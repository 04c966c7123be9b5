/*
 * Keeps the keyboard settings in one SQLite row, ID 1, of a settings table with an INTEGER column
 * per option. onCreate builds the table and seeds that row from UyghurToolBar's static values.
 * Each typed getter and setter passes its column constant to getField or setField, which read or
 * update only that column of row 1.
 */
package com.garrefen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UyghurDbOpenHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "uyghur.db";
	public static final int DATABASE_VERSION = 1;
	
	
	/**
	 * setField and getField use the name passed to them directly as the column, so callers should
	 * pass one of these constants.
	 */
	public static final String uyghurIMField = "def_uyghur_im";
	public static final String chineseIMField = "def_chinese_im";
	public static final String keySoundField = "keySound";
	public static final String keyVibrateField = "keyVibrate";
	public static final String keyNumberField = "keyNumber";
	
	public UyghurDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String tbName = "settings";
		String s = "CREATE TABLE " + tbName
				+ " (ID INTEGER PRIMARY KEY, "
				+ uyghurIMField + " INTEGER, "
				+ chineseIMField + " INTEGER,  "
				+ keySoundField + " INTEGER, "
				+ keyVibrateField + " INTEGER, "
				+ keyNumberField + " INTEGER)";

		db.execSQL(s);

		// The column list puts keyNumber before keySound and the values follow that order, so
		// numberKeyboardIndex lands in keyNumber.
		s = "INSERT INTO " + tbName
				+ " (ID, "
				+ uyghurIMField + ", "
				+ chineseIMField + ",  "
				+ keyNumberField + ", "
				+ keySoundField + ", "
				+ keyVibrateField + ")"
				+ "  VALUES (1, "
				+ UyghurToolBar.defUyghurIMIndex + ", "
				+ UyghurToolBar.defChineseIMIndex + ", "
				+ UyghurToolBar.numberKeyboardIndex + ", "
				+ UyghurToolBar.keySound + ", "
				+ UyghurToolBar.keyVibration
				+ ")";
		db.execSQL(s);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 简单起见，删除表，重建表
		db.execSQL("DROP TABLE IF EXISTS settings");
		// Stored settings are lost, and row 1 is reseeded with the defaults.
		onCreate(db);
	}

	/**
	 * Returns the number of rows changed: 1 when row 1 exists, otherwise 0.
	 */
	public int setField(String field, int n) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(field, n);
		// With no wildcard, LIKE matches the ID text exactly, so only ID 1 is selected.
		String selection = "ID LIKE ?";
		String[] selectionArgs = { "1" };
		int count = db.update("settings", values, selection, selectionArgs);
		return count;
	}

	/**
	 * Expects row 1 to exist, as onCreate ensures; getColumnIndexOrThrow throws
	 * IllegalArgumentException if field is not a queried column.
	 */
	public int getField(String field) {
		SQLiteDatabase db = getReadableDatabase();
		String[] projection = { field };
		String selection = "ID LIKE ?";
		String[] selectionArgs = { "1" };
		Cursor c = db.query("settings", projection, selection, selectionArgs,
				null, null, null);
		c.moveToFirst();
		int n = c.getInt(c.getColumnIndexOrThrow(field));
		c.close();
		return n;
	}

	public int setDefUyghurIM(int n) {
		return setField(uyghurIMField, n);
	}

	public int getDefUyghurIM() {
		return getField(uyghurIMField);
	}

	public int setDefChineseIM(int n) {
		return setField(chineseIMField, n);
	}

	public int getDefChineseIM() {
		return getField(chineseIMField);
	}
	public int setKeySound(int n) {
		return setField(keySoundField, n);
	}

	public int getKeySound() {
		return getField(keySoundField);
	}
	public int setKeyVibrate(int n) {
		return setField(keyVibrateField, n);
	}

	public int getKeyVibrate() {
		return getField(keyVibrateField);
	}
	public int setKeyNumber(int n) {
		return setField(keyNumberField, n);
	}

	public int getKeyNumber() {
		return getField(keyNumberField);
	}
}
