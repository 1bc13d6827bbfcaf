/*
 * Collects a title and description, posts them as a new article and, when the server accepts it,
 * hands the returned article to NextpublishActivity. The login token is read once from the
 * UESRDATA preferences in onCreate, and an empty token blocks publishing with a toast. publish
 * sends the form through AsyncHttpClient; its handler shows a blocking progress dialog in onStart,
 * clears it in onFinish after either outcome, and on state 1 both saves the article fields to the
 * same preferences and passes them as extras before finishing.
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
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends Activity{
	EditText article_title_publish,contacts_publish;
	private ProgressDialog pDialog;
	private String token;
	public SharedPreferences ud;	
	String id,title,description,time,name;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.app.example");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		
		article_title_publish=(EditText)findViewById(R.id.article_title_publish);
		contacts_publish=(EditText)findViewById(R.id.contacts_publish);
		
		 // RegisterActivity writes kUTOKEN_KEY into this same file on sign-up; the empty default
		 // is how the click handler spots a logged-out user. Because it is read only here, a login
		 // made while this screen stays alive is not seen until it is created again.
		 ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		 token = ud.getString("kUTOKEN_KEY", "");
	}
	public void myclick(View v){
		switch(v.getId()){
		case R.id.back_publish:
			finish();
			break;
		// next_publish and next run the same check and call, so either button publishes.
		case R.id.next_publish:
			if(token.toString().length()!=0){				
				publish();

			}else{
				Toast.makeText(PublishActivity.this, "请登录后发表文章!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.next:
			if(token.toString().length()!=0){				
				publish();
				
			}else{
				Toast.makeText(PublishActivity.this, "请登录后发表文章!", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	public void publish(){
		// Title and description are sent as typed, empty or not; the service, version and appkey
		// values are the same for every request.
		RequestParams params = new RequestParams();
			params.put("title", article_title_publish.getText().toString());
			params.put("description", contacts_publish.getText().toString());
			params.put("token", this.token);
			params.put("service", "1");
			params.put("nowversion", "1");
			params.put("phone_version", "1");
			params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
        client.post(kApiURL+"/article/pub", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            	setProgressBarIndeterminateVisibility(true);
            	// The dialog is not cancelable, so the user cannot interact until onFinish
            	// dismisses it.
            	pDialog = new ProgressDialog(PublishActivity.this);
            	pDialog.setMessage("请稍候...");
            	pDialog.setIndeterminate(true);
            	pDialog.setCancelable(false);
            	pDialog.show();
            }
            @Override
            
            public void onSuccess(JSONObject datas) {
            	
            	try {
            		Log.i("5555555555555", "datas"+datas);
            		int status=datas.getInt("state");
            		
            		Log.i("111111", "status="+status);
						// State 1 means accepted and carries data.info; any other state carries a
						// msg string shown as-is. A missing key throws JSONException, which is
						// only logged, leaving the user on this screen.
						if(status==1){
							//获取服务器返回的data
							JSONObject data = datas.getJSONObject("data");
							JSONObject info = data.getJSONObject("info");
							id = info.getString("article_id");
							title = info.getString("title");
							description = info.getString("description");
							time = info.getString("addymd");
							name = info.getString("nickname");
							Log.i("11111", "id="+id);
								//把文章ID、标题、内容、时间、作者保存到SharedPreferences中
								ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
								SharedPreferences.Editor editor = ud.edit();
								// These keys hold the last published article for other readers of
								// UESRDATA; commit writes synchronously, before the next screen
								// starts.
								editor.putString("kARTICLEID_KEY", id);
								editor.putString("kTITLE_KEY", title);
								editor.putString("kDESCRITON_KEY", description);
								editor.putString("kTIME_KEY", time);								
								editor.putString("kNAME_KEY", name);
								editor.commit();
								
								Toast.makeText(PublishActivity.this, "发表成功", Toast.LENGTH_LONG).show();
								//发表成功后立即转到下一步发表界面
								Intent ii = new Intent(PublishActivity.this, NextpublishActivity.class);

					    		Log.i("???", ud.getString("karticletitle", "")+"");

								// The bundle keys must match the ones NextpublishActivity.onCreate
								// reads.
								Bundle bundle=new Bundle();//创建Bundle对象			
								bundle.putString("title",title);//装入数据			
								bundle.putString("id",id);		
								bundle.putString("description",description);		
								bundle.putString("time",time);		
								bundle.putString("name",name);		
								ii.putExtras(bundle);//把bundle对象assign给Intent	
								startActivityForResult(ii, 2);			    		
								// Finishing removes the filled form so Back from the next screen
								// cannot resubmit it.
								finish();
						}else {
							//如果发表失败，服务器会返回错误信息msg
							String msg = datas.getString("msg");
							Toast.makeText(PublishActivity.this, msg, Toast.LENGTH_LONG).show();
						}
					
             } 
            	 catch (JSONException e) {
					e.printStackTrace();
				}
             }
            @Override
            public void onFailure(Throwable e, String response) {
                    setProgressBarIndeterminateVisibility(false);
                	Toast.makeText(PublishActivity.this, "连接失败，请检查网络或重试", 1000).show();
            }
            @Override
            public void onFinish() {
                // Completed the request (either success or failure)
            	setProgressBarIndeterminateVisibility(false);
            	pDialog.dismiss();
                
            }
        });
	
	}

}
