/*
 * Robolectric tests for the photo inputs: the camera shutter, a gallery pick, failed picks and
 * saves, cropping with OCR, dragging the crop frame and speech input. PhotoCamera replaces
 * Camera.takePicture so the shutter hands over the JPEG bytes the test supplies. The helpers read
 * the prescription.jpg test resource and write it under external storage for PicShowActivity to
 * open. Each flow is checked by the intent it starts and the file or extra that intent carries.
 */
package tcm.jy.tcmandroidapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tcm.jy.tcmandroidapp.TestSupport.open;
import static tcm.jy.tcmandroidapp.TestSupport.waitFor;
import static tcm.jy.tcmandroidapp.TestSupport.waitForStart;
import static tcm.jy.tcmandroidapp.TestSupport.waitForToast;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import tcm.jy.tcmandroidapp.Croper.CropImageView;

/** Photograph, pick a photo, crop and read it, speak a prescription. */
@RunWith(TcmTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

	/** The camera: its shutter hands over the test's JPEG. */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		/**
		 * Static so that the test can set the bytes before the app creates its camera; each
		 * shutter press returns these bytes.
		 */
		static byte[] jpeg;
		@RealObject
		private Camera real;

		/**
		 * Calls only the JPEG callback, and calls it at once; the shutter and raw callbacks are
		 * never invoked.
		 */
		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpegCallback) {
			// The real Camera object is passed on, so the app's callback receives the camera it
			// opened.
			jpegCallback.onPictureTaken(jpeg, real);
		}
	}

	private static byte[] prescription() throws Exception {
		// A missing resource makes getResourceAsStream return null, and readAllBytes then throws,
		// failing the test.
		try (InputStream in = PhotoTest.class.getResourceAsStream("/prescription.jpg")) {
			return in.readAllBytes();
		}
	}

	private static File savePrescription(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// Creates the parent folders, such as DCIM, so that writing into them does not fail.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), prescription());
		return file;
	}

	private static TcMActivity mainLoggedIn() throws Exception {
		TestSupport.logIn();
		return Robolectric.buildActivity(TcMActivity.class).setup().get();
	}

	@Test
	@Config(shadows = PhotoCamera.class)
	public void shutterSavesThePhotoAndShowsIt() throws Exception {
		// The bytes must be set before the shutter click, because the shadow reads them during
		// takePicture.
		PhotoCamera.jpeg = prescription();
		mainLoggedIn().findViewById(R.id.cameraimageView).performClick();
		AutoTakePhoto camera = open(waitForStart(AutoTakePhoto.class));
		camera.findViewById(R.id.btn_shutter).performClick();
		Intent show = waitForStart(PicShowActivity.class);
		String path = show.getStringExtra("filepath");
		// The saved file must hold exactly the camera's bytes, with no re-encoding.
		assertArrayEquals(PhotoCamera.jpeg, Files.readAllBytes(new File(path).toPath()));
		// The camera screen finishes after handing the path to PicShowActivity.
		assertTrue(camera.isFinishing());
		assertFalse(open(show).isFinishing());
	}

	@Test
	public void aPickedPhotoIsShownByItsFilePath() throws Exception {
		TcMActivity main = mainLoggedIn();
		main.findViewById(R.id.picimage).performClick();
		// Takes the request that was started for a result, so the result can be delivered back to
		// that same request.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// the gallery: a photo in the media store, picked by its content Uri
		ContentResolver media = main.getContentResolver();
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_1.jpg");
		photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserting into the media store gives a content Uri that has a real row and a file behind
		// it.
		Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		try (OutputStream out = media.openOutputStream(uri)) {
			out.write(prescription());
		}
		// Delivers the picked Uri to onActivityResult; the app resolves it to a file path before
		// starting PicShowActivity.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		String path = waitForStart(PicShowActivity.class).getStringExtra("filepath");
		assertArrayEquals(prescription(), Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void aPickWithoutAFileOrAMissingFileShowsNothing() throws Exception {
		TcMActivity main = mainLoggedIn();
		main.findViewById(R.id.picimage).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		// This content Uri has no media row behind it, so the app shows the transfer failure toast
		// and starts nothing.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/1")));
		assertEquals("数据传输失败!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicShowActivity.class)
				.putExtra("filepath", new File(Environment.getExternalStorageDirectory(), "DCIM/gone.jpg").getPath());
		// A path to a file that does not exist makes PicShowActivity finish itself.
		assertTrue(open(intent).isFinishing());
	}

	@Test
	public void aCropThatCannotBeSavedClosesTheDialogAndSaysSo() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicShowActivity.class)
				.putExtra("filepath", savePrescription("DCIM/p.jpg").getPath());
		PicShowActivity show = open(intent);
		// a file where the crops' folder should be
		Files.write(new File(Environment.getExternalStorageDirectory(), "bangle").toPath(), new byte[0]);
		show.findViewById(R.id.CutterSave).performClick();
		waitForToast("保存失败!");
		// The save failure dismisses the progress dialog but leaves the screen open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(show.isFinishing());
	}

	@Test
	@Config(qualifiers = "w800dp-h400dp")
	public void theSavedCropIsReadAndSentToIdentify() throws Exception {
		TestSupport.logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicShowActivity.class)
				.putExtra("filepath", savePrescription("DCIM/p.jpg").getPath());
		PicShowActivity show = open(intent);
		show.findViewById(R.id.CutterSave).performClick();
		Intent read = waitForStart(Analsys.class);
		File crop = new File(read.getStringExtra("filepath2"));
		// Crops are saved in the "bangle" folder of external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "bangle"), crop.getParentFile());
		// the frame: 97% of the picture scaled to 720x400, half the screen high
		Bitmap saved = BitmapFactory.decodeFile(crop.getPath());
		// 720 × 0.97 = 698.4, which becomes 698 pixels wide; half of the 400-pixel height is 200.
		assertEquals(698, saved.getWidth());
		assertEquals(200, saved.getHeight());

		Analsys analsys = open(read);
		EditText text = analsys.findViewById(R.id.pic_text);
		// OCR runs in the background, so the test waits for text to appear in the field.
		waitFor("OCR text", () -> text.getText().length() > 0);
		assertTrue(text.getText().toString(), text.getText().toString().contains("人参"));
		analsys.findViewById(R.id.indentify2).performClick();
		// The flag extra carries the recognised text with surrounding whitespace trimmed.
		assertEquals(text.getText().toString().trim(), waitForStart(OcrVolumeActivity.class).getStringExtra("flag"));
	}

	@Test
	public void aDragMovesTheFrameAndTheCropFollows() {
		// Each pixel's red value equals x and its green value equals y, so sameAs can only match
		// the exact region.
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				picture.setPixel(x, y, Color.rgb(x, y, 128));
			}
		}
		CropImageView view = new CropImageView(RuntimeEnvironment.getApplication(), null);
		// The view is 100 by 50, half the 200 by 100 picture, and setDrawable sets a 60 by 40
		// frame.
		view.layout(0, 0, 100, 50);
		view.setDrawable(new BitmapDrawable(view.getResources(), picture), 60, 40);
		// the picture is shown at half size, the frame starts at (70, 30) of the picture
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 25, 0));
		// The drag is +10, -5 on screen, which is +20, -10 in the half-size picture, so the frame
		// moves from (70, 30) to (90, 20).
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 20, 0));
		// The crop must equal the 60 by 40 region of the picture that starts at (90, 20).
		assertTrue(Bitmap.createBitmap(picture, 90, 20, 60, 40).sameAs(view.getCropImage()));
	}

	@Test
	public void aSpokenPrescriptionGoesToIdentify() throws Exception {
		mainLoggedIn().findViewById(R.id.voiceimage).performClick();
		volumeActivity voice = open(waitForStart(volumeActivity.class));
		// The voice screen starts speech recognition for a result as soon as it opens.
		Intent listen = shadowOf(voice).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
		assertEquals("zh-CN", listen.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

		// The recogniser replies with a list; the single string in it is what the app forwards.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("人参 白术")));
		shadowOf(voice).receiveResult(listen, Activity.RESULT_OK, heard);
		Intent identify = waitForStart(OcrVolumeActivity.class);
		assertEquals("人参 白术", identify.getStringExtra("flag"));
		OcrVolumeActivity screen = open(identify);
		assertEquals("人参 白术", ((EditText) screen.findViewById(R.id.indentifyET)).getText().toString());
		// The identify screen runs identification on open, using the text passed as the flag
		// extra.
		waitForToast("识别成功!");
	}
}
