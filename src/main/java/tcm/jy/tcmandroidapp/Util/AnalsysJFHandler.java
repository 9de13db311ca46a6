/*
 * Shows the prescriptions of a recognition reply inside an existing expandable list, rather than
 * on a new screen. handleMessage reads the text under "analsysjf" and builds one PrescribeBean per
 * entry of "data", with similarity fixed at zero and a MedicineBean array from
 * "prescribeMedicines". It then gives the list to the adapter, attaches it, opens the first group
 * and adjusts the list's height. No progress dialog is involved, so a failure only shows a toast.
 */
package tcm.jy.tcmandroidapp.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.hanvon.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tcm.jy.tcmandroidapp.View.CustomExpandableListView;
import tcm.jy.tcmandroidapp.View.ExpandableListViewAdapter;
import tcm.jy.tcmandroidapp.bean.MedicineBean;
import tcm.jy.tcmandroidapp.bean.PrescribeBean;

@SuppressLint("HandlerLeak")
public class AnalsysJFHandler extends Handler {
    private static String tag = "Analjfsys";
	private List<PrescribeBean> prescribeBeanList = null;
	/**
	 * The view and the adapter are set only by the three-argument constructor; if either is null,
	 * a non-empty result is not put into the list and no success toast appears.
	 */
	private CustomExpandableListView m_view = null;
	private ExpandableListViewAdapter m_adapter = null;
	private Context m_context;
	public AnalsysJFHandler(){
		
	}
	public AnalsysJFHandler(Context context){
		this.m_context = context;
	}
	public AnalsysJFHandler(Context context,CustomExpandableListView lv,ExpandableListViewAdapter ad){
		this.m_context = context;
		m_view = lv;
		m_adapter = ad;
	}
	/**
	 * Parses the "analsysjf" reply and shows its prescriptions in the expandable list in place,
	 * instead of starting an activity. A reply that does not parse, or none, leaves the views as
	 * they were and shows a failure toast.
	 */
	@Override
	public void handleMessage(Message msg){
		Bundle bundle = msg.getData();
        String analsysInfo = bundle.getString("analsysjf");
        LogUtils.i(tag, "analsysjf:" + analsysInfo);
        JSONObject mjson;
		try {
			mjson = new JSONObject(analsysInfo);
			prescribeBeanList = new ArrayList<PrescribeBean>();
			JSONArray pre = mjson.getJSONArray("data");
			for (int i = 0; i < pre.length(); i++) {
				PrescribeBean prescribeBean = new PrescribeBean();
			    JSONObject jsonObject = (JSONObject) pre.opt(i);
			    LogUtils.d(tag, "the jsonObject:"+jsonObject.toString());
			    String prename = jsonObject.getString("name");
			    LogUtils.d(tag, "prename:"+prename);
			    String id = jsonObject.getString("id");
				prescribeBean.setName(prename);
				prescribeBean.setId(Integer.parseInt(id));
				// This reply carries no similarity, so every prescription gets 0.00.
				prescribeBean.setDsimilarity(0.00);				
				List<MedicineBean> tmpmedicineBeanList =  new ArrayList<MedicineBean>();
				JSONArray tmpArray = jsonObject.getJSONArray("prescribeMedicines");
				for(int j = 0; j < tmpArray.length(); j++){
					MedicineBean mtmp = new MedicineBean();
					JSONObject tmpObject = (JSONObject) tmpArray.opt(j);
					String dosagestr = tmpObject.getString("dosage");
					String name = tmpObject.getString("name");
					// Same name format as the other handlers: name "X" with dosage "12" gives
					// "X12g;".
					String newName = name+dosagestr+"g;";
					// 77 is the fallback id when no alias is given
					String strid = "77";
					// A non-empty alias other than "null" is parsed as JSON and must contain
					// medicineId, or the whole reply fails.
					String strtemobj = tmpObject.getString("medicineAlias");
					if(strtemobj!=null&&StringUtil.isNotEmpty(strtemobj)){
						if (strtemobj.equalsIgnoreCase("null")) {
							strid = "77";
						} else {
					        JSONObject medobj = new JSONObject(strtemobj);
					        strid = medobj.getString("medicineId");	
						}
					}
					mtmp.setName(newName);
					// A medicineId that is not an integer throws NumberFormatException, and the
					// catch treats the reply as failed.
					mtmp.setId(Integer.parseInt(strid));
					mtmp.setOrderId(j);
					mtmp.setSelected(0);
					tmpmedicineBeanList.add(mtmp);
				}					
				MedicineBean[] MedicineBeanArray = tmpmedicineBeanList
						.toArray(new MedicineBean[tmpmedicineBeanList.size()]);
				prescribeBean.setMedicineBeanList(MedicineBeanArray);	
				prescribeBeanList.add(prescribeBean);
			}
			// An empty "data" array is still a valid reply: it shows the no-result toast and
			// leaves the list view as it was.
			if(prescribeBeanList.size()>0){
				if(m_view!=null){
					m_view.setVisibility(View.VISIBLE);
				    if(m_adapter!=null){
				    m_adapter.setPrescribeList(prescribeBeanList);
				    m_view.setAdapter(m_adapter);
				    // Group 0 is sure to exist here because the list was checked to be non-empty.
				    m_view.expandGroup(0);
				    ListViewUtility.setListViewHeightBasedOnChildren(m_view);
				    Toast.makeText(m_context, "识别成功!请下拉查看",Toast.LENGTH_SHORT).show();
				    }
				}			
			}
			else{
				Toast.makeText(m_context,"暂无经方识别结果",Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(m_context, "识别失败!", Toast.LENGTH_SHORT).show();
		}       
	    // The base Handler.handleMessage does nothing, so this call adds no behaviour on either
	    // path.
	    super.handleMessage(msg);
	}
}
