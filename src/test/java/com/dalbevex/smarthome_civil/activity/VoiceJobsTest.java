/*
 * Drives the voice screen end to end. Each test connects, opens the voice screen from the main
 * screen's button, and then feeds phrases through the speech recognizer shadow. say hands one
 * recognized phrase to the latest recognizer and runs the main looper. waitSpoken polls the last
 * text-to-speech instance until it has spoken a given answer, and received reads back the commands
 * that reached the cloud. The checks cover the echoed phrase, the spoken reply and the commands
 * sent, plus the replies for unknown names, a refused microphone permission and a speech timeout.
 */
package com.dalbevex.smarthome_civil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Voice control: the phone's recogniser hears a phrase (the SpeechRecognizer shadow delivers it) and the app
 * answers aloud (read from the TextToSpeech shadow).
 */
public class VoiceJobsTest extends UserJobsBase {

	/** The voice screen as the main screen's voice button opens it, once its devices and scenes have loaded */
	private VoiceActivity openVoice() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.voice).performClick();
		VoiceActivity voice = next(main, VoiceActivity.class).get();
		// Waits for the room device reply first. It then advances the main looper's clock by a
		// second, so work posted with a delay can run before the scene reply is awaited.
		waitReply("GetRoomDevice");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitReply("GetScene");
		return voice;
	}

	private static ShadowTextToSpeech speaker() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	/** Taps the microphone and says the phrase */
	private static void say(VoiceActivity voice, String phrase) {
		// Clearing the last spoken text means waitSpoken and the direct assertions see only the
		// answer to this phrase, not one left over from an earlier phrase.
		speaker().clearLastSpokenText();
		voice.findViewById(R.id.voice).performClick();
		Bundle heard = new Bundle();
		// The result bundle carries a one-item candidate list under RESULTS_RECOGNITION, the form
		// in which a recognizer reports what it heard.
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(phrase)));
		// The microphone tap just created the recognizer, so the latest one is the one listening.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitSpoken(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// text is never null, so this stays false while nothing has been spoken since the
				// clear.
				return text.equals(speaker().getLastSpokenText());
			}
		});
	}

	@Test
	public void voiceRunsScenesAndDevices() throws Exception {
		connect();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		VoiceActivity voice = openVoice();

		say(voice, "打开回家模式");
		assertEquals("你是说：“打开回家模式”", ((TextView) voice.findViewById(R.id.voice_tv)).getText().toString());
		waitSpoken("主人已打开回家模式");
		JsonObject scene = received("OperateScene").get(0);
		assertEquals("回家", scene.get("SceneName").getAsString());
		assertEquals("1", scene.get("Command").getAsString());

		say(voice, "打开主灯");
		waitSpoken("主人已打开主灯");
		JsonObject lamp = received("Control").get(0);
		assertEquals("00124B0001A10101", lamp.get("DeviceMac").getAsString());
		assertEquals("1", lamp.get("Command").getAsString());

		say(voice, "关闭窗帘");
		waitSpoken("主人已关闭窗帘");
		say(voice, "暂停窗帘");
		waitSpoken("主人已暂停窗帘");
		List<String> curtain = new ArrayList<String>();
		// Keeps, in arrival order, only the commands for the curtain's MAC, so the close and then
		// the pause give "2" then "0".
		for (JsonObject c : received("Control")) {
			if ("00124B0001A10201".equals(c.get("DeviceMac").getAsString())) {
				curtain.add(c.get("Command").getAsString());
			}
		}
		assertEquals(Arrays.asList("2", "0"), curtain);
	}

	@Test
	public void voiceAnswersWhatItCannotDo() throws Exception {
		connect();
		VoiceActivity voice = openVoice();
		// no microphone permission yet: it is asked for, and a refusal is told
		voice.findViewById(R.id.voice).performClick();
		// Delivers the refusal straight to the activity's callback; -1 is
		// PackageManager.PERMISSION_DENIED.
		voice.onRequestPermissionsResult(3, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {-1});
		assertEquals("已经拒绝开此启权限！", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

		say(voice, "打开冰箱");
		assertEquals("主人，未找到您说的设备", speaker().getLastSpokenText());
		say(voice, "打开会客模式");
		assertEquals("主人，未找到您说的模式", speaker().getLastSpokenText());
		assertTrue(received("Control").isEmpty());
		assertTrue(received("OperateScene").isEmpty());

		speaker().clearLastSpokenText();
		voice.findViewById(R.id.voice).performClick();
		// A timeout error arrives in place of results and must bring the no-speech reply, both
		// spoken and shown.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您好像没有说话", speaker().getLastSpokenText());
		assertEquals("“您好像没有说话!”", ((TextView) voice.findViewById(R.id.voice_tv)).getText().toString());
	}
}
