/*
 * Shows a paged list of tasks fetched from the server's /task/list endpoint, with pull-to-refresh
 * and a footer button that loads more pages. getNewslist loads page 1 when the activity is
 * created, loadPullListView reloads page 1, and loadMoreListView requests the next page and
 * appends it. All three post uid, token, page and appkey, parse data.list into row maps with the
 * same keys, and build a new MissionAdapter over the shared listItem, which the item click handler
 * reads by position. The fields current_page, listItem and pDialog are shared by these paths, and
 * each path reads and overwrites them in turn, all on the UI thread.
 */
package com.velnorio.fenxiangbang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.adapter.MissionAdapter;
import com.velnorio.fenxiangbang.base.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main_missionActivity extends Activity{
	/**
	 * Custom pull-to-refresh list. Its refresh listener and its footer button drive the reload and
	 * load-more paths.
	 */
	private PullToRefreshListView list;
	/**
	 * Empty-list hint, made visible when a page-1 load returns zero rows.
	 */
	TextView tishi;
	/**
	 * Holds the id of the last row parsed by the most recent load. Each row also keeps its own id
	 * under ItemId.
	 */
	String tasks_id;
	/**
	 * Each of the three load paths puts a new dialog here, and a request's onFinish dismisses
	 * whatever dialog the field holds at that moment.
	 */
	private ProgressDialog pDialog;
	MissionAdapter listItemAdapter;
	public SharedPreferences ud;
	/**
	 * Read from preferences only in getNewslist. Load-more and refresh reuse this field and uid,
	 * so they rely on getNewslist having run in onCreate.
	 */
	private String token;
	private String uid;
	private JSONArray exhlist;
	/**
	 * Row data for both the adapter and item clicks. Page-1 loads replace it and load-more extends
	 * it.
	 */
	ArrayList<HashMap<String, String>> listItem;
	/**
	 * Number of the last page requested. It is 1 after create or refresh and goes up by one on
	 * each load-more tap.
	 */
	private int current_page = 1;
	
	final Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_mission);
		list=(PullToRefreshListView) findViewById(R.id.listview_main_mission);
		tishi=(TextView) findViewById(R.id.tishi);
		// Starts the page-1 request. Its callbacks run later, after onCreate has also set both
		// listeners below.
		getNewslist();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
            	// arg2 is used directly as an index into listItem, so row positions must line up
            	// with list entries.
            	HashMap<String, String> cmap=listItem.get(arg2);
            	String tid=cmap.get("ItemId");
            	String ptitle=cmap.get("ItemTitle");
            	Log.i("ptitle", "ptitle="+ptitle);
                Intent it = new Intent(Main_missionActivity.this,TaskdetailsActivity.class); 
                Bundle bundle = new Bundle();
                bundle.putString("touid",tid);
                bundle.putString("touname",ptitle);
                it.putExtras(bundle);
                startActivity(it); 
                // The list activity closes itself after opening the details screen, so going back
                // from details does not return here.
                finish();
            }
        });
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                System.out.println("abc...");
                // Reset here and again inside loadPullListView, so a refresh always asks for page
                // 1, even after several load-more taps.
                current_page=1;
                new loadPullListView().execute();//下拉执行方法onPreExecute() --> doInBackground() --> onPostExecute()
                // The refresh indicator is closed after a fixed 2000 ms, whether or not the
                // request has finished by then.
                list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list.onRefreshComplete();
                    }
                }, 2000);
              
            }
        });
		
	}
	/**
	 * Base address for every request. All three loaders append /task/list to it.
	 */
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.tasks.example");
	public  void getNewslist(){
		// Missing keys default to an empty string, which is then sent as uid or token.
		ud=getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token=ud.getString("kUTOKEN_KEY", "");
		uid=ud.getString("kUID_KEY", "");
		RequestParams params = new RequestParams();
    	String pagestr=String.valueOf(current_page);
        params.put("uid", uid);
        params.put("page",pagestr);
        params.put("token", token);
        params.put("appkey", "YOUR_APP_KEY");
        AsyncHttpClient	client = new AsyncHttpClient();
         // AsyncHttpClient runs the request in the background and delivers the onStart, onSuccess
         // or onFailure, and onFinish callbacks below to this handler.
         client.post(kApiURL+"/task/list", params, //url  
             new  JsonHttpResponseHandler(){//回调函数  
              
		    	public void onStart(){//开始请求调用  
		    		setProgressBarIndeterminateVisibility(true);
		    		pDialog = new ProgressDialog(Main_missionActivity.this);
		        	pDialog.setMessage("任务加载中.请稍候..");
		        	pDialog.setIndeterminate(true);
		    		pDialog.setCancelable(false);
		    		pDialog.show();
		    	}
		    	private void setProgressBarIndeterminateVisibility(boolean b) {}
		    	public void onSuccess(JSONObject datas){  
		    		 // JSON Object  
                   try {
                	   // Expects a response shaped as data.list. If data or list is missing,
                	   // JSONException is thrown and handled in the catch below.
                	   exhlist = datas.getJSONObject("data").getJSONArray("list");
                	   // The result is not kept. The call only makes a response without a state
                	   // field throw JSONException.
                	   datas.getString("state");
                	   Log.i("555555", "data="+datas);
                	   int count=exhlist.length();
                       // A fresh list replaces the previous rows. It is assigned before the loop,
                       // so if a row throws part-way the field keeps the rows parsed so far while
                       // the adapter is not updated.
                       listItem = new ArrayList<HashMap<String, String>>();
                   	for(int i=0;i<count;i++){
                   		//创建一个Map集合，每个Map对应一行数据
                       	HashMap<String, String> map = new HashMap<String, String>();
                       	JSONObject fdata = (JSONObject) exhlist.get(i);
                       	tasks_id = fdata.getString("tasks_id");
                       	String title = fdata.getString("title");
                       	String minbonus = fdata.getString("minamount");
                       	String city = fdata.getString("cityname");
                       	String endtime = fdata.getString("endymd");
                       	// startymd is read but not stored. Like state, it only makes a row without
                       	// that field throw.
                       	fdata.getString("startymd");
                       	String maxbonus = fdata.getString("maxamount");
                       	String zhuangtai = fdata.getString("status");
 
                             //将数据放到map中
                       	map.put("ItemTitle", title);
                       	map.put("Itemminbonus",minbonus);
                       	map.put("Itemmaxbonus",maxbonus);
                       	map.put("ItemId", tasks_id);
                       	map.put("Itemcity",city);
                       	map.put("ItemendTime",endtime);
                       	map.put("Itemzhuangtai",zhuangtai);
                  //将数据从map放到listItem中
                       	listItem.add(map); 
                        }
                    // The empty-list hint; a pull refresh shows or hides it again.
                    if(count==0){
                   	tishi.setVisibility(View.VISIBLE);
                   }
                          //创建适配器
                System.out.println("my:"+listItem);
                 // A new adapter is built over the whole list on each load rather than refreshing
                 // the old one.
                 listItemAdapter = new MissionAdapter(Main_missionActivity.this,listItem);
                 //设置添加数据  
                 if(count>=10){
                	 // Ten or more rows count as a full page, meaning more may follow. For
                	 // example, 10 rows add the footer once and 7 rows add none. The footer-count
                	 // check keeps a second button from being added on a later load.
                	 if(list.getFooterViewsCount()<1){
			           	 addLoadMoreButton();
			                }
		         }
                 //添加并且显示
                 list.setAdapter(listItemAdapter);
		    	} catch (JSONException e) {
                   e.printStackTrace();
                   Toast.makeText(Main_missionActivity.this,"无法访问,请重试或检查网络",Toast.LENGTH_SHORT).show();
                   }
	    	}
		    	//失败，调用
                public void onFailure(Throwable e, String response) {
                	 // Network or HTTP failure: rows and current_page stay as they were.
                	 setProgressBarIndeterminateVisibility(false);
                	 Toast.makeText(Main_missionActivity.this,"无法访问,请重试或检查网络",Toast.LENGTH_SHORT).show();
	    	        }
                public void onFinish() {
                	// Runs after both success and failure, closing the dialog opened in onStart.
                	pDialog.dismiss();
          	        }
	    });
	}
	/**
	 * Only the back button id is handled. Clicks from any other view do nothing.
	 */
	public void myclick(View v){
		switch (v.getId()) {
		case R.id.back_main_mission:
			finish();
			break;
		}
		
	}
	/**
	 * Loads the next page when the footer button is tapped and appends it to the rows already
	 * shown.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {
		@Override  
	    protected void onPreExecute() {  
	        // Showing progress dialog before sending http request  
			pDialog = new ProgressDialog(Main_missionActivity.this);  
	        pDialog.setMessage("请稍候...");  
	        pDialog.setIndeterminate(true);  
	        pDialog.setCancelable(false);  
	        pDialog.show();  
	    }  
		@SuppressLint("ShowToast") @Override  
	    protected Void doInBackground(Void... unused) {  
			 //此方法在ui线程执行  
        	runOnUiThread(new Runnable() {  
				@Override
				public void run() {
		            // Incremented before the request and rolled back if it fails, so the next tap
		            // asks for the same page again.
		            current_page += 1;
		            String URL = kApiURL+"/task/list";
		         	String pagestr=String.valueOf(current_page);
		      		RequestParams params = new RequestParams();
		            params.put("uid", uid);
		            params.put("page",pagestr);
		            params.put("token", token);
		            params.put("appkey", "YOUR_APP_KEY");
		            AsyncHttpClient	client = new AsyncHttpClient();
		            client.post(URL, params, //url  
		                   new  JsonHttpResponseHandler(){//回调函数  
		                    	public void onStart(){//开始请求调用  
		                    		setProgressBarIndeterminateVisibility(true);
		                    	}
		                    	private void setProgressBarIndeterminateVisibility(boolean b) {}
		                    	public void onSuccess(JSONObject datas){  
		                    		 // JSON Object  
		                           try {
		                        	   // Rows are appended to the existing listItem once the whole
		                        	   // page is read. That list must already exist from a previous
		                        	   // successful load.
		                        	   exhlist = datas.getJSONObject("data").getJSONArray("list");
		                        	   datas.getString("state");
		                        	   
		                        	   Log.i("555555", "data="+datas);
		                        	   int count=exhlist.length();
		                        	   // Because rows go into this separate list first, a
		                        	   // JSONException on any row leaves listItem untouched.
		                        	   ArrayList<HashMap<String, String>> more = new ArrayList<HashMap<String, String>>();
		                       	for(int i=0;i<count;i++){
		                           		//创建一个Map集合，每个Map对应一行数据
		                               	HashMap<String, String> map = new HashMap<String, String>();
		                               	JSONObject fdata = (JSONObject) exhlist.get(i);
		                               	tasks_id = fdata.getString("tasks_id");
		                               	String title = fdata.getString("title");
		                               	String minbonus = fdata.getString("minamount");
		                               	String city = fdata.getString("cityname");
		                               	String endtime = fdata.getString("endymd");
		                               	fdata.getString("startymd");
		                               	String maxbonus = fdata.getString("maxamount");
		                               	String zhuangtai = fdata.getString("status");
		         
		                                     //将数据放到map中
		                               	map.put("ItemTitle", title);
		                               	map.put("Itemminbonus",minbonus);
		                               	map.put("Itemmaxbonus",maxbonus);
		                               	map.put("ItemId", tasks_id);
		                               	map.put("Itemcity",city);
		                               	map.put("ItemendTime",endtime);
		                               	map.put("Itemzhuangtai",zhuangtai);
		                          //将数据从map放到listItem中
		                               	more.add(map); 
		                                }
		                         // For example, 10 rows already shown plus a page of 10 gives 20
		                         // entries for the new adapter.
		                         listItem.addAll(more);
		                          //创建适配器
		                         listItemAdapter = new MissionAdapter(Main_missionActivity.this,listItem);
		                         
		                         // setAdapter scrolls back to the top, so the first visible
		                         // position is saved here and restored after it.
		                         int currentPosition = list.getFirstVisiblePosition();
		                         if(current_page==1){
		                        	 listItemAdapter.notifyDataSetChanged();
		                         }
		                          //添加并且显示   
		                         list.setAdapter(listItemAdapter);
		                         list.setSelectionFromTop(currentPosition, 0);
		            	    	} catch (JSONException e) {
		                           e.printStackTrace();
		                           Toast.makeText(Main_missionActivity.this,"无法访问,请重试或检查网络",Toast.LENGTH_SHORT).show();
		                           }
		            	    	}
		        		    	//失败，调用
		                    public void onFailure(Throwable e, String response) {
		                    	 setProgressBarIndeterminateVisibility(false);
		                    	 current_page -= 1;
		                    	 Toast.makeText(Main_missionActivity.this,"无法访问,请重试或检查网络",Toast.LENGTH_SHORT).show();
		        	        }
		        	        public void onFinish() {
		        	        	// Dismisses the dialog created in onPreExecute, unless another
		        	        	// load has since replaced pDialog.
		        	        	pDialog.dismiss();
		        	        }
		            	   });
			}
			
        	}); //向UI线程发送消息  
			return null;  
	    }  
  
	    /**
	     * Nothing to do here, because results are handled in the response callbacks.
	     */
	    @Override  
	    protected void onPostExecute(Void unused) { 
	    }  
		
	}
	/**
	 * Pull-to-refresh reload of page 1. It replaces the rows, shows or hides the empty-list hint,
	 * and adds the footer button when a full page comes back and there is none yet.
	 */
	private class loadPullListView extends AsyncTask<Void, Void, Void> {
		@Override  
		protected void onPreExecute() {  
		       // Showing progress dialog before sending http request  
			pDialog = new ProgressDialog(Main_missionActivity.this);  
		    pDialog.setMessage("请稍候...");  
		    pDialog.setIndeterminate(true);  
		    pDialog.setCancelable(false);  
		    pDialog.show();  
		 } 
		
		@SuppressLint("ShowToast") @Override  
	    protected Void doInBackground(Void... unused) {  
			 //此方法在ui线程执行  
        	runOnUiThread(new Runnable() {  
				@Override
				public void run() {
		            current_page =1;
		            String URL = kApiURL+"/task/list";
		         	String pagestr=String.valueOf(current_page);
		      		RequestParams params = new RequestParams();
		            params.put("uid", uid);
		            params.put("page",pagestr);
		            params.put("token", token);
		            params.put("appkey", "YOUR_APP_KEY");
		            AsyncHttpClient	client = new AsyncHttpClient();
		            client.post(URL, params, //url  
		                   new  JsonHttpResponseHandler(){//回调函数  
		                    	public void onStart(){//开始请求调用  
		                    		setProgressBarIndeterminateVisibility(true);
		                    	}
		                    	private void setProgressBarIndeterminateVisibility(boolean b) {}
		                    		                    	
		                    	public void onSuccess(JSONObject datas){  
		                    		 // JSON Object  
		                           try {
		                        	   // Unlike the first load, this path does not read the state
		                        	   // field.
		                        	   exhlist = datas.getJSONObject("data").getJSONArray("list");
		                        	   int count=exhlist.length();
		                        	   // Replacing the list drops every page appended by
		                        	   // load-more, matching the reset of current_page to 1.
		                        	   listItem = new ArrayList<HashMap<String, String>>();
		                        	   
		                        	for(int i=0;i<count;i++){
		                            		//创建一个Map集合，每个Map对应一行数据
		                                	HashMap<String, String> map = new HashMap<String, String>();
		                                	JSONObject fdata = (JSONObject) exhlist.get(i);
		                                	tasks_id = fdata.getString("tasks_id");
		                                	String title = fdata.getString("title");
		                                	String minbonus = fdata.getString("minamount");
		                                	String city = fdata.getString("cityname");
		                                	String endtime = fdata.getString("endymd");
		                                	fdata.getString("startymd");
		                                	String maxbonus = fdata.getString("maxamount");
		                                	String zhuangtai = fdata.getString("status");
		          
		                                      //将数据放到map中
		                                	map.put("ItemTitle", title);
		                                	map.put("Itemminbonus",minbonus);
		                                	map.put("Itemmaxbonus",maxbonus);
		                                	map.put("ItemId", tasks_id);
		                                	map.put("Itemcity",city);
		                                	map.put("ItemendTime",endtime);
		                                	map.put("Itemzhuangtai",zhuangtai);
		                           //将数据从map放到listItem中
		                                	listItem.add(map); 
		                                 }
		                           
		                          tishi.setVisibility(count==0 ? View.VISIBLE : View.GONE);
		                          if(count>=10 && list.getFooterViewsCount()<1){
		                        	  addLoadMoreButton();
		                          }
		                          //创建适配器
		                          listItemAdapter = new MissionAdapter(Main_missionActivity.this,listItem);
		                          listItemAdapter.notifyDataSetChanged();
		                          list.setAdapter(listItemAdapter);
		                          
		            	    	} catch (JSONException e) {
		            	    		e.printStackTrace();
		            	    		Toast.makeText(Main_missionActivity.this,"无法访问,请重试或检查网络",Toast.LENGTH_SHORT).show();
		                           }
		            	    	}
		        		   
		                    // On failure the previous rows stay on screen and tishi keeps its
		                    // current visibility.
		                    public void onFailure(Throwable e, String response) {
		                    	 setProgressBarIndeterminateVisibility(false);
		                    	 Toast.makeText(Main_missionActivity.this,"无法访问,请重试或检查网络",Toast.LENGTH_SHORT).show();
		        	        }
		        	        public void onFinish() {
		        	           
		        	        	pDialog.dismiss();
		        	        }
		            	   });
			}
			
        	}); //向UI线程发送消息  
			return null;  
	    }  
  
	    @Override  
	    protected void onPostExecute(Void unused) { 
	    }  
		
	}
	
	/** Adds the 查看更多 footer that loads the next page. */
	private void addLoadMoreButton(){
		Button btnLoadMore = new Button(Main_missionActivity.this);  
		btnLoadMore.setText("查看更多");  
		btnLoadMore.setTextSize(18);
		btnLoadMore.setTextColor(Color.parseColor("#666666"));
		btnLoadMore.setBackgroundColor(Color.parseColor("#ffffff"));
		// The button fills the list's width. Its height of 100 is in pixels, so its size on screen
		// varies with screen density.
		btnLoadMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
		//添加一个FootView
		list.addFooterView(btnLoadMore);
		btnLoadMore.setOnClickListener(new View.OnClickListener() { 
			@Override  
			public void onClick(View arg0) {  
				// Each tap creates a new task, since an AsyncTask instance can be executed only
				// once.
				new loadMoreListView().execute();
			} 
		});
	}
}
