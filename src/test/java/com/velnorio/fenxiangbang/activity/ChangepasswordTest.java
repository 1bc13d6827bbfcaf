/*
 * Reaches the change-password screen the way a user does, from the Us tab of MainActivity. A wrong
 * old password keeps the screen open and shows the server's message. The right one shows a success
 * toast, clears the stored session keys and opens LoginActivity. It also ends the old token on the
 * server and makes the new password the valid one.
 */
package com.velnorio.fenxiangbang.activity;

import static com.velnorio.fenxiangbang.fragment.LogoutTest.usTab;
import static com.velnorio.fenxiangbang.fragment.MoreFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.velnorio.fenxiangbang.AppTest;

/** Us tab → 修改密码; a wrong old password shows the server's message, a right one ends the session. */
public class ChangepasswordTest extends AppTest {

	private static void type(ChangepasswordActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void changedPasswordEndsTheSession() throws Exception {
		loginAs(MEMBER);
		String oldToken = token();
		MainActivity main = usTab();
		// The row is tapped only after the user info has been stored (kPHONE appears); the new
		// screen's phone field shows MEMBER.
		waitFor(() -> user().contains("kPHONE")); // /user/info has answered
		main.findViewById(R.id.alter_password_user).performClick();
		// MainActivity finishes as soon as it starts the change-password screen.
		assertTrue(main.isFinishing());
		ChangepasswordActivity screen = open(ChangepasswordActivity.class, next(main));
		assertEquals(MEMBER, ((EditText) screen.findViewById(R.id.phone_login)).getText().toString());

		type(screen, R.id.oldpassword_changepassword, "654321");
		type(screen, R.id.newpasswordone_changepassword, "newpass1");
		type(screen, R.id.newpasswordtwo_changepassword, "newpass1");
		screen.findViewById(R.id.changepassword_btn).performClick();
		// The expected text is fetched with the same wrong old password, so the server's wording
		// isn't hard-coded; a wrong old password leaves the password as it was.
		waitForToast(call("/user/changepwd", "token", oldToken, "oldpassword", "654321").getString("msg"));
		assertFalse(screen.isFinishing());

		// Only the old password is retyped; both new-password fields still hold newpass1.
		type(screen, R.id.oldpassword_changepassword, PASSWORD);
		screen.findViewById(R.id.changepassword_btn).performClick();
		waitFor(screen::isFinishing);
		assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
		// The keys are set to an empty string, not removed: with a null default, an absent key
		// would return null and fail.
		for (String key : new String[] {"kUID_KEY", "kUNAME_KEY", "kUTOKEN_KEY", "kTYPE_KEY", "kPICURL_KEY"})
			assertEquals(key, "", user().getString(key, null));
		// State 0 for the old token and state 1 for the new password show the change reached the
		// server.
		assertEquals(0, call("/user/info", "token", oldToken).getInt("state"));
		assertEquals(1, call("/login/dologin", "account", MEMBER, "password", "newpass1").getInt("state"));
	}
}
