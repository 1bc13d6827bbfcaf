/*
 * Checks WelcomeActivity's delayed choice of the next screen by moving the main looper's clock
 * instead of sleeping. With no "count" preference it opens GuideActivity. The guide leads to
 * RegisterAndLoginActivity and then LoginActivity. With count set to 1, it opens MainActivity when
 * a session is stored and RegisterAndLoginActivity when none is.
 */
package com.velnorio.fenxiangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.velnorio.fenxiangbang.AppTest;

/** The launcher waits, then opens the guide on the first run and the main screen with a session. */
public class LaunchTest extends AppTest {

	@Test
	public void firstRunShowsTheGuideThenRegisterAndLogin() {
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		// After 2900 ms nothing has started, and after 200 ms more (3100 in all) the guide has,
		// which puts the delay between 2.9 and 3.1 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, next(welcome));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(GuideActivity.class.getName(), next(welcome).getComponent().getClassName());

		// Each following screen is set up directly rather than from the intent, since only the
		// start of each step is being checked.
		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		guide.findViewById(R.id.guide_btn).performClick();
		Intent intent = next(guide);
		assertEquals(RegisterAndLoginActivity.class.getName(), intent.getComponent().getClassName());

		RegisterAndLoginActivity choice = Robolectric.setupActivity(RegisterAndLoginActivity.class);
		choice.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(), next(choice).getComponent().getClassName());
	}

	@Test
	public void laterRunWithASessionOpensTheMainScreen() throws Exception {
		// A count of 1 marks a run after the first, so the guide is skipped; without it the first
		// test gets the guide.
		app().getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
		loginAs(MEMBER);
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		// Three seconds of looper time is enough for the delay found in the first test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), next(welcome).getComponent().getClassName());
	}

	@Test
	public void laterRunWithoutASessionOpensRegisterAndLogin() {
		app().getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(RegisterAndLoginActivity.class.getName(), next(welcome).getComponent().getClassName());
	}
}
