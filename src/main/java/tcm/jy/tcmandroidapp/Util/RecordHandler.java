/*
 * Turns a JSON reply carried in a Message into RecordBean objects and opens RecordListActivity
 * with them. handleMessage reads the string under "recorde" and stops with a toast when "result"
 * is "false". Otherwise it maps each element of data.items to a bean and passes the list as the
 * extra "recordlists". Any parse or launch error ends in a different toast.
 */
package tcm.jy.tcmandroidapp.Util;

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

import tcm.jy.tcmandroidapp.RecordListActivity;
import tcm.jy.tcmandroidapp.bean.RecordBean;

public class RecordHandler extends Handler {

	/**
	 * Used for toasts and to start the activity; only the one-argument constructor sets it.
	 */
	private Context m_context;
	private static String tag="record";
	private List<RecordBean> recordBeanList = null;
	public RecordHandler() {

	}

	public RecordHandler(Context context) {
		this.m_context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String analsysInfo = bundle.getString("recorde");
		LogUtils.i(tag, "recorde:" + analsysInfo);
		try {
			JSONObject mjson = new JSONObject(analsysInfo);
			String result = mjson.getString("result");
			if ("false".equals(result)) {
				Toast.makeText(m_context, "登陆过期,请重新登陆!",
						Toast.LENGTH_SHORT).show();
				// Returning here skips the super.handleMessage call that the other paths reach.
				return;
			}
			JSONObject jsonitems = mjson.getJSONObject("data");
			JSONArray mjsonArray = jsonitems.getJSONArray("items");
			recordBeanList = new ArrayList<RecordBean>();
			for (int i = 0; i < mjsonArray.length(); i++) {
				RecordBean recordBean = new RecordBean();
				JSONObject jsonObject = (JSONObject) mjsonArray.opt(i);
				LogUtils.d(tag, "the jsonObject:" + jsonObject.toString());
				String context = jsonObject.getString("content");
				// The literal text "null" counts as empty, so such content becomes the placeholder
				// "无".
				if (context == null || context.compareTo("null") == 0 || StringUtil.isEmpty(context) ) {
					context = "无";
				}
				LogUtils.d(tag, "content:" + context);
				String sid = jsonObject.getString("id");
				String time = jsonObject.getString("createTime");
				if (time == null || time.compareTo("null") == 0|| StringUtil.isEmpty(time)) {
					// A missing or "null" time falls back to today's date.
					Date date = new Date();
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					time = sdf1.format(date);
				} else {
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					// createTime is read as epoch milliseconds, so "86400000" is one day after
					// 1970-01-01 UTC, formatted as yyyy-MM-dd in the device time zone; non-numeric
					// text throws into the catch.
					long ldate = Long.parseLong(time);
					Date date = new Date(ldate);
					time = sdf1.format(date);
				}
				LogUtils.d(tag, "createTime:" + time);
				recordBean.setContext(context);
				recordBean.setTime(time);
				recordBean.setId(sid);
				recordBeanList.add(recordBean);
			}
			Bundle bundle2 = new Bundle();
			bundle2.putParcelableArrayList("recordlists",
					(ArrayList<? extends Parcelable>) recordBeanList);
			Intent intent = new Intent(m_context, RecordListActivity.class);
			intent.putExtras(bundle2);
			m_context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(m_context, "获取搜索记录失败!", Toast.LENGTH_SHORT).show();
		}
		super.handleMessage(msg);
	}
}
