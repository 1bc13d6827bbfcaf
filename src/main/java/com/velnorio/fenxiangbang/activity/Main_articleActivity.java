/*
 * Shows the signed-in user's article list, fetched page by page from /user/article with uid, token
 * and page number. onCreate reads the token and uid saved under UESRDATA and loads page 1;
 * pull-to-refresh reloads page 1 and a 查看更多 footer appends the next page. All three loads share
 * current_page, listItem, listItemAdapter and pDialog: page-1 loads rebuild listItem, the footer
 * load appends to it, and each builds a new adapter from it. Tapping a row opens
 * ArticleshareActivity for a result, and some results reload page 1.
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
import com.velnorio.fenxiangbang.adapter.AdapterListUser;
import com.velnorio.fenxiangbang.base.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*****个人中心文章列表******/
public class Main_articleActivity extends Activity {
	/** 文章列表*/
	private PullToRefreshListView list;
	/**
	 * One dialog reference shared by every load; each load shows a new dialog here, and the
	 * request's onFinish dismisses whatever this field refers to when the response arrives.
	 */
	private ProgressDialog pDialog;
	final Handler mHandler = new Handler();
	private Thread mUiThread;
	public SharedPreferences ud;
	/**
	 * article_id is overwritten for each parsed row, so after a load it holds the last row's id;
	 * the per-row id that clicks use is kept in each map under ItemId.
	 */
	private String token,uid,article_id;
	private View view;
	/**
	 * Base address built by myApplication.kApiURL; every load appends /user/article to it.
	 */
	private String kApiURL=com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.service.example");
	/**
	 * Page number sent with the next request: set to 1 by the first load, refresh and reload,
	 * raised by 1 before each 查看更多 request and lowered again if that request fails.
	 */
	private int current_page = 1;
	private JSONArray exhlist;
	TextView tishi;
	AdapterListUser  listItemAdapter;
	/**
	 * Row data for AdapterListUser, one map per article with keys ItemTitle, Itemviewnum, ItemId,
	 * ItemPic and ItemTime; row clicks read it by list position.
	 */
	ArrayList<HashMap<String, String>> listItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_article);
		tishi = (TextView) findViewById(R.id.tishi);
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token=ud.getString("kUTOKEN_KEY","");
		uid = ud.getString("kUID_KEY", "");
		// With no saved token nothing is requested and only a toast is shown; the list listeners
		// below are still attached, and listItem stays null until a load succeeds.
		if(token.toString().length()!=0 ){
			getNewslist();
		}else{
			Toast.makeText(this, "请登录后查看文章", Toast.LENGTH_LONG).show();
		}
		list = (PullToRefreshListView) findViewById(R.id.article_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {	
                // The click position is used directly as an index into listItem; the id and title
                // go to ArticleshareActivity as touid and touname, and request code 2 routes its
                // result to onActivityResult.
                HashMap<String, String> cmap = listItem.get(position);  
                String tid = cmap.get("ItemId");
                String ptitle = cmap.get("ItemTitle");  
                Log.i("ptitle", "ptitle="+ptitle );
            	Intent it = new Intent(Main_articleActivity.this,
            			ArticleshareActivity.class);
    			Bundle bundle=new Bundle();
    			bundle.putString("touid", tid);
    			bundle.putString("touname",ptitle );
    			it.putExtras(bundle);
    			startActivityForResult(it, 2);
            }  
        });  
		/**下拉刷新**/ 
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				System.out.println("abc...");

				// The refresh spinner is closed after a fixed 2000 ms whether or not the request
				// has answered; loadPullListView replaces the list whenever its response arrives.
				current_page = 1;
				new loadPullListView().execute();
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
	 * Loads page current_page as a fresh list: the parsed rows replace listItem entirely and a new
	 * adapter is set, so pages appended earlier are dropped. The dialog shown in onStart is
	 * dismissed in onFinish, which runs after success and failure alike.
	 */
	public void getNewslist(){
		RequestParams params = new RequestParams();
        String pagestr = String.valueOf(current_page);
        params.put("uid", uid);
        params.put("page", pagestr);
        params.put("token", token);
        params.put("appkey", "YOUR_APP_KEY"); //应用key值
       
        AsyncHttpClient client = new AsyncHttpClient();
       client.post(  kApiURL+"/user/article", params, new JsonHttpResponseHandler() {
		   @Override
           public void onStart() {
               setProgressBarIndeterminateVisibility(true);
        	   pDialog = new ProgressDialog(Main_articleActivity.this);
               pDialog.setMessage("文章加载中.请稍候..");
               pDialog.setIndeterminate(true);
               pDialog.setCancelable(false);
              pDialog.show();
           }

           private void setProgressBarIndeterminateVisibility(boolean b) {}

           @SuppressLint("ShowToast") @Override
           public void onSuccess(JSONObject datas) {
        	   try {
					// A response missing data, data.list, state or any of the five per-row strings
					// throws JSONException, which abandons the whole page and shows the
					// network-error toast before setAdapter runs, so the adapter already on the
					// list stays.
					exhlist = datas.getJSONObject("data").getJSONArray("list");
					  String state = datas.getString("state");
						Log.i("555555", "state="+state);
                      int itemCount = exhlist.length();
                      Log.i("--------------", "datas="+datas);
                      listItem = new ArrayList<HashMap<String, String>>();

                        for (int i=0; i<itemCount; i++) {
                            HashMap <String, String> map = new HashMap <String, String>();

                            JSONObject fdata = (JSONObject) exhlist.get(i);
                            article_id = fdata.getString("article_id");
                            String name = fdata.getString("title");
                            String view_num = fdata.getString("view_num");
                            String picurl= fdata.getString("pic");
                            String time= fdata.getString("addymd");
                            map.put("ItemTitle", name);
                            map.put("Itemviewnum", view_num);
                            map.put("ItemId", article_id);
                            map.put("ItemPic", picurl);
                            map.put("ItemTime", time);
                            listItem.add(map);
                        }
                        // tishi is shown only when the page came back empty.
                        tishi.setVisibility(itemCount==0 ? View.VISIBLE : View.GONE);
                        listItemAdapter=new AdapterListUser(Main_articleActivity.this,listItem);
                        // 列表有10条以上 就添加加载更多按钮.
                        if( itemCount >= 10 && list.getFooterViewsCount() < 1){
                            // A page of 10 or more rows adds the 查看更多 footer, and the footer count
                            // check keeps later reloads from adding a second one. Example: a first
                            // page of 10 adds it, a first page of 6 does not.
                            addLoadMoreButton();
                        }
                        
                        // 显示列表
                        list.setAdapter(listItemAdapter);

					  
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Main_articleActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_SHORT).show();
				}
             
           }
           @Override
           @SuppressLint("ShowToast")
           public void onFailure(Throwable e, String response) {
               // 请求失败
          	    setProgressBarIndeterminateVisibility(false);
               Toast.makeText(Main_articleActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_SHORT).show();;
           }
          @Override
           public void onFinish() {
               // Completed the request (either success or failure)
       	   pDialog.dismiss();
           }
       });
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	       // Both child screens are started with request code 2, but only resultCode is checked:
	       // 111 or RESULT_CANCELED, which includes leaving the child with back, reloads page 1
	       // and replaces the list.
	       Log.i("999999",""+resultCode);
	       if(resultCode==111 ||resultCode == RESULT_CANCELED){
	    	   current_page = 1;
	    	   getNewslist();
	       }
	}
	/**
	 * Click handler for the header buttons; publishing without a token sends the user to
	 * LoginActivity and closes this screen.
	 */
	public void myclick(View v){
		switch(v.getId()){
		case R.id.back_main_article:
			this.finish();
			break;
		case R.id.publish_main_article:
			if(token.toString().length()!=0){
				Intent it = new Intent(Main_articleActivity.this,
						PublishActivity.class);
				startActivityForResult(it, 2);
			}else{
				Toast.makeText(this, "请登录后发表文章!", Toast.LENGTH_LONG).show();
				Intent it = new Intent(Main_articleActivity.this,
						LoginActivity.class);
				startActivity(it);
				this.finish();
			
			}
			break;
		}
	}
	  /**
	   * doInBackground only posts a Runnable to the UI thread, so the request is built and started
	   * on the main thread and the task ends at once; AsyncHttpClient delivers the response later,
	   * and onPostExecute does nothing.
	   */
	  private class loadMoreListView extends AsyncTask<Void, Void, Void> {

	        @Override
	        protected void onPreExecute() {
	        	pDialog = new ProgressDialog(Main_articleActivity.this);
	           pDialog.setMessage("请稍候...");
	           pDialog.setIndeterminate(true);
	           pDialog.setCancelable(false);
	           pDialog.show();
		      }

	        @SuppressLint("ShowToast")
			@Override
	        protected Void doInBackground(Void...unused) {
	        	runOnUiThread(new Runnable() {
	                public void run() {

	                	// Raised before the request and lowered again in onFailure, so a failed
	                	// load makes the next tap ask for the same page. Example: with page 1
	                	// shown a tap asks for 2; if that fails current_page returns to 1 and the
	                	// next tap asks for 2 again.
	                	++current_page;
	                	String URL =kApiURL+"/user/article";
	                	String pagestr = String.valueOf(current_page);
	                	RequestParams params = new RequestParams();
	            		 params.put("uid", uid);
	                     params.put("page", pagestr);
	                     params.put("token", token);
	                     params.put("appkey", "YOUR_APP_KEY"); //应用key值
	                    
	                    AsyncHttpClient client = new AsyncHttpClient();
	                   client.post(  URL, params, new JsonHttpResponseHandler() {
	            		   @Override
	                       public void onStart() {
	                           setProgressBarIndeterminateVisibility(true);                            
	                       }

	                       private void setProgressBarIndeterminateVisibility(boolean b) {}

						@Override
	                       public void onSuccess(JSONObject datas) {
	                    	   try {
	           					exhlist = datas.getJSONObject("data").getJSONArray("list");
	                                 int itemCount = exhlist.length();
	                                 // Rows go into a separate list first, so a parse error part
	                                 // way through leaves listItem as it was.
	                                 ArrayList<HashMap<String, String>> more = new ArrayList<HashMap<String, String>>();
	                         
	                                   for (int i=0; i<itemCount; i++) {
	                                       HashMap <String, String> map = new HashMap <String, String>();
	                                      

	                                       JSONObject fdata = (JSONObject) exhlist.get(i);
	                                       article_id = fdata.getString("article_id");
	                                       String name = fdata.getString("title");
	                                       String view_num = fdata.getString("view_num");
	                                       String picurl= fdata.getString("pic");
	                                       String time= fdata.getString("addymd");
	                                      
	                                       map.put("ItemTitle", name);
	                                       map.put("Itemviewnum", view_num);
	                                       map.put("ItemId", article_id);
	                                       map.put("ItemPic", picurl);
	                                       map.put("ItemTime", time);
	                                       more.add(map);
	                                   }
	                                   // Appending needs listItem to exist, which only a
	                                   // successful page-1 load creates.
	                                   listItem.addAll(more);
	                                   listItemAdapter = new AdapterListUser(Main_articleActivity.this, listItem);
	                                   // Setting new scroll position
	                                   int currentPosition = list.getFirstVisiblePosition();

	                                   if (current_page == 1) {
	                                     listItemAdapter.notifyDataSetChanged();
	                                   }
	                                   
	                                   // Show the list view
	                                   list.setAdapter(listItemAdapter);

	                                   // setAdapter moves the list back to the top, so the first
	                                   // visible position captured before it is restored here; a
	                                   // reader at row 8 stays at row 8 with the new rows below.
	                                   list.setSelectionFromTop(currentPosition, 0);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(Main_articleActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_SHORT).show();
							}
	                    	
	                   }

						@Override
	                       public void onFailure(Throwable e, String response) {
	                           // 请求失败
	                      	    setProgressBarIndeterminateVisibility(false);
	                      	    // Undoes the increment made before the request so the failed page
	                      	    // is requested again next time.
	                      	    --current_page;
	                           Toast.makeText(Main_articleActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_SHORT).show();;
	                       }

	                      @Override
	                       public void onFinish() {
	                           // Completed the request (either success or failure)
	                   	   pDialog.dismiss();
	                       }
	                   });

	                }
	            });
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void unused) {
	        }
	    }
	  /**
	   * Pull-to-refresh load: parses like getNewslist but always sends the literal page "1" and
	   * resets current_page first, so the next 查看更多 asks for page 2. As in loadMoreListView, its
	   * work runs on the UI thread and its dialog closes in the response's onFinish.
	   */
	  private class loadPullListView extends AsyncTask<Void, Void, Void> {

	        @Override
	        protected void onPreExecute() {
	        	pDialog = new ProgressDialog(Main_articleActivity.this);
	           pDialog.setMessage("请稍候...");
	           pDialog.setIndeterminate(true);
	           pDialog.setCancelable(false);
	           pDialog.show();
		      }

	        @SuppressLint("ShowToast")
			@Override
	        protected Void doInBackground(Void...unused) {
	        	runOnUiThread(new Runnable() {
	                public void run() {

	                	current_page =1;
	                    String URL =kApiURL+"/user/article";
	                	RequestParams params = new RequestParams();
		            	params.put("uid", uid);
		                params.put("page", "1");
		                params.put("token", token);
		                params.put("appkey", "YOUR_APP_KEY"); //应用key值
		               
		                
		               AsyncHttpClient client = new  AsyncHttpClient();
		               client.post(  URL, params, new JsonHttpResponseHandler() {
		        		   @Override
		                   public void onStart() {
		                       setProgressBarIndeterminateVisibility(true);                            
		                   }

		                   private void setProgressBarIndeterminateVisibility(boolean b) {}

		                   @Override
		                   public void onSuccess(JSONObject datas) {
		                	   try {
		    					exhlist = datas.getJSONObject("data").getJSONArray("list");
		                         int itemCount = exhlist.length();
		                         Log.i("=============", "datas="+datas);
		                         listItem = new ArrayList<HashMap<String, String>>();

		                           for (int i=0; i<itemCount; i++) {
		                               HashMap <String, String> map = new HashMap <String, String>();

		                               JSONObject fdata = (JSONObject) exhlist.get(i);
		                               article_id = fdata.getString("article_id");
		                               String name = fdata.getString("title");
		                               String view_num = fdata.getString("view_num");
		                               String picurl= fdata.getString("pic");
		                               String time= fdata.getString("addymd");
		                               map.put("ItemTitle", name);
		                               map.put("Itemviewnum", view_num);
		                               map.put("ItemId", article_id);
		                               map.put("ItemPic", picurl);
		                               map.put("ItemTime", time);
		                               listItem.add(map);
		                           }
		                           tishi.setVisibility(itemCount==0 ? View.VISIBLE : View.GONE);
		                           // The footer count check makes this safe to reach on every
		                           // refresh; a refresh returning fewer than 10 rows leaves an
		                           // existing footer in place.
		                           if (itemCount >= 10 && list.getFooterViewsCount() < 1) {
		                               addLoadMoreButton();
		                           }
		                           listItemAdapter = new AdapterListUser(Main_articleActivity.this, listItem);
		                           // 新数据更新
		                           listItemAdapter.notifyDataSetChanged();

		                           // 显示页面
		                           list.setAdapter(listItemAdapter);
		    					
		                   	} catch (JSONException e) {
		    					e.printStackTrace();
		    					Toast.makeText(Main_articleActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_SHORT).show();
		    				}
		                	
		                   }

						@Override
		                   public void onFailure(Throwable e, String response) {
		                       // 请求失败
		                  	    setProgressBarIndeterminateVisibility(false);
		                       Toast.makeText(Main_articleActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_SHORT).show();;
		                   }

		                  @Override
		                    public void onFinish() {
		                       // Completed the request (either success or failure)
		               	   pDialog.dismiss();
		                   }
		               });

	                }
	            });
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void unused) {
	        }
	    }

	/** Adds the 查看更多 footer that loads the next page. */
	private void addLoadMoreButton(){
		// Builds the footer in code: a full-width white button with 20 px top and 100 px bottom
		// padding, since setPadding takes pixels. Each tap runs a new loadMoreListView, whose
		// non-cancelable dialog stays up until the response's onFinish dismisses it.
		Button btnLoadMore = new Button(Main_articleActivity.this);
		btnLoadMore.setText("查看更多");
		btnLoadMore.setTextSize(18);
		btnLoadMore.setTextColor(Color.parseColor("#666666"));
		btnLoadMore.setBackgroundColor(Color.parseColor("#ffffff"));
		btnLoadMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		btnLoadMore.setPadding(0, 20, 0, 100);
		list.addFooterView(btnLoadMore);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				new loadMoreListView().execute();
			}
		});
	}
}
