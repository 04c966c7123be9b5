/*
 * End-to-end tests of voice input. A SpeechServer on a free local port answers each upload with
 * its language and audio length, and the asr.server property points MyRecorder at it.
 * Robolectric's AudioRecord is fed a square wave whose amplitude the test can change. Holding the
 * mic key opens the dialog and records on a background thread while run pumps the main looper.
 * Releasing the key stops the recording, which is uploaded, and the reply is committed to the
 * editor, where the tests count replies and compare lengths.
 */
package com.garrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.myinput.ime.hawen.R;
import com.sun.net.httpserver.HttpServer;
import com.trans.asr.SpeechServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
	private static HttpServer server;
	/**
	 * Volatile because the recording thread reads it while the test thread changes it.
	 */
	private static volatile short amplitude;
	private KeyboardHost host;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the property.
		server = SpeechServer.start(0);
		System.setProperty("asr.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		System.clearProperty("asr.server");
	}

	@Before
	public void setUp() {
		// a new process: the voice dialog is made anew for this service
		ASRRecorderFYJActivity.mHandler = null;
		amplitude = 20000;
		// a tone at the given amplitude, delivered at 16 samples a millisecond
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					// Alternating +amplitude and -amplitude gives a root mean square equal to
					// amplitude, so 20000 is a loud tone and 0 is silence.
					data[offset + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
				}
				// At 16 samples a millisecond, a read of 1600 samples sleeps 100 ms, so recorded
				// length follows wall time.
				sleep(size / 16);
				return size;
			}
		});
		host = new KeyboardHost();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the main looper and the recording thread run side by side for the given time. */
	private static void run(long ms) {
		// Works in 50 ms steps, so ms is rounded up to a multiple of 50. Each step both sleeps,
		// letting the recording thread run, and advances the looper's clock.
		for (long t = 0; t < ms; t += 50) {
			sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Holds the mic key for the given time and releases it. */
	private void speak(long ms) {
		long down = host.press(-100);
		run(ms);
		host.touch(MotionEvent.ACTION_UP, -100, down);
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static int secondsLeft() {
		String text = ((TextView) dialog().findViewById(R.id.talk_tv)).getText().toString();
		// The countdown reads like "29 S", and the suffix is stripped before parsing.
		return Integer.parseInt(text.replace(" S", ""));
	}

	private static int volumeImage() {
		ImageView image = dialog().findViewById(R.id.talk_log);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** The length of audio the server got for the last of the texts typed in the language. */
	private int sent(String language, int count) {
		run(1000);
		// Waits 1 s, then up to 10 s more in 500 ms steps, for the expected number of replies; on
		// a mismatch the editor text is the failure message.
		for (int wait = 0; wait < 10000 && lengths(language).size() < count; wait += 500) {
			run(500);
		}
		List<Integer> lengths = lengths(language);
		assertEquals(host.text(), count, lengths.size());
		return count == 0 ? 0 : lengths.get(count - 1);
	}

	private List<Integer> lengths(String language) {
		List<Integer> lengths = new ArrayList<>();
		// Replies look like "hw 32000", so the digits after the language name are the byte length
		// of the upload.
		Matcher m = Pattern.compile(language + " (\\d+)").matcher(host.text());
		while (m.find()) {
			lengths.add(Integer.parseInt(m.group(1)));
		}
		return lengths;
	}

	@Test
	public void holdingTheMicKeyRecordsAndTheRecognisedTextIsTyped() {
		long down = host.press(-100);
		ShadowLooper.idleMainLooper();
		assertTrue(dialog().isShowing());
		int first = secondsLeft();
		assertTrue(first <= 30);
		run(1200);
		assertTrue(secondsLeft() < first);
		// MyRecorder reports 30 + 20·log10(rms), which is about 116 for the 20000 tone and 30 for
		// silence; each picks a different image.
		assertEquals(R.drawable.record_animate_13, volumeImage());
		amplitude = 0;
		run(800);
		assertEquals(R.drawable.record_animate_01, volumeImage());
		host.touch(MotionEvent.ACTION_UP, -100, down);
		assertFalse(dialog().isShowing());
		int shortOne = sent("hw", 1);
		assertTrue(shortOne > 0);

		// -114 switches to Chinese mode, so the next upload is sent as zh. The first recording
		// lasted about 2 s (1200 + 800 ms), so 3 s must give more bytes.
		host.tap(-114);
		host.editor.setText("");
		amplitude = 20000;
		speak(3000);
		assertTrue(sent("zh", 1) > shortOne);
	}

	@Test
	public void cancelSendsNothingAndTheNextHoldOrTheFinishButtonSends() {
		long down = host.press(-100);
		run(500);
		// The right button cancels, so nothing is uploaded, even after the key is released.
		dialog().findViewById(R.id.id_btn_right).performClick();
		host.touch(MotionEvent.ACTION_UP, -100, down);
		sent("hw", 0);

		speak(500);
		sent("hw", 1);

		down = host.press(-100);
		run(500);
		// The left button finishes while the key is still held, so the second reply arrives before
		// the release.
		dialog().findViewById(R.id.id_btn_left).performClick();
		sent("hw", 2);
		host.touch(MotionEvent.ACTION_UP, -100, down);
	}

	@Test
	public void aShortTapRecordsNothingAndAsksToHold() {
		// A 50 ms tap is too short: the dialog is closed again, a toast asks the user to hold, and
		// nothing is uploaded.
		host.tap(-100);
		assertFalse(dialog().isShowing());
		assertEquals("请按住说话", ShadowToast.getTextOfLatestToast());
		sent("hw", 0);
	}
}
