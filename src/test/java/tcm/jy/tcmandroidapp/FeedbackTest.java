/*
 * Robolectric tests for feedback. They cover sending feedback with ratings from FeedbackActivity,
 * listing the user's stored feedback from settings, FeedbackHandler's defaults for missing fields,
 * the plain-text FeedbackFragment and the path taken when the network is down. Sent feedback is
 * checked by reading it back from the service through storedFeedback, which needs the session key
 * that TestSupport.logIn stores.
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
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import fire.cms.entity.Feedback;
import tcm.jy.tcmandroidapp.Util.FeedbackHandler;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUserUtil;
import tcm.jy.tcmandroidapp.bean.FeedbackBean;

/** Feedback with ratings, my feedback list, the feedback fragment. */
@RunWith(TcmTestRunner.class)
public class FeedbackTest {

	private static JSONArray storedFeedback() throws Exception {
		// The test must be logged in, because the stored session key is parsed as a long.
		long session = Long.parseLong(loginInfo().getString("sessionkey", ""));
		String reply = HessianUserUtil.getInstance(FeedbackTest.class.getClassLoader()).userFeedbackList(session);
		// The reply is a JSON object whose "data" array holds the user's feedback entries.
		return new JSONObject(reply).getJSONArray("data");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void feedbackSendsTheChosenRanksAndRefusesEmptyText() throws Exception {
		TestSupport.logIn();
		TcMActivity main = Robolectric.buildActivity(TcMActivity.class).setup().get();
		main.findViewById(R.id.feedbacktext).performClick();
		FeedbackActivity fb = open(waitForStart(FeedbackActivity.class));

		// Submitting with empty text shows the empty-content toast at once.
		fb.findViewById(R.id.btn_submit).performClick();
		assertEquals("当前识别内容为空,请重新输入!", ShadowToast.getTextOfLatestToast());

		((Spinner) fb.findViewById(R.id.Spinner_speed)).setSelection(1);
		((Spinner) fb.findViewById(R.id.Spinner_friend)).setSelection(2);
		// Idling the main looper lets pending main-thread work, including the spinners' selection
		// callbacks, run before submit.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) fb.findViewById(R.id.problem_text)).setText("识别太慢");
		fb.findViewById(R.id.btn_submit).performClick();
		waitForToast("提交成功!");

		JSONArray stored = storedFeedback();
		assertEquals(1, stored.length());
		JSONObject item = stored.getJSONObject(0);
		assertEquals("识别太慢", item.getString("content"));
		// The untouched accuracy spinner stays on its first entry, stored as "优"; speed at index 1
		// gives "良", and friendliness at index 2 gives "差".
		assertEquals("优", item.getString("accuracyRank"));
		assertEquals("良", item.getString("speedRank"));
		assertEquals("差", item.getString("friendlinessRank"));
	}

	@Test
	public void settingsListTheUsersFeedback() throws Exception {
		TestSupport.logIn();
		Feedback f = new Feedback();
		f.setContent("很好用");
		f.setAccuracyRank(Feedback.AccuracyRankEnum.GOOD);
		f.setSpeedRank(Feedback.SpeedRankEnum.FAIR);
		f.setFriendlinessRank(Feedback.FriendlinessRankEnum.POOR);
		// A fixed creation time lets the row's date be compared with the same value formatted as
		// yyyy-MM-dd.
		f.setCreateTime(new Date(1500000000000L));
		long session = Long.parseLong(loginInfo().getString("sessionkey", ""));
		// The feedback is stored directly through the service, bypassing the feedback screen, so
		// only the list display is tested.
		HessianUserUtil.getInstance(getClass().getClassLoader()).feedback2(session, f);

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.app_recommend_layout).performClick();
		FeedbackListActivity list = open(waitForStart(FeedbackListActivity.class));
		ListView listView = list.findViewById(R.id.listview);
		// populateItems makes the ListView create its rows without a real layout pass.
		shadowOf(listView).populateItems();
		assertEquals(1, listView.getChildCount());
		View row = listView.getChildAt(0);
		assertEquals("很好用", text(row, R.id.context));
		// The list prefixes each rank with its label: GOOD shows as 优, FAIR as 良 and POOR as 差.
		assertEquals("识别准确性:优", text(row, R.id.accuracy));
		assertEquals("识别速度:良", text(row, R.id.speed));
		assertEquals("操作方便性:差", text(row, R.id.friend));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(f.getCreateTime()), text(row, R.id.time));
	}

	@Test
	public void feedbackListFillsMissingRanksContentAndDate() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle data = new Bundle();
		// One entry with empty content and null ranks and date is fed to the handler directly,
		// with no network.
		data.putString("feedback", "{\"result\":\"true\",\"data\":[{\"id\":1,\"content\":\"\",\"accuracyRank\":null,"
				+ "\"speedRank\":null,\"friendlinessRank\":null,\"createTime\":null}]}");
		Message msg = new Message();
		msg.setData(data);
		// Today's date is taken before and after handling, so the test still passes if midnight
		// falls in between.
		String before = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		new FeedbackHandler(host).handleMessage(msg);
		String after = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		ArrayList<FeedbackBean> beans = waitForStart(FeedbackListActivity.class).getExtras()
				.getParcelableArrayList("feedbacklists");
		assertEquals(1, beans.size());
		FeedbackBean b = beans.get(0);
		// Defaults: empty content becomes "无", each null rank becomes "优", and a null date becomes
		// today's date.
		assertEquals("无", b.getContext());
		assertEquals("优", b.getAccuracy());
		assertEquals("优", b.getSpeed());
		assertEquals("优", b.getFriend());
		assertTrue(b.getTime(), b.getTime().equals(before) || b.getTime().equals(after));
	}

	@Test
	public void feedbackFragmentSendsPlainText() throws Exception {
		TestSupport.logIn();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FeedbackFragment fragment = new FeedbackFragment();
		// commitNow attaches the fragment synchronously, so its view exists on the next line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		((EditText) fragment.getView().findViewById(R.id.problem_text)).setText("希望支持语音");
		fragment.getView().findViewById(R.id.btn_submit).performClick();
		waitForToast("提交成功!");

		JSONObject item = storedFeedback().getJSONObject(0);
		assertEquals("希望支持语音", item.getString("content"));
		// The fragment sends text only, so all three rank fields come back null.
		assertTrue(item.isNull("accuracyRank") && item.isNull("speedRank") && item.isNull("friendlinessRank"));
	}

	@Test
	public void withTheNetworkDownTheFeedbackListClosesItsDialogAndSaysSo() throws Exception {
		TestSupport.logIn();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// With the network down, the list request fails, which must show the failure toast and
		// close the progress dialog.
		TestSupport.offline(() -> {
			settings.findViewById(R.id.app_recommend_layout).performClick();
			waitForToast("获取反馈失败!");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}
}
