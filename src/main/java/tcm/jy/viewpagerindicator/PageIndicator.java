/*
 * Contract for views that follow a ViewPager: once bound with setViewPager, they get its
 * page-change callbacks and accept a separate listener.
 */
package tcm.jy.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);
	void setViewPager(ViewPager view, int initialPosition);
	void setCurrentItem(int item);
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	void notifyDataSetChanged();
}
