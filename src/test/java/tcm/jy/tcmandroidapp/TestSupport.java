package tcm.jy.tcmandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import fire.cms.entity.User;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUserUtil;

/** What the tests share: waiting for the app's worker threads, and a logged-in user. */
final class TestSupport {
	private static final AtomicInteger users = new AtomicInteger();

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds: the app's replies arrive from worker threads. */
	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	static void waitForToast(String text) throws InterruptedException {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next Activity the app starts, checks its class and returns its Intent. */
	static Intent waitForStart(Class<? extends Activity> expected) throws InterruptedException {
		waitFor("start of " + expected.getSimpleName(),
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the Activity that an Intent the app started names, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps with the network down: every HTTP request goes to a proxy port that refuses it. */
	static void offline(Steps steps) throws Exception {
		int refused;
		try (ServerSocket free = new ServerSocket(0)) {
			refused = free.getLocalPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(refused));
		try {
			steps.run();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	static SharedPreferences loginInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", 0);
	}

	/** Registers a new user on the server and stores its session as LoginActivity does. */
	static String logIn() throws Exception {
		String name = "user" + users.incrementAndGet() + "_" + System.nanoTime();
		User u = new User();
		u.setLoginName(name);
		u.setName(name);
		u.setPswd("pw1");
		ClassLoader loader = TestSupport.class.getClassLoader();
		assertEquals("true", new JSONObject(HessianUserUtil.getInstance(loader).userRegister(u)).getString("result"));
		JSONObject data = new JSONObject(HessianUserUtil.getInstance(loader).login(name, "pw1")).getJSONObject("data");
		assertNotNull(data);
		loginInfo().edit().putString("sessionkey", data.getString("sessionKey")).putString("loginName", name)
				.putString("pwd", "pw1").putString("name", name).commit();
		return name;
	}
}
