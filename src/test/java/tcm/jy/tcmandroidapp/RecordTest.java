/*
 * Robolectric tests for the search history screen. The first test creates two history records
 * through the analyze service, then opens the list from the main screen's record button. It checks
 * newest-first order, the row texts and dates, a tap that identifies the record again, and a long
 * press that deletes it. The histories helper then asks the server directly, so the deletion is
 * checked on the server as well as in the list. The second test makes the stored session stale and
 * expects a toast asking the user to log in again.
 */
package tcm.jy.tcmandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tcm.jy.tcmandroidapp.TestSupport.loginInfo;
import static tcm.jy.tcmandroidapp.TestSupport.open;
import static tcm.jy.tcmandroidapp.TestSupport.waitForStart;
import static tcm.jy.tcmandroidapp.TestSupport.waitForToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import tcm.jy.tcmandroidapp.Util.caucho.HessianUserUtil;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUtil;
import tcm.jy.tcmandroidapp.bean.RecordBean;

/** Search history: list, tap to identify again, long press to delete. */
@RunWith(TcmTestRunner.class)
public class RecordTest {

	private static JSONArray histories(long session) throws Exception {
		// Reads the data.items array from the JSON reply to queyrHistories, bypassing the app's
		// own screens.
		String reply = HessianUserUtil.getInstance(RecordTest.class.getClassLoader()).queyrHistories(session, 0, 100);
		return new JSONObject(reply).getJSONObject("data").getJSONArray("items");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void historyListsNewestFirstTapIdentifiesAndLongPressDeletes() throws Exception {
		String name = TestSupport.logIn();
		long session = Long.parseLong(loginInfo().getString("sessionkey", ""));
		// Each analyze call stores one history record, so 甘草 is the most recent of the two.
		HessianUtil.getInstance(getClass().getClassLoader()).analyze(session, "人参 白术");
		HessianUtil.getInstance(getClass().getClassLoader()).analyze(session, "甘草");

		TcMActivity main = Robolectric.buildActivity(TcMActivity.class).setup().get();
		main.findViewById(R.id.btnrecord).performClick();
		Intent started = waitForStart(RecordListActivity.class);
		ArrayList<RecordBean> beans = started.getExtras().getParcelableArrayList("recordlists");
		assertEquals(2, beans.size());
		// The first bean is the later analysis, showing that the list is sorted newest first.
		assertEquals("甘草", beans.get(0).getContext());
		RecordListActivity records = open(started);
		assertEquals(name + "的搜索记录", ((TextView) records.findViewById(R.id.title_tv)).getText().toString());
		ListView list = records.findViewById(R.id.listview);
		// Lays out the list's rows, so that getChildAt returns real views.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("甘草", text(first, R.id.context));
		assertEquals("人参 白术", text(second, R.id.context));
		assertEquals(beans.get(1).getTime(), text(second, R.id.time));
		// The time is shown as a date only, in the form yyyy-MM-dd.
		assertTrue(beans.get(1).getTime().matches("\\d{4}-\\d{2}-\\d{2}"));

		// Tapping a row identifies again, passing the record's content as the flag extra.
		list.performItemClick(second, 1, list.getItemIdAtPosition(1));
		assertEquals("人参 白术", waitForStart(OcrVolumeActivity.class).getStringExtra("flag"));

		// Calls the long-click listener directly, since performing a real long press is not needed
		// to reach the delete dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, first, 0, list.getItemIdAtPosition(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功!");
		// The deleted row leaves the adapter at once, and the server query below confirms it is
		// gone there too.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("人参 白术", ((RecordBean) list.getAdapter().getItem(0)).getContext());
		JSONArray left = histories(session);
		assertEquals(1, left.length());
		assertEquals("人参 白术", left.getJSONObject(0).getString("content"));
	}

	@Test
	public void anExpiredSessionSaysLogInAgainAndOpensNothing() throws Exception {
		String name = TestSupport.logIn();
		// A second login for the same user makes the app's stored session key stale.
		HessianUserUtil.getInstance(getClass().getClassLoader()).login(name, "pw1");
		TcMActivity main = Robolectric.buildActivity(TcMActivity.class).setup().get();
		main.findViewById(R.id.btnrecord).performClick();
		waitForToast("登陆过期,请重新登陆!");
		// Nothing is started when the session has expired.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
