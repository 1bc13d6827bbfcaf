/*
 * Tests the home tab that MainActivity shows in main_framelayout. open logs in, sets the network
 * state through AppTest.network, builds the activity and keeps its controller so that close can
 * destroy it after each test. home looks up a view in whichever fragment currently fills the
 * frame. The tests cover the daily sign-in and its refused repeat, the login prompt when there is
 * no mobile network and no login, a single slide timer across pause and resume, and an empty
 * banner adapter. They also cover banners matched by pixel colour with their dots, and shortcuts
 * that switch tabs or start screens, which differ between USER and MEMBER.
 */
package com.velnorio.fenxiangbang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.velnorio.fenxiangbang.AppTest;
import com.velnorio.fenxiangbang.activity.AccountingActivity;
import com.velnorio.fenxiangbang.activity.MainActivity;
import com.velnorio.fenxiangbang.activity.Main_missionActivity;
import com.velnorio.fenxiangbang.activity.R;

/** The home tab's sign-in, banners and shortcuts, inside MainActivity. */
public class HomeFragmentTest extends AppTest {

	/** The host's part: which networks the device is connected to (Robolectric starts on mobile data). */
	private ActivityController<MainActivity> controller;
	/**
	 * Set by open and by nothing else; home reads its views through it.
	 */
	private MainActivity main;

	private MainActivity open(String mobile, boolean online) throws Exception {
		loginAs(mobile);
		network(online, false);
		// Every test assigns controller, either here or directly, so close always has a screen to
		// destroy.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Running the main looper's queued work lets the home fragment build its views before
		// tests look them up.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * The home tab's auto-slide timer keeps flinging its Gallery until the tab pauses; under the paused
	 * looper the clock stands still, so a fling on a loaded Gallery never ends and would spin a later
	 * test's idle(). Destroying the screen stops the timer and detaches the Gallery.
	 */
	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private View home(int id) {
		// Looks in the fragment currently in the frame. After a tab switch the home views are new
		// objects, so views found before the switch no longer apply.
		return main.getFragmentManager().findFragmentById(R.id.main_framelayout).getView().findViewById(id);
	}

	@Test
	public void signsInOnceADay() throws Exception {
		open(USER, true);
		RadioGroup dots = (RadioGroup) home(R.id.galleryRaidoGroup);
		// Three dots mean the banners have loaded.
		waitFor(() -> dots.getChildCount() == 3);
		TextView text = (TextView) home(R.id.sign_text);
		assertEquals("签到", text.getText().toString());
		home(R.id.sign_layout).performClick();
		waitForToast("签到成功");
		assertEquals("已签到1次", text.getText().toString());
		assertFalse(home(R.id.sign_layout).isClickable());
		assertEquals(1, call("/user/issign", "token", token()).getJSONObject("data").getInt("num"));

		// Leaving for another tab and coming back rebuilds the home tab, so its views are fetched
		// again below.
		main.findViewById(R.id.rdb_publish).performClick();
		main.findViewById(R.id.rdb_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView again = (TextView) home(R.id.sign_text);
		RadioGroup dotsAgain = (RadioGroup) home(R.id.galleryRaidoGroup);
		waitFor(() -> again.getText().toString().equals("已签到1次") && dotsAgain.getChildCount() == 3);
		// Fetches the server's refusal for a second sign-in on the same day; the tap must show
		// that text and leave the count at 1.
		String msg = call("/user/sign", "token", token()).getString("msg");
		home(R.id.sign_layout).performClick();
		waitForToast(msg);
		assertEquals(1, call("/user/issign", "token", token()).getJSONObject("data").getInt("num"));
	}

	@Test
	public void wifiOnlyDeviceWithoutLoginAsksToLogIn() throws Exception {
		network(true, false);
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitForToast("请登录后查看文章");
	}

	/**
	 * java.util.Timer names its threads with the "Timer-" prefix unless given a name, so this
	 * keeps only such threads.
	 */
	private static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
		timers.removeIf(t -> !t.getName().startsWith("Timer-"));
		return timers;
	}

	@Test
	public void oneSlideTimerRunsWhileTheTabIsResumed() throws Exception {
		// Taking this snapshot first excludes timer threads left by earlier tests.
		Set<Thread> before = timers();
		open(USER, false);
		// Three pause/resume cycles. Exactly one new timer thread is accepted, so the resumes must
		// not pile up timers.
		for (int i = 0; i < 3; i++) controller.pause().resume();
		waitFor(() -> {
			Set<Thread> started = timers();
			started.removeAll(before);
			return started.size() == 1;
		});
	}

	@Test
	public void noBannerPicturesLeaveTheGalleryEmpty() throws Exception {
		open(USER, false);
		HomeFragment home = (HomeFragment) main.getFragmentManager().findFragmentById(R.id.main_framelayout);
		Gallery gallery = (Gallery) home(R.id.myGallery);
		// An empty picture list must leave the Gallery with no children rather than fail.
		gallery.setAdapter(home.new GalleryIndexAdapter(new ArrayList<>(), main));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, gallery.getChildCount());
	}

	private int shownColor(Gallery gallery) {
		Drawable d = ((ImageView) gallery.getSelectedView()).getDrawable();
		// Reads the top-left pixel of the selected banner. A drawable that is not yet a bitmap
		// reads 0, which matches none of the colours, so the wait keeps polling.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
	}

	@Test
	public void bannersShowFromTheFileHostWithOneDotEach() throws Exception {
		open(USER, true);
		RadioGroup dots = (RadioGroup) home(R.id.galleryRaidoGroup);
		Gallery gallery = (Gallery) home(R.id.myGallery);
		int[] colors = {0xffe74c3c, 0xff3498db, 0xff2ecc71}; // banner1..3 of the stand-in's seed
		// Position 3 wraps to the first banner and the first dot: the gallery repeats modulo 3.
		for (int position : new int[] {0, 1, 2, 3}) {
			gallery.setSelection(position);
			waitFor(() -> dots.getChildCount() == 3 && shownColor(gallery) == colors[position % 3]);
			// The dots' ids run from 0 to 2, so the checked id equals the banner index.
			assertEquals(position % 3, dots.getCheckedRadioButtonId());
		}
	}

	private Class<?> shortcut(int id) {
		// Returns to the home tab first, because the previous shortcut may have left another tab
		// in the frame.
		main.findViewById(R.id.rdb_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getFragmentManager().findFragmentById(R.id.main_framelayout).getClass();
	}

	@Test
	public void shortcutsOpenTabsAndScreens() throws Exception {
		open(USER, false);
		// USER has no mission shortcut, and MEMBER, in the last test, has no publish shortcut.
		assertEquals(View.GONE, home(R.id.mission_layout).getVisibility());
		home(R.id.acc_layout).performClick();
		assertEquals(AccountingActivity.class.getName(), next(main).getComponent().getClassName());
		assertEquals(PublishFragment.class, shortcut(R.id.publish_layout));
		assertEquals(ShareFragment.class, shortcut(R.id.alter_layout));
		// left only once its list is in: a reply reaching a replaced fragment finds no activity
		waitFor(() -> main.findViewById(R.id.tishi).getVisibility() == View.VISIBLE);
		assertEquals(UsFragment.class, shortcut(R.id.setting_layout));
	}

	@Test
	public void taskMemberHasTheMissionShortcut() throws Exception {
		open(MEMBER, false);
		assertEquals(View.GONE, home(R.id.publish_layout).getVisibility());
		home(R.id.mission_layout).performClick();
		assertEquals(Main_missionActivity.class.getName(), next(main).getComponent().getClassName());
	}
}
