/*
 * Drives RegisterActivity against the test server through Robolectric. askCode types the phone
 * number, taps the code button and waits for two things: the server holding a code for that
 * number, and the button showing its countdown label. It then returns the server's copy of the
 * code so the form can be filled with the real value. The success test checks the next screen, the
 * saved user prefs, and that the server accepts both the new token and the chosen password. The
 * refusal test meets each validation toast in turn and ends with a wrong code that creates no user
 * and leaves no token.
 */
package com.velnorio.fenxiangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.velnorio.fenxiangbang.AppTest;

/** A new user gets a code, registers and lands on the main screen; bad input is refused. */
public class RegisterTest extends AppTest {
	/**
	 * Eleven digits; the refusal test cuts this to its first ten to reach the wrong-format check.
	 */
	private static final String MOBILE = "13900000009";

	private static void type(RegisterActivity reg, int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	/**
	 * Waiting on both conditions means the returned code is the one just sent and the button is
	 * already unclickable when the asserts run.
	 */
	private String askCode(RegisterActivity reg) throws Exception {
		type(reg, R.id.code_register, MOBILE);
		Button button = reg.findViewById(R.id.verification_code_btn);
		button.performClick();
		waitFor(() -> server.lastCode(MOBILE) != null && button.getText().toString().startsWith("重发验证码("));
		assertFalse(button.isClickable());
		waitForToast("发送成功");
		return server.lastCode(MOBILE);
	}

	@Test
	public void newUserRegistersAndOpensTheMainScreen() throws Exception {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		// askCode is evaluated as the argument, so the code field is filled only after the code
		// exists on the server.
		type(reg, R.id.verification_code_register, askCode(reg));
		type(reg, R.id.name_register, "新朋友");
		type(reg, R.id.pass_register, "abc123");
		reg.findViewById(R.id.register_btn).performClick();
		waitFor(reg::isFinishing);

		assertEquals(MainActivity.class.getName(), next(reg).getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The uid saved locally must be the one the server created, and a fresh registration saves
		// type "0".
		assertEquals(server.user(MOBILE).getString("uid"), user().getString("kUID_KEY", ""));
		assertEquals("新朋友", user().getString("kUNAME_KEY", ""));
		assertEquals("0", user().getString("kTYPE_KEY", ""));
		// The saved token and the chosen password both work on the server, so the account exists
		// beyond the local prefs.
		assertEquals(1, call("/user/info", "token", token()).getInt("state"));
		assertEquals(1, call("/login/dologin", "account", MOBILE, "password", "abc123").getInt("state"));
	}

	@Test
	public void badPhoneUncheckedAgreementEmptyFieldsAndWrongCodeAreRefused() throws Exception {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		// No number has been typed yet, so the empty check fires before any request is made.
		reg.findViewById(R.id.verification_code_btn).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Ten digits, one short of MOBILE, fail the format check, and the server never records a
		// code for it.
		type(reg, R.id.code_register, "1390000000");
		reg.findViewById(R.id.verification_code_btn).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastCode("1390000000"));

		// From here the number and code are valid, so each click meets one refusal in the order
		// the screen checks them: agreement first, then empty fields.
		String code = askCode(reg);
		type(reg, R.id.pass_register, "abc123");
		((CheckBox) reg.findViewById(R.id.agreement_checkbox)).setChecked(false);
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals("请勾选用户协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) reg.findViewById(R.id.agreement_checkbox)).setChecked(true);
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals("手机验证码、昵称或密码为空！", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.name_register, "新朋友");
		// Chooses between two fixed codes so the typed one always differs from the real code.
		type(reg, R.id.verification_code_register, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.register_btn).performClick();
		waitForToast("验证码错误");
		// A wrong code must keep the screen open, create no user and store no token.
		assertFalse(reg.isFinishing());
		assertNull(server.user(MOBILE));
		assertEquals("", token());
	}
}
