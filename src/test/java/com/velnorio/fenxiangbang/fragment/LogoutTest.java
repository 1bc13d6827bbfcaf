/*
 * Logs MEMBER in, opens MainActivity on the Us tab through usTab, and waits for /user/info to
 * store kPHONE, so the quit button acts on a loaded profile. Confirming the dialog, whose message
 * contains the nickname, must show the logout toast, start LoginActivity and finish the main
 * screen. It must also blank every session key and hide the quit button. usTab is public so other
 * tests can open the same tab.
 */
package com.velnorio.fenxiangbang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.velnorio.fenxiangbang.AppTest;
import com.velnorio.fenxiangbang.activity.LoginActivity;
import com.velnorio.fenxiangbang.activity.MainActivity;
import com.velnorio.fenxiangbang.activity.R;
import com.velnorio.fenxiangbang.base.myApplication;

/** The Us tab's quit button asks, then ends the session and opens the login screen. */
public class LogoutTest extends AppTest {

	/** The main screen opened on its Us tab, as the program does after setTab("88"). */
	public static MainActivity usTab() {
		((myApplication) RuntimeEnvironment.getApplication()).setTab("88");
		// The tab is set on the application before the activity is built and set up.
		return Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void confirmedQuitClearsTheSession() throws Exception {
		String nickname = loginAs(MEMBER).getString("nickname");
		MainActivity main = usTab();
		waitFor(() -> user().contains("kPHONE")); // /user/info has answered
		main.findViewById(R.id.quit_btn_user).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains(nickname));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued work lets the tasks posted by the click finish before
		// the results are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("已经退出登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Each key must be present with an empty value. The default null would not equal "", so a
		// removed key would fail.
		for (String key : new String[] {"kUID_KEY", "kUNAME_KEY", "kUTOKEN_KEY", "kTYPE_KEY", "kPICURL_KEY"})
			assertEquals(key, "", user().getString(key, null));
		waitFor(() -> main.findViewById(R.id.quit_btn_user).getVisibility() == View.GONE);
	}
}
