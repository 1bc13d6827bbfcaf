/*
 * Loads a paged list of the user's tasks from the server's "/user/task" endpoint (type 1) and
 * shows it in a pull-to-refresh list, using the uid and token stored in the "UESRDATA"
 * preferences. onCreateView requests page 1 through applymission, but only when a token is stored.
 * Pulling the list runs loadPullListView, which reloads page 1. A footer button, added after a
 * first page of at least ten rows, runs loadMoreListView, which appends the next page. All three
 * paths share current_page, listItem, exhlist, pDialog and the adapter, and turn each JSON row
 * into the same map keys. Tapping a row opens TaskdetailsActivity for that row.
 */
package com.velnorio.fenxiangbang.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.activity.R;
import com.velnorio.fenxiangbang.activity.TaskdetailsActivity;
import com.velnorio.fenxiangbang.adapter.MissionAdapter;
import com.velnorio.fenxiangbang.base.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Finishmissionfragment extends Fragment{
	String article_id;
	PullToRefreshListView listview;
	private View view;
	/**
	 * Page number sent with every request: it starts at 1, refresh sets it back to 1, load-more
	 * adds one before its request, and a failed load-more takes one away again.
	 */
	private int current_page = 1;
	public SharedPreferences ud;
	private String uid;
	private String token;
	private JSONArray exhlist;
	MissionAdapter listItemAdapter;
	private ProgressDialog pDialog;
	/**
	 * Rows behind the adapter: the first load and every refresh replace this list, while load-more
	 * appends to it; it is only assigned inside a successful response, so it is null until then.
	 */
	ArrayList<HashMap<String, String>> listItem;
	String tasks_id;
	TextView tishi;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_finishmission_fragment, null);
		listview = (PullToRefreshListView) view.findViewById(R.id.listview);
		tishi=(TextView)view.findViewById(R.id.tishi);
		// Credentials are read only here, so later requests keep using these uid and token values
		// until the view is created again.
		ud = getActivity().getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		
		
		// A missing token comes back as the "" default, so no request is sent and only the toast
		// appears, leaving the list empty.
		if (token.toString().length() != 0) {
			applymission();
		}else {
			Toast.makeText(getActivity(), "请登录后查看文章", Toast.LENGTH_LONG).show();
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position indexes straight into listItem, and that row's map supplies
				// the task id and title passed on below.
				HashMap<String, String> cmap = listItem.get(arg2);
				String tid = cmap.get("ItemId");
				 String ptitle = cmap.get("ItemTitle");
				 Log.i("ptitle", "ptitle="+ptitle);
				
				 Intent it = new Intent (getActivity(), TaskdetailsActivity.class);
			   	 Bundle bundle = new Bundle();
			   	 // TaskdetailsActivity receives the task id under "touid" and the title under
			   	 // "touname".
			   	 bundle.putString("touid", tid);
			   	 bundle.putString("touname", ptitle);
			   	 it.putExtras(bundle);
			   	 startActivity(it);
			}
		});
		
		
		
		
      listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				System.out.println("abc...");
				// Resetting before the task starts means a later load-more continues from page 2
				// instead of from wherever paging had reached.
				current_page = 1;
				new loadPullListView().execute();
		
				// The refresh header is closed after a fixed 2000 ms, whether or not the reload
				// has answered by then.
				listview.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						listview.onRefreshComplete();						
					}
				}, 2000);
			}

		}); 
		
		
		
		return view;
	}
	
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.example");
	/**
	 * Requests page current_page (1 on the first call). onStart shows a non-cancelable progress
	 * dialog and onFinish dismisses it. A successful response rebuilds listItem, may add the
	 * load-more footer, and installs a new adapter.
	 */
	public void applymission() {
		RequestParams params = new RequestParams();
		
		String pagestr = String.valueOf(current_page);
		params.put("type", "1");
		params.put("uid", uid);
		params.put("page", pagestr);
		params.put("token", token);
		params.put("appkey", "YOUR_APP_KEY");
	    AsyncHttpClient client = new AsyncHttpClient(); //网络请求类
		client.post(kApiURL + "/user/task", params,
				new JsonHttpResponseHandler() {

					public void onStart() {
						setProgressBarIndeterminateVisibility(true);// 开始加载
						pDialog = new ProgressDialog(getActivity());
						pDialog.setMessage("任务加载中.请稍候..");
						pDialog.setIndeterminate(true);
						pDialog.setCancelable(false);
						pDialog.show();

					}

					private void setProgressBarIndeterminateVisibility(boolean visible) {
					}

					public void onSuccess(JSONObject datas) {
						 // The response can arrive after the fragment has left its activity;
						 // getActivity() is then null, and the handler stops before it needs a
						 // context.
						 if (getActivity() == null) return;
						 try {
							 // Expects {"data":{"list":[...]}}; a missing key throws JSONException
							 // and lands in the catch below, which toasts the server's message.
							 exhlist = datas.getJSONObject("data").getJSONArray("list");
						    	datas.getString("state");
						    	  Log.i("555555", "data="+datas);
						    	  
						    	 
						    	
						    	 // Each list element needs every field read below, because
						    	 // getString throws when a key is missing, so one incomplete row
						    	 // drops the whole page into the catch.
						    	 int count = exhlist.length();
							      listItem = new ArrayList<HashMap<String, String>>();
							      
							     
							      for (int i = 0; i < count; i++) {
							    	  HashMap<String, String> map = new HashMap<String, String>();
							    	  JSONObject  fdata =(JSONObject)exhlist.get(i);
							    	  tasks_id = fdata.getString("tasks_id");
							    	  String title = fdata.getString("title");
							    	  String minbonus = fdata.getString("minamount");
							    	  String city = fdata.getString("cityname");
							    	  String endtime = fdata.getString("endymd");
							    	  fdata.getString("startymd");
							    	  String maxbonus = fdata.getString("maxamount");
							    	  String zhuangtai = fdata.getString("status");
							    	
							    	  map.put("ItemTitle", title);
								      map.put("Itemminbonus", minbonus);
								      map.put("Itemmaxbonus", maxbonus);
								      map.put("ItemId", tasks_id);
								      map.put("Itemcity", city);
								      
								      map.put("ItemendTime", endtime);
								      map.put("Itemzhuangtai", zhuangtai);
								      listItem.add(map);	      
							      }if (count==0) {
							    	  tishi.setVisibility(View.VISIBLE);
								}
							     
							      System.out.println("my:"+listItem);

							      listItemAdapter = new MissionAdapter(getActivity(), listItem);
							      // The footer is added only when the page came back with at least
							      // 10 rows and no footer exists yet; for example, 10 rows and 0
							      // footers adds the button, while 7 rows adds nothing, so short
							      // first pages offer no load-more.
							      if ((count >= 10 ) && (listview.getFooterViewsCount() < 1)) {
							      Button btnLoadMore = new Button	(getActivity());
								  btnLoadMore.setText("查看更多");
								  btnLoadMore.setTextSize(18);
								  btnLoadMore.setTextColor(Color.parseColor("#666666"));
								  btnLoadMore.setBackgroundColor(Color.parseColor("#ffffff"));
								  // Full width, and 100 pixels high.
								  AbsListView.LayoutParams params = new AbsListView.LayoutParams(    
										  AbsListView.LayoutParams.MATCH_PARENT,100);  
								  btnLoadMore.setLayoutParams(params);
								  
								  listview.addFooterView(btnLoadMore);
								  btnLoadMore.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										 // Every tap starts a fresh loadMoreListView, which moves
										 // current_page on by one.
										 new loadMoreListView().execute();
										
									}
								}); 
							      }
							      
							      
							  	   listview.setAdapter(listItemAdapter);

						 } catch (JSONException e1) {
						   
						   e1.printStackTrace();
						   // optString gives an empty string when the body has no "msg", so the
						   // toast may be blank.
						   Toast.makeText(getActivity(), datas.optString("msg"), Toast.LENGTH_LONG).show();
						 }
					}

					@Override
					public void onFailure(Throwable e, String response) {
						if (getActivity() == null) return;
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(getActivity(), "无法访问,请重试或检查网络",
								1000).show();
					}

					public void onFinish() {

						// Shared by success and failure, so the dialog shown in onStart always
						// closes.
						pDialog.dismiss();
					}

				});

	}

	
	
	
	
	  
	/**
	 * mHandler is bound to the looper of the thread that builds the fragment. The AsyncTasks below
	 * hand their work to it.
	 */
	final Handler mHandler = new Handler();
	private Thread mUiThread;
	final public void runOnUiThread(Runnable action) {
		// mUiThread is never assigned in this class, so it stays null and every action is posted
		// to mHandler rather than run in place.
		if ((mUiThread == null) || (Thread.currentThread() != mUiThread)) {
			mHandler.post(action); // 如果当前线程不等于UI线程,则说明是在子线程中操作的UI.
		} else {
			action.run();
		}
	}
	
	/**
	 * Appends the next page to the list. doInBackground only posts a Runnable; the request and all
	 * list changes run on mHandler's thread. The dialog shown in onPreExecute is closed by the
	 * request's onFinish.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("请稍候...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@SuppressLint("ShowToast")
		@Override
		protected Void doInBackground(Void... params) {
			runOnUiThread(new Runnable() {

				public void run() {

					getActivity()
							.getSharedPreferences("UESRDATA",
									Context.MODE_PRIVATE);
					
					
					
				
					// Moving to the next page before the request means a failure must undo it; for
					// example, page 1 becomes 2 here and goes back to 1 in onFailure, so the next
					// tap asks for page 2 again.
					current_page += 1;
					String URL = kApiURL + "/user/task";
					String pagestr = String.valueOf(current_page);
					RequestParams params = new RequestParams();
					params.put("type", "1");
					params.put("uid", uid);
					params.put("page", pagestr);
					params.put("token", token);
					params.put("appkey", "YOUR_APP_KEY");

					AsyncHttpClient client = new AsyncHttpClient();
					client.post(URL, params, new JsonHttpResponseHandler() {

					   public void onStart() {
								setProgressBarIndeterminateVisibility(true);// 开始加载
						
						}

						private void setProgressBarIndeterminateVisibility(boolean visible) {
						}

						public void onSuccess(JSONObject datas) {
							 if (getActivity() == null) return;
							 try {
								 
								    // exhlist now holds only the newly fetched page, while
								    // listItem keeps all earlier rows.
								    exhlist = datas.getJSONObject("data").getJSONArray("list");
							    	datas.getString("state");
							    	  Log.i("555555", "data="+datas);
							    	  int count = exhlist.length();
								      for (int i = 0; i < count; i++) {
								    	  HashMap<String, String> map = new HashMap<String, String>();
								    	  JSONObject  fdata =(JSONObject)exhlist.get(i);
								    	  tasks_id = fdata.getString("tasks_id");
								    	  
								    	  String title = fdata.getString("title");
								    	  
								    	  String minbonus = fdata.getString("minamount");
								    	  String city = fdata.getString("cityname");
								    	  String endtime = fdata.getString("endymd");
								    	  fdata.getString("startymd");
								    	  String maxbonus = fdata.getString("maxamount");
								    	  String zhuangtai = fdata.getString("status");
								    	
								    	  map.put("ItemTitle", title);
									      map.put("Itemminbonus", minbonus);
									      map.put("Itemmaxbonus", maxbonus);
									      map.put("ItemId", tasks_id);
									      map.put("Itemcity", city);
									      
									      map.put("ItemendTime", endtime);
									      map.put("Itemzhuangtai", zhuangtai);
									      // Appending keeps earlier pages; after two loads of 10
									      // rows, listItem holds 20 rows.
									      listItem.add(map);
									       
									      
								      }

							      listItemAdapter = new MissionAdapter(getActivity(), listItem);
							      // The first visible row is saved before the adapter is replaced
							      // and restored by setSelectionFromTop, so the list stays at the
							      // rows the user was reading instead of jumping to the top.
							      int currentPosition = listview.getFirstVisiblePosition();
							      if (current_page == 1) {
							    		 listItemAdapter.notifyDataSetChanged();
							    	}
							  	   listview.setAdapter(listItemAdapter);
							  	   listview.setSelectionFromTop(currentPosition, 0);

							 } catch (JSONException e1) {
							   
							   e1.printStackTrace();
							 }
						}

						@Override
						public void onFailure(Throwable e, String response) {
							// The counter is restored before the detach check, so even a detached
							// fragment does not skip a page on the next try.
							current_page -= 1;
							if (getActivity() == null) return;
							setProgressBarIndeterminateVisibility(false);
							Toast.makeText(getActivity(),
									"无法访问,请重试或检查网络", 1000).show();
						}

						public void onFinish() {

							// Dismisses whichever dialog pDialog refers to when the request ends.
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
	
	/**
	 * 过拉活动刷新头部
	 */
