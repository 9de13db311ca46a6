/*
 * Settings screen with four rows, for login, update check, feedback list and password change, plus
 * a back arrow. The header line shows the stored name with a re-login prompt when "loginInfo"
 * holds a session key, and a login prompt when it does not. The feedback and password rows need a
 * session key; without one a dialog offers LoginActivity. With one, the feedback row shows a
 * progress dialog, builds a FeedbackHandler around it and starts a worker thread that calls
 * userFeedbackList and posts the reply under "feedback"; the password row opens PassWordActivity.
 */
package tcm.jy.tcmandroidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hanvon.utils.StringUtil;

import tcm.jy.tcmandroidapp.Util.FeedbackHandler;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUserUtil;

/**
 * 设置页面
 *
 */
public class SettingActivity extends Activity implements
        View.OnClickListener {
    private TextView mTitleTv;
    private Activity mActivity;
    private String title;
    private int iconId;
    private RelativeLayout Loginlayout;
    /**
     * Bound to clear_cache_layout; a click opens PassWordActivity once a session key exists.
     */
    private RelativeLayout ModifyPasswordlayout;
    /**
     * Bound to app_recommend_layout; a click loads the feedback list.
     */
    private RelativeLayout Feedbacklayout;
    /**
     * Bound to about_us_layout; a click runs an update check.
     */
    private RelativeLayout versionlayout;
    private ProgressDialog pd;
    private SharedPreferences m_sharedpreferences;
    /**
     * Rebuilt on each feedback click, around that click's progress dialog.
     */
    private FeedbackHandler m_feedbackHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);
        mTitleTv = (TextView)findViewById(R.id.title_tv);
        mTitleTv.setText(R.string.setting);
        Loginlayout = (RelativeLayout) findViewById(R.id.login_layout);
        Loginlayout.setOnClickListener(this);
        ModifyPasswordlayout = (RelativeLayout) findViewById(R.id.clear_cache_layout);
        ModifyPasswordlayout.setOnClickListener(this);
        Feedbacklayout = (RelativeLayout) findViewById(R.id.app_recommend_layout);
        Feedbacklayout.setOnClickListener(this);
        versionlayout = (RelativeLayout) findViewById(R.id.about_us_layout);
        versionlayout.setOnClickListener(this);
        ImageView tvback = (ImageView)findViewById(R.id.back_img);
        tvback.setVisibility(View.VISIBLE);
        tvback.setOnClickListener(this);

        TextView tv =(TextView)findViewById(R.id.tv_userinfo);
        m_sharedpreferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
        String sessionkey = m_sharedpreferences.getString("sessionkey", "");
        // The header text is set only here in onCreate.
        if (StringUtil.isNotEmpty(sessionkey)) {
            String name = m_sharedpreferences.getString("name", "");
            tv.setText(name+"    重新登陆");
        }else{
            tv.setText("用户登陆");
        }
    }

	@Override
	public void onClick(View v) {
        // Read on every click, so a login finished after this screen opened is seen here.
        final String sessionkey = m_sharedpreferences.getString("sessionkey", "");
		switch (v.getId()) {
    	case R.id.login_layout:
                Intent intent=new Intent(this,LoginActivity.class);
                startActivity(intent);
			break;
		case R.id.about_us_layout:
            // A new UpdateManager is built for each click.
            UpdateManager um =new UpdateManager(this);
            um.checkUpdate();
			break;
		case R.id.app_recommend_layout:
            if (StringUtil.isEmpty(sessionkey)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("请先登陆!");
                builder.setTitle("提示");
                builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent=new Intent(SettingActivity.this,LoginActivity.class);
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
            }else{
                // The progress dialog is handed to FeedbackHandler. This thread never touches it:
                // a failed request sends the handler an empty message.
                pd = ProgressDialog.show(SettingActivity.this,"", "正在识别请稍候......");
                m_feedbackHandler = new FeedbackHandler(SettingActivity.this, pd);
                // Parsed on the main thread before the worker starts and captured as final for use
                // inside it.
                final long sessionid = Long.parseLong(sessionkey);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Bundle bundle = new Bundle();

                        try {
                            String analsysInfo = HessianUserUtil.getInstance(getClassLoader()).userFeedbackList(sessionid);
                            // 在Bundle中存入字符串
                            bundle.putString("feedback", analsysInfo);
                            // 在Message中存入bundle
                            Message msg = new Message();
                            msg.setData(bundle);
                            // 使用handler发送消息
                            m_feedbackHandler.sendMessage(msg);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("", "错误", e);
                            // An empty message has no "feedback" string for the handler to read.
                            m_feedbackHandler.sendMessage(new Message());
                        }
                    }
                });
                t.start();
            }
			break;
		case R.id.clear_cache_layout:
            // Same login check as the feedback row: with no session key the user is offered
            // LoginActivity.
            if(StringUtil.isEmpty(sessionkey)){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("请先登陆!");
                builder.setTitle("提示");
                builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent=new Intent(SettingActivity.this,LoginActivity.class);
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
            }else{
                Intent passwordIntent =new Intent(SettingActivity.this,PassWordActivity.class);
                this.startActivity(passwordIntent);
            }
			break;
		case R.id.back_img:
            finish();
			break;
		default:
			break;
		}
	}
}
