/*
 * Turns the JSON reply of a recognition request into two lists and hands them to the next screen.
 * handleMessage reads the reply text from the message's bundle. It builds MedicineBean entries
 * from "mas", marked selected and numbered by position, and PrescribeBean entries from
 * "prescribes", each with its own MedicineBean array. It then closes the optional progress dialog
 * and starts MedicineActivity with both lists. A Handler made without a Looper binds to the looper
 * of the thread that constructs it, so that thread is where the toasts and the activity start
 * happen.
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

import tcm.jy.tcmandroidapp.MedicineActivity;
import tcm.jy.tcmandroidapp.bean.MedicineBean;
import tcm.jy.tcmandroidapp.bean.PrescribeBean;

/**
 * 识别的处理handler
 */
@SuppressLint("HandlerLeak")
public class AnalsysHandler extends Handler {
	private static String tag = "Analsys";
	private ProgressDialog m_pd = null;
	private Context m_context;	
	/**
	 * Both lists are replaced on every message; medicineBeanList stays null until a reply gets
	 * past its "mas" array.
	 */
	private List<MedicineBean> medicineBeanList = null;
	private List<PrescribeBean> prescribeBeanList = null;
	public AnalsysHandler(){
		
	}
	public AnalsysHandler(Context context){
		this.m_context = context;
	}
	/**
	 * Only this constructor sets the dialog; with the other two, m_pd stays null and each
	 * dismissal is skipped.
	 */
	public AnalsysHandler(Context context,ProgressDialog pd){
		this.m_context = context;
		m_pd = pd;
	}
	/**
	 * Parses the "analsys" reply into recognised medicines and matched prescriptions, then opens
	 * MedicineActivity with both. A reply that does not parse, or none, starts no activity: the
	 * dialog closes and a toast says so.
	 */
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String analsysInfo = bundle.getString("analsys");
		LogUtils.i(tag, "analsys:"+analsysInfo);
		JSONObject mjson;
		try {

			mjson = new JSONObject(analsysInfo);
			JSONArray mjsonArray = mjson.getJSONArray("mas");
			medicineBeanList = new ArrayList<MedicineBean>();
			for (int i = 0; i < mjsonArray.length(); i++) {
				// An element that is not a JSON object fails this cast with ClassCastException,
				// which the catch below handles like a parse error.
				JSONObject jsonObject = (JSONObject) mjsonArray.opt(i);
				String name = jsonObject.getString("name");
				String id = jsonObject.getString("medicineId");	
				MedicineBean tmp = new MedicineBean();
				tmp.setName(name);
				tmp.setId(Integer.parseInt(id));
				// orderId is the index in "mas", and every recognised medicine starts selected
				// (1), while prescription members below start at 0.
				tmp.setOrderId(i);
				tmp.setSelected(1);
				medicineBeanList.add(tmp);
				LogUtils.i(tag, "the name:" + name + " id: "
						+ id);
			}			
			JSONArray pre = mjson.getJSONArray("prescribes");
			prescribeBeanList = new ArrayList<PrescribeBean>();
			for (int i = 0; i < pre.length(); i++) {
				PrescribeBean prescribeBean = new PrescribeBean();
			    JSONObject jsonObject = (JSONObject) pre.opt(i);			
			    String prename = jsonObject.getString("name");
				String id = jsonObject.getString("id");	
				String src = jsonObject.getString("similarity");
				double dsimilarity = Double.parseDouble(src);
				prescribeBean.setName(prename);
				prescribeBean.setId(Integer.parseInt(id));
				prescribeBean.setDsimilarity(dsimilarity);				
				JSONArray tmpArray = jsonObject.getJSONArray("prescribeMedicines");	
				List<MedicineBean> tmpmedicineBeanList =  new ArrayList<MedicineBean>();
				for(int j = 0; j < tmpArray.length(); j++){
					MedicineBean mtmp = new MedicineBean();
					JSONObject tmpObject = (JSONObject) tmpArray.opt(j);
					LogUtils.i(tag, "the tmpObject:" + tmpObject.toString());
					String dosagestr = tmpObject.getString("dosage");
					String name = tmpObject.getString("name");
					// The display name joins name, dosage and a fixed gram suffix: name "X" with
					// dosage "9" gives "X9g;".
					String newName = name+dosagestr+"g;";
					// 77 is the fallback id when no alias is given
					String strid = "77";
					// When the alias is neither empty nor the text "null" (any case), it is parsed
					// as a JSON object whose medicineId replaces the fallback, so an alias without
					// medicineId fails the whole reply.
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
					// A non-numeric id throws NumberFormatException, which fails the reply like a
					// JSONException.
					mtmp.setId(Integer.parseInt(strid));
					mtmp.setOrderId(j);
					mtmp.setSelected(0);
					tmpmedicineBeanList.add(mtmp);
				}	
				// The members keep their reply order in the array, which is sized from the list.
				MedicineBean[] MedicineBeanArray = tmpmedicineBeanList
						.toArray(new MedicineBean[tmpmedicineBeanList.size()]);
				prescribeBean.setMedicineBeanList(MedicineBeanArray);
				prescribeBeanList.add(prescribeBean);
			}
			// The dialog is dismissed before the activity starts, and the catch dismisses it too,
			// so both paths close it.
			if(m_pd!=null){
				m_pd.dismiss();
			}
			Bundle bundle2 = new Bundle();
			// Both lists were created as ArrayList above, so the cast to ArrayList holds; they
			// travel under the keys "lists" and "prescribelists".
			bundle2.putParcelableArrayList("lists", (ArrayList<? extends Parcelable>) medicineBeanList);
			bundle2.putParcelableArrayList("prescribelists", (ArrayList<? extends Parcelable>) prescribeBeanList);
			Intent intent = new Intent(m_context,MedicineActivity.class);
			intent.putExtras(bundle2);
			m_context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			if(m_pd!=null){
				m_pd.dismiss();
			}
			Toast.makeText(m_context, "识别失败!", Toast.LENGTH_SHORT).show();
		}

		// Runs after either path; the base Handler.handleMessage does nothing.
		super.handleMessage(msg);
	}
}
