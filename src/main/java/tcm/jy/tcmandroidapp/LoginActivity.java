/*
 * Logs a user in against the remote user service and records the session for the rest of the app.
 * The login button sends the typed name and password on a worker thread. The JSON reply is posted
 * to LoginHandler on the main thread. On success the handler saves the session key, login name,
 * password text and display name under the "loginInfo" preferences, where IndentifyFragment and
 * FeedbackListActivity read them. It then opens TcMActivity and finishes. The return and register
 * buttons navigate away and also finish this activity. Focus listeners swap the input backgrounds.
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

import org.json.JSONObject;

import tcm.jy.tcmandroidapp.Util.LogUtils;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUserUtil;

public class LoginActivity extends Activity{
    private static String tag = "login";
    private EditText et_username, et_userpwd;
    SharedPreferences m_sharedpreferences;
    LoginHandler mLoginHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Created on the main thread in onCreate, so messages sent from the login thread are
        // handled on the UI thread.
        mLoginHandler=new LoginHandler(this);
        et_username=(EditText)findViewById(R.id.et_username);
        et_userpwd=(EditText)findViewById(R.id.et_userpwd);
        changeBack();
    }
    /**
     * Checks the view id, so it reacts only to btn_login. Each press starts a new thread and a new
     * request.
     */
    public void onLogin(View view){
        if(view.getId() == R.id.btn_login){
            Thread t=new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both fields are read inside the worker thread, at the moment it runs.
                    String  name=et_username.getText().toString();
                    String pwd=et_userpwd.getText().toString();
                    Bundle bundle=new Bundle();
                    try{
                        String userInfo= HessianUserUtil.getInstance(getClassLoader()).login(name,pwd);
                        bundle.putString("userInfo",userInfo);
                        Message msg=new Message();
                        msg.setData(bundle);
                        mLoginHandler.sendMessage(msg);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        Log.e("","错误",e);
                        // An empty Message has no "userInfo". Parsing that fails in the handler,
                        // which falls into its catch and shows the generic failure toast.
                        mLoginHandler.sendMessage(new Message());
                    }
                }
            });
            t.start();
        }
    }
    public  void onReturnmine(View btn){
        if(btn.getId()==R.id.ib_return){
            Intent intent=new Intent(this,TcMActivity.class);
            startActivity(intent);
            // Finishing means Back from TcMActivity does not return to this login screen.
            finish();//关闭
        }
    }
    //跳转注册页面
    public  void  register(View btn){
        if(btn.getId()==R.id.btn_register){
            Intent intent=new Intent(this,RegisterActivity.class);
            startActivity(intent);
            finish();
        }
    }
//    更改背景，判断edittext是否获得焦点
    public  void changeBack(){
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    et_username.setBackgroundResource(R.drawable.bg_edit_selected);
                }
                else{
                    et_username.setBackgroundResource(R.drawable.bg_edit_unselected);
                }
            }
        });
        et_userpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                   et_userpwd.setBackgroundResource(R.drawable.bg_edit_selected);
                }
                else{
                    et_userpwd.setBackgroundResource(R.drawable.bg_edit_unselected);
                }
            }
        });
    }
    class LoginHandler extends Handler {
        private Context m_context;
        public LoginHandler(){
            super();
        }
        public LoginHandler(Context context){
            this.m_context=context;
        }
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle=msg.getData();
            String userInfo=bundle.getString("userInfo");
            try {
                JSONObject  mjson=new JSONObject(userInfo);
                String  s_result = mjson.getString("result");//判断是否登陆成功
                // Only the exact string "true" counts as success. Any other value shows the
                // wrong-credentials toast and stores nothing.
                if("true".equals(s_result)){
                    Toast.makeText(getApplicationContext(),"登陆成功",Toast.LENGTH_SHORT).show();
                    // The reply must carry data.sessionKey and data.user with loginName and name.
                    // A missing key throws and is reported as a plain login failure.
                    JSONObject data = mjson.getJSONObject("data");
                    String sessionkey = data.getString("sessionKey");
                    JSONObject userdata = data.getJSONObject("user");
                    String loginName = userdata.getString("loginName");
                    String name = userdata.getString("name");
                    LogUtils.i(tag,"loginName:"+loginName);
                    LogUtils.i(tag,"name:"+name);

                    m_sharedpreferences =  getSharedPreferences("loginInfo",MODE_PRIVATE);
                    SharedPreferences.Editor editor = m_sharedpreferences.edit(); //获取编辑器
                    editor.putString("sessionkey",sessionkey);
                    editor.putString("loginName",loginName);
                    editor.putString("pwd",et_userpwd.getText().toString());
                    editor.putString("name",name);
                    // commit writes synchronously, so the new session key is stored before
                    // TcMActivity starts and reads it.
                    editor.commit();

                    Intent intent = new Intent(m_context,TcMActivity.class);
                    startActivity(intent);
                    // m_context is the LoginActivity passed in onCreate, so the cast holds and
                    // this activity closes after the login succeeds.
                    Activity activity=(Activity)m_context;
                    activity.finish();
                } else  {
                    Toast.makeText(getApplicationContext(),"登陆失败,用户名或者密码错误",Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),"登陆失败",Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    }
}
