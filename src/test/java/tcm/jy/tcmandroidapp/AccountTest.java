/*
 * Robolectric tests that drive the account screens end to end: registration, login, the logged-out
 * guard, the settings page and password change. Each test builds activities, fills fields through
 * type, clicks buttons and follows the next screen with TestSupport.waitForStart and open. Results
 * are checked through toasts, dialogs and the stored login preferences. Several tests start from
 * the user that TestSupport.logIn returns, whose password is pw1, and the password test confirms
 * its change against the account service through HessianUserUtil.
 */
package tcm.jy.tcmandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tcm.jy.tcmandroidapp.TestSupport.loginInfo;
import static tcm.jy.tcmandroidapp.TestSupport.open;
import static tcm.jy.tcmandroidapp.TestSupport.waitForStart;
import static tcm.jy.tcmandroidapp.TestSupport.waitForToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tcm.jy.tcmandroidapp.Util.caucho.HessianUserUtil;

/** Register, log in, settings, change password. */
@RunWith(TcmTestRunner.class)
public class AccountTest {

	/**
	 * Writes straight into the EditText with the given id; the activity reads the value on the
	 * next button click.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registerChecksItsFieldsThenOpensLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_register).performClick();
		RegisterActivity reg = open(waitForStart(RegisterActivity.class));
		// A session key is stored before registering, so the later assertion can show that a
		// successful registration removes it.
		loginInfo().edit().putString("sessionkey", "1").commit();

		// The nanoTime suffix makes the name unique per run, so registration can succeed against
		// the service.
		type(reg, R.id.et_username, "newuser" + System.nanoTime());
		reg.findViewById(R.id.btn_login).performClick();
		// With only the name filled, the empty-field check runs synchronously, so the toast is
		// read right after the click.
		assertEquals("不可为空", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.et_userpwd, "abc");
		// The two passwords differ in one letter, which triggers the mismatch toast.
		type(reg, R.id.et_userrenewpwd, "abd");
		reg.findViewById(R.id.btn_login).performClick();
		assertEquals("新密码输入不一致", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.et_userrenewpwd, "abc");
		reg.findViewById(R.id.btn_login).performClick();
		// Success depends on the service, so the test waits for the toast instead of reading it at
		// once.
		waitForToast("注册成功!");
		assertFalse(loginInfo().contains("sessionkey"));
		waitForStart(LoginActivity.class);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void registerRefusesATakenName() throws Exception {
		// The name already belongs to an existing user, so registering it again must fail.
		String name = TestSupport.logIn();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_username, name);
		type(reg, R.id.et_userpwd, "x");
		type(reg, R.id.et_userrenewpwd, "x");
		reg.findViewById(R.id.btn_login).performClick();
		waitForToast("注册失败");
	}

	@Test
	public void loginStoresTheSessionAndAWrongPasswordIsRefused() throws Exception {
		String name = TestSupport.logIn();
		// Clearing the preferences removes the session that logIn stored, so the checks below see
		// only what this login writes.
		loginInfo().edit().clear().commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, name);
		type(login, R.id.et_userpwd, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("登陆失败,用户名或者密码错误");
		assertFalse(loginInfo().contains("sessionkey"));

		type(login, R.id.et_userpwd, "pw1");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("登陆成功");
		// The session key must be all digits; FeedbackTest parses it with Long.parseLong.
		assertTrue(loginInfo().getString("sessionkey", "").matches("\\d+"));
		assertEquals(name, loginInfo().getString("loginName", ""));
		// pw1 is the password that TestSupport.logIn gives its user.
		assertEquals("pw1", loginInfo().getString("pwd", ""));
		assertEquals(name, loginInfo().getString("name", ""));
		waitForStart(TcMActivity.class);
	}

	@Test
	public void aJobTriedLoggedOutAsksToLogIn() throws Exception {
		TcMActivity main = Robolectric.buildActivity(TcMActivity.class).setup().get();
		// Without a session, the feedback entry shows the "请先登陆!" dialog, and its positive button
		// opens the login screen.
		main.findViewById(R.id.feedbacktext).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先登陆!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStart(LoginActivity.class);
	}

	@Test
	public void settingsShowTheUserAndNeedASession() throws Exception {
		TcMActivity main = Robolectric.buildActivity(TcMActivity.class).setup().get();
		main.findViewById(R.id.btntk).performClick();
		SettingActivity loggedOut = open(waitForStart(SettingActivity.class));
		// When logged out, the user row reads "用户登陆", and clear_cache_layout, which opens password
		// change for a logged-in user, shows the same login dialog instead.
		assertEquals("用户登陆", ((TextView) loggedOut.findViewById(R.id.tv_userinfo)).getText().toString());
		loggedOut.findViewById(R.id.clear_cache_layout).performClick();
		assertEquals("请先登陆!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		String name = TestSupport.logIn();
		SettingActivity loggedIn = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// When logged in, the row shows the name, four spaces and "重新登陆".
		assertEquals(name + "    重新登陆", ((TextView) loggedIn.findViewById(R.id.tv_userinfo)).getText().toString());
		loggedIn.findViewById(R.id.login_layout).performClick();
		waitForStart(LoginActivity.class);
	}

	@Test
	public void changePasswordChecksFieldsAndTheOldPassword() throws Exception {
		String name = TestSupport.logIn();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.clear_cache_layout).performClick();
		PassWordActivity pw = open(waitForStart(PassWordActivity.class));

		type(pw, R.id.et_username, name);
		pw.findViewById(R.id.btn_login).performClick();
		// With only the name filled, the empty-field toast appears synchronously.
		assertEquals("不可为空", ShadowToast.getTextOfLatestToast());

		type(pw, R.id.et_userpwd, "bad");
		type(pw, R.id.et_usernewpwd, "pw2");
		type(pw, R.id.et_userrenewpwd, "pw3");
		pw.findViewById(R.id.btn_login).performClick();
		// The new passwords pw2 and pw3 differ, so the mismatch toast appears before any call to
		// the service.
		assertEquals("新密码输入不一致", ShadowToast.getTextOfLatestToast());

		type(pw, R.id.et_userrenewpwd, "pw2");
		pw.findViewById(R.id.btn_login).performClick();
		// The new passwords now match, but the old password is wrong, so the service refuses the
		// change.
		waitForToast("密码修改失败");

		type(pw, R.id.et_userpwd, "pw1");
		pw.findViewById(R.id.btn_login).performClick();
		// With the correct old password pw1, the change succeeds, the session is removed and the
		// login screen opens.
		waitForToast("密码修改成功!");
		assertFalse(loginInfo().contains("sessionkey"));
		waitForStart(LoginActivity.class);
		// Logging in directly with pw2 shows that the service stored the new password.
		String reply = HessianUserUtil.getInstance(getClass().getClassLoader()).login(name, "pw2");
		assertEquals("true", new JSONObject(reply).getString("result"));
	}
}
