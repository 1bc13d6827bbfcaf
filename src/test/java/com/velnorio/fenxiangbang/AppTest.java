/*
 * Base for Robolectric tests that run the app against a StubServer on loopback, started anew
 * before each test. startServer points the kApiURL and kURL system properties at it, which
 * myApplication reads, and marks every network disconnected. Tests log in or prepare data by
 * calling the server directly with call, then drive the UI while waitFor runs the main looper
 * until async replies arrive. stopServer drains late callbacks so they run inside the test that
 * caused them.
 */
package com.velnorio.fenxiangbang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Base of the tests: the stand-in server on loopback, with the app's settings pointing at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Accounts the server accepts with PASSWORD through loginAs.
	 */
	public static final String MEMBER = "13800000001", USER = "13800000002", PASSWORD = "123456";
	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start(0);
		System.setProperty("kApiURL", server.url());
		// kURL gets a trailing slash and kApiURL none, because the app appends paths such as
		// "/article/upload" to the API base.
		System.setProperty("kURL", server.url() + "/");
		// Every test starts with no connected network; a test that needs one calls network itself.
		network(false, false);
	}

	/**
	 * Replies and pictures already on their way still post to the main looper; they run here, in this
	 * test, and not in the next test's setup, where a relayout finds no application yet.
	 */
	@After
	public void stopServer() throws InterruptedException {
		server.stop();
		// Five rounds of sleeping 20 ms and then idling the main looper, about 100 ms in all, let
		// callbacks posted from worker threads run.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences user() {
		return app().getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
	}

	/** The host's part: which networks are connected (none unless a test says). */
	protected void network(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
	}

	private static NetworkInfo info(int type, boolean on) {
		// Builds a NetworkInfo of the given type whose detailed and plain states are both
		// CONNECTED or both DISCONNECTED.
		return ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** A session as LoginActivity leaves it, opened with the server's login. */
	protected JSONObject loginAs(String mobile) throws Exception {
		// Logs in over HTTP instead of through the UI, then stores the keys that activities read,
		// so any activity started afterwards sees a logged-in user.
		JSONObject data = call("/login/dologin", "account", mobile, "password", PASSWORD).getJSONObject("data");
		// commit() writes synchronously, so the keys are in place before the next activity is
		// built.
		user().edit().putString("kUID_KEY", data.getString("uid")).putString("kUNAME_KEY", data.getString("nickname"))
				.putString("kUTOKEN_KEY", data.getString("token")).putString("kTYPE_KEY", data.getString("type"))
				.putString("kPICURL_KEY", data.getString("url")).commit();
		return data;
	}

	/** Binds the member's bank card with an SMS code, as SettingBankActivity does. */
	protected void bindCard() throws Exception {
		// The send call returns a vid, and lastCode then reads the SMS code the server issued to
		// MEMBER, so this matches tests that have already called loginAs(MEMBER).
		String vid = call("/ajax/send", "token", token()).getJSONObject("data").getString("vid");
		call("/user/bankdo", "token", token(), "vid", vid, "key", server.lastCode(MEMBER), "truename", "张三",
				"banknum", "6222000011112222", "bankname", "中国建设银行");
	}

	protected String token() {
		return user().getString("kUTOKEN_KEY", "");
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each round idles the looper, checks the condition and sleeps 20 ms; the assert fails the
		// test once ten seconds pass without the condition holding.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected void waitForToast(String text) throws InterruptedException {
		// Only the latest toast is compared, so a matching toast that a later one replaced will
		// not count.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected Intent next(Activity activity) {
		// Takes the next intent the activity started off the queue, or null when none is left;
		// each call consumes one.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Asks the server directly, as a later visit of the app would. */
	protected JSONObject call(String path, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder();
		// pairs must alternate name and value, and only values are URL-encoded: ("a","1","b","x
		// y") gives "a=1&b=x+y".
		for (int i = 0; i < pairs.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		// The response body must be a JSON object; callers pick out data and its fields.
		return new JSONObject(bytes.toString("UTF-8"));
	}
}
