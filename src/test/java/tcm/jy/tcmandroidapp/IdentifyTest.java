/*
 * Robolectric tests that drive the identify flow from typed text to ranked prescriptions and their
 * detail pages. Typed text goes through OcrVolumeActivity or IndentifyFragment, the reply fills a
 * grid of medicines, and the prescribe button starts PrescribeActivity with the ranked list. Tests
 * that call the server log in first through TestSupport.logIn. The handler tests skip the screens
 * and hand AnalsysHandler or AnalsysPrescribeHandler a Message whose Bundle holds a reply string.
 * The other tests cover selecting medicines in edit mode, a network that is down, a session that
 * is renewed and replies with no results.
 */
package tcm.jy.tcmandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static tcm.jy.tcmandroidapp.TestSupport.loginInfo;
import static tcm.jy.tcmandroidapp.TestSupport.open;
import static tcm.jy.tcmandroidapp.TestSupport.waitFor;
import static tcm.jy.tcmandroidapp.TestSupport.waitForStart;
import static tcm.jy.tcmandroidapp.TestSupport.waitForToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tcm.jy.tcmandroidapp.Util.AnalsysHandler;
import tcm.jy.tcmandroidapp.Util.AnalsysPrescribeHandler;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUserUtil;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUtil;
import tcm.jy.tcmandroidapp.View.OtherAdapter2;
import tcm.jy.tcmandroidapp.View.OtherGridView;
import tcm.jy.tcmandroidapp.bean.MedicineBean;
import tcm.jy.tcmandroidapp.bean.PrescribeBean;

/**
 * Identify medicines, identify prescriptions, medicine detail, prescription detail, results of a
 * full analysis, the identify fragment.
 */
