/*
 * Shows the signed-in user's articles as a paged, pull-to-refresh list fetched by POST from the
 * /user/article endpoint. onCreateView reads the token and uid from the UESRDATA preferences and,
 * when a token exists, getNewslist loads the first page. A load-more footer, pull-to-refresh and a
 * result code of 111 from the share screen all fetch again. Every response is flattened into
 * listItem maps keyed ItemTitle, Itemviewnum, ItemId, ItemPic and ItemTime, then wrapped in a
 * fresh AdapterListUser. current_page, listItem, exhlist and pDialog are shared fields that every
 * request path reads and overwrites.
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
import com.velnorio.fenxiangbang.activity.ArticleshareActivity;
import com.velnorio.fenxiangbang.activity.R;
import com.velnorio.fenxiangbang.adapter.AdapterListUser;
import com.velnorio.fenxiangbang.base.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends Fragment
{
	public static int ISCODE=0;
	private View view;
	/**
	 * Bound to the looper of the thread that constructs the fragment; runOnUiThread queues work on
	 * it.
	 */
	final Handler mHandler = new Handler();
	private Thread mUiThread;
	private ProgressDialog pDialog;
	private String  uid,token;
	public SharedPreferences ud;
	/**
	 * Holds only the most recent JSON list received; each response overwrites it.
	 */
	private JSONArray exhlist;
	/**
	 * Backs the adapter: initial load and pull refresh replace it, load-more appends to it, and
	 * item clicks index into it by position.
	 */
	ArrayList<HashMap<String, String>> listItem;
	AdapterListUser listItemAdapter;
	private PullToRefreshListView list;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.sharehub.example");
	/**
	 * Page number for the next request: set to 1 by initial load, refresh and reload, raised by
	 * load-more and lowered again when a load-more request fails.
	 */
	private int current_page = 1;
	/**
	 * After a parse it holds the id of the last item in that response.
	 */
	String article_id;
	TextView tishi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.activity_share_fragment, null);
		tishi = (TextView) view.findViewById(R.id.tishi);

		//读取登录信息,已登录时加载文章
		ud = getActivity().getSharedPreferences("UESRDATA",Context.MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		// An empty token means no request is sent, only the toast, and the list never gets an
		// adapter.
		if (token.toString().length()!=0)
		{
			// The request completes asynchronously, so its callback can use list, which is
			// assigned further down before control returns to the main looper.
			getNewslist();
		}
		else
		{
			Toast.makeText(getActivity(),"请登录后查看文章",Toast.LENGTH_LONG).show();
		}

		//重置iscode
		SharedPreferences.Editor   editor   =   ud.edit();
		// Runs on every view creation, signed in or not; commit writes synchronously.
		editor.putString("kISCODE", "0");
		editor.commit();

		list = (PullToRefreshListView)view.findViewById(R.id.article_list);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The click position is used directly as an index into listItem.
				HashMap<String, String> cmap=listItem.get(position);
				String tid=cmap.get("ItemId");
				String ptitle=cmap.get("ItemTitle");
				Log.i("ptitle","ptitle="+ptitle);


				Intent it= new Intent(getActivity(),ArticleshareActivity.class);
				Bundle  bundle=new Bundle();
				// The article id travels under "touid" and its title under "touname";
				// onActivityResult looks only at resultCode, not at this request code 2.
				bundle.putString("touid", tid);
				bundle.putString("touname", ptitle);
				it.putExtras(bundle);
				startActivityForResult(it, 2);
			}
		});
		//set a listener to be invoked when the list should be refreshed.
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Do work to refresh the list here.
				System.out.println("abc...");
				current_page = 1;
				new loadPullListView().execute();
				// The refresh spinner is closed after a fixed 2000 ms, whether or not the request
				// has finished or failed.
				list.postDelayed(new Runnable(){
					public void run(){
						list.onRefreshComplete();
					}
				}, 2000);


			}
		});

		return view;
	}

	public void getNewslist(){
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		String URL = kApiURL+"/user/article";
		String pagestr = String.valueOf(current_page);

		params.put("uid", uid);
		params.put("page", pagestr);
		params.put("token", token);
		params.put("appkey","YOUR_APP_KEY");

		client.post(URL, params, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				// Calls the empty local method below, so it has no effect.
				setProgressBarIndeterminateVisibility(true);
				pDialog = new ProgressDialog(getActivity());
				// Set progressdialog message
				pDialog.setMessage("文章加载中.请稍候..");
				pDialog.setIndeterminate(true);
				// Not cancelable, so it stays up until onFinish dismisses it.
				pDialog.setCancelable(false);
				// Show progressdialog
				pDialog.show();
			}

			private void setProgressBarIndeterminateVisibility(boolean visible) {
			}

			@Override
			public void onSuccess(JSONObject datas) {
				// A detached fragment has no activity; returning early avoids building an adapter
				// or toast without a context.
				if (getActivity() == null) return;
				try
				{
					// A missing data object or list throws JSONException and goes to the catch.
					// Because state is read afterwards, a missing state also ends there even
					// though the list was parsed.
					exhlist = datas.getJSONObject("data").getJSONArray("list");

					String state=datas.getString("state");
					Log.i("555555","state="+state);

					int count = exhlist.length();
					Log.i("--------------", "datas=" + datas);

					// A new list, so the initial load shows only this page.
					listItem = new ArrayList<HashMap<String, String>>();
					for(int i=0;i<count;i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject fdata =(JSONObject)exhlist.get(i);
						article_id = fdata.getString("article_id");
						String name = fdata.getString("title");
						String view_num = fdata.getString("view_num");
						String picurl = fdata.getString("pic");
						String time = fdata.getString("addymd");
						map.put("ItemTitle", name);
						map.put("Itemviewnum", view_num);
						map.put("ItemId", article_id);
						map.put("ItemPic", picurl);
						map.put("ItemTime", time);
						listItem.add(map);
					}
					// The hint is only made visible here, never hidden; loadPullListView toggles
					// it both ways.
					if (count==0)
					{
						tishi.setVisibility(View.VISIBLE);
					}
					// 生成适配器的Item和动态数组对应的元素
					listItemAdapter = new AdapterListUser(getActivity(),
							listItem);

					// With 10 items the button is added and with 9 it is not; the footer-count
					// check keeps a reload from adding a second button.
					if (count>=10&&list.getFooterViewsCount() < 1)
					{
						Button btnLoadMore = new Button(getActivity());
						btnLoadMore.setText("查看更多");
						btnLoadMore.setTextSize(18);
						btnLoadMore.setTextColor(Color.parseColor("#666666"));
						btnLoadMore.setBackgroundColor(Color.parseColor("#ffffff"));
						btnLoadMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
						btnLoadMore.setPadding(0, 20, 0, 100);
						list.addFooterView(btnLoadMore);

						btnLoadMore.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {

								// Starting a new async task
								new loadMoreListView().execute();
							}
						});
					}
					//添加并且显示
					list.setAdapter(listItemAdapter);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// Shows the server's msg field as the error text.
					Toast.makeText(getActivity(), datas.optString("msg"), Toast.LENGTH_LONG).show();
				}

			}

			@SuppressLint("ShowToast")
			@Override
			public void onFailure(Throwable e, String response) {
				if (getActivity() == null) return;
				setProgressBarIndeterminateVisibility(false);
				Toast.makeText(getActivity(),"无法访问,请重试或检查网络", 1000).show();
			}

			@Override
			public void onFinish()
			{
				// Dismisses whatever dialog pDialog references at this moment, which is the one
				// created by the latest onStart or onPreExecute.
				pDialog.dismiss();
			}
		});
	}
	public final void runOnUiThread(Runnable action)
	{
		// Thread.currentThread() is never null and mUiThread is not assigned in this class, so
		// every call is posted to mHandler rather than run inline.
		if (Thread.currentThread() != mUiThread){
			mHandler.post(action);
		} else {
			action.run();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result code of 111 reloads the list from the first page, whatever the request code.
		if(resultCode==111){
			current_page = 1;
			getNewslist();
		}
	}
	/**
	 * Loads the next page. doInBackground only posts a runnable to the main thread, and the HTTP
	 * call is asynchronous, so the task returns at once. The dialog opened in onPreExecute is
	 * closed by the HTTP onFinish, not by onPostExecute.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void>
	{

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
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					SharedPreferences ud = getActivity().getSharedPreferences("UESRDATA",Context.MODE_PRIVATE);
					// Incremented before the request, so page 1 becomes a request for page 2; a
					// failure sets it back to 1, so the next click retries the same page.
					current_page += 1;
					String URL = kApiURL+"/user/article";
					String pagestr = String.valueOf(current_page);

					RequestParams params = new RequestParams();
					params.put("uid", uid);
					params.put("page", pagestr);
					params.put("token", token);
					params.put("appkey","YOUR_APP_KEY");

					AsyncHttpClient client = new AsyncHttpClient();
					client.post(URL, params, new JsonHttpResponseHandler(){

						@Override
						public void onStart() {
							setProgressBarIndeterminateVisibility(true);
						}

						private void setProgressBarIndeterminateVisibility(boolean visible) {
						}

						@Override
						public void onSuccess(JSONObject datas) {
							if (getActivity() == null) return;
							try
							{
								exhlist = datas.getJSONObject("data").getJSONArray("list");
								int count = exhlist.length();
								for(int i=0;i<count;i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject fdata =(JSONObject)exhlist.get(i);
									article_id = fdata.getString("article_id");
									String name = fdata.getString("title");
									String view_num = fdata.getString("view_num");
									String picurl = fdata.getString("pic");
									String time = fdata.getString("addymd");
									map.put("ItemTitle", name);
									map.put("Itemviewnum", view_num);
									map.put("ItemId", article_id);
									map.put("ItemPic", picurl);
									map.put("ItemTime", time);
									// Appended to the existing listItem, so the pages loaded so
									// far accumulate.
									listItem.add(map);
								}

								// 生成适配器的Item和动态数组对应的元素
								listItemAdapter = new AdapterListUser(getActivity(),
										listItem);
								//添加并且显示
								int currentPosition = list.getFirstVisiblePosition();
								if(current_page==1){
									listItemAdapter.notifyDataSetChanged();
								}
								// A new adapter scrolls the list back to the top, so the first
								// visible position captured above is restored with a top offset of
								// 0.
								list.setAdapter(listItemAdapter);
								list.setSelectionFromTop(currentPosition,0/*top*/);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable e, String response) {
							// Rolled back before the detached check, so the counter is corrected
							// even when the fragment is gone.
							current_page -= 1;
							if (getActivity() == null) return;
							setProgressBarIndeterminateVisibility(false);
							Toast.makeText(getActivity(),"无法访问,请重试或检查网络", 1000).show();
						}

						@Override
						public void onFinish(){
							// Closes the dialog that this task's onPreExecute stored in pDialog,
							// unless another request has replaced it since.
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
	 * Pull-to-refresh reload. It follows the same post-to-main-thread pattern as loadMoreListView
	 * but always fetches the first page and replaces listItem.
	 */
	private class loadPullListView extends AsyncTask<Void, Void, Void>
	{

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
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					SharedPreferences ud = getActivity().getSharedPreferences("UESRDATA",Context.MODE_PRIVATE);
					current_page = 1;
					String URL = kApiURL+"/user/article";

					RequestParams params = new RequestParams();
					params.put("uid", uid);
					// The literal "1" agrees with the current_page reset just above.
					params.put("page", "1");
					params.put("token", token);
					params.put("appkey","YOUR_APP_KEY");

					AsyncHttpClient client = new AsyncHttpClient();
					client.post(URL, params, new JsonHttpResponseHandler(){

						@Override
						public void onStart() {
							setProgressBarIndeterminateVisibility(true);
						}

						private void setProgressBarIndeterminateVisibility(boolean visible) {
						}

						@Override
						public void onSuccess(JSONObject datas) {
							if (getActivity() == null) return;
							try
							{
								exhlist = datas.getJSONObject("data").getJSONArray("list");
								int count = exhlist.length();
								Log.i("=============","datas="+datas);
								listItem = new ArrayList<HashMap<String, String>>();
								for(int i=0;i<count;i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject fdata =(JSONObject)exhlist.get(i);
									article_id = fdata.getString("article_id");
									String name = fdata.getString("title");
									String view_num = fdata.getString("view_num");
									String picurl = fdata.getString("pic");
									String time = fdata.getString("addymd");
									map.put("ItemTitle", name);
									map.put("Itemviewnum", view_num);
									map.put("ItemId", article_id);
									map.put("ItemPic", picurl);
									map.put("ItemTime", time);
									listItem.add(map);
								}
								// Unlike the initial load, this both shows and hides the
								// empty-list hint.
								tishi.setVisibility(count == 0 ? View.VISIBLE : View.GONE);

								// 生成适配器的Item和动态数组对应的元素
								listItemAdapter = new AdapterListUser(getActivity(),
										listItem);
								listItemAdapter.notifyDataSetChanged();
								//添加并且显示
								list.setAdapter(listItemAdapter);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable e, String response) {
							if (getActivity() == null) return;
							setProgressBarIndeterminateVisibility(false);
							Toast.makeText(getActivity(),"无法访问,请重试或检查网络", 1000).show();
						}

						@Override
						public void onFinish(){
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
