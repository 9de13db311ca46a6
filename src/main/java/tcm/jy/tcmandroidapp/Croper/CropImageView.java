package tcm.jy.tcmandroidapp.Croper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view with a crop frame that a drag moves. The frame is kept in
 * picture pixels, so getCropImage returns exactly the pixels under it.
 */
public class CropImageView extends View {
	private Drawable mDrawable;
	private Bitmap mBitmap;
	private int mPicW, mPicH; // picture size in its own pixels
	private int mFrameW, mFrameH; // frame size clamped to the picture
	private float mLeft, mTop; // frame corner in picture pixels
	private float mScale = 1f; // picture pixel to view pixel
	private float mOffX, mOffY; // picture corner in the view
	private boolean mDragging;
	private float mLastX, mLastY;
	private Paint mDimPaint = new Paint();
	private Paint mFramePaint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mDimPaint.setColor(Color.argb(128, 0, 0, 0));
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Style.STROKE);
		mFramePaint.setStrokeWidth(3f);
		mFramePaint.setAntiAlias(true);
	}

	/** Shows the picture with a centred frame of cropWidth x cropHeight picture pixels. */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		mDrawable = drawable;
		mBitmap = ((BitmapDrawable) drawable).getBitmap();
		mPicW = mBitmap.getWidth();
		mPicH = mBitmap.getHeight();
		mFrameW = Math.max(1, Math.min(cropWidth, mPicW));
		mFrameH = Math.max(1, Math.min(cropHeight, mPicH));
		mLeft = (mPicW - mFrameW) / 2;
		mTop = (mPicH - mFrameH) / 2;
		mDragging = false;
		fit(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit(w, h);
	}

	// 缩小图片放进控件里，保持比例，居中；控件未布局时按原大小画
	private void fit(int w, int h) {
		if (mPicW <= 0 || mPicH <= 0 || w <= 0 || h <= 0) {
			mScale = 1f;
			mOffX = 0;
			mOffY = 0;
			return;
		}
		mScale = Math.min(1f, Math.min((float) w / mPicW, (float) h / mPicH));
		mOffX = (w - mPicW * mScale) / 2;
		mOffY = (h - mPicH * mScale) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawable == null) {
			return;
		}
		mDrawable.setBounds((int) mOffX, (int) mOffY,
				(int) (mOffX + mPicW * mScale), (int) (mOffY + mPicH * mScale));
		mDrawable.draw(canvas);
		// 框在控件中的位置
		float l = mOffX + mLeft * mScale;
		float t = mOffY + mTop * mScale;
		float r = l + mFrameW * mScale;
		float b = t + mFrameH * mScale;
		int w = getWidth();
		int h = getHeight();
		// 框外变暗
		canvas.drawRect(0, 0, w, t, mDimPaint);
		canvas.drawRect(0, b, w, h, mDimPaint);
		canvas.drawRect(0, t, l, b, mDimPaint);
		canvas.drawRect(r, t, w, b, mDimPaint);
		canvas.drawRect(l, t, r, b, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDrawable == null) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float l = mOffX + mLeft * mScale;
			float t = mOffY + mTop * mScale;
			mDragging = x >= l && x <= l + mFrameW * mScale && y >= t && y <= t + mFrameH * mScale;
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				// 手指移动的距离换算成图片像素，框不出图片
				mLeft = Math.max(0, Math.min(mPicW - mFrameW, mLeft + (x - mLastX) / mScale));
				mTop = Math.max(0, Math.min(mPicH - mFrameH, mTop + (y - mLastY) / mScale));
				mLastX = x;
				mLastY = y;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return true;
	}

	/** Returns a new bitmap of the picture's pixels under the frame. */
	public Bitmap getCropImage() {
		// the drag keeps the frame inside the picture
		return Bitmap.createBitmap(mBitmap, Math.round(mLeft), Math.round(mTop), mFrameW, mFrameH);
	}
}
