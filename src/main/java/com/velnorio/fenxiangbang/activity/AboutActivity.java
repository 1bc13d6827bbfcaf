/*
 * Shows an about page: when the activity is created it posts a request to the help/about endpoint.
 * On success it wraps the returned HTML content in a styled page and renders it in a WebView.
 * Otherwise it shows the server's message, or a connection-failure toast, instead.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity {
	Button back_about;
	/**
	 * Base address returned by myApplication.kApiURL; request paths such as "/help/about" are
	 * appended to it.
	 */
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.service.example");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		back_about=(Button)findViewById(R.id.back_about);
		aboutus();
	}
	/**
	 * Only the back button is handled, and it simply closes the activity.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_about:
			finish();
			break;
		}
	}

	public void aboutus(){
		final RequestParams params = new RequestParams();
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		// The log runs before appkey is added, so it shows only the three fixed parameters.
		Log.i("00", "params=" + params);
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/help/about", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject datas) {
						Log.i("2222222", "datas" + datas);
						try {
							Log.i("9999", "datas" + datas);
							// A state of 1 means success; any other value is expected to come with
							// a "msg" string, which the else branch shows.
							int status = datas.getInt("state");
							Log.i("6666", "status=" + status);
							if (status == 1) {
								JSONObject data = datas.getJSONObject("data");
								JSONObject info = data.getJSONObject("info");
								String con = info.getString("content");
								// Wraps the returned content in a page that declares utf-8 and
								// scales images to 98% width so they fit the screen.
								String htmlstr = "<html><header><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"></header>"
										+ "<style type=\"text/css\">img{width:98%;}body{background-color:#ffffff;font-size:18px;font-weight:normal;color:#404040;}</style>"
										+ "<br/>"+ con +"<br/></body></html>";

							WebView mywebview = (WebView) findViewById(R.id.content_aboutus);
							mywebview.getSettings().setDefaultTextEncodingName(
									"utf-8");
							// With a null base URL, relative links or image paths inside the
							// content have nothing to resolve against.
							mywebview.loadDataWithBaseURL(null, htmlstr,
									"text/html", "utf-8", null);
								
							} else {
								String msg = datas.getString("msg");
								Toast.makeText(AboutActivity.this, msg,Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(AboutActivity.this, "连接失败，请检查网络或重试", 1000)
						.show();
					}
				});
	}
}
