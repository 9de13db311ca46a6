/*
 * Collects feedback from the user: three ratings picked from the same three-entry list, plus free
 * text. It sends them over a remote call on a worker thread. Each spinner listener stores the
 * chosen position in a field. The submit button first needs a stored session key, then non-empty
 * text. A thread then maps the three positions to rank enum values by index, builds a Feedback
 * with the current time, and sends it through HessianUserUtil. The reply, or an empty message on
 * failure, reaches FeedbackHandler on the main thread, which shows a success or failure toast.
 */
package tcm.jy.tcmandroidapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hanvon.utils.StringUtil;

import fire.cms.entity.Feedback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tcm.jy.tcmandroidapp.Util.LogUtils;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUserUtil;

/**
 * 描述：用户反馈模块
 */

public class FeedbackActivity extends Activity implements View.OnClickListener {

    private TextView mTitleTv;
    private Button mfeedbackbtn;
    private EditText m_edittext;
    /**
     * Created in onCreate on the main thread, so the worker thread's messages are handled there,
     * where toasts can be shown.
     */
    FeedbackHandler m_handler;
    private String title;
    private int iconId;
    private Spinner accuracySpinner;
    private Spinner speedSpinner;
    private Spinner friendSpinner;
    private ArrayAdapter<String> accuracyAdapter;
    private ArrayAdapter<String> speedAdapter;
    private ArrayAdapter<String> friendAdapter;
    private String tag = "feedback";
    /**
     * Backs all three adapters. Its order fixes the positions 0 to 2 that the submit thread uses
     * as enum indexes.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Zero matches the first entry, the one each spinner shows before the user picks anything, so
     * submitting untouched spinners sends the first rank of each enum.
     */
    private int accuracyChoice = 0;
    private int speedChoice = 0;
    private int friendChoice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);


        list.add("优");
        list.add("良");
        list.add("差");
        accuracySpinner = (Spinner) findViewById(R.id.Spinner_accuracy);
        speedSpinner = (Spinner) findViewById(R.id.Spinner_speed);
        friendSpinner = (Spinner) findViewById(R.id.Spinner_friend);
        //将可选内容与ArrayAdapter连接起来，并设置下拉列表的风格
        accuracyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        accuracyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        speedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        friendAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        friendAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        accuracySpinner.setAdapter(accuracyAdapter);
        speedSpinner.setAdapter(speedAdapter);
        friendSpinner.setAdapter(friendAdapter);
        //添加事件Spinner事件监听
        accuracySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored as a raw position and later used as an index into
                // AccuracyRankEnum.values(), so the list order and the enum order must agree.
                accuracyChoice = position;
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Later used as an index into SpeedRankEnum.values().
                speedChoice = position;
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });
        friendSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Later used as an index into FriendlinessRankEnum.values().
                friendChoice = position;
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });
        ImageView tvback = (ImageView) findViewById(R.id.back_img);
        tvback.setVisibility(View.VISIBLE);
        tvback.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText("反馈");
        mfeedbackbtn = (Button) findViewById(R.id.btn_submit);


        m_edittext = (EditText) findViewById(R.id.problem_text);

        // Given the activity as its context, since the handler needs one to build its toasts.
        m_handler = new FeedbackHandler(this);

        mfeedbackbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences m_sharedpreferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
                // 获得sessionkey
                String sessionkey = m_sharedpreferences.getString("sessionkey", "");
                if (StringUtil.isEmpty(sessionkey)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
                    builder.setMessage("请先登陆!");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(FeedbackActivity.this, LoginActivity.class);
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
                    // 判断反馈内容是否为空
                    if (StringUtil.isNotEmpty(m_edittext.getText().toString())) {
                        // 获得sessionid
                        final long sessionid = Long.parseLong(sessionkey);
                        // The remote call blocks, so it runs on its own thread and reports back
                        // through m_handler.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String feedbacktext = m_edittext.getText().toString();
                                Bundle bundle = new Bundle();
                                try {
                                    Feedback fb = new Feedback();
                                    // A position past an enum's size throws
                                    // ArrayIndexOutOfBoundsException, which the catch below logs
                                    // before it reports the failure.
                                    fb.setAccuracyRank(Feedback.AccuracyRankEnum.values()[accuracyChoice]);
                                    fb.setSpeedRank(Feedback.SpeedRankEnum.values()[speedChoice]);
                                    fb.setFriendlinessRank(Feedback.FriendlinessRankEnum.values()[friendChoice]);
                                    // Two separate Date objects are made, so the creation and
                                    // modification times can differ by a millisecond.
                                    fb.setCreateTime(new Date());
                                    fb.setModifyTime(new Date());
                                    fb.setContent(feedbacktext);
                                    // Runs the remote call with this activity's class loader. The
                                    // string it returns is the JSON the handler parses.
                                    String feedback = HessianUserUtil.getInstance(getClassLoader()).feedback2(sessionid, fb);
                                    bundle.putString("feedback", feedback);
                                    Message msg = new Message();
                                    msg.setData(bundle);
                                    m_handler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("", "错误", e);
                                    // An empty message carries no "feedback" entry, so the handler
                                    // still runs and shows the failure toast.
                                    m_handler.sendMessage(new Message());
                                }
                            }
                        });
                        t.start();
                    } else {
                        Toast.makeText(FeedbackActivity.this, "当前识别内容为空,请重新输入!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is routed here; the submit button has its own listener.
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
        }
    }

    /**
     * 描述：用来显示反馈结果的Handler
     */
    @SuppressLint("HandlerLeak")
    class FeedbackHandler extends Handler {
        /**
         * Set only by the one-argument constructor; every toast in handleMessage uses it.
         */
        private Context m_context;

        public FeedbackHandler() {
            super();
        }

        public FeedbackHandler(Context context) {
            super();
            m_context = context;

        }

        /**
         * 描述：处理后台反馈过来的消息
         */
        @Override
        public void handleMessage(Message msg) {
            // Success only when "result" is the string "true"; any other value shows the failure
            // toast, and so does a malformed reply, a missing field or no reply.
            String feedback = msg.getData().getString("feedback");
            LogUtils.d(tag, "feedback:" + feedback);
            try {
                JSONObject feedbackjson = new JSONObject(feedback);
                String value = feedbackjson.getString("result");
                if ("true".equals(value)) {
                    Toast.makeText(m_context, "提交成功!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(m_context, "提交失败!", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(m_context, "提交失败!", Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    }
}
