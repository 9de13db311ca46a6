/*
 * Shows the user's search records, which arrive as a Parcelable list in the launching Intent, and
 * lets a tap reopen a record in OcrVolumeActivity or a long press delete it on the server. A long
 * press stores the record id, creates a fresh ListDeletehandler on the main thread and asks for
 * confirmation. Confirming starts a worker thread that sends the stored session key and the id to
 * the Hessian deleteHistory call, then posts the reply to the handler with the id in arg1. The
 * handler parses the JSON reply, removes the matching row through the adapter and shows a toast.
 * The "loginInfo" preferences supply both the title name and the session key.
 */
package tcm.jy.tcmandroidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONObject;

import tcm.jy.tcmandroidapp.Util.ListAdapter2;
import tcm.jy.tcmandroidapp.Util.LogUtils;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUserUtil;
import tcm.jy.tcmandroidapp.bean.RecordBean;

/**
 * 搜索记录显示页面
 */
public class RecordListActivity extends Activity implements View.OnClickListener {
    /**
     * Log tag used by the delete handler when it logs the raw reply.
     */
    private static String tag = "record";
    private SharedPreferences m_sharedpreferences;
    /**
     * Replaced on every long press; a worker thread reads this field only when it sends, so its
     * reply goes to the newest instance, which behaves the same.
     */
    private ListDeletehandler m_handler;
    ListAdapter2 m_adapter;
    /**
     * Filled in onCreate from the "recordlists" extra; the delete handler scans it by id to find
     * the row to remove.
     */
    private List<RecordBean> recordBeanList = null;
    ListView m_listview;
    /**
     * Id of the record picked by the most recent long press. Each delete reply carries its own id
     * in arg1, so a second long press before a reply arrives does not change which row is removed.
     */
    int iDeletenum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        m_listview = (ListView)findViewById(R.id.listview);
        m_sharedpreferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
        // Defaults to an empty string, so with no stored name the title is just the suffix.
        String name = m_sharedpreferences.getString("name", "");
        TextView mTitleTv = (TextView)findViewById(R.id.title_tv);
        mTitleTv.setText(name+"的搜索记录");
        ImageView tvback = (ImageView) findViewById(R.id.back_img);
        tvback.setVisibility(View.VISIBLE);
        tvback.setOnClickListener(this);
        Intent intent = this.getIntent();
        // Needs a "recordlists" extra of RecordBean items put into the Intent by the caller.
        recordBeanList = intent.getExtras().getParcelableArrayList("recordlists");

        m_adapter = new ListAdapter2(this, R.layout.listview, recordBeanList);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                     int position, long id) {
                // The row is taken from the adapter by its displayed position.
                RecordBean rb = ((ListAdapter2) parent.getAdapter()).getItem(position);
                Bundle bundle = new Bundle();
                // The record's context text is passed under "flag", the same key that TcMActivity
                // fills with "1" when it opens OcrVolumeActivity.
                bundle.putString("flag", rb.getContext());
                Intent intent = new Intent(RecordListActivity.this, OcrVolumeActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });

        m_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id){
                RecordBean rb = ((ListAdapter2) parent.getAdapter()).getItem(position);
                String rbid = rb.getId();
                // Ids are held as text; the handler parses them the same way, so both sides
                // compare plain ints.
                int i_id = Integer.parseInt(rbid);
                iDeletenum = i_id;
                // A Handler built here binds to the main thread's looper, so handleMessage may
                // touch the adapter and show toasts.
                m_handler = new ListDeletehandler();
                AlertDialog.Builder builder = new AlertDialog.Builder(RecordListActivity.this);
                builder.setMessage("确认删除吗?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The Hessian call is network I/O, which Android forbids on the main
                        // thread, so it runs on a new thread.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bundle bundle = new Bundle();
                                    // Preferences are read again at confirm time, so a session key
                                    // saved after the long press is still used.
                                    SharedPreferences sharedpreferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
                                    String sessionkey = sharedpreferences.getString("sessionkey", "");
                                    // If the stored session key is empty or non-numeric, this
                                    // throws. The catch below then sends an empty message, the
                                    // failure toast shows and the list stays unchanged.
                                    long sessionid = Long.parseLong(sessionkey);
                                    // Uses the captured local i_id, not the field, so this request
                                    // keeps its own id.
                                    String analsysInfo = HessianUserUtil.getInstance(getClassLoader()).deleteHistory(sessionid, i_id);
                                    // 在Bundle中存入字符串
                                    bundle.putString("deletemessage", analsysInfo);
                                    // 在Message中存入bundle
                                    Message msg = new Message();
                                    msg.setData(bundle);
                                    // arg1 tells the handler which row this reply belongs to.
                                    msg.arg1 = i_id;
                                    // 使用handler发送消息
                                    m_handler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("", "错误", e);
                                    // An empty message has no "deletemessage", so the handler
                                    // parses null, which throws and shows the failure toast.
                                    m_handler.sendMessage(new Message());
                                }
                            }
                        });
                        t.start();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return true;
            }

        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.back_img:
            // The back arrow closes this screen and returns to the caller.
            finish();
			break;
		default:
			break;
		}
	}

    @Override
    protected void onResume() {
        // Shown on every resume, including the return from OcrVolumeActivity.
        Toast.makeText(this, "长按可以删除搜索记录", Toast.LENGTH_SHORT).show();
        super.onResume();
    }

    /**
     * Runs on the main thread and applies a delete reply: on success it removes the row whose id
     * matches arg1, and in every case it shows a toast.
     */
    class ListDeletehandler extends Handler {

        public ListDeletehandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Null when the worker thread sent an empty message.
            String analsysInfo = msg.getData().getString("deletemessage");
            LogUtils.i(tag, "deletemessage:" + analsysInfo);
            try {
                JSONObject jb = new JSONObject(analsysInfo);
                // Only a "result" value of exactly "true" counts as success. A missing key, or no
                // reply, shows the failure toast.
                if ("true".equals(jb.getString("result"))){
                    // Only the first record whose id equals the reply's arg1 is removed. If none
                    // matches, the success toast still shows.
                    for (int i=0; i<recordBeanList.size();i++){
                        RecordBean rb = recordBeanList.get(i);
                    if(Integer.parseInt(rb.getId()) == msg.arg1){
                        // Removing through the adapter updates what the ListView shows.
                        m_adapter.remove(rb);
                        break;
                    }
                    }
                    Toast.makeText(RecordListActivity.this, "删除成功!",
                            Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(RecordListActivity.this, "删除失败!",
                            Toast.LENGTH_SHORT).show();
                }

            } catch(Exception e){
                e.printStackTrace();
                Toast.makeText(RecordListActivity.this, "删除失败!",
                        Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }

    }
}
