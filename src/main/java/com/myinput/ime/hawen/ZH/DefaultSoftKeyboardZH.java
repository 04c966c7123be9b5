/*
 * Drives the keyboard view for the input service. initView builds a UyghurKeyboardView, registers
 * itself as both key listener and touch listener, and opens the layout stored in the settings
 * database. Key codes then arrive in onKey, which handles shift, delete and the layout keys, and
 * commits the mapped label for every other positive code. The mic key, -100, is split over two
 * listeners: onPress opens the speech dialog, and onTouch closes it when the finger lifts while
 * the view is tracking that key.
 */
package com.myinput.ime.hawen.ZH;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;

import com.garrefen.ASRRecorderFYJActivity;
import com.garrefen.UyghurDbOpenHelper;
import com.garrefen.UyghurKeyboardView;
import com.garrefen.UyghurMode;
import com.myinput.ime.hawen.OpenWnnZHCN;

public class DefaultSoftKeyboardZH implements KeyboardView.OnKeyboardActionListener,
		View.OnTouchListener {
	public boolean mCapsLock = false;
	private OpenWnnZHCN mWnn;
	private UyghurKeyboardView mKeyboardView;
	private UyghurDbOpenHelper mDb;

	/**
	 * Must run before any key event, since every handler uses the fields set here.
	 */
	public View initView(OpenWnnZHCN parent) {
		mWnn = parent;
		mKeyboardView = new UyghurKeyboardView(parent, null);
		// 两个都要设置，见 UyghurKeyboardView
		mKeyboardView.setOnKeyboardActionListener(this);
		mKeyboardView.setOnTouchListener(this);
		mDb = new UyghurDbOpenHelper(parent);
		mKeyboardView.SetKeyboardType(mDb.getDefUyghurIM());
		return mKeyboardView;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		switch (primaryCode) {
		case Keyboard.KEYCODE_SHIFT:
			// Shift toggles a lasting caps lock rather than a one-shot shift, and the view is told
			// the new state.
			mCapsLock = !mCapsLock;
			mKeyboardView.setShifted(mCapsLock);
			break;
		case Keyboard.KEYCODE_DELETE:
			// Removes one character before the cursor and none after it.
			mWnn.getCurrentInputConnection().deleteSurroundingText(1, 0);
			break;
		case -114:
			// -114 flips between Uyghur and Chinese mode first, then applies the new mode to the
			// current keyboard.
			mKeyboardView.ChangeKeyboardMode();
			mKeyboardView.SetKeyboardMode(mKeyboardView.GetMode(), mKeyboardView.GetKeyboard());
			break;
		case -115:
			// -115 steps to the next layout, in the order UYGHUR_27, UYGHUR_34, UYGHUR_CHINESE,
			// UYGHUR_12KEY_NUM, UYGHUR_45 and back to UYGHUR_27.
			mKeyboardView.ShiftKeyboardType();
			break;
		case -116:
			// The setting is read from the database on every press, so a change takes effect at
			// once: with 1 this opens UYGHUR_12KEY_NUM, and with 0 it opens UYGHUR_CHINESE.
			mKeyboardView.SetNumberKeyboard(mDb.getKeyNumber());
			break;
		default:
			// Negative codes not handled above are ignored; a positive code is mapped through the
			// current layout and mode, so in Uyghur mode 'q' commits U+0686.
			if (primaryCode > 0) {
				mWnn.commitText(mKeyboardView.getUyghurLabel((char) primaryCode));
			}
		}
	}

	// 按住语音键开始录音
	@Override
	public void onPress(int primaryCode) {
		if (primaryCode == -100) {
			ASRRecorderFYJActivity asr = ASRRecorderFYJActivity.getInstance();
			// The speech language follows the keyboard mode, and true is passed only in Uyghur
			// mode.
			asr.initAsr(mWnn, UyghurMode.UYGHUR == mKeyboardView.GetMode());
			asr.SetTextOutput(mWnn);
			asr.show(mWnn, mKeyboardView);
		}
	}

	// 松开语音键结束录音
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& mKeyboardView.mTrackingRepeatableKey == -100) {
			ASRRecorderFYJActivity.getInstance().close(mWnn);
		}
		// Returning false leaves the event to the keyboard view, so its normal key handling still
		// runs.
		return false;
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