@RunWith(TcmTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdentifyTest {

	/**
	 * Casts each adapter item to MedicineBean and keeps adapter order, so the list assertions also
	 * check the order in which the grid shows the medicines.
	 */
	private static List<String> names(OtherGridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((MedicineBean) grid.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Builds the cell with no recycled view and passes the position as both position and id, so
	 * the grid's item click listener fires as it would for a real tap.
	 */
	private static void tap(OtherGridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/**
	 * Works like names but over the group items of an expandable list, each cast to PrescribeBean;
	 * child rows are never read.
	 */
	private static List<String> groups(ExpandableListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			names.add(((PrescribeBean) list.getExpandableListAdapter().getGroup(i)).getName());
		}
		return names;
	}

	/**
	 * Goes from the main screen's ddimage button to the OcrVolumeActivity it starts, types the
	 * text, taps identify and returns only after the success toast, so the grid is already filled
	 * for the caller.
	 */
	private static OcrVolumeActivity identify(String text) throws Exception {
		TcMActivity main = Robolectric.buildActivity(TcMActivity.class).setup().get();
		main.findViewById(R.id.ddimage).performClick();
		OcrVolumeActivity ocr = open(waitForStart(OcrVolumeActivity.class));
		// The screen must open with an empty field, so any text seen later is only what the test
		// typed.
		assertEquals("", ((EditText) ocr.findViewById(R.id.indentifyET)).getText().toString());
		((EditText) ocr.findViewById(R.id.indentifyET)).setText(text);
		ocr.findViewById(R.id.indentify).performClick();
		waitForToast("识别成功!");
		return ocr;
	}

	/** Adds the identify fragment to a bare host activity and identifies "麻黄 甘草" in it. */
	private static View identifyInFragment() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IndentifyFragment fragment = new IndentifyFragment();
		// commitNow attaches the fragment at once; with a plain commit, getView on the next line
		// could still return null.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View root = fragment.getView();
		((EditText) root.findViewById(R.id.indentifyET)).setText("麻黄 甘草");
		root.findViewById(R.id.indentify).performClick();
		waitForToast("识别成功!");
		return root;
	}

	@Test
	public void typedTextFindsMedicinesThenPrescriptionsAndTheirDetails() throws Exception {
		TestSupport.logIn();
		OcrVolumeActivity ocr = identify("处方: 人参 白术 甘草");
		OtherGridView grid = (OtherGridView) ocr.findViewById(R.id.otherGridView);
		// The grid holds the recognised medicines in typed order, and the "处方:" prefix does not
		// become a medicine.
		assertEquals(List.of("人参", "白术", "甘草"), names(grid));
		// The prescribe button only appears after identification has succeeded.
		assertEquals(View.VISIBLE, ocr.findViewById(R.id.btn_fjsb).getVisibility());

		ocr.findViewById(R.id.btn_fjsb).performClick();
		Intent result = waitForStart(PrescribeActivity.class);
		// The medicines extra joins the selected names with commas and no spaces.
		assertEquals("人参,白术,甘草", result.getStringExtra("medicines"));
		List<PrescribeBean> ranked = result.getExtras().getParcelableArrayList("prescribelists");
		assertEquals("四君子汤", ranked.get(0).getName());
		// The server's similarity of 0.75 ranks 四君子汤 first; the 1e-9 delta allows for double
		// rounding.
		assertEquals(0.75, ranked.get(0).getDsimilarity(), 1e-9);
		// Inside a prescription, a medicine's name carries its dosage, its unit and a closing
		// semicolon.
		assertEquals("人参9g;", ranked.get(0).getMedicineBeanList()[0].getName());

		PrescribeActivity prescribe = open(result);
		ExpandableListView cross = (ExpandableListView) prescribe.findViewById(R.id.expandableListView2);
		// The cross list (expandableListView2) is filled only after this toast, so the wait must
		// come before reading it.
		waitForToast("识别成功!请下拉查看");
		assertEquals(View.VISIBLE, cross.getVisibility());
		assertEquals(List.of("四君子汤", "八珍汤"), groups(cross));
		ExpandableListView list = (ExpandableListView) prescribe.findViewById(R.id.expandableListView);
		// Renders the first group row of the main list to read its label, where 0.75 is shown as a
		// percentage with two decimals: 75.00%.
		View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		assertEquals("相似度:75.00%", ((TextView) group.findViewById(R.id.channel_group_simility)).getText().toString());

		// Tapping the group name starts the detail screen with name, source (cc), category (fl)
		// and composition (zc); in zc each medicine is preceded by a space.
		group.findViewById(R.id.channel_group_name).performClick();
		Bundle detail = waitForStart(PrescribeDetailActivity.class).getExtras();
		assertEquals("四君子汤", detail.getString("name"));
		assertEquals("< 太平惠民和剂局方 >", detail.getString("cc"));
		assertEquals("补益剂", detail.getString("fl"));
		assertEquals(" 人参9g; 白术9g; 茯苓9g; 甘草6g;", detail.getString("zc"));
		// Opens the detail screen from the same extras to check a field that only the screen
		// itself shows.
		PrescribeDetailActivity shown = open(new Intent(prescribe, PrescribeDetailActivity.class).putExtras(detail));
		assertEquals(" 益气 健脾", ((TextView) shown.findViewById(R.id.txtGY)).getText().toString());

		// One click on tv_bj comes first; after it, tapping the first cell opens that medicine's
		// detail screen with its picture URLs.
		ocr.findViewById(R.id.tv_bj).performClick();
		tap(grid, 0);
		Intent medicine = waitForStart(MedicineDetailActivity2.class);
		assertEquals("http://images.example:10001/image/tcm/renshen.png", medicine.getStringArrayListExtra("piclist").get(0));
		MedicineDetailActivity2 page = open(medicine);
		assertEquals("人参", ((TextView) page.findViewById(R.id.txtName)).getText().toString());
		ImageView picture = (ImageView) page.findViewById(R.id.iv_detail_pic);
		// The picture loads in the background, so the test waits until the ImageView has a
		// drawable.
		waitFor("the medicine's picture", () -> picture.getDrawable() != null);
	}

	@Test
	public void ticksShowTheSelectedMedicinesAndIdentifyingNeedsOne() throws Exception {
		TestSupport.logIn();
		OcrVolumeActivity ocr = identify("人参 白术");
		OtherGridView grid = (OtherGridView) ocr.findViewById(R.id.otherGridView);
		// The second of these two clicks shows the toast asking the user to tick medicines, as the
		// next line asserts.
		ocr.findViewById(R.id.tv_bj).performClick();
		ocr.findViewById(R.id.tv_bj).performClick();
		assertEquals("请勾选要识别的药剂!", ShadowToast.getTextOfLatestToast());
		// Every cell shows its delete icon in this mode, and each cell is then tapped once.
		for (int i = 0; i < 2; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(View.VISIBLE, cell.findViewById(R.id.icon_delete).getVisibility());
			grid.performItemClick(cell, i, i);
		}
		// Keeps the dialog that is current before the prescribe click, so assertSame below proves
		// that a click with nothing selected opens no new dialog.
		Dialog shown = ShadowDialog.getLatestDialog();
		ocr.findViewById(R.id.btn_fjsb).performClick();
		assertEquals("还未选择要识别的药剂名称!", ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void withTheNetworkDownTheIdentifyFragmentClosesTheDialogAndSaysSo() throws Exception {
		TestSupport.logIn();
		View root = identifyInFragment();
		// Both the identify button and the prescribe button must fail the same way while offline.
		View[] buttons = { root.findViewById(R.id.indentify), root.findViewById(R.id.btn_fjsb) };
		TestSupport.offline(() -> {
			for (View button : buttons) {
				// Clears earlier toasts so that waitForToast matches the toast from this button
				// and not one left over.
				ShadowToast.reset();
				button.performClick();
				waitForToast("识别失败!");
				// The progress dialog opened by the click has to be dismissed on failure rather
				// than left spinning.
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		});
	}

	@Test
	public void anExpiredSessionLogsInAgainAndRetries() throws Exception {
		String name = TestSupport.logIn();
		// Keeps the current session key so the test can prove later that a new one was stored.
		String old = loginInfo().getString("sessionkey", "");
		// A second login for the same user, made straight through the service, makes the app's
		// stored key stale.
		HessianUserUtil.getInstance(getClass().getClassLoader()).login(name, "pw1");
		// A flag extra makes OcrVolumeActivity identify on creation, with no click needed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcrVolumeActivity.class).putExtra("flag", "麻黄 桂枝");
		OcrVolumeActivity ocr = Robolectric.buildActivity(OcrVolumeActivity.class, intent).setup().get();
		waitForToast("识别成功!");
		assertEquals(List.of("麻黄", "桂枝"), names((OtherGridView) ocr.findViewById(R.id.otherGridView)));
		// A different stored key shows that the app logged in again before retrying.
		assertNotEquals(old, loginInfo().getString("sessionkey", ""));
	}

	@Test
	public void fullAnalysisShowsMedicinesPrescriptionsAndSelection() throws Exception {
		TestSupport.logIn();
		// The stored session key is a string, and the service call needs it as a long.
		long session = Long.parseLong(loginInfo().getString("sessionkey", ""));
		Bundle reply = new Bundle();
		// Takes a real analyze reply from the server and stores it under "analsys", the key the
		// handler reads.
		reply.putString("analsys", HessianUtil.getInstance(getClass().getClassLoader()).analyze(session, "人参白术"));
		Message msg = new Message();
		msg.setData(reply);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// This handler gets no progress dialog; on a successful reply it starts MedicineActivity.
		new AnalsysHandler(host).sendMessage(msg);
		MedicineActivity results = open(waitForStart(MedicineActivity.class));
		OtherGridView grid = (OtherGridView) results.findViewById(R.id.otherGridView);
		assertEquals(List.of("人参", "白术"), names(grid));
		assertEquals(List.of("四君子汤", "八珍汤"), groups((ExpandableListView) results.findViewById(R.id.expandableListView)));
		waitForToast("识别成功!请下拉查看");
		ExpandableListView cross = (ExpandableListView) results.findViewById(R.id.expandableListView2);
		assertEquals(List.of("四君子汤", "八珍汤"), groups(cross));

		TextView edit = (TextView) results.findViewById(R.id.tv_bj);
		edit.performClick();
		// Entering edit mode renames the button to 确定.
		assertEquals("确定", edit.getText().toString());
		View cell = grid.getAdapter().getView(1, null, grid);
		// Two taps on the same cell toggle 白术 twice, so it ends unselected, with getSelected equal
		// to 0.
		grid.performItemClick(cell, 1, 1);
		grid.performItemClick(cell, 1, 1);
		assertEquals(0, ((MedicineBean) grid.getAdapter().getItem(1)).getSelected());
		// Ranking again with only 人参 selected still yields both prescriptions in the cross list.
		results.findViewById(R.id.btn_jfsb).performClick();
		waitFor("cross prescriptions of 人参 alone", () -> groups(cross).equals(List.of("四君子汤", "八珍汤")));
		View first = grid.getAdapter().getView(0, null, grid);
		// Unselects 人参 the same way, so no medicine is selected; the button then shows a toast and
		// the cross list is left with no groups.
		grid.performItemClick(first, 0, 0);
		grid.performItemClick(first, 0, 0);
		results.findViewById(R.id.btn_jfsb).performClick();
		waitForToast("还未选择要识别的药剂名称!");
		assertEquals(0, cross.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void anAnalysisReplyWithoutResultsClosesTheDialogAndOpensNothing() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The handler below gets this dialog so the test can check that a failed reply dismisses
		// it.
		ProgressDialog pd = ProgressDialog.show(host, "", "正在识别请稍候......");
		Bundle reply = new Bundle();
		// A reply whose result is "false" must end in the failure toast and start no activity.
		reply.putString("analsys", "{\"result\":\"false\"}");
		Message msg = new Message();
		msg.setData(reply);
		new AnalsysHandler(host, pd).sendMessage(msg);
		waitForToast("识别失败!");
		assertFalse(pd.isShowing());
		// A null next started activity proves that MedicineActivity was never launched.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void prescriptionMedicinesAreNamedByDosageAndIdentifiedByAlias() throws Exception {
		// Three medicines cover the naming and id cases: a dosage with an alias id, a null dosage
		// with a null alias, and a dosage whose alias has a null medicineId.
		String reply = "{\"prescribes\":[{\"id\":\"9\",\"name\":\"方\",\"similarity\":\"0.5\",\"prescribeMedicines\":["
				+ "{\"name\":\"甲\",\"dosage\":\"10\",\"dosageUnit\":\"g\",\"medicineAlias\":{\"medicineId\":\"5\"}},"
				+ "{\"name\":\"乙\",\"dosage\":null,\"dosageUnit\":\"g\",\"medicineAlias\":null},"
				+ "{\"name\":\"丙\",\"dosage\":\"3\",\"dosageUnit\":\"钱\",\"medicineAlias\":{\"medicineId\":null}}]}]}";
		Bundle bundle = new Bundle();
		bundle.putString("prescribleanalsys", reply);
		Message msg = new Message();
		msg.setData(bundle);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Arguments are the host, no progress dialog, and the comma-joined medicine names.
		new AnalsysPrescribeHandler(host, null, "甲,乙").sendMessage(msg);
		Intent intent = waitForStart(PrescribeActivity.class);
		List<PrescribeBean> list = intent.getExtras().getParcelableArrayList("prescribelists");
		MedicineBean[] medicines = list.get(0).getMedicineBeanList();
		// With a dosage the name becomes name + dosage + unit + ";", and the id comes from
		// medicineAlias.medicineId, which gives 甲10g; and 5.
		assertEquals("甲10g;", medicines[0].getName());
		assertEquals(5, medicines[0].getId());
		// A null dosage leaves the bare name; the null alias gives the id 77, as asserted.
		assertEquals("乙", medicines[1].getName());
		assertEquals(77, medicines[1].getId());
		assertEquals("丙3钱;", medicines[2].getName());
		// An alias whose medicineId is null gives the id 0.
		assertEquals(0, medicines[2].getId());

		bundle.putString("prescribleanalsys", "{\"prescribes\":[]}");
		// A new Message is built because the first one has already been sent and cannot be queued
		// again.
		msg = new Message();
		msg.setData(bundle);
		new AnalsysPrescribeHandler(host, null, "甲").sendMessage(msg);
		// An empty prescribes array still starts PrescribeActivity, with an empty list.
		PrescribeActivity none = open(waitForStart(PrescribeActivity.class));
		assertEquals(0, ((ExpandableListView) none.findViewById(R.id.expandableListView)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void identifyFragmentRanksOnlyTheSelectedMedicines() throws Exception {
		TestSupport.logIn();
		View root = identifyInFragment();
		OtherGridView grid = (OtherGridView) root.findViewById(R.id.otherGridView);
		assertEquals(List.of("麻黄", "甘草"), names(grid));

		// Edit mode, then two taps on the 甘草 cell, leave only 麻黄 selected.
		root.findViewById(R.id.tv_bj).performClick();
		View cell = grid.getAdapter().getView(1, null, grid);
		grid.performItemClick(cell, 1, 1);
		grid.performItemClick(cell, 1, 1);
		root.findViewById(R.id.btn_fjsb).performClick();
		Intent intent = waitForStart(PrescribeActivity.class);
		// Only the selected medicine is sent, so the ranking covers 麻黄 alone and returns one
		// prescription.
		assertEquals("麻黄", intent.getStringExtra("medicines"));
		List<PrescribeBean> ranked = intent.getExtras().getParcelableArrayList("prescribelists");
		assertEquals(1, ranked.size());
		assertEquals("麻黄汤", ranked.get(0).getName());
		assertNotNull(ranked.get(0).getMedicineBeanList());
	}
}
