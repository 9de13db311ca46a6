/*
 * Shows the recognised prescriptions from the launching intent in one expandable list. On every
 * start it asks the remote service, through HessianUtil, for prescriptions matching the medicines
 * string, and hands the reply to AnalsysJFHandler along with the second list and its adapter.
 * Tapping a medicine in the grid either fetches that medicine's details on a worker thread and
 * opens MedicineDetailActivity2 through MedicineHandler, or, when m_visible is true, toggles that
 * item's delete mark. Both remote calls need a session key from the loginInfo preferences and are
 * skipped when it is empty.
 */
package tcm.jy.tcmandroidapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hanvon.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tcm.jy.tcmandroidapp.Util.AnalsysJFHandler;
import tcm.jy.tcmandroidapp.Util.ListViewUtility;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUtil;
import tcm.jy.tcmandroidapp.View.CustomExpandableListView;
import tcm.jy.tcmandroidapp.View.ExpandableListViewAdapter;
import tcm.jy.tcmandroidapp.View.OtherAdapter2;
import tcm.jy.tcmandroidapp.bean.MedicineBean;
import tcm.jy.tcmandroidapp.bean.PrescribeBean;

public class PrescribeActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static String tag = "Prescribe";

	/**
	 * The first list shows the prescriptions from the intent; the second is filled by
	 * AnalsysJFHandler with the cross-prescription results.
	 */
	private CustomExpandableListView mExpandableListView,mExpandableListView2;
	private ExpandableListViewAdapter mExpandableListViewAdapter,mExpandableListViewAdapter2;
	
	private List<MedicineBean> medicineBeanList = null;
	private List<PrescribeBean> PrescribeList = null;
	private AnalsysJFHandler m_handler;
	private MedicineHandler m_medicineHandler = null;
	/**
	 * Height of the first list after it is sized to its children, used as the collapsed height.
	 */
	private int m_iheight;
	private String m_medicines;
	private TextView Tv_jf;
	/**
	 * Switches grid taps between opening medicine details (false) and toggling the delete mark
	 * (true).
	 */
	private boolean m_visible = false;
	/**
	 * Base address placed before each picture's relative path and file name.
	 */
	private String picsrc2 = "http://app-server.example:10001/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescribe);

		// initView must run first because initData attaches adapters and listeners to the views it
		// looks up.
		initView();
		initData();
		
		ImageView tv=(ImageView)findViewById(R.id.back_img);
		Tv_jf = (TextView)findViewById(R.id.more_category_text4);
		TextView mTitleTv=(TextView)findViewById(R.id.title_tv);
		mTitleTv.setText("识别结果");
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(this);
		
	}

	@Override
	protected void onStart() {
		// Runs on every start, including the return from the detail screen, so the
		// cross-prescription results are fetched again each time.
		jfsb();
		super.onStart();

	}

	private void initData() {
		Intent intent = getIntent();
		Bundle mBundle = intent.getExtras();
		// The launching intent must carry extras with the "medicines" string and the
		// "prescribelists" list of PrescribeBean.
		m_medicines=mBundle.getString("medicines");
		PrescribeList = mBundle.getParcelableArrayList("prescribelists");  	
		mExpandableListViewAdapter = new ExpandableListViewAdapter(this);
		mExpandableListViewAdapter2 = new ExpandableListViewAdapter(this);
										
		mExpandableListViewAdapter.setPrescribeList(PrescribeList);
		mExpandableListView.setAdapter(mExpandableListViewAdapter);
	
		// Group 0 is expanded only when there is at least one prescription group.
		if(PrescribeList.size()>0){
			mExpandableListView.expandGroup(0);		
		}
	
		// The measured height is saved before the expand and collapse listeners are attached,
		// since both compute from it.
		ListViewUtility.setListViewHeightBasedOnChildren(mExpandableListView);
		ViewGroup.LayoutParams params = mExpandableListView.getLayoutParams();
		m_iheight = params.height;
		mExpandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						ViewGroup.LayoutParams params = mExpandableListView.getLayoutParams();
						// An expanded group adds a fixed 400 pixels whatever its child count;
						// collapsing restores the saved height.
						params.height = m_iheight+400;
						mExpandableListView.setLayoutParams(params);
					}
				});

		mExpandableListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						ViewGroup.LayoutParams params = mExpandableListView.getLayoutParams();						
						params.height = m_iheight;
						mExpandableListView.setLayoutParams(params);
					}
				});

		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Returning false lets the list do its default expand or collapse.
				return false;
			}
		});

		mExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Log.e("listdebug",
								"ExpandableListView ChildClickListener groupPosition="
										+ groupPosition + "||childPosition="
										+ childPosition);
						
						// Returning false leaves the click to the list's default handling; this
						// listener only logs the positions.
						return false;
					}
				});

	}
	
	private void initView() {
		mExpandableListView = (CustomExpandableListView) findViewById(R.id.expandableListView);
		mExpandableListView2 = (CustomExpandableListView) findViewById(R.id.expandableListView2);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch(parent.getId())
		{
		case R.id.otherGridView:
			// The chosen bean comes from the grid's OtherAdapter2 at the tapped position.
			MedicineBean medicineChoosen = ((OtherAdapter2) parent.getAdapter()).getItem(position);
			if(m_visible == false){
				SharedPreferences sharedPreferences = getSharedPreferences("loginInfo",Context.MODE_PRIVATE); 
				String sessionkey = sharedPreferences.getString("sessionkey",""); 			
				
				if(StringUtil.isNotEmpty(sessionkey))
				{
					// The session key is stored as a string and parsed into the long id the
					// service call takes.
					final long sessionid = Long.parseLong(sessionkey);
					final int medicineid = medicineChoosen.getId();
					// A new handler is made for each tap and assigned before the worker thread
					// that sends to it starts.
					m_medicineHandler = new MedicineHandler(PrescribeActivity.this);
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {							
							Bundle bundle = new Bundle();
							try {

								String MedicineInfo = HessianUtil.getInstance(getClassLoader()).medicineDetail(sessionid,medicineid);
							    Log.i("MedicineInfo", MedicineInfo);
								bundle.putString("MedicineInfo", MedicineInfo);

								Message msg = new Message();
								msg.setData(bundle);

								// The reply travels in the message data under "MedicineInfo"; when
								// the call fails, an empty message is sent so the handler still
								// runs.
								m_medicineHandler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
								Log.e("", "错误", e);
								m_medicineHandler.sendMessage(new Message());
							}
						}
					});
					t.start();
				}								
			}else{
				ImageView icon_view = (ImageView)view.findViewById(R.id.icon_delete);
				// Each tap flips the item's delete icon and records the state on the bean as 1
				// when marked and 0 when unmarked.
				if(icon_view.getVisibility() != View.VISIBLE)
				{
					icon_view.setVisibility(View.VISIBLE);
					medicineChoosen.setSelected(1);
				}else if(icon_view.getVisibility() == View.VISIBLE)
				{
					icon_view.setVisibility(View.INVISIBLE);
					medicineChoosen.setSelected(0);
				}
			}			
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_jfsb:
			jfsb();	
			break;
		case R.id.back_img:
			finish();
			break;
		}
	}
	
	/**
	 * Clears any earlier results from the second adapter and creates a new AnalsysJFHandler bound
	 * to the second list. When a session key exists, it calls findCrossPrescribe with the
	 * medicines string on a worker thread and posts the reply under "analsysjf", or an empty
	 * message on failure.
	 */
	private void jfsb()
	{	
		if(mExpandableListViewAdapter2.getPrescribeList()!=null&&mExpandableListViewAdapter2.getPrescribeList().size()>0)
		{
			mExpandableListViewAdapter2.getPrescribeList().clear();
			mExpandableListViewAdapter2.notifyDataSetChanged();
		}
	   	// Copied into a final local so the worker thread can capture it.
	   	final String sbstr=m_medicines;
	 	//get AnalsysJFHandler instance
    	m_handler = new AnalsysJFHandler(PrescribeActivity.this, mExpandableListView2, mExpandableListViewAdapter2);
		SharedPreferences sharedPreferences = getSharedPreferences("loginInfo",Context.MODE_PRIVATE); 
		String sessionkey = sharedPreferences.getString("sessionkey",""); 
			
		if(StringUtil.isNotEmpty(sessionkey))
		{
			final long sessionid = Long.parseLong(sessionkey); 
			Thread t=new Thread(new Runnable() {
							        
				@Override
				public void run() {					
					Bundle bundle = new Bundle();
					try {								
						String jfsb = HessianUtil.getInstance(getClassLoader()).findCrossPrescribe(sessionid,sbstr);							
						Log.d("jfsb", jfsb);
						bundle.putString("analsysjf", jfsb);
							
						Message msg = new Message();
						msg.setData(bundle);
										
						m_handler.sendMessage(msg);
									
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("", "错误", e);
						m_handler.sendMessage(new Message());
					}
				}
			});
			t.start();			    	
		}	
			
	}
	
	/**
	 * Built in onItemClick on the main thread, so it runs there and may show toasts and start
	 * activities; m_context comes from the one-argument constructor.
	 */
	class MedicineHandler extends Handler {
		private Context m_context;
		public MedicineHandler() {
		}

		public MedicineHandler(Context context) {
			m_context = context;
		}

		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();

			String analsysInfo = bundle.getString("MedicineInfo");
			
			String name = "";
			String xwgj = "";
			String gnzz = "";
			String yfyl = "";
			String zysx = "";
			String picloc = "";
			ArrayList<String> picarraylist = new ArrayList<String>();
			
			try {
				// On a JSON error, or no reply, the detail screen does not open and a toast says so.
				JSONObject mjson = new JSONObject(analsysInfo);
				
				// Each getString throws if its key is missing, so any absent field sends control
				// to the catch, and the detail screen does not open.
				name = mjson.getString("name");
				xwgj = mjson.getString("weixinggj");
				gnzz = mjson.getString("gongnengzz");
				yfyl = mjson.getString("yongfayl");
				zysx = mjson.getString("zhuyisx");
				picloc = mjson.getString("picture");
				JSONArray picarray = mjson.getJSONArray("pictureJson");
				for(int i=0;i<picarray.length();i++)
			    {
			    	// An element that is not a JSON object fails the cast and also lands in the
			    	// catch.
			    	JSONObject jsonObject = (JSONObject) picarray.opt(i);
			    	String relative = jsonObject.getString("relativePath");
			    	String imagename = jsonObject.getString("imageName");
					// No separator is added, so relativePath "img/" with imageName "a.jpg" gives
					// picsrc2 + "img/a.jpg".
					String fullname = picsrc2+relative+imagename;
					picarraylist.add(fullname);
			    }
								
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(m_context, "获取药品详情失败!", Toast.LENGTH_SHORT).show();
				return;
			}		
			Bundle bundle2 = new Bundle();
			bundle2.putString("name", name);
			bundle2.putString("xwgj", xwgj);
			bundle2.putString("gnzz", gnzz);
			bundle2.putString("yfyl", yfyl);
			bundle2.putString("zysx", zysx);
			bundle2.putString("picloc", picloc);
			Intent intent = new Intent(m_context,MedicineDetailActivity2.class);			
			intent.putExtras(bundle2);
			// The picture URLs go in a separate string-list extra, "piclist", beside the text
			// fields in bundle2.
			intent.putStringArrayListExtra("piclist", picarraylist);
			startActivity(intent);
	
			super.handleMessage(msg);
		}
	}

}
