/*
 * Feeds an ExpandableListView with one group per PrescribeBean from the list given to
 * setPrescribeList, each group holding a single child row that shows all of that prescription's
 * medicines in a grid. Group rows show the name, an expand arrow and a similarity percentage.
 * Tapping the name or a grid cell reads the session key from the loginInfo preferences, runs the
 * Hessian detail request on a new thread and posts the reply to a Handler. PrescribeHandler or
 * MedicineHandler then parses the JSON and starts the matching detail activity with the extracted
 * fields.
 */
package tcm.jy.tcmandroidapp.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hanvon.utils.StringUtil;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tcm.jy.tcmandroidapp.MedicineDetailActivity2;
import tcm.jy.tcmandroidapp.PrescribeDetailActivity;
import tcm.jy.tcmandroidapp.R;
import tcm.jy.tcmandroidapp.Util.LogUtils;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUtil;
import tcm.jy.tcmandroidapp.bean.MedicineBean;
import tcm.jy.tcmandroidapp.bean.PrescribeBean;

/**
 * ExpandableListView的适配器
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
    
    /**
     * Stays null until setPrescribeList is called; getGroupCount and getGroup dereference it
     * directly, so it must be set before the list first asks for groups.
     */
    private List<PrescribeBean> PrescribeList =null;
    /**
     * Shared holder reassigned from the row's tag on every getGroupView and getChildView call, so
     * it only describes the row bound in the current call.
     */
    ViewChild mViewChild;
    private LayoutInflater mInflater;
    Context context;
	private PrescribeHandler m_prescribeHandler;
	private String tag="ExpandableAdapter";
	private String zc=null;
	/**
	 * Recreated on each grid tap before the request thread starts; the thread sends its reply
	 * through whatever handler this field holds when the request finishes.
	 */
	private MedicineHandler m_medicineHandler = null;
	/**
	 * Base that each picture's relativePath and imageName are appended to, forming the picture
	 * address passed to the medicine screen.
	 */
	private String picsrc2 = "http://images.example:10001/";
	
	/**
	 * The same context inflates rows, reads the loginInfo preferences and starts both detail
	 * activities.
	 */
	public ExpandableListViewAdapter(Context context){
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
      
    }
    
    public List<PrescribeBean> getPrescribeList() {
		return PrescribeList;
	}

	public void setPrescribeList(List<PrescribeBean> prescribeList) {
		this.PrescribeList = prescribeList;
	}
    
	/*设置为二维数组*/
    String[][] child ={
            {""},
            {""},
            {""},
            {""}
    };
    @Override
    public Object getChild(int groupPosition, int childPosition) {
    	// Indexes straight into the medicine array; only childPosition 0 is requested here,
    	// because getChildrenCount reports one child whose view is the whole grid.
    	MedicineBean[] MedicineBeanArray = this.PrescribeList.get(groupPosition).getMedicineBeanList();  
    	return MedicineBeanArray[childPosition];
     }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
   
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		 // The grid is looked up once per inflated row and cached as the view's tag, so recycled
		 // rows skip findViewById.
		 if (convertView == null){
	            mViewChild = new ViewChild();
	            
	            convertView = mInflater.inflate(R.layout.channel_expandablelistview_item, null);
	            
	            mViewChild.gridView = (OtherGridView) convertView.findViewById(R.id.channel_item_child_gridView);		

	            convertView.setTag(mViewChild);
	        }
	        else{
	            mViewChild = (ViewChild) convertView.getTag();
	        }
		 	
		 	// Arrays.asList gives a fixed-size list backed by the array, so the grid adapter can
		 	// show and change entries but cannot add or remove them.
		 	MedicineBean[] MedicineBeanArray = this.PrescribeList.get(groupPosition).getMedicineBeanList();  
		 	List<MedicineBean> medicineBeanList = Arrays.asList(MedicineBeanArray);
		 	
		 	// A new grid adapter is built on every bind, recycled rows included, so the grid
		 	// always shows the medicines of the group being bound.
		 	OtherAdapter2 madapter = new OtherAdapter2(context,medicineBeanList);
	        mViewChild.gridView.setAdapter(madapter);
	        
	        setGridViewListener(mViewChild.gridView);
	        // A transparent selector hides the default highlight when a grid cell is pressed.
	        mViewChild.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));        
	        return convertView;
	}
	
	private void setGridViewListener(GridView gridView) {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            	// The medicine comes from the tapped grid's own adapter, so it belongs to the
            	// group that grid was last bound to.
            	MedicineBean medicineChoosen = ((OtherAdapter2)parent.getAdapter()).getItem(position);
            	// With no stored session key the tap does nothing; the key is stored as text and
            	// parsed to a long, so a non-numeric key throws NumberFormatException here on the
            	// UI thread.
            	String sessionkey =context.getSharedPreferences("loginInfo",Activity.MODE_PRIVATE).getString("sessionkey", "");
            	if(StringUtil.isNotEmpty(sessionkey)){
					final long sessionid = Long.parseLong(sessionkey); 
					final int medicineid = medicineChoosen.getId();
					// The handler is created on the tapping thread, the UI thread, so its
					// handleMessage runs there and may show toasts and start activities.
					m_medicineHandler= new MedicineHandler(context);
					//thread starting
					Thread t = new Thread(new Runnable() {					
						@Override
						public void run() {
							Bundle bundle=new Bundle();
							try{
					            String MedicineInfo = HessianUtil.getInstance(context.getClassLoader()).medicineDetail(sessionid, medicineid);          
					            Log.i("MedicineInfo", MedicineInfo);
					            bundle.putString("MedicineInfo", MedicineInfo);
					            Message msg = new Message();
					            msg.setData(bundle);
					            m_medicineHandler.sendMessage(msg);
				        	}catch (Exception e) {					    		
					    		e.printStackTrace();
					    		Log.e("", "错误", e);
					    		// An empty message carries no MedicineInfo, so the handler's parse
					    		// fails and it shows its failure toast instead of opening the
					    		// screen.
					    		m_medicineHandler.sendMessage(new Message());
				        	}	
						}
					});								     				
					t.start();	
				}
            }
        });
    }

    /**
     * Wraps each string in its own map under the key channel_gridview_item, keeping array order;
     * an empty array gives an empty list.
     */
    private ArrayList<HashMap<String, Object>> setGridViewData(String[] data){
        ArrayList<HashMap<String, Object>> gridItem = new ArrayList<HashMap<String,Object>>();
        for(int i = 0 ;i<data.length;i++){
            HashMap<String, Object> hashMap = new HashMap<String,Object>();
            hashMap.put("channel_gridview_item", data[i]);
            gridItem.add(hashMap);
        }
        return gridItem;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
    	// Every group has exactly one child row, which holds the grid of all its medicines, so
    	// expanding a group shows one grid rather than one row per medicine.
    	return 1;
    	
    }

    @Override
    public Object getGroup(int groupPosition) {
    	return this.PrescribeList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
    	return this.PrescribeList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null){
            mViewChild = new ViewChild();            
            convertView = mInflater.inflate(R.layout.channel_expandablelistview, null);                        
            mViewChild.textView = (TextView) convertView.findViewById(R.id.channel_group_name);
            mViewChild.textView2 = (TextView) convertView.findViewById(R.id.channel_group_simility);
            mViewChild.imageView = (ImageView) convertView.findViewById(R.id.channel_imageview_orientation);
            
            convertView.setTag(mViewChild);
        }
        else{
            mViewChild = (ViewChild) convertView.getTag();
        }
        
        // The arrow is set on every bind, because a recycled row may still show the other group's
        // state.
        if(isExpanded){
            mViewChild.imageView.setImageResource(R.drawable.uptb);
        }
        else{
            mViewChild.imageView.setImageResource(R.drawable.downtb);
        }
        
        // Final so the click listener below captures this group's bean rather than whatever the
        // recycled row shows later.
        final PrescribeBean mbean = (PrescribeBean) getGroup(groupPosition);
        mViewChild.textView.setText(mbean.getName());
        // The underline marks the name as clickable.
        mViewChild.textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mViewChild.textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sessionkey =context.getSharedPreferences("loginInfo",Activity.MODE_PRIVATE).getString("sessionkey", "");
				// The same session check as grid taps: nothing happens without a stored key, and a
				// non-numeric key fails in parseLong.
				if(StringUtil.isNotEmpty(sessionkey)){
					m_prescribeHandler= new PrescribeHandler(context);
					final long sessionid = Long.parseLong(sessionkey);
					final int prescribeid = mbean.getId();
					MedicineBean[] MedicineBeanArray = mbean.getMedicineBeanList();
					// zc holds the ingredients of the last clicked group, so each request carries
					// its own copy to PrescribeHandler. Medicines A and B give " A B", with a leading
					// space.
					zc="";
					for(int j=0;j<MedicineBeanArray.length;j++){
						zc+=" "+MedicineBeanArray[j].getName();
					}
					final String groupzc = zc;
					//thread starting
					Thread t = new Thread(new Runnable() {					
						@Override
						public void run() {
							Bundle bundle=new Bundle();
							try{
					            String prescribeInfo = HessianUtil.getInstance(context.getClassLoader()).prescribeDetail(sessionid, prescribeid);          
					            Log.i("prescribeInfo", prescribeInfo);
					            bundle.putString("prescribeInfo", prescribeInfo);
			            bundle.putString("zc", groupzc);
					            Message msg = new Message();
					            msg.setData(bundle);
					            m_prescribeHandler.sendMessage(msg);
				        	}catch (Exception e) {					    		
					    		e.printStackTrace();
					    		Log.e("", "错误", e);
					    		// An empty message carries no prescribeInfo, which ends in
					    		// PrescribeHandler's failure toast.
					    		m_prescribeHandler.sendMessage(new Message());
				        	}	
						}
					});								     				
					t.start();	
				}
			}
		});
        
        // A similarity of exactly zero clears the label, also wiping text left on a recycled row.
        // Other values are formatted as fractions of one with exactly two decimals: the percent
        // format multiplies by 100, so 0.1234 shows 12.34% and 0.5 shows 50.00% in an English
        // locale.
        double xsd = mbean.getDsimilarity();
        if(xsd!=0){
        	//保留小数点后两位
        	NumberFormat nf = NumberFormat.getPercentInstance();
        	nf.setMinimumFractionDigits(2);
    		nf.setRoundingMode(RoundingMode.HALF_UP);
            String percent = nf.format(xsd);
			mViewChild.textView2.setText("相似度:"+percent);
        }else{
			mViewChild.textView2.setText("");
        }
               
        return convertView;
    }
    
    /**
     * Group rows fill imageView and both text views; child rows fill only gridView.
     */
    static class ViewChild{    
        ImageView imageView;
        TextView textView;
        TextView textView2;
        OtherGridView gridView;
    }

    //根据gridView所包含的item的View高度设置gridView的高度
    public void setListViewHeight(OtherGridView gridView) {
        OtherAdapter2 adapter = (OtherAdapter2) gridView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            int len = adapter.getCount();            
            for (int i = 0; i < len; i++) {
                View listItem = adapter.getView(i, null, gridView);
                listItem.measure(0,0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight ;
            gridView.setLayoutParams(params);
        }
    }
    
  //判断gridView所包含的item的View的高度
    public int GetListViewHeight(OtherGridView gridView) {
        OtherAdapter2 adapter = (OtherAdapter2) gridView.getAdapter();   
        if (adapter == null) {
        	return 0;
        }
    
        int totalHeight = 0;
        int len = adapter.getCount();            
        for (int i = 0; i < len; i++) {
            View listItem = adapter.getView(i, null, gridView);
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }
        return  totalHeight;
      
    }
    
    
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Turns a medicine-detail reply into MedicineDetailActivity2, or into a failure toast when the
     * reply is missing or incomplete.
     */
    class MedicineHandler extends Handler{
		private Context m_context;
		public MedicineHandler(){		
		}
		public MedicineHandler(Context context){
			m_context=context;
		}
		public void handleMessage(Message msg){		
			Bundle bundle=msg.getData();
			String analsysInfo =bundle.getString("MedicineInfo");
			LogUtils.i(tag,"MedicineInfo:" + analsysInfo);	
			String name="";
			String xwgj="";
			String gnzz="";
			String yfyl="";
			String zysx="";
			String picloc="";
			ArrayList<String> picarraylist = new ArrayList<String>();
	
			// getString throws when a key is missing. Then, as with no reply, the detail screen
			// does not open and a toast says so.
			try {
					JSONObject mjson = new JSONObject(analsysInfo);
					name = mjson.getString("name");
					xwgj = mjson.getString("weixinggj");
					gnzz = mjson.getString("gongnengzz");
					yfyl = mjson.getString("yongfayl");
					zysx = mjson.getString("zhuyisx");
					picloc = mjson.getString("picture");
					
					// Every picture entry must have relativePath and imageName; an empty
					// pictureJson array gives an empty piclist.
					JSONArray picarray = mjson.getJSONArray("pictureJson");
					for(int i = 0 ;i < picarray.length() ;i++){
						JSONObject jsonObject = (JSONObject) picarray.opt(i);
						String relative = jsonObject.getString("relativePath");
						String imagename = jsonObject.getString("imageName");
						// The three parts are joined with no separator added, so any slash must
						// come from the base or relativePath values.
						String fullname=picsrc2+relative+imagename;			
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
			Intent intent = new Intent(m_context, MedicineDetailActivity2.class);
			intent.putExtras(bundle2);
			// The picture addresses travel as a separate string-list extra named piclist, next to
			// the text fields in the bundle.
			intent.putStringArrayListExtra("piclist", picarraylist);
			m_context.startActivity(intent);	
			super.handleMessage(msg);
		}
	}
    
    /**
     * Turns a prescription-detail reply into PrescribeDetailActivity, carrying the ingredient
     * string that came with the request.
     */
    class PrescribeHandler extends Handler{
		private Context m_context;
		public PrescribeHandler(){		
		}
		public PrescribeHandler(Context context){
			m_context=context;
		}
		/**
		 * Builds the prescription detail screen.
		 */
		public void handleMessage(Message msg){		
			Bundle bundle=msg.getData();
			String analsysInfo =bundle.getString("prescribeInfo");
			LogUtils.i(tag,"prescribeInfo:" + analsysInfo);	
			String name="";
			String cc="";
			String fl="";
			String gy="";
	
			try {
					JSONObject mjson = new JSONObject(analsysInfo);
					name = mjson.getString("name");
					
					// Effect names are joined like zc, each preceded by a space, so effects X and
					// Y give " X Y"; an empty array leaves gy empty.
					JSONArray mjsonArray = mjson.getJSONArray("prescribeEffects");
					for(int i = 0 ;i < mjsonArray.length() ;i++){
						JSONObject jsonObject = (JSONObject) mjsonArray.opt(i);
						gy+=" "+jsonObject.getString("name");
					}
										
					String tmp = mjson.getJSONObject("magezine").getString("name");
					// An empty source name shows a placeholder. Otherwise it is wrapped as "< name
					// >". A missing "magezine" object throws, and the detail screen does not open.
					if(StringUtil.isEmpty(tmp))
					{
						cc ="暂无出处";
					}
					else
					{
						cc = "< "+tmp+" >";
					}
					// A missing prescribeClass throws, so this field is as required as name and
					// the source.
					fl = mjson.getString("prescribeClass");
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(m_context, "获取方剂详情失败!", Toast.LENGTH_SHORT).show();
					return;
				}
		
			Bundle bundle2 = new Bundle();
			bundle2.putString("name", name);
			bundle2.putString("cc", cc);
			bundle2.putString("fl", fl);
			bundle2.putString("gy", gy);
			// zc is copied unchanged from the request message, the ingredient string the click
			// built for this group.
			bundle2.putString("zc", bundle.getString("zc"));
			Intent intent = new Intent(m_context, PrescribeDetailActivity.class);
			intent.putExtras(bundle2);
			m_context.startActivity(intent);			
			super.handleMessage(msg);
		}
	}

}
