/*
 * Lets a logged-in user write the body of an article and posts it to /article/setcont. The
 * article's id, title, description, time and author come from the UESRDATA preferences. onCreate
 * fills the header from those values, and myclick sends both the publish and the save buttons to
 * the same save call.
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

public class TextarticleActivity extends Activity {
	TextView time_text, name_text, title_textview_text,abstract_text;
	private String token;
	EditText content_text;
	private ProgressDialog pDialog;
	public SharedPreferences ud;
	String time, name, title,description,id;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.taskshare.example");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textarticle);
		title_textview_text = (TextView) findViewById(R.id.title_textview_text);
		abstract_text = (TextView) findViewById(R.id.abstract_text);
		content_text = (EditText) findViewById(R.id.content_text);
		time_text = (TextView) findViewById(R.id.time_text);
		name_text = (TextView) findViewById(R.id.name_text);
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		// A missing article id reads as an empty string and is still sent by save.
		id=ud.getString("kARTICLEID_KEY", "");
		title=ud.getString("kTITLE_KEY", "");
		description=ud.getString("kDESCRITON_KEY", "");
		time=ud.getString("kTIME_KEY","");
		name=ud.getString("kNAME_KEY", "");
		time_text.setText("发表于："+time);
		name_text.setText("作者："+name);
		title_textview_text.setText(title);
		abstract_text.setText(description);
		// Without a token the login screen opens on top, but this activity is not finished and
		// stays underneath.
		if (token.toString().length() == 0) {
			Toast.makeText(TextarticleActivity.this,"请登录后修改文章!",Toast.LENGTH_LONG).show();
			startActivity(new Intent(TextarticleActivity.this,LoginActivity.class));
		}
	}
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_text:
			finish();
			break;
		case R.id.pub_btn:
			save();
			break;
		case R.id.save_text:
			save();
			break;
		}
	}
	/**
	 * Posts the EditText content with the token and article id. A modal dialog opened in onStart
	 * is closed in onFinish whatever the outcome.
	 */
	public void save() {
		RequestParams params = new RequestParams();
		params.put("cont", content_text.getText().toString());
		params.put("token", token);
		params.put("id", id);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/article/setcont", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// 进度条
				TextarticleActivity.this.setProgressBarIndeterminateVisibility(true);
				pDialog = new ProgressDialog(TextarticleActivity.this);
		        pDialog.setMessage("加载中.请稍候..");
		        pDialog.setIndeterminate(true);
		        pDialog.setCancelable(false);
		        pDialog.show();
			}
			
			@Override
			public void onSuccess(JSONObject datas) {
				int status;
				try {
					Log.i("5555555555555", "datas"+datas);
					status = datas.getInt("state");
					Log.i("111111", "status="+status);
					// On state 1 it opens Main_articleActivity and finishes this screen. Otherwise
					// it shows the server msg and keeps the typed text for another try.
					if (status == 1) {
						Toast.makeText(TextarticleActivity.this, "发表纯文本文章成功", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(TextarticleActivity.this,Main_articleActivity.class);
						startActivityForResult(intent, 111);
						finish();
					} else {
						String msg = datas.getString("msg");
						Toast.makeText(TextarticleActivity.this, msg, Toast.LENGTH_LONG).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				TextarticleActivity.this.setProgressBarIndeterminateVisibility(false);
				Toast.makeText(TextarticleActivity.this, "连接失败，请检查网络或重试", 1000).show();
			}
			
			@Override
			public void onFinish() {
				pDialog.dismiss();
			}
		});
	}
}
