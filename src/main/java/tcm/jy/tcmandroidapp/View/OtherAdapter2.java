/*
 * Supplies the cells of a medicine grid from a list of MedicineBean, inflating a fresh cell for
 * each position that shows the underlined medicine name. An icon appears only in delete mode, and
 * only for medicines whose selected flag is 1. addItem and the setRemove/remove pair edit the
 * list. SetDeleteShow, SetDeleteUnShow, addItem, setRemove and remove refresh the grid through
 * notifyDataSetChanged; setVisible and setListDate do not.
 */
package tcm.jy.tcmandroidapp.View;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tcm.jy.tcmandroidapp.R;
import tcm.jy.tcmandroidapp.bean.MedicineBean;

/**
 * 药品网格的适配器
 **/
public class OtherAdapter2 extends BaseAdapter {
	/** 是否可见 */
	boolean isVisible = true;
	/** 是否显示删除按钮 */
	boolean isShowDelete = false;
	/** 要删除的position */
	public int remove_position = -1;
	/**
	 * Reassigned on every getView call, so these only refer to the cell being built in that call.
	 */
	private TextView item_text;
	private ImageView icon_view;

	private Context context;
	public List<MedicineBean> MedicineList;	
	
	public OtherAdapter2(Context context, List<MedicineBean> MedicineList) {
		this.context = context;
		this.MedicineList = MedicineList;
	}

	@Override
	public int getCount() {
		return (MedicineList == null) ? 0 : MedicineList.size();
	}

	@Override
	public MedicineBean getItem(int position) {
		if (MedicineList == null || MedicineList.size() == 0 ){
			return null;
		}
		else{
			return MedicineList.get(position);
		} 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new cell; callers may pass null, as the
		// height measuring does.
		View view = LayoutInflater.from(context).inflate(R.layout.subscribe_category_item2, null);
		item_text = (TextView) view.findViewById(R.id.text_item);
		icon_view = (ImageView) view.findViewById(R.id.icon_delete);
		MedicineBean channel = getItem(position);
		item_text.setText(channel.getName());
		item_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// While shown, the icon marks the selected medicines.
		icon_view.setVisibility(isShowDelete && channel.getSelected() == 1 ? View.VISIBLE : View.INVISIBLE);

		// When not visible, the last cell keeps its slot but shows no text.
		if (!isVisible && (position == MedicineList.size() - 1)) {
			item_text.setText("");
		}
		// The cell marked by setRemove stays in place with blank text until remove takes it out.
		if(remove_position == position){
			item_text.setText("");
		}
		return view;
	}
	
	/** 获取频道列表 */
	public List<MedicineBean> getChannnelLst() {
		return MedicineList;
	}	
	/** 显示删除按钮 */
	public void SetDeleteShow(){
		isShowDelete = true;
		this.notifyDataSetChanged();
	}
	/** 隐藏删除按钮 */
	public void SetDeleteUnShow(){
		isShowDelete = false;
		this.notifyDataSetChanged();
	}
	/** 添加频道列表 */
	public void addItem(MedicineBean channel) {
		MedicineList.add(channel);
		this.notifyDataSetChanged();
	}
	/** 设置删除的position */
	public void setRemove(int position) {
		remove_position = position;
		this.notifyDataSetChanged();
	}
	/** 删除频道列表 */
	public void remove() {
		// Removes by index, so setRemove must come first; with the marker at -1 this throws
		// IndexOutOfBoundsException. The marker is then reset so no cell stays blank.
		MedicineList.remove(remove_position);	
		remove_position = -1;
		this.notifyDataSetChanged();
	}
	/** 设置频道列表 */
	public void setListDate(List<MedicineBean> list) {
		// Swaps the list without notifyDataSetChanged, so the grid shows the new items only on its
		// next refresh.
		MedicineList = list;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

}
