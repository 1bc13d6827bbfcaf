/*
 * Signs up a user by phone number in two server steps: request an SMS code, then submit the form
 * with that code. The code button checks for an 11-character number, calls sendCode and starts a
 * 60-second countdown on the shared Timer that relabels and disables the button until it
 * re-enables itself. sendCode stores the server's vid, which the register request sends back with
 * the typed code, nickname and password. A successful registration writes uid, nickname, token and
 * type to the UESRDATA preferences and moves to MainActivity. Back must be pressed twice within
 * two seconds to leave, and onDestroy cancels the timer.
 */
package com.velnorio.fenxiangbang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.base.ReturnData;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	EditText pass_register,pass_two_register,code_register,name_register,verification_code_register;
	ReturnData data; 
	CheckBox agreement_checkbox;
	Button verification_code_btn, register_btn, login_register;
    private ProgressDialog pDialog;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.app.example");
	public SharedPreferences ud;
    /**
     * One Timer serves every countdown; it is cancelled only in onDestroy.
     */
    private Timer timer = new Timer();
    Handler handler;
	Handler handler1;
	int ys;
	String result;
	TimerTask task;
	String vid;
	 private long mExitTime;
	 // 验证码重发倒计时（秒）
	 private int time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		code_register=(EditText)findViewById(R.id.code_register);
		verification_code_register=(EditText)findViewById(R.id.verification_code_register);
		name_register=(EditText)findViewById(R.id.name_register);		
		pass_register=(EditText)findViewById(R.id.pass_register);
		register_btn=(Button)findViewById(R.id.register_btn);
		verification_code_btn=(Button)findViewById(R.id.verification_code_btn);		
		agreement_checkbox=(CheckBox)findViewById(R.id.agreement_checkbox);
		// The agreement box starts checked, so registering works unless the user unticks it.
		agreement_checkbox.setChecked(true);		
	}
    @SuppressLint({ "HandlerLeak", "HandlerLeak" }) public void myclick(View v){
    	switch(v.getId()){
    	case R.id.verification_code_btn:
    		// The phone field is checked only for being empty and then for a length of exactly 11
    		// characters.
    		if(code_register.getText().toString().length()!=0){
    			if(code_register.getText().toString().length()==11){
    			// The countdown starts whatever sendCode's outcome, since that request runs
    			// asynchronously and reports only through toasts.
    			sendCode();			
	    		task = new TimerTask() {  
	                public void run() {    
	                    // Timer ticks run on the timer's own thread, so button changes are posted
	                    // to the UI thread.
	                    runOnUiThread(new Runnable() {  
	                        public void run() {  
	                            // Example: time starts at 60, so the tick at 0 s shows 重发验证码(60),
	                            // the tick at 59 s shows (1), and the tick at 60 s finds 0,
	                            // restores the label, re-enables the button and cancels the task.
	                            if (time <= 0) {  
	                                verification_code_btn.setEnabled(true);  
	                                verification_code_btn.setText("获取验证码");  
	                                verification_code_btn.setClickable(true);  
	                                task.cancel();		                               
	                            } else {  
	                            	verification_code_btn.setText("重发验证码(" + time + ")");  
	                            	verification_code_btn.setClickable(false);  
		                          
	                            }
	                            time--;  
	                        }  
	                    });  
	                }  
	            };
	            // time must be set before scheduling because a zero delay lets the first tick run
	            // at once.
	            time=60;
	            timer.schedule(task, 0, 1000);
    			}else{
    				Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
    			}
    			
    		}else{
    			Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
    		}
    		break;
    	case R.id.register_btn:
    		// Registering needs the box ticked and all four fields non-empty; any miss shows a
    		// toast and sends nothing.
    		if(agreement_checkbox.isChecked()==false){
    			Toast.makeText(RegisterActivity.this, "请勾选用户协议", Toast.LENGTH_LONG).show();
    		}else{
    			if(agreement_checkbox.isChecked()==true){
    				if(pass_register.getText().toString().length()!=0&&code_register.getText().toString().length()!=0&&name_register.getText().toString().length()!=0&&verification_code_register.getText().toString().length()!=0){
    					RequestParams params = new RequestParams();
    					params.put("nickname", name_register.getText().toString());
    					params.put("account", code_register.getText().toString());
    					params.put("password", pass_register.getText().toString());
    					// The single password field is sent as both password and rpassword, so the
    					// confirmation always matches.
    					params.put("rpassword", pass_register.getText().toString());
    					params.put("code", verification_code_register.getText().toString());
    					// vid is set only by a successful sendCode response; until then the field
    					// is still null when sent.
    					params.put("vid", vid);
    					params.put("service", "1");
    					params.put("nowversion", "1");
    					params.put("phone_version", "1");
    					params.put("appkey", "YOUR_APP_KEY");
    					AsyncHttpClient client = new AsyncHttpClient();
    			        client.post(kApiURL+"/reg/doreg", params, new JsonHttpResponseHandler() {
    			            @Override
    			            public void onStart() {
    			            	setProgressBarIndeterminateVisibility(true);
    			            	pDialog = new ProgressDialog(RegisterActivity.this);
    			            	pDialog.setMessage("正在努力注册中.请稍候..");
    			            	pDialog.setIndeterminate(true);
    			            	pDialog.setCancelable(false);
    			            	pDialog.show();
    			            }
    			            @Override
    			            
    			            public void onSuccess(JSONObject datas) {
    			            	
    			            	try {
    			            		int status=datas.getInt("state");						        
    			            		
    			            		Log.i("111111", "status="+status);
    								// State 1 carries data with uid, nickname and token; any other
    								// state carries a msg shown to the user. A JSONException is
    								// only logged and the user stays on this screen.
    								if(status==1){
										//获取服务器返回的data
										JSONObject data = datas.getJSONObject("data");
										String uid = data.getString("uid");
										String uname = data.getString("nickname");
										String token = data.getString("token");
										// type is always stored as "0" for accounts created here.
										String type="0";
	
											//把数据的用户ID，用户名，token保持存到SharedPreferences中
												ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
												SharedPreferences.Editor editor = ud.edit();
												editor.putString("kUID_KEY", uid);
												editor.putString("kUNAME_KEY", uname);
												// PublishActivity reads kUTOKEN_KEY from this file,
												// so a newly registered user counts as logged in
												// there.
												editor.putString("kUTOKEN_KEY", token);
												editor.putString("kTYPE_KEY", type);
												editor.commit();											
												
												Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
												//注册成功后立即转到主界面
												startActivity(new Intent(RegisterActivity.this,MainActivity.class));
												// Finishing removes registration from the back stack
												// so Back from MainActivity does not return here.
												finish();
										
									}else {
										//如果注册失败，服务器会返回错误信息msg
										String msg = datas.getString("msg");
										Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
									}
								
    			             } 
    			            	 catch (JSONException e) {
    								e.printStackTrace();
    							}
    			             }
    			            @Override
    			            public void onFailure(Throwable e, String response) {
    			                    setProgressBarIndeterminateVisibility(false);
    			                	Toast.makeText(RegisterActivity.this, "连接失败，请检查网络或重试", 1000).show();
    			            }
    			            @Override
    			            public void onFinish() {
    			                // Completed the request (either success or failure)
    			            	setProgressBarIndeterminateVisibility(false);
    			            	pDialog.dismiss();
    			                
    			            }
    			        });//用户注册
    			            }else{
        						Toast.makeText(RegisterActivity.this, "手机验证码、昵称或密码为空！", Toast.LENGTH_LONG).show();
        					}
    			}
    		}
    		
    		break;
    	case R.id.login_btn:
    		Intent intent=new Intent(RegisterActivity.this,LoginActivity.class);
    		startActivity(intent);
    		finish();
    		break;

    		case R.id.agreement:
    			// No finish here, so Back from that screen returns to the filled form.
    			startActivity(new Intent(RegisterActivity.this,FeedbackActivity.class));
    		break;
    	}
    }
   /**
    * Asks the server to text a code to the typed number with codetype 1. It has no onStart or
    * onFinish, so no progress dialog appears; success saves vid for the register request.
    */
   public void sendCode() {	 
    		RequestParams params = new RequestParams();
    		params.put("mobile", code_register.getText().toString());
    		params.put("codetype", "1");
			params.put("service", "1");
			params.put("nowversion", "1");
			params.put("phone_version", "1");
			params.put("appkey", "YOUR_APP_KEY");
    		AsyncHttpClient client = new AsyncHttpClient();
    		client.post(kApiURL+"/ajax/send", params, new JsonHttpResponseHandler() {
    			
    			@Override
    			public void onSuccess(JSONObject datas) {
    				try { 
    					Log.i("5555555555555", "datas"+datas);
	            		int status=datas.getInt("state");						        
	            		
	            		Log.i("111111", "status="+status);
						if(status==1){
							//获取服务器返回的data
							JSONObject data = datas.getJSONObject("data");
							vid = data.getString("vid");
									Toast.makeText(RegisterActivity.this, "发送成功", Toast.LENGTH_LONG).show();
						}else {
							String msg = datas.getString("msg");							
							 Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG)
							.show();
						}							
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable e, String response) {
					setProgressBarIndeterminateVisibility(false);
					Toast.makeText(RegisterActivity.this, "连接失败，请检查网络或重试", 1000).show();
				}
			});
    }
   @Override	
   public boolean onKeyDown(int keyCode, KeyEvent event) {	

       if ((keyCode == KeyEvent.KEYCODE_BACK)) {	

           // mExitTime starts at 0, so the first press always shows the hint and records the time;
           // a second press within 2000 ms finishes, a later one shows the hint again.
           if ((System.currentTimeMillis() - mExitTime) > 2000) {	
               Toast.makeText(RegisterActivity.this, "再按一次退出分享帮",Toast.LENGTH_SHORT).show();	
               mExitTime = System.currentTimeMillis();	

           } else {	
               finish();	
           }	
           return true;	
       }	
       return super.onKeyDown(keyCode, event);	
   }
   @Override
   protected void onDestroy() {
       // Cancelling the Timer stops a running countdown so its task no longer touches this
       // activity's button after destruction.
       timer.cancel();
       super.onDestroy();
   }
}
