/*
 * Shows the user's finance records in a pull-to-refresh list. A login token is read from shared
 * preferences; without it the user is sent to LoginActivity. With a token, accountinglist loads
 * page 1, and a "load more" footer appears when a page has at least 10 rows. Load more appends the
 * next page to listItem, and pull-to-refresh reloads page 1 into a fresh list. All three request
 * paths share current_page, listItem, exhlist, pDialog and the adapter, and each rebuilds the
 * adapter from listItem after a successful response.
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
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.adapter.AccountingAdapter;
import com.velnorio.fenxiangbang.base.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountingActivity extends Activity {
	PullToRefreshListView list;
	TextView tishi;
	/**
	 * Raw "list" array from the latest successful response; each request overwrites it.
	 */
	private JSONArray exhlist;
	/**
	 * Rows shown by the adapter, each a map with the keys Itemamount, Itemtitle, ItemTime and
	 * Itembalance. A page-1 load replaces it and load more appends to it.
	 */
	ArrayList<HashMap<String, String>> listItem;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.service.example");
	public SharedPreferences ud;
	AccountingAdapter listItemAdapter;
	private String token;
	/**
	 * Shared by both AsyncTasks: each creates a new dialog here, and the request's onFinish
	 * dismisses whichever one is current.
	 */
	private ProgressDialog pDialog;
	/**
	 * 1-based page number sent as "page". Load more increments it and refresh resets it to 1.
	 */
	private int current_page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accounting);
		list = (PullToRefreshListView) findViewById(R.id.list);
		tishi = (TextView) findViewById(R.id.tishi);
		ud = getSharedPreferences("UESRDATA", Activity.MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		// An empty string (the default when the key is absent) means not logged in. finish() does
		// not return from onCreate, so the refresh listener below is attached in both branches.
		if (token.toString().length()!=0) {
			accountinglist();
		} else {
			Toast.makeText(AccountingActivity.this, "请登录后提取现金!", Toast.LENGTH_LONG)
					.show();
			Intent autologinnext = new Intent(AccountingActivity.this,
					LoginActivity.class);
			startActivity(autologinnext);
			finish();
		}
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// 下拉刷新
				System.out.println("abc...");
				// Reset before the task runs so that a later load more continues from page 2.
				current_page = 1;
				new loadPullListView().execute();
				// The refresh header is cleared after a fixed 2000 ms, whether or not the request
				// has finished.
				list.postDelayed(new Runnable() {
					public void run() {
						list.onRefreshComplete();
					}
				}, 2000);
			}
		});
	}
	public void accountinglist() {
		final RequestParams params = new RequestParams();
		String pagestr = String.valueOf(current_page);
		params.put("page", pagestr);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		Log.i("00", "params=" + params);
		params.put("token", token);
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/finance/list", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject datas) {
						try {								
							// Any state other than 1 shows the server message and leaves the
							// current list untouched.
							if (datas.getInt("state") != 1) {
								Toast.makeText(AccountingActivity.this, datas.getString("msg"), Toast.LENGTH_LONG).show();
								return;
							}
							JSONObject	data = datas.getJSONObject("data");
								exhlist = data.getJSONArray("list");
								Log.i("555555", "datas=" + datas);
								int count = exhlist.length();
								String amount;
								String title;
								String time;
								String balance;
								// A new list replaces any earlier rows, so this path always shows
								// page 1 alone.
								listItem = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < count; i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject fdata = (JSONObject) exhlist.get(i);
									amount =  fdata.getString("amount");
									title = fdata.getString("title");
									// The server's "create_ymd" value is stored under the ItemTime
									// key the adapter reads.
									time = fdata.getString("create_ymd");

									balance = fdata.getString("balance");
									map.put("Itemamount", amount);
									map.put("Itemtitle", title);
									map.put("ItemTime", time);
									map.put("Itembalance", balance);
									listItem.add(map);
								}
								// An empty first page shows the hint view; only a refresh that
								// returns rows hides it again.
								if(count==0){
									tishi.setVisibility(View.VISIBLE);
								}
								listItemAdapter = new AccountingAdapter(AccountingActivity.this,
										listItem);
								/** 查看更多 */
								if (count >= 10 && list.getFooterViewsCount() < 1) {
									Button btnLoadMore = new Button(AccountingActivity.this);
									btnLoadMore.setText("查看更多");
									btnLoadMore.setTextSize(18);
									btnLoadMore.setTextColor(Color.parseColor("#666666"));
									btnLoadMore.setBackgroundColor(Color.parseColor("#ffffff"));
									btnLoadMore.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 100));
									list.addFooterView(btnLoadMore);
									btnLoadMore.setOnClickListener(new View.OnClickListener() {
										public void onClick(View arg0) {
											new loadMoreListView().execute();
										}
									});
								}
								// The footer is added before setAdapter, which older ListView
								// versions require for header and footer views.
								list.setAdapter(listItemAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(AccountingActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
						}
					}
					@SuppressLint("ShowToast")
					@Override
					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(AccountingActivity.this, "无法访问,请重试或检查网络",
								1000).show();
					}
				});
	}
	/**
	 * Back closes the screen; cash_ opens CashapplyActivity with request code 3.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_accounting:
			finish();
			break;
		case R.id.cash_:
			Intent cash = new Intent(AccountingActivity.this,
					CashapplyActivity.class);
			startActivityForResult(cash, 3);
			break;
		}
	}
	/**
	 * Shows a non-cancelable dialog, then fetches the next page and appends its rows to listItem.
	 * It relies on listItem already holding page 1, which is true whenever the footer button
	 * exists.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(AccountingActivity.this);
			pDialog.setMessage("加载中.请稍候...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@SuppressLint("ShowToast")
		protected Void doInBackground(Void... unused) {
			// The work is posted to the UI thread, and the HTTP call is itself asynchronous, so
			// doInBackground returns at once. The dialog is closed in the request's onFinish, not
			// in onPostExecute.
			runOnUiThread(new Runnable() {
				public void run() {
						// Incremented before sending, for example from 1 to 2; onFailure
						// decrements it again so a retry asks for the same page.
						current_page++;
						String pagestr = String.valueOf(current_page);
						String URL = kApiURL + "/finance/list";
						// Only page, token and appkey are sent here, without the service and
						// version fields used by accountinglist.
						RequestParams params = new RequestParams();
						params.put("page", pagestr);
						params.put("token",token);
						params.put("appkey", "YOUR_APP_KEY");
						AsyncHttpClient client = new AsyncHttpClient();
					client.post(URL, params, new JsonHttpResponseHandler() {	
						@Override
						public void onStart() {
							setProgressBarIndeterminateVisibility(true);
						}
						@Override
						public void onSuccess(JSONObject datas) {
							try {								
								if (datas.getInt("state") != 1) {
									Toast.makeText(AccountingActivity.this, datas.getString("msg"), Toast.LENGTH_LONG).show();
									return;
								}
								JSONObject	data = datas.getJSONObject("data");
									exhlist = data.getJSONArray("list");

									Log.i("555555", "datas=" + datas);
									int count = exhlist.length();
									String amount;
									String title;
									String time;
									String balance;
									for (int i = 0; i < count; i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject fdata = (JSONObject) exhlist.get(i);
										amount =  fdata.getString("amount");
										title = fdata.getString("title");
										time = fdata.getString("create_ymd");
										balance = fdata.getString("balance");
										map.put("Itemamount", amount);
										map.put("Itemtitle", title);
										map.put("ItemTime", time);
										map.put("Itembalance", balance);
										// Appends to the existing rows rather than replacing them.
										listItem.add(map);
									}
									listItemAdapter = new AccountingAdapter(AccountingActivity.this,
											listItem);

									// Keeps the first visible position so that resetting the
									// adapter does not jump the list back to the top.
									int currentPosition = list.getFirstVisiblePosition();
									if (current_page == 1) {
										listItemAdapter.notifyDataSetChanged();
									}
									list.setAdapter(listItemAdapter);
									list.setSelectionFromTop(currentPosition, 0);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(AccountingActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
							}
						}
						@Override
						public void onFailure(Throwable e, String response) {
							// Undoes the increment made before the request, so the page number
							// again matches the rows shown.
							current_page--;
							setProgressBarIndeterminateVisibility(false);
							Toast.makeText(AccountingActivity.this, "无法访问,请重试或检查网络",
									1000)
							.show();
						}
						@Override
						public void onFinish() {
							pDialog.dismiss();	
						}
					});
				}
			});
			return null;
		}

		protected void onPostExecute(Void unused) {
		}
	}
	/**
	 * Same flow as loadMoreListView, but it always requests page 1 and replaces listItem with the
	 * result.
	 */
	private class loadPullListView extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(AccountingActivity.this);
			pDialog.setMessage("请稍候...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@SuppressLint("ShowToast")
		protected Void doInBackground(Void... unused) {
			runOnUiThread(new Runnable() {
				public void run() {
					current_page = 1;
					String URL = kApiURL + "/finance/list";
					RequestParams params = new RequestParams();
					// The page is fixed at "1", matching the reset of current_page just above.
					params.put("page", "1");
					params.put("token", token);
					params.put("appkey", "YOUR_APP_KEY");
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(URL,params, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							setProgressBarIndeterminateVisibility(true);
						}
						@Override
						public void onSuccess(JSONObject datas) {
							try {								
								if (datas.getInt("state") != 1) {
									Toast.makeText(AccountingActivity.this, datas.getString("msg"), Toast.LENGTH_LONG).show();
									return;
								}
								JSONObject	data = datas.getJSONObject("data");
									exhlist = data.getJSONArray("list");
									Log.i("555555", "datas=" + datas);
									int count = exhlist.length();
									String amount;
									String title;
									String time;
									String balance;
									listItem = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < count; i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject fdata = (JSONObject) exhlist.get(i);
										amount =  fdata.getString("amount");
										title = fdata.getString("title");
										time = fdata.getString("create_ymd");
										balance = fdata.getString("balance");
										map.put("Itemamount", amount);
										map.put("Itemtitle", title);
										map.put("ItemTime", time);
										map.put("Itembalance", balance);
										listItem.add(map);
									}
									// The hint is hidden only when rows came back; an empty
									// refresh leaves its visibility unchanged.
									if (count > 0) {
										tishi.setVisibility(View.GONE);
									}
									listItemAdapter = new AccountingAdapter(AccountingActivity.this,
											listItem);

									listItemAdapter.notifyDataSetChanged();
									list.setAdapter(listItemAdapter);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(AccountingActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
							}
						}
						@Override
						public void onFailure(Throwable e, String response) {
							setProgressBarIndeterminateVisibility(false);
							Toast.makeText(AccountingActivity.this, "无法访问,请重试或检查网络",
									1000)
							.show();
						}
						@Override
						public void onFinish() {
							// Closes the dialog created in onPreExecute after either success or
							// failure.
							pDialog.dismiss();	
						}
					});
				}
			});
			return null;
		}

		protected void onPostExecute(Void unused) {
		}
	}
}
