/*
 * Robolectric tests for starting the app, checking for updates and opening user help. The first
 * test launches through the package's launch intent, checks the main buttons, accepts the update
 * dialog, checks the download intent and saves a screenshot. The second test lowers the server's
 * latest version and expects a toast saying the app is up to date. The third test expects user
 * help to open an identify screen with no extras and an empty field.
 */
package tcm.jy.tcmandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static tcm.jy.tcmandroidapp.TestSupport.open;
import static tcm.jy.tcmandroidapp.TestSupport.waitFor;
import static tcm.jy.tcmandroidapp.TestSupport.waitForStart;
import static tcm.jy.tcmandroidapp.TestSupport.waitForToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;

/**
 * Open the app, check for update, user help. The first test is also the README's
 * example of starting the app: it saves the main screen as target/main-screen.png.
 */
@RunWith(TcmTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenAppTest {

	@Test
	public void launcherShowsTheMainScreenAndOffersTheNewerVersion() throws Exception {
		// Uses the package manager's launch intent, so the launcher activity declared for the
		// package is the one under test.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		TcMActivity main = open(launch);
		for (int id : new int[] {R.id.btntk, R.id.cameraimageView, R.id.picimage, R.id.ddimage, R.id.voiceimage,
				R.id.feedbacktext, R.id.userhelp, R.id.btnrecord}) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		// The update check runs in the background, so the test waits for the dialog to appear.
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper until idle, so the work posted by the click has run before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://service.example:10001/download/tcm.apk", download.getDataString());

		View screen = main.getWindow().getDecorView();
		// The bitmap matches the decor view's size; the target directory must already exist, or
		// opening the stream fails.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void updateCheckSaysUpToDateWhenTheServerIsNotNewer() throws Exception {
		String latest = AppServer.latestVersion;
		// Sets the server's latest version to "4" and restores it in finally, so later tests see
		// the original value even if this one fails.
		AppServer.latestVersion = "4";
		try {
			SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
			settings.findViewById(R.id.about_us_layout).performClick();
			waitForToast("当前已是最新版本");
		} finally {
			AppServer.latestVersion = latest;
		}
		// When the server is not newer, no update dialog is shown at all.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void userHelpOpensAnEmptyIdentifyScreen() throws Exception {
		TestSupport.logIn();
		TcMActivity main = Robolectric.buildActivity(TcMActivity.class).setup().get();
		main.findViewById(R.id.userhelp).performClick();
		Intent help = waitForStart(OcrVolumeActivity.class);
		// Null extras show that the help intent carries no text to identify.
		assertEquals(null, help.getExtras());
		OcrVolumeActivity identify = open(help);
		assertNotNull(identify.findViewById(R.id.indentify));
		assertEquals("", ((EditText) identify.findViewById(R.id.indentifyET)).getText().toString());
	}
}
