/*
 * Robolectric tests of the Us tab: the profile from /user/info, the items only task members see,
 * and avatar changes through gallery or camera, crop and upload. Media stands in for the media
 * store that the picture flow writes to. mediaStore registers Media along with an output stream
 * for its first row. usTab opens MainActivity on this tab and waits for the user reply. main is
 * set by usTab or by the test itself, and us looks views up in whichever fragment holds
 * main_framelayout.
 */
package com.velnorio.fenxiangbang.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.velnorio.fenxiangbang.AppTest;
import com.velnorio.fenxiangbang.activity.InformationActivity;
import com.velnorio.fenxiangbang.activity.MainActivity;
import com.velnorio.fenxiangbang.activity.R;
import com.velnorio.fenxiangbang.activity.SignatureActivity;
import com.velnorio.fenxiangbang.base.myApplication;

/**
 * The Us tab inside MainActivity, its user from /user/info and the avatar it uploads. Native
 * graphics, so that the round avatar is drawn.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsFragmentTest extends AppTest {

	/**
	 * The host's media store: one row per picture inserted (a new file) or scanned (that file), its path
	 * in the _data column. (Bytes are written past it: Robolectric can't close a provider's file
	 * descriptor on this JDK, so a test registers the row's output stream.)
	 */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider and tests read the rows straight from
		 * here. A row's id is its list position plus 1.
		 */
		static final List<File> rows = new ArrayList<>();
		/**
		 * Must be set before the provider is used, since insert creates its files here.
		 */
		static File dir;

		private static Uri row(File file) {
			rows.add(file);
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
		}

		@Override
		public boolean onCreate() {
			// Clearing on creation restarts the ids at 1 for every test, which mediaStore relies
			// on.
			rows.clear();
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The name matches the id that row will return. With no rows yet, the file is 1.jpg
			// and the uri ends in 1.
			return row(new File(dir, rows.size() + 1 + ".jpg"));
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, row(new File(path))); // scan_file, for the camera
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			// An id with no row throws IndexOutOfBoundsException.
			c.addRow(new Object[] {rows.get((int) ContentUris.parseId(uri) - 1).getPath()});
			return c;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Reports one row changed without changing anything.
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	private MainActivity main;

	private MainActivity usTab(String mobile) throws Exception {
		// A test that has already logged in keeps that session and that user.
		if (token().isEmpty()) loginAs(mobile);
		((myApplication) app()).setTab("88");
		main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> user().contains("kPHONE")); // the tab has had /user/info's reply
		return main;
	}

	private View us(int id) {
		// Uses the framework fragment manager. If no fragment holds the frame, this throws
		// NullPointerException.
		return main.getFragmentManager().findFragmentById(R.id.main_framelayout).getView().findViewById(id);
	}

	private Bitmap icon() {
		// Throws ClassCastException if the image is not a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) us(R.id.icon)).getDrawable()).getBitmap();
	}

	@Test
	public void showsTheUserFromTheServerWithARoundDefaultAvatar() throws Exception {
		loginAs(MEMBER);
		// The profile is changed on the server before the tab opens, so the name shown must come
		// from /user/info.
		call("/user/edit", "token", token(), "nickname", "分享达人", "mobile", MEMBER, "email", "member@example.com");
		usTab(MEMBER);
		TextView name = (TextView) us(R.id.name_user);
		waitFor(() -> name.getText().toString().equals("分享达人"));
		// A transparent corner and an opaque centre show that the default avatar is drawn round.
		assertEquals(0, Color.alpha(icon().getPixel(0, 0)));
		assertEquals(255, Color.alpha(icon().getPixel(icon().getWidth() / 2, icon().getHeight() / 2)));
		for (int id : new int[] {R.id.mymission_user, R.id.cash_user, R.id.accounting_user})
			assertEquals(View.VISIBLE, us(id).getVisibility());
		us(R.id.info_user).performClick();
		assertEquals(InformationActivity.class.getName(), next(main).getComponent().getClassName());
		us(R.id.signature_user).performClick();
		assertEquals(SignatureActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void plainUserHasNoTaskItems() throws Exception {
		usTab(USER);
		for (int id : new int[] {R.id.mymission_user, R.id.cash_user, R.id.accounting_user})
			assertEquals(View.GONE, us(id).getVisibility());
	}

	private Intent choose(int item) {
		us(R.id.icon_user).performClick();
		// Dialog item 0 is the gallery and item 1 is the camera, as the two tests below check.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return next(main);
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void mediaStore() throws Exception {
		Media.dir = folder.getRoot();
		// Registered under the media store's authority, so the app's media store calls reach
		// Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		File first = new File(Media.dir, "1.jpg");
		// Only id 1 gets a stream. The first insert of a test yields that id and the file 1.jpg,
		// so the bytes the app writes end up there.
		shadowOf(app().getContentResolver()).registerOutputStreamSupplier(
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), () -> {
					try {
						return new FileOutputStream(first);
					} catch (Exception e) {
						// The supplier cannot throw a checked exception, so the exception is
						// wrapped.
						throw new RuntimeException(e);
					}
				});
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndShownRound() throws Exception {
		mediaStore();
		usTab(USER);
		Intent pick = choose(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Any content uri will do here. It is only checked to reach the crop unchanged.
		Uri picked = Uri.parse("content://media/external/images/media/42");
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent crop = next(main);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// A 250 by 250 opaque square, so its centre is at 125, 125.
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("上传头像成功");
		assertEquals(0, Color.alpha(icon().getPixel(0, 0)));
		// The shown avatar's corner is transparent while its centre keeps the colour, so the crop
		// is displayed round.
		assertEquals(0xff3366cc, icon().getPixel(125, 125));

		// Api.userInfo nests the profile twice, so the picture url is at data.info.info.pic.
		String url = call("/user/info", "token", token()).getJSONObject("data").getJSONObject("info")
				.getJSONObject("info").getString("pic");
		try (InputStream in = new URL(url).openStream()) {
			// The server's copy must equal the file written through the media store, which proves
			// that file is the one uploaded.
			assertArrayEquals(Files.readAllBytes(new File(Media.dir, "1.jpg").toPath()), in.readAllBytes());
		}
	}

	@Test
	public void cameraPictureGoesToTheCrop() throws Exception {
		mediaStore();
		// Set before the tab opens, so the camera choice finds storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		usTab(USER);
		Intent capture = choose(1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output uri is a Media row, whether inserted or scanned, and its id leads to the
		// file.
		File photo = Media.rows.get((int) ContentUris.parseId(output) - 1); // the row the camera writes
		// No data intent is passed, since the camera writes to the output uri.
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = next(main);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop gets a file uri for that path, not the content uri the camera was given.
		assertEquals(Uri.fromFile(photo), crop.getData());
	}

	/** Another tab is chosen while /user/info is asked for, and the request then fails. */
	@Test
	public void leavingWhileTheUserLoadsAndTheRequestFails() throws Exception {
		loginAs(USER);
		// Set before the activity is built, so the tab's /user/info request fails.
		System.setProperty("kApiURL", "http://127.0.0.1:1"); // nothing listens there
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.rdb_us).performClick();
		// Commits the tab change, so the fragment starts its request before it is replaced.
		main.getFragmentManager().executePendingTransactions();
		main.findViewById(R.id.rdb_publish).performClick();
		main.getFragmentManager().executePendingTransactions();
		// About a second in all: 50 pauses of 20 ms, idling the main looper after each so the
		// failure callback runs while the publish tab shows. The test passes if nothing throws.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
