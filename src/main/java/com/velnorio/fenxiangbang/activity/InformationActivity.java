/*
 * Loads the signed-in user's profile as soon as the screen opens, then lets the user unlock and
 * submit changes to it. onCreate reads the token from the "UESRDATA" preferences, and info() then
 * posts it to "/user/info" to fill the name, email, phone and city fields. It also caches the city
 * under "kCITY_name". The edit button unlocks the fields and uses that cached city to decide
 * whether the city field opens SelectCityActivity or only shows a refusal toast. The submit button
 * posts to "/user/edit", and on success stores the new nickname and returns result code 100. When
 * SelectCityActivity returns, onActivityResult rebuilds the city text from three preference keys.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.fragment.UsFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends Activity {
	EditText name_info;
	EditText phone_info;
	EditText email_info;
	Button info_btn;
	Button modified_data_info;
	/**
	 * Preferences handle for "UESRDATA". It is reassigned before most reads and writes, so each
	 * path reads current values.
	 */
	public SharedPreferences ud;
	/**
	 * Read once in onCreate and sent with both requests. If no login has been stored, it is the
	 * empty-string default.
	 */
	private String token;
	TextView tishi;
	EditText city_info;
	String cityname;
	String provincename;

	Boolean isInternetPresent = false;
	/**
	 * Base address returned by myApplication.kApiURL. Each request appends its own path to it.
	 */
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.appserver.example");
	/**
	 * One dialog field shared by both requests. Each onStart replaces it with a new dialog, and
	 * each onFinish dismisses whichever dialog is stored at that moment.
	 */
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		name_info = (EditText) findViewById(R.id.name_info);
		phone_info = (EditText) findViewById(R.id.phone_info);
		email_info = (EditText) findViewById(R.id.email_info);
		info_btn = (Button) findViewById(R.id.info_btn);
		modified_data_info = (Button) findViewById(R.id.modified_data_info);
		tishi = (TextView) findViewById(R.id.tishi);
		city_info = (EditText) findViewById(R.id.city_info);

		ud = getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
		// The token must be read before info() runs, because info() puts this field into its
		// request.
		token = ud.getString("kUTOKEN_KEY", "");
		info();
	}

	/**
	 * Branches on the clicked view's id: back closes the screen, submit posts the edits, and the
	 * edit button unlocks the form.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_info:
			this.finish();
			break;
		case R.id.info_btn:
			// Sends the raw field texts with no validation, so an empty field goes out as an empty
			// string. The mobile value is sent even though the edit branch leaves the phone field
			// non-focusable.
			RequestParams params = new RequestParams();
			params.put("nickname", name_info.getText().toString());
			params.put("mobile", phone_info.getText().toString());
			params.put("email", email_info.getText().toString());
			params.put("token", token);
			params.put("service", "1");
			params.put("nowversion", "1");
			params.put("phone_version", "1");
			params.put("appkey", "YOUR_APP_KEY");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(kApiURL + "/user/edit", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							InformationActivity.this
									.setProgressBarIndeterminateVisibility(true);
							pDialog = new ProgressDialog(
									InformationActivity.this);
							pDialog.setMessage("请稍候...");
							pDialog.setIndeterminate(true);
							pDialog.setCancelable(false);
							pDialog.show();
						}

						@Override
						public void onSuccess(JSONObject datas) {
							try {
								Log.i("5555555555555", "datas" + datas);
								// A missing "state" key throws here and is only printed. onFinish
								// still dismisses the dialog.
								int status = datas.getInt("state");
								Log.i("111111", "status=" + status);
								if (status == 1) {
									Toast toast = Toast.makeText(
											InformationActivity.this, "修改成功",
											Toast.LENGTH_LONG);
									toast.show();

									// Only the nickname is cached locally. The new email and
									// mobile are not written to preferences.
									SharedPreferences ud = getSharedPreferences("UESRDATA",
											Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = ud.edit();
									editor.putString("kUNAME_KEY", name_info
											.getText().toString());
									editor.commit();

									Intent intent = new Intent(
											InformationActivity.this,
											UsFragment.class);
									// The caller receives result code 100. The intent names
									// UsFragment but carries no extras.
									setResult(100, intent);
									InformationActivity.this.finish();
								} else {
									String msg = datas.getString("msg");

									Toast toast = Toast.makeText(
											InformationActivity.this, msg,
											Toast.LENGTH_LONG);
									toast.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable e, String response) {
							// The library calls onFinish after this, and onFinish closes the
							// dialog.
							InformationActivity.this
									.setProgressBarIndeterminateVisibility(false);
							Toast.makeText(InformationActivity.this,
									"连接失败，请检查网络或重试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish() {
							InformationActivity.this
									.setProgressBarIndeterminateVisibility(false);
							pDialog.dismiss();
						}

					});

			break;

		case R.id.modified_data_info:

			// Name and email become editable. The phone field stays non-focusable but still gets a
			// phone input type.
			name_info.setFocusableInTouchMode(true);
			phone_info.setFocusableInTouchMode(false);
			phone_info.setInputType(InputType.TYPE_CLASS_PHONE);
			email_info.setFocusableInTouchMode(true);
			email_info.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			info_btn.setVisibility(View.VISIBLE);
			tishi.setText(R.string.name_info);
			// Hiding the edit button means the unlock steps run at most once per visit.
			modified_data_info.setVisibility(View.GONE);

			ud = getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);

			// This local shadows the field of the same name. Its value comes only from what info()
			// cached.
			String cityname = ud.getString("kCITY_name", "");
			Log.i("cityname", "cityname=" + cityname);
			// once a region is stored it can no longer be changed
			if (cityname.toString().length() != 0) {
				city_info.setClickable(true);
				city_info.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(InformationActivity.this, "地区不可再修改！",Toast.LENGTH_LONG).show();
					}
				});

			} else {
				// An empty cached city, meaning it was never loaded or the server sent an empty
				// value, lets the user pick one.
				city_info.setClickable(true);
				city_info.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(InformationActivity.this,
								SelectCityActivity.class);
						// Request code 3 is sent, but onActivityResult checks only the result
						// code. So this flow depends on SelectCityActivity returning result code
						// 3.
						startActivityForResult(intent, 3);

					}
				});
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Fetches the profile using the token read in onCreate. On state 1 it fills the form and
	 * caches the city.
	 */
	public void info() {

		RequestParams params = new RequestParams();

		params.put("token", token);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/user/info", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						InformationActivity.this
								.setProgressBarIndeterminateVisibility(true);
						pDialog = new ProgressDialog(InformationActivity.this);
						pDialog.setMessage("获取资料中.请稍候..");
						pDialog.setIndeterminate(true);
						pDialog.setCancelable(false);
						pDialog.show();
					}

					@Override
					public void onSuccess(JSONObject datas) {
						Log.i("2222222", "datas" + datas);

						try {
							Log.i("9999", "datas" + datas);
							int status = datas.getInt("state");
							Log.i("6666", "status=" + status);
							if (status == 1) {
								ud = getSharedPreferences("UESRDATA",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = ud.edit();
								// The nickname sits at data.info, while email, cityname and mobile
								// sit one level deeper at data.info.info. Any missing key throws.
								// Fields set before that point keep their new text, and kCITY_name
								// is not written.
								name_info.setText(datas.getJSONObject("data")
										.getJSONObject("info")
										.getString("nickname"));

								email_info.setText(datas.getJSONObject("data")
										.getJSONObject("info")
										.getJSONObject("info")
										.getString("email"));
								String city = datas.getJSONObject("data")
										.getJSONObject("info")
										.getJSONObject("info")
										.getString("cityname");
								String phone = datas.getJSONObject("data")
										.getJSONObject("info")
										.getJSONObject("info")
										.getString("mobile");
								phone_info.setText(phone);

								city_info.setText(city);

								// Caching the city here is what makes the edit branch lock the
								// city field on later visits.
								editor.putString("kCITY_name", city);

								editor.commit();

							} else {
								String msg = datas.getString("msg");

								Toast toast = Toast.makeText(
										InformationActivity.this, msg,
										Toast.LENGTH_LONG);
								toast.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable e, String response) {
						InformationActivity.this
								.setProgressBarIndeterminateVisibility(false);
						Toast.makeText(InformationActivity.this, "连接失败，请检查网络或重试", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onFinish() {
						InformationActivity.this
								.setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();
					}

				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(requestCode);
		System.out.println(resultCode);
		Log.i("444444444444", ">>>>>>>>>>>>>>>>>>>");
		if (resultCode == 3) {
			ud = getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
			String provincename = ud.getString("kC1NAME_KEY", "");
			String cityname = ud.getString("kC2NAME_KEY", "");
			String townname = ud.getString("kC3NAME_KEY", "");
			city_info.setText(provincename + cityname + townname);
			Log.i("city", "cityname=" + provincename + cityname + townname);

		}

	}
}
