/*
 * Shows the signed-in user's withdrawable balance and a paged list of past withdrawals, and opens
 * the withdrawal request screen. onCreate reads the token from shared preferences. With a token it
 * calls info for the balance and Withdrawalrecord for page one; without one it sends the user to
 * login. info puts the minimum amount and balance in a Bundle, which the cash button passes on,
 * and saves region IDs to preferences. The record list is rebuilt on first load, on
 * pull-to-refresh and on result code 120, and grows through the load-more footer. All of these
 * share listItem, current_page and the pDialog field.
 */
package com.velnorio.fenxiangbang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.adapter.WithdrawalrecorAdapter;
import com.velnorio.fenxiangbang.base.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashActivity extends Activity{
	TextView balance_cash;
	/**
	 * Set only when info gets state 1. Until then it stays null and the apply button does nothing.
	 */
	Bundle bundle;
	PullToRefreshListView cash_listview;
	/**
	 * Shared by info and both tasks. Each onStart or onPreExecute replaces it, and each onFinish
	 * dismisses whichever dialog the field holds at that moment.
	 */
	private ProgressDialog pDialog;
	/**
	 * Holds the "list" array from the latest withdrawlist response, whichever load made it.
	 */
	private JSONArray exhlist;
	private String kApiURL =com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.service.example");
	/**
	 * Page number sent as "page", starting at 1. Full loads reset it to 1 and only load more
	 * raises it.
	 */
	private int current_page = 1;
	/**
	 * Adapter rows, each a map with Itemamount, Itemstatus and ItemTime keys. Full loads replace
	 * it and load more appends to it.
	 */
	ArrayList<HashMap<String, String>> listItem;
	WithdrawalrecorAdapter listItemAdapter;
	public SharedPreferences ud;
	private String token;
	/**
	 * Hint view for an empty record list.
	 */
	TextView tishi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash);
		balance_cash=(TextView)findViewById(R.id.balance_cash);
		cash_listview=(PullToRefreshListView)findViewById(R.id.cash_listview);
		tishi=(TextView)findViewById(R.id.tishi);
		ud=getSharedPreferences("UESRDATA",MODE_PRIVATE);
		// An empty default means no token is stored, which the next check treats as logged out.
		token=ud.getString("kUTOKEN_KEY", "");
		if(token.toString().length()!=0){
			info();
			Withdrawalrecord();
		}else{
			//判断未登录跳转到登录页面
			Toast.makeText(CashActivity.this, "请登录后提取现金!", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, LoginActivity.class));
				// Finishing removes this screen from the back stack, so leaving the login screen
				// does not return here.
				finish();
		}         
		 // The listener is still attached on the logged-out path, after finish has been requested.
		 cash_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {  
	            @Override  
	            public void onRefresh() {  
	            	System.out.println("abc...");
	            	current_page=1;
					new loadPullListView().execute();
	                // The refresh header closes after a fixed 2000 ms, whether or not the request
	                // has answered.
	                cash_listview.postDelayed(new Runnable() {  
	                    @Override  
	                    public void run() {  
	                    	cash_listview.onRefreshComplete();  
	                    }  
	                }, 2000);  
	            }  
	        });  	
		
	}
	public void myclick(View v){
		switch (v.getId()) {
		case R.id.cash_btn://提现申请按钮
			Intent cashintent=new Intent(CashActivity.this, CashapplyActivity.class);
			// A null bundle means info has not yet succeeded, so the click starts nothing.
			if(bundle==null) return;
			cashintent.putExtras(bundle);
			// Uses request code 3, but onActivityResult checks only the result code.
			startActivityForResult(cashintent, 3);
			break;
		case R.id.back_cash://返回
			this.finish();
			break;
		default:
			break;
		}
	}

	public void info(){
			// Apart from the token, every field sent here is a fixed value.
			RequestParams params = new RequestParams();
			  params.put("token",token);
			  //接口
			  params.put("service", "1");
			  params.put("nowversion", "1");
			  params.put("phone_version", "1");
		      params.put("appkey", "YOUR_APP_KEY");
		      AsyncHttpClient client = new AsyncHttpClient();
		      client.post(kApiURL+"/user/info",params, new JsonHttpResponseHandler(){
		      @Override
		      public void onStart(){
		       //启动进度条
		       setProgressBarIndeterminateVisibility(true);
		       // The dialog cannot be cancelled and stays up until onFinish dismisses it.
		       pDialog = new ProgressDialog(CashActivity.this);
		       pDialog.setMessage("获取提现资料中.请稍候..");
		       pDialog.setIndeterminate(true);
		       pDialog.setCancelable(false);
		       pDialog.show();
		      }
		         public void onSuccess(JSONObject datas) {
		        	 Log.i("2222222", "datas"+datas);
		         try {
		        	 Log.i("9999", "datas"+datas);
		        	 //解析DATA数据
		              int status=datas.getInt("state");
		              Log.i("6666", "status="+status);
		             if(status==1){//请求成功
		            	 // Balance and region IDs are read from data.info.info, while min_amount
		            	 // is one level up at data.info. Any missing key throws JSONException,
		            	 // which the catch turns into a toast and which leaves bundle unset.
		            	 String yu =datas.getJSONObject("data").getJSONObject("info").getJSONObject("info").getString("amount");
		                 balance_cash.setText(yu);
		            	 String least =datas.getJSONObject("data").getJSONObject("info").getString("min_amount");
		            	 String shengfen =datas.getJSONObject("data").getJSONObject("info").getJSONObject("info").getString("province_id");
		            	 String cityid =datas.getJSONObject("data").getJSONObject("info").getJSONObject("info").getString("city_id");
		            	 String chengzhen =datas.getJSONObject("data").getJSONObject("info").getJSONObject("info").getString("town_id");
		            	 Log.i(">>>>>>>>>>", "<<><>="+shengfen+cityid+chengzhen);
		            	 Context ctx = CashActivity.this;
		            	 // 创建 SharedPreferences 对象
		            	 ud=ctx.getSharedPreferences("UESRDATA",MODE_PRIVATE);
		            	 // 创建 Editor 对象
		            	 SharedPreferences.Editor editor=ud.edit(); 
		            	 editor.putString("kCITYNAME_ID", cityid);
		            	 editor.putString("kSHENGFEN_ID", shengfen);
		            	 editor.putString("kCHENGZHENG_ID", chengzhen);
		            	 // commit writes synchronously before the bundle is built.
		            	 editor.commit();
		            	 // The apply screen receives "least" and "yu" through putExtras.
		            	 bundle=new Bundle();
		            	 bundle.putString("least", least);
		            	 bundle.putString("yu", yu);
		             }else{//请求失败
		              String msg = datas.getString("msg");
		              //弹框提示
		              Toast.makeText(CashActivity.this, msg, Toast.LENGTH_LONG).show();  
		             }
		           } catch (JSONException e) {
		              e.printStackTrace();
		              Toast.makeText(CashActivity.this, "连接失败，请检查网络或重试", Toast.LENGTH_LONG).show();
		        } 

		       }
		      @Override
		       public void onFailure(Throwable arg0, String arg1) {
			   //关闭进度条
			   setProgressBarIndeterminateVisibility(false);
			   Toast.makeText(CashActivity.this, "连接失败，请检查网络或重试", 1000).show();
		       }
		      @Override
		       public void onFinish() {
			   //关闭进度条
			   setProgressBarIndeterminateVisibility(false);
			   pDialog.dismiss();
		      }
		     });

	}
	/*
	 * 提现记录
	 */
	 public void Withdrawalrecord(){
			RequestParams params = new RequestParams();
			// On the first load and on result code 120 this is always "1", since both set
			// current_page to 1.
			String pagestr=String.valueOf(current_page);
			params.put("page", pagestr);
			  params.put("token",token);
			  //接口
			  params.put("service", "1");
			  params.put("nowversion", "1");
			  params.put("phone_version", "1");
		      params.put("appkey", "YOUR_APP_KEY");
		      AsyncHttpClient client = new AsyncHttpClient();
		      // This handler overrides neither onStart nor onFinish, so it neither opens nor
		      // closes pDialog.
		      client.post(kApiURL+"/finance/withdrawlist",params, new JsonHttpResponseHandler(){
		      public void onSuccess(JSONObject datas) {
		         try {
		        	 // A state other than 1 shows the server's msg and leaves the current list and
		        	 // adapter unchanged.
		        	 if(datas.getInt("state")!=1){
		        		 Toast.makeText(CashActivity.this, datas.getString("msg"), Toast.LENGTH_LONG).show();
		        		 return;
		        	 }
		        	 exhlist=datas.getJSONObject("data").getJSONArray("list");
		        	 String state= datas.getString("state");
		        	 Log.i("555555", "state="+state);
					 int count = exhlist.length();															
					 listItem=new ArrayList<HashMap<String, String>>();
					 // Each JSON object becomes one map, in response order, so a list of 3 records
					 // gives 3 rows.
					 for(int i=0;i<count;i++){
						 HashMap<String, String> map=new HashMap<String, String>();
						 JSONObject fdata= (JSONObject) exhlist.get(i);
						 String amount=fdata.getString("amount");
						 String status=fdata.getString("status");
						 String time=fdata.getString("addymd");
						 map.put("Itemamount", amount);
						 map.put("Itemstatus", status);
						 map.put("ItemTime", time);
						 listItem.add(map);
					 }
					 // The hint shows while the list is empty and hides once a load has rows.
					 if(count==0){
						 tishi.setVisibility(View.VISIBLE);
					 }else{
						 tishi.setVisibility(View.GONE);
					 }
					 listItemAdapter=new WithdrawalrecorAdapter(CashActivity.this,listItem);
					//添加底部加载更多按钮
				        if(count>=10&&cash_listview.getFooterViewsCount()<1){
				        	Button btnLoadMore = new Button(CashActivity.this);
				            btnLoadMore.setText("查看更多");
				            btnLoadMore.setTextSize(18.0f);
				            btnLoadMore.setTextColor(Color.parseColor("#666666"));
				            btnLoadMore.setBackgroundColor(Color.parseColor("#ffffff"));
				            btnLoadMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,100));   
				            cash_listview.addFooterView(btnLoadMore);
				            //点击加载更多
				            btnLoadMore.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									new loadMoreListView().execute();
								}
							});
				        }
					 // The adapter is set after any footer has been added, so the footer appears
					 // below the rows.
					 cash_listview.setAdapter(listItemAdapter);
		         } catch (JSONException e) {
		         e.printStackTrace();
		         Toast.makeText(CashActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
		         } 

		        }
		       @SuppressLint("ShowToast")
			   @Override
		       public void onFailure(Throwable arg0, String arg1) {
			   //关闭进度条
			   setProgressBarIndeterminateVisibility(false);
			   Toast.makeText(CashActivity.this, "无法访问,请重试或检查网络", 1000).show();
		       }
		      });

	 }
	/*
	 * 下拉刷新
	 */
	private class loadPullListView extends AsyncTask<Void, Void, Void> {
		 
		/**
		 * Pull-to-refresh task that fetches page 1. Of the initial load's service, version and appkey
		 * fields, only appkey is sent.
		 */
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(CashActivity.this);
			pDialog.setMessage("请稍候...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
 
		@SuppressLint("ShowToast")
		@Override
		protected Void doInBackground(Void... params) {
			// The whole body is posted to the main thread because it touches views and
			// current_page. doInBackground therefore returns at once, and the HTTP client replies
			// asynchronously, so onPostExecute runs before the response arrives.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					current_page=1;
					String pagestr="1";
					String URL = kApiURL+"/finance/withdrawlist";
					 RequestParams params = new RequestParams();
					 params.put("page", pagestr);
					 params.put("token", token);
					 params.put("appkey", "YOUR_APP_KEY");
				     AsyncHttpClient client = new AsyncHttpClient(); 
				     client.post(URL,params,new JsonHttpResponseHandler(){
				    	 @Override
				    	 public void onStart(){
				    		 //启动进度条
				    			setProgressBarIndeterminateVisibility(true);
				    	 }
				      // Parses the response the same way Withdrawalrecord does, but never adds a
				      // load-more footer.
				      public void onSuccess(JSONObject datas) {
				         try {
				        	 if(datas.getInt("state")!=1){
				        		 Toast.makeText(CashActivity.this, datas.getString("msg"), Toast.LENGTH_LONG).show();
				        		 return;
				        	 }
				        	 exhlist=datas.getJSONObject("data").getJSONArray("list");	
				        	 String state= datas.getString("state");
				        	 Log.i("555555", "state="+state);
							 int count = exhlist.length();										
							 listItem=new ArrayList<HashMap<String, String>>();
							 for(int i=0;i<count;i++){
								 HashMap<String, String> map=new HashMap<String, String>();
								 JSONObject fdata= (JSONObject) exhlist.get(i);
								 String amount=fdata.getString("amount");
								 String status=fdata.getString("status");
								 String time=fdata.getString("addymd");
								 map.put("Itemamount", amount);
								 map.put("Itemstatus", status);
								 map.put("ItemTime", time);
								 listItem.add(map);
							 }
							 // Only hides the hint. An empty refresh leaves the hint as it was.
							 if(count>0){
								 tishi.setVisibility(View.GONE);
							 }
							 listItemAdapter=new WithdrawalrecorAdapter(CashActivity.this,listItem);
								// Notifies the newly built adapter before it is attached, then
								// setAdapter replaces the old one.
								listItemAdapter.notifyDataSetChanged();
								cash_listview.setAdapter(listItemAdapter);
				         } catch (JSONException e) {
				         e.printStackTrace();
				         Toast.makeText(CashActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
				         }  
				        }
				       @Override
				       public void onFailure(Throwable arg0, String arg1) {
					   //关闭进度条
				       setProgressBarIndeterminateVisibility(false);
					   Toast.makeText(CashActivity.this, "无法访问,请重试或检查网络", 1000).show();
				       }
				       @Override
				       public void onFinish() {
				    	 //关闭对话框
				    	   pDialog.dismiss();
					   }
				     });
				
				}
			});
			return null;
		}
 
		@Override
		protected void onPostExecute(Void result) {
			
		}
 
	}
	/*
	 * 刷新end
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 120 reloads the record list from the first page.
		if (resultCode == 120){
			current_page=1;
			Withdrawalrecord();
		}
	}
	/*
	 *加载更多开始
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {
		 
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(CashActivity.this);
			pDialog.setMessage("加载中.请稍候...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
 
		@SuppressLint("ShowToast")
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the main thread for the same reason as the pull-to-refresh task. The page
			// counter changes there, in step with the views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
						// Incremented before the request, so the first click asks for page 2; a
						// failed request takes it back.
						current_page++;
						String pagestr=String.valueOf(current_page);
						String URL = kApiURL+"/finance/withdrawlist";
						RequestParams params = new RequestParams();
						params.put("page", pagestr);
						params.put("token", token);
						params.put("appkey", "YOUR_APP_KEY");
					     AsyncHttpClient client = new AsyncHttpClient(); 
					     client.post(URL,params,new JsonHttpResponseHandler(){
					    	   @Override
						        public void onStart(){
							    setProgressBarIndeterminateVisibility(true);
					    	 }
					      public void onSuccess(JSONObject datas) {
					         try {
					        	 if(datas.getInt("state")!=1){
					        		 Toast.makeText(CashActivity.this, datas.getString("msg"), Toast.LENGTH_LONG).show();
					        		 return;
					        	 }
					        	 exhlist=datas.getJSONObject("data").getJSONArray("list");	
					        	 String state= datas.getString("state");
					        	 Log.i("555555", "state="+state);
								 int count = exhlist.length();											
								 // New rows are appended to the existing listItem, so the adapter
								 // shows every page loaded so far.
								 for(int i=0;i<count;i++){
									 HashMap<String, String> map=new HashMap<String, String>();
									 JSONObject fdata= (JSONObject) exhlist.get(i);
									 String amount=fdata.getString("amount");
									 String status=fdata.getString("status");
									 String time=fdata.getString("addymd");
									 map.put("Itemamount", amount);
									 map.put("Itemstatus", status);
									 map.put("ItemTime", time);
									 listItem.add(map);
								 }
								 // A new adapter is built over the same grown list rather than
								 // notifying the old one.
								 listItemAdapter=new WithdrawalrecorAdapter(CashActivity.this,listItem);
							 //记录刚刷新时的ListView的position
								int currentPosition = cash_listview.getFirstVisiblePosition();
								if(current_page == 1){
								listItemAdapter.notifyDataSetChanged();
								}
								cash_listview.setAdapter(listItemAdapter);
								cash_listview.setSelectionFromTop(currentPosition, 0);
					         } catch (JSONException e) {
					         e.printStackTrace();
					         Toast.makeText(CashActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
					         }  
					        }
					      
					       @Override
					       public void onFailure(Throwable arg0, String arg1) {
					       // Undoes the increment made before the request, so the next click
					       // retries the same page.
					       current_page--;
						   //关闭进度条
					       setProgressBarIndeterminateVisibility(false);
						   Toast.makeText(CashActivity.this, "无法访问,请重试或检查网络", 1000).show();
					       }
					       @Override
					       public void onFinish() {
					    	 //关闭对话框
					    	   pDialog.dismiss();
						   }
					     });
					
					}
			});
			return null;
		}
 
		@Override
		protected void onPostExecute(Void result) {
			
		}
	}
	/*
	 *加载更多end
	 */
}
