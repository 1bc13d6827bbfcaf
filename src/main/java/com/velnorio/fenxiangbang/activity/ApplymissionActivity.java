/*
 * Lets the user sign up for a task: the screen shows the account name passed in the "weixin" extra
 * and asks for the user's own account name. When the user submits, apply posts the entered text,
 * the stored login token and the stored mission id to /task/join. On state 1 it returns result
 * code 5 to the calling screen and closes; otherwise it shows the server's msg.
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
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务报名
 * */
public class ApplymissionActivity extends Activity {

	/** weixin **/
	String weixin;
	/**
	 * Shows the account the user must follow, taken from the launching Intent's "weixin" extra.
	 */
	TextView weixin_text;
	/** editText **/
	EditText weixin_edit;
	/** bundle **/
	Bundle bundle;
	/** pDialog加载提示 **/
	private ProgressDialog pDialog;
	/** SharedPreferences **/
	public SharedPreferences ud;
	/** APIURL **/
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.sharing-app.example");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applymission);
		weixin_text = (TextView) findViewById(R.id.weixin);
		weixin_edit = (EditText) findViewById(R.id.weixin_edit);
		/** 将从任务详情页面传递过来的微信号显示到页面 **/
		bundle = getIntent().getExtras();
		weixin = bundle.getString("weixin");
		weixin_text.setText("参与本任务请关注微信账号：" + weixin);
	}

	/**
	 * 任务报名函数
	 * 
	 * @Params: 微信号(wx),token,id
	 * */
	public void apply() {
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		String token = ud.getString("kUTOKEN_KEY", "");
		// The task id comes from UESRDATA under kMISSION_ID, not from the extras, so it is
		// whatever id was last stored there.
		String id = ud.getString("kMISSION_ID", "");
		RequestParams params = new RequestParams();
		// The entered text is sent as typed; an empty field sends an empty "wx" value, and the
		// server's reply decides whether that is accepted.
		params.put("wx", weixin_edit.getText().toString());
		params.put("token", token);
		params.put("id", id);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		/**
		 * 连接api
		 * 
		 * @param apiURL
		 *            :/task/join
		 * @Params: wx,token,id
		 */
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/task/join", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						setProgressBarIndeterminateVisibility(true);
						// loading 窗口
						pDialog = new ProgressDialog(ApplymissionActivity.this);
						pDialog.setMessage("正在报名.请稍候..");
						pDialog.setIndeterminate(true);
						pDialog.setCancelable(false);
						pDialog.show();
					}

					@Override
					public void onSuccess(JSONObject datas) {
						try {
							Log.i("9999", "datas=" + datas);
							int status = datas.getInt("state");
							if (status == 1) {
								Toast.makeText(ApplymissionActivity.this,
										"报名成功", Toast.LENGTH_LONG).show();
								Intent it = new Intent(
										ApplymissionActivity.this,
										TaskdetailsActivity.class);
								// Result code 5 tells the calling screen the sign-up succeeded;
								// the Intent only carries the result back and does not start
								// TaskdetailsActivity.
								setResult(5, it);
								finish();
							} else {
								// Any state other than 1 leaves the screen open and shows the
								// server's msg, so the user can correct the input and submit
								// again.
								String msg = datas.getString("msg");
								Toast.makeText(ApplymissionActivity.this, msg,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(ApplymissionActivity.this,
								"连接失败，请检查网络或重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the loading dialog closes
						// whatever the outcome.
						setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();
					}
				});

	}

	/**
	 * Dispatches by view id: back closes the screen, and the submit button starts the sign-up
	 * request.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.back_apply:
			finish();
			break;
		// 提交按钮
		case R.id.apply_btn:
			apply();
			break;

		}

	}

}
