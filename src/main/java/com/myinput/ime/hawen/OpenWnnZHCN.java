/*
 * Input method service that builds the keyboard view and commits text into the bound editor.
 * onCreate stores the instance in a static field that getInstance returns. onCreateInputView hands
 * the view to DefaultSoftKeyboardZH, which calls back into commitText for typed keys. Speech
 * results arrive through output and go through the same commitText.
 */
package com.myinput.ime.hawen;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.garrefen.iAsrMicTextOutput;
import com.myinput.ime.hawen.ZH.DefaultSoftKeyboardZH;

public class OpenWnnZHCN extends OpenWnn implements iAsrMicTextOutput {
	private static OpenWnnZHCN mSelf = null;
	public boolean mEnableConverter = true;
	public DefaultSoftKeyboardZH mInputViewManager = null;

	public static OpenWnnZHCN getInstance() {
		// Null until onCreate has run.
		return mSelf;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mSelf = this;
	}

	@Override
	public View onCreateInputView() {
		mInputViewManager = new DefaultSoftKeyboardZH();
		return mInputViewManager.initView(this);
	}

	public boolean onEvent(OpenWnnEvent ev) {
		// 0xF0000006: 把事件的字符直接提交到编辑框
		if (ev.code != 0xF0000006) {
			// Any other code is left unhandled so the caller can deal with it.
			return false;
		}
		commitText(new String(ev.chars));
		return true;
	}

	public void commitText(String text) {
		InputConnection ic = getCurrentInputConnection();
		// With no editor bound the text is dropped.
		if (ic != null) {
			// A cursor position of 1 puts the cursor just after the committed text.
			ic.commitText(text, 1);
		}
	}

	// 语音识别的结果来自识别线程，在主线程提交
	@Override
	public void output(final String s) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				commitText(s);
			}
		});
	}
}
