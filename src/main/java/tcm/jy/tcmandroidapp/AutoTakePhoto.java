/*
 * Runs a full-screen camera preview and saves one shot as a JPEG, then hands the file's path to
 * PicShowActivity and closes. The camera is opened in onResume and released in onPause. The
 * surface callbacks keep hasSurface up to date, and preview starts only once both a camera and a
 * surface exist, whichever arrives second. A shutter tap disables the button and asks for a JPEG.
 * jpegCallback writes it through saveJpeg and moves on; if the write fails, it re-enables the
 * button and restarts the preview.
 */
package tcm.jy.tcmandroidapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照界面: camera preview under the nine-grid guide; the shutter writes the JPEG to
 * /bangle/yyyyMMddHHmmss.jpg and opens PicShowActivity with its path under "filepath".
 */
@SuppressWarnings("deprecation")
public class AutoTakePhoto extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	private static final String tag = "photo";
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by surfaceCreated and surfaceChanged and cleared by surfaceDestroyed; onResume reads it
	 * to start the preview at once when the surface outlived a pause.
	 */
	private boolean hasSurface;
	private ImageView btnShutter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_take_photo);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		btnShutter = (ImageView) findViewById(R.id.btn_shutter);
		btnShutter.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() with no argument opens the first back-facing camera; a busy or failing
			// camera throws RuntimeException, and a device without one returns null, so both end
			// in the null branch below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(tag, "open camera", e);
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		} else if (hasSurface) {
			startPreview();
		}
		// A tap still in progress when the activity paused leaves the button disabled; resuming
		// enables it again.
		btnShutter.setEnabled(true);
	}

	@Override
	protected void onPause() {
		// The camera must be released on every pause, or the next onResume or another app cannot
		// open it.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(tag, "preview", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Preview is started here rather than in surfaceCreated, so the surface already has its
		// size when the camera draws on it.
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onClick(View v) {
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			return;
		}
		// 拍照未完成前不能再按
		btnShutter.setEnabled(false);
		// With null shutter and raw callbacks, only jpegCallback receives picture data.
		camera.takePicture(null, null, jpegCallback);
	}

	private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera c) {
			try {
				String path = saveJpeg(data);
				Bundle bundle = new Bundle();
				bundle.putString("filepath", path);
				Intent intent = new Intent(AutoTakePhoto.this, PicShowActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				// finish() drops this screen from the back stack, and its onPause then releases
				// the camera.
				finish();
			} catch (IOException e) {
				Log.e(tag, "save photo", e);
				Toast.makeText(AutoTakePhoto.this, "保存照片失败", Toast.LENGTH_SHORT).show();
				// 拍照后预览已停，重新开始
				btnShutter.setEnabled(true);
				if (camera != null) {
					camera.startPreview();
				}
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	private static String saveJpeg(byte[] data) throws IOException {
		if (data == null || data.length == 0) {
			throw new IOException("no picture data");
		}
		File fileFolder = new File(Environment.getExternalStorageDirectory() + "/bangle/");
		if (!fileFolder.exists()) {
			// The result of mkdirs is not checked; if the folder cannot be made, the
			// FileOutputStream below throws an IOException, which jpegCallback turns into the
			// failure toast.
			fileFolder.mkdirs();
		}
		// The name is fourteen digits, year down to second, followed by .jpg.
		String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		File jpgFile = new File(fileFolder, filename);
		FileOutputStream outputStream = new FileOutputStream(jpgFile);
		try {
			outputStream.write(data);
		} finally {
			// Closing in finally releases the file handle even when write throws.
			outputStream.close();
		}
		return jpgFile.getPath();
	}
}
