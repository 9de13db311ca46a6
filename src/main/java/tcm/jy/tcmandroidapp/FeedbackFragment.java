/*
 * A fragment page that submits free-text feedback through a remote call on a worker thread. It
 * stores a title and icon id for its BaseFragment host. Submitting needs a stored session key,
 * then non-empty text. The worker thread sends only the text and the numeric session id through
 * HessianUserUtil.feedback. The reply, or an empty message on failure, reaches FeedbackHandler on
 * the main thread, which shows a success or failure toast.
 */
package tcm.jy.tcmandroidapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hanvon.utils.StringUtil;

import org.json.JSONObject;

import tcm.jy.tcmandroidapp.Util.LogUtils;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUserUtil;

/**
 * 描述：用户反馈页面
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTitleTv;
    private Button mfeedbackbtn;
    private EditText m_edittext;
    /**
     * Built in onCreateView on the main thread, so its toasts run on the UI thread.
     */
    FeedbackHandler m_handler;
    private String title;
    private int iconId;

    private String tag = "feedback";

    @Override
    public String getTitle() {
        // Returns whatever setTitle last stored; null until it is called.
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getIconId() {
        return iconId;
    }

    @Override
    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and not attached; the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.activity_feed_back, null, false);
        mTitleTv = (TextView) view.findViewById(R.id.title_tv);
        mTitleTv.setText("反馈");
        mfeedbackbtn = (Button) view.findViewById(R.id.btn_submit);


        m_edittext = (EditText) view.findViewById(R.id.problem_text);

        // Uses the activity as its context, and that context is fixed here for the lifetime of the
        // handler.
        m_handler = new FeedbackHandler(getActivity());

        mfeedbackbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Looked up at click time, which needs the fragment to still be attached to its
                // activity.
                SharedPreferences m_sharedpreferences = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
                // 获得sessionkey
                String sessionkey = m_sharedpreferences.getString("sessionkey", "");

                if (StringUtil.isEmpty(sessionkey)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("请先登陆!");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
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
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String feedbacktext = m_edittext.getText().toString();
                                Bundle bundle = new Bundle();
                                try {
                                    // 通过远程方法调用提交反馈
                                    String feedback = HessianUserUtil.getInstance(getActivity().getClassLoader()).feedback(sessionid, feedbacktext);
                                    // 将数据放进bundle
                                    bundle.putString("feedback", feedback);

                                    Message msg = new Message();
                                    msg.setData(bundle);
                                    m_handler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("", "错误", e);
                                    // The empty message has no "feedback" entry, so the handler
                                    // shows the failure toast.
                                    m_handler.sendMessage(new Message());
                                }
                            }
                        });
                        t.start();
                    } else {
                        // Shown when the text box is empty; no thread is started.
                        Toast.makeText(getActivity(), "请先输入反馈意见", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }

    /**
     * 描述：用来显示反馈结果的Handler
     */
    @SuppressLint("HandlerLeak")
    class FeedbackHandler extends Handler {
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
            // toast, and so does malformed JSON, a missing field or no reply.
            String feedback = msg.getData().getString("feedback");
            // Logs the raw reply before parsing, which shows what the server sent even when
            // parsing then fails.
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
