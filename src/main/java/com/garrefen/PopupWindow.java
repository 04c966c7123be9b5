/*
 * Member-less class whose name shadows android.widget.PopupWindow inside this package.
 */
package com.garrefen;

public class PopupWindow {
	
	
	
}
