/*
 * Starts the system speech recognizer for Mandarin with a prompt, then forwards the first
 * recognized phrase to OcrVolumeActivity under "flag" and closes. The screen has no layout of its
 * own. It exists only between launching the recognizer in onCreate and receiving the answer in
 * onActivityResult, and it finishes once that answer arrives, whatever it holds.
 */
package tcm.jy.tcmandroidapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 语音输入方剂: 调用系统语音识别, 结果交给OcrVolumeActivity
 */
public class volumeActivity extends Activity {

	private static final int REQUEST_SPEECH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 重建页面时识别程序已在运行, 等它的结果即可
		if (savedInstanceState != null) {
			return;
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出方剂");
		try {
			// If no app handles the intent, ActivityNotFoundException is thrown, and the screen
			// closes with a toast instead of staying blank.
			startActivityForResult(intent, REQUEST_SPEECH);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未找到语音识别程序", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled request, a different request code, missing data or an empty result list all
		// skip to finish() without starting anything.
		if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK && data != null) {
			ArrayList<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results != null && !results.isEmpty()) {
				// 第一个结果放在 "flag" 中, 和 Analsys 一样
				Bundle bundle = new Bundle();
				bundle.putString("flag", results.get(0));
				Intent i = new Intent(volumeActivity.this, OcrVolumeActivity.class);
				i.putExtras(bundle);
				startActivity(i);
			}
		}
		// finish runs for every result, so this screen never stays on the back stack.
		finish();
	}
}
