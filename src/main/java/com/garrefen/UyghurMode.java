/*
 * Input modes, each tied to a fixed integer code from 1 to 4.
 */
package com.garrefen;

public enum UyghurMode {
	CHINESE(1), UYGHUR(2), ENGLISH(3), NUMBER(4);
	private int code;

	private UyghurMode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
