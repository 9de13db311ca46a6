/*
 * Turns a prescription recognition reply into PrescribeBean entries and opens PrescribeActivity
 * with them. handleMessage reads the text under "prescribleanalsys" and parses each "prescribes"
 * entry with its similarity and member medicines. assembleG builds the dosage part of each
 * member's name, and an alias whose id reads "null" becomes 0. The medicine string given at
 * construction, when set, travels with the list under "medicines", so both reach the next screen
 * in one intent.
 */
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tcm.jy.tcmandroidapp.PrescribeActivity;
import tcm.jy.tcmandroidapp.bean.MedicineBean;
import tcm.jy.tcmandroidapp.bean.PrescribeBean;

/**
 * 方剂识别处理handler
 */
@SuppressLint("HandlerLeak")
public class AnalsysPrescribeHandler extends Handler {
	private static String tag = "PrescribeAnalsys";
	private ProgressDialog m_pd = null;
	private Context m_context;	
	/**
	 * Passed through unchanged; when null, the "medicines" extra is left out of the intent.
	 */
	private String m_medicinestr = null;
	private List<PrescribeBean> prescribeBeanList = null;
	public AnalsysPrescribeHandler(){
		
	}
	public AnalsysPrescribeHandler(Context context){
		this.m_context = context;
	}
    public AnalsysPrescribeHandler(Context context,ProgressDialog pd,String str){
    	this.m_context = context;
    	m_pd = pd;
    	m_medicinestr = str;
	}	
		
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String analsysInfo = bundle.getString("prescribleanalsys");
		LogUtils.i(tag, "prescribleanalsys:"+analsysInfo);
		JSONObject mjson;
		try{
			mjson = new JSONObject(analsysInfo);
			JSONArray pre = mjson.getJSONArray("prescribes");
			prescribeBeanList = new ArrayList<PrescribeBean>();
			for (int i = 0; i < pre.length(); i++) {
				PrescribeBean prescribeBean = new PrescribeBean();
			    JSONObject jsonObject = (JSONObject) pre.opt(i);			
			    String prename = jsonObject.getString("name");
				String id = jsonObject.getString("id");	
				String src = jsonObject.getString("similarity");
				// similarity must be numeric text, e.g. "0.85" gives 0.85; other text throws
				// NumberFormatException and fails the reply.
				double dsimilarity = Double.parseDouble(src);
				prescribeBean.setName(prename);
				prescribeBean.setId(Integer.parseInt(id));
				prescribeBean.setDsimilarity(dsimilarity);
				JSONArray tmpArray = jsonObject.getJSONArray("prescribeMedicines");	
				List<MedicineBean> tmpmedicineBeanList =  new ArrayList<MedicineBean>();
				for(int j = 0; j < tmpArray.length(); j++){
					MedicineBean mtmp = new MedicineBean();	
					JSONObject tmpObject = (JSONObject) tmpArray.opt(j);
					LogUtils.i(tag, "the tmpObject:"+tmpObject.toString());
					String dosagestr = tmpObject.getString("dosage");
					String dosageUnitstr = tmpObject.getString("dosageUnit");
					String name = tmpObject.getString("name");
					// Unlike the other handlers, the unit comes from the reply: name "X", dosage
					// "6" and unit "g" give "X6g;", and a dosage that reads "null" leaves just
					// "X".
					String newName = name+assembleG(dosagestr,dosageUnitstr);
					// 77 is the fallback id when no alias is given
					String strid = "77";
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
					// A JSON null medicineId inside the alias reads back as "null" and maps to id
					// 0 instead of failing the parse; the fallback "77" and numeric ids go through
					// parseInt.
					if(strid.equalsIgnoreCase("null")){
						mtmp.setId(0);
					}
					else{
						mtmp.setId(Integer.parseInt(strid));
					}					
					mtmp.setOrderId(j);
					mtmp.setSelected(0);
					tmpmedicineBeanList.add(mtmp);
				}	
				MedicineBean[] MedicineBeanArray = tmpmedicineBeanList
						.toArray(new MedicineBean[tmpmedicineBeanList.size()]);
				prescribeBean.setMedicineBeanList(MedicineBeanArray);
				prescribeBeanList.add(prescribeBean);
			}	
			if(m_pd!=null){
				m_pd.dismiss();
			}
			Bundle bundle2 = new Bundle();
			bundle2.putParcelableArrayList("prescribelists", (ArrayList<? extends Parcelable>) prescribeBeanList);
			// Present only when the three-argument constructor got a non-null string.
			if(m_medicinestr!=null){
				bundle2.putString("medicines", m_medicinestr);
			}
			Intent intent = new Intent(m_context,PrescribeActivity.class);
			intent.putExtras(bundle2);
			m_context.startActivity(intent);	

		}catch (Exception e) {
			e.printStackTrace();
			if(m_pd!=null){
				m_pd.dismiss();
			}
			Toast.makeText(m_context, "识别失败!", Toast.LENGTH_SHORT).show();
		}

		// The base Handler.handleMessage does nothing, so both paths end the same way.
		super.handleMessage(msg);
	}
	/**
	 * Returns quantity, unit and ";" joined, or "" when quantity is null or the text "null" in any
	 * case; e.g. "6" and "g" give "6g;".
	 */
	private String assembleG(String quantity,String unit){
		if(quantity!=null&&!(quantity.equalsIgnoreCase("null"))){
			return quantity+unit+";";
		}
		else{
			return "";
		}		
	}
}
