/*
 * Wraps one TextToSpeech engine for the whole app. MyApplication.onCreate calls init, and after
 * that speakText and stopSpeaking act on the engine; before init, both do nothing.
 */
package com.dalbevex.smarthome_civil.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报（系统TextToSpeech），由MyApplication初始化
 */
public class AudioUtils {
	private static AudioUtils sInstance;
	private TextToSpeech mTts;

	public static synchronized AudioUtils getInstance() {
		if (sInstance == null) {
			sInstance = new AudioUtils();
		}
		return sInstance;
	}

	void init(Context context) {
		// The engine is bound to the application context. The language is set to Chinese only when
		// onInit reports success.
		mTts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					mTts.setLanguage(Locale.CHINA);
				}
			}
		});
	}

	/**
	 * 播报文字，打断正在播报的内容
	 */
	public void speakText(String text) {
		if (mTts != null) {
			// QUEUE_FLUSH drops anything still queued or speaking, and the current time in
			// milliseconds serves as the utterance id.
			mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(System.currentTimeMillis()));
		}
	}

	/**
	 * 停止播报
	 */
	public void stopSpeaking() {
		if (mTts != null) {
			mTts.stop();
		}
	}
}
