/*
 * Checks CashapplyActivity, which loads the balance and the minimum and then judges the amount
 * typed when the button is clicked. Every test goes through ask, which waits for the balance
 * before typing, because the check compares against it. Without a bound card, a dialog leads to
 * SettingBankActivity. With a card, the screen finishes, opens WithdrawalActivity and stores the
 * amount and the bank in the user preferences.
 */
package com.velnorio.fenxiangbang.activity;

import static com.velnorio.fenxiangbang.activity.TaskListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.velnorio.fenxiangbang.AppTest;

/** The amount is checked against the balance and the minimum; no card asks to bind one, a card goes on. */
public class CashapplyTest extends AppTest {

	private CashapplyActivity ask(String amount) throws Exception {
		CashapplyActivity apply = Robolectric.setupActivity(CashapplyActivity.class);
		// The check needs the loaded balance, so the button is clicked only once balance_cashapply
		// has text.
		waitFor(() -> !text(apply, R.id.balance_cashapply).isEmpty());
		((EditText) apply.findViewById(R.id.sum_cashapply)).setText(amount);
		apply.findViewById(R.id.cashapply_btn).performClick();
		return apply;
	}

	@Test
	public void withoutACardBindsOneAndWithACardOpensWithdrawal() throws Exception {
		loginAs(MEMBER);
		CashapplyActivity apply = ask("100");
		assertEquals("500.00|最低提现金额为10.00元", text(apply, R.id.balance_cashapply, R.id.zuidijine));
		waitForToast("请设置银行卡");
		// The yes button of the bind-card dialog is what starts SettingBankActivity.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
		assertEquals(SettingBankActivity.class.getName(), next(apply).getComponent().getClassName());

		// After the card is bound, a fresh screen is opened; the first one is left as it was.
		bindCard();
		apply = ask("100");
		waitFor(apply::isFinishing);
		assertEquals(WithdrawalActivity.class.getName(), next(apply).getComponent().getClassName());
		// The amount is stored exactly as typed ("100"), not formatted like the balance.
		assertEquals("100|中国建设银行", user().getString("kMONEY_KEY", "") + "|" + user().getString("kBANK_NAME", ""));
	}

	@Test
	public void refusesAmountsOverTheBalanceOrUnderTheMinimum() throws Exception {
		loginAs(MEMBER);
		// 500.01 is one cent over the 500.00 balance, and 9.99 is one cent under the 10.00
		// minimum; each ends at a toast.
		ask("500.01");
		assertEquals("您输入的提现金额大于您的账号余额，请核对后重新填写", ShadowToast.getTextOfLatestToast());
		CashapplyActivity apply = ask("9.99");
		assertEquals("您输入的提现金额小于于最低提现标准，请核对后重新填写", ShadowToast.getTextOfLatestToast());
		assertNull(next(apply));
	}

	@Test
	public void withoutTheBalanceNoAmountIsChecked() throws Exception {
		// An expired token means the balance never loads, so the typed amount has nothing to be
		// compared with and the click starts nothing.
		user().edit().putString("kUTOKEN_KEY", "expired").commit();
		CashapplyActivity apply = Robolectric.setupActivity(CashapplyActivity.class);
		waitForToast("请先登录");
		((EditText) apply.findViewById(R.id.sum_cashapply)).setText("100");
		apply.findViewById(R.id.cashapply_btn).performClick();
		assertNull(next(apply));
	}
}
