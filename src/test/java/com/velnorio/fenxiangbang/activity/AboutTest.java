/*
 * Checks that More → 关于我们 opens AboutActivity, which loads the text the server returns for
 * /help/about into its WebView, and that back_about finishes it.
 */
package com.velnorio.fenxiangbang.activity;

import static com.velnorio.fenxiangbang.fragment.MoreFragmentTest.moreTab;
import static com.velnorio.fenxiangbang.fragment.MoreFragmentTest.open;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import com.velnorio.fenxiangbang.AppTest;

/** More → 关于我们 shows the server's about text in the WebView. */
public class AboutTest extends AppTest {

	@Test
	public void aboutShowsTheServersText() throws Exception {
		// The expected text is read from the server first, so the assertion does not hard-code it.
		String content = call("/help/about").getJSONObject("data").getJSONObject("info").getString("content");
		loginAs(USER);
		MainActivity main = moreTab();
		main.findViewById(R.id.aboutus_user).performClick();
		AboutActivity about = open(AboutActivity.class, next(main));
		ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.content_aboutus));
		// The page is loaded only after an async reply, so the test waits for loadDataWithBaseURL.
		waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains(content));
		about.findViewById(R.id.back_about).performClick();
		assertTrue(about.isFinishing());
	}
}
