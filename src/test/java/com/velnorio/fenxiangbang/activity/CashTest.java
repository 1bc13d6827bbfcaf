/*
 * Checks the cash screen and the accounts screen against the test server. The screens load with
 * the stored session, so each test either logs in first or plants an expired token. The paging
 * test first creates ten withdrawals through the server API, then reads the rows and taps the
 * footer row to load the next page.
 */
package com.velnorio.fenxiangbang.activity;

import static com.velnorio.fenxiangbang.activity.TaskListTest.row;
import static com.velnorio.fenxiangbang.activity.TaskListTest.rows;
import static com.velnorio.fenxiangbang.activity.TaskListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.velnorio.fenxiangbang.AppTest;

/** The cash screen shows the balance and the member's withdrawals; the accounts and the withdrawals page by 10. */
public class CashTest extends AppTest {

	@Test
	public void showsTheBalanceAndTheWithdrawals() throws Exception {
		loginAs(MEMBER);
		CashActivity cash = Robolectric.setupActivity(CashActivity.class);
		ListView list = cash.findViewById(R.id.cash_listview);
		// The balance and the list come from separate replies, so the wait needs both the adapter
		// and a non-empty balance; asserting after only one of them would race the other.
		waitFor(() -> list.getAdapter() != null && !text(cash, R.id.balance_cash).isEmpty());
		assertEquals("500.00", text(cash, R.id.balance_cash));
		assertEquals(1, list.getCount());
		assertEquals("提现50.00元|已处理|2024-03-08", row(list, 0));
	}

	@Test
	public void aFullPageOffersTheNextPage() throws Exception {
		loginAs(MEMBER);
		bindCard();
		for (int i = 0; i < 10; i++) {
			// Each withdrawal needs a fresh vid from /ajax/send and the code the server recorded
			// for MEMBER, so the send must come before withdrawdo in every round.
			String vid = call("/ajax/send", "token", token()).getJSONObject("data").getString("vid");
			call("/finance/withdrawdo", "token", token(), "vid", vid, "key", server.lastCode(MEMBER), "amount", "10");
		}
		CashActivity cash = Robolectric.setupActivity(CashActivity.class);
		ListView list = cash.findViewById(R.id.cash_listview);
		// Ten new withdrawals plus the seeded one make eleven, so the first page is full at ten
		// rows and one row is left for page two.
		waitFor(() -> rows(list) == 10);
		assertEquals(1, list.getFooterViewsCount());
		// Position 10 is the footer placed after the ten rows; clicking it loads page two, whose
		// only row is the seeded withdrawal, so the count becomes 11.
		list.getAdapter().getView(10, null, list).performClick(); // 查看更多
		waitFor(() -> rows(list) == 11);
		assertEquals("提现50.00元|已处理|2024-03-08", row(list, 10));

		AccountingActivity accounts = Robolectric.setupActivity(AccountingActivity.class);
		ListView rows = accounts.findViewById(R.id.list);
		waitFor(() -> rows(rows) == 10);
		rows.getAdapter().getView(10, null, rows).performClick(); // 查看更多
		// Page two of the accounts adds three rows (10 to 13), and the last one, at index 12, is
		// the seeded reward entry.
		waitFor(() -> rows(rows) == 13);
		assertEquals("任务奖励：年货节特惠|￥300.00元|2024-03-01|余额：300.00", row(rows, 12));
	}

	@Test
	public void withdrawWaitsForTheBalance() throws Exception {
		// With an expired token the balance request ends in the login toast and no balance is ever
		// set, so the withdraw button must start nothing.
		user().edit().putString("kUTOKEN_KEY", "expired").commit();
		CashActivity cash = Robolectric.setupActivity(CashActivity.class);
		waitForToast("请先登录");
		cash.findViewById(R.id.cash_btn).performClick();
		assertNull(next(cash));
	}
}
