package tcm.jy.tcmandroidapp.Util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.widget.Toast;

import com.hanvon.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tcm.jy.tcmandroidapp.FeedbackListActivity;
import tcm.jy.tcmandroidapp.bean.FeedbackBean;

/**
 * 获取意见反馈的处理Handler
 */
@SuppressLint("HandlerLeak")
public class FeedbackHandler extends Handler {
	private static String tag = "Feedback";
	private ProgressDialog m_pd = null;
	private Context m_context;	
	private List<FeedbackBean> FeedbackBeanList = null;
	public FeedbackHandler(){
		
	}
	public FeedbackHandler(Context context){
		this.m_context = context;
	}
	public FeedbackHandler(Context context,ProgressDialog pd){
		this.m_context = context;
		m_pd = pd;
	}
	/**
	 * Parses the "feedback" reply into FeedbackBean rows, filling blanks with defaults, and opens
	 * FeedbackListActivity with them under "feedbacklists". A reply that does not parse, or none,
	 * starts nothing: the dialog closes and a toast says so.
	 */
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String analsysInfo = bundle.getString("feedback");
		LogUtils.i(tag, "feedback:"+analsysInfo);
		JSONObject mjson;
		try {

			mjson = new JSONObject(analsysInfo);
			JSONArray mjsonArray = mjson.getJSONArray("data");
			FeedbackBeanList = new ArrayList<FeedbackBean>();
			for (int i = 0; i < mjsonArray.length(); i++) {
				FeedbackBean feedbackBean = new FeedbackBean();
				JSONObject jsonObject = (JSONObject) mjsonArray.opt(i);
				LogUtils.d(tag, "the jsonObject:"+jsonObject.toString());
				String context = jsonObject.getString("content");
				// Empty content becomes "无", and so does a JSON null, which reads back as "null".
				if(context == null||context.compareTo("null") == 0||StringUtil.isEmpty(context)){
					context = "无";
				}
				LogUtils.d(tag, "context:"+context);
				String accuracy = jsonObject.getString("accuracyRank");
				// A JSON null rank reads back as "null". That value, null and empty all default to
				// "优".
				if(accuracy == null||accuracy.compareTo("null") == 0||StringUtil.isEmpty(accuracy)){
					accuracy = "优";
				}
				LogUtils.d(tag, "accuracyRank:"+accuracy);
				String speed = jsonObject.getString("speedRank");
				if(speed == null||speed.compareTo("null") == 0||StringUtil.isEmpty(speed)){
					speed = "优";
				}
				LogUtils.d(tag, "speedRank:"+speed);
				String friend = jsonObject.getString("friendlinessRank");
				if(friend == null||friend.compareTo("null") == 0||StringUtil.isEmpty(friend)){
					friend = "优";
				}
				LogUtils.d(tag, "friendlinessRank:"+friend);
				String time = jsonObject.getString("createTime");
				// When there is no time, the row gets today's date.
				if(time == null||time.compareTo("null") == 0||StringUtil.isEmpty(time)){
					 Date date = new Date();
		             SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		             time = sdf1.format(date);
				}else{
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd"); 
					// createTime is epoch milliseconds, formatted in the device's default time
					// zone, e.g. 86400000 gives 1970-01-02 in UTC. A non-numeric value throws
					// NumberFormatException, which fails the reply like a JSONException.
					long ldate = Long.parseLong(time);
					Date date = new Date(ldate);
					time = sdf1.format(date);
				}
				LogUtils.d(tag, "createTime:"+time);
				feedbackBean.setContext(context);
				feedbackBean.setAccuracy(accuracy);
				feedbackBean.setSpeed(speed);
				feedbackBean.setFriend(friend);
				feedbackBean.setTime(time);
				FeedbackBeanList.add(feedbackBean);
			}

			if(m_pd!=null){
				m_pd.dismiss();
			}
			Bundle bundle2 = new Bundle();
			bundle2.putParcelableArrayList("feedbacklists", (ArrayList<? extends Parcelable>) FeedbackBeanList);
			Intent intent = new Intent(m_context,FeedbackListActivity.class);
			intent.putExtras(bundle2);
			m_context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			if(m_pd!=null){
				m_pd.dismiss();
			}
			Toast.makeText(m_context, "获取反馈失败!", Toast.LENGTH_SHORT).show();
		}

		super.handleMessage(msg);
	}
}
