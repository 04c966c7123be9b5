/*
 * Turns each SubType into a label bitmap: the type's code indexes mStrIDs for a string resource,
 * UyghurKeyboardView renders it, and mBmpMap caches the result so each type is drawn only once.
 */
package com.garrefen;

import android.graphics.Bitmap;

import com.myinput.ime.hawen.OpenWnn;
import com.myinput.ime.hawen.R;

import java.util.EnumMap;

public class UyghurTools {
	/**
	 * Positions must match SubType codes 0 to 4.
	 */
	private static int [] mStrIDs = new int[] {
		R.string.uyghurzw1_keyboard,
		R.string.uyghurzw2_keyboard,	
		R.string.uyghurzw3_keyboard,
		R.string.pinyin_keyboard,				
		R.string.keyboard_adjust,	
		};
	public enum SubType
	{
		Uyghur27(0),
		Uyghur34(1),
		Uyghur45(2),
		Pinyin(3),
		KeyboardAdjust(4),
				
		;
		private int code;

		private SubType(int c)
		{
			code = c;
		}
		public final int getCode()
		{
			return code;
		}
	}
	private static EnumMap<SubType,Bitmap> mBmpMap = new EnumMap<SubType, Bitmap>(SubType.class); 
	public static Bitmap getBmp(SubType type)
	{
		Bitmap bmp = mBmpMap.get(type);
		if (bmp == null)
		{
			String str = OpenWnn.getAppContext().getString(mStrIDs[type.getCode()]);
			
			// 64 px high and 64 px per character, so a three-character label gives a 192x64
			// bitmap.
			bmp = UyghurKeyboardView.getStrBitmap(
					str, 
					64 * str.length(),
					64);
			mBmpMap.put(type, bmp);
		}
		return bmp;
	}
	
}
