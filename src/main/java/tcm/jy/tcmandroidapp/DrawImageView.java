/*
 * Draws a three-by-three grid over the image: two horizontal and two vertical semi-transparent
 * white lines. The spacing is taken from the whole display's size, not from the view's own bounds.
 * It also logs how long each draw takes.
 */
package tcm.jy.tcmandroidapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

public class DrawImageView extends ImageView{
	private static final String tag = "photo";
	Paint paint = new Paint();
	public DrawImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// 消除锯齿
		paint.setAntiAlias(true);
		// 设置画笔颜色
		paint.setColor(Color.WHITE);
		// 设置风格为描边
		paint.setStyle(Style.STROKE);
		// 设置画笔的宽度
		paint.setStrokeWidth(2.5f);
		// 设置透明度
		paint.setAlpha(100);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		long start = System.currentTimeMillis();
		// 取得相关的数据 
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Integer division. A 1920-pixel-high display gives 640, so the horizontal lines fall at
		// 640 and 1280.
		int vspace = height/3;
		int hspace = width/3;
		int vertz = 0;
		int hortz = 0;
		int i = 0;
		vertz = vspace;
		// 执行绘制的过程,画两条横线和两条竖线，把屏幕分成九格
		while(vertz<=height &&i<2)
		{
			canvas.drawLine(0f,vertz,width,vertz,paint);	
			vertz += vspace;
			i++;
		}
		i=0;
		hortz = hspace;
		while(hortz<=width && i<2)
		{
			canvas.drawLine(hortz,0f,hortz,height,paint);
			hortz +=hspace;
			i++;
		}
		long end = System.currentTimeMillis();
		Log.i(tag, "7 耗费时间是："+(end-start)+"ms");
	}
}
