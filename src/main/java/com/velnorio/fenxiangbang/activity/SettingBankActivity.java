/*
 * Lets a logged-in user request an SMS verification code and then save a bank card for
 * withdrawals. onCreate sends the user to login when no token is stored in the "UESRDATA"
 * preferences. Tapping the bank row opens SelectBankActivity, and a result code of 3 reloads the
 * chosen bank from those preferences. The code button posts to /ajax/send, keeps the returned vid
 * and starts a countdown on the shared Timer. Submit posts vid, region ids, bank name, code, name
 * and card number to /user/bankdo; on success it stores the name and number and opens
 * WithdrawalActivity.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingBankActivity extends Activity {
	RelativeLayout choosebank_settingbank;
	EditText code_settingbank,name_settingbank,bank_number_settingbank;
	TextView bank_name;
	Button code_btn;
	String sum;
	TimerTask task;
	private String bankid;
	private int time;
	private ProgressDialog pDialog;
	/**
	 * Base address from myApplication.kApiURL; each request appends its endpoint path to it.
	 */
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.sharing.example");
	public SharedPreferences ud;
	private String token;
	/**
	 * Set only by a successful /ajax/send reply and sent by bank(), so it stays null unless a code
	 * was requested in this activity instance.
	 */
	String vid;
	/**
	 * One Timer runs every countdown task and is cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bank);
		
		choosebank_settingbank = (RelativeLayout) this.findViewById(R.id.choosebank_settingbank);
		code_settingbank = (EditText)this.findViewById(R.id.code_settingbank);
		name_settingbank = (EditText)this.findViewById(R.id.name_settingbank);
		bank_number_settingbank = (EditText)this.findViewById(R.id.bank_number_settingbank);
		bank_name = (TextView)this.findViewById(R.id.bank_name);
		code_btn = (Button)this.findViewById(R.id.code_btn);
		
		choosebank_settingbank.setOnClickListener(click);
		
		ud =getSharedPreferences("UESRDATA",MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		//未登录时跳转到登录页
		if(token.toString().length()==0){
			Toast.makeText(SettingBankActivity.this,"请登录后执行提现操作!",Toast.LENGTH_LONG).show();
			
			Intent intent3 = new Intent(this, LoginActivity.class);
			startActivity(intent3);
			finish();
		}
	}
	public void myclick(View view){
		// Only code_btn and submit_settingbank are handled; clicks from any other view fall
		// through and do nothing.
		switch (view.getId()) {
		case R.id.code_btn:
			yanzhnegma();
			// The TimerTask runs on the timer's own thread, so every view change is posted through
			// runOnUiThread. Example: time starts at 60, so ticks show 60 down to 1 and disable
			// the button; the 61st tick sees 0, restores the button and cancels the task.
			task = new TimerTask(){
				public void run(){
					runOnUiThread(new Runnable(){
						public void run(){
							if(time<=0){
								code_btn.setEnabled(true);
								code_btn.setText("获取验证码");
								code_btn.setClickable(true);
								task.cancel();
							}else{
								code_btn.setText("重发验证码("+time+")");
								code_btn.setClickable(false);
							}
							time=time-1;
						}
					});
				}
			};
			// Set before scheduling with zero delay, so the first tick already reads 60.
			time=60;
			timer.schedule(task, 0,1000);
			break;
		case R.id.submit_settingbank:
			bank();
			break;
		default:
			break;
		}
	}
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent it = new Intent(SettingBankActivity.this,SelectBankActivity.class);
			// Request code 2 is passed, but onActivityResult checks only the result code.
			startActivityForResult(it, 2);
			
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen bank is read from preferences, not from the returned Intent, so the picker
		// must have written kBANK_NAME and kBANK_ID first.
		if(resultCode==3){
			
			ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
			String bankname = ud.getString("kBANK_NAME", "");
			bank_name.setText(bankname);
			bankid = ud.getString("kBANK_ID", "");
		}
	}
	public void yanzhnegma() {
		// Falls back to an empty mobile number when kPHONE was never saved.
		String phone = getSharedPreferences("UESRDATA",MODE_PRIVATE).getString("kPHONE","");
		RequestParams params = new RequestParams();
		params.put("token",token);
		params.put("mobile", phone);
		params.put("service","1");
		params.put("nowversion","1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/ajax/send", params,
				new JsonHttpResponseHandler() {

					// 访问成功，返回JSON
					@Override
					public void onSuccess( JSONObject datas) {
						try {
							//尝试将status转换为Int类型
							int status = datas.getInt("state");
							//如果status==1，保存验证码id
							if (status==1) {
								
								JSONObject data = datas.getJSONObject("data");
								vid = data.getString("vid");
								
								
								
								Toast.makeText(SettingBankActivity.this,"发送成功",Toast.LENGTH_LONG).show();
							} else {
								String msg = datas.getString("msg");	
								
								Toast.makeText(SettingBankActivity.this,msg,Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// 访问失败
					@Override
					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(SettingBankActivity.this, "连接失败，请检查网络或重试", 1000).show();
					}

				});

	}
	public void bank() {
		ud =getSharedPreferences("UESRDATA",MODE_PRIVATE);
		// Each region id falls back to an empty string when its preference key is missing.
		String cityid = ud.getString("kCITYNAME_ID", "");
		String shengfen = ud.getString("kSHENGFEN_ID", "");
		String chengzhen = ud.getString("kCHENGZHENG_ID", "");
		String bankname = ud.getString("kBANK_NAME", "");
		
		RequestParams params = new RequestParams();
		params.put("vid", vid);
		params.put("provinceid", shengfen);
		params.put("cityid", cityid);
		params.put("townid", chengzhen);
		params.put("bankname", bankname);
		// "key" carries the verification code the user typed.
		params.put("key", code_settingbank.getText().toString());
		params.put("truename", name_settingbank.getText().toString());
		params.put("banknum", bank_number_settingbank.getText().toString());
		
	
		params.put("token", token);
		params.put("service","1");
		params.put("nowversion","1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");

		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/user/bankdo", params,
				new JsonHttpResponseHandler() {

					// 开始执行前
					@Override
					public void onStart() {

						setProgressBarIndeterminateVisibility(true);
						// The non-cancelable dialog blocks input until onFinish dismisses it.
						pDialog = new ProgressDialog(SettingBankActivity.this);
						pDialog.setMessage("获取余额中.请稍候..");
						pDialog.setIndeterminate(true);
						pDialog.setCancelable(false);
						pDialog.show();
					}

					// 访问成功，返回JSON
					@Override
					public void onSuccess( JSONObject datas) {
						Log.i("2222222","datas"+datas);
						try {
							Log.i("9999","datas"+datas);
							//尝试将status转换为Int类型
							int status = datas.getInt("state");
							Log.i("6666","status="+status);
							//如果status==1，存储到SharedPreferences
							if (status==1) {
								// Name and number are read from the fields when the reply arrives,
								// so they reflect any edits made during the request.
								String truename = name_settingbank.getText().toString();
								String banknumber =bank_number_settingbank.getText().toString();
								
								Toast.makeText(SettingBankActivity.this, "设置银行卡成功", Toast.LENGTH_LONG).show();
								Context ctx = SettingBankActivity.this;
								ud =ctx.getSharedPreferences("UESRDATA",MODE_PRIVATE);
								SharedPreferences.Editor editor = ud.edit();
								editor.putString("kTURENAME", truename);
								editor.putString("kBANK_NUM", banknumber);
							
								editor.commit();
								//跳转
								Intent intent = new Intent(SettingBankActivity.this, WithdrawalActivity.class);
								startActivity(intent);
							} else {
								String msg = datas.getString("msg");	
								Toast.makeText(SettingBankActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// 访问失败
					@Override
					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(SettingBankActivity.this, "连接失败，请检查网络或重试", 1000).show();
					}

					// 结束后执行
					@Override
					public void onFinish() {
						setProgressBarIndeterminateVisibility(false);
						// Dismisses the dialog created in onStart; onFinish follows both success
						// and failure.
						pDialog.dismiss();
					}

				});

	
	}
	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops any pending countdown tick from touching views after the
		// activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}
}
