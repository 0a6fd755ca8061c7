package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Issue 17, keys: an EXT_PTT key sends bob an over, a long press of 8 reports AVAILABLE, the DFL knob changes channel and speaks it;
 * issue 25: so does a held media button, and one channel-up and one channel-down press each move one channel;
 * a digit and the select key pick that channel.
 */
public class KeysTest extends ServerJobs {
	static void send(Intent i) {
		RuntimeEnvironment.getApplication().sendBroadcast(i);
	}

	static void headsetHook(int action) {
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)), null);
	}

	@Test
	public void keysDoWhatTheCodeMaps() throws Exception {
		CadSteps.start();
		VoiceClient bob = bob();
		send(new Intent("android.intent.action.EXT_PTT.down"));
		assertTrue(App.runUntil(10000, () -> bob.packets.size() > 5));
		send(new Intent("android.intent.action.EXT_PTT.up"));
		assertTrue(App.runUntil(5000, () -> TalkTest.ended(bob)));
		// the headset's hook button, held, as Android hands it on (an ordered MEDIA_BUTTON broadcast)
		int heard = bob.packets.size();
		headsetHook(KeyEvent.ACTION_DOWN);
		assertTrue(App.runUntil(10000, () -> bob.packets.size() > heard + 5));
		headsetHook(KeyEvent.ACTION_UP);
		assertTrue(App.runUntil(5000, () -> TalkTest.ended(bob)));

		String avl = "/terminals/NET1001/status q=mode=0&status=0&";
		int before = CadSteps.hits(avl);
		App.main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 0));
		App.main.dispatchKeyEvent(new KeyEvent(0, 500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
		App.main.dispatchKeyEvent(new KeyEvent(0, 600, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8, 0));
		assertEquals("AVL", Main.cadButton.getText().toString());
		assertTrue(CadSteps.web(avl, before));

		// one channel-up press moves from Chan1 to Chan2, one channel-down press back
		int up = StandIns.log("voice").length();
		send(new Intent("android.intent.action.CHANNELUP"));
		assertTrue(App.runUntil(10000, () -> StandIns.log("voice").indexOf("Alice -> .area Chan2", up) > 0));
		int down = StandIns.log("voice").length();
		send(new Intent("android.intent.action.CHANNELDOWN"));
		assertTrue(App.runUntil(10000, () -> StandIns.log("voice").indexOf("Alice -> .area Chan1", down) > 0));

		// the knob's channel is spoken, the TTS engine being ready
		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		shadowOf(Main.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		int knob = StandIns.log("voice").length();
		send(new Intent("com.dfl.knob").putExtra("frequencyNum", 2));
		assertTrue(App.runUntil(10000, () -> StandIns.log("voice").indexOf("Alice -> .area Chan2", knob) > 0));
		assertTrue(shadowOf(Main.textToSpeech).getSpokenTextList().contains("Chan2"));

		// digit 1, then the channel select key (the code nothing sets), picks channel 1: one channel-up press then goes to Chan2
		int digit = StandIns.log("voice").length();
		KeysCaptureTest.press(KeyEvent.KEYCODE_1);
		KeysCaptureTest.press(Main.keyCodeChannelSelect);
		assertTrue(App.runUntil(10000, () -> StandIns.log("voice").indexOf("Alice -> .area Chan1", digit) > 0));
		int next = StandIns.log("voice").length();
		send(new Intent("android.intent.action.CHANNELUP"));
		assertTrue(App.runUntil(10000, () -> StandIns.log("voice").indexOf("Alice -> .area Chan2", next) > 0));
		bob.close();
	}
}
