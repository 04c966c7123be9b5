package com.garrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
		int left = q.x + view.getPaddingLeft(), top = q.y + view.getPaddingTop();
		int face = 0, text = 0;
		for (int x = left; x < left + q.width; x++) {
			for (int y = top; y < top + q.height; y++) {
				face += bmp.getPixel(x, y) == 0xFFECF1F9 ? 1 : 0;
				text += bmp.getPixel(x, y) == 0xFF000000 ? 1 : 0;
			}
		}
		assertTrue(face > q.width * q.height / 10 && text > 0);
	}

	@Test
	public void typingPutsTheMappedCharactersIntoTheEditor() {
		host.tap('q', 'w', ',');
		assertEquals("\u0686\u06CB\u0644\u0627", host.text());
		host.tap(-5);
		assertEquals("\u0686\u06CB\u0644", host.text());
		host.tap(' ', '\n');
		assertEquals("\u0686\u06CB\u0644 \n", host.text());
	}
}
