/*
 * Shows the stored balance and bank card, requests an SMS verification code, then submits a
 * withdrawal of that whole balance. onCreate reads the account fields and the login token from the
 * "UESRDATA" preferences, and sends the user to LoginActivity if no token is stored. The code
 * button calls yanzhnegma, which posts to /ajax/send and keeps the returned vid, and starts a
 * 30-second countdown on the shared Timer. The withdrawal button calls withdrawmoney, which sends
 * that vid with the typed code, so the code must be requested first.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalActivity  extends Activity{
	TextView sum_withdrawal;
	TextView truename_withdrawal;
	TextView banknum_withdrawal;
	TextView bank_withdrawal;
	Button code_btn;
	EditText code_withdrawal;
	/**
	 * Seconds left on the resend countdown, read and decremented on the UI thread by each timer
	 * tick.
	 */
	private int time; 
	/**
	 * One Timer serves every countdown; onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	TimerTask task;
	public SharedPreferences ud;
	String sum;
	String token;
	String turename;
	String banknum;
	String phone;
	String bankname;
	String bank_id;
	/**
	 * Set only by a successful yanzhnegma response and sent back by withdrawmoney.
	 */
	String vid;//验证码id
	
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.appserver.example");	// 服务器地址URL
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);
		sum_withdrawal=(TextView) findViewById(R.id.sum_withdrawal);
		truename_withdrawal=(TextView) findViewById(R.id.truename_withdrawal);
		banknum_withdrawal=(TextView) findViewById(R.id.banknum_withdrawal);
		bank_withdrawal=(TextView) findViewById(R.id.bank_withdrawal);
		code_btn=(Button) findViewById(R.id.code_btn);
		code_withdrawal=(EditText) findViewById(R.id.code_withdrawal);
		// Missing keys come back as empty strings, so an empty token below means the user is not
		// logged in.
		ud = this.getSharedPreferences("UESRDATA",MODE_PRIVATE); 
		sum=ud.getString("kMONEY_KEY", "");
		sum_withdrawal.setText(sum);
		phone=ud.getString("kPHONE", "");
		bankname=ud.getString("kBANK_NAME", "");
		bank_id=ud.getString("kBANK_ID", "");
		turename=ud.getString("kTURENAME", "");
		banknum=ud.getString("kBANK_NUM", "");
		truename_withdrawal.setText(turename);
		banknum_withdrawal.setText(banknum);
		bank_withdrawal.setText(bankname);
		Log.i(">>>>>>>>>>>","===="+bank_id+"-"+turename+"-"+banknum+"-"+bankname);
		token=ud.getString("kUTOKEN_KEY", "");
		// The views are already filled by this point; without a token the login screen opens and
		// this activity finishes.
		if(token.toString().length()==0){
			Toast.makeText(this, "请登录后执行提现操作!", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	} 
	

/**
 * Chooses the action by the id of the clicked view.
 */
public void myclick(View v) {
		switch (v.getId()) {
			case R.id.code_btn://发送验证码
				yanzhnegma();	   			
				//启动定时器
				task=new TimerTask(){
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								if (time <= 0) {
							    	code_btn.setEnabled(true);
							    	code_btn.setText("获取验证码");
							    	code_btn.setClickable(true);
							    	// Cancels through the task field, which already holds this
							    	// task because it is assigned before scheduling.
							    	task.cancel();
								} else {
									code_btn.setText("重发验证码("+ time +")");
									code_btn.setClickable(false);
								}
								time--;
							}
						});
					}
				};
				// Must be set before schedule, because a delay of 0 runs the first tick at once.
				time=30;
				timer.schedule(task, 0, 1000);
			break;
			case R.id.withdrawal_btn://提现
				withdrawmoney();
				break;		
		}
	}
	
	//发送验证码
	public void yanzhnegma(){
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("mobile", phone);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey","YOUR_APP_KEY");			
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL+"/ajax/send", params, new JsonHttpResponseHandler(){
			
		   @Override
		public void onSuccess(JSONObject datas) {
		    try{
			    int status = datas.getInt("state");
			    // A state of 1 means the code was sent and carries the vid; any other state shows
			    // the server's msg text.
			    if (status == 1) {
			    	JSONObject data = datas.getJSONObject("data");
			    	vid = data.getString("vid");
			    	Toast.makeText(WithdrawalActivity.this, "发送成功", Toast.LENGTH_LONG).show();
			    } else {
			    	String msg = datas.getString("msg");
			    	Toast.makeText(WithdrawalActivity.this, msg, Toast.LENGTH_LONG).show();
			    }
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    }
		}

		   @Override
		    public void onFailure(Throwable e, String response) {
		      // Turns off the title-bar progress indicator, then shows a network error toast.
		      setProgressBarIndeterminateVisibility(false);
		      Toast.makeText(
		    		  WithdrawalActivity.this,
		          "连接失败，请检查网络或重试",
		          1000).show();
		    }
		  });
	}	
	public void withdrawmoney(){
		RequestParams params = new RequestParams();
		params.put("vid", vid);
		params.put("key", code_withdrawal.getText().toString());
		// The amount is the full balance read from preferences, not a figure the user typed.
		params.put("amount", sum);
		params.put("bankid", bank_id);
		params.put("token", token);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey","YOUR_APP_KEY");			
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL+"/finance/withdrawdo", params, new JsonHttpResponseHandler(){
		   @Override
		public void onSuccess(JSONObject datas) {
			   Log.i("2222222", "datas" + datas );
			try {
				Log.i("9999", "datas" + datas );
				int status = datas.getInt("state");
				if (status == 1) {
					Toast.makeText(WithdrawalActivity.this, "提现申请成功", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(WithdrawalActivity.this, CashActivity.class);
					// Returns result code 120 with this intent to the caller; the intent is handed
					// back, not started.
					setResult(120,intent);
					finish();			
				} else {
					String msg = datas.getString("msg");
					Toast.makeText(WithdrawalActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		   @Override
		    public void onFailure(Throwable e, String response) {
		      setProgressBarIndeterminateVisibility(false);
		      Toast.makeText(
		    		  WithdrawalActivity.this,
		          "连接失败，请检查网络或重试",
		          1000).show();
		    }
		  });
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread so no countdown tick touches the views after the activity is
		// gone.
		timer.cancel();
		super.onDestroy();
	}

	}
