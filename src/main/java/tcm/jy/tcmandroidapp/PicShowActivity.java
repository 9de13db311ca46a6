/*
 * Loads a photo from the file path in the launching intent, scales it to fit a crop view, and lets
 * the user rotate it, cancel, or save the cropped area. Saving crops the image and writes a JPEG
 * on a worker thread, stores the file's path in a static field, and then signals a handler on the
 * UI thread. The handler dismisses the progress dialog, then either reports the failure or opens
 * Analsys with that path and closes this screen.
 */
package tcm.jy.tcmandroidapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tcm.jy.tcmandroidapp.Croper.CropImageView;

public class PicShowActivity extends Activity implements View.OnClickListener{
	private ProgressDialog pd;
	private PicTakenHandler m_handler;
	private CropImageView mView;
	private Bitmap m_bitmap;
	/**
	 * After onCreate, w_screen holds 90% of the display width, matching the crop container, while
	 * h_screen stays the full display height; both size the decoded and scaled bitmap.
	 */
	private int w_screen,h_screen;
	private ImageView btn,btnCancel,btnRotate;
	private FrameLayout CutterContent;
	/**
	 * Static so the handler can read the path that saveToSDCard sets before writing the file; the
	 * handler reads it only after a success message.
	 */
	private static String picPath2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_show);
		
		mView=(CropImageView)findViewById(R.id.cropimage); 
		btn=(ImageView)findViewById(R.id.CutterSave);
		btnCancel = (ImageView)findViewById(R.id.cancel);
		btnRotate=(ImageView)findViewById(R.id.btn_rotate);
		
		DisplayMetrics dm=getResources().getDisplayMetrics();		
		w_screen=dm.widthPixels;
		h_screen=dm.heightPixels;
		
		CutterContent=(FrameLayout)findViewById(R.id.croplayout);
		// Narrowing the container to 90% and reusing that width as w_screen makes the sampling and
		// scaling below target the container rather than the full screen.
		ViewGroup.LayoutParams params=CutterContent.getLayoutParams();
		params.width=(int)(w_screen*0.9);
		w_screen=params.width;
		CutterContent.setLayoutParams(params);
		
		m_handler = new PicTakenHandler();

		Intent intent=this.getIntent();
		String filepath=intent.getExtras().getString("filepath");
		
		// Decoding takes two passes: the first reads only the image bounds so inSampleSize can be
		// chosen before any pixels are allocated, and the second decodes the downsampled image.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);
		options.inSampleSize = calculateInSampleSize(options, w_screen, h_screen);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filepath, options); 
		// A file that cannot be decoded ends the activity at once, before the crop view is filled
		// or any listener is registered.
		if(bitmap==null)
		{
			Toast.makeText(getApplicationContext(), "数据传输失败!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if(bitmap.getWidth()>bitmap.getHeight())//width>height
		{
			Matrix matrix = new Matrix(); 
			// Landscape images are stretched to exactly w_screen by h_screen, so their aspect
			// ratio is not kept.
			float w_scale=(float)w_screen/bitmap.getWidth();
			float h_scale=(float)h_screen/bitmap.getHeight();
			matrix.postScale(w_scale,h_scale); // 长和宽放大缩小的比例
			m_bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);  		    
		}
		else if (bitmap.getWidth()<=bitmap.getHeight())
		{
			Matrix matrix = new Matrix();
			// Multiplying by the aspect ratio makes w_scale equal w_screen / height. The width
			// becomes width*w_screen/height and the height becomes h_screen; for example, 600x800
			// with w_screen 972 and h_screen 1920 becomes 729x1920.
			float frate=(float)bitmap.getWidth()/bitmap.getHeight();
			float w_scale=((float)w_screen/bitmap.getWidth())*frate;
			float h_scale=(float)h_screen/bitmap.getHeight();
			matrix.postScale(w_scale,h_scale); // 长和宽放大缩小的比例
			m_bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);  		    
		}
				
		Drawable drawable=new BitmapDrawable(m_bitmap);
		int w=m_bitmap.getWidth();
		// The crop frame is 97% of the scaled bitmap's width and half the screen height.
		mView.setDrawable(drawable, (int)(w*0.97), h_screen/2);
		
		btn.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnRotate.setOnClickListener(this);
				
	}

	/**
	 * Returns the smaller of the two rounded size ratios, or 1 when the image already fits. For
	 * portrait sources the requested width and height are swapped before comparing. For example,
	 * 4000x3000 against 972x1920 rounds 3000/1920 to 2 and 4000/972 to 4, giving 2; a 3000x4000
	 * source gives the same 2.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 原始图片的宽高
		final int width = options.outWidth;
		final int height = options.outHeight;
		int inSampleSize = 1;
		
		if (width >= height) {
			if ((width > reqWidth) || (height > reqHeight)) {
				// 计算出实际宽高和目标宽高的比率 
				final int heightRatio = Math.round((float) height / (float) reqHeight);
				final int widthRatio = Math.round((float) width / (float) reqWidth);
				// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
				// 一定都会大于等于目标的宽和高。
				inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			}
		}
		
		else 
		{
			if ((width > reqHeight) || (height > reqWidth)) {
				final int heightRatio = Math.round((float) height / (float) reqWidth);
				final int widthRatio = Math.round((float) width / (float) reqHeight);
				inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			}
			
		}
		
		return inSampleSize;
	}	
	
	
	/**
	 * Returns the "bytes" array from the intent extras, or null with a toast when the intent
	 * carries no extras.
	 */
	public byte[] getImageFormBundle(){
		Intent intent = this.getIntent();		
		Bundle mBundle = intent.getExtras();
		byte[] mdata = null;
		if (mBundle==null){
			Toast.makeText(getApplicationContext(), "数据传输失败!", Toast.LENGTH_SHORT).show();
		}else
		{
			mdata=mBundle.getByteArray("bytes");
		}

		return mdata;
		
	}

	@Override
	public void onClick(View v) {
			switch(v.getId()){
			case R.id.CutterSave:
				pd=ProgressDialog.show(PicShowActivity.this,"","正在识别请稍候......");
				// Cropping and writing the file run off the UI thread. The dialog is only
				// dismissed by the handler; a failed save sends it message 1, which shows a toast
				// instead of opening Analsys.
				new Thread(new Runnable() {				
					@SuppressWarnings("unused")
					@Override
					public void run() {
						Bitmap mBitmap=mView.getCropImage();
						if(mBitmap!=null){										
							try {
								saveToSDCard(mBitmap);
								// A new Message has what equal to 0, which the handler treats as
								// success.
								Message msg = new Message();							
								m_handler.sendMessage(msg);										
							} catch (IOException e) {
								e.printStackTrace();
								m_handler.sendEmptyMessage(1);
							}
						}	
							
					}

				}).start();
				break;
			case R.id.cancel:
				finish();
				break;
			case R.id.btn_rotate:
				RotateBitmap();
				break;
			}
		
	}
	
	/**
	 * Each call turns the current bitmap 90 degrees counterclockwise and reloads it into the crop
	 * view, so the crop frame is recomputed from the new width.
	 */
	private void RotateBitmap()
	{
		if(m_bitmap!=null)
		{
			m_bitmap=adjustPhotoRotation(m_bitmap,-90);
			Drawable drawable=new BitmapDrawable(m_bitmap);
			int w=m_bitmap.getWidth();
			mView.setDrawable(drawable, (int)(w*0.97), h_screen/2);	
		}
		
	}
	
	private Bitmap adjustPhotoRotation(Bitmap bm,final int orientationDegree)
	{
		Matrix m=new Matrix(); 
		// Rotating about the centre and passing the matrix to createBitmap yields a bitmap sized
		// to the rotated bounds, so a 90 degree turn swaps width and height.
		m.setRotate(orientationDegree,(float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
		
	    Bitmap bitmap = null;
		// If allocation fails with OutOfMemoryError, the method returns null.
		try {
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		} catch (OutOfMemoryError ex) {
		
		}
		return bitmap;
	}
	
	
	@SuppressLint("SimpleDateFormat")
	public static void saveToSDCard(Bitmap bm) throws IOException {
		Date date = new Date();
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
		// The file name is the current local time to the second followed by ".jpg".
		String filename=format.format(date)+".jpg";
		
		File fileFolder = new File(Environment.getExternalStorageDirectory()+"/bangle/");
		if(!fileFolder.exists())
		{
			// If the folder cannot be created, opening the stream below throws an IOException,
			// which the caller reports as a failed save.
			fileFolder.mkdir();
		}
		File jpgFile = new File(fileFolder, filename);
		picPath2=jpgFile.getPath();
		FileOutputStream outputStream = new FileOutputStream(jpgFile); 
		try {
			// Compresses as JPEG at quality 85; the finally block closes the stream even when
			// compressing or flushing throws.
			bm.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
			outputStream.flush();
		} finally {
			outputStream.close();
		}
	}	
	
	/**
	 * Created in onCreate on the main thread, so it is bound to the main looper and handleMessage
	 * runs where dismissing the dialog and starting activities is allowed.
	 */
	class PicTakenHandler extends Handler {
		
		public PicTakenHandler() {			
			
		}

		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();			
			if(msg.what==1)
			{
				Toast.makeText(getApplicationContext(), "保存失败!", Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle bundle = new Bundle();
			// picPath2 was assigned by saveToSDCard before the success message was sent.
			bundle.putString("filepath2", picPath2);
			Intent intent=new Intent(PicShowActivity.this,Analsys.class);
			intent.putExtras(bundle);
			startActivity(intent);	
			finish();
			super.handleMessage(msg);
		}
	}

}
