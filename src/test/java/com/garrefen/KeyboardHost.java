/*
 * Sets up a Robolectric activity holding an editor, binds the OpenWnnZHCN service to that editor's
 * input connection, and attaches the keyboard view that the service creates. Tests then drive keys
 * by code. key finds a key on the current layout, and touch sends a MotionEvent at its centre.
 * press, hold and tap build down and up sequences that advance the main looper, so long-press and
 * repeat timers can fire. text reads back what the service committed.
 */
package com.garrefen;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.myinput.ime.hawen.OpenWnnZHCN;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Plays the host: an editor, the input method service bound to it, and the input view it asks for. */
class KeyboardHost {
	final EditText editor;
	final OpenWnnZHCN service;
	final UyghurKeyboardView view;

	KeyboardHost() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		editor = new EditText(activity);
		root.addView(editor);
		service = Robolectric.setupService(OpenWnnZHCN.class);
		InputMethodService.InputMethodImpl ime =
				(InputMethodService.InputMethodImpl) service.onCreateInputMethodInterface();
		EditorInfo info = new EditorInfo();
		InputConnection ic = editor.onCreateInputConnection(info);
		// Binding and starting input gives the service the editor's connection, which commitText
		// and delete reach through getCurrentInputConnection.
		ime.bindInput(new InputBinding(ic, null, 0, 0));
		ime.startInput(ic, info);
		view = (UyghurKeyboardView) service.onCreateInputView();
		root.addView(view);
		activity.setContentView(root);
		// Lets the queued layout pass run, so the view has a size before it is drawn or touched.
		ShadowLooper.idleMainLooper();
	}

	Keyboard.Key key(int code) {
		for (Keyboard.Key k : view.getKeyboard().getKeys()) {
			// Only the primary code on the layout shown now is matched, so a code that belongs to
			// another layout fails with an AssertionError.
			if (k.codes[0] == code) {
				return k;
			}
		}
		throw new AssertionError("no key " + code);
	}

	long press(int code) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, code, down);
		return down;
	}

	void touch(int action, int code, long down) {
		Keyboard.Key k = key(code);
		// Aims at the centre of the key: a key at x 0 with width 100 is hit at x 50.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
				k.x + k.width / 2f, k.y + k.height / 2f, 0);
		view.dispatchTouchEvent(e);
		// Events come from a shared pool, so each one is returned after dispatch.
		e.recycle();
	}

	/** Holds the key for the given time, then releases it. */
	void hold(int code, long ms) {
		long down = press(code);
		// Advancing the main looper by ms lets timers posted on key down, such as the long press,
		// fire before the release.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		touch(MotionEvent.ACTION_UP, code, down);
		ShadowLooper.idleMainLooper();
	}

	void tap(int... codes) {
		for (int code : codes) {
			// 50 ms counts as a short tap, well under the 1000 ms holds used for long presses.
			hold(code, 50);
		}
	}

	String text() {
		return editor.getText().toString();
	}
}
