/*
 * A custom Android KeyboardView that paints the whole keyboard into a cached bitmap and labels
 * each key from static lookup tables, while passing framework callbacks on to listeners supplied
 * by the caller. setOnKeyboardActionListener and setOnTouchListener each register this view with
 * the superclass for the other callback kind and store the outer listener, so both must be called
 * before events arrive. The press, release and key callbacks update pressed-key state and mark
 * keys dirty before or after forwarding. onDraw calls drawKeyboard, which calls drawKey for each
 * key; labels come from getLabelString and getUpperString, through getKeyChars and getValues,
 * which pick a map by mMode and the static mCurrentKeyboardType. The maps, strings, text sizes and
 * Paint are static and shared by all instances; init fills them and builds this instance's
 * keyboards.
 */
package com.garrefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.myinput.ime.hawen.OpenWnn;
import com.myinput.ime.hawen.OpenWnnEvent;
import com.myinput.ime.hawen.OpenWnnZHCN;
import com.myinput.ime.hawen.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class UyghurKeyboardView extends KeyboardView implements
		KeyboardView.OnKeyboardActionListener, View.OnTouchListener {
	/**
	 * Type constants index uyghurKeyboards and select the label maps; their 0..4 order is the
	 * cycle ShiftKeyboardType steps through. UYGHUR_NUM has the same value as UYGHUR_CHINESE.
	 */
	public static final int UYGHUR_27 = 0;
	public static final int UYGHUR_34 = 1;
	public static final int UYGHUR_CHINESE = 2;
	public static final int UYGHUR_12KEY_NUM = 3;
	public static final int UYGHUR_45 = 4;
	public static final int UYGHUR_NUM = 2;
	/**
	 * Hold primary codes, not keys, so onPress can repaint the key that lost the highlight and the
	 * key that gained it.
	 */
	private int mPrevPressedKey = 0;
	private int mCurrentPressedKey = 0;
	/**
	 * Set by onPress and cleared by onRelease, by the swipes, and by drawKey as soon as it paints
	 * the highlight once.
	 */
	private boolean mKeyPressed = false;
	private OnKeyboardActionListener mKeyboardActionListener = null;
	private OnTouchListener mTouchListener = null;

	/**
	 * -1 means no key is tracked; onPress stores -100 here, and onTouch resets it to -1 on
	 * ACTION_UP.
	 */
	public int mTrackingRepeatableKey = -1;
	private Keyboard mKeyboard = null;

	// Variables for handling invalidation
	private boolean bUpdateKeyboard = true;
	/**
	 * Cached image of the whole keyboard; onDraw repaints it only while bUpdateKeyboard is set or
	 * the bitmap is missing, otherwise it just copies the cache to the screen.
	 */
	private Bitmap mKeyboardBmp = null;
	private Canvas mKeyboardCanvas = null;
	private Key mInvalidatedKey = null;
	/**
	 * Both rects record the last area marked dirty, in view coordinates; drawKeyboard repaints
	 * every key regardless, and empties mDirtyRect after each pass.
	 */
	private final Rect mInvalidatedKeyRect = new Rect();
	private final Rect mDirtyRect = new Rect();
	/**
	 * Starts in CHINESE; decides which map getValues reads and which drawing branch drawKey takes.
	 */
	private UyghurMode mMode = UyghurMode.CHINESE;

	public UyghurKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UyghurKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		// The framework calls a View's touch listener before its own onTouchEvent, so onTouch sees
		// each event first and then forwards it to the caller's listener.
		super.setOnTouchListener(this); // 使用本控件的onTouch事件
		mKeyboardActionListener = listener;
	}

	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		// Registering this view as the superclass action listener routes every key callback
		// through the overrides below, which forward to mKeyboardActionListener.
		super.setOnKeyboardActionListener(this); // 使用本控件的回调事件
		mTouchListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwarded first and without a null check, so setOnTouchListener must have run before any
		// touch arrives.
		mTouchListener.onTouch(v, event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Release of a tracked repeatable key
			if (mTrackingRepeatableKey != -1) {
				android.util.Log.i("TAG", "Repeatable key released: "
						+ mTrackingRepeatableKey);
				mTrackingRepeatableKey = -1;
			}
		}

		// Returning false lets KeyboardView's own onTouchEvent still handle the event, so key
		// detection is unchanged.
		return false;
	}

	// OnKeyboardActionListener
	@Override
	public void onPress(int primaryCode) {
		mKeyPressed = true;
		// Shifting the current code into the previous slot before invalidating both makes the old
		// key lose its highlight and the new key gain it in one repaint.
		mPrevPressedKey = mCurrentPressedKey;
		mCurrentPressedKey = primaryCode;
		invalidateKey(mPrevPressedKey);
		invalidateKey(mCurrentPressedKey);

		mKeyboardActionListener.onPress(primaryCode);
		// Code -100 is the only key tracked here; it stays tracked until the finger lifts.
		if (primaryCode == -100) {
			Log.i("ASR", "onRelease:" + primaryCode);
			mTrackingRepeatableKey = primaryCode;
		}
	}

	@Override
	public void onRelease(int primaryCode) {
		// The caller is notified before the flag is cleared, so the caller runs while the key
		// still counts as pressed.
		mKeyboardActionListener.onRelease(primaryCode);

		mKeyPressed = false;
		invalidateKey(mCurrentPressedKey);
		invalidateKey(primaryCode);
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// Setting the flag before invalidateKey ensures the next onDraw repaints the bitmap rather
		// than reusing the cache.
		bUpdateKeyboard = true;
		invalidateKey(primaryCode);
		mKeyboardActionListener.onKey(primaryCode, keyCodes);
	}

	@Override
	public void onText(CharSequence text) {
		bUpdateKeyboard = true;
		invalidateKey(mCurrentPressedKey);
		mKeyboardActionListener.onText(text);
	}

	@Override
	public void swipeLeft() {
		// Swipes only flag a full repaint without calling invalidate(), so the change shows on the
		// next draw pass the view receives.
		mKeyPressed = false;
		bUpdateKeyboard = true;
		mKeyboardActionListener.swipeLeft();
	}

	@Override
	public void swipeRight() {
		mKeyPressed = false;
		bUpdateKeyboard = true;
		mKeyboardActionListener.swipeRight();
	}

	@Override
	public void swipeDown() {
		mKeyPressed = false;
		bUpdateKeyboard = true;
		mKeyboardActionListener.swipeDown();
	}

	@Override
	public void swipeUp() {
		mKeyPressed = false;
		bUpdateKeyboard = true;
		mKeyboardActionListener.swipeUp();
	}

	/**
	 * ARGB colours; drawKey uses mKey2Color for function keys, mKeyColor for others, and blue with
	 * white text for the pressed key.
	 */
	private static final int mBackgroundColor = 0xFFB0B1B5;
	private static final int mBkBlueColor = 0xFF0000FF;

	private static final int mKey2Color = 0xFF789EC7;

	private static final int mKeyGrayColor = 0xFF808080;
	private static final int mKeyColor = 0xFFECF1F9;
	private static final int mKeyWhiteColor = 0xFFFFFFFF;
	private static final int mKeyTextColor = 0xFF000000;
	private static final int mKeyTextStyle = Typeface.NORMAL;
	/**
	 * Static and reloaded by every init, so the last constructed view decides the typeface for all
	 * instances and for getStrBitmap.
	 */
	private static Typeface mKeyboardTypeface;
	/**
	 * Alternate long-press output between an opening and closing bracket; onLongPress flips them
	 * after each use.
	 */
	public static boolean msym1 = true, msym2 = true;

	/**
	 * Shared by all instances; it always stays within 0..4 because SetKeyboardType maps any
	 * unknown type to UYGHUR_27, so it is a valid index into uyghurKeyboards.
	 */
	public static int mCurrentKeyboardType = UYGHUR_27;
	public static int mPreviousKeyboardType = UYGHUR_27;

	public UyghurMode GetMode() {
		return mMode;
	}

	/**
	 * 1 selects the 12-key number pad; 0 and every other value select the UYGHUR_CHINESE type.
	 */
	public void SetNumberKeyboard(int type) {
		switch (type) {
		case 0:
			SetKeyboardType(UYGHUR_CHINESE);
			break;
		case 1:
			SetKeyboardType(UYGHUR_12KEY_NUM);
			break;
		default:
			SetKeyboardType(UYGHUR_CHINESE);
			break;
		}
	}

	public void SetKeyboardType(int type) {
		// Passes the current keyboard only as a fallback; SetKeyboardMode switches to UYGHUR, and
		// setKeyboard then takes uyghurKeyboards[type] instead.
		SetKeyboardType(type, mKeyboard);
	}

	/**
	 * Only updates fields; no keyboard swap or redraw happens until setKeyboard or SetKeyboardMode
	 * runs.
	 */
	public void SetKeyboardTypeChinese() {
		mMode = UyghurMode.CHINESE;
		mCurrentKeyboardType = UYGHUR_27;
		mPreviousKeyboardType = UYGHUR_CHINESE;
	}

	public void SetKeyboardTypeAlphabet() {
		mMode = UyghurMode.ENGLISH;
		mCurrentKeyboardType = UYGHUR_27;
	}

	/**
	 * Letter layouts set both current and previous type, while UYGHUR_CHINESE and 12-key set only
	 * the current one, so mPreviousKeyboardType keeps the last letter layout. Every call ends in
	 * UYGHUR mode through SetKeyboardMode.
	 */
	public void SetKeyboardType(int type, Keyboard kb) {
		switch (type) {
		case UYGHUR_27:
			UyghurToolBar.SelectToolbarBitmap(R.id.keyboards);
			mCurrentKeyboardType = UYGHUR_27;
			mPreviousKeyboardType = UYGHUR_27;
			break;
		case UYGHUR_34:
			UyghurToolBar.SelectToolbarBitmap(R.id.keyboards);
			mCurrentKeyboardType = UYGHUR_34;
			mPreviousKeyboardType = UYGHUR_34;
			break;
		case UYGHUR_45:
			UyghurToolBar.SelectToolbarBitmap(R.id.keyboards);
			mCurrentKeyboardType = UYGHUR_45;
			mPreviousKeyboardType = UYGHUR_45;
			break;
		case UYGHUR_CHINESE:
			UyghurToolBar.SelectToolbarBitmap(R.id.number);
			mCurrentKeyboardType = UYGHUR_CHINESE;
			break;
		case UYGHUR_12KEY_NUM:
			UyghurToolBar.SelectToolbarBitmap(R.id.number);
			mCurrentKeyboardType = UYGHUR_12KEY_NUM;
			break;
		default:
			// Reached for out-of-range input, such as 5 from ShiftKeyboardType; it neither changes
			// the toolbar bitmap nor updates mPreviousKeyboardType.
			mCurrentKeyboardType = UYGHUR_27;
		}
		SetKeyboardMode(UyghurMode.UYGHUR, kb);
	}

	public void ShiftKeyboardType() {
		// Cycles 0 → 1 → 2 → 3 → 4; from UYGHUR_45 (4) it passes 5, which the default branch turns
		// back into UYGHUR_27 (0).
		SetKeyboardType(mCurrentKeyboardType + 1);
	}

	private View mMiniKeyboardContainer;
	private int mPreviewTextSizeLarge;
	private int mPreviewOffset;
	private int mPreviewHeight;
	private TextView mPreviewText;
	private PopupWindow mPreviewPopup;
	/**
	 * Resolved once in init; stays null if the reflective lookup failed, and callShowPreview then
	 * does nothing.
	 */
	private Method showPreviewMethod = null;

	private void initPreview(Context context, AttributeSet attrs, int defStyle) {
	}

	private void callShowPreview(int m) {
		// Every exception from the reflective call is swallowed, so a failed preview never
		// interrupts the long press that asked for it.
		if (showPreviewMethod != null) {
			try {
				showPreviewMethod.invoke(this, m);
			} catch (IllegalAccessException e) {
			} catch (IllegalArgumentException e) {
			} catch (InvocationTargetException e) {
			} catch (NullPointerException e) {
			} catch (ExceptionInInitializerError e) {
			}
		}
	}

	private void init() {
		// Turns off the framework's key preview popup; onLongPress uses the reflective showKey
		// call instead.
		this.setPreviewEnabled(false);
		try {
			// getDeclaredMethod matches the exact parameter type, here Integer, and only methods
			// declared on the direct superclass; any failure leaves showPreviewMethod null.
			showPreviewMethod = this.getClass().getSuperclass()
					.getDeclaredMethod("showKey", Integer.class);
		} catch (NoSuchMethodException e) {
		} catch (NullPointerException e) {
		} catch (SecurityException e) {
		}
		// initialize the mappings of keyboard
		if (uyghurMap.isEmpty()) {
			// The maps are static, so only the first instance fills them; later instances skip
			// this.
			InitializeMap();
		}
		mKeyboardTypeface = Typeface.createFromAsset(OpenWnn.getAppContext()
				.getResources().getAssets(), "ALKATIP_Basma.ttf");
		// Falls back to the default typeface when the asset load yields null.
		if (mKeyboardTypeface == null) {
			mKeyboardTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
		}
		// The shared Paint is set up here, but getStrBitmap and drawKey reset the typeface,
		// alignment and colour they need on every call.
		mPaint.setTypeface(mKeyboardTypeface);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setAlpha(255);
		try {
			// Each string decodes a three-byte slice of zw with the platform default charset; an
			// exception stops later assignments and leaves those strings at their previous values.
			zhongwenStr = new String(zw, 0, 3);
			uyghurStr = new String(zw, 3, 3);
			symbolStr = new String(zw, 6, 3);
			handwriteStr = new String(zw, 9, 3);
			englishStr = new String(zw, 12, 3);
			fanwenStr = new String(zw, 15, 3);
			// Single code points become one-character strings that getUpperString places on
			// specific keys.
			char[] ch = { 0xAB };
			leftAngleStr = new String(ch);
			char[] ch1 = { 0xBB };
			rightAngleStr = new String(ch1);
			ellipsisStr = new String(zw, 21, 3);

			char[] ch3 = { 0x201C };
			char[] ch4 = { 0x201D };
			leftCNQuoteStr = new String(ch3);
			rightCNQuoteStr = new String(ch4);
			// The null checks make laStr and oeStr build only once, unlike the other strings,
			// which every init rebuilds.
			if (laStr == null) {
				char[] ch5 = { 0x644, 0x627 };
				laStr = new String(ch5);
			}
			if (oeStr == null) {
				char[] ch6 = { 0x6C6 };
				oeStr = new String(ch6);
			}
		} catch (NullPointerException e) {
		} catch (IndexOutOfBoundsException e) {
		}
		// Raises text sizes on large displays; for example, a 1440×2560 screen has a height above
		// 2000, so the label size goes from 60 to 76 and the 12-key size from 70 to 140.
		WindowManager windowManager = (WindowManager) OpenWnn.getAppContext()
				.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			Log.i("ARS", "widthPixels:" + dm.widthPixels + "--"
					+ dm.heightPixels);
			if (dm.widthPixels > 2000 || dm.heightPixels > 2000) {
				// These sizes are static, so the change affects every instance and getStrBitmap,
				// and it is not undone for a later smaller display.
				mUpperCharSize = 56;
				mLabelSize = 76;
				mLabelCNSize = 110;
				mToolbarSize = 32;
				mLabel12KeyNumSize = 70 * 2;
				mSpaceLogoSize = 24 * 2;
			}
		}

		createKeyboards();
	}

	private void createKeyboards() {
		// Keyboards are per instance and built once, using OpenWnnZHCN's instance as the Context,
		// so that instance must exist before this view is built.
		if (uyghurKeyboards == null) {
			uyghurKeyboards = new Keyboard[5];
			uyghurKeyboards[UYGHUR_27] = new Keyboard(
					OpenWnnZHCN.getInstance(), R.xml.default_cn_qwerty_27);
			uyghurKeyboards[UYGHUR_34] = new Keyboard(
					OpenWnnZHCN.getInstance(), R.xml.default_cn_qwerty_34);
			uyghurKeyboards[UYGHUR_45] = new Keyboard(
					OpenWnnZHCN.getInstance(), R.xml.default_cn_qwerty_45);

			uyghurKeyboards[UYGHUR_CHINESE] = new Keyboard(
					OpenWnnZHCN.getInstance(), R.xml.default_cn_half_symbols);

			uyghurKeyboards[UYGHUR_12KEY_NUM] = new Keyboard(
					OpenWnnZHCN.getInstance(), R.xml.uyghur_12key_half_num);
		}

		// force update of keyboard
		bUpdateKeyboard = true;
		// During construction the view has not been laid out yet, so getWidth and getHeight are
		// typically 0 here; onSizeChanged later marks the full area.
		mDirtyRect.set(0, 0, getWidth(), getHeight());
		invalidateAllKeys();
	}

	/**
	 * Default pixel sizes, raised by init on displays wider or taller than 2000 pixels.
	 */
	private static int mUpperCharSize = 45;
	private static int mLabelSize = 60;
	private static int mLabelCNSize = 55;
	private static int mToolbarSize = 32;
	private static int mLabel12KeyNumSize = 70;
	private static int mSpaceLogoSize = 24;
	/**
	 * One Paint shared by all views and the static bitmap helpers; text size and colour persist
	 * between calls, so each user sets them before drawing.
	 */
	private static final Paint mPaint = new Paint();

	private Bitmap mKeyBmp;
	/**
	 * Toolbar bitmaps are built lazily at the size current at first use; a later setBmpWH does not
	 * rebuild ones already cached.
	 */
	private static Bitmap symbolBmp = null, handwriteBmp = null, englishBmp = null;
	private static Bitmap numberBmp = null;
	private static int bmpHeight = 64;
	private static int bmpWidth = 64;

	public static void setBmpWH(int w, int h) {
		// Affects only later calls of the one-argument getStrBitmap, and only for bitmaps not yet
		// cached.
		bmpWidth = w;
		bmpHeight = h;
	}

	public static Bitmap getStrBitmap(String str) {
		return getStrBitmap(str, bmpWidth, bmpHeight);
	}

	public static Bitmap getStrBitmap(String str, int width, int height) {
		return getStrBitmap(str, width, height, false);
	}

	/**
	 * Renders a string centred on a transparent bitmap; the text size shrinks with string length,
	 * and hasRect adds a key-coloured rounded background.
	 */
	public static Bitmap getStrBitmap(String str, int width, int height,
                                      boolean hasRect) {
		int bkColor=-2759703;
		float xcenter = width * 0.5f;
		float ycenter = height * 0.5f;
		RectF rf;
		Bitmap bmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// PorterDuff CLEAR ignores the colour and clears every pixel to transparent.
		canvas.drawColor(bkColor, PorterDuff.Mode.CLEAR);
		// With mToolbarSize 32, one character is drawn at 32, two at 21 (32*2/3 in integer math),
		// three to seven at 16, and longer strings at 10.
		if (str.length() <= 1) {
			mPaint.setTextSize(mToolbarSize);
		} else if (str.length() <= 2) {
			mPaint.setTextSize(mToolbarSize * 2 / 3);
		} else if (str.length() <= 7) {
			mPaint.setTextSize(mToolbarSize / 2);
		} else {
			mPaint.setTextSize(mToolbarSize / 3);
		}
		FontMetrics fm = mPaint.getFontMetrics();
		float descent = Math.abs(fm.descent), ascent = Math.abs(fm.ascent);
		float top = Math.abs(fm.top), bottom = Math.abs(fm.bottom);
		float fontWidth = ascent + descent;
		if (hasRect) {
			rf = new RectF(2, 2, width - 0, height - 0);
			mPaint.setColor(mKeyColor);
			canvas.drawRoundRect(rf, 10, 10, mPaint);
		}
		mPaint.setColor(mKeyTextColor);
		mPaint.setTypeface(mKeyboardTypeface);
		mPaint.setTextAlign(Align.CENTER);
		// The baseline sits a quarter of ascent+descent below the centre; for a 64-pixel height
		// with ascent 30 and descent 8, it is 32 + 9.5 = 41.5.
		canvas.drawText(str, 0, str.length(), xcenter, ycenter + fontWidth / 4,
				mPaint);

		return bmp;
	}

	public static Bitmap getSymbolBitmap() {
		// Built on first request and then reused for the life of the process.
		if (symbolBmp == null) {
			symbolBmp = getStrBitmap(symbolStr);
		}
		return symbolBmp;
	}

	public static Bitmap getHandwriteBitmap() {
		if (handwriteBmp == null) {
			handwriteBmp = getStrBitmap(handwriteStr);
		}
		return handwriteBmp;
	}

	public static Bitmap getEnglishBitmap() {
		if (englishBmp == null) {
			englishBmp = getStrBitmap(englishStr);
		}
		return englishBmp;
	}

	public static Bitmap getNumberBitmap() {
		if (numberBmp == null) {
			numberBmp = getStrBitmap(OpenWnn.getAppContext().getString(
					R.string.toolbar_number));
		}
		return numberBmp;
	}

	public void ChangeKeyboardMode() {

		// Toggles only between CHINESE and UYGHUR; ENGLISH and NUMBER are left as they are, and
		// nothing is redrawn.
		if (UyghurMode.CHINESE == mMode) {
			mMode = UyghurMode.UYGHUR;
		} else if (UyghurMode.UYGHUR == mMode) {
			mMode = UyghurMode.CHINESE;
		}
	}

	public void SetKeyboardModeChinese() {
		SetKeyboardMode(UyghurMode.CHINESE, mKeyboard);
	}

	public void SetKeyboardMode(UyghurMode mode, Keyboard kbd) {
		if (mode == UyghurMode.CHINESE) {
			// Entering CHINESE records UYGHUR_CHINESE as the previous type.
			mPreviousKeyboardType = UYGHUR_CHINESE;
		}
		// mMode must be set before setKeyboard, because setKeyboard decides from mMode whether to
		// use the given keyboard or uyghurKeyboards.
		mMode = mode;
		setKeyboard(kbd);

		// The flag passed is true only for CHINESE mode.
		UyghurToolPanel.ChangeSymbols(OpenWnn.getAppContext(),
				UyghurMode.CHINESE == mMode);
	}

	public void setKeyboard(Keyboard keyboard) {
		// In UYGHUR mode, once the keyboards exist, the argument is ignored and the layout for
		// mCurrentKeyboardType is used; otherwise the given keyboard is shown.
		if (UyghurMode.UYGHUR == mMode && uyghurKeyboards != null) {
			keyboard = uyghurKeyboards[mCurrentKeyboardType];
			switch (mCurrentKeyboardType) {
			case UYGHUR_12KEY_NUM:
				break;
			}
		}
		super.setKeyboard(keyboard);
		mKeyboard = keyboard;
		bUpdateKeyboard = true;
		// A new layout can move every key, so both rects cover the whole view and a full repaint
		// is forced.
		mDirtyRect.set(0, 0, getWidth(), getHeight());
		mInvalidatedKeyRect.set(0, 0, getWidth(), getHeight());
		invalidateAllKeys();
	}

	public Keyboard GetKeyboard() {
		return mKeyboard;
	}

	public void invalidateKeyboard() {
		// Only flags a repaint; unlike invalidateAllKeys it does not call invalidate(), so nothing
		// is scheduled.
		bUpdateKeyboard = true;
	}

	public void invalidateAllKeys() {
		// union grows the rects rather than replacing them, so earlier dirty areas are kept until
		// drawKeyboard empties mDirtyRect.
		mDirtyRect.union(0, 0, getWidth(), getHeight());
		mInvalidatedKeyRect.union(0, 0, getWidth(), getHeight());
		bUpdateKeyboard = true;
		invalidate();
	}

	public void invalidateKey(int code) {
		// Search keys
		Key key = null;
		// Linear search that stops at the first key whose first code matches; mKeyboard must
		// already be set, because it is read without a null check.
		for (Key k : mKeyboard.getKeys()) {
			if (code == k.codes[0]) {
				key = k;
				break;
			}
		}
		// Key not found
		if (key == null)
			return;

		// Invalidate key
		mInvalidatedKey = key;
		int x = key.x + this.getPaddingLeft();
		int y = key.y + this.getPaddingTop();
		// The rect is the key's bounds shifted by the padding; a key at (10, 20) sized 100×120
		// with zero padding gives (10, 20, 110, 140).
		mInvalidatedKeyRect.set(x, y, key.width + x, key.height + y);
		mDirtyRect.set(x, y, key.width + x, key.height + y);
		bUpdateKeyboard = true;
		invalidate();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Re-reads the superclass keyboard and drops the cached bitmap, so the next onDraw
		// rebuilds it at the new size.
		mKeyboard = super.getKeyboard();
		if (mKeyboardBmp != null) {
			mKeyboardBmp.recycle();
		}

		mKeyboardBmp = null;

		mInvalidatedKeyRect.set(0, 0, w, h);
		invalidateAllKeys();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Initialize/re-initialize the keyboard bitmap, as needed.
		if (mKeyboard != null) {
			// The flag is cleared before drawing; if drawKeyboard returns early because the size
			// is zero, the bitmap stays null, so the next onDraw tries again.
			if (bUpdateKeyboard || (mKeyboardBmp == null)) {
				bUpdateKeyboard = false;
				drawKeyboard(canvas);
			}
		}
		if (mKeyboardBmp != null) {
			canvas.drawBitmap(mKeyboardBmp, 0, 0, null);
		}
	}

	private void drawKeyboard(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Nothing can be drawn before layout gives the view a size.
		if ((width == 0) || (height == 0)) {
			return;
		}

		// Recreate the keyboard bitmap, as needed.
		if ((mKeyboardBmp == null) || (width != mKeyboardBmp.getWidth())
				|| (height != mKeyboardBmp.getHeight())) {
			// Recycle bitmaps to reduce memory churn
			if (mKeyboardBmp != null) {
				mKeyboardBmp.recycle();
			}

			// Create keyboard bitmap
			mKeyboardBmp = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);

			// Reuses the existing Canvas by pointing it at the new bitmap instead of creating
			// another.
			if (mKeyboardCanvas != null) {
				// Attach to new bitmap
				mKeyboardCanvas.setBitmap(mKeyboardBmp);
			} else {
				// Create canvas
				mKeyboardCanvas = new Canvas(mKeyboardBmp);
			}
		}
		// CLEAR makes the bitmap fully transparent, so key gaps show whatever lies behind the
		// view.
		mKeyboardCanvas.drawColor(mBackgroundColor, PorterDuff.Mode.CLEAR);

		boolean SHIFTED = mKeyboard.isShifted();
		for (Key key : this.mKeyboard.getKeys()) {
			drawKey(key, mKeyboard, mKeyboardCanvas, mPaint, SHIFTED);
		}
		// One full pass has repainted everything, so the dirty state is reset.
		mInvalidatedKey = null;
		mDirtyRect.setEmpty();
	}

	/**
	 * Static, filled by init; they stay empty if decoding failed.
	 */
	private static String fanwenStr = "";
	private static String zhongwenStr = "";
	private static String uyghurStr = "";
	private static String symbolStr = "";
	private static String handwriteStr = "";
	private static String englishStr = "";
	private static String leftAngleStr = "";
	private static String rightAngleStr = "";
	private static String ellipsisStr = "";
	private static String laStr = null;
	private static String oeStr = null;
	private static String leftCNQuoteStr = "";
	private static String rightCNQuoteStr = "";

	public String getUyghurLabel(char ch) {
		// Wraps one character as a label and maps it with the same rules drawKey uses for key
		// labels.
		String label = "";
		try {
			char[] ch_ = { ch };
			label = new String(ch_);
		} catch (NullPointerException e) {
		} catch (IndexOutOfBoundsException e) {
		}

		return getLabelString(label);
	}

	/**
	 * UYGHUR mode picks the map by layout, and any type other than 27 or 34 uses the 45-key maps
	 * chosen by caps lock; other modes use uyghurMap.
	 */
	private char[] getValues(String label) {
		// Returns null for labels missing from the selected map, such as "1" in uyghurMap. In
		// UYGHUR mode the choice between the 45-key maps reads mCapsLock from OpenWnnZHCN's input
		// view manager.
		return (UyghurMode.UYGHUR == mMode)//
		? (mCurrentKeyboardType == UYGHUR_27 ? w27Map.get(label)
				: (UYGHUR_34 == mCurrentKeyboardType ? w34Map.get(label)//
						: OpenWnnZHCN.getInstance().mInputViewManager
						.mCapsLock ? w45MapShift.get(label) : w45Map.get(label)))
		: uyghurMap.get(label);
	}

	/**
	 * Two-slot buffer reused by every getKeyChars call; each call overwrites it, so callers read
	 * it before calling again.
	 */
	private char[] mChars = { ' ', ' ' };

	/**
	 * Returns {main char, upper char}, or null when the label has no entry or the type is
	 * UYGHUR_12KEY_NUM or UYGHUR_CHINESE; callers then fall back to the raw label.
	 */
	private char[] getKeyChars(String label) {
		char[] values = getValues(label);
		char[] chars = null;
		if (values != null && UYGHUR_12KEY_NUM != mCurrentKeyboardType
				&& UYGHUR_CHINESE != mCurrentKeyboardType) {
			chars = mChars;
			// While the keyboard is shifted, the key's own character is upper-cased; the UYGHUR
			// branch below replaces it anyway.
			chars[0] = mKeyboard.isShifted() ? //
			Character.toUpperCase(values[0])//
					: values[0];
			chars[1] = ' ';
			if (UyghurMode.UYGHUR == mMode) {
				// In UYGHUR mode with type 27, label "q" maps to {'q','1',0x686}, so the key shows
				// 0x686 as its main char and '1' above it.
				chars[1] = values[1];
				chars[0] = values[2];
			} else if (UyghurMode.NUMBER == mMode) {
			} else if (UyghurMode.CHINESE == mMode) {
				// In CHINESE mode, uyghurMap "!" gives {'!',' ','!'}; the main char becomes the
				// full-width form and the upper slot stays blank. For "q" the row {'q','1','q'}
				// shows 'q' with '1' above.
				if (chars[0] == '!') {
					chars[0] = '！';
				} else if (chars[0] == ',') {
					chars[0] = '，';
				} else if (chars[0] == '.') {
					chars[0] = '。';
				} else if (chars[0] == '?') {
					chars[0] = '？';
				} else {
					chars[1] = values[1];
				}
			} else if (UyghurMode.ENGLISH == mMode) {
				// These assignments keep the ASCII characters, so the four punctuation keys keep a
				// blank upper slot; other keys take values[1] as their upper char.
				if (chars[0] == '!') {
					chars[0] = '!';
				} else if (chars[0] == ',') {
					chars[0] = ',';
				} else if (chars[0] == '.') {
					chars[0] = '.';
				} else if (chars[0] == '?') {
					chars[0] = '?';
				} else {
					chars[1] = values[1];
				}
			} else {
				// Any other mode shows the map's third column as the upper char.
				chars[1] = values[2];
			}
		}
		return chars;
	}

	private String getUpperString(String label) {
		// Yields "" when getKeyChars returns null, and otherwise the upper char as a one-character
		// string; the branches below then override specific keys by layout.
		String str = "";
		char[] chars = getKeyChars(label);
		if (chars != null) {
			str = "" + chars[1];
		}
		if (UyghurMode.UYGHUR == mMode) {
			if (mCurrentKeyboardType == UYGHUR_27) {
				// On the 27-key layout, keys "a" and "s" show the two angle strings instead of
				// their table entries.
				if (label.equals("a")) {
					str = leftAngleStr;
				} else if (label.equals("s")) {
					str = rightAngleStr;
				} else if (label.equals("l")) {
				}
			} else if (UYGHUR_34 == mCurrentKeyboardType) {
				// On the 34-key layout, "p" and "[" take the angle strings and "n" takes
				// ellipsisStr.
				if (label.equals("p")) {
					str = leftAngleStr;
				} else if (label.equals("[")) {
					str = rightAngleStr;
				} else if (label.equals("n")) {
					str = ellipsisStr;
				}
			} else if (UYGHUR_45 == mCurrentKeyboardType) {
				// On the 45-key layout, four keys show the angle and curly-quote strings.
				if (label.equals(".")) {
					str = leftAngleStr;
				} else if (label.equals("[")) {
					str = rightAngleStr;
				} else if (label.equals("]")) {
					str = leftCNQuoteStr;
				} else if (label.equals("'")) {
					str = rightCNQuoteStr;
				}
			}
		}
		return str;
	}

	private String getLabelString(String label) {
		char chs[] = getKeyChars(label);
		// Starts from the raw label, so layouts without a map, such as the 12-key pad, draw "1" as
		// "1".
		String str = label;
		if (chs != null) {
			str = "" + chs[0];
			if (UyghurMode.UYGHUR == mMode) {
				if (mCurrentKeyboardType == UYGHUR_27) {
					// The "," key on 27 and the "x" key on 34 show laStr instead of a single
					// mapped character.
					if (label.equals(",")) {
						str = laStr;
					}
				} else if (UYGHUR_34 == mCurrentKeyboardType) {
					if (label.equals("x")) {
						str = laStr;
					}
				}
			}
		}
		return str;
	}

	/**
	 * Paints one key in coordinates relative to its own origin; every return path undoes the
	 * translation so later keys are not offset.
	 */
	private void drawKey(Key key, Keyboard keyboard, Canvas canvas,
                         Paint paint, boolean isShift) {
		int xtranslate = key.x + this.getPaddingLeft();
		int ytranslate = key.y + this.getPaddingTop();
		canvas.translate(xtranslate, ytranslate);
		// The 4-pixel inset leaves gaps between neighbouring keys.
		int keyWidth = key.width - 4;
		int keyHeight = key.height - 4;
		float xcenter = keyWidth * 0.5f;
		float ycenter = keyHeight * 0.5f;

		int textColor = mKeyTextColor;
		// Function-key codes and shift get the second background colour.
		if (-114 == key.codes[0] || -115 == key.codes[0]
				|| -116 == key.codes[0] || -101 == key.codes[0]
				|| -100 == key.codes[0] || Keyboard.KEYCODE_SHIFT == key.codes[0]) {
			paint.setColor(mKey2Color);
		} else {
			paint.setColor(mKeyColor);
		}
		// The highlight is consumed here, so it shows on this repaint only, until the next onPress
		// sets the flag again.
		if (mKeyPressed && mCurrentPressedKey == key.codes[0]) {
			mKeyPressed = false;
			paint.setColor(mBkBlueColor);
			textColor = mKeyWhiteColor;
		}
		// With keyHeight 120, rectup runs from y 12 to 40 and rectdown from 47 to 110, holding the
		// small upper text and the main label.
		RectF rf = new RectF(2, 2, keyWidth, keyHeight);
		canvas.drawRoundRect(rf, 10, 10, paint);
		RectF rectup = new RectF(2, 12, keyWidth, keyHeight / 3);
		RectF rectdown = new RectF(2, keyHeight / 3 + 2 + 5, keyWidth,
				keyHeight - 10);
		Drawable icon = key.icon;
		// This key draws two strings side by side, at one quarter and three quarters of the width,
		// in place of a label.
		if (-114 == key.codes[0]) {// 中文显示
			paint.setTextSize(mLabelSize);
			FontMetrics fm = paint.getFontMetrics();
			float ascent = Math.abs(fm.ascent);
			float descent = Math.abs(fm.descent);
			float top = Math.abs(fm.top);
			float bottom = Math.abs(fm.bottom);
			float fontHeight = top + bottom;

			paint.setColor(0xFF00FF00);
			int zhongwenColor = textColor;
			int uyghurColor = textColor;
			// Only letter layouts highlight one string: the first in CHINESE mode, the second in
			// UYGHUR mode.
			if (UYGHUR_12KEY_NUM != mCurrentKeyboardType
					&& UYGHUR_CHINESE != mCurrentKeyboardType) {
				if (-114 == key.codes[0]) {
					if (UyghurMode.CHINESE == mMode) {
						zhongwenColor = 0xFF00FF00;
					} else if (UyghurMode.UYGHUR == mMode) {
						uyghurColor = 0xFF00FF00;
					}
				} else {
					if (mCurrentKeyboardType == UYGHUR_27) {
						zhongwenColor = 0xFF00FF00;
					} else if (mCurrentKeyboardType == UYGHUR_34) {
						uyghurColor = 0xFF00FF00;
					} else if (mCurrentKeyboardType == UYGHUR_45) {

					} else {
						zhongwenColor = 0xFF00FF00;
					}
				}
			}
			if (-114 == key.codes[0]) {// 中文显示
				paint.setColor(zhongwenColor);
				canvas.drawText(zhongwenStr, 0, zhongwenStr.length(),
						xcenter / 2, ycenter - fontHeight / 2 + ascent, paint);
				paint.setColor(uyghurColor);
				canvas.drawText(uyghurStr, 0, uyghurStr.length(),
						xcenter * 1.5f, ycenter - fontHeight / 2 + ascent, paint);
			}
		} else if (key.label != null) {
			String label = getLabelString(key.label.toString());
			String labelUp = getUpperString(key.label.toString());
			// Outside UYGHUR mode a bracket key shows its pair, "()" or "[]"; onLongPress
			// alternates which half it sends.
			if (UyghurMode.UYGHUR != mMode) {
				if (labelUp.equalsIgnoreCase("(")) {
					labelUp = "()";
				} else if (labelUp.equalsIgnoreCase("[")) {
					labelUp = "[]";
				}
			}
			paint.setTypeface(mKeyboardTypeface);
			paint.setTextAlign(Align.CENTER);
			paint.setColor(textColor);
			paint.setTextSize(mUpperCharSize);
			Rect bound;
			FontMetrics fm = paint.getFontMetrics();
			bound = new Rect(0, 0, 0, 0);
			if (labelUp != null && labelUp.length() > 0) {
				try {
					// Only the first character's bounds are measured; an empty labelUp leaves
					// bound at zero, so centerY is 0.
					paint.getTextBounds(labelUp, 0, 1, bound);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Centres the font's line box in rectup; for rectup 12–40 with fm.top -40 and
			// fm.bottom 10, dy = 12 + (28 - 50)/2 + 40 = 41.
			int dy = (int) (rectup.top + (rectup.bottom - rectup.top - fm.bottom + fm.top)
					/ 2 - fm.top);
			if (UyghurMode.CHINESE == mMode || UyghurMode.ENGLISH == mMode) {
				canvas.drawText(labelUp, rectup.centerX(), dy, paint);
				paint.setTextSize(mLabelCNSize);
			} else {// 区域按键上上面的字的绘图
				// Moves the baseline by how far the glyph's centre sits from it: centres at or
				// below the baseline move up by 6, centres far above it (below -40) move down by
				// 25.
				if (bound.centerY() >= 0) {
					canvas.drawText(labelUp, rectup.centerX(), dy - 6, paint);
				} else if (bound.centerY() > -3) {
					canvas.drawText(labelUp, rectup.centerX(), dy - 4, paint);
				} else if (bound.centerY() > -6) {
					canvas.drawText(labelUp, rectup.centerX(), dy - 1, paint);
				} else {
					if (bound.centerY() < -40) {
						canvas.drawText(labelUp, rectup.centerX(), dy + 25,
								paint);
					} else if (bound.centerY() < -20) {
						canvas.drawText(labelUp, rectup.centerX(), dy + 15,
								paint);
					} else {
						canvas.drawText(labelUp, rectup.centerX(), dy, paint);
					}
				}
				// Sets the main label's size after the upper text is drawn, since both share the
				// Paint.
				if (UYGHUR_12KEY_NUM == mCurrentKeyboardType) {
					paint.setTextSize(mLabel12KeyNumSize);
				} else {
					paint.setTextSize(mLabelSize);
				}
			}

			paint.setColor(textColor);
			fm = paint.getFontMetrics();
			Rect bound2 = new Rect();
			try {
				// An empty label makes getTextBounds throw; the catch leaves bound2 empty, so
				// centerY is 0 and the "<= 0" branch draws at dy.
				paint.getTextBounds(label, 0, 1, bound2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			float ascent = Math.abs(fm.ascent);
			float descent = Math.abs(fm.descent);
			float top = Math.abs(fm.top);
			float bottom = Math.abs(fm.bottom);
			float fontHeight = top + bottom;
			dy = (int) (rectdown.top
					+ (rectdown.bottom - rectdown.top - fm.bottom + fm.top) / 2 - fm.top);
			dy += 4;
			// These modes return here after undoing the translation, so a labelled key's icon is
			// never drawn in CHINESE or ENGLISH mode.
			if (UyghurMode.CHINESE == mMode || UyghurMode.ENGLISH == mMode) {
				canvas.drawText(label, rectdown.centerX(), dy, paint);
				canvas.translate(-xtranslate, -ytranslate);
				return;
			} else {// 区域按键上下面的字的绘图
				if (UYGHUR_12KEY_NUM == mCurrentKeyboardType) {
					// The 12-key pad centres one large label across both rects, then drops it by a
					// fifth of the 12-key size: 14 pixels by default, 28 on large displays.
					dy = (int) (rectup.top + (rectdown.bottom - rectup.top
							- fm.bottom + fm.top)
							/ 2 - fm.top);
					dy += mLabel12KeyNumSize / 5;
					canvas.drawText(label, rectdown.centerX(), dy, paint);
					canvas.translate(-xtranslate, -ytranslate);
					return;
				} else {
					if (UYGHUR_CHINESE == mCurrentKeyboardType) {
						dy = (int) (rectup.top + (rectdown.bottom - rectup.top
								- fm.bottom + fm.top)
								/ 2 - fm.top);
						dy += mLabel12KeyNumSize / 5;
						canvas.drawText(label, rectdown.centerX(), dy, paint);
						canvas.translate(-xtranslate, -ytranslate);
						return;
					} else {
						// Letter layouts bucket the glyph's vertical centre and shift the baseline
						// to compensate, like the upper-text buckets above.
						dy -= 6;
						// Shift the baseline by the glyph's vertical offset
						if (bound2.centerY() <= -50) {
							canvas.drawText(label, rectdown.centerX() + 5,
									dy + 35, paint);
						} else if (bound2.centerY() <= -40) {
							canvas.drawText(label, rectdown.centerX(), dy + 25,
									paint);
						} else if (bound2.centerY() <= -20) {
							canvas.drawText(label, rectdown.centerX(), dy + 10,
									paint);
						} else if (bound2.centerY() <= -15) {
							canvas.drawText(label, rectdown.centerX(), dy + 8,
									paint);
						} else if (bound2.centerY() <= 0) {
							canvas.drawText(label, rectdown.centerX(), dy,
									paint);
						} else if (bound2.centerY() <= 2) {
							canvas.drawText(label, rectdown.centerX(), dy - 6,
									paint);
						} else if (bound2.centerY() <= 5) {
							canvas.drawText(label, rectdown.centerX(), dy - 12,
									paint);
						} else if (bound2.centerY() <= 15) {
							canvas.drawText(label, rectdown.centerX(), dy - 30,
									paint);
						} else {

							canvas.drawText(label, rectdown.centerX(), dy - 34,
									paint);
						}
					}
				}
			}

		}
		// Reached for keys without a label, or for labelled keys on the letter layouts outside
		// CHINESE and ENGLISH mode; the icon is centred at its intrinsic size.
		if (icon != null && -114 != key.codes[0] && -115 != key.codes[0]) {
			final int drawableWidth = icon.getIntrinsicWidth();
			final int drawableHeight = icon.getIntrinsicHeight();
			final int drawableY = (keyHeight - drawableHeight) / 2;
			final int drawableX = (keyWidth - drawableWidth) / 2;

			drawIcon(canvas, icon, drawableX, drawableY, drawableWidth,
					drawableHeight);
			// The space key also gets a grey caption, except on the 12-key pad.
			if (32 == key.codes[0] && UYGHUR_12KEY_NUM != mCurrentKeyboardType) {
				String cnStr = OpenWnn.getAppContext().getString(
						R.string.openwnn_chinese);
				paint.setTextSize(mSpaceLogoSize);
				paint.setTypeface(mKeyboardTypeface);
				paint.setTextAlign(Align.CENTER);
				paint.setColor(mKeyGrayColor);
				FontMetrics fm = paint.getFontMetrics();
				float ascent = Math.abs(fm.ascent);
				float descent = Math.abs(fm.descent);
				float top = Math.abs(fm.top);
				float bottom = Math.abs(fm.bottom);
				float fontHeight = top + bottom;
				float fontWidth = paint.measureText(cnStr);
				// The baseline at (keyHeight - fontHeight)/2 puts the caption in the upper half of
				// the key.
				canvas.drawText(cnStr, 0, cnStr.length(), keyWidth / 2.0f,
						(keyHeight - fontHeight) / 2, paint);
			}
		}

		canvas.translate(-xtranslate, -ytranslate);
	}

	private static void drawIcon(Canvas canvas, Drawable icon, int x, int y,
                                 int width, int height) {
		// Translates so setBounds can use origin-based bounds, then restores the canvas offset for
		// the caller.
		canvas.translate(x, y);
		icon.setBounds(0, 0, width, height);

		icon.draw(canvas);
		canvas.translate(-x, -y);
	}

	private static void drawHorizontalLine(Canvas canvas, float y, float w,
										   int color, Paint paint) {
		// The STROKE style and 1-pixel width stay on the given Paint after return.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(color);
		canvas.drawLine(0, y, w, y, paint);
	}

	private static void drawVerticalLine(Canvas canvas, float x, float h,
										 int color, Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(color);
		canvas.drawLine(x, 0, x, h, paint);
	}

	private static void drawRectangle(Canvas canvas, float x, float y,
									  float w, float h, int color, Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(color);
		canvas.translate(x, y);
		canvas.drawRect(0, 0, w, h, paint);
		canvas.translate(-x, -y);
	}

	@Override
	protected boolean onLongPress(Key popupKey) {
		// Sends the key's upper character instead of its main one, then returns true so
		// KeyboardView treats the long press as handled.
		String actStr = "";
		if (popupKey.label != null) {
			String label = popupKey.label.toString();
			actStr = getUpperString(label);
			// Keys with no upper character send nothing but still trigger a redraw.
			if (!actStr.equals("")) {
				if (UyghurMode.UYGHUR != mMode) {
					// The first long press on the pair key sends "(", the next ")", and so on;
					// msym2 does the same for square brackets.
					if (actStr.equalsIgnoreCase("(")) {
						if (msym1) {
							actStr = "(";
						} else {
							actStr = ")";
						}
						msym1 = !msym1;
					} else if (actStr.equalsIgnoreCase("[")) {
						if (msym2) {
							actStr = "[";
						} else {
							actStr = "]";
						}
						msym2 = !msym2;
					}
				}
				if (UyghurMode.UYGHUR == mMode
						&& mCurrentKeyboardType == UYGHUR_27) {
					// On the 27-key layout the "4" and "5" keys append a trailing space to what
					// they send.
					if (popupKey.label.toString().equalsIgnoreCase("4")) {
						actStr += " ";
					} else if (popupKey.label.toString().equalsIgnoreCase("5")) {
						actStr += " ";
					}
				}
				char[] chs = actStr.toCharArray();
				popupKey.popupCharacters = actStr;
				// Code -114 gets its popup layout resource in addition to the popup characters.
				if (-114 == popupKey.codes[0]) {
					popupKey.popupResId = R.xml.uyghur_popupview;
				}
				callShowPreview(10);
				// The converter is disabled only for this event and set true afterwards, whatever
				// its value was before.
				OpenWnnZHCN.getInstance().mEnableConverter = false;
				OpenWnnZHCN.getInstance().onEvent(
						new OpenWnnEvent(0xF0000006, chs));
				OpenWnnZHCN.getInstance().mEnableConverter = true;
			}
		}
		invalidateAllKeys();
		bUpdateKeyboard = true;

		if (-114 == popupKey.codes[0]) {
		}
		return true;
	}

	private static boolean bInitializedMap = false;
	/**
	 * Static maps from a key label to {key char, first column, second column}; getKeyChars reads
	 * the second and third slots.
	 */
	private static HashMap<String, char[]> uyghurMap = new HashMap<String, char[]>();
	private static final HashMap<String, char[]> w27Map = new HashMap<String, char[]>();
	private static final HashMap<String, char[]> w34Map = new HashMap<String, char[]>();
	private static final HashMap<String, char[]> w45Map = new HashMap<String, char[]>();
	private static final HashMap<String, char[]> w45MapShift = new HashMap<String, char[]>();

	/**
	 * One keyboard per type constant, built by createKeyboards; null until then, and setKeyboard
	 * then uses its argument.
	 */
	private Keyboard[] uyghurKeyboards = null;

	private static final char UYGHUR_MIN = 0x0626;
	private static final char UYGHUR_MAX = 0x06D5;

	public static boolean isUyghurLanguage(char c) {
		// Inclusive range check: 0x0627 gives true, 0x0600 and 'a' give false.
		if (UYGHUR_MIN <= c && UYGHUR_MAX >= c) {
			return true;
		}
		return false;
	}

	private static void InitializeMap() {
		if (uyghurMap.isEmpty()) {
			bInitializedMap = true;
			// Each map entry is a fresh three-char array, so later edits to one entry cannot
			// affect another.
			for (int i = 0; i < keys.length; i++) {
				char[] ch = new char[3];
				ch[0] = keys[i].charAt(0);// 按键
				ch[1] = wKeyEn[i][0];// 大写
				ch[2] = wKeyEn[i][1];// 小写
				uyghurMap.put(keys[i], ch);
			}
			for (int i = 0; i < keys27.length; i++) {
				// The guard skips any key beyond the end of its table, so a longer key list cannot
				// index past the table.
				if (i < w27.length) {
					char[] ch = new char[3];
					ch[0] = keys27[i].charAt(0);// 按键
					ch[1] = w27[i][0];// 大写
					ch[2] = w27[i][1];// 小写
					w27Map.put(keys27[i], ch);
				}
			}
			for (int i = 0; i < keys34.length; i++) {
				if (i < w34.length) {
					char[] ch = new char[3];
					ch[0] = keys34[i].charAt(0);// 按键
					ch[1] = w34[i][0];// 大写
					ch[2] = w34[i][1];// 小写
					w34Map.put(keys34[i], ch);
				}
			}
			for (int i = 0; i < keys45.length; i++) {
				if (i < w45.length) {
					char[] ch = new char[3];
					ch[0] = keys45[i].charAt(0);// 按键
					ch[1] = w45[i][0];// 大写
					ch[2] = w45[i][1];// 小写
					w45Map.put(keys45[i], ch);
				}
			}
			// The shift map is first filled from keys45 with the shifted table; the keys45Shift
			// loop below then overwrites digits and symbols with the same rows and adds capital
			// letters.
			for (int i = 0; i < keys45.length; i++) {
				if (i < w45.length) {
					char[] ch = new char[3];
					ch[0] = keys45[i].charAt(0);// 按键
					ch[1] = w45Shift[i][0];// 大写
					ch[2] = w45Shift[i][1];// 小写
					w45MapShift.put(keys45[i], ch);
				}
			}

			// Capital keys take the table row at the same index i; all tables have at least 26
			// rows, so every index is valid. A capital put after its lowercase key replaces no
			// entry, since keys are case-sensitive.
			for (int i = 0; i < keysCap.length; i++) {
				char[] ch = new char[3];
				ch[0] = keysCap[i].charAt(0);// 按键
				ch[1] = wKeyEn[i][0];// 大写
				ch[2] = wKeyEn[i][1];// 小写
				uyghurMap.put(keysCap[i], ch);

				ch = new char[3];
				ch[0] = keysCap[i].charAt(0);// 按键
				ch[1] = w27[i][0];// 大写
				ch[2] = w27[i][1];// 小写
				w27Map.put(keysCap[i], ch);

				ch = new char[3];
				ch[0] = keysCap[i].charAt(0);// 按键
				ch[1] = w34[i][0];// 大写
				ch[2] = w34[i][1];// 小写
				w34Map.put(keysCap[i], ch);

				ch = new char[3];
				ch[0] = keysCap[i].charAt(0);// 按键
				ch[1] = w45[i][0];// 大写
				ch[2] = w45[i][1];// 小写
				w45Map.put(keysCap[i], ch);
			}
			for (int i = 0; i < keys45Shift.length; i++) {
				char[] ch = new char[3];
				ch[0] = keys45Shift[i].charAt(0);// 按键
				ch[1] = w45Shift[i][0];// 大写
				ch[2] = w45Shift[i][1];// 小写
				w45MapShift.put(keys45Shift[i], ch);
			}
		}
	}

	/**
	 * Paired by index with w27; both have 31 entries.
	 */
	private static final String[] keys27 = { "q", "w", "e", "r", "t", "y",
			"u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l",
			"z", "x", "c", "v", "b", "n", "m", ",", ".", "/", "[", "]" };

	private static final char[][] w27 = { { '1', 0x686 }, { '2', 0x6CB },
			{ '3', 0x674 }, { '4', 0x631 }, { '5', 0x062A }, { '6', 0x064A },
			{ '7', 0x06C7 }, { '8', 0x06AD }, { '9', 0x0648 }, { '0', 0x067E },
			{ '<', 0x6BE }, { '>', 0x633 }, { '/', 0x062F }, { 0x641, 0x627 },
			{ 0x6AF, 0x06D5 }, { 0x62D, 0x649 }, { 0x62C, 0x0642 },
			{ '~', 0x0643 }, { '@', 0x0644 }, { '(', 0x0632 }, { ')', 0x0634 },
			{ 0xB7, 0x639 }, { '-', 0x6C6 }, { '!', 0x628 }, { '%', 0x646 },
			{ ':', 0x645 }, { '_', 0x626 }, { ' ', 0x61F }, { ' ', 0x60C },
			{ ' ', '.' }, { ' ', 0x61B } };

	/**
	 * Paired by index with w34; both have 35 entries.
	 */
	private static final String[] keys34 = { "q", "w", "e", "r", "t", "y",
			"u", "i", "o", "p", "[", "]", "a", "s", "d", "f", "g", "h", "j",
			"k", "l", ";", "'", "/", "z", "x", "c", "v", "b", "n", "m", "~",
			"#", "!", "@" };

	private static final char[][] w34 = { { '1', 0x686 }, { '2', 0x6CB },
			{ '3', 0x674 }, { '4', 0x631 }, { '5', 0x062A }, { '6', 0x064A },
			{ '7', 0x06C7 }, { '8', 0x06AD }, { '9', 0x0648 }, { '<', 0x6BE },
			{ '>', 0x633 }, { '+', 0x062F }, { '-', 0x627 }, { '=', 0x06D5 },
			{ '*', 0x649 }, { ':', 0x0642 }, { ';', 0x0643 }, { '0', 0x0644 },
			{ '(', 0x0632 }, { ')', 0x0634 }, { '.', 0x639 }, { '!', 0x6C6 },
			{ '%', 0x628 }, { '_', 0x0646 }, { '{', 0x0645 }, { '}', 0x0644 },
			{ 0x5C, 0x6AF }, { '#', 0x062D }, { '$', 0x062C }, { '.', 0x0641 },
			{ '@', 0x067E }, { ' ', 0x61F }, { ' ', 0x60C }, { ' ', '.' },
			{ ' ', 0x61B } };

	/**
	 * Paired by index with w45, and keys45Shift with w45Shift; each has 46 entries.
	 */
	private static final String[] keys45 = { "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "0", "q", "w", "e", "r", "t", "y", "u", "i", "o", "p",
			"a", "s", "d", "f", "g", "h", "j", "k", "l", ";", "z", "x", "c",
			"v", "b", "n", "m", ",", ".", "[", "]", "'", "~", "#", "!", "@" };

	private static final char[][] w45 = { { '1', 0x451 }, { '2', 0x4D9 },
			{ '3', 0x456 }, { '4', 0x4A3 }, { '5', 0x493 }, { '6', 0x4AF },
			{ '7', 0x4B1 }, { '8', 0x49B }, { '9', 0x4E9 }, { '`', 0x439 },
			{ '~', 0x446 }, { '@', 0x443 }, { '#', 0x43A }, { '$', 0x435 },
			{ '%', 0x43D }, { '^', 0x433 }, { '&', 0x448 }, { '0', 0x449 },
			{ '*', 0x444 }, { '(', 0x44B }, { ')', 0x432 }, { '_', 0x430 },
			{ '+', 0x43F }, { '-', 0x440 }, { '=', 0x43E }, { '[', 0x43B },
			{ ']', 0x434 }, { '{', 0x44F }, { '}', 0x447 }, { '|', 0x441 },
			{ ';', 0x43C }, { ':', 0x438 }, { 0x27, 0x442 }, { '"', 0x44C },
			{ ',', 0x431 }, { '/', 0x44E }, { '<', 0x4BB }, { '>', 0x437 },
			{ '<', 0x445 }, { '>', 0x44A }, { ' ', 0x436 }, { ' ', 0x44D },
			{ ' ', '!' }, { ' ', ',' }, { ' ', '.' }, { ' ', '?' } };
	private static final String[] keys45Shift = { "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "0", "Q", "W", "E", "R", "T", "Y", "U", "I",
			"O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", ";", "Z",
			"X", "C", "V", "B", "N", "M", ",", ".", "[", "]", "'", "~", "#",
			"!", "@" };
	private static final char[][] w45Shift = { { '1', 0x401 }, { '2', 0x4D8 },
			{ '3', 0x406 }, { '4', 0x4A2 }, { '5', 0x492 }, { '6', 0x4AE },
			{ '7', 0x4B0 }, { '8', 0x49A }, { '9', 0x4E8 }, { '`', 0x419 },
			{ '~', 0x426 }, { '@', 0x423 }, { '#', 0x41A }, { '$', 0x415 },
			{ '%', 0x41D }, { '^', 0x413 }, { '&', 0x428 }, { '0', 0x429 },
			{ '*', 0x424 }, { '(', 0x42B }, { ')', 0x412 }, { '_', 0x410 },
			{ '+', 0x41F }, { '-', 0x420 }, { '=', 0x41E }, { '[', 0x41B },
			{ ']', 0x414 }, { '{', 0x42F }, { '}', 0x427 }, { '|', 0x421 },
			{ ';', 0x41C }, { ':', 0x418 }, { 0x27, 0x422 }, { '"', 0x42C },
			{ ',', 0x411 }, { '/', 0x42E }, { '<', 0x4BA }, { '>', 0x417 },
			{ '<', 0x425 }, { '>', 0x42A }, { ' ', 0x416 }, { ' ', 0x42D },
			{ ' ', '!' }, { ' ', ',' }, { ' ', '.' }, { ' ', '?' } };
	private static final char[] uyghur = { 0x6CB, 0x6AF, 0x648, 0x62E, 0x643,
			0x633, 0x62A, 0x642, 0x634, 0x67E, 0x6D5, 0x6D0, 0x627, 0x649,
			0x6C7, 0x64A, 0x644, 0x646, 0x631, 0x626, 0x698, 0x60C, 0x6C8,
			0x686, 0x628, 0x62F, 0x632, 0x62C, 0x63A, 0x641, 0x6BE, 0x6AD,
			0x645 };
	private static final String[] keysCap = { "Q", "W", "E", "R", "T", "Y",
			"U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L",
			"Z", "X", "C", "V", "B", "N", "M" };
	/**
	 * Rows pair by index with keys, 30 each; the capital-key loop reads only the first 26.
	 */
	private static final char[][] wKeyEn = { { '1', 'q' }, { '2', 'w' },
			{ '3', 'e' }, { '4', 'r' }, { '5', 't' }, { '6', 'y' },
			{ '7', 'u' }, { '8', 'i' }, { '9', 'o' }, { '0', 'p' },
			{ '@', 'a' }, { '\u00b7', 's' }, { '%', 'd' }, { '&', 'f' },
			{ '+', 'g' }, { '-', 'h' }, { '*', 'j' }, { '(', 'k' },
			{ '[', 'l' }, { '~', 'z' }, { '$', 'x' }, { '=', 'c' },
			{ ':', 'v' }, { ';', 'b' }, { '/', 'n' }, { '\\', 'm' },
			{ ' ', '!' }, { ' ', ',' }, { ' ', '.' }, { ' ', '?' } };

	private static final char[] symbols = { '1', '2', '3', '4', '5', '6', '7',
			'8', '9', '0', '@', '·', '%', '&', '+', '-', '*', '(', '[', '~',
			'$', '=', ':', ';', '/', '\\', '!', ',', '.', '?' };
	private static final String[] keys = { "q", "w", "e", "r", "t", "y", "u",
			"i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z",
			"x", "c", "v", "b", "n", "m", "!", ",", ".", "?" };
	/**
	 * 27 bytes; init reads three-byte slices at offsets 0, 3, 6, 9, 12, 15 and 21, all inside the
	 * array.
	 */
	private static final byte[] zw = { -26, -79, -119, -27, -109, -120, -25,
			-84, -90, -26, -119, -117, -24, -117, -79, -26, -94, -75, -29, -128,
			-117, -30, -128, -90, -17, -68, -116 };
}
