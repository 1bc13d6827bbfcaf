/*
 * Tests ArticleshareActivity on an article created through the server. Grid shares are reported
 * and counted, the SMS entry carries the article URL, and preview and text editing open with that
 * article. Edit and preview do nothing before the article has loaded. open logs in as MEMBER,
 * creates an article with a body and waits for share.url, so each test starts with a loaded
 * article; info reads the article back from the server to check the results.
 */
package com.velnorio.fenxiangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.velnorio.fenxiangbang.AppTest;

/** Sharing an article, previewing it and editing a text article. */
public class ArticleshareActivityTest extends AppTest {
	/**
	 * Id of the article created by open, which info reads back.
	 */
	private String id;

	/** The seeded member's new article, opened as a row tap of my articles opens it. */
	private ArticleshareActivity open(String title) throws Exception {
		loginAs(MEMBER);
		id = call("/article/pub", "token", token(), "title", title, "description", "摘要")
				.getJSONObject("data").getJSONObject("info").getString("article_id");
		call("/article/setcont", "token", token(), "id", id, "cont", "正文");
		// The article id goes in the touid extra.
		ArticleshareActivity share = Robolectric.buildActivity(ArticleshareActivity.class,
				new Intent(app(), ArticleshareActivity.class).putExtra("touid", id)).setup().get();
		// url is set only after the server reply, so waiting for it means the article has loaded.
		waitFor(() -> share.url != null);
		assertEquals(title, share.article_title_articleshare.getText().toString());
		return share;
	}

	private JSONObject info() throws Exception {
		return call("/article/info", "token", token(), "id", id).getJSONObject("data").getJSONObject("info");
	}

	@Test
	public void gridSharesReportTheShareAndSmsCarriesTheUrl() throws Exception {
		ArticleshareActivity share = open("游记");
		share.gridview_articleshare.performItemClick(null, 0, 0); // 微信好友圈
		// A share_num of 1 on the first article in MEMBER's list shows that the server recorded
		// the share.
		waitFor(() -> server.articles(MEMBER).optJSONObject(0).optInt("share_num") == 1);
		waitForToast("分享成功");
		share.gridview_articleshare.performItemClick(null, 9, 9); // 短信
		Intent sms = next(share);
		// The SMS intent uses the mms-sms type, and its body is the fixed prefix followed by the
		// article URL from the server.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("分享给你一篇文章,网址：" + info().getString("url"), sms.getStringExtra("sms_body"));
	}

	@Test
	public void previewShowsTheArticlesPage() throws Exception {
		ArticleshareActivity share = open("游记");
		share.findViewById(R.id.preview_articleshare).performClick();
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next(share)).setup().get();
		assertEquals(info().getString("url"), shadowOf(preview.webview_preview).getLastLoadedUrl());
	}

	@Test
	public void textArticleIsEdited() throws Exception {
		ArticleshareActivity share = open("旧标题");
		share.findViewById(R.id.edit_articleshare).performClick();
		TexteditActivity edit = Robolectric.buildActivity(TexteditActivity.class, next(share)).setup().get();
		assertEquals("正文", edit.contacts_textedit.getText().toString());
		edit.article_textedit.setText("新标题");
		edit.zhaiyao_textedit.setText("新摘要");
		edit.contacts_textedit.setText("新正文");
		edit.findViewById(R.id.yes).performClick();
		// The save reply arrives asynchronously, so the test polls isFinishing before checking the
		// toast and the server's copy.
		waitFor(edit::isFinishing);
		assertEquals("修改文章内容成功", ShadowToast.getTextOfLatestToast());
		JSONObject info = info();
		assertEquals("新标题", info.getString("title"));
		assertEquals("新摘要", info.getString("description"));
		assertEquals("新正文", info.getString("content"));
	}

	@Test
	public void weiboShareIsReportedAndItsCallbackReturns() throws Exception {
		ArticleshareActivity share = open("游记");
		share.gridview_articleshare.performItemClick(null, 2, 2); // 新浪微博
		waitFor(() -> server.articles(MEMBER).optJSONObject(0).optInt("share_num") == 1);
		waitForToast("分享成功");
		// Waits until no thread is running code in an inner class of ArticleshareActivity, so the
		// weibo callback has returned before the test ends.
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getClassName().startsWith(ArticleshareActivity.class.getName() + "$")));
	}

	@Test
	public void editAndPreviewWaitForTheArticle() throws Exception {
		ArticleshareActivity share = Robolectric.buildActivity(ArticleshareActivity.class,
				new Intent(app(), ArticleshareActivity.class).putExtra("touid", "1")).setup().get();
		// With no session, the screen's first started activity is LoginActivity.
		assertEquals(LoginActivity.class.getName(), next(share).getComponent().getClassName());
		share.findViewById(R.id.edit_articleshare).performClick();
		share.findViewById(R.id.preview_articleshare).performClick();
		// The article never loads, so neither the edit click nor the preview click starts an
		// activity.
		assertNull(next(share));
	}
}
