/*
 * Shows the details of one medicine from the text extras passed by MedicineActivity's handler,
 * then loads its picture on a worker thread. The worker appends the picloc extra to picsrc, stores
 * the decoded result in the bitmap field and posts a message; BitmapHandler then puts that field
 * into the image view on the main thread.
 */
package tcm.jy.tcmandroidapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tcm.jy.tcmandroidapp.Util.LogUtils;

/**
 * 展示一味中药的具体信息，图片按传入的图片位置从服务器读取
 */
public class MedicineDetailActivity2 extends Activity implements
		View.OnClickListener {
	/**
	 * The picloc extra is appended unchanged, so it must be a path relative to this base.
	 */
	private String picsrc = "http://tcm.example:10001/image/tcm/";
	private String tag = "MedicineDetailActivity";
	BitmapHandler bitmapHandler = null;
	/**
	 * Written by the worker thread and read by BitmapHandler once the message arrives; it stays
	 * null when loading fails.
	 */
	Bitmap bitmap = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_detail2);
		// 返回
		ImageView tv = (ImageView) findViewById(R.id.back_img);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("中药详情");
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(this);

		TextView txtName = (TextView) findViewById(R.id.txtName);
		TextView txtXWGJ = (TextView) findViewById(R.id.txtXWGJ);
		TextView txtZZGN = (TextView) findViewById(R.id.txtZZGN);
		TextView txtYFYL = (TextView) findViewById(R.id.txtYFYL);
		TextView txtZYSX = (TextView) findViewById(R.id.txtZYSX);

		// 获取bundle对象
		Intent intent = getIntent();
		final Bundle data = intent.getExtras();
		txtName.setText(data.getString("name"));
		txtXWGJ.setText(data.getString("xwgj"));
		txtZZGN.setText(data.getString("gnzz"));
		txtYFYL.setText(data.getString("yfyl"));
		txtZYSX.setText(data.getString("zysx"));
		// Created on the main thread, so handleMessage runs there.
		bitmapHandler = new BitmapHandler();
		// 进行图片读取
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String pic = picsrc + data.getString("picloc");
				LogUtils.i(tag, "pic" + pic);
				bitmap = getHttpBitmap(pic);
				Message msg = new Message();
				// The message carries no data; the bitmap field is the result, and a null field
				// leaves the image view empty.
				bitmapHandler.sendMessage(msg);
			}
		});
		t.start();

	}

	/**
	 * 从网络地址获取图片，失败时返回null
	 */
	public static Bitmap getHttpBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL myFileURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			// Only connecting is limited to 6000 ms; no read timeout is set.
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			InputStream is = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode; the finally block closes
				// the stream and connection either way.
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any failure, such as a malformed address or a connection error, ends in a null
			// return.
			e.printStackTrace();
		}
		return bitmap;
	}

	// 显示读取到的图片
	class BitmapHandler extends Handler {
		private Context m_context;

		public BitmapHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			ImageView imageView = (ImageView) findViewById(R.id.iv_detail_pic);
			imageView.setImageBitmap(bitmap);
			super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}
}
