/*
 * Lets a user reset a password by phone. A tap on the code button checks the number, asks the
 * server to text a code and starts a 60-second resend countdown; a tap on the reset button posts
 * the code, the number and the new password pair. The reply to the code request supplies vid,
 * which findpassword sends back, so a successful code request must come first for vid to be set.
 * Both requests post to paths under kApiURL and show the server's msg when state is not 1. A
 * successful reset, and the Back key, open LoginActivity and close this screen.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievepasswordActivity extends Activity{
	
	/**
	 * Created in findpassword's onStart and dismissed in its onFinish; it is not cancelable by the
	 * user, so it stays up until the request ends.
	 */
	private ProgressDialog pDialog;
	EditText phone_retrieve_password ;    //手机号码
	EditText verificationcode_retrieve_password ;    //收到的验证码
	EditText password_retrieve_password ;    //密码
	EditText passwordtwo_retrieve_password ;   //确认密码
	Button testgetcode_retrieve_password;    //获取验证码
	/**
	 * Verification id taken from the data object of a successful /ajax/send reply; it stays null
	 * until such a reply arrives, and findpassword sends whatever it holds.
	 */
	String vid;
	/**
	 * Seconds left in the resend countdown; set to 60 just before the task is scheduled and
	 * decremented once per tick.
	 */
	private int time;
	/**
	 * One Timer for the activity's life; each code request schedules a new task on it, and
	 * onDestroy cancels it so no tick touches the button afterwards.
	 */
	private Timer timer = new Timer();
	/**
	 * Kept in a field so that the tick's own UI runnable can cancel it when the countdown ends.
	 */
	TimerTask task;
	
	/**
	 * Base for both endpoints below; the paths /ajax/send and /help/findpass are appended to it.
	 */
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.service.example");
	
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
     	super.onCreate(savedInstanceState);
     	
     	setContentView(R.layout.activity_retrieve_password);
     	testgetcode_retrieve_password = (Button)findViewById(R.id.testgetcode_retrieve_password);
     	
     	phone_retrieve_password = (EditText)findViewById(R.id.phone_retrieve_password);
     	verificationcode_retrieve_password = (EditText)findViewById(R.id.verificationcode_retrieve_password);
     	password_retrieve_password  = (EditText)findViewById(R.id.password_retrieve_password);
     	passwordtwo_retrieve_password  = (EditText)findViewById(R.id.passwordtwo_retrieve_password);
	 	
     }
	 
	 /**
	  * Dispatches on the tapped view's id; only the two buttons below are handled, and any other
	  * id falls through the switch with no effect.
	  */
	 public void myclick(View v)
	    {
	         switch(v.getId())
	         {
	         case R.id.testgetcode_retrieve_password:  
	         	if(phone_retrieve_password.getText().toString().length()!=0)
	         	{
		         	// Only the length is checked, not the characters, so any 11-character entry
		         	// passes while 10 or 12 characters get the correct-number toast.
		         	if(phone_retrieve_password.getText().toString().length()==11)
		         	{
		         		// The request is sent before the countdown starts, and the countdown runs
		         		// whether or not the request later succeeds.
		         		yanzhnegma();
		         		//每秒倒计时一次，到0后恢复按钮
		         		task = new TimerTask()  
		            	{
				            @Override  
				            public void run()  
				            {  
				            	runOnUiThread(new Runnable()  
				                {  
				                    @Override  
				                    public void run()  
				                    { 
				                        if(time <= 0)
				                        {
				                        	testgetcode_retrieve_password.setEnabled(true);
				                        	testgetcode_retrieve_password.setText("获取验证码");
				            				testgetcode_retrieve_password.setClickable(true);
				            				// Cancelling stops later ticks, but the decrement
				            				// below still runs once, leaving time at -1 until the
				            				// next code request resets it to 60.
				            				task.cancel();
				                        }
				                        else
			                            {
				                        	testgetcode_retrieve_password.setText("重发验证码("+time+")");
					                        // Made unclickable during the countdown, so the button
					                        // ignores taps until the countdown ends.
					                        testgetcode_retrieve_password.setClickable(false);
			                            }
				                        time--;
				                        
				                    }  
				                }); 
				            }  
				        };
				        // Trace: the first tick runs at once and shows 60, and each later tick a
				        // second apart shows one less, so 60 down to 1 are shown; the 61st tick
				        // sees 0, re-enables the button and cancels the task, about 60 seconds
				        // after the tap.
				        time = 60;
				        timer.schedule(task, 0, 1000);
		         	}
		         	else
			        {
			        	 Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			        }
	         	}
	         	else
	        	{
	        		 Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
	        	}
	        	
	         	break;
	         	
	          case R.id.retrieve_password_btn:   		//找回密码
	         	 
	        	 // Checks only that the code and both password fields are non-empty; the two
	        	 // passwords are not compared here, and both are sent to the server.
	        	 if(verificationcode_retrieve_password.getText().toString().length()==0||password_retrieve_password.getText().toString().length()==0
	             			||passwordtwo_retrieve_password.getText().toString().length()==0)
	             	{
	                 		Toast toast=Toast.makeText(this, "手机验证码、昵称或密码为空！", Toast.LENGTH_LONG);	
	     	        		toast.show();
	             	}
	             	else
	             	{
	             		// The phone number is not rechecked here; findpassword sends the field's
	             		// current text.
	             		findpassword();
	             	}
	         	 break;
	    }
	    }
	 
	//异步获取验证码
	 public void yanzhnegma()
	 {
	 	RequestParams params = new RequestParams();
	 	params.put("mobile", phone_retrieve_password.getText().toString());
	 	params.put("service", "1");
	 	params.put("nowversion", "1");
	 	params.put("phone_version", "1");
	 	params.put("appkey", "YOUR_APP_KEY");
	 	AsyncHttpClient client = new AsyncHttpClient();
	 	client.post(kApiURL+"/ajax/send", params, new JsonHttpResponseHandler(){
	 		@Override
	 		public void onSuccess(JSONObject datas)
	 		{
	 			try {
	 				
					Log.i("5555555555555","datas" + datas);
	 				 // getInt throws JSONException when state is missing or not numeric, and the
	 				 // catch only prints it, so no toast appears.
	 				 int status = datas.getInt("state"); 
	 				 Log.i("111111","status="+status);
	 				 if(status == 1)
	 				 {
	 					JSONObject data = datas.getJSONObject("data");
	 					// Overwrites any earlier vid, so findpassword uses only the id from the
	 					// latest successful code request.
	 					vid = data.getString("vid");
	 					Toast toast=Toast.makeText(RetrievepasswordActivity.this, "发送成功",Toast.LENGTH_LONG);	
	 	 		         toast.show(); 
	 	 				
		 			 }
		 			 else 
		 			 {
		 				 String msg = datas.getString("msg");
		 				 Toast toast=Toast.makeText(RetrievepasswordActivity.this, msg,Toast.LENGTH_LONG);	
	 			         toast.show(); 
		 			 }
				    
	 					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
	 		}
		 	@Override
	    	public void onFailure(Throwable e, String response) {
	        	RetrievepasswordActivity.this.setProgressBarIndeterminateVisibility(false);
	            Toast toast=Toast.makeText(RetrievepasswordActivity.this, "连接失败，请检查网络或重试", 1000);
	            toast.show();
	        }
	 		
	 	});
	 }

	 //找回密码
	 public void findpassword ()
	 {
	 	RequestParams params = new RequestParams();
	 	params.put("vid", vid);
	 	params.put("key", verificationcode_retrieve_password.getText().toString());
	 	params.put("mobile", phone_retrieve_password.getText().toString());
	 	params.put("password", password_retrieve_password.getText().toString());
	 	params.put("rpassword", passwordtwo_retrieve_password.getText().toString());
	 	params.put("service", "1");
	 	params.put("nowversion", "1");
	 	params.put("phone_version", "1");
	 	params.put("appkey", "YOUR_APP_KEY");
	 	AsyncHttpClient client = new AsyncHttpClient();
	 	client.post(kApiURL+"/help/findpass", params, new JsonHttpResponseHandler(){

	 		 @Override
		        public void onStart()
		        {
		        	// A new ProgressDialog is created for each request, and onFinish dismisses
		        	// this one.
		        	RetrievepasswordActivity.this.setProgressBarIndeterminateVisibility(true);
		        	pDialog = new ProgressDialog(RetrievepasswordActivity.this);  
		        	pDialog.setMessage("请稍候...");  
		        	pDialog.setIndeterminate(true);  
		        	pDialog.setCancelable(false);  
		        	pDialog.show();
		        };
		        
	 		@Override
	 		public void onSuccess(JSONObject datas)
	 		{
	 			try {
					Log.i("5555555555555","datas" + datas);
	 				 int status = datas.getInt("state"); 
	 				 Log.i("111111","status="+status);
	 				 if(status == 1)
	 				 {
	 					Toast toast=Toast.makeText(RetrievepasswordActivity.this, "找回密码成功", Toast.LENGTH_LONG);	
			        	toast.show();
			        	 
				         // Opens the login screen and finishes this one, so Back does not return
				         // to the reset form.
				         Intent intent = new Intent(RetrievepasswordActivity.this, LoginActivity.class);
						 startActivity(intent);
						 finish();
						
		 			 }
		 			 else 
		 			 {
		 				 String msg = datas.getString("msg");
		 				 Toast toast=Toast.makeText(RetrievepasswordActivity.this, msg,Toast.LENGTH_LONG);	
	 			         toast.show(); 
		 			 }
				    
	 					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
	 		}
		 	@Override
	    	public void onFailure(Throwable e, String response) {
	        	RetrievepasswordActivity.this.setProgressBarIndeterminateVisibility(false);
	            Toast toast=Toast.makeText(RetrievepasswordActivity.this, "连接失败，请检查网络或重试", 1000);
	            toast.show();
	        }
		  @Override
        public void onFinish()
        {
                RetrievepasswordActivity.this.setProgressBarIndeterminateVisibility(false);
                // onFinish runs after onSuccess or onFailure, so the dialog shown in onStart is
                // dismissed once the request ends.
                pDialog.dismiss();
        }
	 		
	 	});
	 }
	 
	 
	 //回退键返回登陆事件
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        switch (keyCode) {
	            // Back finishes this screen and opens LoginActivity with request code 100; the
	            // case has no break, but it is the last one.
	            case KeyEvent.KEYCODE_BACK:
	            	finish();
	                Intent loginIntent = new Intent(RetrievepasswordActivity.this, LoginActivity.class);
	                startActivityForResult(loginIntent, 100);
	        }
	        // Returns false for every key, Back included, so none is reported as consumed.
	        return false;
	    }

	    @Override
	    protected void onDestroy() {
	        // Stops the countdown so no scheduled tick posts button updates after the activity is
	        // destroyed; the Timer cannot take new tasks after this.
	        timer.cancel();
	        super.onDestroy();
	    }
}
