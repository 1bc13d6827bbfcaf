/*
 * Tests AccountingActivity against the stub server's finance records. The first test checks the
 * row text and that the cash button starts CashapplyActivity. The second checks that a "load more"
 * request that failed can be sent again and still loads the missing rows.
 */
package com.velnorio.fenxiangbang.activity;

import static com.velnorio.fenxiangbang.activity.TaskListTest.row;
import static com.velnorio.fenxiangbang.activity.TaskListTest.rows;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.velnorio.fenxiangbang.AppTest;

/** The accounts list the member's finance rows; the cash button opens the withdrawal form. */
public class AccountingTest extends AppTest {

	@Test
	public void listsTheFinanceRowsAndOpensCashapply() throws Exception {
		loginAs(MEMBER);
		AccountingActivity accounts = Robolectric.setupActivity(AccountingActivity.class);
		ListView list = accounts.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// MEMBER starts with three finance rows; row is a TaskListTest helper that gives a row's
		// fields joined by "|".
		assertEquals(3, list.getCount());
		assertEquals("提现|￥-50.00元|2024-03-08|余额：500.00", row(list, 0));
		assertEquals("任务奖励：年货节特惠|￥300.00元|2024-03-01|余额：300.00", row(list, 2));

		accounts.findViewById(R.id.cash_).performClick();
		assertEquals(CashapplyActivity.class.getName(), next(accounts).getComponent().getClassName());
	}

	@Test
	public void aFailedLoadMoreIsAskedForAgain() throws Exception {
		loginAs(MEMBER);
		bindCard();
		// Ten withdrawals of 10 each, each with a fresh SMS code, add ten finance rows on top of
		// the three already there.
		for (int i = 0; i < 10; i++) {
			String vid = call("/ajax/send", "token", token()).getJSONObject("data").getString("vid");
			call("/finance/withdrawdo", "token", token(), "vid", vid, "key", server.lastCode(MEMBER), "amount", "10");
		}
		AccountingActivity accounts = Robolectric.setupActivity(AccountingActivity.class);
		ListView list = accounts.findViewById(R.id.list);
		// The first page shows ten rows, so position 10 is the 查看更多 footer.
		waitFor(() -> rows(list) == 10);
		// Points the activity at an address where nothing listens, so the next request fails.
		TaskListTest.api(accounts, "http://127.0.0.1:1"); // the network drops
		list.getAdapter().getView(10, null, list).performClick(); // 查看更多
		waitForToast("无法访问,请重试或检查网络");
		TaskListTest.api(accounts, server.url());
		list.getAdapter().getView(10, null, list).performClick();
		// Reaching 13, the ten loaded rows plus the three older ones, shows that the failed page
		// was requested again rather than skipped.
		waitFor(() -> rows(list) == 13);
	}
}
