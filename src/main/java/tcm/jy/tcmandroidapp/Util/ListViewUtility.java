/*
 * Sets a ListView's height to the sum of its rows plus the dividers between them, so every row
 * shows without the list scrolling.
 */
package tcm.jy.tcmandroidapp.Util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ListViewUtility {

	// 根据所有行的高度设置ListView的高度
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 同包有ListAdapter类, 这里写全名
		android.widget.ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// 没有行时不减分隔线, 否则高度可能变成负值(-1/-2 有特殊含义)
		if (count > 1) {
			// For example, three rows of 50 px with a 2 px divider give 150 + 2 × 2 = 154.
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}
}
