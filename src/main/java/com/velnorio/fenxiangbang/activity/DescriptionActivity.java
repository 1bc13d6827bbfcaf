/*
 * Edits the description text of an article item. onCreate fills the text box from the miaoshu
 * extra and sends users without a token to LoginActivity. The save and submit buttons both call
 * descriptionedit(), which posts the text along with the flie_id and acid extras. On success it
 * sets result code 512 and finishes, so the calling screen receives a result.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DescriptionActivity extends Activity {
	private ProgressDialog pDialog;
	EditText edit_description;
	String file_id;
	String id;
	String cont;
	Bundle bundle1;
	public SharedPreferences ud;
	String token;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.shareapp.example");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_description);
		edit_description = (EditText) findViewById(R.id.edit_description);
		// The launching intent must carry extras, since miaoshu, flie_id and acid are all read
		// from this bundle.
		bundle1 = this.getIntent().getExtras();
		cont = bundle1.getString("miaoshu");
		edit_description.setText(cont);
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		if (token.toString().length() == 0) {
			Toast.makeText(DescriptionActivity.this, "请登录后修改文章!", Toast.LENGTH_LONG).show();
			Intent in = new Intent(DescriptionActivity.this, LoginActivity.class);
			// This screen stays open under the login screen rather than finishing.
			startActivity(in);
		}
	}

	public void myclick(View v) {
		switch (v.getId()) {

		case R.id.back_description:
			finish();
			break;
		case R.id.save_desc:
			descriptionedit();
			break;
		case R.id.description_btn:
			descriptionedit();
			break;

		default:
			break;
		}
	}

	public void descriptionedit() {
		// Read from the extra key flie_id and sent to the server as fid.
		file_id = bundle1.getString("flie_id");
		id = bundle1.getString("acid");
		// The token is read again at send time, so a login completed after onCreate is used on
		// return.
		token = ud.getString("kUTOKEN_KEY", "");

		RequestParams params = new RequestParams();
		params.put("fid", file_id);
		params.put("cont", edit_description.getText().toString());
		params.put("token", token);
		params.put("id", id);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/article/piccont", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						setProgressBarIndeterminateVisibility(true);
						pDialog = new ProgressDialog(DescriptionActivity.this);
						pDialog.setMessage("加载中.请稍候..");
						pDialog.setIndeterminate(true);
						pDialog.setCancelable(false);
						pDialog.show();

					}

					public void onSuccess(JSONObject datas) {

						try {
							Log.i("5555555555555", "datas" + datas);
							int status = datas.getInt("state");
							Log.i("111111", "status=" + status);
							if (status == 1) {
								Toast.makeText(DescriptionActivity.this, "修改成功",
										Toast.LENGTH_LONG).show();
								Intent _intent = new Intent(
										DescriptionActivity.this,
										AlterarticleActivity.class);
								// Result code 512 with this intent goes to whichever activity
								// started this one for a result.
								setResult(512, _intent);
								finish();

							} else {
								String msg = datas.getString("msg");
								Toast.makeText(DescriptionActivity.this, msg, Toast.LENGTH_LONG)
										.show();
							}

						} catch (JSONException e) {
							// JSON errors are only logged, and the user sees no message.
							e.printStackTrace();
						}
					}

					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(DescriptionActivity.this, "连接失败，请检查网络或重试",
								1000).show();
					}

					public void onFinish() {
						pDialog.dismiss();

					}
				});

	}

}