private class loadPullListView extends AsyncTask<Void, Void, Void> {

	/**
	 * The same blocking dialog as load-more, closed by the reload's onFinish.
	 */
	@Override
	protected void onPreExecute() {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("请稍候...");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	@SuppressLint("ShowToast")
	@Override
	protected Void doInBackground(Void... params) {
		runOnUiThread(new Runnable() {

			public void run() {

				getActivity()
						.getSharedPreferences("UESRDATA",
								Context.MODE_PRIVATE);
				// Set again here so the request is for page 1, whatever current_page held.
				current_page=1;
				String URL = kApiURL + "/user/task";
				String pagestr = String.valueOf(current_page);
				RequestParams params = new RequestParams();
				params.put("type", "1");
				params.put("uid", uid);
				params.put("page", pagestr);
				params.put("token", token);
				params.put("appkey", "YOUR_APP_KEY");

				AsyncHttpClient client = new AsyncHttpClient();
				client.post(URL, params, new JsonHttpResponseHandler() {

				   public void onStart() {
							setProgressBarIndeterminateVisibility(true);// 开始加载
					
					}

					private void setProgressBarIndeterminateVisibility(boolean visible) {
					}

					public void onSuccess(JSONObject datas) {
						 if (getActivity() == null) return;
						 try {
							 
							    exhlist = datas.getJSONObject("data").getJSONArray("list");
						    	datas.getString("state");
						    	  Log.i("555555", "data="+datas);
						    	  int count = exhlist.length();
							      // A new list discards every appended page, so after a refresh
							      // only the first page's rows remain.
							      listItem = new ArrayList<HashMap<String, String>>();
							      for (int i = 0; i < count; i++) {
							    	  HashMap<String, String> map = new HashMap<String, String>();
							    	  JSONObject  fdata =(JSONObject)exhlist.get(i);
							    	  tasks_id = fdata.getString("tasks_id");
							    	  
							    	  String title = fdata.getString("title");
							    	  
							    	  String minbonus = fdata.getString("minamount");
							    	  String city = fdata.getString("cityname");
							    	  String endtime = fdata.getString("endymd");
							    	  fdata.getString("startymd");
							    	  String maxbonus = fdata.getString("maxamount");
							    	  String zhuangtai = fdata.getString("status");
							    	
							    	  map.put("ItemTitle", title);
								      map.put("Itemminbonus", minbonus);
								      map.put("Itemmaxbonus", maxbonus);
								      map.put("ItemId", tasks_id);
								      map.put("Itemcity", city);
								      
								      map.put("ItemendTime", endtime);
								      map.put("Itemzhuangtai", zhuangtai);
								      listItem.add(map);
								       
								      
							      }
							      // Unlike the first load, a refresh that returns rows hides the
							      // empty-list hint again.
							      tishi.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
							      listItemAdapter = new MissionAdapter(getActivity(), listItem);
							      listItemAdapter.notifyDataSetChanged();
							  	  // A new adapter over the fresh list replaces the old one, which
							  	  // shows the list from the top.
							  	  listview.setAdapter(listItemAdapter);
						 } catch (JSONException e1) {
						   
						   e1.printStackTrace();
						 }
					}

					@Override
					public void onFailure(Throwable e, String response) {
						// Refresh does not change current_page on failure, because it was already
						// set to 1.
						if (getActivity() == null) return;
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(getActivity(),
								"无法访问,请重试或检查网络", 1000).show();
					}

					public void onFinish() {

						// Closes the dialog opened in onPreExecute, after success or failure.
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
}
