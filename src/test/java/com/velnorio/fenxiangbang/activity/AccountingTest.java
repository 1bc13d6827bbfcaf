package com.velnorio.fenxiangbang.activity;

import static com.velnorio.fenxiangbang.activity.TaskListTest.row;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.velnorio.fenxiangbang.AppTest;

/** J31: the accounts list the member's finance rows; the cash button opens the withdrawal form. */
public class AccountingTest extends AppTest {

	@Test
	public void listsTheFinanceRowsAndOpensCashapply() throws Exception {
		loginAs(MEMBER);
		AccountingActivity accounts = Robolectric.setupActivity(AccountingActivity.class);
		ListView list = accounts.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getCount());
		assertEquals("提现|￥-50.00元|2024-03-08|余额：500.00", row(list, 0));
		assertEquals("任务奖励：年货节特惠|￥300.00元|2024-03-01|余额：300.00", row(list, 2));

		accounts.findViewById(R.id.cash_).performClick();
		assertEquals(CashapplyActivity.class.getName(), next(accounts).getComponent().getClassName());
	}
}
