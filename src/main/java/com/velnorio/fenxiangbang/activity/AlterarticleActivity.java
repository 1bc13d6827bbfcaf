/*
 * Loads one article from the server and lets a logged-in user edit it: the header opens a title
 * and description editor, and each image row can be replaced from the gallery, deleted, or have
 * its text edited. Alterarticle posts to /article/edit, fills the header views, and rebuilds
 * listItem and bundle from the reply. Row taps store the row's file id in tid and the bundle, and
 * the chosen dialog action uses them. Every successful image change, or a child screen returning
 * result code 512, calls Alterarticle again, so the screen always shows the server's current copy.
 */
package com.velnorio.fenxiangbang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.adapter.EdiAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改文章(图文并茂)
 * */
public class AlterarticleActivity extends Activity {
	/**
	 * Request code for the gallery pick; onActivityResult matches it to know the returned Intent
	 * carries an image Uri.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	/** 保存token **/
	String token;
	/** fileID **/
	String tid;
	/** 文章ID **/
	String id;
	/** 文章信息 **/
	TextView articletitle_alter, time_alter, digest_alter, writer_alter;
	/** 文章标题,描述,时间,作者 **/
	String articletitle, time, digest, writer;
	/** 图片标题 **/
	String ptitle;
	/** listView中图片和文字 **/
	ListView alter_listview;
	/**
	 * One map per image row, keyed Itemdescription, ItemPic and ItemFile_id, rebuilt on every
	 * successful load; onItemClick indexes it by the tapped position.
	 */
	ArrayList<HashMap<String, String>> listItem;
	/** 数据适配器 **/
	EdiAdapter listItemAdapter;
	/** 保存图片 **/
	private File picurl;
	/** jSONcheck **/
	private JSONArray exhlist;
	/** loading加载窗口显示 */
	private ProgressDialog pDialog;
	/** Bundle **/
	Bundle bundle;
	/** 修改标题,描述 **/
	RelativeLayout alter;
	/** SharedPreferences **/
	public SharedPreferences ud;
	/**
	 * Holds the "alt" counter that decides whether the first-use hint in tishi is shown.
	 */
	SharedPreferences preferences;
	/** 提示 **/
	TextView tishi;

	// Dialog 数组
	private String[] items = { "更改图片", "删除图片", "修改文字" };

