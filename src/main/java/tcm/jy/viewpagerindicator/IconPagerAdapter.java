/*
 * Contract for adapters that supply an icon resource id for each page index.
 */
package tcm.jy.viewpagerindicator;

public interface IconPagerAdapter {
	int getIconResId(int index);
	int getCount();
}
