/*
 * Shows a photo given by file path, scaled to the screen width, and runs text recognition on it
 * off the main thread. onCreate decodes the file named by the "filepath2" extra and starts a
 * DiscernThread. That thread sends the recognizer's reply through DiscernHandler, which fills the
 * edit box with the recognized text back on the main thread. The user may correct that text. The
 * identify button passes it on only when a session key is stored and the text is not blank;
 * otherwise it shows a tip or offers the login screen. Recapture opens AutoTakePhoto and closes
 * this activity.
 */
package tcm.jy.tcmandroidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.hanvon.HWCloudManager;
import com.hanvon.utils.StringUtil;

import org.json.JSONObject;

import tcm.jy.tcmandroidapp.Util.AnalsysHandler;
import tcm.jy.tcmandroidapp.Util.LogUtils;

/* 开辟一条子线程用来显示图片识别结果*/
public class Analsys extends Activity implements View.OnClickListener {

	/************************* 识别文字 start *************************/
	private ImageView ivPic = null; // 定义显示拍照图片的ImageView
	/**
	 * Built once in onCreate and then used only from the worker thread, which makes the blocking
	 * recognition call.
	 */
	private HWCloudManager hwCloudManagerText; // 定义汉王云识别类
	private static final String tag = "photo";
	private EditText m_editText;
	private String picPath; // 定义拍照后图片存储路径
	private Button btn, btn_recaptrue;
	/** 提示Toast */
	private Toast mToast;

	/** 进度条dialog */
	private ProgressDialog pd;

	/************************* 开启子线程需要用到的变量 *************************/
	AnalsysHandler m_handler;
	/**
	 * Created in onCreate on the main thread, so the no-argument Handler binds to the main looper
	 * and its handleMessage may touch views.
	 */
	private DiscernHandler discernHandler;
	/**
	 * Written by the worker thread and read back by the same thread when it builds the message, so
	 * the UI thread never reads it directly.
	 */
	String result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/************************* 识别文字 start *************************/
		setContentView(R.layout.activity_analsys);
		m_editText = (EditText) findViewById(R.id.pic_text);
		// new 一个汉王识别工具类
		hwCloudManagerText = new HWCloudManager(this, "YOUR_HANVON_APP_KEY"); // 汉王appkey
		// Must exist before the worker thread starts, because that thread posts its reply to this
		// handler.
		discernHandler = new DiscernHandler();
		// 提示Toast
		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		// 获得显示拍照图片的ImageView
		ivPic = (ImageView) findViewById(R.id.imageViewfinal);
		Intent intent = this.getIntent();
		// The launching intent must carry extras holding "filepath2"; getExtras() returns null
		// otherwise and this call throws.
		String filepath = intent.getExtras().getString("filepath2");
		LogUtils.d(tag, "filepath:" + filepath);
		picPath = filepath; // 等于拍好的照片存储路径
		// 缩放图片
		Bitmap bitmap = BitmapFactory.decodeFile(filepath);
		// 获得屏幕的分辨率
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		// Scales by width only and applies the same factor to both axes to keep the aspect ratio.
		// For example, a 1080-pixel screen and a 4000x3000 photo give 0.27, so the result is
		// 1080x810.
		float w_scale = ((float) w_screen) / bitmap.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(w_scale, w_scale);
		// The true flag turns on filtering, so the downscaled preview is smoothed rather than
		// sampled pixel by pixel.
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// 显示图片
		ivPic.setImageBitmap(resizeBmp);
		// 开启子线程
		DiscernThread discernThread = new DiscernThread();
		// Recognition starts as soon as the screen opens, so the edit box may fill in a moment
		// after the preview appears.
		new Thread(discernThread).start();

		btn = (Button) findViewById(R.id.indentify2);
		btn.setOnClickListener(this);
		btn_recaptrue = (Button) findViewById(R.id.reCaptrue);
		btn_recaptrue.setOnClickListener(this);
		ImageView tv = (ImageView) findViewById(R.id.back_img);
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(this);
	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the capture screen again and finishes this one, so Back does not return to the old
		// photo.
		case R.id.reCaptrue:
			Intent intent2 = new Intent(Analsys.this, AutoTakePhoto.class);
			startActivity(intent2);
			this.finish();
			break;
		case R.id.indentify2:
			// An empty or absent "sessionkey" in the private "loginInfo" preferences means the
			// user has not logged in.
			SharedPreferences m_sharedpreferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
			String sessionkey = m_sharedpreferences.getString("sessionkey", "");
			if (StringUtil.isEmpty(sessionkey)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Analsys.this);
				builder.setMessage("请先登陆!");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Analsys.this.getApplicationContext(), LoginActivity.class);
						startActivity(intent);
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create().show();
			} else if (StringUtil.isNotEmpty(sessionkey)) {
				// The text is trimmed, so a box holding only spaces counts as empty and shows the
				// tip instead of moving on.
				if (StringUtil.isEmpty(m_editText.getText().toString().trim())) {
					showTip("当前识别内容为空,请重新输入!");
				} else {
					String str = m_editText.getText().toString().trim();
					Bundle bundle = new Bundle();
					// The next screen reads the corrected text under the key "flag".
					bundle.putString("flag", str);
					Intent intent = new Intent(Analsys.this, OcrVolumeActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			break;
		case R.id.back_img:
			finish();
			break;
		default:

		}
	}

	/** Toast显示提示 */
	private void showTip(final String str) {
		// Reuses the one Toast made in onCreate, so a new tip replaces the one on screen instead
		// of queuing behind it.
		mToast.setText(str);
		mToast.show();
	}

	/** DiscernThread 子线程，用来识别照片内容 */
	public class DiscernThread implements Runnable {
		@Override
		public void run() {
			try {
				// If this call throws, result keeps its previous value, null on the first run, and
				// that value is still sent below, where the handler reports the failure.
				result = hwCloudManagerText.textLanguage("chns", picPath);
			} catch (Exception e) {
				Log.i(tag, "error：" + e.getMessage());
			}
			// 把识别结果发送给主线程
			Bundle mBundle = new Bundle();
			// The key "responce" must match the one DiscernHandler reads; with a different key the
			// handler gets null and reports failure.
			mBundle.putString("responce", result);
			Message msg = new Message();
			msg.setData(mBundle);
			// The handler is bound to the main looper, so the message is handled on the UI thread.
			discernHandler.sendMessage(msg);
		}
	}

	/** DiscernHandler 用来显示从服务器接收的识别结果 */
	public class DiscernHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 获得子线程发送来的数据
			String responce = msg.getData().getString("responce");
			try {
				JSONObject j_result = new JSONObject(responce);
				// The reply is expected as JSON with a "textResult" field; no reply or a missing
				// field shows a failure tip, and an empty one leaves the current text unchanged.
				String s_result = j_result.getString("textResult");

				if (StringUtil.isNotEmpty(s_result)) {
					m_editText.setText(s_result);

				}
			} catch (Exception e) {
				e.printStackTrace();
				showTip("识别失败!");
			}
		}
	}
}
