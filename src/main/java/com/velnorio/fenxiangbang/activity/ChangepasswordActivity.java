/*
 * Changes the logged-in user's password. onCreate reads the token and phone from UESRDATA and
 * fills in the phone field. myclick checks that all four fields are filled before changepassword()
 * posts the old and new passwords to the server. On success every stored login value is cleared
 * and LoginActivity opens, so the user must sign in again. The on-screen back button and the
 * hardware back key both finish this screen and open MainActivity after setting the application
 * tab to 88.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.base.myApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangepasswordActivity extends Activity {
	EditText oldpassword_changepassword;
	EditText newpasswordone_changepassword;
	EditText newpasswordtwo_changepassword;
	EditText phone_login;
	/**
	 * Read once in onCreate and sent with the change request.
	 */
	private String token;
	SharedPreferences ud;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.shareapp.example");
	SharedPreferences.Editor editor;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		oldpassword_changepassword = (EditText) findViewById(R.id.oldpassword_changepassword);
		newpasswordone_changepassword = (EditText) findViewById(R.id.newpasswordone_changepassword);
		newpasswordtwo_changepassword = (EditText) findViewById(R.id.newpasswordtwo_changepassword);
		phone_login = (EditText) findViewById(R.id.phone_login);

		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		String phone = ud.getString("kPHONE", "");
		// The phone field is only checked for being non-empty; changepassword() never sends it.
		phone_login.setText(phone);
		Log.i("miammam", "phone=" + phone);

	}

	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_changepassword:
			finish();
			Intent intent = new Intent(this, MainActivity.class);
			((myApplication) getApplication()).setTab("88");
			startActivityForResult(intent, 100);
			break;

		case R.id.changepassword_btn:
			// Only emptiness is checked here; the two new passwords go out as password and
			// rpassword without being compared locally.
			if (oldpassword_changepassword.getText().toString().length() == 0
					|| newpasswordone_changepassword.getText().toString().length() == 0
					|| newpasswordtwo_changepassword.getText().toString().length() == 0
					|| phone_login.getText().toString().length() == 0) {

				Toast.makeText(ChangepasswordActivity.this, "手机号或密码为空", Toast.LENGTH_LONG)
						.show();

			} else {
				changepassword();
			}
			break;

		default:
			break;
		}
	}

	public void changepassword() {
		RequestParams params = new RequestParams();
		params.put("oldpassword", oldpassword_changepassword.getText()
				.toString());
		params.put("password", newpasswordone_changepassword.getText()
				.toString());
		params.put("rpassword", newpasswordtwo_changepassword.getText()
				.toString());

		params.put("token", token);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/user/changepwd", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						setProgressBarIndeterminateVisibility(true);
						pDialog = new ProgressDialog(ChangepasswordActivity.this);
						pDialog.setMessage("请稍候...");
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
								// Blanking kUTOKEN_KEY makes screens that test for an empty token,
								// such as the cash and description screens, treat the user as
								// logged out.
								editor = ud.edit();
								editor.putString("kUID_KEY", "");
								editor.putString("kUNAME_KEY", "");
								editor.putString("kUTOKEN_KEY", "");
								editor.putString("kUSER_FORMHASH_KEY", "");
								editor.putString("kUPASS_KEY", "");
								// The user id is reset with putInt to 0, unlike the other keys,
								// which are reset to empty strings.
								editor.putInt("kUSER_TG_USERID_KEY", 0);
								editor.putString("kUSER_TG_USERNAME_KEY", "");
								editor.putString("kUSER_TG_USERMOBILE_KEY", "");
								editor.putString("kPICURL_KEY", "");
								editor.putString("kTYPE_KEY", "");
								editor.commit();
								Toast.makeText(ChangepasswordActivity.this,
										"修改成功，请重新登录", Toast.LENGTH_LONG).show();
								Intent in = new Intent(ChangepasswordActivity.this,
										LoginActivity.class);
								startActivity(in);
								finish();

							} else {
								String msg = datas.getString("msg");
								Toast.makeText(ChangepasswordActivity.this, msg, Toast.LENGTH_LONG)
										.show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(ChangepasswordActivity.this, "连接失败，请检查网络或重试",
								1000).show();
					}

					public void onFinish() {
						setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();

					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key acts, repeating the on-screen back button's finish and MainActivity
		// launch; every key press returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			Intent intent = new Intent(this, MainActivity.class);
			((myApplication) getApplication()).setTab("88");
			startActivityForResult(intent, 100);

		}
		return false;
	}
}
