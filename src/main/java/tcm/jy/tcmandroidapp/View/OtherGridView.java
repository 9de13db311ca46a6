/*
 * A GridView that sizes itself to the height of all its rows, so it can sit inside a scrolling
 * parent.
 */
package tcm.jy.tcmandroidapp.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView, 显示全部行
 */
public class OtherGridView extends GridView {

	public OtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限制, 所有行都测量出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Only the height spec is replaced; the parent's width spec is kept.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
