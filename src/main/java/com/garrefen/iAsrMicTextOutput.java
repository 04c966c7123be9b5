/*
 * Receives recognized speech text, called from ASRRecorderFYJActivity's worker thread.
 */
package com.garrefen;

public interface iAsrMicTextOutput {
	void output(String s);
}
