/*
 * Shows the signed-in user's tasks from the /user/task endpoint in a pull-to-refresh list, and
 * opens a task's details when a row is tapped. onCreateView reads the token and uid from the
 * UESRDATA preferences. Only when a token is present does it call applymission for the first page.
 * Each response's data.list entries become string maps in listItem, which a new MissionAdapter
 * wraps. Pull-to-refresh reloads page 1, and a footer button fetches and appends further pages.
 * The three loaders share listItem, current_page and pDialog, and all their requests are started
 * on the UI thread through runOnUiThread.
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

public class Applymissionfragment extends Fragment{

	PullToRefreshListView applymission_list;
	String article_id;
	/**
	 * Overwritten for every parsed entry, so after a load it holds only the last row's id.
	 */
	String tasks_id;
	/**
	 * Rows in display order; the item-click handler indexes it by position, so it must match what
	 * the adapter shows.
	 */
	ArrayList<HashMap<String, String>> listItem;
	MissionAdapter listItemAdapter;
	/**
	 * The one-based page number sent as "page". Load-more increments it, its failure path rolls it
	 * back, and a refresh resets it to 1.
	 */
	private int current_page = 1;
	TextView tishi;
	private JSONArray exhlist;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.shareapp.example");
	public android.content.SharedPreferences ud ;
	/**
	 * Compared with the calling thread in runOnUiThread. Nothing in this class assigns it, so that
	 * check always posts through mHandler.
	 */
	private Thread mUiThread;
	private String token;
	private String uid;
	private View view;
	// 执行消息循环用的 Handler
	final Handler mHandler = new Handler();
	/**
	 * Shared by all three loaders. Each one replaces it before its request, and the request's
	 * onFinish dismisses whichever dialog is current at that moment.
	 */
	private ProgressDialog pDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root ignores the container's layout params, and the view is not
		// attached here.
		view=inflater.inflate(R.layout.activity_applymission_fragment, null);
		applymission_list=(PullToRefreshListView)view.findViewById(R.id.applymission_list);
		tishi=(TextView)view.findViewById(R.id.tishi);

     // A missing key yields an empty string, so an absent token skips the initial load.
     ud=getActivity().getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
	 token=ud.getString("kUTOKEN_KEY", "");
	 uid=ud.getString("kUID_KEY", "");
	 // Without a token only the toast appears. A pull-to-refresh still sends a request, carrying
	 // the empty token.
	 if (token.toString().length()==0) {
		 Toast.makeText(getActivity(),"请登录后查看文章", Toast.LENGTH_LONG).show();
	}else {
		applymission();
	}

		 // Sends the task id as "touid" and the title as "touname" to TaskdetailsActivity.
		 applymission_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			    {		
			    		// The click position is used directly as an index into listItem.
			    		HashMap<String, String> cmap=listItem.get(position);
	    				String tid=cmap.get("ItemId");
	    				String ptitle=cmap.get("ItemTitle");
					Log.i("ptitle", "ptitle="+ptitle);

			    		Intent it=new Intent(getActivity(),TaskdetailsActivity.class);
			    		Bundle bundle=new Bundle();
			    		bundle.putString("touid", tid);
			    		bundle.putString("touname", ptitle);
			    		it.putExtras(bundle);
			    		startActivity(it);
			    }	
			  });
		 
		    // The header is hidden after a fixed 2000 ms, whether or not the reload has answered
		    // by then.
		    applymission_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {		
					System.out.println("abc...");
					current_page=1; 
					new loadPullListView().execute();
					applymission_list.postDelayed(new Runnable()
			        {
			            public void run()
			            {	             
			            	applymission_list.onRefreshComplete();
			            }
			        }, 2000);					
				}
		    });
		 
		return view;
	}
	/**
	 * Requests page current_page with type "0", uid, token and appkey, then rebuilds the list from
	 * scratch. This load is the only one that can add the load-more footer.
	 */
	public void applymission() {	
		RequestParams params = new RequestParams();
		String pagestr=String.valueOf(current_page);
		params.put("type", "0");
		params.put("uid", uid);
		params.put("page", pagestr);
		params.put("token", token);
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
	client.post(kApiURL + "/user/task", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				setProgressBarIndeterminateVisibility(true);
				// The dialog cannot be cancelled, so the user waits until onFinish dismisses it.
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("任务加载中.请稍候..");
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				pDialog.show();
			}

			private void setProgressBarIndeterminateVisibility(boolean visible) {
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Stops here when the fragment has been detached, since there is no Activity to
				// build a Toast on.
				if (getActivity() == null) return;
				setProgressBarIndeterminateVisibility(false);
				Toast.makeText(getActivity(), "无法访问,请重试或检查网络", 1000)
						.show();
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the dialog is dismissed either way.
				pDialog.dismiss();
			}

			// 请求网络数据，并将数据保存在List中
			@Override
			public void onSuccess(JSONObject datas) {	
				if (getActivity() == null) return;
				try {
					// A missing "data" or "list" key throws JSONException, which the catch below
					// turns into a toast of the server's "msg".
					exhlist = datas.getJSONObject("data").getJSONArray("list");
					// The value is discarded; the call only makes a response without "state" fail
					// as a parse error.
					datas.getString("state");
					Log.i("555555", "data=" + datas);
						int count = exhlist.length();
						listItem = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < count; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							// Every element must be an object with all the read keys, including
							// the discarded "startymd". One bad entry aborts the whole page.
							JSONObject fdata = (JSONObject) exhlist.get(i);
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
						
						// The hint is only ever shown here, never hidden.
						if(count  ==0){
							tishi.setVisibility(View.VISIBLE);
						}
					System.out.println("my:"+listItem);
						listItemAdapter = new MissionAdapter(getActivity(),listItem);
						// For example, a page of 10 rows gets a "load more" button, while 9 rows
						// get none. The footer-count check keeps later loads from adding a second
						// button.
						if (count >= 10 && applymission_list.getFooterViewsCount() < 1) {
							   Button btnLoadMore = new Button(getActivity());
							   btnLoadMore.setText("查看更多");
							   btnLoadMore.setTextSize(18);
							   btnLoadMore.setTextColor(Color.parseColor("#666666"));
							   btnLoadMore.setBackgroundColor(Color.parseColor("#ffffff"));
							   // Full width and a fixed height of 100 pixels.
							   btnLoadMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 100));
							   applymission_list.addFooterView(btnLoadMore);
							    // 点击加载更多
							    btnLoadMore.setOnClickListener(new View.OnClickListener() {
							   		public void onClick(View v) {
							   			new loadMoreListView().execute();
							   		}
							   });
						}
						// The footer is added before setAdapter, an order that older ListView
						// versions require.
						applymission_list.setAdapter(listItemAdapter);
						
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), datas.optString("msg"), Toast.LENGTH_LONG).show();
				}
			}

		});
		
		
	}

	/**
	 * 通过 mHandler 执行，当前线程为 mUiThread 时直接执行
	 * 
	 */
	public final void runOnUiThread(Runnable action) {
		// On the UI thread the action runs at once; otherwise it is queued on mHandler's looper.
		if (Thread.currentThread() != mUiThread) {
			mHandler.post(action);
		} else {
			action.run();
		}
	}
	/**  
	 * @类功能说明  下拉刷新listview显示数据
	 */
	private class loadPullListView extends AsyncTask<Void, Void, Void> {
		/**
		 * Shows its own dialog before doInBackground. That dialog is replaced if another load
		 * starts first.
		 */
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
			// This only posts the request setup to the UI thread and returns at once. The dialog's
			// lifetime therefore follows the HTTP callbacks, not onPostExecute.
			runOnUiThread(new Runnable() {
				public void run() {
					// The returned preferences are discarded; uid and token come from the fields.
					getActivity().getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
					current_page=1; 
					String URL=kApiURL + "/user/task";
					String pagestr=String.valueOf(current_page);
					RequestParams params = new RequestParams();
					params.put("type", "0");
					params.put("uid", uid);
					params.put("page", pagestr);
					params.put("token", token);
					params.put("appkey", "YOUR_APP_KEY");
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(URL, params, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							setProgressBarIndeterminateVisibility(true);	
						}

						private void setProgressBarIndeterminateVisibility(boolean visible) {
						}

						@Override
						public void onFailure(Throwable error, String content) {						
							if (getActivity() == null) return;
							setProgressBarIndeterminateVisibility(false);
							Toast.makeText(getActivity(),"无法访问,请重试或检查网络", 1000).show();	
						}

						@Override
						public void onFinish() {
							// Dismisses the dialog that onPreExecute created.
							pDialog.dismiss();
						}

						// 请求网络数据，并将数据保存在List中
						@Override
						public void onSuccess(JSONObject datas) {	
							if (getActivity() == null) return;
							try {
								// Parses the same way as applymission, but never adds a footer and
								// shows no toast on a parse error.
								exhlist = datas.getJSONObject("data").getJSONArray("list");
								datas.getString("state");
								Log.i("555555", "data=" + datas);								
									int count = exhlist.length();	
									listItem = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < count; i++) {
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
										map.put("ItemTitle", title);
										map.put("Itemminbonus", minbonus);
										map.put("Itemmaxbonus", maxbonus);
										map.put("ItemId", tasks_id);
										map.put("Itemcity", city);
										map.put("ItemendTime", endtime);
										map.put("Itemzhuangtai", zhuangtai);
										listItem.add(map);
									}
								// The hint is toggled both ways: for example, 0 rows shows it and
								// 3 rows hides it.
								tishi.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
								listItemAdapter = new MissionAdapter(getActivity(),listItem);
								// Called on the fresh adapter before attaching it; setAdapter is
								// what actually redraws the list.
								listItemAdapter.notifyDataSetChanged();
								applymission_list.setAdapter(listItemAdapter);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
	   
			return null;
		}
	    protected void onPostExecute(Void result) {
	}
	}
	
	/**
	 * loadMore显示更多数据
	 * 
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {			   
		 /**
		  * Shows the dialog that this request's onFinish later dismisses.
		  */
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
				getActivity().getSharedPreferences("UESRDATA",Context.MODE_PRIVATE);
				// Incremented before the request, so the page sent is the next one: after a first
				// load at 1, this sends 2.
				current_page += 1;
				String URL=kApiURL + "/user/task";
				String pagestr=String.valueOf(current_page);
				RequestParams params = new RequestParams();
				params.put("type", "0");
				params.put("uid", uid);
				params.put("page", pagestr);
				params.put("token", token);
				params.put("appkey", "YOUR_APP_KEY");
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(URL, params, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						setProgressBarIndeterminateVisibility(true);
					
					}

					private void setProgressBarIndeterminateVisibility(boolean visible) {
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Rolled back before the detached check, so the next tap retries the same
						// page even if the fragment has left.
						current_page -= 1;
						if (getActivity() == null) return;
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(getActivity(), "无法访问,请重试或检查网络", 1000)
								.show();
											}

					@Override
					public void onFinish() {
						pDialog.dismiss();
					}

					// 请求网络数据，并将数据保存在List中
					@Override
					public void onSuccess(JSONObject datas) {	
						if (getActivity() == null) return;
						try {
							exhlist = datas.getJSONObject("data").getJSONArray("list");
							datas.getString("state");
							Log.i("555555", "data=" + datas);
								int count = exhlist.length();
								// Appends to the listItem built by an earlier load rather than
								// replacing it, so the earlier rows keep their positions.
								for (int i = 0; i < count; i++) {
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
									map.put("ItemTitle", title);
									map.put("Itemminbonus", minbonus);
									map.put("Itemmaxbonus", maxbonus);
									map.put("ItemId", tasks_id);
									map.put("Itemcity", city);
									map.put("ItemendTime", endtime);
									map.put("Itemzhuangtai", zhuangtai);
									listItem.add(map);
								}					
							    // A new adapter over the grown list replaces the old one.
							    listItemAdapter = new MissionAdapter(getActivity(),listItem);
								int currentPosition = applymission_list.getFirstVisiblePosition();//记住当前的位置，要不然点击更多后会回到第一条数据那里
								if (current_page == 1) {
									listItemAdapter.notifyDataSetChanged();
								}
								applymission_list.setAdapter(listItemAdapter);
								// setAdapter resets the scroll, so this puts the remembered row
								// back at the top. For example, if row 8 was first visible it is
								// first again, though any partial scroll offset is lost.
								applymission_list.setSelectionFromTop(currentPosition, 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				}
			});
			// Returns before the request completes; the results arrive later in the HTTP
			// callbacks.
			return null;
		}
	
		 protected void onPostExecute(Void result) {
		   }
	}

}
