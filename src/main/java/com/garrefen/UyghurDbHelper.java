/*
 * Holds five private int settings; keyNumber defaults to 1, the others to 0.
 */
package com.garrefen;

public class UyghurDbHelper {
	private int defChineseIM = 0;
	private int defUyghurIM = 0;
	private int keySound = 0;
	private int keyVibrate = 0;
	private int keyNumber= 1;
}
