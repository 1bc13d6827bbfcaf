/*
 * Logs the user in and stores the session that the app's other screens read. The login button
 * posts the account and password to "/login/dologin". On state 1 it writes the uid, nickname,
 * token, type and picture url into the "UESRDATA" preferences, then opens MainActivity. The
 * register and retrieve-password links start their activities and close this one. The back key is
 * overridden so that the screen closes only on a second press.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;
	private ProgressDialog pDialog;
	public SharedPreferences ud;
	TextView retrieve_password_login;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.appserver.example");
	TextView register_login;
	EditText phone_login;
	EditText password_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		retrieve_password_login = (TextView) findViewById(R.id.retrieve_password_login);
		phone_login = (EditText) findViewById(R.id.phone_login);
		password_login = (EditText) findViewById(R.id.password_login);
		// Paint.setFlags replaces the whole flag set, so the underline becomes the paint's only
		// flag.
		retrieve_password_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	public void myclick(View v) {
		switch (v.getId()) {
		// Finishing here means that leaving the register screen does not return to this one.
		case R.id.register_btn:
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			break;
		case R.id.retrieve_password_login:
			startActivity(new Intent(this, RetrievepasswordActivity.class));
			finish();
			break;
		case R.id.login_btn:
			// The field texts are sent as typed, with no checks.
			RequestParams params = new RequestParams();
			params.put("account", phone_login.getText().toString());
			params.put("password", password_login.getText().toString());
			params.put("service", "1");
			params.put("nowversion", "1");
			params.put("phone_version", "1");
			params.put("appkey", "YOUR_APP_KEY");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(kApiURL + "/login/dologin", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							LoginActivity.this
									.setProgressBarIndeterminateVisibility(true);
							pDialog = new ProgressDialog(LoginActivity.this);
							pDialog.setMessage("正在登录.请稍候..");
							pDialog.setIndeterminate(true);
							pDialog.setCancelable(false);
							pDialog.show();
						}

						@Override
						public void onSuccess(JSONObject datas) {
							try {
								int status = datas.getInt("state");
								Log.i("111111", "status=" + status);
								if (status == 1) {
									JSONObject data = datas
											.getJSONObject("data");

									// Every key is read before anything is written, so a missing
									// key throws and stores nothing from this response.
									String uid = data.getString("uid");
									String uname = data.getString("nickname");
									String token = data.getString("token");
									String type = data.getString("type");
									String picurl = data.getString("url");
									ud = getSharedPreferences("UESRDATA",
											Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = ud.edit();
									editor.putString("kUID_KEY", uid);
									editor.putString("kUNAME_KEY", uname);
									// Other screens read this token under "kUTOKEN_KEY" and send
									// it with their requests.
									editor.putString("kUTOKEN_KEY", token);
									editor.putString("kTYPE_KEY", type);
									editor.putString("kPICURL_KEY", picurl);
									editor.commit();
									Toast toast = Toast.makeText(
											LoginActivity.this, "登录成功",
											Toast.LENGTH_LONG);
									toast.show();
									Intent intent = new Intent(
											LoginActivity.this,
											MainActivity.class);
									startActivity(intent);
									// Closing the login screen keeps back from MainActivity from
									// returning here.
									finish();
								} else {

									// Any state other than 1 shows the server's "msg" text, and
									// the user stays on this screen.
									String msg = datas.getString("msg");

									Toast toast = Toast.makeText(
											LoginActivity.this, msg,
											Toast.LENGTH_LONG);
									toast.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable e, String response) {
							LoginActivity.this
									.setProgressBarIndeterminateVisibility(false);
							Toast.makeText(LoginActivity.this,
									"连接失败，请检查网络或重试!", 1000).show();
						}

						@Override
						public void onFinish() {
							LoginActivity.this
									.setProgressBarIndeterminateVisibility(false);
							pDialog.dismiss();
						}

					});
			break;
		default:
			break;
		}
	}

	// back must be pressed twice within two seconds to leave
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 5000 ms with mExitTime at 0 shows the hint and sets mExitTime to
			// 5000. A second press at 6500 ms is within 2000 ms, so the screen finishes.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(LoginActivity.this, "再按一次退出分享帮",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes the back key, so the default handling never closes the
			// screen on the first press.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
