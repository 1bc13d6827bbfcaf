/*
 * Tests RetrievepasswordActivity for MEMBER. withCode opens the screen, requests an SMS code and
 * types the code the server recorded, so every test starts with only the two password fields left
 * to fill. The success test checks the hand-over to LoginActivity, and that the server now accepts
 * the new password and rejects PASSWORD. The refusal test checks the empty-field toast and the
 * mismatch toast, and that the stored password is unchanged.
 */
package com.velnorio.fenxiangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.velnorio.fenxiangbang.AppTest;

/** A code and a new password twice set the password; the new one logs in, the old one no more. */
public class RetrievepasswordTest extends AppTest {

	private static void type(RetrievepasswordActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Reading lastCode only after the success toast ensures the server has stored the code.
	 */
	private RetrievepasswordActivity withCode() throws Exception {
		RetrievepasswordActivity screen = Robolectric.setupActivity(RetrievepasswordActivity.class);
		type(screen, R.id.phone_retrieve_password, MEMBER);
		screen.findViewById(R.id.testgetcode_retrieve_password).performClick();
		waitForToast("发送成功");
		type(screen, R.id.verificationcode_retrieve_password, server.lastCode(MEMBER));
		return screen;
	}

	@Test
	public void newPasswordReplacesTheOld() throws Exception {
		RetrievepasswordActivity screen = withCode();
		type(screen, R.id.password_retrieve_password, "newpass1");
		type(screen, R.id.passwordtwo_retrieve_password, "newpass1");
		screen.findViewById(R.id.retrieve_password_btn).performClick();
		waitFor(screen::isFinishing);

		assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
		assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, call("/login/dologin", "account", MEMBER, "password", "newpass1").getInt("state"));
		assertEquals(0, call("/login/dologin", "account", MEMBER, "password", PASSWORD).getInt("state"));
	}

	@Test
	public void emptyFieldsAndUnequalPasswordsAreRefused() throws Exception {
		RetrievepasswordActivity screen = withCode();
		type(screen, R.id.password_retrieve_password, "newpass1");
		// The second password is still empty, so the empty-field toast is already the latest one
		// without waiting.
		screen.findViewById(R.id.retrieve_password_btn).performClick();
		assertEquals("手机验证码、昵称或密码为空！", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.passwordtwo_retrieve_password, "newpass2");
		screen.findViewById(R.id.retrieve_password_btn).performClick();
		// With unequal passwords the screen must stay open and the server must still hold the
		// original PASSWORD.
		waitForToast("两次输入的密码不一致");
		assertFalse(screen.isFinishing());
		assertEquals(PASSWORD, server.user(MEMBER).getString("password"));
	}
}
