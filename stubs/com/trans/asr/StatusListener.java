/*
 * Stand-in for the outside speech recorder's status listener (com.trans.asr), which can't be had:
 * the callbacks that MyRecorder reports and ASRRecorderFYJActivity listens to.
 */
package com.trans.asr;

public interface StatusListener {
	void onStartRecording();

	void onRecordData(short[] data, int length);

	void onVoiceVolume(int volume);

	void onRecordError(int code, String msg);

	void onFileSaveFailed(String error);

	void onFileSaveSuccess(String fileUri);

	void onStopRecording();
}
