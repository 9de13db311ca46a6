/*
 * Fills a grid with the medicines recognised in a reply and enables the controls that act on them.
 * handleMessage reads the text under "analsysmedicine"; a reply with a "result" key stops there.
 * Otherwise each "mas" entry becomes a selected MedicineBean numbered by its position. The
 * progress dialog is closed on each path, and on the parse path before the grid and controls
 * change.
 */
package tcm.jy.tcmandroidapp.Util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tcm.jy.tcmandroidapp.View.OtherAdapter2;
import tcm.jy.tcmandroidapp.View.OtherGridView;
import tcm.jy.tcmandroidapp.bean.MedicineBean;

@SuppressLint("HandlerLeak")
public class AnalsysMedicineHandler extends Handler {
	private static String tag = "AnalsysMedicine";
	private ProgressDialog m_pd = null;
	private Context m_context;	
	private OtherGridView m_gridview = null;
	private OtherAdapter2 m_adapter = null;
	private List<MedicineBean> medicineBeanList = null;
	private Button m_IndentifyBtnFJSB;
	private Button m_tv;
	public AnalsysMedicineHandler(){
		
	}
	public AnalsysMedicineHandler(Context context){
		this.m_context = context;
	}
	/**
	 * Only this constructor sets the grid, the adapter and both buttons; the parse path uses them
	 * without null checks, so they must be non-null here.
	 */
	public AnalsysMedicineHandler(Context context,ProgressDialog pd,OtherGridView gridView,OtherAdapter2 adapter,Button btn
			,Button tv){
		this.m_context = context;
		m_pd = pd;
		m_gridview = gridView;
		m_adapter = adapter;
		m_IndentifyBtnFJSB = btn;
		m_tv = tv;
	}
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String analsysInfo = bundle.getString("analsysmedicine");
		LogUtils.i(tag, "analsysmedicine:"+analsysInfo);
		JSONObject mjson;
		try {
			mjson = new JSONObject(analsysInfo);			
			// a "result" key means the session has expired
			if(mjson.has("result")){
				if(m_pd!=null){
					m_pd.dismiss();
				}
				// Nothing else changes on this path: the grid and both controls keep their
				// previous state.
				Toast.makeText(m_context, "登陆过期,请重新登陆!", Toast.LENGTH_SHORT).show();
			}
			else{			
					JSONArray mjsonArray = mjson.getJSONArray("mas");
					medicineBeanList = new ArrayList<MedicineBean>();
					for (int i = 0; i < mjsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) mjsonArray.opt(i);
						String name = jsonObject.getString("name");
						String id = jsonObject.getString("medicineId");
						MedicineBean tmp = new MedicineBean();
						tmp.setName(name);
						// A medicineId that is not an integer throws NumberFormatException and
						// ends in the failure toast.
						tmp.setId(Integer.parseInt(id));
						tmp.setOrderId(i);
						tmp.setSelected(1);
						medicineBeanList.add(tmp);
						LogUtils.d(tag, "the name:" + name + " id: "
								+ id);
					}
					if(m_pd!=null){
						m_pd.dismiss();
					}
					// A non-empty result replaces the grid's data and turns on both controls. An
					// empty one hides the button and disables m_tv, but keeps the grid's old
					// adapter and shows no toast.
					if(medicineBeanList.size()>0){
						Toast.makeText(m_context, "识别成功!",Toast.LENGTH_SHORT).show();
					    m_adapter.setListDate(medicineBeanList);		    
					    m_gridview.setAdapter(m_adapter);
					    m_IndentifyBtnFJSB.setVisibility(View.VISIBLE);
					    m_tv.setEnabled(true);
					}
					else{
						m_IndentifyBtnFJSB.setVisibility(View.INVISIBLE);
						m_tv.setEnabled(false);
					}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if(m_pd!=null){
				m_pd.dismiss();
			}
			Toast.makeText(m_context, "识别失败!", Toast.LENGTH_SHORT).show();
		}

		// The base Handler.handleMessage does nothing, so this only keeps the usual call chain.
		super.handleMessage(msg);
	}
}
