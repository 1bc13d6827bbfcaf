/*
 * Lets the author add a description to each picture of the article just published, then saves
 * them. onCreate shows the article's title, summary, author and time from the "UESRDATA"
 * preferences. It also walks the picture array held by myApplication, adding one ImageView and one
 * EditText per entry, and gives each EditText its entry's index as its view id. save() walks the
 * same array in the same order and finds each EditText again by that index. It posts one
 * "desc_<file_id>" value per picture, plus the article id, to "/article/post". On success it opens
 * Main_articleActivity and closes this screen.
 */
package com.velnorio.fenxiangbang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.base.ImageLoader;
import com.velnorio.fenxiangbang.base.myApplication;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class LastpublishActivity extends Activity {
	TextView name_lastpublish;
	TextView time_lastpublish;
	TextView article_zhaiyao_lastpublish;
	TextView article_title_lastpublish;
	public SharedPreferences ud;
	private String token;
	/**
	 * Base address returned by myApplication.kApiURL; save() appends "/article/post" to it.
	 */
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.appserver.example");
	private ProgressDialog pDialog;
	LinearLayout lin;
	ImageLoader imageLoader;
	private List<Map<String, Object>> mList;
	EditText editText;
	ListView list;
	String name;
	String id;
	String title;
	String time;
	String description;
	/**
	 * Kept from onCreate so that save() iterates the same entries the views were built from, which
	 * keeps the indices aligned.
	 */
	JSONArray jsonArray;

	/**
	 * Overwritten on every loop pass. After a loop, it holds the value of the last entry.
	 */
	String article_id;
	String file_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lastpublish);
		article_title_lastpublish = (TextView) findViewById(R.id.article_title_lastpublish);
		article_zhaiyao_lastpublish = (TextView) findViewById(R.id.article_zhaiyao_lastpublish);
		imageLoader = new ImageLoader(getApplicationContext());
		lin = (LinearLayout) findViewById(R.id.lin);
		name_lastpublish = (TextView) findViewById(R.id.name_lastpublish);
		time_lastpublish = (TextView) findViewById(R.id.time_lastpublish);

		// A missing key yields an empty string, so the labels then show only their fixed prefixes.
		ud = getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		id = ud.getString("kARTICLEID_KEY", "");
		title = ud.getString("kTITLE_KEY", "");
		name = ud.getString("kNAME_KEY", "");
		time = ud.getString("kTIME_KEY", "");
		description = ud.getString("kDESCRITON_KEY", "");
		article_title_lastpublish.setText(title);
		article_zhaiyao_lastpublish.setText(description);
		name_lastpublish.setText("作者：" + name);
		time_lastpublish.setText("发表于" + time);

		jsonArray = ((myApplication) getApplicationContext()).getPictures();

		// Views are appended in array order, so the layout alternates image, text field, image,
		// text field, and so on.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject shuzu = (JSONObject) jsonArray.get(i);

				file_id = shuzu.getString("file_id");
				article_id = shuzu.getString("article_id");
				shuzu.getString("description");
				String url = shuzu.getString("url");

				ImageView iv1 = new ImageView(LastpublishActivity.this);
				imageLoader.DisplayImage(url, iv1);
				iv1.setLayoutParams(new ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				// The padding is 10 px on the top, right and bottom and 0 on the left.
				iv1.setPadding(0, 10, 10, 10);
				lin.addView(iv1);

				editText = new EditText(LastpublishActivity.this);
				editText.setHint("请输入照片描述");
				editText.setLayoutParams(new ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

				editText.setBackgroundResource(R.drawable.eid_bg);
				editText.setPadding(10, 10, 10, 10);
				editText.setTextColor(Color.parseColor("#000000"));
				// the index as id lets save() find this field again
				editText.setId(i);
				Log.i("id", "id" + editText.getTag(i));

				lin.addView(editText);
				Log.i("article_id", "article_id=" + article_id);
				Log.i("file_id", "file_id=" + file_id);
				Log.i("88888888888", "url");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public void myclick(View v) {
		switch (v.getId()) {
		// Opens MainActivity without finishing this screen.
		case R.id.back_lastpublish:
			Intent intent = new Intent(LastpublishActivity.this,
					MainActivity.class);
			startActivity(intent);
			break;

		case R.id.save_btn:
			save();

			break;
		default:
			break;
		}
	}

	/**
	 * Gathers one description per picture and posts them along with the token and the client
	 * fields.
	 */
	public void save() {

		RequestParams params = new RequestParams();

		Log.i("888888888", "jsonArray.length()=" + jsonArray.length());

		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject shuzu = (JSONObject) jsonArray.get(i);

				file_id = shuzu.getString("file_id");
				article_id = shuzu.getString("article_id");
				// Looks up the EditText whose id was set to this same index in onCreate.
				editText = (EditText) findViewById(i);
				Log.i("????????", "editText=" + editText);
				String edi = editText.getText().toString().trim();
				Log.i("1111111", "" + edi);

				// Example: a file_id of "12" with the typed text " sunset " sends desc_12 =
				// "sunset", because the text is trimmed. An empty field sends an empty value.
				params.put("desc_" + file_id, edi);

			}
			// The article id comes from the last picture entry. With an empty array, no desc_ keys
			// are added and article_id keeps whatever value was last assigned to it.
			params.put("id", article_id);
			params.put("token", token);
			params.put("service", "1");
			params.put("nowversion", "1");
			params.put("phone_version", "1");
			params.put("appkey", "YOUR_APP_KEY");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(kApiURL + "/article/post", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							LastpublishActivity.this
									.setProgressBarIndeterminateVisibility(true);
							pDialog = new ProgressDialog(
									LastpublishActivity.this);
							pDialog.setMessage("请稍候...");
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

								// Opens the article screen and finishes this one, so back does not
								// return to the description form.
								if (status == 1) {

									Toast toast = Toast.makeText(
											LastpublishActivity.this, "保存成功",
											Toast.LENGTH_LONG);
									toast.show();

									Intent intent = new Intent(
											LastpublishActivity.this,
											Main_articleActivity.class);
									startActivity(intent);

									finish();
								} else {
									String msg = datas.getString("msg");

									Toast toast = Toast.makeText(
											LastpublishActivity.this, msg,
											Toast.LENGTH_LONG);
									toast.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable e, String response) {
							LastpublishActivity.this
									.setProgressBarIndeterminateVisibility(false);
							Toast.makeText(LastpublishActivity.this,
									"连接失败，请检查网络或重试", 1000).show();
						}

						@Override
						public void onFinish() {
							LastpublishActivity.this
									.setProgressBarIndeterminateVisibility(false);
							pDialog.dismiss();
						}

					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
