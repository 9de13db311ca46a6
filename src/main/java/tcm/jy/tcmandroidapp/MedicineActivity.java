/*
 * Shows recognised medicines in a grid and prescriptions in an expandable list, both read from the
 * launching intent's "lists" and "prescribelists" extras. A tap on a grid cell either toggles that
 * medicine's selected flag (while m_visible is true) or fetches its details on a worker thread and
 * hands the JSON to MedicineHandler, which opens MedicineDetailActivity2. jfsb joins the selected
 * medicine names with commas and sends them, with the stored session key, to the server on a
 * worker thread, passing the answer to AnalsysJFHandler along with the second expandable list and
 * its adapter. The edit label flips m_visible, which the grid click reads to pick its mode.
 */
package tcm.jy.tcmandroidapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hanvon.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tcm.jy.tcmandroidapp.Util.AnalsysJFHandler;
import tcm.jy.tcmandroidapp.Util.ListViewUtility;
import tcm.jy.tcmandroidapp.Util.LogUtils;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUtil;
import tcm.jy.tcmandroidapp.View.CustomExpandableListView;
import tcm.jy.tcmandroidapp.View.ExpandableListViewAdapter;
import tcm.jy.tcmandroidapp.View.OtherAdapter2;
import tcm.jy.tcmandroidapp.View.OtherGridView;
import tcm.jy.tcmandroidapp.bean.MedicineBean;
import tcm.jy.tcmandroidapp.bean.PrescribeBean;

