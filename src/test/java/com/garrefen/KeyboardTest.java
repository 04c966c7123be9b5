/*
 * Robolectric tests of the keyboard as a user sees it, each on a fresh KeyboardHost. They check
 * the starting layout and how it is drawn, and the characters that taps commit in Uyghur, Chinese
 * and Cyrillic layouts. They also cover long presses, the switching keys with the number-board
 * setting, and the bitmaps behind the subtype popup and the toolbar. Expected text is written as
 * Unicode escapes and compared with the editor's contents.
 */
package com.garrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.myinput.ime.hawen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes view.draw produce real pixels, and the pixel counts below depend on
 * that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardTest {
	private KeyboardHost host;

	@Before
	public void setUp() {
		host = new KeyboardHost();
	}

	@Test
	public void keyboardComesUpOnThe27KeyUyghurLayoutAndIsDrawn() {
		UyghurKeyboardView view = host.view;
		assertEquals(UyghurMode.UYGHUR, view.GetMode());
		assertEquals(UyghurKeyboardView.UYGHUR_27, UyghurKeyboardView.mCurrentKeyboardType);
		assertEquals("\u0686", view.getUyghurLabel('q'));
		assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		// the q key: its face in the key colour, its labels in black
		Keyboard.Key q = host.key('q');
		// Key positions are relative to the keyboard, so the view's padding is added to find the
		// key in the bitmap.
		int left = q.x + view.getPaddingLeft(), top = q.y + view.getPaddingTop();
		int face = 0, text = 0;
		for (int x = left; x < left + q.width; x++) {
			for (int y = top; y < top + q.height; y++) {
				face += bmp.getPixel(x, y) == 0xFFECF1F9 ? 1 : 0;
				text += bmp.getPixel(x, y) == 0xFF000000 ? 1 : 0;
			}
		}
		// The face colour must cover more than a tenth of the key, for example over 1000 pixels of
		// a 100 by 100 key, and at least one pixel must be pure black.
		assertTrue(face > q.width * q.height / 10 && text > 0);
	}

	@Test
	public void typingPutsTheMappedCharactersIntoTheEditor() {
		host.tap('q', 'w', ',');
		// The comma key commits two characters, U+0644 and U+0627, and the delete key (-5) then
		// removes only the second.
		assertEquals("\u0686\u06CB\u0644\u0627", host.text());
		host.tap(-5);
		assertEquals("\u0686\u06CB\u0644", host.text());
		host.tap(' ', '\n');
		assertEquals("\u0686\u06CB\u0644 \n", host.text());
	}

	@Test
	public void chineseModeTypesLatinLettersAndFullWidthPunctuation() {
		// In Chinese mode q commits itself and the comma gives the full-width U+FF0C; a second
		// -114 brings back Uyghur mapping.
		host.tap(-114, 'q', ',');
		assertEquals(UyghurMode.CHINESE, host.view.GetMode());
		assertEquals("q\uFF0C", host.text());
		host.tap(-114, 'q');
		assertEquals("q\uFF0C\u0686", host.text());
	}

	@Test
	public void the45LayoutTypesCyrillicAndCapsLockShiftsIt() {
		// Four steps from UYGHUR_27 pass through UYGHUR_34, UYGHUR_CHINESE and UYGHUR_12KEY_NUM to
		// reach UYGHUR_45.
		host.tap(-115, -115, -115, -115);
		assertEquals(UyghurKeyboardView.UYGHUR_45, UyghurKeyboardView.mCurrentKeyboardType);
		// -1 is the shift code, which toggles caps lock, so the same key gives lower case and then
		// upper case Cyrillic.
		host.tap('1', -1, '1');
		assertEquals("\u0451\u0401", host.text());
	}

	@Test
	public void longPressSendsTheKeysTopCharacter() {
		// Held for 1000 ms, q commits its top character, 1, instead of its label.
		host.hold('q', 1000);
		assertEquals("1", host.text());
		// a key with no top character sends nothing, and the long press swallows the key
		host.hold(-5, 1000);
		assertEquals("1", host.text());
		// outside Uyghur mode the brackets alternate
		host.tap(-114);
		// Two long presses on k give ( and then ), so the alternation keeps its state between
		// presses.
		host.hold('k', 1000);
		host.hold('k', 1000);
		assertEquals("1()", host.text());
	}

	@Test
	public void switchingKeysWalkTheLayoutsAndTheNumberBoardFollowsTheSetting() {
		int[] walk = { UyghurKeyboardView.UYGHUR_34, UyghurKeyboardView.UYGHUR_CHINESE,
				UyghurKeyboardView.UYGHUR_12KEY_NUM, UyghurKeyboardView.UYGHUR_45,
				UyghurKeyboardView.UYGHUR_27 };
		for (int type : walk) {
			host.tap(-115);
			// mCurrentKeyboardType is static, so the layout is read from the class and not from
			// the view.
			assertEquals(type, UyghurKeyboardView.mCurrentKeyboardType);
		}
		host.tap(-116, '7');
		assertEquals(UyghurKeyboardView.UYGHUR_12KEY_NUM, UyghurKeyboardView.mCurrentKeyboardType);
		assertEquals("7", host.text());
		// onKey reads this setting on every -116, so writing it through a new helper changes the
		// next press: after 0 the number key opens UYGHUR_CHINESE, where the comma commits ASCII
		// ','.
		new UyghurDbOpenHelper(host.service).setKeyNumber(0);
		host.tap(-116, ',');
		assertEquals(UyghurKeyboardView.UYGHUR_CHINESE, UyghurKeyboardView.mCurrentKeyboardType);
		assertEquals("7,", host.text());
	}

	@Test
	public void subtypePopupHoldsOneCaptionImagePerSubtypeAndToolbarBitmapsRender() {
		UyghurToolPopup popup = new UyghurToolPopup();
		LinearLayout row = (LinearLayout) ((HorizontalScrollView) popup.getContentView()).getChildAt(0);
		int[] captions = { R.string.uyghurzw1_keyboard, R.string.uyghurzw2_keyboard,
				R.string.pinyin_keyboard, R.string.keyboard_adjust };
		assertEquals(captions.length, row.getChildCount());
		for (int i = 0; i < captions.length; i++) {
			ImageView image = (ImageView) row.getChildAt(i);
			Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
			// Each caption image is 64 pixels wide per character of its string; a 5-character
			// caption gives 320.
			assertEquals(64 * host.service.getString(captions[i]).length(), bmp.getWidth());
		}
		for (Bitmap bmp : new Bitmap[] { UyghurKeyboardView.getNumberBitmap(),
				UyghurKeyboardView.getSymbolBitmap(), UyghurKeyboardView.getEnglishBitmap(),
				UyghurKeyboardView.getHandwriteBitmap() }) {
			int text = 0;
			for (int x = 0; x < bmp.getWidth(); x++) {
				for (int y = 0; y < bmp.getHeight(); y++) {
					// A pixel counts as drawn when its alpha is above zero, and each bitmap needs
					// at least one.
					text += Color.alpha(bmp.getPixel(x, y)) > 0 ? 1 : 0;
				}
			}
			assertTrue(text > 0);
		}
	}
}
