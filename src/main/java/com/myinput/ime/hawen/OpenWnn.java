/*
 * Input method service base that publishes its application context through a static getter once
 * onCreate has run; before that the getter returns null.
 */
package com.myinput.ime.hawen;

import android.content.Context;
import android.inputmethodservice.InputMethodService;

public class OpenWnn extends InputMethodService {
	private static Context mAppContext = null;

	public static Context getAppContext() {
		return mAppContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = getApplicationContext();
	}
}
