/*
 * Edits an existing article in two chained POST requests: alterarticle sends the edited title and
 * summary to /article/update, and only when that returns state 1 does edit send the body text to
 * /article/setcont. The screen finishes only after both succeed. The fields are filled from the
 * launching intent's extras and the login token stored in shared preferences. Each request shows a
 * blocking progress dialog held in the shared pDialog field. Any non-1 state shows the server's
 * "msg" and leaves the screen open for another try.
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

//修改文章内容
public class TexteditActivity extends Activity {
	/**
	 * id comes from the "touid" extra and is sent with both requests; token is set in onCreate,
	 * refreshed in alterarticle, and reused as-is by edit.
	 */
	String id, title, description, contacts,token;
	Bundle bundle1;
	EditText zhaiyao_textedit, article_textedit,contacts_textedit;
	/**
	 * Holds the dialog created by the most recent onStart, which is the one the matching onFinish
	 * dismisses.
	 */
	private ProgressDialog pDialog;
	public SharedPreferences ud;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.appserver.example");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textedit);
		article_textedit = (EditText) findViewById(R.id.article_textedit);
		zhaiyao_textedit = (EditText) findViewById(R.id.zhaiyao_textedit);
		contacts_textedit = (EditText) findViewById(R.id.contacts_textedit);
		// The launching intent must carry extras: getExtras returns null otherwise, and the
		// getString calls below would throw.
		bundle1 = this.getIntent().getExtras();
		title = bundle1.getString("title");
		description = bundle1.getString("digest");
		// The "content" extra is the article body; it fills contacts_textedit and is later sent as
		// "cont" by edit.
		contacts=bundle1.getString("content");
		article_textedit.setText(title);
		zhaiyao_textedit.setText(description);
		contacts_textedit.setText(contacts);
		id = bundle1.getString("touid");

		// 获取token的值
		ud = getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
		// An empty string stands for "not logged in", since that is the default when no token has
		// been saved.
		token = ud.getString("kUTOKEN_KEY", "");

		// The login screen is opened on top without calling finish, so this editor stays
		// underneath and is shown again when the user comes back.
		if (token.toString().length() == 0) {
			Toast.makeText(TexteditActivity.this, "请登录后修改文章!",
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent(TexteditActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}
	}

	// 点击事件
	public void myclick(View v) {
		// Both the yes and queren_textedit ids run the same save, so either button starts the
		// two-step update.
		switch (v.getId()) {
		case R.id.back_textedit:
			finish();
			break;
		case R.id.yes:
			alterarticle();
			break;
		case R.id.queren_textedit:
			alterarticle();
			break;

		default:
			break;
		}
	}

	// 修改内容
	public void alterarticle() {
		// The token is read again here so that one saved by the login screen after onCreate is
		// picked up without recreating the activity.
		token = ud.getString("kUTOKEN_KEY", "");
		RequestParams params = new RequestParams();
		params.put("title", article_textedit.getText().toString());
		params.put("description", zhaiyao_textedit.getText().toString());
		params.put("token", token);
		params.put("id", id);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		// First step, which saves only the title and summary; the body is not sent until this
		// succeeds.
		client.post(kApiURL + "/article/update", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						setProgressBarIndeterminateVisibility(true);
						pDialog = new ProgressDialog(TexteditActivity.this);
						pDialog.setMessage("修改中.请稍候..");
						pDialog.setIndeterminate(true);
						pDialog.setCancelable(false);
						pDialog.show();
					}

					public void onSuccess(JSONObject datas) {
						try {
							Log.i("5555555555555", "datas" + datas);
							int status = datas.getInt("state");
							Log.i("111111", "status=" + status);
							// State 1 chains straight into edit, so the body is only updated after
							// the title and summary have been accepted.
							if (status == 1) {
								edit();
							} else {
								String msg = datas.getString("msg");
								Toast.makeText(TexteditActivity.this, msg,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A reply without an int "state" lands here; the error is only logged
							// and the user gets no message, though onFinish still closes the
							// dialog.
							e.printStackTrace();
						}
					}

					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(TexteditActivity.this, "连接失败，请检查网络或重试",
								1000).show();
					}

					public void onFinish() {
						pDialog.dismiss();
					}
				});

	}
	/*修改article内容*/
	public void edit() {
		// Second step, which sends the body text from contacts_textedit under "cont" with the same
		// id and token.
		RequestParams params = new RequestParams();
		params.put("cont", contacts_textedit.getText().toString());
		params.put("token", token);
		params.put("id", id);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/article/setcont", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						setProgressBarIndeterminateVisibility(true);
						pDialog = new ProgressDialog(TexteditActivity.this);
						pDialog.setMessage("修改中.请稍候..");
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
								Toast.makeText(TexteditActivity.this, "修改文章内容成功",
										Toast.LENGTH_LONG).show();
								// Closing here, after the second request, means a title and
								// summary saved without a body update keep the editor open.
								finish();
							} else {
								String msg = datas.getString("msg");
								Toast.makeText(TexteditActivity.this, msg,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(TexteditActivity.this, "连接失败，请检查网络或重试",
								1000).show();
					}

					public void onFinish() {
						pDialog.dismiss();
					}
				});

	}
}
