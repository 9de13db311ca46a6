/*
 * Registers a new account. onRegister requires all three fields to be filled and the two passwords
 * to match, then starts a worker thread that builds a User and calls the Hessian userRegister
 * service. The JSON reply is posted to RegisterHandler, created in onCreate on the main thread. On
 * a "true" result the handler clears the "loginInfo" preferences, opens LoginActivity and finishes
 * this activity; any other reply, or none, shows a failure toast. onReturnmine and onRegister each
 * take a View and switch on its id.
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

import fire.cms.entity.User;

import org.json.JSONObject;

import tcm.jy.tcmandroidapp.Util.LogUtils;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUserUtil;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity {
    private static String tag = "Register";
    private EditText et_username;
    private EditText et_userpwd;
    private EditText et_newuserpwd;
    private EditText et_renewuserpwd;
    /**
     * Created in onCreate with this activity as its context, so it can start LoginActivity and
     * finish this screen.
     */
    RegisterHandler mRegisterHandler;
    SharedPreferences m_sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mRegisterHandler = new RegisterHandler(this);

        et_username = (EditText) findViewById(R.id.et_username);
        et_userpwd = (EditText) findViewById(R.id.et_userpwd);
        // The confirmation field; onRegister compares its text with et_userpwd.
        et_renewuserpwd = (EditText) findViewById(R.id.et_userrenewpwd);
        m_sharedpreferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
        // Must run after the three findViewById calls, since it adds listeners to those fields.
        changeBack();
    }

    public void onReturnmine(View btn) {
        switch (btn.getId()) {
            case R.id.ib_return:
                RegisterActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Gives each input field the selected background while it has focus and the unselected one
     * after it loses focus.
     */
    public void changeBack() {
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_username.setBackgroundResource(R.drawable.bg_edit_selected);
                } else {
                    et_username.setBackgroundResource(R.drawable.bg_edit_unselected);
                }
            }
        });
        et_userpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_userpwd.setBackgroundResource(R.drawable.bg_edit_selected);
                } else {
                    et_userpwd.setBackgroundResource(R.drawable.bg_edit_unselected);
                }
            }
        });
        et_renewuserpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_renewuserpwd.setBackgroundResource(R.drawable.bg_edit_selected);
                } else {
                    et_renewuserpwd.setBackgroundResource(R.drawable.bg_edit_unselected);
                }
            }
        });
    }

    public void onRegister(View view) {

        switch (view.getId()) {
            // The registration button has the id btn_login.
            case R.id.btn_login:
                final String name = et_username.getText().toString();
                final String pwd = et_userpwd.getText().toString();
                final String newRepwd = et_renewuserpwd.getText().toString();
                if ((StringUtil.isEmpty(name) || StringUtil.isEmpty(pwd) || StringUtil
                        .isEmpty(newRepwd))) {
                    Toast.makeText(getApplicationContext(), "不可为空", Toast.LENGTH_SHORT).show();
                } else if (pwd.compareTo(newRepwd) != 0) {
                    Toast.makeText(getApplicationContext(), "新密码输入不一致", Toast.LENGTH_SHORT).show();
                } else {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();

                            try {
                                User u = new User();
                                // The entered name serves as both the login name and the display
                                // name.
                                u.setLoginName(name);
                                u.setName(name);
                                u.setPswd(pwd);
                                String userInfo = HessianUserUtil.getInstance(getClassLoader()).userRegister(u);
                                // The raw reply is logged before it goes to the handler.
                                Log.i("userInfo",userInfo);
                                // 在Bundle中存入字符串
                                bundle.putString("userInfo", userInfo);
                                // 在Message中存入bundle
                                Message msg = new Message();
                                msg.setData(bundle);
                                // 使用handler发送消息
                                mRegisterHandler.sendMessage(msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("", "错误", e);
                                // An empty message has no "userInfo", so parsing null in the
                                // handler throws and shows the failure toast.
                                mRegisterHandler.sendMessage(new Message());
                            }
                        }
                    });
                    t.start();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Turns the register reply into a toast and, on success, moves on to login.
     */
    class RegisterHandler extends Handler {
        private Context m_context;
        public RegisterHandler() {
        }
        /**
         * The context must be an Activity, because handleMessage casts it to finish the screen;
         * the no-arg constructor leaves it null.
         */
        public RegisterHandler(Context context) {
            m_context = context;
        }
        @Override
        public void handleMessage(Message msg) {
            String userInfo = msg.getData().getString("userInfo");
            LogUtils.i(tag, "userInfo:" + userInfo);
            try {
                JSONObject jb = new JSONObject(userInfo);
                // Only a "result" of exactly "true" counts; a missing key throws and falls to the
                // catch.
                if ("true".equals(jb.getString("result"))) {
                    Toast.makeText(getApplicationContext(), "注册成功!", Toast.LENGTH_SHORT).show();
                    if (m_sharedpreferences != null)
                        m_sharedpreferences.edit().clear().commit();
                    Intent intent = new Intent(m_context, LoginActivity.class);
                    startActivity(intent);
                    // Finishing removes the register screen, so pressing back from LoginActivity
                    // does not return here.
                    Activity a = (Activity) m_context;
                    a.finish();
                } else {
                    Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }

    }
}
