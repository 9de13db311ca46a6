/*
 * Lets a logged-in user change the password. The form is prefilled with the stored name, the new
 * password must be typed identically twice, and the change request runs on a worker thread using
 * the stored session key. RePassWordHandler, created in onCreate on the UI thread, receives the
 * JSON reply. A "result" of "true" wipes the "loginInfo" preferences, opens LoginActivity and
 * finishes this screen; anything else shows a failure toast.
 */
package tcm.jy.tcmandroidapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hanvon.utils.StringUtil;

import org.json.JSONObject;

import tcm.jy.tcmandroidapp.Util.LogUtils;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUserUtil;

public class PassWordActivity extends Activity {
	private EditText et_username;
	private EditText et_userpwd;
	private EditText et_newuserpwd;
	private EditText et_renewuserpwd;
	private static String tag = "repassword";
	SharedPreferences m_sharedpreferences;
	/**
	 * Created in onCreate, before any click can start the worker that sends to it.
	 */
	RePassWordHandler mRePassWordHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_word);
		mRePassWordHandler = new RePassWordHandler(this);
		et_username = (EditText) findViewById(R.id.et_username);
		et_userpwd = (EditText) findViewById(R.id.et_userpwd);
		et_newuserpwd = (EditText) findViewById(R.id.et_usernewpwd);
		et_renewuserpwd = (EditText) findViewById(R.id.et_userrenewpwd);
		m_sharedpreferences = getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
		String name = m_sharedpreferences.getString("name", "");
		et_username.setText(name);
		changeBack();
	}

	/**
	 * Each of the four fields swaps to the selected background on focus and back when focus
	 * leaves.
	 */
	public void changeBack() {
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_username.setBackgroundResource(R.drawable.bg_edit_selected);
				}else {
					et_username.setBackgroundResource(R.drawable.bg_edit_unselected);
				}

			}
		});
		et_userpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_userpwd.setBackgroundResource(R.drawable.bg_edit_selected);
				}else {
					et_userpwd.setBackgroundResource(R.drawable.bg_edit_unselected);
				}

			}
		});
		et_newuserpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_newuserpwd.setBackgroundResource(R.drawable.bg_edit_selected);
				}else {
					et_newuserpwd.setBackgroundResource(R.drawable.bg_edit_unselected);
				}
			}
		});
		et_renewuserpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_renewuserpwd.setBackgroundResource(R.drawable.bg_edit_selected);
				}else {
					et_renewuserpwd.setBackgroundResource(R.drawable.bg_edit_unselected);
				}

			}
		});
	}
	
	public void onReturnmine(View btn) {
		if (btn.getId() == R.id.ib_return) {
			this.finish();
		}
	}

	public void onLogin(View v) {
		if (v.getId() == R.id.btn_login) {
			final String name = et_username.getText().toString();
			final String pwd = et_userpwd.getText().toString();
			final String newpwd = et_newuserpwd.getText().toString();
			String newRepwd = et_renewuserpwd.getText().toString();
			String sessionkey = m_sharedpreferences.getString("sessionkey", "");
			// Made final so the worker Runnable can capture it; it comes from the key stored at
			// login.
			final long sessionid = Long.parseLong(sessionkey);
			// Any of the four fields empty stops the request with a single toast.
			if (StringUtil.isEmpty(name) || StringUtil.isEmpty(pwd) || StringUtil.isEmpty(newpwd) || StringUtil.isEmpty(newRepwd)) 
			{
				Toast.makeText(getApplicationContext(), "不可为空", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// compareTo gives an exact, case-sensitive match, so "abc" and "ABC" are rejected
				// as different.
				if (newpwd.compareTo(newRepwd) != 0) 
				{
					Toast.makeText(getApplicationContext(), "新密码输入不一致", Toast.LENGTH_SHORT).show();
				}
				else 
				{
					Thread t = new Thread(new Runnable() 
					{
						@Override
						public void run() 
						{
							Bundle bundle = new Bundle();
							try
							{
								// Only the old and new passwords and the session id are sent; the
								// name field is not.
								String userInfo = HessianUserUtil.getInstance(getClassLoader()).userModifyPassword(pwd, newpwd, sessionid);
								Log.i("userInfo", userInfo);
								bundle.putString("userInfo", userInfo);
								Message msg = new Message();
								msg.setData(bundle);
								mRePassWordHandler.sendMessage(msg);
							}
							catch(Exception e)
							{
								e.printStackTrace();
								Log.e("", "错误", e);
								// The empty Message makes the handler's JSON parse fail, which
								// shows the failure toast.
								mRePassWordHandler.sendMessage(new Message());
							}
						}
					});
					t.start();
				}
			}
		}
	}

	class RePassWordHandler extends Handler
	{
		private Context m_context;
		public RePassWordHandler()
		{
			
		}
		
		public RePassWordHandler(Context context)
		{
			m_context = context;
		}
		
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String userInfo = bundle.getString("userInfo");
			LogUtils.i(PassWordActivity.tag, "userInfo:" + userInfo);
			try {
				JSONObject mjson = new JSONObject(userInfo);
				String temp = mjson.getString("result");
				// Only a "result" of exactly "true" counts as success; any other value or a
				// missing key shows a failure toast.
				if ("true".equals(temp)) 
				{
					Toast.makeText(getApplicationContext(), "密码修改成功!", Toast.LENGTH_SHORT).show();
					if (m_sharedpreferences != null) 
					{
						// Clears every stored login value, including the session key, so the next
						// remote call needs a fresh login.
						m_sharedpreferences.edit().clear().commit();
					}
					Intent intent = new Intent(m_context,LoginActivity.class);
					startActivity(intent);
					// m_context is this activity, passed in onCreate, so the cast finishes the
					// password screen.
					Activity activity = (Activity)m_context;
					activity.finish();
				}
				else 
				{
					Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
		
	}
	
}
