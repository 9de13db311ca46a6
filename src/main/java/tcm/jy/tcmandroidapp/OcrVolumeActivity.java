/*
 * Takes prescription text, either from the launching intent or typed by the user, and sends it to
 * a remote analysis service on a background thread. The user can then pick recognized medicines
 * for a second, word-based analysis, or open one medicine's detail page. Each remote call reads
 * the session key saved in the "loginInfo" preferences and runs off the UI thread. It returns its
 * JSON string in a Message bundle to a Handler, which updates the UI or starts the next activity.
 * The m_visible flag, flipped by the edit button, decides whether a grid tap toggles selection or
 * fetches details. A failed call sends a Message with no data instead.
 */
package tcm.jy.tcmandroidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hanvon.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tcm.jy.tcmandroidapp.Util.AnalsysMedicineHandler;
import tcm.jy.tcmandroidapp.Util.AnalsysPrescribeHandler;
import tcm.jy.tcmandroidapp.Util.LogUtils;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUserUtil;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUtil;
import tcm.jy.tcmandroidapp.View.OtherAdapter2;
import tcm.jy.tcmandroidapp.View.OtherGridView;
import tcm.jy.tcmandroidapp.bean.MedicineBean;

public class OcrVolumeActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Button mIndentifyBtn;
	private Button mIndentifyBtnFJSB;
	private AnalsysPrescribeHandler m_handler;
	private AnalsysMedicineHandler m_medicineAnalsysHandler;
	/**
	 * Recreated on each detail tap; it receives the medicineDetail JSON and opens the detail
	 * screen.
	 */
	private MedicineHandler m_medicineHandler = null;
	private List<MedicineBean> medicineBeanList = null;
	private ProgressDialog pd;
	private EditText m_edittext;
	private String title;
	private int iconId;
	private OtherGridView m_gridview = null;
	private OtherAdapter2 m_adapter= null;
	/**
	 * True means a grid tap toggles an item's selection mark; false means a tap requests that
	 * medicine's details. Starts true, so taps select until the edit button is pressed.
	 */
	private boolean m_visible = true;
	/**
	 * Joined with each picture's relativePath and imageName in MedicineHandler to build full image
	 * URLs.
	 */
	private String picsrc2 = "http://images.example:10001/";//药品图片地址的前缀
	/**
	 * Preferences and session key are re-read before every remote call, so a key refreshed by a
	 * re-login is picked up by the next request.
	 */
	SharedPreferences m_sharedpreferences = null;
	String sessionkey = null;
	private TextView mTitleTv;
	private Button tv_modify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ocr_volume);
		mTitleTv=(TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("识别");
		initView();
		// Must run after initView, because it writes into m_edittext and may start analysis at
		// once.
		IndentifyAfterCreate();
	}

	private void IndentifyAfterCreate()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null)
		{
			String context = bundle.getString("flag");
			// A "flag" of "1" (any case) opens the screen with an empty box; any other value is
			// treated as the text to recognize, and analysis starts immediately.
			if(!context.equalsIgnoreCase("1"))
			{
				m_edittext.setText(context);
				Btn_indentify();
			}
			else
			{
				m_edittext.setText("");
			}
		}
	}
	private void initView()
	{
		mIndentifyBtn = (Button)findViewById(R.id.indentify);
		mIndentifyBtnFJSB = (Button) findViewById(R.id.btn_fjsb);
		mIndentifyBtn.setOnClickListener(this);
		mIndentifyBtnFJSB.setOnClickListener(this);
		m_edittext = (EditText)findViewById(R.id.indentifyET);
		tv_modify = (Button)findViewById(R.id.tv_bj);
		// Disabled at start; it is handed to AnalsysMedicineHandler together with the grid and
		// adapter when analysis runs.
		tv_modify.setEnabled(false);
		m_gridview = (OtherGridView)findViewById(R.id.otherGridView);
	    // The adapter starts empty and is not attached to the grid here; it is passed to
	    // AnalsysMedicineHandler in Btn_indentify, and its MedicineList drives the re-analysis
	    // selection.
	    m_adapter = new OtherAdapter2(this, new ArrayList<MedicineBean>());
		m_gridview.setOnItemClickListener(this);
		tv_modify.setOnClickListener(this);
		ImageView tv=(ImageView)findViewById(R.id.back_img);
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(this);
	}

	/**
	 * Checks login and input, then analyzes the edit box text on a worker thread; the reply string
	 * reaches a new AnalsysMedicineHandler under the key "analsysmedicine".
	 */
	private void Btn_indentify()
	{
		m_sharedpreferences = getSharedPreferences("loginInfo",MODE_PRIVATE);
		sessionkey = m_sharedpreferences.getString("sessionkey", "");
		// With no stored session key only a login prompt appears; confirming opens LoginActivity
		// and nothing is analyzed.
		if(StringUtil.isEmpty(sessionkey))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(OcrVolumeActivity.this);
			builder.setMessage("请先登陆!");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(OcrVolumeActivity.this, LoginActivity.class);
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
		}
		else
		{
			if(StringUtil.isNotEmpty(sessionkey))
			{
				if(StringUtil.isEmpty(m_edittext.getText().toString()))
				{
					Toast.makeText(OcrVolumeActivity.this,"当前识别内容为空,请重新输入!",Toast.LENGTH_SHORT).show();
				}
				else
				{
					pd = ProgressDialog.show(OcrVolumeActivity.this, "", "正在识别请稍候......");
					pd.setCancelable(true);
					// A new handler per request carries this request's progress dialog and the
					// views to update.
					m_medicineAnalsysHandler = new AnalsysMedicineHandler(OcrVolumeActivity.this,pd,m_gridview,m_adapter,mIndentifyBtnFJSB,tv_modify);
					// Parsed on the UI thread and made final so the worker Runnable can capture
					// it.
					final long sessionid = Long.parseLong(sessionkey);
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							String analsystext = m_edittext.getText().toString();
							Bundle bundle = new Bundle();
							try
							{
								String analsysInfo = HessianUtil.getInstance(getClassLoader()).analyze(sessionid,analsystext);
								JSONObject  mjson = new JSONObject(analsysInfo);
								// 返回result时会话失效,重新登录后再识别
								if(mjson.has("result"))
								{
									// Re-login needs the stored loginName and pwd; if either is
									// missing, the worker shows a toast and closes the dialog on
									// the UI thread, then returns without sending any message.
									String loginName = m_sharedpreferences.getString("loginName", "");
									String pwd = m_sharedpreferences.getString("pwd", "");
									if(StringUtil.isEmpty(loginName)||StringUtil.isEmpty(pwd))
									{
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(OcrVolumeActivity.this,"用户信息有误,请重新登陆",Toast.LENGTH_SHORT).show();
												pd.dismiss();
											}
										});
										return;
									}
									// The sessionKey from the login reply's data object replaces
									// the stored key, and analysis is retried once with it; the
									// retry's output is forwarded whatever it contains.
									String userInfo = HessianUserUtil.getInstance(getClassLoader()).login(loginName, pwd);
									JSONObject mjson2 = new JSONObject(userInfo);
									JSONObject data = mjson2.getJSONObject("data");
									String sessionkey = data.getString("sessionKey");
									SharedPreferences.Editor editor = m_sharedpreferences.edit();
									editor.putString("sessionkey", sessionkey);
									editor.commit();
									long sessionid = Long.parseLong(sessionkey);
									analsysInfo =  HessianUtil.getInstance(getClassLoader()).analyze(sessionid,analsystext);
								}
								
								bundle.putString("analsysmedicine", analsysInfo);
								Message msg = new Message();
								msg.setData(bundle);
								m_medicineAnalsysHandler.sendMessage(msg);
							}
							catch(Exception e)
							{
								// Any failure here, such as bad JSON or a non-numeric key, sends
								// an empty Message, so the handler finds no "analsysmedicine"
								// string.
								e.printStackTrace();
								Log.e("", "错误", e);
								m_medicineAnalsysHandler.sendMessage(new Message());
							}
						}
					});
					t.start();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.tv_bj:
			{
				// Pressing edit while selection is off turns it on and shows delete marks;
				// pressing it again turns selection off and hides them.
				if(!m_visible)
				{
					Toast.makeText(OcrVolumeActivity.this,"请勾选要识别的药剂!",Toast.LENGTH_SHORT).show();
					m_visible = true;
					m_adapter.SetDeleteShow();
				}
				else 
				{
					m_visible = false;
					Toast.makeText(OcrVolumeActivity.this,"选择完毕!",Toast.LENGTH_SHORT).show();
					m_adapter.SetDeleteUnShow();
				}
				break;
			}
			case R.id.indentify:
			{
				Btn_indentify();
				break;
			}
			case R.id.btn_fjsb:
			{
				// Same login check as Btn_indentify, then the names of the selected grid items are
				// sent for word-based analysis.
				m_sharedpreferences = getSharedPreferences("loginInfo",MODE_PRIVATE);
				sessionkey = m_sharedpreferences.getString("sessionkey", "");
				if(StringUtil.isEmpty(sessionkey))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(OcrVolumeActivity.this);
					builder.setMessage("请先登陆!");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(OcrVolumeActivity.this, LoginActivity.class);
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
				}
				else
				{
					if(StringUtil.isNotEmpty(sessionkey))
					{
						String str = "";
						if(StringUtil.isEmpty(m_edittext.getText().toString()))
						{
							Toast.makeText(OcrVolumeActivity.this,"当前识别内容为空,请重新输入!",Toast.LENGTH_SHORT).show();
						}
						else
						{
							//搜索选中的药品
							if(m_adapter.MedicineList.size() > 0)
							{
								// Reached only when the adapter holds items; with an empty list
								// the click does nothing, without a toast.
								List<MedicineBean> selectedmedicineBeanList = new ArrayList<MedicineBean>();
								for(int i = 0; i < m_adapter.MedicineList.size();i++)
								{
									if(m_adapter.MedicineList.get(i).getSelected() == 1)
									{
										selectedmedicineBeanList.add(m_adapter.MedicineList.get(i));
									}
								}
								if(selectedmedicineBeanList.size() < 1)
								{
									Toast.makeText(OcrVolumeActivity.this, "还未选择要识别的药剂名称!", Toast.LENGTH_SHORT).show();
									// This break leaves the switch, so no dialog or request is
									// started.
									break;
								}
								else
								{
									// Names are joined with commas in list order; for example,
									// selected items A and B give "A,B".
									for(int i= 0; i < selectedmedicineBeanList.size();i++)
									{
										MedicineBean mbean = selectedmedicineBeanList.get(i);
										if(i ==0)
										{
											str = mbean.getName();
										}
										else
										{
											str = str + "," + mbean.getName();
										}
									}
									LogUtils.d("identifyfragment", "str="+str);
								}
								pd = ProgressDialog.show(OcrVolumeActivity.this, "", "正在识别请稍候......");
								pd.setCancelable(true);
								// The joined names go to the handler as well; the reply arrives
								// under the key "prescribleanalsys".
								m_handler = new AnalsysPrescribeHandler(OcrVolumeActivity.this, pd,str);
								final long sessionid = Long.parseLong(sessionkey);
								final String medicinestr = str;
								Thread t = new Thread(new Runnable() {
									@Override
									public void run() {
										Bundle bundle = new Bundle();
										try
										{
				                            String analsysInfo =  HessianUtil.getInstance(getClassLoader()).analyzeByWords(sessionid,medicinestr);
											bundle.putString("prescribleanalsys", analsysInfo);
											Message msg = new Message();
											msg.setData(bundle);
											m_handler.sendMessage(msg);
										}
										catch(Exception e)
										{
											e.printStackTrace();
											Log.e("", "错误", e);
											m_handler.sendMessage(new Message());
										}
									}
								});
								t.start();
							}
						}
					}
				}
				break;
			}
			case R.id.back_img:
				finish();
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		switch(parent.getId())
		{
			case R.id.otherGridView:
			{
				OtherAdapter2 gridadapter = (OtherAdapter2) parent.getAdapter();
				final MedicineBean medicineChoosen = gridadapter.getItem(position);
		
				// With selection off, this empty branch falls through to the detail request below;
				// with it on, the tap only toggles the mark and the bean's selected flag, then
				// breaks.
				if(!m_visible)
				{
					
				}
				else
				{
					ImageView icon_view = (ImageView) view.findViewById(R.id.icon_delete);
					// The item view's icon_delete visibility decides the toggle: an invisible or
					// gone icon selects the item (1), a visible one deselects it (0).
					if(icon_view.getVisibility()!= View.VISIBLE)
					{
						icon_view.setVisibility(View.VISIBLE);
						medicineChoosen.setSelected(1);
					}
					else if(icon_view.getVisibility() ==View.VISIBLE)
					{
						icon_view.setVisibility(View.INVISIBLE);
						medicineChoosen.setSelected(0);
					}
					break;
				}
				m_sharedpreferences = getSharedPreferences("loginInfo",MODE_PRIVATE);
				sessionkey = m_sharedpreferences.getString("sessionkey", "");
				// Without a stored session key the tap does nothing.
				if(StringUtil.isNotEmpty(sessionkey))
				{
					final long sessionid = Long.parseLong(sessionkey);
					final int medicineid = medicineChoosen.getId();
					// Built on the UI thread with the default Handler constructor, so
					// handleMessage runs on the main looper and may start activities.
					m_medicineHandler = new MedicineHandler(this);
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							Bundle bundle = new Bundle();
							try
							{
								String MedicineInfo = HessianUtil.getInstance(getClassLoader()).medicineDetail(sessionid,medicineid);
								Log.i("MedicineInfo", MedicineInfo);
								bundle.putString("MedicineInfo", MedicineInfo);
								Message msg = new Message();
								msg.setData(bundle);
								m_medicineHandler.sendMessage(msg);
							}
							catch(Exception e)
							{
								e.printStackTrace();
								Log.e("", "错误", e);
								m_medicineHandler.sendMessage(new Message());
							}
						}
					});
					t.start();
				}
				break;
			}
			default:
			break;
		}
	}
	
	class MedicineHandler extends Handler{
		private Context m_context;
		public MedicineHandler()
		{
			
		}
		
		public MedicineHandler(Context context)
		{
			m_context = context;
		}
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// For a failed request the bundle has no "MedicineInfo", so parsing throws and the
			// catch below shows the toast.
			String analsysInfo = bundle.getString("MedicineInfo");
			String name = "";
			String xwgj = "";
			String gnzz = "";
			String yfyl = "";
			String zysx = "";
			String picloc = "";
			ArrayList<String> picarraylist = new ArrayList<String>();
			try {
				JSONObject mjson = new JSONObject(analsysInfo);
				name = mjson.getString("name");
				xwgj = mjson.getString("weixinggj");
				gnzz = mjson.getString("gongnengzz");
				yfyl = mjson.getString("yongfayl");
				zysx = mjson.getString("zhuyisx");
				picloc = mjson.getString("picture");
				// Each pictureJson entry becomes picsrc2 + relativePath + imageName; for example,
				// "a/" and "b.jpg" give the prefix followed by "a/b.jpg".
				JSONArray picarray = mjson.getJSONArray("pictureJson");
				for(int i = 0 ; i < picarray.length() ; i++ )
				{
					JSONObject jsonObject = (JSONObject) picarray.opt(i);
					String relative = jsonObject.getString("relativePath");
					String imagename = jsonObject.getString("imageName");
					String fullname = picsrc2 + relative + imagename;
					picarraylist.add(fullname);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				// Any missing key or bad entry aborts with this toast, and no detail screen opens.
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
			// The detail screen receives six strings under short keys plus the image URL list
			// under "piclist".
			Intent intent = new Intent(m_context,MedicineDetailActivity2.class);
			intent.putExtras(bundle2);
			intent.putStringArrayListExtra("piclist", picarraylist);
			startActivity(intent);
			super.handleMessage(msg);
		}
	}
	
}
