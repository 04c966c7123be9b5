/*
 * Checks the settings database. A fresh one returns the defaults 0, 0, 1, 0 and 0. Values written
 * through the setters are read back by a new helper on the same context, so they outlive the
 * instance that wrote them.
 */
package com.garrefen;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UyghurDbOpenHelperTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void newDatabaseHoldsTheDefaultsAndEachSettingIsReadBack() {
		UyghurDbOpenHelper db = new UyghurDbOpenHelper(app);
		assertEquals(0, db.getDefUyghurIM());
		assertEquals(0, db.getDefChineseIM());
		assertEquals(1, db.getKeyNumber());
		assertEquals(0, db.getKeySound());
		assertEquals(0, db.getKeyVibrate());
		db.setDefUyghurIM(4);
		db.setDefChineseIM(2);
		db.setKeyNumber(0);
		db.setKeySound(1);
		db.setKeyVibrate(3);
		db = new UyghurDbOpenHelper(app);
		assertEquals(4, db.getDefUyghurIM());
		assertEquals(2, db.getDefChineseIM());
		assertEquals(0, db.getKeyNumber());
		assertEquals(1, db.getKeySound());
		assertEquals(3, db.getKeyVibrate());
	}

	@Test
	public void keyboardOpensOnTheLayoutTheSettingNames() {
		// Stored before the host is built, because initView reads it when the input view is made;
		// on that layout, 1 then commits U+0451.
		new UyghurDbOpenHelper(app).setDefUyghurIM(UyghurKeyboardView.UYGHUR_45);
		KeyboardHost host = new KeyboardHost();
		assertEquals(UyghurKeyboardView.UYGHUR_45, UyghurKeyboardView.mCurrentKeyboardType);
		host.tap('1');
		assertEquals("\u0451", host.text());
	}
}
