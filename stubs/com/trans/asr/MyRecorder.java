/*
 * Replacement for the outside speech recorder (com.trans.asr.MyRecorder), which can't be had:
 * records 16-bit PCM with android.media.AudioRecord, reports its volume, saves it to a file and
 * posts that file to the speech server. Only the members that ASRRecorderFYJActivity calls.
 * The system property asr.server (e.g. http://127.0.0.1:8888) replaces the scheme, host and port
 * of the URL given to sendAsr, so that runs and tests reach a server on this machine.
 */
package com.trans.asr;

import android.content.Context;
import android.media.AudioRecord;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyRecorder {
	private static final String TAG = "MyRecorder";
	private static MyRecorder mInstance = null;

	public volatile boolean asrRecording = false;
	private Context mContext;
	private RecordConfig mConfig;
	private long mMaxRecordTime;
	private long mVolumeInterval;
	private StatusListener mListener;
	private String mRecordFilePath;
	private Thread mThread;

	public static class RecordConfig {
		final int source, sampleRate, channel, format;

		public RecordConfig(int source, int sampleRate, int channel, int format) {
			this.source = source;
			this.sampleRate = sampleRate;
			this.channel = channel;
			this.format = format;
		}
	}

	public static MyRecorder getInstance() {
		if (mInstance == null) {
			mInstance = new MyRecorder();
		}
		return mInstance;
	}

	public void setContect(Context context) {
		mContext = context;
	}

	public MyRecorder setRecordConfig(RecordConfig config) {
		mConfig = config;
		return this;
	}

	public MyRecorder setMaxRecordTime(long ms) {
		mMaxRecordTime = ms;
		return this;
	}

	public void setVolumeInterval(long ms) {
		mVolumeInterval = ms;
	}

	public void setStatusListener(StatusListener listener) {
		mListener = listener;
	}

	public String getTmpPath(String name) {
		return new File(mContext.getCacheDir(), name).getPath();
	}

	public void setRecordFilePath(String path) {
		mRecordFilePath = path;
	}

	public String getRecordFilePath() {
		return mRecordFilePath;
	}

	public void readyRecord() {
		int size = AudioRecord.getMinBufferSize(mConfig.sampleRate, mConfig.channel, mConfig.format);
		final AudioRecord record = new AudioRecord(mConfig.source, mConfig.sampleRate,
				mConfig.channel, mConfig.format, size);
		record.startRecording();
		asrRecording = true;
		mListener.onStartRecording();
		final short[] buffer = new short[size / 2];
		mThread = new Thread() {
			@Override
			public void run() {
				record(record, buffer);
			}
		};
		mThread.start();
	}

	private void record(AudioRecord record, short[] buffer) {
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		long start = System.nanoTime() / 1000000, lastVolume = start;
		double sum = 0;
		long count = 0;
		while (asrRecording) {
			int n = record.read(buffer, 0, buffer.length);
			if (n < 0) {
				mListener.onRecordError(n, "AudioRecord.read");
				break;
			}
			for (int i = 0; i < n; i++) {
				pcm.write(buffer[i]);
				pcm.write(buffer[i] >> 8);
				sum += (double) buffer[i] * buffer[i];
			}
			count += n;
			mListener.onRecordData(buffer, n);
			long now = System.nanoTime() / 1000000;
			if (now - lastVolume >= mVolumeInterval && count > 0) {
				// 30 for silence, about 110 for loud speech
				double rms = Math.sqrt(sum / count);
				mListener.onVoiceVolume((int) (30 + 20 * Math.log10(Math.max(rms, 1))));
				lastVolume = now;
				sum = 0;
				count = 0;
			}
			if (now - start >= mMaxRecordTime) {
				break;
			}
		}
		asrRecording = false;
		record.stop();
		record.release();
		try (OutputStream out = new FileOutputStream(mRecordFilePath)) {
			pcm.writeTo(out);
			mListener.onFileSaveSuccess(mRecordFilePath);
		} catch (IOException e) {
			mListener.onFileSaveFailed(e.toString());
		}
		mListener.onStopRecording();
	}

	public void stop() {
		asrRecording = false;
		Thread thread = mThread;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public byte[] getFileByte(String path) {
		try (InputStream in = new FileInputStream(path)) {
			return readAll(in);
		} catch (IOException e) {
			Log.e(TAG, "getFileByte", e);
			return new byte[0];
		}
	}

	public String sendAsr(String url, String key, String secret, String language, byte[] audio) {
		try {
			URL u = new URL(url);
			String server = System.getProperty("asr.server");
			if (server != null) {
				u = new URL(server + u.getFile());
			}
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("X-Asr-Key", key);
			conn.setRequestProperty("X-Asr-Secret", secret);
			conn.setRequestProperty("X-Asr-Language", language);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(audio);
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(readAll(in), "UTF-8");
			}
		} catch (IOException e) {
			Log.e(TAG, "sendAsr", e);
			return "";
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	public void DialogShow(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
