/*
 * Hosts the app's bottom tab bar: a RadioGroup whose check changes drive a listener that swaps a
 * fresh fragment into main_framelayout, so checking a button is the one path to changing the
 * screen. onCreate picks the starting tab from the application object, counts launches in
 * preferences to show a first-run overlay, and toasts the current network type. HomeFragment
 * switches tabs through OnButtonClickListener, which only checks a radio button and leaves the
 * fragment swap to that same listener. Back must be pressed twice within two seconds to leave.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velnorio.fenxiangbang.base.myApplication;
import com.velnorio.fenxiangbang.fragment.HomeFragment;
import com.velnorio.fenxiangbang.fragment.MoreFragment;
import com.velnorio.fenxiangbang.fragment.PublishFragment;
import com.velnorio.fenxiangbang.fragment.ShareFragment;
import com.velnorio.fenxiangbang.fragment.UsFragment;

/**MainActivity：主Activity，RadioGroup切换各Fragment**/
public class MainActivity extends Activity implements HomeFragment.OnButtonClickListener{
	private RadioGroup radiogroup;
	RadioButton rdb_home,rdb_publish,rdb_us,rdb_share;
	public SharedPreferences ud;
	String tabCode;
	public static int ISCODE = 0;
	SharedPreferences preferences;
	/**
	 * Full-screen guide overlay; shown only when the launch counter reads 0 and hidden by a tap on
	 * it.
	 */
	RelativeLayout lead;
	
	  @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        setContentView(R.layout.activity_main);  
	        radiogroup = (RadioGroup)findViewById(R.id.main_radiogroup);  
	        rdb_home = (RadioButton)findViewById(R.id.rdb_home);
	        rdb_share = (RadioButton)findViewById(R.id.rdb_share);
	        rdb_us = (RadioButton)findViewById(R.id.rdb_us);
	        lead= (RelativeLayout) findViewById(R.id.lead);
	        rdb_publish = (RadioButton)findViewById(R.id.rdb_publish);
	        // The listener is attached before any button is checked below, so the first setChecked
	        // call already fires it and puts the starting fragment in place; checking first would
	        // leave the frame empty.
	        radiogroup.setOnCheckedChangeListener(listener);  

	        // getTab() must return non-null, since equals is called on the result; "88" opens the
	        // rdb_us tab and every other value, "22" included, opens rdb_home.
	        tabCode=((myApplication)getApplicationContext()).getTab();
	        if(tabCode.equals("88")){
	         
	           rdb_us.setChecked(true);
	        }else if(tabCode.equals("22")){
	        
	           rdb_home.setChecked(true);
	        }else{
	         
	           rdb_home.setChecked(true);
	        }
	        
	        
	        //判断使用次数
	        preferences = getSharedPreferences("count",MODE_WORLD_READABLE);
			//取出数据
			int count = preferences.getInt("count", 0);
	        //如果是第一次运行，则显示引导层
			if(count == 0){   
				     lead.setVisibility(View.VISIBLE);
				 }
			// The counter is rewritten on every launch as one more than the value read: the first
			// launch reads 0, shows the overlay and stores 1; the second reads 1, skips it and
			// stores 2.
			SharedPreferences.Editor editor = preferences.edit();
			
			//存入数据
			 editor.putInt("count", ++count);  //存放数据时候的count是在第一次读取到的count值的基础之上加一
			 //提交修改
			 editor.commit();
			 
			 lead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					lead.setVisibility(View.GONE);
				}
			});
			 
			// The three checks below are independent, so with Wi-Fi and mobile both connected two
			// toasts appear; the last fires only when neither network is present and connected.
			ConnectivityManager conMan = (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);   
			NetworkInfo wifiNetInfo = conMan.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobNetInfo = conMan
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
				Toast.makeText(this, "当前使用的是WIFI", Toast.LENGTH_SHORT)
						.show();
			}
			if (mobNetInfo != null && mobNetInfo.isConnected()) {
				Toast.makeText(this, "当前使用的为2G/3G/4G网络", Toast.LENGTH_SHORT)
						.show();
			}
			if ((wifiNetInfo == null || !wifiNetInfo.isConnected())
					&& (mobNetInfo == null || !mobNetInfo.isConnected())) {
				Toast.makeText(this, "请开启网络访问或连接WIFI", Toast.LENGTH_SHORT)
						.show();
			}
	    }  
	   
	  RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {  

	        @Override 
	        public void onCheckedChanged(RadioGroup group, int checkedId) {  
	            // Each check builds a new fragment and replaces whatever is in main_framelayout,
	            // so a tab's fragment state is not kept across switches. Ids not listed fall to
	            // default and change nothing.
	            Fragment fragment = null;  
	            FragmentManager fmanger = null;  
	            FragmentTransaction ftran = null;  
	            switch (checkedId) {  
	            case R.id.rdb_publish:  
	                 fragment = new PublishFragment();  
	                fmanger = getFragmentManager();  
	                ftran = fmanger.beginTransaction();  
	                ftran.replace(R.id.main_framelayout, fragment);  
	                ftran.commit();  
	                break;  
	            case R.id.rdb_home:  
	                 fragment = new HomeFragment();  
	                fmanger = getFragmentManager();  
	                ftran = fmanger.beginTransaction();  
	                ftran.replace(R.id.main_framelayout, fragment);  
	                ftran.commit();  
	                break;  
	            case R.id.rdb_share:  
	                fragment = new ShareFragment();  
	                fmanger = getFragmentManager();  
	                ftran = fmanger.beginTransaction();  
	                ftran.replace(R.id.main_framelayout, fragment);  
	                ftran.commit();  
	                break;  
	            case R.id.rdb_us:  
	                fragment = new UsFragment();  
	                fmanger = getFragmentManager();  
	                ftran = fmanger.beginTransaction();  
	                ftran.replace(R.id.main_framelayout, fragment);  
	                ftran.commit();  
	                break;  
	            case R.id.rdb_more:  
	            	
	                fragment = new MoreFragment();  
	                fmanger = getFragmentManager();  
	                ftran = fmanger.beginTransaction();  
	                ftran.replace(R.id.main_framelayout, fragment);  
	                ftran.commit();  
	                break;  
	            default:  
	                break;  
	            }  
	        }  
	          
	    };  
	   /*****双击back退出******/
		private long mExitTime;

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// mExitTime starts at 0, so the first press always shows the prompt. Example: a
				// press at time T records T; a press at T+1500 ms finishes the activity, while one
				// at T+2500 ms shows the prompt again and records the new time.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, "再按一次退出分享帮",Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					finish();
				}
				// Returning true consumes the back key, so the default handling that would close
				// the activity does not run on the first press.
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		/*****切换fragment******/
	@Override
		public void OnButtonClickListener(String message) {
			// Called from HomeFragment: "512", "111" and "121" check rdb_us, rdb_share and
			// rdb_publish, and the RadioGroup listener then swaps in the matching fragment; any
			// other message leaves the tab unchanged.
			if(message=="512"){
				rdb_us.setChecked(true);
			}
			if(message=="111"){
				rdb_share.setChecked(true);
			}
			if(message=="121"){
				rdb_publish.setChecked(true);
			}
			
		}
}
