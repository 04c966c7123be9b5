/*
 * Android popup holding a horizontally scrolling row of image buttons, one for each SubType in
 * mTypes, each showing its label bitmap from UyghurTools.getBmp. The superclass is fully qualified
 * because this package has its own PopupWindow.
 */
package com.garrefen;

import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrefen.UyghurTools.SubType;
import com.myinput.ime.hawen.OpenWnn;

import java.util.EnumMap;

public class UyghurToolPopup extends android.widget.PopupWindow{

	private HorizontalScrollView mScrollView;
	
	/**
	 * Uyghur45 is not listed, so it gets no button.
	 */
	SubType [] mTypes = {
			SubType.Uyghur27,	
			SubType.Uyghur34,	
			SubType.Pinyin,				
			SubType.KeyboardAdjust,	
			};
	/**
	 * Static, so each new popup replaces the ImageViews stored for every type.
	 */
	private static EnumMap<SubType,ImageView> mBtnMap = new EnumMap<SubType,ImageView>(SubType.class);
	

	public UyghurToolPopup() {
		super(OpenWnn.getAppContext());

		init();
	}

	
	
	private void init()
	{
		mScrollView = new HorizontalScrollView(OpenWnn.getAppContext());
		this.setContentView(mScrollView);
		
		LinearLayout layout = new LinearLayout(OpenWnn.getAppContext());
		layout.setGravity(Gravity.FILL);
		
	
		mScrollView.addView(layout);
		
		for (SubType type : mTypes)
		{
			ImageView btn = new ImageView(OpenWnn.getAppContext());
			btn.setImageBitmap(UyghurTools.getBmp(type));
			mBtnMap.put(type, btn);
			layout.addView(btn);
		}
	}
}
