/*
 * Shows and edits the user's personal signature. onCreate reads the token from the "UESRDATA"
 * preferences and immediately requests /user/info, filling the text field with the intro value
 * when the state is 1. The submit button posts the field's text to /user/signature behind a
 * blocking progress dialog and closes the screen when the state is 1; the back button just
 * finishes.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class SignatureActivity extends Activity {

	EditText content_signature;
	private ProgressDialog pDialog;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.sharing.example");
	public SharedPreferences ud;
	String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		
		content_signature = (EditText)this.findViewById(R.id.content_signature);
		
		ud =getSharedPreferences("UESRDATA",MODE_PRIVATE);
		// An empty string here is still sent as the token by both requests.
		token = ud.getString("kUTOKEN_KEY", "");
		
		// Loading on create fills the field with the current signature before the user edits it.
		userinfo();
	}
	
	public void myclick(View view){
		// Only the submit and back ids are acted on; any other id is ignored.
		switch(view.getId()){
		case R.id.signature_btn:
			signature();
			break;
		case R.id.back_signature:
			finish();
			break ;
		}
	}
	
	public void userinfo() {
		RequestParams params = new RequestParams();
		
		params.put("token", token);
		params.put("service","1");
		params.put("nowversion","1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_INFO_APP_KEY");

		
		AsyncHttpClient client = new AsyncHttpClient();
	
		client.post(kApiURL + "/user/info", params,
				new JsonHttpResponseHandler() {

					// 访问成功，返回JSON
					@Override
					public void onSuccess( JSONObject datas) {
						try {
							//尝试将status转换为Int类型
							int status = datas.getInt("state");
							Log.i("yanshaogggggg","datas="+datas);
							//如果status==1，显示当前签名
							if (status==1) {
								
								// The intro sits three objects deep, at data.info.info; a missing
								// level throws JSONException, which is caught below and leaves the
								// field unchanged.
								JSONObject data = datas.getJSONObject("data");
								JSONObject info = data.getJSONObject("info");
								JSONObject userinfo = info.getJSONObject("info");
								String intro = userinfo.getString("intro");
								content_signature.setText(intro);
								
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// 访问失败
					@Override
					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(SignatureActivity.this, "连接失败，请检查网络或重试", Toast.LENGTH_LONG).show();
					}

				});

	
	}
	//个性签名请求
	public void signature() {
		RequestParams params = new RequestParams();
		
		// Sends the field text exactly as typed, including an empty string.
		params.put("cont", content_signature.getText().toString());
		params.put("token", token);
		params.put("service","1");
		params.put("nowversion","1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");

		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/user/signature", params,
				new JsonHttpResponseHandler() {

					// 开始执行前
					@Override
					public void onStart() {

						setProgressBarIndeterminateVisibility(true);
						// The dialog cannot be cancelled and stays up until onFinish dismisses it.
						pDialog = new ProgressDialog(SignatureActivity.this);
						pDialog.setMessage("正在提交.请稍候..");
						pDialog.setIndeterminate(true);
						pDialog.setCancelable(false);
						pDialog.show();
					}

					// 访问成功，返回JSON
					@Override
					public void onSuccess( JSONObject datas) {
						try {
							
							Log.i("5555555555555","datas"+datas);
							//尝试将status转换为Int类型
							int status = datas.getInt("state");
							Log.i("111111","status="+status);
							//如果status==1，提示成功并关闭页面
							if (status==1) {
								Toast.makeText(SignatureActivity.this, "设置签名成功", Toast.LENGTH_LONG).show();
								// Closing on success returns the user to the previous screen.
								finish();
							} else {
								// The server's msg is shown unchanged when the state is not 1.
								String msg = datas.getString("msg");	
								Toast.makeText(SignatureActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// 访问失败
					@Override
					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(SignatureActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG).show();
					}

					// 结束后执行
					@Override
					public void onFinish() {
						setProgressBarIndeterminateVisibility(false);
						// onFinish follows both success and failure, so the dialog never stays on
						// screen after the request ends.
						pDialog.dismiss();
					}

				});

	
	
	}
}
