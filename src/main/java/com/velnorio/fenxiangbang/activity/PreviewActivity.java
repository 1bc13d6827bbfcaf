/*
 * Loads the page named by the intent's url extra into a WebView, with a WebViewClient set so
 * followed links stay in the same view; the back_preview control finishes the activity.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//预览文章(网页)
public class PreviewActivity extends Activity {
	WebView webview_preview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		webview_preview = (WebView) findViewById(R.id.webview_preview);
		//页面内的链接也在本页打开
		webview_preview.setWebViewClient(new WebViewClient());
		String url = getIntent().getExtras().getString("url");
		webview_preview.loadUrl(url);
	}
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_preview:
			finish();
			break;
		}
	}
}
