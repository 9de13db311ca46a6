/*
 * Binds an array of FeedbackBean to ListView rows. getView reuses a recycled row or inflates
 * R.layout.listview, fills five TextViews from the item at that position, and stores the holder
 * that groups those views as the row's tag.
 */
package tcm.jy.tcmandroidapp.Util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tcm.jy.tcmandroidapp.R;
import tcm.jy.tcmandroidapp.bean.FeedbackBean;

public class ListAdapter extends ArrayAdapter<FeedbackBean> {
	
	private LayoutInflater mInflater;
	public ListAdapter(Context context, int textViewResourceId,
			FeedbackBean[] obj) {
		super(context, textViewResourceId, obj);
		mInflater=LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {			
		if (convertView == null) {
			// Inflation happens only when the list passes no recycled row; a recycled row keeps
			// its children, so the lookups below resolve either way.
			convertView=mInflater.inflate(R.layout.listview, null);
		} 
		ViewHolder holder = null;
		if (holder == null) {
			holder=new ViewHolder();	
			holder.context=(TextView) convertView.findViewById(R.id.context);
			holder.accuracy=(TextView)convertView.findViewById(R.id.accuracy);
			holder.speed=(TextView)convertView.findViewById(R.id.speed);
			holder.friend=(TextView)convertView.findViewById(R.id.friend);
			holder.time=(TextView)convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FeedbackBean fb=getItem(position);
		holder.context.setText(fb.getContext());
		// Accuracy, speed and friend get fixed Chinese labels, while content and time are shown as
		// the bean returns them.
		holder.accuracy.setText("识别准确性:"+fb.getAccuracy());
		holder.speed.setText("识别速度:"+fb.getSpeed());
		holder.friend.setText("操作方便性:"+fb.getFriend());
		holder.time.setText(fb.getTime());
		return convertView;
	}
	
	private static class ViewHolder{
		TextView context;
		TextView accuracy;
		TextView speed;
		TextView friend;
		TextView time;
	}
}
