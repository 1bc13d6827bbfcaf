/*
 * Shows a splash screen, logs an analytics event, and after a fixed delay picks the next screen. A
 * stored launch count of 0 leads to the guide screen. Any other count is incremented, and the
 * login token read at startup decides between the main screen and the register/login screen. Every
 * route sets the application's tab to "22" before finishing this activity.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.velnorio.fenxiangbang.base.myApplication;

//欢迎页
public class WelcomeActivity extends Activity {
	/**
	 * The delay is in milliseconds and is passed to postDelayed in both branches.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 3000; // 延迟3秒
	SharedPreferences  preferences;
	RelativeLayout lead;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wecome);
		//统计分析
		StatConfig.setDebugEnable(true);
		StatService.trackCustomEvent(this, "onCreate", ""); // 自定义事件
		SharedPreferences ud = getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		preferences=getSharedPreferences("count", MODE_WORLD_READABLE);    
		// A missing "count" key reads as 0, so a fresh install takes the guide branch.
		int count=preferences.getInt("count", 0);
		if(count==0){
			//启动欢迎页面
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
					startActivity(intent);
					((myApplication)getApplication()).setTab("22");
					WelcomeActivity.this.finish();
				}
			}, SPLASH_DISPLAY_LENGTH);
		}else{
			// The count is incremented only when it is already non-zero, so the guide branch does
			// not change the stored value.
			SharedPreferences.Editor editor=preferences.edit();
			editor.putInt("count", ++count);	
			editor.commit();
			Log.i("name","name="+ud.getString("kUNAME_KEY", ""));
			Log.i("uid","uid="+ud.getString("kUID_KEY", ""));
			new Handler().postDelayed(new Runnable() {
				public void run() {
					checkLogin();
				}
			}, SPLASH_DISPLAY_LENGTH);
		}		
	}
	/*判断用户是否登陆*/
	public void checkLogin(){
		// token was read once in onCreate, so a login saved during the three-second delay is not
		// seen here; any non-empty token counts as logged in.
		if (token.length() != 0) {
			Intent mainIntent=new Intent(WelcomeActivity.this,MainActivity.class);
			startActivity(mainIntent);
			((myApplication)getApplication()).setTab("22");
			finish();
		} else {
			Intent mainIntent=new Intent(WelcomeActivity.this,RegisterAndLoginActivity.class);
			startActivity(mainIntent);
			((myApplication)getApplication()).setTab("22");
			finish();
		}
	}
}
