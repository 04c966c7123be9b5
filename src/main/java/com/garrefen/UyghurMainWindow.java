/*
 * Launcher screen for enabling and choosing this input method. A note appears only on displays
 * under 1280 px in both dimensions, one button opens the system input method settings, and the
 * other opens the input method picker.
 */
package com.garrefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.myinput.ime.hawen.R;

public class UyghurMainWindow extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.uyghur_main_window);
        //提示文本(TextView)。
		TextView textviewNote = findViewById(R.id.useonlybigscreen_id);

		//判断屏幕的分辨率。
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		//根据屏幕分辨率把提示文本显示(setVisibility(View.VISIBLE)) 或隐藏 (setVisibility(View.GONE))。
		if ((dm.widthPixels < 1280) && (dm.heightPixels <1280))
			textviewNote.setVisibility(View.VISIBLE);
		else 
			textviewNote.setVisibility(View.GONE);	

        
        Button activateBtn = findViewById(R.id.uyghur_activate_btn_id);
        activateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 激活输入法
	            Context context = getApplicationContext();
				Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
	    		// Needed because the activity is started from the application context, not from
	    		// this Activity.
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(intent);
			}
        });
        
        Button selectBtn = findViewById(R.id.uyghur_select_btn_id);
        final Context ctx = getApplicationContext();
        selectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择输入法
				selectInputMethod(ctx);
			}
        });
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Static, so other code can open the picker with any Context; a Toast reports when the input
	 * method service is unavailable.
	 */
	public static void selectInputMethod(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showInputMethodPicker();
		} else {
			Toast t = Toast.makeText(context, R.string.not_possible_im_picker, Toast.LENGTH_LONG);
			t.show();
		}
	}
}
