/*
 * Base for page fragments; each subclass supplies a title and an icon resource id.
 */
package tcm.jy.tcmandroidapp;

import android.app.Fragment;

/**
 * 页面Fragment的基类: 标题和图标
 */
public abstract class BaseFragment extends Fragment {

	public abstract String getTitle();

	public abstract void setTitle(String title);

	public abstract int getIconId();

	public abstract void setIconId(int iconId);
}
