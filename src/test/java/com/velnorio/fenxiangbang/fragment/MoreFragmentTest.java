/*
 * Robolectric tests drive MainActivity's More tab against the test server that AppTest provides.
 * moreTab builds a fresh activity and switches to the tab. checkVersion taps the version item and
 * waits for the dialog with the expected text. open builds whatever activity an intent targets.
 * Each test logs in before it builds the activity, and the two version tests differ only in the
 * newest version the server reports.
 */
package com.velnorio.fenxiangbang.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.velnorio.fenxiangbang.AppTest;
import com.velnorio.fenxiangbang.activity.MainActivity;
import com.velnorio.fenxiangbang.activity.MymissionActivity;
import com.velnorio.fenxiangbang.activity.R;

/** The More tab marks and checks for a newer version and shows my tasks to task members. */
public class MoreFragmentTest extends AppTest {

	/** The main screen with its More tab checked, as the user opens it. */
	public static MainActivity moreTab() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.rdb_more).performClick();
		// Runs the work the click posted to the main looper, so the tab's views are in place when
		// the activity is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The activity the intent names, started as Android would. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// A wrong target fails here. An intent without a component throws instead.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private AlertDialog checkVersion(MainActivity main, String message) throws Exception {
		main.findViewById(R.id.detection_user).performClick();
		// Both parts are checked so that an older dialog with some other message is not taken.
		// String.valueOf turns a null message into "null" instead of throwing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionIsMarkedAndOffersTheDownload() throws Exception {
		loginAs(USER);
		MainActivity main = moreTab();
		// The marker shows without any tap, so the tab checks the version on its own when it
		// opens.
		waitFor(() -> main.findViewById(R.id.new_version).getVisibility() == View.VISIBLE);
		// The expected text is the server's own reply for version 1.6. Api.checkversion answers
		// with state 2 and the seed message whenever the sent version is below the newest.
		String msg = call("/help/checkversion", "verstion", "1.6").getString("msg");
		AlertDialog dialog = checkVersion(main, msg);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = next(main);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// Api.checkversion puts the server base and a slash in front of a relative download path.
		assertEquals(server.url() + "/download/app-1.7.apk", download.getDataString());
	}

	@Test
	public void noNewerVersionSaysSo() throws Exception {
		// With the newest set to 1.6, compareVersions gives 0 for the same 1.6 the first test
		// sends, so the server answers with state 1 and the marker stays hidden.
		server.setNewest("1.6");
		loginAs(USER);
		MainActivity main = moreTab();
		checkVersion(main, "当前已是最新版本！");
		assertEquals(View.GONE, main.findViewById(R.id.new_version).getVisibility());
	}

	@Test
	public void myTasksShowsForTaskMembersOnly() throws Exception {
		// Every moreTab call builds a new activity, so each login below is read afresh.
		assertEquals(View.GONE, moreTab().findViewById(R.id.mission_more).getVisibility()); // not logged in
		loginAs(USER);
		assertEquals(View.GONE, moreTab().findViewById(R.id.mission_more).getVisibility());
		loginAs(MEMBER);
		MainActivity main = moreTab();
		View mine = main.findViewById(R.id.mission_more);
		assertEquals(View.VISIBLE, mine.getVisibility());
		mine.performClick();
		open(MymissionActivity.class, next(main));
	}
}
