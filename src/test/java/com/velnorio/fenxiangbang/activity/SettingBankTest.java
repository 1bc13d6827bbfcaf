/*
 * Binds a bank card for MEMBER through SettingBankActivity and the SelectBankActivity picker it
 * starts for a result. Robolectric does not pass results between activities on its own, so the
 * picker's result code and Intent are handed back with receiveResult under the Intent that started
 * it. A first submit with a wrong code must show the server's own refusal message. The right code
 * then binds the card and opens WithdrawalActivity showing the card's fields, and the card stored
 * on the server carries the picked bank's id.
 */
package com.velnorio.fenxiangbang.activity;

import static com.velnorio.fenxiangbang.activity.TaskListTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.velnorio.fenxiangbang.AppTest;

/** A bank picked from the list, an SMS code, a name and a number bind the card; withdrawal shows it. */
public class SettingBankTest extends AppTest {

	@Test
	public void picksABankAndBindsTheCard() throws Exception {
		loginAs(MEMBER);
		// Asks the server directly with a request it refuses and keeps its message, so the
		// wrong-code toast below is compared with the server's own text instead of a copy.
		String wrong = call("/user/bankdo", "token", token(), "truename", "张三", "banknum", "1", "bankname", "招商银行")
				.getString("msg");
		SettingBankActivity bank = Robolectric.setupActivity(SettingBankActivity.class);
		bank.findViewById(R.id.choosebank_settingbank).performClick();
		Intent toSelect = next(bank);
		SelectBankActivity select = Robolectric.buildActivity(SelectBankActivity.class, toSelect).setup().get();
		ListView banks = select.findViewById(R.id.choose_bank);
		waitFor(() -> banks.getAdapter() != null);
		// Five banks are listed. Position 1 is tapped, which the screen shows as 中国建设银行 and the
		// server later stores as bank_id 2.
		assertEquals(5, banks.getCount());
		banks.performItemClick(null, 1, 1);
		shadowOf(bank).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("中国建设银行", text(bank, R.id.bank_name));

		((EditText) bank.findViewById(R.id.name_settingbank)).setText("张三");
		((EditText) bank.findViewById(R.id.bank_number_settingbank)).setText("6222000011112222");
		bank.findViewById(R.id.code_btn).performClick();
		waitForToast("发送成功");
		EditText code = bank.findViewById(R.id.code_settingbank);
		// Appending a digit makes the code certain to be wrong.
		code.setText(server.lastCode(MEMBER) + "1");
		bank.findViewById(R.id.submit_settingbank).performClick();
		waitForToast(wrong);
		code.setText(server.lastCode(MEMBER));
		bank.findViewById(R.id.submit_settingbank).performClick();
		waitForToast("设置银行卡成功");

		Intent toWithdrawal = next(bank);
		WithdrawalActivity withdrawal = Robolectric.buildActivity(WithdrawalActivity.class, toWithdrawal).setup().get();
		assertEquals("张三|6222000011112222|中国建设银行",
				text(withdrawal, R.id.truename_withdrawal, R.id.banknum_withdrawal, R.id.bank_withdrawal));
		JSONObject card = server.user(MEMBER).getJSONObject("card");
		assertEquals("张三|6222000011112222|中国建设银行|2",
				card.getString("truename") + "|" + card.getString("banknum") + "|" + card.getString("bankname") + "|"
						+ card.getString("bank_id"));
	}
}
