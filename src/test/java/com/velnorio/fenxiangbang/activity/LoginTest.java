/*
 * Checks LoginActivity against the seeded member. typeAndLogin fills the phone and password fields
 * and clicks login. On success the screen finishes, opens MainActivity and stores the session in
 * the user preferences. On failure it shows the server's message and stores nothing.
 */
package com.velnorio.fenxiangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.velnorio.fenxiangbang.AppTest;

/** A seeded member logs in; a wrong password shows the server's message. */
public class LoginTest extends AppTest {

	private LoginActivity typeAndLogin(String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.phone_login)).setText(MEMBER);
		((EditText) login.findViewById(R.id.password_login)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void memberLogsInAndTheSessionIsSaved() throws Exception {
		LoginActivity login = typeAndLogin(PASSWORD);
		// The login reply arrives asynchronously, so the test waits for the screen to finish
		// rather than checking at once.
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		String token = token();
		// The stored token is accepted by the server (state 1), not just saved locally.
		JSONObject info = call("/user/info", "token", token);
		assertEquals(1, info.getInt("state"));
		assertEquals(server.user(MEMBER).getString("uid"), user().getString("kUID_KEY", ""));
		assertEquals("1", user().getString("kTYPE_KEY", ""));
		assertEquals("任务会员", user().getString("kUNAME_KEY", ""));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		// The message is fetched first with the password "bad", so its wording isn't hard-coded;
		// the test relies on the server giving the same msg for "654321".
		String msg = call("/login/dologin", "account", MEMBER, "password", "bad").getString("msg");
		LoginActivity login = typeAndLogin("654321");
		waitForToast(msg);
		// A refused login leaves the token empty.
		assertEquals("", token());
		Intent started = next(login);
		assertNull(started);
	}

	@Test
	public void linksOpenRegisterAndRecovery() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.register_btn).performClick();
		assertEquals(RegisterActivity.class.getName(), next(login).getComponent().getClassName());
		// A fresh login screen is set up so the second link starts from a screen that has started
		// nothing.
		login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.retrieve_password_login).performClick();
		assertEquals(RetrievepasswordActivity.class.getName(), next(login).getComponent().getClassName());
	}
}
