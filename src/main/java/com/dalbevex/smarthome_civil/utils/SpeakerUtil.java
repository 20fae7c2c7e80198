/*
 * Runs one speech recognition session at a time with the platform SpeechRecognizer and reports its
 * outcome through OnItemClickListener. start releases any previous recognizer, then registers a
 * listener that answers on an error or on final results. It then starts listening for free-form
 * Chinese. onDestroy cancels and frees the recognizer.
 */
package com.dalbevex.smarthome_civil.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音识别（系统SpeechRecognizer），识别结果通过OnItemClickListener.setData返回
 */
public class SpeakerUtil {
	// 本次听写的识别结果
	public static List<String> mIatResults = new ArrayList<String>();
	private static SpeechRecognizer mRecognizer;

	public interface OnItemClickListener {
		void setData(String data);
	}

	/**
	 * 开始听写，结束后回调一次：识别出的文字，或没听到声音时的"您好像没有说话哦"
	 */
	public static void start(Activity activity, final OnItemClickListener listener) {
		// Releasing first keeps at most one recognizer alive and cancels the previous session's
		// pending callbacks.
		onDestroy();
		mRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
		mRecognizer.setRecognitionListener(new RecognitionListener() {
			@Override
			public void onReadyForSpeech(Bundle params) {
			}

			@Override
			public void onBeginningOfSpeech() {
			}

			@Override
			public void onRmsChanged(float rmsdB) {
			}

			@Override
			public void onBufferReceived(byte[] buffer) {
			}

			@Override
			public void onEndOfSpeech() {
			}

			@Override
			public void onError(int error) {
				// 没有声音、没有匹配或识别出错，页面都按"没有说话"处理
				Log.e("SpeakerUtil", "识别出错：" + error);
				// Every error code gives the same reply, so callers cannot tell silence apart from
				// a failure.
				listener.setData("您好像没有说话哦");
			}

			@Override
			public void onResults(Bundle results) {
				ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
				if (texts == null || texts.isEmpty() || texts.get(0).trim().length() == 0) {
					listener.setData("您好像没有说话哦");
					return;
				}
				// 取可信度最高的一条
				mIatResults.add(texts.get(0));
				StringBuilder sb = new StringBuilder();
				for (String text : mIatResults) {
					sb.append(text);
				}
				listener.setData(sb.toString());
			}

			@Override
			public void onPartialResults(Bundle partialResults) {
			}

			@Override
			public void onEvent(int eventType, Bundle params) {
			}
		});
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
		// This returns at once; the outcome arrives later through the listener's callbacks.
		mRecognizer.startListening(intent);
	}

	/**
	 * 停止并释放识别
	 */
	public static void onDestroy() {
		if (mRecognizer != null) {
			// cancel stops any session in progress before destroy releases the recognizer, and the
			// field is then nulled so a later call does nothing.
			mRecognizer.cancel();
			mRecognizer.destroy();
			mRecognizer = null;
		}
	}
}
