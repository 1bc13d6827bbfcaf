/*
 * Lists every image the media store reports, newest first, lets the user tick any number of them,
 * then uploads the ticked ones one at a time to the current article. paths and checked are
 * parallel arrays indexed by list position, so tapping row n flips checked[n]. Pressing OK copies
 * the ticked paths into files and calls upload(0); each request's onFinish calls upload for the
 * next index, so requests never overlap and server replies collect in jsonArray in order. When the
 * index passes the end, onUploadFinished receives the array, and subclasses override it to choose
 * the next screen.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.base.myApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择手机里的图片(可多选), 逐张上传到文章
 * */
public class ImgFileListActivity extends Activity {
	ListView imgfile_list;
	/** 手机里的图片路径(新的在前) **/
	ArrayList<String> paths;
	/** 每张图片是否勾选 **/
	boolean[] checked;
	/** 勾选要上传的图片 **/
	ArrayList<String> files;
	/** 上传后服务器返回的图片信息 **/
	JSONArray jsonArray;
	public SharedPreferences ud;
	private String token;
	private ProgressDialog pDialog;
	/**
	 * A kApiURL system property, if set, replaces the default address given here; the tests use it
	 * to point uploads at their server.
	 */
	private String kApiURL = myApplication.kApiURL("https://api.app.example");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgfilelist);
		imgfile_list = (ListView) findViewById(R.id.imgfile_list);
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		// Empty when no one has logged in; the value is sent as-is with every upload.
		token = ud.getString("kUTOKEN_KEY", "");

		//查询手机里的图片, 新的在前
		paths = new ArrayList<String>();
		// Only the DATA column, the file path, is read; if the query returns null, paths stays
		// empty and the list shows nothing.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(column_index));
			}
			cursor.close();
		}
		// checked is sized once from paths, and paths is not changed afterwards, so the two always
		// have the same length.
		checked = new boolean[paths.size()];
		imgfile_list.setAdapter(new ImgFileAdapter());
		//点击一行也可勾选/取消
		imgfile_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position, which is also the index into paths and checked;
				// notifyDataSetChanged redraws the row so its checkbox shows the new state.
				checked[arg2] = !checked[arg2];
				((BaseAdapter) imgfile_list.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.imgfile_ok://确定, 上传勾选的图片
			// files is rebuilt on every press from the ticked rows in list order; with nothing
			// ticked, upload(0) ends at once and onUploadFinished gets an empty array.
			files = new ArrayList<String>();
			for (int i = 0; i < paths.size(); i++) {
				if (checked[i]) {
					files.add(paths.get(i));
				}
			}
			jsonArray = new JSONArray();
			pDialog = new ProgressDialog(ImgFileListActivity.this);
			pDialog.setMessage("上传中.请稍候..");
			pDialog.setIndeterminate(true);
			// The dialog cannot be cancelled, so it stays up for the whole chain; only upload
			// dismisses it, after the last file.
			pDialog.setCancelable(false);
			pDialog.show();
			upload(0);
			break;
		}
	}

	/** 图片要加到哪篇文章 **/
	protected String getArticleId() {
		// Returns an empty string when no article id has been saved.
		return ud.getString("kARTICLEID_KEY", "");
	}

	/** 全部上传完: 交给下一步填写图片描述 **/
	protected void onUploadFinished(JSONArray jsonArray) {
		((myApplication) getApplication()).setPictures(jsonArray);
		// The replies are handed over through myApplication.setPictures rather than the intent;
		// finish() keeps the picker off the back stack.
		startActivity(new Intent(ImgFileListActivity.this, LastpublishActivity.class));
		finish();
	}

	/** 上传第i张, 结束后接着传下一张 **/
	private void upload(final int i) {
		// Stop case: with three files, the call upload(3) closes the dialog and delivers whatever
		// infos were collected.
		if (i >= files.size()) {
			pDialog.dismiss();
			onUploadFinished(jsonArray);
			return;
		}
		RequestParams params = new RequestParams();
		try {
			// If the file cannot be opened, the exception is only logged and the request is still
			// posted without a pic part.
			params.put("pic", new File(files.get(i)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("token", token);
		params.put("id", getArticleId());
		// service, nowversion, phone_version and appkey are fixed values sent with every upload.
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/article/upload", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject datas) {
						try {
							Log.i("5555555555555", "datas" + datas);
							// Only state 1 counts as success; its data.info object is appended, so
							// a rejected picture leaves no entry and jsonArray can end up shorter
							// than files.
							int status = datas.getInt("state");
							if (status == 1) {
								jsonArray.put(datas.getJSONObject("data").getJSONObject("info"));
							} else {
								String msg = datas.getString("msg");
								Toast.makeText(ImgFileListActivity.this, msg,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						// A connection failure also appends nothing to jsonArray.
						Toast.makeText(ImgFileListActivity.this,
								"连接失败，请检查网络或重试", 1000).show();
					}

					@Override
					public void onFinish() {
						// onFinish follows both success and failure, so the chain always moves on;
						// a failed file is skipped, not retried.
						upload(i + 1);
					}
				});
	}

	/** 图片列表: 缩略图、路径、勾选框 **/
	class ImgFileAdapter extends BaseAdapter {
		private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return paths.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position, not the path; callers index paths themselves.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (convertView == null) {
				// Recycled rows are reused, and every field is set again below, so nothing from
				// the row's previous position stays visible.
				vi = inflater.inflate(R.layout.imgfile_item, null);
			}
			ImageView imgfile_pic = (ImageView) vi.findViewById(R.id.imgfile_pic);
			TextView imgfile_path = (TextView) vi.findViewById(R.id.imgfile_path);
			final CheckBox imgfile_check = (CheckBox) vi.findViewById(R.id.imgfile_check);

			String path = paths.get(position);
			//按比例缩小解码, 只作缩略图
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image's dimensions into opts and decodes no pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// The sample size is the larger side divided by 128, at least 1: a 4000x3000 photo
			// gives 4000 / 128 = 31. If the bounds pass fails, the dimensions come back as -1 and
			// the result is clamped to 1.
			opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 128);
			opts.inJustDecodeBounds = false;
			imgfile_pic.setImageBitmap(BitmapFactory.decodeFile(path, opts));
			imgfile_path.setText(path);
			// The tick is restored from checked[position], because a recycled checkbox could still
			// show another row's state.
			imgfile_check.setChecked(checked[position]);
			imgfile_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is replaced on every bind, so it always writes to this row's
					// own position; row taps and checkbox taps update the same array.
					checked[position] = imgfile_check.isChecked();
				}
			});
			return vi;
		}
	}
}
