/*
 * Drives Main_missionActivity's paged task list for MEMBER and provides helpers that other tests
 * import. row and text flatten what a list row or a screen shows into one string joined by "|".
 * rows counts data rows without the 查看更多 footer, api swaps the screen's private kApiURL by
 * reflection, and pull imitates the downward drag that refreshes. The first test covers paging,
 * refresh and opening a row. The second points kApiURL at a dead address so loads fail, then
 * points it back at the server to show that the screen takes the failed loads up again.
 */
package com.velnorio.fenxiangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.velnorio.fenxiangbang.AppTest;

/** The task list shows page 1, 查看更多 adds page 2, a pull reloads page 1, a row opens its task. */
public class TaskListTest extends AppTest {

	/** What the user reads on row i of a list: the texts of its views, joined by "|". */
	public static String row(ListView list, int i) {
		// Passing no recycled view makes the adapter build the row fresh, so a row reads the same
		// whether or not it is on screen.
		return texts(list.getAdapter().getView(i, null, list));
	}

	/**
	 * Walks the tree depth first. A TextView yields its text, a ViewGroup joins its children's
	 * results with "|", and any other view yields "". An empty child still adds its separator, and
	 * nested groups merge into their parent's run.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.append(i == 0 ? "" : "|").append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** The texts of these views of the screen, joined by "|". */
	public static String text(Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		// Every id must name a TextView, or the cast throws.
		for (int id : ids) s.append(s.length() == 0 ? "" : "|").append(((TextView) a.findViewById(id)).getText());
		return s.toString();
	}

	static int rows(ListView list) {
		// The footer is the 查看更多 row. Ten tasks give getCount 11 and rows 10; before the first
		// load the adapter is null and rows is 0.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
	}

	/** Points the screen's requests at this address: a dead one stands for a lost network. */
	static void api(Activity screen, String url) throws Exception {
		// getDeclaredField sees only fields declared on the activity's own class, not inherited
		// ones.
		Field f = screen.getClass().getDeclaredField("kApiURL");
		f.setAccessible(true);
		f.set(screen, url);
	}

	/** The pull-to-refresh gesture from the top of the list. */
	private static void pull(ListView list) {
		list.setSelection(0); // back to the top, as a frame lays it out
		// Idling 50 ms lets the selection settle before the touch events arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		long t = SystemClock.uptimeMillis();
		// DOWN at y=10, then MOVE and UP at y=400, all at x=50: a 390-pixel downward drag, every
		// event stamped with the same time.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
	}

	@Test
	public void pagesRefreshesAndOpensTheTappedTask() throws Exception {
		loginAs(MEMBER);
		Main_missionActivity tasks = Robolectric.setupActivity(Main_missionActivity.class);
		ListView list = tasks.findViewById(R.id.listview_main_mission);
		waitFor(() -> rows(list) == 10);
		assertEquals("双十一预热|￥5.00~15.00|2023-11-11|上海市|已结束", row(list, 0));
		assertEquals("城市骑行日|￥3.00~35.00|2030-12-31|杭州市|进行中...", row(list, 4));

		// Index 10 is the footer, one past the ten data rows.
		list.getAdapter().getView(10, null, list).performClick(); // 查看更多
		waitFor(() -> rows(list) == 11);
		assertEquals("春季新品推广|￥5.00~50.00|2030-12-31|广州市|进行中...", row(list, 10));

		pull(list);
		// A refresh replaces both pages with page 1 alone, so the count drops from 11 back to 10.
		waitFor(() -> rows(list) == 10);

		list.performItemClick(null, 4, 4);
		Intent open = next(tasks);
		assertEquals(TaskdetailsActivity.class.getName(), open.getComponent().getClassName());
		// The tapped row's task id is passed under the key touid.
		assertEquals("7", open.getStringExtra("touid"));
	}

	/** The first load and a 查看更多 fail offline: a pull then offers 查看更多, and it asks again for page 2. */
	@Test
	public void failedLoadsAreTakenUpAgain() throws Exception {
		loginAs(MEMBER);
		ActivityController<Main_missionActivity> c = Robolectric.buildActivity(Main_missionActivity.class);
		// Set before setup, so the very first load in onCreate already fails.
		api(c.get(), "http://127.0.0.1:1");
		Main_missionActivity tasks = c.setup().get();
		ListView list = tasks.findViewById(R.id.listview_main_mission);
		waitForToast("无法访问,请重试或检查网络");
		api(tasks, server.url());
		pull(list);
		waitFor(() -> rows(list) == 10);

		// Clearing toasts keeps the earlier failure toast from satisfying the next wait.
		ShadowToast.reset();
		api(tasks, "http://127.0.0.1:1");
		list.getAdapter().getView(10, null, list).performClick(); // 查看更多
		waitForToast("无法访问,请重试或检查网络");
		api(tasks, server.url());
		// The retry must bring back page 2, the same row as in the first test, so the failed
		// request did not move the page forward.
		list.getAdapter().getView(10, null, list).performClick();
		waitFor(() -> rows(list) == 11);
		assertEquals("春季新品推广|￥5.00~50.00|2030-12-31|广州市|进行中...", row(list, 10));
	}
}
