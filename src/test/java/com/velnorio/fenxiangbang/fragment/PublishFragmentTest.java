/*
 * Robolectric tests of MainActivity's publish tab against the test server. publish logs in as
 * MEMBER, fills the title and summary fields and taps next. The tests then check what follows:
 * either the next step showing the article, or the server's message and no new article.
 */
package com.velnorio.fenxiangbang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.velnorio.fenxiangbang.AppTest;
import com.velnorio.fenxiangbang.activity.MainActivity;
import com.velnorio.fenxiangbang.activity.NextpublishActivity;
import com.velnorio.fenxiangbang.activity.R;

/** The publish tab sends title and summary and opens the next step showing the article. */
public class PublishFragmentTest extends AppTest {

	private MainActivity publish(String title, String summary) throws Exception {
		loginAs(MEMBER);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.rdb_publish).performClick();
		// The tab's views exist only after the click has been handled.
		waitFor(() -> main.findViewById(R.id.article_title_publish) != null);
		((EditText) main.findViewById(R.id.article_title_publish)).setText(title);
		((EditText) main.findViewById(R.id.contacts_publish)).setText(summary);
		main.findViewById(R.id.next).performClick();
		return main;
	}

	private static String text(NextpublishActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void publishTabOpensTheNextStepWithTheArticle() throws Exception {
		MainActivity main = publish("春游", "公园里的一天");
		// The next activity starts only once the server has replied, so the test waits for it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		NextpublishActivity step = Robolectric.buildActivity(NextpublishActivity.class, next(main)).setup().get();
		assertEquals("春游", text(step, R.id.article_title_nextpublish));
		assertEquals("公园里的一天", text(step, R.id.article_content_nextpublish));
		assertEquals("作者：任务会员", text(step, R.id.name_nextpublish));
		// The server holds only this one article for MEMBER, so its id must be the one saved in
		// the user preferences.
		assertEquals(server.articles(MEMBER).getJSONObject(0).getString("article_id"), user().getString("kARTICLEID_KEY", ""));
	}

	@Test
	public void emptyTitleShowsTheServersMessage() throws Exception {
		MainActivity main = publish("", "摘要");
		// The expected toast is the server's answer to the same empty title. Api.articlePub
		// rejects a title that is empty after trimming.
		waitForToast(call("/article/pub", "token", token(), "title", "").getString("msg"));
		assertNull(next(main));
		assertEquals(0, server.articles(MEMBER).length());
	}
}