public class MedicineActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private OtherGridView m_gridview = null;
	private OtherAdapter2 m_adapter = null;
	private MedicineHandler m_medicineHandler = null;
	private AnalsysJFHandler m_handler;

	/**
	 * True while the grid is in selection mode; onItemClick then toggles selection instead of
	 * opening details.
	 */
	private boolean m_visible = false;
	/**
	 * Each bean's selected flag (1 selected, 0 not) is set by grid taps and read by jfsb to build
	 * its query.
	 */
	private List<MedicineBean> medicineBeanList = null;

	private CustomExpandableListView mExpandableListView;
	private CustomExpandableListView mExpandableListView2;
	private ExpandableListViewAdapter mExpandableListViewAdapter;
	private ExpandableListViewAdapter mExpandableListViewAdapter2;
	private List<PrescribeBean> PrescribeList = null;
	private Button Btn_jf ;
	private TextView Tv_jf;
	private TextView tv_modify;// 编辑/确定切换
	private static String tag = "Medicine";
	/**
	 * Read once in initData after ListViewUtility has sized the list; the expand listener adds 400
	 * to it and the collapse listener restores it, and it is never changed afterwards.
	 */
	private int m_iheight;// 取Expandablistview的高度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine);

		// initView must run first, because initData sets adapters and listeners on the views it
		// looks up.
		initView();
		initData();

		// 返回
		ImageView tv = (ImageView) findViewById(R.id.back_img);
		Tv_jf = (TextView) findViewById(R.id.more_category_text4);
		tv_modify = (TextView) findViewById(R.id.tv_bj);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("识别结果");
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(this);
		tv_modify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		Btn_jf.setOnClickListener(this);
		tv_modify.setOnClickListener(this);

	}

	/**
	 * 加载界面就进行分析每一个药品
	 */
	@Override
	protected void onStart() {
		// Runs the analysis on every start, including the return from the detail page; with
		// nothing selected it only shows a toast and returns.
		jfsb();
		super.onStart();
	}

	private void initData() {
		// 获取bundle对象
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// The launching intent must supply both parcelable lists under these keys; jfsb iterates
		// medicineBeanList without a null check.
		medicineBeanList = data.getParcelableArrayList("lists");
		PrescribeList = data.getParcelableArrayList("prescribelists");

		m_adapter = new OtherAdapter2(MedicineActivity.this,
				medicineBeanList);
		m_gridview.setAdapter(m_adapter);
		m_gridview.setOnItemClickListener(this);

		mExpandableListViewAdapter = new ExpandableListViewAdapter(
				MedicineActivity.this);

		// The second adapter starts empty; jfsb hands it to AnalsysJFHandler with
		// mExpandableListView2 and clears its list before each new query.
		mExpandableListViewAdapter2 = new ExpandableListViewAdapter(
				MedicineActivity.this);

		mExpandableListViewAdapter.setPrescribeList(PrescribeList);
		mExpandableListView.setAdapter(mExpandableListViewAdapter);
		ListViewUtility.setListViewHeightBasedOnChildren(mExpandableListView);
		// 点击向下展开时调整scrollview的高度
		ViewGroup.LayoutParams params = mExpandableListView.getLayoutParams();
		// For a height of 600, expanding any group sets 1000 and collapsing returns it to 600, no
		// matter how many groups are open.
		m_iheight = params.height;

		mExpandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// 展开时在原高度上增加400像素
						ViewGroup.LayoutParams params = mExpandableListView
								.getLayoutParams();
						params.height = m_iheight + 400;
						mExpandableListView.setLayoutParams(params);
					}
				});
		// 收起时恢复列表原来的高度
		mExpandableListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						ViewGroup.LayoutParams params = mExpandableListView
								.getLayoutParams();
						params.height = m_iheight;
						mExpandableListView.setLayoutParams(params);
					}

				});
		// 一级选项点击不拦截，按默认方式展开
		mExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// Returning false lets the list expand or collapse the group itself, which
						// fires the two listeners above.
						return false;
					}
				});
		// 子项点击只记录位置
		mExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Log.e("tcmdev",
								"ExpandableListView ChildClickListener groupPosition="
										+ groupPosition + "||childPosition="
										+ childPosition);
						// Returning false marks the click as not handled.
						return false;
					}
				});
	}

	private void initView() {
		m_gridview = (OtherGridView) this
				.findViewById(R.id.otherGridView);
		mExpandableListView = (CustomExpandableListView) this
				.findViewById(R.id.expandableListView);
		mExpandableListView2 = (CustomExpandableListView) this
				.findViewById(R.id.expandableListView2);
		Btn_jf = (Button) this.findViewById(R.id.btn_jfsb);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the medicine grid registers this listener, so any other id falls to default.
		switch (parent.getId()) {
		case R.id.otherGridView:
			OtherAdapter2 adapter = (OtherAdapter2) parent.getAdapter();
			MedicineBean medicineChoosen = adapter.getItem(position);
			if (m_visible)// 处于勾选状态
			{
				// 如果已经显示了按钮，则隐藏该按钮
				ImageView icon_view = (ImageView) view
						.findViewById(R.id.icon_delete);
				// The delete icon on the tapped cell holds the toggle state: hidden becomes shown
				// with selected set to 1, and shown becomes hidden with selected set to 0.
				if (icon_view.getVisibility() != View.VISIBLE) {
					icon_view.setVisibility(View.VISIBLE);
					// 设置为是选择状态
					medicineChoosen.setSelected(1);
				} else if (icon_view.getVisibility() == View.VISIBLE) {
					icon_view.setVisibility(View.INVISIBLE);
					medicineChoosen.setSelected(0);
				}
			} else {
				SharedPreferences share = getSharedPreferences("loginInfo",
						Activity.MODE_PRIVATE);// 只有本应用能够使用
				// With no stored key nothing happens; otherwise the key must parse as a long
				// session id.
				String sessionkey = share.getString("sessionkey", "");
				if (StringUtil.isNotEmpty(sessionkey)) {
					final long sessionid = Long.parseLong(sessionkey);
					final int medicineid = medicineChoosen.getId();
					// A new handler is made per tap on the main thread, so its handleMessage runs
					// there while the worker thread only sends messages.
					m_medicineHandler = new MedicineHandler(
							MedicineActivity.this);
					// The network call runs off the main thread. On failure it sends an empty
					// message, so no detail page opens and a toast says so.
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {

							Bundle bundle = new Bundle();
							try {
								String MedicineInfo = HessianUtil
										.getInstance(getClassLoader()).medicineDetail(
												sessionid, medicineid);
								Log.i("MedicineInfo", MedicineInfo);
								bundle.putString("MedicineInfo", MedicineInfo);
								Message msg = new Message();
								msg.setData(bundle);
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
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bj:
			// The first tap enters selection mode and shows the confirm label; the next tap leaves
			// it. Selections already made are kept either way.
			if (!m_visible) {
				Toast.makeText(getApplicationContext(), "请勾选要识别的药剂!",
						Toast.LENGTH_SHORT).show();
				tv_modify.setText(R.string.tv_qd);
				m_visible = true;
			} else {
				m_visible = false;
				tv_modify.setText(R.string.tv_bj);
				Toast.makeText(getApplicationContext(), "选择完毕!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_jfsb:
			// Recomputes the analysis from the current selected flags.
			jfsb();
			break;
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}

	private void SetItemVisible() {
		for (int i = 0; i < m_adapter.getCount(); i++) {
			View v = m_adapter.getView(i, null, null);
			ImageView icon_view = (ImageView) v
					.findViewById(R.id.icon_delete);
			icon_view.setVisibility(View.VISIBLE);
		}
	}

	private void SetItemUnVisible() {
		for (int i = 0; i < m_adapter.getCount(); i++) {
			View v = m_adapter.getView(i, null, null);
			ImageView icon_view = (ImageView) v
					.findViewById(R.id.icon_delete);
			icon_view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 先获取那些选中的药剂名称，然后有“,”分割，然后在进行交忌分析，将其传入服务器中进行分析
	 */
	private void jfsb() {
		// 先清掉原来的数据
		if (mExpandableListViewAdapter2.getPrescribeList() != null
				&& mExpandableListViewAdapter2.getPrescribeList().size() > 0) {
			// Clearing and notifying first leaves the second list empty even when the new query
			// fails or is never sent.
			mExpandableListViewAdapter2.getPrescribeList().clear();
			mExpandableListViewAdapter2.notifyDataSetChanged();
		}
		String str = "";
		// 首先获取那些药剂已经选中的并写入到该链表中
		List<MedicineBean> selectedmedicineBeanList = new ArrayList<MedicineBean>();
		int i;
		for (i = 0; i < medicineBeanList.size(); i++) {
			if (medicineBeanList.get(i).getSelected() == 1) {
				selectedmedicineBeanList.add(medicineBeanList.get(i));
			}
		}
		// 至少选中一个药剂才进行交忌识别
		if (selectedmedicineBeanList.size() < 1) {
			Toast.makeText(getApplicationContext(), "还未选择要识别的药剂名称!",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// 设定要识别的字符串
			for (i = 0; i < selectedmedicineBeanList.size(); i++) {
				MedicineBean mbean = selectedmedicineBeanList.get(i);
				// Selected names A, B and C give "A,B,C"; a single selection gives just its name
				// with no comma.
				if (i == 0) {
					str = mbean.getName();
				} else {
					str = str + "," + mbean.getName();
				}
			}
			LogUtils.d(tag, "str=" + str);
			final String sbstr = str;
			// Built on the main thread for each call and bound to the second list and its adapter,
			// so results are delivered on the UI thread.
			m_handler = new AnalsysJFHandler(MedicineActivity.this,
					mExpandableListView2, mExpandableListViewAdapter2);
			// 进行交忌分析之前在这里查看是否正确登录了，否则不允许查询
			SharedPreferences share = getSharedPreferences("loginInfo",
					Activity.MODE_PRIVATE);// 只有本应用能够使用
			String sessionkey = share.getString("sessionkey", "");

			// Without a stored session key the query is not sent and the second list stays
			// cleared.
			if (StringUtil.isNotEmpty(sessionkey)) {
				final long sessionid = Long.parseLong(sessionkey);
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						try {
							String jfsb = HessianUtil.getInstance(getClassLoader())
									.findCrossPrescribe(sessionid, sbstr);
							Log.d("jfsb", jfsb);
							bundle.putString("analsysjf", jfsb);
							Message msg = new Message();
							msg.setData(bundle);
							m_handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("", "错误", e);
							// On failure an empty message is still sent, so the handler runs even
							// when no result arrived.
							m_handler.sendMessage(new Message());
						}
					}
				});
				t.start();
			}
		}
	}

	// 处理中药详情，跳转到详情页面
	class MedicineHandler extends Handler {
		private Context m_context;

		public MedicineHandler() {
		}

		public MedicineHandler(Context context) {
			this.m_context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// 首先处理返回的字符串，
			String name = "";
			String xwgj = "";
			String gnzz = "";
			String yfyl = "";
			String zysx = "";
			String picloc = "";
			// Absent on the empty failure message, which makes the JSONObject constructor below
			// throw.
			String analsysInfo = msg.getData().getString("MedicineInfo");
			LogUtils.i(tag, "MedicineInfo:" + analsysInfo);
			JSONObject mjson = null;
			try {
				mjson = new JSONObject(analsysInfo);
				// getString throws when a key is absent, so all six keys must be present for the
				// detail page to open.
				name = mjson.getString("name");
				xwgj = mjson.getString("weixinggj");
				gnzz = mjson.getString("gongnengzz");
				yfyl = mjson.getString("yongfayl");
				zysx = mjson.getString("zhuyisx");
				picloc = mjson.getString("picture");
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(m_context, "获取药品详情失败!", Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle bundle2 = new Bundle();
			// 将药品详情发送到下一个Activity中
			bundle2.putString("name", name);
			bundle2.putString("xwgj", xwgj);
			bundle2.putString("gnzz", gnzz);
			bundle2.putString("yfyl", yfyl);
			bundle2.putString("zysx", zysx);
			bundle2.putString("picloc", picloc);
			// MedicineDetailActivity2 reads these six extras back by the same keys.
			Intent intent = new Intent(m_context,
					MedicineDetailActivity2.class);
			intent.putExtras(bundle2);
			// Started through the outer activity; m_context only serves the intent and the toast.
			MedicineActivity.this.startActivity(intent);
			super.handleMessage(msg);
		}
	}
}
