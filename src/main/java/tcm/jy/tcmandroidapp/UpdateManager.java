/*
 * Asks a server for the latest version number and, if it is higher than the app's own, offers a
 * download dialog. checkUpdate runs readVersion on a new thread, parses an integer "version" and a
 * "url" from the reply, then posts showResult to a main-thread handler, which shows either the
 * dialog or a toast. Any failure before the post is only logged and shows nothing.
 */
package tcm.jy.tcmandroidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import tcm.jy.tcmandroidapp.config.TcmConstants;

/**
 * 版本更新: 从服务器读最新版本号, 有新版本时提示下载
 */
public class UpdateManager {

	private static final String tag = "update";
	// 返回 {"version":"5","url":"..."}
	private static final String VERSION_URL = "http://service.example:10001/version";

	/**
	 * Used later by the posted runnable, which first checks whether an Activity context is
	 * finishing before showing any UI.
	 */
	private Context mContext;
	// 主线程的Handler, 调用时界面可能还没建好
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	// 在后台线程读取版本, 结果回到主线程显示
	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(readVersion());
					// 版本号不是整数也算读取失败
					final int version = Integer.parseInt(json.getString("version"));
					final String url = json.getString("url");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// 页面已关闭就不再提示
							if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
								return;
							}
							showResult(version, url);
						}
					});
				} catch (Exception e) {
					// 读取失败只记日志, 界面不变
					Log.e(tag, "检查更新失败", e);
				}
			}
		}).start();
	}

	private String readVersion() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(VERSION_URL).openConnection();
		try {
			// Both timeouts are 5000 ms, so an unreachable server ends the background thread with
			// a logged exception instead of leaving it hanging.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine strips line breaks, so a multi-line JSON reply is joined into one string,
			// which JSONObject still parses.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} finally {
			conn.disconnect();
		}
	}

	private void showResult(int version, final String url) {
		// TcmConstants.thisAppVersion must be an integer string, because this parseInt runs on the
		// main thread, outside checkUpdate's catch. For example, a server version of 5 against an
		// app version of 4 shows the dialog, while 4 against 4 shows the up-to-date toast; when
		// needVersionNotify is false, the toast always shows.
		if (TcmConstants.needVersionNotify
				&& version > Integer.parseInt(TcmConstants.thisAppVersion)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("发现新版本");
			builder.setMessage("最新版本为" + version + ", 是否下载?");
			builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}
}
