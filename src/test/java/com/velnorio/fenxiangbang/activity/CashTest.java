package com.velnorio.fenxiangbang.activity;

import static com.velnorio.fenxiangbang.activity.TaskListTest.row;
import static com.velnorio.fenxiangbang.activity.TaskListTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.velnorio.fenxiangbang.AppTest;

/** J32: the cash screen shows the balance and the member's withdrawals. */
public class CashTest extends AppTest {

	@Test
	public void showsTheBalanceAndTheWithdrawals() throws Exception {
		loginAs(MEMBER);
		CashActivity cash = Robolectric.setupActivity(CashActivity.class);
		ListView list = cash.findViewById(R.id.cash_listview);
		waitFor(() -> list.getAdapter() != null && !text(cash, R.id.balance_cash).isEmpty());
		assertEquals("500.00", text(cash, R.id.balance_cash));
		assertEquals(1, list.getCount());
		assertEquals("提现50.00元|已处理|2024-03-08", row(list, 0));
	}
}
