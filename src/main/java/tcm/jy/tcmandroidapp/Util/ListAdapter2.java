/*
 * Binds search records to rows of the shared listview layout, showing each record's content and
 * date and hiding the three rating views that the layout also holds. Rows are recycled: the
 * ViewHolder is built only when a row is first inflated and is reused through the row's tag
 * afterwards.
 */
package tcm.jy.tcmandroidapp.Util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import tcm.jy.tcmandroidapp.R;
import tcm.jy.tcmandroidapp.bean.RecordBean;

/**
 * 搜索记录列表的适配器: 显示内容和日期
 */
public class ListAdapter2 extends ArrayAdapter<RecordBean> {
	
	private LayoutInflater mInflater;
	// objects 就是列表的数据, remove() 直接从中删除
	public ListAdapter2(Context context, int textViewResourceId,
			List<RecordBean> objects) {
		super(context, textViewResourceId, objects);
		mInflater=LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false applies the layout's own layout params
			// without adding the row to the list.
			convertView=mInflater.inflate(R.layout.listview, parent, false);
			holder=new ViewHolder();	
			holder.context=(TextView) convertView.findViewById(R.id.context);
			holder.time=(TextView)convertView.findViewById(R.id.time);
			// 记录没有评价, 隐藏这三项
			convertView.findViewById(R.id.accuracy).setVisibility(View.GONE);
			convertView.findViewById(R.id.speed).setVisibility(View.GONE);
			convertView.findViewById(R.id.friend).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecordBean rb=getItem(position);
		holder.context.setText(rb.getContext());
		holder.time.setText(rb.getTime());
		return convertView;
	}
	
	private static class ViewHolder{
		TextView context;
		TextView time;
	}
}