	/** apiURL **/
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.sharing-app.example");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alterarticle);
		articletitle_alter = (TextView) findViewById(R.id.articletitle_alter);
		time_alter = (TextView) findViewById(R.id.time_alter);
		writer_alter = (TextView) findViewById(R.id.writer_alter);
		digest_alter = (TextView) findViewById(R.id.digest_alter);
		alter_listview = (ListView) findViewById(R.id.alter_listview);
		alter = (RelativeLayout) findViewById(R.id.alter);
		tishi = (TextView) findViewById(R.id.tishi);
		alter.setOnClickListener(click);
		Intent intent = getIntent();
		// 获取articleID
		id = intent.getExtras().getString("touid");
		/** 将articleid存入SharedPreferences **/
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		// Writes the article id under kARTICLEID_KEY before the token is read back from the same
		// UESRDATA file.
		SharedPreferences.Editor editor = ud.edit();
		editor.putString("kARTICLEID_KEY", id);
		editor.commit();
		/** 获取SharedPreferences **/
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		/**
		 * 判断是否有token(是否是以登录状态)
		 * */
		if (token.toString().length() != 0) {
			Alterarticle();
		} else {
			Toast.makeText(AlterarticleActivity.this, "请登录后修改文章!", Toast.LENGTH_LONG)
					.show();
			startActivity(new Intent(AlterarticleActivity.this,
					LoginActivity.class));
		}
		// Counts how many times this screen has been opened: the first open reads 0 and shows the
		// hint, then stores 1; later opens read 1 or more and skip setVisibility.
		preferences = getSharedPreferences("alt", Context.MODE_WORLD_READABLE);
		int i = preferences.getInt("alt", 0);
		if (i == 0) {
			tishi.setVisibility(View.VISIBLE);
		}
		SharedPreferences.Editor editor11 = preferences.edit();
		i++;
		editor11.putInt("alt", i);
		editor11.commit();
		alter_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, which matches the listItem index because rows are
				// built in flist order.
				HashMap<String, String> cmap = listItem
						.get(arg2);
				tishi.setVisibility(View.GONE);
				/**
				 * 将fileid,description存入Bundle
				 * 
				 * @param flie_id
				 *            img_id
				 * @param miaoshu
				 *            description
				 * */
				tid = cmap.get("ItemFile_id");
				ptitle = cmap.get("ItemTitle");
				String miaoshu = cmap.get("Itemdescription");
				// These keys are added to the bundle that Alterarticle created, alongside
				// altertitle and digest, so DescriptionActivity receives all four.
				bundle.putString("flie_id", tid);
				bundle.putString("miaoshu", miaoshu);
				Log.i("tid", "tid=" + tid);
				showDialog();
			}

		});
	}

	/**
	 * The item index matches the items array: 0 picks a gallery image, 1 deletes the tapped image,
	 * and 2 opens the text editor. All three act on the tid stored by the last row tap.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("修改内容")
		// 设置对话框Items
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// 更改图片
						case 0:
							Intent intentFromGallery = new Intent(
									Intent.ACTION_PICK, null);// 调用Android系统相册
							intentFromGallery.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						// 删除图片
						case 1:
							deletepic();
							break;
						case 2:
							// 修改文字
							Intent it = new Intent(
									AlterarticleActivity.this,
									DescriptionActivity.class);
							// Request code 2 is not handled by the switch in onActivityResult; the
							// reload depends only on the child returning result code 512.
							bundle.putString("acid", id);
							it.putExtras(bundle);
							startActivityForResult(it, 2);
							break;
						default:
						}
					}
				})
				// 设置取消按钮
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * 调用返回结果处理数据(图库返回结果)
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a non-cancelled result with request code 0 uploads an image; the 512 check further
		// down runs for any request code.
		if (resultCode != RESULT_CANCELED) {
			ContentResolver resolver = getContentResolver();
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				RequestParams params = new RequestParams();
				Uri uri = data.getData();
				try {
					MediaStore.Images.Media.getBitmap(resolver, uri);
					String[] proj = { MediaStore.Images.Media.DATA };
					// Resolves the picked content Uri to a file path through the MediaStore DATA
					// column, then opens that file as the upload stream.
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					Log.i("path", "path=" + path);
					// The image is sent as multipart part "pic" named pictemp.jpg; if the file
					// can't be opened, the exception is only logged and the request still goes out
					// without this part.
					params.put("pic", new FileInputStream(path),
							"pictemp.jpg", "image/jpeg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				params.put("token", token);
				params.put("fid", tid);
				// Type 2 replaces the image; deletepic sends the same fields with type 1.
				params.put("type", "2");
				params.put("id", id);
				params.put("service", "1");
				params.put("nowversion", "1");
				params.put("phone_version", "1");
				params.put("appkey", "YOUR_APP_KEY");
				/**
				 * 连接api修改图片
				 * 
				 * @param fid
				 *            img_id
				 * @param type
				 *            =1为删除type=2 替换
				 * @param id
				 *            文章id
				 * @param token
				 *            登录标示
				 * */
				AsyncHttpClient client3 = new AsyncHttpClient();
				client3.post(kApiURL + "/article/pic", params,
						new JsonHttpResponseHandler() {
							@Override
							public void onStart() {
								setProgressBarIndeterminateVisibility(true);
								// loading 窗口
								pDialog = new ProgressDialog(
										AlterarticleActivity.this);
								pDialog.setMessage("加载中.请稍候..");
								pDialog.setIndeterminate(true);
								pDialog.setCancelable(false);
								pDialog.show();
							}

							@Override
							public void onSuccess(JSONObject datas) {
								try {
									Log.i("5555555555555", "datas" + datas);
									int status = datas.getInt("state");
									Log.i("111111", "status=" + status);
									// On state 1 the whole article is fetched again so the row
									// shows the new image; any other state shows the server's msg
									// text.
									if (status == 1) {
										Alterarticle();
										Toast.makeText(
												AlterarticleActivity.this,
												"替换图片成功", Toast.LENGTH_LONG)
												.show();
									} else {
										String msg = datas.getString("msg");
										Toast.makeText(
												AlterarticleActivity.this, msg,
												Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable e, String response) {
								setProgressBarIndeterminateVisibility(false);
								Toast.makeText(AlterarticleActivity.this,
										"连接失败，请检查网络或重试", 1000).show();
							}

							@Override
							public void onFinish() {
								// pDialog is one shared field, so this dismisses the dialog most
								// recently created by any request's onStart.
								pDialog.dismiss();
							}
						});
				break;
			}
		}
		// 从编辑文字页面加载数据
		if (resultCode == 512) {
			Alterarticle();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 修改文章方法
	 * */
	public void Alterarticle() {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("id", id);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		/**
		 * 接口:/article/edit Params:token,id
		 * 
		 * **/
		AsyncHttpClient client2 = new AsyncHttpClient();
		client2.post(kApiURL + "/article/edit", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						setProgressBarIndeterminateVisibility(true);
						// loading 窗口
						pDialog = new ProgressDialog(AlterarticleActivity.this);
						pDialog.setMessage("加载中.请稍候..");
						pDialog.setIndeterminate(true);
						pDialog.setCancelable(false);
						pDialog.show();
					}

					@Override
					public void onSuccess(JSONObject datas) {
						try {
							// Every field comes from data.info in the reply; a missing key throws
							// JSONException, which skips the rest of the update and shows the
							// error toast.
							articletitle = datas.getJSONObject("data")
									.getJSONObject("info").getString("title");
							articletitle_alter.setText(articletitle);
							digest = datas.getJSONObject("data")
									.getJSONObject("info")
									.getString("description");
							digest_alter.setText(digest);
							time = datas.getJSONObject("data")
									.getJSONObject("info").getString("addymd");
							time_alter.setText("发表于:" + time);
							writer = datas.getJSONObject("data")
									.getJSONObject("info").getString("nickname");
							writer_alter.setText("作者:" + writer);
							exhlist = datas.getJSONObject("data")
									.getJSONArray("flist");
							String state = datas.getString("state");
							Log.i("555555", "state=" + state);
							/**
							 * jsonObject快捷获取listview中图文
							 * */
							int fileCount = exhlist.length();
							// Built fresh each time, so a reload drops the old rows; for example,
							// a flist of 3 entries gives 3 maps and 3 rows above the footer.
							listItem = new ArrayList<HashMap<String, String>>();
							/**
							 * bundle存储标题,描述
							 * 
							 * @param altertitle
							 *            文章标题
							 * @param digest
							 *            描述
							 * */
							bundle = new Bundle();
							bundle.putString("altertitle", articletitle);
							bundle.putString("digest", digest);
							for (int i = 0; i < fileCount; i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject fdata = (JSONObject) exhlist.get(i);
								String flie_id = fdata.getString("file_id");
								String pic = fdata.getString("url");
								String description = fdata
										.getString("description");
								map.put("Itemdescription", description);
								map.put("ItemPic", pic);
								map.put("ItemFile_id", flie_id);
								listItem.add(map);
							}
							listItemAdapter = new EdiAdapter(
									AlterarticleActivity.this, listItem);
							// 自定义button显示添加图片
							if (alter_listview.getFooterViewsCount() < 1) {
								Button btnLoadMore = new Button(
										AlterarticleActivity.this);
								btnLoadMore.setText("+  添加图片");
								btnLoadMore.setTextSize(18);
								btnLoadMore.setTextColor(Color
										.parseColor("#ffffff"));
								btnLoadMore
										.setBackgroundResource(R.drawable.back_image);
								btnLoadMore.setLayoutParams(new AbsListView.LayoutParams(
										AbsListView.LayoutParams.FILL_PARENT, 100));
								btnLoadMore.setPadding(10, 5, 10, 5);
								alter_listview.addFooterView(btnLoadMore);
								btnLoadMore.setOnClickListener(new Button.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// 跳转到编辑页面
										Intent it = new Intent(
												AlterarticleActivity.this,
												EdiimagefileActivity.class);
										// The image editor opens with request code 2 and this
										// screen finishes at once.
										startActivityForResult(it, 2);
										finish();
									}
								});
							}
							// Adapter using set
							alter_listview.setAdapter(listItemAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(AlterarticleActivity.this,
									"无法访问,请重试或检查网络", Toast.LENGTH_SHORT).show();
						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(AlterarticleActivity.this,
								"无法访问,请重试或检查网络", 1000).show();
					}

					@Override
					public void onFinish() {
						pDialog.dismiss();
					}
				});

	}

	/**
	 * 删除图片方法
	 * */
	public void deletepic() {
		// Deletes the image whose file id is in tid, the one from the last row tap, and reloads
		// the article if the server answers state 1.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("fid", tid);
		params.put("type", "1");
		params.put("id", id);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		/**
		 * 接口:/article/pic Params:token,fid,type,id
		 * 
		 * **/
		AsyncHttpClient client3 = new AsyncHttpClient();
		client3.post(kApiURL + "/article/pic", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						setProgressBarIndeterminateVisibility(true);
						// loading 窗口
						pDialog = new ProgressDialog(AlterarticleActivity.this);
						pDialog.setMessage("加载中.请稍候..");
						pDialog.setIndeterminate(true);
						pDialog.setCancelable(false);
						pDialog.show();
					}

					@Override
					public void onSuccess(JSONObject datas) {
						try {
							Log.i("5555555555555", "datas" + datas);
							int status = datas.getInt("state");
							Log.i("111111", "status=" + status);
							if (status == 1) {
								Alterarticle();
								Toast.makeText(AlterarticleActivity.this, "删除成功",
										Toast.LENGTH_LONG).show();
							} else {
								String msg = datas.getString("msg");
								Toast.makeText(AlterarticleActivity.this, msg,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}

					}

					@Override
					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(AlterarticleActivity.this,
								"连接失败，请检查网络或重试", 1000).show();
					}

					@Override
					public void onFinish() {
						pDialog.dismiss();
					}
				});
	}

	/**
	 * 修改标题,描述响应事件
	 * */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// bundle exists only after the first successful load, so header taps do nothing until
			// the article has arrived.
			if (bundle == null) return;
			tishi.setVisibility(View.GONE);
			Intent it = new Intent(AlterarticleActivity.this,
					TitleanddigestalterActivity.class);
			bundle.putString("acid", id);
			it.putExtras(bundle);
			startActivityForResult(it, 2);
		}
	};

	/**
	 * Click handler dispatched by view id; only the back button is handled, and it closes the
	 * screen.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.back_alter:
			finish();
			break;

		}

	}

}
