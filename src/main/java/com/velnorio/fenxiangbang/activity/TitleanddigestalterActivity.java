/*
 * Edits an article's title and summary and reports success back to the screen that launched it.
 * Both fields are prefilled from intent extras, and the save posts them with the article id and
 * login token to /article/update. When the server answers with state 1, the activity sets result
 * code 512 and finishes. Any other state shows the server's "msg" and keeps the screen open.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

//修改标题
public class TitleanddigestalterActivity extends Activity {
	String id, title, description;
	Bundle bundle1;
	EditText article_title, contacts_title;
	private ProgressDialog pDialog;
	String token;
	public SharedPreferences ud;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.appserver.example");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_titleanddigestalter);
		article_title = (EditText) findViewById(R.id.article_title);
		contacts_title = (EditText) findViewById(R.id.contacts_title);

		bundle1 = this.getIntent().getExtras();
		// The title arrives under "altertitle" and the summary under "digest"; the article id is
		// read separately under "acid" when saving.
		title = bundle1.getString("altertitle");
		description = bundle1.getString("digest");
		article_title.setText(title);
		contacts_title.setText(description);

		// 获取token的值
		ud = getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		// With no saved token the login screen is opened on top, and this screen stays beneath it
		// because finish is not called.
		if (token.toString().length() == 0) {
			Toast.makeText(TitleanddigestalterActivity.this, "请登录后修改文章!",
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent(TitleanddigestalterActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}

	}

	// 点击事件
	public void myclick(View v) {
		// The save and next_alter ids both trigger the same save.
		switch (v.getId()) {
		case R.id.back_titlealter:
			finish();
			break;
		case R.id.save:
			xiugaititle();
			break;
		case R.id.next_alter:
			xiugaititle();
			break;
		default:
			break;
		}
	}

	/*修改文章标题和摘要*/
	public void xiugaititle() {
		// The id is taken from the extras at save time, so a launching intent without "acid" sends
		// a null id.
		id = bundle1.getString("acid");
		// The token is re-read here so that a login completed after onCreate is used for this
		// request.
		token = ud.getString("kUTOKEN_KEY", "");
		RequestParams params = new RequestParams();
		params.put("title", article_title.getText().toString());
		params.put("description", contacts_title.getText().toString());
		params.put("token", token);
		params.put("id", id);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/article/update", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						setProgressBarIndeterminateVisibility(true);
						pDialog = new ProgressDialog(
								TitleanddigestalterActivity.this);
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
								Toast.makeText(TitleanddigestalterActivity.this,
										"修改成功", Toast.LENGTH_LONG).show();
								//返回另一个页面，向其传值
								Intent _intent = new Intent(
										TitleanddigestalterActivity.this,
										AlterarticleActivity.class);			   			          			
					 			// The caller that started this screen for a result receives code
					 			// 512 in its onActivityResult, followed by finish returning
					 			// control to it.
					 			setResult(512, _intent);
					 			finish();
							} else {
								// On any state other than 1, the server's "msg" is shown and the
								// user can correct the fields and save again.
								String msg = datas.getString("msg");
								Toast.makeText(TitleanddigestalterActivity.this, msg,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(TitleanddigestalterActivity.this, "连接失败，请检查网络或重试",
								1000).show();
					}

					// The dialog is dismissed here whatever the outcome, including a reply without
					// a parsable "state".
					public void onFinish() {
						pDialog.dismiss();
					}
				});

	}

}
