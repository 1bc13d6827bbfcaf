/*
 * Checks MymissionActivity's two tabs: apply_mymission lists joined, unfinished tasks in
 * applymission_list, and finish_mymission lists finished ones in listview. Tapping a row starts a
 * task screen whose id is the "touid" extra. Lists load asynchronously, so each step waits on a
 * row count. The second test switches tabs mid-load to check a reply reaching a tab that is gone.
 */
package com.velnorio.fenxiangbang.activity;

import static com.velnorio.fenxiangbang.activity.TaskListTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.velnorio.fenxiangbang.AppTest;

/** My tasks, the joined unfinished ones on the first tab and the finished ones on the other. */
public class MymissionTest extends AppTest {

	private String opened(MymissionActivity mine, ListView list, int position) {
		// The position is also passed as the row id; the started intent's touid names the task the
		// row opens.
		list.performItemClick(null, position, position);
		return next(mine).getStringExtra("touid");
	}

	@Test
	public void tabsListJoinedAndFinishedTasksAndARowOpensItsTask() throws Exception {
		loginAs(MEMBER);
		MymissionActivity mine = Robolectric.setupActivity(MymissionActivity.class);
		waitFor(() -> mine.<ListView>findViewById(R.id.applymission_list).getCount() == 5);
		ListView joined = mine.findViewById(R.id.applymission_list);
		assertEquals("读书月好书推荐|￥2.00~20.00|2030-12-31|南京市|进行中...", row(joined, 0));
		// The last joined row (position 4) opens task "1".
		assertEquals("1", opened(mine, joined, 4));

		mine.findViewById(R.id.finish_mymission).performClick();
		// listview exists only once the finished tab's fragment is attached, hence the null check
		// before the count.
		waitFor(() -> mine.findViewById(R.id.listview) != null
				&& mine.<ListView>findViewById(R.id.listview).getCount() == 2);
		ListView finished = mine.findViewById(R.id.listview);
		assertEquals("端午龙舟赛|￥4.00~30.00|2030-12-31|佛山市|进行中...", row(finished, 0));
		assertEquals("年货节特惠|￥5.00~60.00|2024-02-29|广州市|已结束", row(finished, 1));
		assertEquals("6", opened(mine, finished, 1));
	}

	/** The joined tab is chosen again while the finished one loads: its reply comes to a tab that is gone. */
	@Test
	public void leavingTheFinishedTabWhileItLoads() throws Exception {
		loginAs(MEMBER);
		MymissionActivity mine = Robolectric.setupActivity(MymissionActivity.class);
		waitFor(() -> mine.<ListView>findViewById(R.id.applymission_list).getCount() == 5);
		// The joined tab's loading dialog is kept so the loop below can tell when the finished tab
		// shows its own.
		Dialog joined = ShadowDialog.getLatestDialog();
		mine.findViewById(R.id.finish_mymission).performClick();
		mine.getFragmentManager().executePendingTransactions();
		while (ShadowDialog.getLatestDialog() == joined) shadowOf(Looper.getMainLooper()).runOneTask();
		Dialog loading = ShadowDialog.getLatestDialog();
		mine.findViewById(R.id.apply_mymission).performClick();
		mine.getFragmentManager().executePendingTransactions();
		// Passes when the finished tab's loading dialog closes after its reply arrives for a tab
		// that has been replaced.
		waitFor(() -> !loading.isShowing());
	}
}
