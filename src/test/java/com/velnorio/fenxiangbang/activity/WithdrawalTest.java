/*
 * Books a withdrawal of 100 for MEMBER across CashActivity, CashapplyActivity and
 * WithdrawalActivity, after bindCard gives the account a card. The server's message for a
 * code-less request is fetched first so the wrong-code toast can be matched. After the right code,
 * the finished WithdrawalActivity's result is handed to CashActivity by hand. CashActivity then
 * reloads its records with the new pending withdrawal, and the server's balance and ledger both
 * drop by 100.
 */
package com.velnorio.fenxiangbang.activity;

import static com.velnorio.fenxiangbang.activity.TaskListTest.row;
import static com.velnorio.fenxiangbang.activity.TaskListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.velnorio.fenxiangbang.AppTest;

/** From the cash screen, an amount and an SMS code book a withdrawal; the records reload with it. */
public class WithdrawalTest extends AppTest {

	@Test
	public void booksTheWithdrawalAndTheCashScreenReloads() throws Exception {
		loginAs(MEMBER);
		bindCard();
		// A withdrawal request sent straight to the server with no code; the wrong code below must
		// raise this same message.
		String wrong = call("/finance/withdrawdo", "token", token(), "amount", "100").getString("msg");
		CashActivity cash = Robolectric.setupActivity(CashActivity.class);
		ListView records = cash.findViewById(R.id.cash_listview);
		waitFor(() -> records.getAdapter() != null && !text(cash, R.id.balance_cash).isEmpty());
		cash.findViewById(R.id.cash_btn).performClick();
		Intent toApply = next(cash);
		CashapplyActivity apply = Robolectric.buildActivity(CashapplyActivity.class, toApply).setup().get();
		// Waits for the balance, so the form has loaded before 100 is entered.
		waitFor(() -> !text(apply, R.id.balance_cashapply).isEmpty());
		((EditText) apply.findViewById(R.id.sum_cashapply)).setText("100");
		apply.findViewById(R.id.cashapply_btn).performClick();
		waitFor(apply::isFinishing);
		Intent toWithdrawal = next(apply);

		WithdrawalActivity withdrawal = Robolectric.buildActivity(WithdrawalActivity.class, toWithdrawal).setup().get();
		assertEquals("100|张三|中国建设银行", text(withdrawal, R.id.sum_withdrawal, R.id.truename_withdrawal, R.id.bank_withdrawal));
		withdrawal.findViewById(R.id.code_btn).performClick();
		waitForToast("发送成功");
		EditText code = withdrawal.findViewById(R.id.code_withdrawal);
		code.setText(server.lastCode(MEMBER) + "1");
		withdrawal.findViewById(R.id.withdrawal_btn).performClick();
		waitForToast(wrong);
		code.setText(server.lastCode(MEMBER));
		withdrawal.findViewById(R.id.withdrawal_btn).performClick();
		waitFor(withdrawal::isFinishing);

		// The host's part: the result passes the finished CashapplyActivity to CashActivity, as the flag asks.
		assertTrue((toWithdrawal.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		// Robolectric does not forward results on its own, so WithdrawalActivity's result goes to
		// CashActivity under the Intent that started CashapplyActivity.
		shadowOf(cash).receiveResult(toApply, shadowOf(withdrawal).getResultCode(), shadowOf(withdrawal).getResultIntent());
		// Two records, with the new withdrawal listed first under today's date.
		waitFor(() -> records.getAdapter().getCount() == 2);
		assertEquals("提现100.00元|等待审核|" + LocalDate.now(), row(records, 0));
		// A balance of 400.00 after taking out 100 means the account held 500.00 before.
		assertEquals("400.00", server.user(MEMBER).getString("amount"));
		JSONObject last = call("/finance/list", "token", token(), "page", "1").getJSONObject("data").getJSONArray("list")
				.getJSONObject(0);
		// The newest ledger entry is the signed amount -100.00 together with the balance after it.
		assertEquals("-100.00|400.00", last.getString("amount") + "|" + last.getString("balance"));
	}
}
