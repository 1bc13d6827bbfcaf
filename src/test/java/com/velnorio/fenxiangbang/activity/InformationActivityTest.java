/*
 * Checks that InformationActivity loads the profile from the server, unlocks name and email (but
 * not phone) on modified_data_info, and saves on info_btn. The region field opens
 * SelectCityActivity for a result. There, three taps on row 0 go through province, city and town
 * and store the region on the server. After that the region can't be picked again. The field info
 * is set by open and read by field, so open must run before field is used.
 */
package com.velnorio.fenxiangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.velnorio.fenxiangbang.AppTest;

/** InformationActivity loads and saves the profile; its region field picks a region once. */
public class InformationActivityTest extends AppTest {

	/**
	 * The screen most recently opened by open.
	 */
	private InformationActivity info;

	private EditText field(int id) {
		return (EditText) info.findViewById(id);
	}

	private InformationActivity open(Intent intent, String mobile) throws Exception {
		info = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
		// The phone field gets the account's number only when the profile reply has been applied,
		// so it marks the load as done.
		waitFor(() -> field(R.id.phone_info).getText().toString().equals(mobile));
		return info;
	}

	@Test
	public void editsNicknameAndEmail() throws Exception {
		loginAs(MEMBER);
		open(null, MEMBER);
		assertEquals("任务会员", field(R.id.name_info).getText().toString());
		assertEquals("member@example.com", field(R.id.email_info).getText().toString());
		assertEquals("广东省广州市天河区", field(R.id.city_info).getText().toString());
		// Fields stay read-only until modified_data_info is tapped.
		assertFalse(field(R.id.name_info).isFocusableInTouchMode());

		info.findViewById(R.id.modified_data_info).performClick();
		assertTrue(field(R.id.name_info).isFocusableInTouchMode());
		assertTrue(field(R.id.email_info).isFocusableInTouchMode());
		assertFalse(field(R.id.phone_info).isFocusableInTouchMode());
		field(R.id.name_info).setText("分享达人");
		field(R.id.email_info).setText("new@example.com");
		info.findViewById(R.id.info_btn).performClick();
		waitForToast("修改成功");
		assertTrue(info.isFinishing());
		assertEquals("分享达人", server.user(MEMBER).getString("nickname"));
		assertEquals("new@example.com", server.user(MEMBER).getString("email"));
		assertEquals("分享达人", user().getString("kUNAME_KEY", ""));
	}

	@Test
	public void refusedEditShowsTheServersMessage() throws Exception {
		loginAs(MEMBER);
		open(null, MEMBER);
		info.findViewById(R.id.modified_data_info).performClick();
		// An empty nickname is sent as it is; the server refuses it, its message is the toast, and
		// the stored nickname is unchanged.
		field(R.id.name_info).setText("");
		info.findViewById(R.id.info_btn).performClick();
		waitForToast("昵称不能为空");
		assertFalse(info.isFinishing());
		assertEquals("任务会员", server.user(MEMBER).getString("nickname"));
	}

	private void tapRow(ListView list, String name) throws Exception {
		// Each tap replaces the list with the next level, so waiting until row 0 names the
		// expected place makes sure the tap hits the new level rather than the one before; only
		// row 0 is ever tapped.
		waitFor(() -> list.getAdapter() != null
				&& name.equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("cityname")));
		shadowOf(list).performItemClick(0);
	}

	@Test
	public void regionIsPickedOnceThroughProvinceCityAndTown() throws Exception {
		loginAs(USER);
		open(null, USER);
		// USER has no region yet, so the field is empty and picking is allowed.
		assertEquals("", field(R.id.city_info).getText().toString());
		info.findViewById(R.id.modified_data_info).performClick();
		field(R.id.city_info).performClick();
		// The region picker is started for a result with request code 3.
		assertEquals(3, shadowOf(info).getNextStartedActivityForResult().requestCode); // the region comes back in onActivityResult
		Intent intent = next(info);
		assertEquals(SelectCityActivity.class.getName(), intent.getComponent().getClassName());
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
		ListView list = (ListView) select.findViewById(R.id.ListViewmore);
		tapRow(list, "广东省");
		tapRow(list, "广州市");
		tapRow(list, "天河区");
		waitForToast("选择城市成功");
		assertTrue(select.isFinishing());
		assertEquals("广东省广州市天河区", server.user(USER).getString("cityname"));

		// The result has to be handed back by hand, with the picker's result code and no data
		// intent; the field then shows the full region.
		shadowOf(info).receiveResult(intent, shadowOf(select).getResultCode(), null);
		assertEquals("广东省广州市天河区", field(R.id.city_info).getText().toString());

		// The picker also starts a new InformationActivity, which loads the stored region on its
		// own.
		intent = next(select);
		assertEquals(InformationActivity.class.getName(), intent.getComponent().getClassName());
		open(intent, USER);
		assertEquals("广东省广州市天河区", field(R.id.city_info).getText().toString());
		info.findViewById(R.id.modified_data_info).performClick();
		field(R.id.city_info).performClick();
		// With a region already set, the tap only shows the toast and starts nothing.
		assertEquals("地区不可再修改！", ShadowToast.getTextOfLatestToast());
		assertNull(next(info));
	}

	/** A tap whose reload fails leaves the provinces shown; tapping again still opens the province's cities. */
	@Test
	public void provinceTappedAgainAfterAFailedLoadOpensItsCities() throws Exception {
		loginAs(USER);
		SelectCityActivity select = Robolectric.setupActivity(SelectCityActivity.class);
		ListView list = (ListView) select.findViewById(R.id.ListViewmore);
		// The API base is pointed at a local port with nothing listening, so the first tap's
		// reload fails; the real server URL is then restored before tapping again.
		TaskListTest.api(select, "http://127.0.0.1:1");
		tapRow(list, "广东省");
		TaskListTest.api(select, server.url());
		tapRow(list, "广东省");
		tapRow(list, "广州市");
		// kC1NAME_KEY and kC2NAME_KEY hold the province and the city picked.
		assertEquals("广东省|广州市", user().getString("kC1NAME_KEY", "") + "|" + user().getString("kC2NAME_KEY", ""));
	}
}
