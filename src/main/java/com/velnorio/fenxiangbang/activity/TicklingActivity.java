/*
 * Sends user feedback: the text typed into tickling_edit is posted to /help/fankui together with
 * the stored uid and token. A progress dialog blocks the screen while the request runs. The screen
 * closes only when the server answers with state 1; the close button finishes it without sending
 * anything.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;


import org.json.JSONException;
import org.json.JSONObject;

//意见反馈
public class TicklingActivity extends Activity {
	Button back_tickling;//关闭
	Button tijiao;//提交
	EditText tickling_edit;//用户所写的内容
	/**
	 * Both are read once in onCreate from the same preferences file the other screens use; empty
	 * strings are sent if no login was ever saved.
	 */
	private String uid,token;
	private ProgressDialog pDialog;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.appserver.example");
	public SharedPreferences ud;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//从数据中获取token值
		setContentView(R.layout.activity_tickling);
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		tijiao = (Button) findViewById(R.id.tijiao);
		tickling_edit = (EditText) findViewById(R.id.tickling_edit);
		back_tickling = (Button) findViewById(R.id.back_tickling);//关闭
		back_tickling.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//提交按钮
		tijiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				tijiao();
			}
		});		
	}
	/*提交意见反馈接口*/
	public void tijiao(){
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		// The text is sent exactly as typed, an empty box included, because nothing checks it
		// before posting.
		params.put("cont", tickling_edit.getText().toString());
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL+"/help/fankui", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				setProgressBarIndeterminateVisibility(true);
				pDialog = new ProgressDialog(TicklingActivity.this);
				pDialog.setMessage("正在提交.请稍候..");
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				pDialog.show();
			}
			public void onSuccess(JSONObject datas) {
				try {
					Log.i("11111", ""+datas);
					int	 status = datas.getInt("state");
					// Only state 1 gives feedback and closes the screen; any other state leaves it
					// open without a message, so the user can edit and submit again.
					if(status==1){
						Toast toast = Toast.makeText(TicklingActivity.this, "意见反馈成功,感谢您的反馈", Toast.LENGTH_LONG);
						toast.show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
			public void onFailure(Throwable e,String response) {
				setProgressBarIndeterminateVisibility(false);
				Toast.makeText(TicklingActivity.this, "连接失败，请检查网络或重试", 1000).show();
			}
			// Clears both the title-bar indicator and the dialog, which covers success, failure
			// and a parse error alike.
			public void onFinish() {
				setProgressBarIndeterminateVisibility(false);
				pDialog.dismiss();
			}
		});
	}
}
