/*
 * Robolectric tests of the article list shown on both the share tab and Main_articleActivity.
 * Articles are published straight to the server first. more, browse and deleteNewest then drive
 * either list through paging, pull-to-refresh, tapping a row and deleting. Both tests run the same
 * helper on the tab and then on the screen, so the second run starts from the state the first run
 * left on the server. The last test checks that the list's loading dialog goes away when the user
 * leaves the tab early.
 */
package com.velnorio.fenxiangbang.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.velnorio.fenxiangbang.AppTest;
import com.velnorio.fenxiangbang.activity.ArticleshareActivity;
import com.velnorio.fenxiangbang.activity.MainActivity;
import com.velnorio.fenxiangbang.activity.Main_articleActivity;
import com.velnorio.fenxiangbang.activity.R;

/** My articles (share tab and my articles screen); a deleted article leaves the list. */
public class ShareFragmentTest extends AppTest {
	/**
	 * Maps each title to the article_id the server gave it, so intent extras can be compared with
	 * real ids.
	 */
	private final Map<String, String> ids = new HashMap<>();

	private void article(String title) throws Exception {
		// Publishes with the session token and not through the UI, so the articles exist before
		// any list loads.
		ids.put(title, call("/article/pub", "token", token(), "title", title, "description", "")
				.getJSONObject("data").getJSONObject("info").getString("article_id"));
	}

	private ListView shareTab() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.rdb_share).performClick();
		waitFor(() -> main.findViewById(R.id.article_list) != null);
		return (ListView) main.findViewById(R.id.article_list);
	}

	private static String row(ListView list, int i) {
		// Builds a new row view with none to reuse and reads its title.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.exhtitle)).getText().toString();
	}

	/** The pull-to-refresh gesture: down at the top of the list, drag 390 px, release. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/** 10 of the n articles and 查看更多, which adds the rest. */
	private void more(ListView list, int n) throws Exception {
		// The server pages ten articles at a time, newest first. The first load is therefore ten
		// rows plus the 查看更多 footer at position 10.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 11);
		TextView more = (TextView) list.getAdapter().getView(10, null, list);
		assertEquals("查看更多", more.getText().toString());
		more.performClick();
		// Example: with n = 11, the second page adds one row, giving 11 rows plus the footer, 12
		// in all.
		waitFor(() -> list.getCount() == n + 1);
		// Ids grow with each publish. Newest first therefore puts 文章n at the top and 文章1 at
		// position n-1.
		assertEquals("文章" + n, row(list, 0));
		assertEquals("文章1", row(list, n - 1));
	}

	/** Pages, shows a new article after the pull gesture, and a tap opens its row's article. */
	private void browse(ListView list, int n) throws Exception {
		more(list, n);
		article("文章" + (n + 1));
		list.setSelection(0);
		// Waits until the top row is first, where the pull gesture starts.
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		pull(list);
		// The refresh reloads page 1 only: ten rows plus the footer, with the new article first.
		waitFor(() -> list.getCount() == 11 && row(list, 0).equals("文章" + (n + 1)));
		// Rows run newest first, so position 3 holds 文章(n-2). With n = 11, the new 文章12 is at 0
		// and 文章9 is at 3.
		list.performItemClick(null, 3, 3);
		Intent open = next((Activity) list.getContext());
		assertEquals(ArticleshareActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(ids.get("文章" + (n - 2)), open.getStringExtra("touid"));
	}

	@Test
	public void myArticlesPageRefreshAndOpenTheTappedOne() throws Exception {
		loginAs(MEMBER);
		for (int i = 1; i <= 11; i++) article("文章" + i);
		browse(shareTab(), 11);
		Main_articleActivity mine = Robolectric.setupActivity(Main_articleActivity.class);
		// The first browse added 文章12, so this screen sees 12 articles and adds 文章13.
		browse((ListView) mine.findViewById(R.id.article_list), 12);
	}

	/** After 查看更多, the newest article is opened and deleted: the list reloads page 1 without it. */
	private void deleteNewest(ListView list, int n) throws Exception {
		more(list, n);
		list.performItemClick(null, 0, 0);
		Activity host = (Activity) list.getContext();
		Intent open = next(host);
		ArticleshareActivity share = Robolectric.buildActivity(ArticleshareActivity.class, open).setup().get();
		waitFor(() -> ("文章" + n).equals(((TextView) share.findViewById(R.id.article_title_articleshare)).getText().toString()));
		share.findViewById(R.id.delete_articleshare).performClick();
		waitFor(share::isFinishing);
		// Deleting finishes the screen with result code 111.
		assertEquals(111, shadowOf(share).getResultCode());
		// Robolectric does not hand a finished activity's result to its caller, so the test passes
		// it to the host itself.
		shadowOf(host).receiveResult(open, 111, shadowOf(share).getResultIntent());
		// Example: with n = 12, page 1 reloads as 文章11 down to 文章2, followed by the footer.
		waitFor(() -> list.getCount() == 11 && row(list, 0).equals("文章" + (n - 1)));
		assertEquals(n - 1, server.articles(MEMBER).length());
	}

	@Test
	public void deletedArticleLeavesTheLists() throws Exception {
		loginAs(MEMBER);
		for (int i = 1; i <= 12; i++) article("文章" + i);
		deleteNewest(shareTab(), 12);
		Main_articleActivity mine = Robolectric.setupActivity(Main_articleActivity.class);
		// The first delete left 11 articles, so this screen pages 11 and removes 文章11, leaving 10.
		deleteNewest((ListView) mine.findViewById(R.id.article_list), 11);
	}

	/** Another tab is chosen while the list loads: its reply comes to a tab that is gone. */
	@Test
	public void leavingWhileTheListLoads() throws Exception {
		loginAs(MEMBER);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.rdb_share).performClick();
		// Commits the tab change now, so the fragment starts its request.
		main.getFragmentManager().executePendingTransactions();
		while (ShadowDialog.getLatestDialog() == null) shadowOf(Looper.getMainLooper()).runOneTask();
		Dialog loading = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.rdb_publish).performClick();
		main.getFragmentManager().executePendingTransactions();
		// Passes once the dialog has gone away and nothing has thrown as the late reply arrives.
		waitFor(() -> !loading.isShowing());
	}
}
