/*
 * Carries an event code and its characters, stored as given.
 */
package com.myinput.ime.hawen;

public class OpenWnnEvent {
	public int code;
	public char[] chars;

	public OpenWnnEvent(int code, char[] chars) {
		this.code = code;
		this.chars = chars;
	}
}
