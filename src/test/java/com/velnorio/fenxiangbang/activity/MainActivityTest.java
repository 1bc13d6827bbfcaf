/*
 * Checks that MainActivity swaps fragments in main_framelayout by its radio tabs and shows a
 * network toast on start. The lead overlay shows on the first open only, the application's tab
 * "88" opens the Us tab, and two quick back presses finish. open sets up the activity and idles
 * the main looper so posted fragment commits and toasts run. tab clicks one radio button and
 * reports the fragment class then shown.
 */
package com.velnorio.fenxiangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.velnorio.fenxiangbang.AppTest;
import com.velnorio.fenxiangbang.base.myApplication;
import com.velnorio.fenxiangbang.fragment.HomeFragment;
import com.velnorio.fenxiangbang.fragment.MoreFragment;
import com.velnorio.fenxiangbang.fragment.PublishFragment;
import com.velnorio.fenxiangbang.fragment.ShareFragment;
import com.velnorio.fenxiangbang.fragment.UsFragment;

/**
 * The radio tabs swap the fragments, "88" opens the Us tab, the lead overlay shows on first use only,
 * the network toast, back twice exits. (The two seconds between the presses run on the real clock, which a
 * test can't move, so only the quick second press is played.)
 */
public class MainActivityTest extends AppTest {

	private MainActivity open() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Fragment commits and the startup toast are posted to the main looper, so it is idled
		// before anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private Class<?> shown(MainActivity main) {
		Fragment f = main.getFragmentManager().findFragmentById(R.id.main_framelayout);
		// Null when the container holds no fragment yet.
		return f == null ? null : f.getClass();
	}

	private Class<?> tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shown(main);
	}

	@Test
	public void tabsSwapFragmentsAndTheLeadShowsOnce() throws Exception {
		loginAs(USER);
		// With network(false, false) the startup toast asks to turn on network access; with
		// network(true, false) it reports WIFI.
		network(false, false);
		MainActivity main = open();
		assertEquals("请开启网络访问或连接WIFI", ShadowToast.getTextOfLatestToast());
		assertEquals(HomeFragment.class, shown(main));
		View lead = main.findViewById(R.id.lead);
		assertEquals(View.VISIBLE, lead.getVisibility());
		lead.performClick();
		// The tap hides the overlay, and the second MainActivity keeps it hidden, so having seen
		// it outlives the activity.
		assertEquals(View.GONE, lead.getVisibility());

		// Each tab that loads something is left only once its reply is in: a reply reaching a replaced
		// fragment has no activity any more.
		assertEquals(PublishFragment.class, tab(main, R.id.rdb_publish));
		assertEquals(ShareFragment.class, tab(main, R.id.rdb_share));
		waitFor(() -> main.findViewById(R.id.tishi).getVisibility() == View.VISIBLE); // no articles yet
		assertEquals(UsFragment.class, tab(main, R.id.rdb_us));
		waitFor(() -> user().contains("kPHONE"));
		assertEquals(MoreFragment.class, tab(main, R.id.rdb_more));
		waitFor(() -> main.findViewById(R.id.new_version).getVisibility() == View.VISIBLE);
		assertEquals(HomeFragment.class, tab(main, R.id.rdb_home));

		network(true, false);
		((myApplication) app()).setTab("88");
		MainActivity again = open();
		assertEquals("当前使用的是WIFI", ShadowToast.getTextOfLatestToast());
		assertEquals(UsFragment.class, shown(again));
		assertEquals(View.GONE, again.findViewById(R.id.lead).getVisibility());
	}

	@Test
	public void backTwiceFinishes() throws Exception {
		loginAs(USER);
		network(false, false);
		MainActivity main = open();
		// The same event is sent twice in quick succession; the first only toasts, the second,
		// well within two seconds, finishes.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出分享帮", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}
}
