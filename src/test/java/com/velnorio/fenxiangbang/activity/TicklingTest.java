/*
 * Reaches TicklingActivity from the More tab's 意见反馈 entry, using MoreFragmentTest's helpers.
 * Submitting empty text shows a dialog that closes again, without finishing the screen or storing
 * anything. Submitting text finishes the screen, and the server stores the text under cont with
 * MEMBER's uid.
 */
package com.velnorio.fenxiangbang.activity;

import static com.velnorio.fenxiangbang.fragment.MoreFragmentTest.moreTab;
import static com.velnorio.fenxiangbang.fragment.MoreFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.velnorio.fenxiangbang.AppTest;

/** More → 意见反馈 sends the text to the server and closes; an empty one is refused and the screen stays. */
public class TicklingTest extends AppTest {

	@Test
	public void feedbackIsSentAndEmptyOneRefused() throws Exception {
		loginAs(MEMBER);
		MainActivity main = moreTab();
		main.findViewById(R.id.tickling_user).performClick();
		TicklingActivity tickling = open(TicklingActivity.class, next(main));

		tickling.findViewById(R.id.tijiao).performClick();
		// Waits until the latest dialog exists and has closed again, which marks the empty submit
		// as handled before the checks.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && !d.isShowing();
		});
		assertFalse(tickling.isFinishing());
		assertEquals(0, server.feedback().length());

		((EditText) tickling.findViewById(R.id.tickling_edit)).setText("分享后浏览数更新慢");
		tickling.findViewById(R.id.tijiao).performClick();
		waitFor(tickling::isFinishing);
		assertEquals("意见反馈成功,感谢您的反馈", ShadowToast.getTextOfLatestToast());
		JSONObject stored = server.feedback().getJSONObject(0);
		assertEquals("分享后浏览数更新慢", stored.getString("cont"));
		assertEquals(server.user(MEMBER).getString("uid"), stored.getString("uid"));
	}
}
