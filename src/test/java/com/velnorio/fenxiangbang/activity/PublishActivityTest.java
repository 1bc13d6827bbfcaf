/*
 * Walks the article publish flow across its screens: my articles, PublishActivity,
 * NextpublishActivity, then either TextarticleActivity or the picture picker and
 * LastpublishActivity, and later editing through ArticleshareActivity and AlterarticleActivity. No
 * screen opens by itself here: opened waits for the next started intent and builds that activity
 * with it, and returnTo hands a finished child's result to its parent. Gallery answers MediaStore
 * queries and file opens with JPEGs written to the cache. Server state is checked through call and
 * server.articles.
 */
package com.velnorio.fenxiangbang.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.velnorio.fenxiangbang.AppTest;

/** Publishing from my articles, a text article, a picture article, and editing the picture article. */
public class PublishActivityTest extends AppTest {

	/** The host's part: the device's pictures, as MediaStore rows with their files. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test and the provider instance share it; index i is the file for row i and
		 * for a Uri whose last segment is i. devicePictures clears and refills it.
		 */
		static final List<String> paths = new ArrayList<>();

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// One DATA column holding the file path, so each row gives a picture's file.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (int i = 0; i < paths.size(); i++)
				if (uri.getLastPathSegment().matches("media|" + i)) c.addRow(new Object[] { paths.get(i) });
			return c;
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// The last segment is parsed as an index; a non-numeric segment such as "media" throws
			// NumberFormatException.
			return ParcelFileDescriptor.open(new File(paths.get(Integer.parseInt(uri.getLastPathSegment()))),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private void devicePictures(int n) throws Exception {
		Gallery.paths.clear();
		for (int i = 0; i < n; i++) {
			// Widths 8, 9, 10, ... make each file's bytes differ, so served() comparisons can tell
			// which picture was uploaded.
			File f = new File(app().getCacheDir(), "p" + i + ".jpg");
			ImageIO.write(new BufferedImage(8 + i, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
			Gallery.paths.add(f.getPath());
		}
		// The provider is registered only after the paths are filled, since its queries read them.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	private static byte[] picture(int i) throws Exception {
		// The bytes on disk are compared with what the server serves for an uploaded picture.
		return Files.readAllBytes(new File(Gallery.paths.get(i)).toPath());
	}

	private static byte[] served(String url) throws Exception {
		// Downloads a picture URL the server returned.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Waits for the screen the activity starts next and opens it as Android would. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T opened(Activity from) throws Exception {
		// The next screen is usually started only after a server reply, so the test waits for an
		// intent before next takes it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = next(from);
		// The intent is passed to buildActivity so its extras reach the new screen; the caller's T
		// must match the started class or the caller gets a ClassCastException.
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/** Android hands the finished screen's result to the screen that started it. */
	private void returnTo(Activity parent, Activity child) throws Exception {
		waitFor(child::isFinishing);
		// The child's own intent, result code and result data go to the parent as if Android had
		// delivered them.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** My articles → 发表文章 → PublishActivity → NextpublishActivity showing the new article. */
	private NextpublishActivity publish(String title) throws Exception {
		loginAs(MEMBER);
		// Publishing starts from the my-articles screen, so the whole chain is exercised.
		Main_articleActivity mine = Robolectric.setupActivity(Main_articleActivity.class);
		mine.findViewById(R.id.publish_main_article).performClick();
		PublishActivity pub = opened(mine);
		type(pub, R.id.article_title_publish, title);
		type(pub, R.id.contacts_publish, "摘要");
		pub.findViewById(R.id.next_publish).performClick();
		NextpublishActivity step = opened(pub);
		// The title and summary typed on the first step are carried to the second.
		assertEquals(title, text(step, R.id.article_title_nextpublish));
		assertEquals("摘要", text(step, R.id.article_content_nextpublish));
		return step;
	}

	/** Publishes, then photo → ImgFileListActivity ticks rows 0 and 2 of the device's three pictures and uploads them. */
	private LastpublishActivity publishWithPictures() throws Exception {
		devicePictures(3);
		NextpublishActivity step = publish("图文");
		step.findViewById(R.id.choose_photo_nextpublish).performClick();
		// The photo item of the chooser dialog leads to the picture picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		ImgFileListActivity pick = opened(step);
		// Rows 0 and 2 are ticked and row 1 is left, so the upload order can be checked.
		pick.imgfile_list.performItemClick(null, 0, 0);
		pick.imgfile_list.performItemClick(null, 2, 2);
		pick.findViewById(R.id.imgfile_ok).performClick();
		// After upload the picker starts LastpublishActivity, which is returned built.
		return opened(pick);
	}

	private JSONObject data(String path) throws Exception {
		// Each test publishes one article for MEMBER, so the first in the list is that article.
		String id = server.articles(MEMBER).getJSONObject(0).getString("article_id");
		return call(path, "token", token(), "id", id).getJSONObject("data");
	}

	@Test
	public void textArticleIsSavedAndListed() throws Exception {
		NextpublishActivity step = publish("纯文");
		step.findViewById(R.id.choose_photo_nextpublish).performClick();
		// The chunwenzhang item leads to the text-only screen instead of the picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.chunwenzhang).performClick();
		TextarticleActivity text = opened(step);
		assertEquals("纯文", text(text, R.id.title_textview_text));
		type(text, R.id.content_text, "正文");
		text.findViewById(R.id.save_text).performClick();
		// Saving opens the article list, which must show the one article.
		ListView list = (ListView) opened(text).findViewById(R.id.article_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
		assertEquals("纯文", row(list, 0, R.id.exhtitle));
		assertEquals("正文", data("/article/info").getJSONObject("info").getString("content"));
	}

	@Test
	public void pictureArticleGetsTheTickedPicturesWithTheirDescriptions() throws Exception {
		LastpublishActivity last = publishWithPictures();
		// lin holds four child views for the two ticked pictures; the two description fields are
		// found by ids 0 and 1.
		assertEquals(4, last.lin.getChildCount());
		((EditText) last.findViewById(0)).setText("第一张");
		((EditText) last.findViewById(1)).setText("第二张");
		last.findViewById(R.id.save_btn).performClick();
		assertEquals(Main_articleActivity.class, opened(last).getClass());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JSONArray flist = data("/article/edit").getJSONArray("flist");
		assertEquals(2, flist.length());
		assertEquals("第一张", flist.getJSONObject(0).getString("description"));
		assertEquals("第二张", flist.getJSONObject(1).getString("description"));
		// The second uploaded entry serves picture 2's bytes, so the ticked order is kept.
		assertArrayEquals(picture(2), served(flist.getJSONObject(1).getString("url")));
	}

	private static String row(ListView list, int i, int id) {
		// A fresh row view is built from the adapter, so it shows the adapter's current data.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	/** Taps a picture row of the editor and picks one of the dialog's items. */
	private static void tapRow(AlterarticleActivity edit, int i, int item) {
		// The editor shows a dialog for each picture row: item 2 opens the description screen,
		// item 0 picks a replacement, item 1 deletes, as the test below uses them.
		edit.alter_listview.performItemClick(null, i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void pictureArticleIsEditedPieceByPiece() throws Exception {
		publishWithPictures();
		// Publishing stores the new article's id under kARTICLEID_KEY.
		String id = user().getString("kARTICLEID_KEY", "");
		ArticleshareActivity share = Robolectric.buildActivity(ArticleshareActivity.class,
				new Intent(app(), ArticleshareActivity.class).putExtra("touid", id)).setup().get();
		// Edit is tapped only after the share screen has loaded the article as a picture article.
		waitFor(() -> "1".equals(share.ispic));
		share.findViewById(R.id.edit_articleshare).performClick();
		AlterarticleActivity edit = opened(share);
		// Three rows: the two pictures and a trailing row that adds more.
		waitFor(() -> edit.alter_listview.getCount() == 3);

		edit.findViewById(R.id.alter).performClick();
		TitleanddigestalterActivity titles = opened(edit);
		assertEquals("图文", text(titles, R.id.article_title));
		type(titles, R.id.article_title, "新标题");
		type(titles, R.id.contacts_title, "新摘要");
		titles.findViewById(R.id.save).performClick();
		// The new title reaches the editor only through the returned result.
		returnTo(edit, titles);
		waitFor(() -> text(edit, R.id.articletitle_alter).equals("新标题"));
		assertEquals("新摘要", text(edit, R.id.digest_alter));

		tapRow(edit, 0, 2);
		DescriptionActivity words = opened(edit);
		type(words, R.id.edit_description, "湖边");
		words.findViewById(R.id.save_desc).performClick();
		returnTo(edit, words);
		waitFor(() -> row(edit.alter_listview, 0, R.id.edi_text).equals("湖边"));

		// The current URL is kept so the wait can see it change after the replacement uploads.
		String before = edit.listItem.get(0).get("ItemPic");
		tapRow(edit, 0, 0);
		Intent gallery = next(edit);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A Uri ending in 1 makes Gallery return paths.get(1), the unticked picture, so the
		// replaced row must then serve picture 1's bytes.
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		waitFor(() -> "替换图片成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !before.equals(edit.listItem.get(0).get("ItemPic")));
		assertArrayEquals(picture(1), served(edit.listItem.get(0).get("ItemPic")));

		tapRow(edit, 1, 1);
		// Deleting the second picture leaves one picture plus the add row.
		waitFor(() -> edit.alter_listview.getCount() == 2);

		// Position 1 is now the add row; clicking it opens the picker for more pictures.
		edit.alter_listview.getAdapter().getView(1, null, edit.alter_listview).performClick();
		EdiimagefileActivity more = opened(edit);
		more.imgfile_list.performItemClick(null, 1, 1);
		more.findViewById(R.id.imgfile_ok).performClick();
		AlterarticleActivity again = opened(more);
		waitFor(() -> again.alter_listview.getCount() == 3);
		assertEquals("湖边", row(again.alter_listview, 0, R.id.edi_text));
		// The server holds two pictures: the replaced first one and the one just added.
		assertEquals(2, data("/article/edit").getJSONArray("flist").length());
	}

	@Test
	public void titleTapWaitsForTheArticle() throws Exception {
		// No one is logged in, so the editor sends to LoginActivity; a title tap before the
		// article loads must start nothing.
		AlterarticleActivity edit = Robolectric.buildActivity(AlterarticleActivity.class,
				new Intent(app(), AlterarticleActivity.class).putExtra("touid", "1")).setup().get();
		assertEquals(LoginActivity.class.getName(), next(edit).getComponent().getClassName());
		edit.findViewById(R.id.alter).performClick();
		assertNull(next(edit));
	}

	@Test
	public void descriptionIsSavedByAUserWhoLogsInFromTheEditor() throws Exception {
		publishWithPictures();
		JSONObject article = server.articles(MEMBER).getJSONObject(0);
		String fid = article.getJSONArray("pics").getJSONObject(0).getString("file_id");
		// An empty token makes DescriptionActivity send to login on open; loginAs then stores a
		// session while the screen stays open.
		user().edit().putString("kUTOKEN_KEY", "").commit();
		DescriptionActivity words = Robolectric.buildActivity(DescriptionActivity.class, new Intent(app(),
				DescriptionActivity.class).putExtra("flie_id", fid).putExtra("acid", article.getString("article_id")))
				.setup().get();
		assertEquals(LoginActivity.class.getName(), next(words).getComponent().getClassName());
		loginAs(MEMBER);
		type(words, R.id.edit_description, "湖边");
		words.findViewById(R.id.save_desc).performClick();
		// The save uses the session stored after the screen opened, and the description reaches
		// the server.
		waitFor(words::isFinishing);
		assertEquals("湖边", server.articles(MEMBER).getJSONObject(0).getJSONArray("pics").getJSONObject(0)
				.getString("description"));
	}
}
