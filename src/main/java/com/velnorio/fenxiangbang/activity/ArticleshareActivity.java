/*
 * Shows one article's share screen. It loads the article from the server, lists ten share targets
 * in a grid, and lets the user share, edit, preview or delete the article. onCreate builds the
 * grid and, only when a saved login token exists, calls articledetails. That response fills the
 * title, url, summary, image, pic-flag and content fields that every later action reads. A grid
 * tap records a numeric shareid, builds ShareSDK parameters for that target and starts the share.
 * Each success callback calls Share, which reports the share to the server with an MD5 hash.
 * myclick handles the header buttons, and deletearticle removes the article and finishes with
 * result code 111.
 */
package com.velnorio.fenxiangbang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.netease.microblog.NetEaseMicroBlog;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;
import cn.sharesdk.yixin.friends.Yixin;
import cn.sharesdk.yixin.moments.YixinMoments;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.MD5.MD5;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleshareActivity extends Activity{
	GridView gridview_articleshare;
	Button edit_articleshare;
	TextView article_title_articleshare;
	/**
	 * Base address that each request extends with a path such as /article/info, /article/del or
	 * /article/success.
	 */
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.shareapp.example");

	public SharedPreferences ud;
	private String token;
	private ProgressDialog pDialog;
	/**
	 * Platform handles stay null until the matching grid cell is tapped, which fetches them from
	 * ShareSDK.
	 */
	Platform douban,wangyi,weibo,tengxunweibo,weixinpengyou,qq,qzone,yixin,weixinfriend,renren;
	String weixinpengyouaccessToken,wangyiaccessToken,txaccessToken,renrenaccessToken,doubanaccessToken,yixinaccessToken,qzoneaccessToken
	,qqaccessToken,accessToken;
	/**
	 * These stay null until articledetails gets a state of 1 back, so edit and preview check ispic
	 * and bundle before using them.
	 */
	String url,title,zhaiyao,content,imageurl,id,ispic;
	/**
	 * Numeric code of the chosen target: 1 Moments, 8 WeChat friend, 2 Sina, 4 QQ, 3 QZone, 7
	 * Tencent, 6 Douban, 11 Yixin, 9 Renren, 10 SMS. Share sends it and mixes it into the hash, so
	 * each cell sets it before its share starts.
	 */
	String shareid;
	/**
	 * Created only when the article loads, and it carries content and url to PreviewActivity.
	 */
	Bundle bundle;
	 public PlatformActionListener paListener;
	private Context context;
	private OnekeyShare parent;

	private OnekeyShare pare;
	private LinearLayout lin_item;
	private ImageView fort_item;
	private View bgView;
	


	/**
	 * names and images are parallel: index i in both describes grid cell i. ItemClickListener
	 * chooses the platform by images[position], so reordering one array without the other would
	 * label a cell with one name and share to another platform.
	 */
	private String[] names = new String[] {"微信好友圈","微信好友","新浪微博", "QQ", "QQ空间", "腾讯微博","豆瓣","易信","人人网","短信"};  
	private int[] images = new int[] {R.drawable.logo_wechatmoments,	R.drawable.logo_wechat, R.drawable.logo_sinaweibo, 
			R.drawable.logo_qq, R.drawable.logo_qzone, R.drawable.logo_tencentweibo,R.drawable.logo_douban ,R.drawable.logo_yixin,R.drawable.logo_renren,R.drawable.logo_shortmessage};  

	  @Override
      protected void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              setContentView(R.layout.activity_articleshare);
              gridview_articleshare=(GridView) findViewById(R.id.gridview_articleshare);
              article_title_articleshare=(TextView)findViewById(R.id.article_title_articleshare);
              gridview_articleshare.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
              ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();  
              // The bound of 10 must equal the length of both arrays, or images[i] and names[i]
              // will throw.
              for(int i=0;i<10;i++)  
              {  
                  HashMap<String, Object> map = new HashMap<String, Object>();  
                  map.put("itemImage", images[i]);  
                  map.put("itemText", names[i]);  
                  lstImageItem.add(map);  
              }  
              // SimpleAdapter binds the map key "itemImage" to logo_item and "itemText" to
              // name_item in grid_item for every row.
              SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.grid_item, new String[] {"itemImage","itemText"}, new int[] {R.id.logo_item,R.id.name_item});
              //添加Item到网格中  
              gridview_articleshare.setAdapter(saImageItems);  
              gridview_articleshare.setOnItemClickListener(new ItemClickListener());  

              
              // ShareSDK must be initialised here, before any ShareSDK.getPlatform call made later
              // by the grid listener.
              ShareSDK.initSDK(this);
              context = this;
      		// The caller must pass the article id as the "touid" extra; with no extras at all,
      		// getExtras() returns null and this line throws.
      		id = getIntent().getExtras().getString("touid"); // 把当前文章的id值取出
      		Log.i("wenzhang", "id="+id);
    		// Reads the login token under "kUTOKEN_KEY"; when it is absent the default is an empty
    		// string, not null.
    		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
    		token =ud.getString("kUTOKEN_KEY","");
    		// An empty token means not logged in: LoginActivity opens and no article is loaded, so
    		// this screen's fields stay null.
    		if(token.toString().length()!=0){
    			articledetails();
    		}else{
    			Toast.makeText(this, "请登录后查看文章详情!", Toast.LENGTH_LONG).show();
    	        Intent loginIntent = new Intent(ArticleshareActivity.this,LoginActivity.class);
    	        startActivity(loginIntent);
    		}

              
      }
	  
	  

	  /**
	   * Posts the token and article id to /article/info and copies the returned fields into this
	   * activity. A progress dialog blocks the screen from onStart until onFinish.
	   */
	  public void articledetails() {
			RequestParams params = new RequestParams();			
			params.put("token", token);
			params.put("id", id);
			// service, nowversion, phone_version and appkey are fixed values sent with every
			// request in this class.
			params.put("service", "1"); 
			params.put("nowversion", "1");
			params.put("phone_version", "1");
			params.put("appkey", "YOUR_APP_KEY");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(kApiURL + "/article/info", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							// Runs before the request is sent; the dialog cannot be cancelled, so
							// it blocks input until onFinish dismisses it.
							setProgressBarIndeterminateVisibility(true);
							pDialog = new ProgressDialog(ArticleshareActivity.this);
							pDialog.setMessage("加载中.请稍候..");
							pDialog.setIndeterminate(true);
							pDialog.setCancelable(false);
							pDialog.show();
						}

						@Override
						public void onSuccess(JSONObject datas) {
							Log.i("2222222", "datas" + datas);
							try {
								Log.i("9999", "datas" + datas);
								// A state of 1 means success; any other value means the server's
								// msg is shown instead.
								int status = datas.getInt("state");
								Log.i("6666", "status=" + status);
								if (status == 1) {
									// Each field comes from data.info. A missing key throws
									// JSONException, which the catch below only logs, so the
									// fields read before the missing key stay set and the later
									// ones stay unset.
									title = datas.getJSONObject("data").getJSONObject("info").getString("title");
									article_title_articleshare.setText(title);
									url = datas.getJSONObject("data").getJSONObject("info").getString("url");
									Log.i("url","url"+url);
									zhaiyao = datas.getJSONObject("data").getJSONObject("info").getString("description");
									imageurl = datas.getJSONObject("data").getJSONObject("info").getString("pic");
									ispic = datas.getJSONObject("data").getJSONObject("info").getString("ispic");
									content = datas.getJSONObject("data").getJSONObject("info").getString("content");
									// A new bundle is built on every successful load, so preview
									// always gets the latest content and url.
									bundle = new Bundle();  
						            bundle.putString("content", content); 
									bundle.putString("url", url); 
						            

								} else {
									// On a failed state the server's msg is shown to the user, and
									// the article fields keep whatever they held before.
									String msg = datas.getString("msg");
									Toast.makeText(ArticleshareActivity.this, msg, Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable e, String response) {
							// A network or parse failure shows a generic connection message; the
							// dialog is still dismissed in onFinish.
							setProgressBarIndeterminateVisibility(false);
							Toast.makeText(ArticleshareActivity.this, "连接失败，请检查网络或重试",
									1000).show();
						}

						@Override
						public void onFinish() {
							// Runs after either onSuccess or onFailure, so this is the one place
							// that closes the dialog.
							setProgressBarIndeterminateVisibility(false);
							pDialog.dismiss();
						}
					});

		}
	  
	  
	  
		/**
		 * Sends header button clicks by view id: back closes, edit opens an editor chosen by the
		 * pic flag, preview opens the article URL, and delete calls deletearticle at once.
		 */
		public void myclick(View v) {
			switch (v.getId()) {
			case R.id.back_articleshare:
				finish();
				break;
			case R.id.edit_articleshare:
				Log.i("7777", "ispic"+ispic);
				// ispic is null until the article has loaded, so edit does nothing before then.
				if (ispic == null) return;
				// Integer.valueOf throws NumberFormatException if the server sends a value for
				// ispic that is not numeric.
				int picFlag=Integer.valueOf(ispic); 
				// A flag of 0 opens TexteditActivity with id, summary, title and content. A flag
				// of 1 opens AlterarticleActivity with only the id. Any other value does nothing.
				if(picFlag==0){
	                Intent itt= new Intent(ArticleshareActivity.this,TexteditActivity.class);
	                Bundle bundle = new Bundle();  
	                bundle.putString("touid", id);
	                bundle.putString("digest",zhaiyao );
	                bundle.putString("title", title);
	                bundle.putString("content", content); 
	                itt.putExtras(bundle);
	                startActivity(itt);
					// This screen closes after opening the editor, so going back from the editor
					// does not return here.
					finish();
					break;
				} else if(picFlag==1){
	                Intent itt= new Intent(ArticleshareActivity.this,AlterarticleActivity.class);
	                Bundle bundle = new Bundle();  
	                bundle.putString("touid", id);
	                itt.putExtras(bundle);
	                startActivity(itt);
					finish();
				}
				break;
			case R.id.preview_articleshare:
				  // bundle exists only after a successful load, so preview is ignored until then.
				  if (bundle == null) return;
				  Intent it = new Intent(ArticleshareActivity.this,PreviewActivity.class);//跳转到对应的Activity 
	              bundle.putString("url", url); 
				  it.putExtras(bundle);
				  startActivity(it);
			 	break;
			// Deletes at once; no confirmation is asked first.
			case R.id.delete_articleshare:
				deletearticle();
				break;
			}
				
			

		}
		//删除当前文章
		public void deletearticle() {
			// Posts the token and article id to /article/del. On state 1 it returns result code
			// 111 and finishes.
			RequestParams params = new RequestParams();			
			params.put("token", token);
			params.put("id", id);
			params.put("service", "1"); 
			params.put("nowversion", "1");
			params.put("phone_version", "1");
			params.put("appkey", "YOUR_APP_KEY");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(kApiURL + "/article/del", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							setProgressBarIndeterminateVisibility(true);
							// The dialog made here replaces any earlier pDialog; onFinish
							// dismisses the one from this request.
							pDialog = new ProgressDialog(ArticleshareActivity.this);
							pDialog.setMessage("删除中.请稍候..");
							pDialog.setIndeterminate(true);
							pDialog.setCancelable(false);
							pDialog.show();
						}

						@Override
						public void onSuccess(JSONObject datas) {
							Log.i("2222222", "datas" + datas);
							try {
								Log.i("9999", "datas" + datas);
								int status = datas.getInt("state");
								Log.i("6666", "status=" + status);
								if (status == 1) {
									Toast.makeText(ArticleshareActivity.this, "删除文章成功", Toast.LENGTH_LONG).show();
									// The result intent targets MainActivity, but a caller reading
									// the result needs only the code 111 to know the article was
									// deleted.
									Intent _intent=new Intent(ArticleshareActivity.this, MainActivity.class);
						            setResult(111,_intent);
						            // finish() runs inside onSuccess, and onFinish still fires
						            // afterwards to dismiss the dialog.
						            finish();  
						           

								} else {
									// A failed state leaves the screen open and shows the server's
									// reason.
									String msg = datas.getString("msg");
									Toast.makeText(ArticleshareActivity.this, msg, Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable e, String response) {
							setProgressBarIndeterminateVisibility(false);
							Toast.makeText(ArticleshareActivity.this, "连接失败，请检查网络或重试",
									1000).show();
						}

						@Override
						public void onFinish() {
							setProgressBarIndeterminateVisibility(false);
							// Dismisses the dialog created in this request's onStart.
							pDialog.dismiss();
						}
					});


		}

		
		//分享成功回调接口
		@SuppressLint("SimpleDateFormat")
		public void Share() {
			  // Secret joined into the hash; the server must use the same key to check the
			  // request.
			  String key="YOUR_SHARE_HASH_KEY";
			  RequestParams params = new RequestParams();		
			  DateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");  
			  Date date1 = new Date(System.currentTimeMillis());  
				try {
					// date2 is 08:00 at +0800 on the epoch day, which is epoch 0, so the
					// difference below is just the current time in milliseconds.
					Date date2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ssZ").parse("1970/01/01 08:00:00+0800");
					// Takes the absolute difference as a decimal string; for example, a current
					// time of 5000 ms gives re_str "5000".
					String re_str =  Long.toString(date1.getTime()-date2.getTime()>0?(date1.getTime()-date2.getTime()):(date2.getTime()-date1.getTime()));
					Log.i("------------","re_str"+re_str);
					// The hash is MD5 over id, shareid, time, key and token, in that order. The
					// server must join them in the same order, so reordering any part breaks the
					// check.
					String hash=MD5.getMD5Str(id+shareid+re_str+key+token);
					params.put("hash", hash);
					String md5=MD5.getMD5Str(url);
					Log.i("md5","md5="+md5);
					// The time sent must be the same string that went into the hash.
					params.put("time", re_str);
				} catch (ParseException e2) {
					e2.printStackTrace();
				}
			  params.put("shareid", shareid);
				params.put("token", token);
				params.put("id", id);
				params.put("service", "1"); 
				params.put("nowversion", "1");
				params.put("phone_version", "1");
				params.put("appkey", "YOUR_APP_KEY");
				AsyncHttpClient client = new AsyncHttpClient();
				// Reports a completed share; no dialog is shown, and the returned state is only
				// logged.
				client.post(kApiURL + "/article/success", params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(JSONObject datas) {
								Log.i("2222222", "datas" + datas);
								try {
									Log.i("9999", "datas" + datas);
									int status = datas.getInt("state");
									Log.i("6666", "status=" + status);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable e, String response) {
								// A failed report only shows a toast; the share on the platform
								// itself has already happened.
								setProgressBarIndeterminateVisibility(false);
								Toast.makeText(ArticleshareActivity.this, "连接失败，请检查网络或重试",
										1000).show();
							}
						});

			}
	
	/**
	 * Handles a tap on a grid cell. It sets shareid, builds the parameters for that platform,
	 * registers a listener and starts the share. Completion callbacks then call Share.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {  
		   private static final int SHARE_WEBPAGE = 0;
		private OnekeyShare pare;

		
		@Override  
	    public void onItemClick(AdapterView<?> parent1,//The AdapterView where the click happened  
	                View view,//The view within the AdapterView that was clicked  
	                int position,//The position of the view in the adapter  
	                long rowid//The row id of the item that was clicked  
	    		        ) {  
			HashMap<String, Object> item=(HashMap<String, Object>) parent1.getItemAtPosition(position);
            // Switches on the drawable id of the tapped cell, not the position, so a case matches
            // whichever cell shows that icon.
            switch (images[position])  
            {  

            case R.drawable.logo_wechatmoments:
            	Toast.makeText(ArticleshareActivity.this, "正在启动微信中...", Toast.LENGTH_LONG).show();
            	// shareid must be set before share() starts, because Share reads it later from the
            	// completion callback.
            	shareid="1";

			        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();  
			        // Sends the article as a webpage card: title, summary, thumbnail and link.
			        sp.setShareType(Platform.SHARE_WEBPAGE);
			        sp.setTitle(title);
			        sp.setText(zhaiyao);
			        sp.setImageUrl(imageurl);
			        sp.setUrl(url);
			        Log.i("ysnaho", "sp="+sp);
			        weixinpengyou = ShareSDK.getPlatform(context, WechatMoments.NAME); 
			        // Each callback posts its work through runOnUiThread, so the toast and the
			        // Share call run on the UI thread whatever thread ShareSDK reports from.
			        weixinpengyou.setPlatformActionListener(new PlatformActionListener() {
						// Any error is reported as a missing or outdated WeChat client.
						public void onError(Platform platform, int action, Throwable throwable) {
							  
	            			 runOnUiThread(new Runnable() { public void run() {
				                Toast.makeText(getApplicationContext(),"请安装微信客户端或者更新至最新版本.", Toast.LENGTH_LONG).show();   	                
	            			 }});
				                
						}
						
						// Only a completed share is reported to the server through Share; a cancel
						// or error reports nothing.
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> res) {
							runOnUiThread(new Runnable() { public void run() {
							Share();
							Toast.makeText(ArticleshareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
							}});

						}
						
						public void onCancel(Platform platform, int action) {
							runOnUiThread(new Runnable() { public void run() {
							Toast.makeText(ArticleshareActivity.this, "分享取消", Toast.LENGTH_LONG).show();
							}});


						}
					});
		        	weixinpengyou.share(sp);
		        	
        	 	break;
            	
            case R.drawable.logo_wechat: 
            	Toast.makeText(ArticleshareActivity.this, "正在启动微信中...", Toast.LENGTH_LONG).show();
            	shareid="8";

			        // The friend chat uses the Wechat platform, and the parameters are built
			        // through the WechatHelper.ShareParams type.
			        weixinfriend = ShareSDK.getPlatform(context, Wechat.NAME);  
		          
			      WechatHelper.ShareParams share = new WechatFavorite.ShareParams();  
			        share.setShareType(Platform.SHARE_WEBPAGE);  
			        share.setTitle(title);
			        share.setText(zhaiyao);
			        share.setImageUrl(imageurl);
			        share.setUrl(url);
			        Log.i("ysnaho", "sp="+share);
			        // Same callback pattern as Moments: errors point the user to the WeChat
			        // client, and completion calls Share.
			        weixinfriend.setPlatformActionListener(new PlatformActionListener() {					
						public void onError(Platform platform, int action, Throwable throwable) {
							 runOnUiThread(new Runnable() { public void run() {
				                Toast.makeText(getApplicationContext(),"请安装微信客户端或者更新至最新版本.", Toast.LENGTH_LONG).show(); 
							 }});
						}
						
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> res) {
							  runOnUiThread(new Runnable() { public void run() {
							  System.out.println("微信测试分享成功回调");
							  Share();
					          Toast.makeText(ArticleshareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
							  }});

						}
						
						public void onCancel(Platform platform, int action) {
							 runOnUiThread(new Runnable() { public void run() {
							 Log.i("11111", "微信好友分享失败");
							 Toast.makeText(ArticleshareActivity.this, "分享取消", Toast.LENGTH_LONG).show();
							 }});
						}
					});
			        weixinfriend.share(share);
        	 	break;
                  
            case R.drawable.logo_sinaweibo:
            	// This target shows a blocking "sharing" dialog, so each of the three callbacks
            	// must dismiss it.
            	setProgressBarIndeterminateVisibility(true);
    			pDialog = new ProgressDialog(ArticleshareActivity.this);
    			pDialog.setMessage("分享中....");
    			pDialog.setIndeterminate(true);
    			pDialog.setCancelable(false);
    			pDialog.show();
            	shareid = "2";
                SinaWeibo.ShareParams sp1 = new SinaWeibo.ShareParams();  
                weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);  
                // Sina gets the title and link joined into the text, with no separate url field;
                // for example, title "A" and url "u" give "A,u".
                sp1.setText(title+","+url);
                sp1.setImageUrl(imageurl); 
                  
                // Every callback hides the progress indicator and dismisses the dialog before
                // showing its toast.
                weibo.setPlatformActionListener(new PlatformActionListener() {
					
					public void onError(Platform platform, int action, Throwable throwable) {
						runOnUiThread(new Runnable() { public void run() {
						setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();
						Toast.makeText(ArticleshareActivity.this,"操作失败", Toast.LENGTH_LONG).show();
						}});
					}
					
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> res) {
						 runOnUiThread(new Runnable() { public void run() {
						 setProgressBarIndeterminateVisibility(false);
							pDialog.dismiss();
					          Share();
							  Log.i("weibo", "weibo分享成功");
					          Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
						 }});
					}
					
					public void onCancel(Platform platform, int action) {
						runOnUiThread(new Runnable() { public void run() {
						setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();
						Toast.makeText(ArticleshareActivity.this, "取消分享", Toast.LENGTH_LONG).show();
						}});

					}
				});

                weibo.share(sp1);  
                break;
           
            case R.drawable.logo_yixin :  
            	Toast.makeText(ArticleshareActivity.this, "启动易信中...", Toast.LENGTH_LONG).show();
            	shareid="11";

			    // The platform is fetched by YixinMoments.NAME but filled with Yixin.ShareParams,
			    // and the link goes through setTitleUrl.
			    yixin = ShareSDK.getPlatform(context, YixinMoments.NAME);  
			    Yixin.ShareParams shr =  new Yixin.ShareParams();
			    shr.setShareType(Platform.SHARE_WEBPAGE); 
		        shr.setTitleUrl(url);
		        shr.setImageUrl(imageurl); 
		        shr.setTitle(title);
		        shr.setText(zhaiyao);
		        // Errors point the user to the Yixin client, and completion reports the share
		        // through Share.
		        yixin.setPlatformActionListener(new PlatformActionListener() {
					
						public void onError(Platform platform, int action, Throwable throwable) {
							runOnUiThread(new Runnable() { public void run() {
							Toast.makeText(ArticleshareActivity.this.getApplicationContext(),"请安装易信客户端或者更新至最新版本.", Toast.LENGTH_LONG).show();   	                
							}});
						}
					
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> res) {
							runOnUiThread(new Runnable() { public void run() {
							Share();
			                Log.i("weibo", "易信分享成功");
				            Toast.makeText(ArticleshareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
							}});
						}
					
						public void onCancel(Platform platform, int action) {
							 runOnUiThread(new Runnable() { public void run() {
							 Toast.makeText(ArticleshareActivity.this, "取消分享", Toast.LENGTH_LONG).show();
							 }});
						}
					});
		        yixin.share(shr);
		        break;
			        
            case R.drawable.logo_qq :  
            	Toast.makeText(ArticleshareActivity.this, "正在启动QQ...", Toast.LENGTH_LONG).show();
			    // Sets the shareid for QQ before sharing.
			    shareid = "4";
                // QQ takes the link as the title URL, along with the summary, the thumbnail and
                // the site label below.
                qq = ShareSDK.getPlatform(context, QQ.NAME);  
                QQ.ShareParams sha = new QQ.ShareParams();  
                sha.setTitle(title);
                sha.setTitleUrl(url); 
                sha.setImageUrl(imageurl);
                sha.setText(zhaiyao); 
                sha.setSite("分享助手");    
                // No dialog is shown for QQ, so the callbacks only show toasts; completion also
                // calls Share.
                qq.setPlatformActionListener(new PlatformActionListener() {
					
	                	public void onError(Platform platform, int action, Throwable throwable) {
	                		  runOnUiThread(new Runnable() { public void run() {
	  					       Toast.makeText(ArticleshareActivity.this, "操作失败", Toast.LENGTH_LONG).show();
	                		  }});
	                		
					  	        
					}
					
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> res) {
						runOnUiThread(new Runnable() { public void run() {
						Share();
						Log.i("weibo", "QQ分享成功");
						Toast.makeText(ArticleshareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
						}});
					}
					
					public void onCancel(Platform platform, int action) {
						runOnUiThread(new Runnable() { public void run() {
						Toast.makeText(ArticleshareActivity.this, "取消分享", Toast.LENGTH_LONG).show();
						}});
					}
				}); 
                qq.share(sha); 
    			break;
            case R.drawable.logo_qzone:
            	Toast.makeText(ArticleshareActivity.this, "正在启动QQ空间...", Toast.LENGTH_LONG).show();
			    // Sets the shareid for QZone before sharing.
			    shareid = "3";
                // QZone gets the link both as the title hyperlink and as url.
                QZone.ShareParams sh2 = new QZone.ShareParams();    
	            sh2.setTitle(title);   
	            sh2.setTitleUrl(url); // 标题的超链接   
	            sh2.setImageUrl(imageurl);  
	            sh2.setText(zhaiyao);     
	            sh2.setUrl(url);     
	            sh2.setSite("分享助手");    
	            Log.i("88878878", "sh="+sh2);    
	            qzone = ShareSDK.getPlatform(context, QZone.NAME);      
	            
	            // Same callback pattern as QQ: completion reports the share, while error and
	            // cancel only show a toast.
	            qzone.setPlatformActionListener(new PlatformActionListener() {
											
						public void onError(Platform platform, int action, Throwable throwable) {
													runOnUiThread(new Runnable() { public void run() {
							  	        Toast.makeText(ArticleshareActivity.this, 
							  	                "操作失败", Toast.LENGTH_LONG).show();
													}});
						}
											
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> res) {
							  runOnUiThread(new Runnable() { public void run() {

							  Share();
							  Log.i("weibo", "Qzone分享成功");
		  					  Toast.makeText(ArticleshareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
							  }});

						}
						
						public void onCancel(Platform platform, int action) {
							runOnUiThread(new Runnable() { public void run() {
							Toast.makeText(ArticleshareActivity.this, "取消分享", Toast.LENGTH_LONG).show();
							}});
						}
					}); 
				qzone.share(sh2);          	
            	break;

            case R.drawable.logo_renren:
            	// Renren shows the same blocking dialog as Sina, so every callback below must
            	// dismiss it.
            	setProgressBarIndeterminateVisibility(true);
    			pDialog = new ProgressDialog(ArticleshareActivity.this);
    			pDialog.setMessage("分享中....");
    			pDialog.setIndeterminate(true);
    			pDialog.setCancelable(false);
    			pDialog.show();
            	shareid = "9";
                Renren.ShareParams she = new Renren.ShareParams();    
                she.setTitleUrl(url);  
                she.setImageUrl(imageurl);
                she.setTitle(title);
                // This second setTitle replaces the first, so the posted title is the article
                // title, a comma and the url.
                she.setTitle(title+","+url);
                Log.i("11111", "sh"+she);
                she.setSite("分享助手");    
                renren = ShareSDK.getPlatform(context, Renren.NAME);     
                // Each callback dismisses the dialog, and completion also calls Share.
                renren.setPlatformActionListener(new PlatformActionListener() {
					
					public void onError(Platform platform, int action, Throwable throwable) {
						runOnUiThread(new Runnable() { public void run() {
						setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();
						Toast.makeText(ArticleshareActivity.this,"操作失败", Toast.LENGTH_LONG).show();
						}});
					}
					
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> res) {
						runOnUiThread(new Runnable() { public void run() {
						setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();
							  Share();
							  Log.i("weibo", "人人分享成功");
		  					  Toast.makeText(ArticleshareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
						}});
					}
					
					public void onCancel(Platform platform, int action) {
						runOnUiThread(new Runnable() { public void run() {
						setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();
						Toast.makeText(ArticleshareActivity.this, "取消分享", Toast.LENGTH_LONG).show();
						}});
						 
					}
				});
                renren.share(she); 
				
				break;

            case R.drawable.logo_douban:
            	// Douban also shows a blocking dialog that each callback dismisses.
            	setProgressBarIndeterminateVisibility(true);
    			pDialog = new ProgressDialog(ArticleshareActivity.this);
    			pDialog.setMessage("分享中....");
    			pDialog.setIndeterminate(true);
    			pDialog.setCancelable(false);
    			pDialog.show();
            	shareid = "6";
                Douban.ShareParams shp = new Douban.ShareParams();  
                shp.setTitleUrl(url); // 标题的超链接  
                shp.setImageUrl(imageurl);
                // Douban's title also carries the link after a comma, and the summary goes in as
                // text.
                shp.setTitle(title+","+url);
                shp.setText(zhaiyao);
                Log.i("11111", "sh"+shp);
                douban = ShareSDK.getPlatform(context, Douban.NAME);      
                shp.setSite("分享助手");
                // Completion reports the share through Share after dismissing the dialog.
                douban.setPlatformActionListener(new PlatformActionListener() {
					
					public void onError(Platform platform, int action, Throwable throwable) {
						runOnUiThread(new Runnable() { public void run() {
						setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();
						Toast.makeText(ArticleshareActivity.this,"操作失败", Toast.LENGTH_LONG).show();
						}});
					}
					
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> res) {
						runOnUiThread(new Runnable() { public void run() {
						setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();
							  Share();
							  Log.i("weibo", "豆瓣分享成功");
			  				  Toast.makeText(ArticleshareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
						}});

					}
					
					public void onCancel(Platform platform, int action) {
						runOnUiThread(new Runnable() { public void run() {
						setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();
						Toast.makeText(ArticleshareActivity.this, "取消分享", Toast.LENGTH_LONG).show();
						}});
						 
					}
				});
                douban.share(shp); 
				
				break;
            case R.drawable.logo_neteasemicroblog:
            	setProgressBarIndeterminateVisibility(true);
    			pDialog = new ProgressDialog(ArticleshareActivity.this);
    			pDialog.setMessage("分享中....");
    			pDialog.setIndeterminate(true);
    			pDialog.setCancelable(false);
    			pDialog.show();
            	shareid = "5";
                NetEaseMicroBlog.ShareParams shar = new NetEaseMicroBlog.ShareParams();  
                shar.setTitle(title+","+url);
                shar.setTitleUrl(url); // 标题的超链接  
                shar.setImageUrl(imageurl);
                shar.setText(zhaiyao);
                shar.setSite("分享助手");
                wangyi = ShareSDK.getPlatform(context, NetEaseMicroBlog.NAME);   

                wangyi.setPlatformActionListener(new PlatformActionListener() {
					
					public void onError(Platform platform, int action, Throwable throwable) {
						runOnUiThread(new Runnable() { public void run() {
						setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();
						Toast.makeText(ArticleshareActivity.this,"操作失败", Toast.LENGTH_LONG).show();
						}});
					}
					
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> res) {
						 runOnUiThread(new Runnable() { public void run() {
						 setProgressBarIndeterminateVisibility(false);
							pDialog.dismiss();
							 Share();
							  Log.i("weibo", "网易分享成功");
			  				  Toast.makeText(ArticleshareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
						 }});

					}
					
					public void onCancel(Platform platform, int action) {
						runOnUiThread(new Runnable() { public void run() {
						setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();
						Toast.makeText(ArticleshareActivity.this, "取消分享", Toast.LENGTH_LONG).show();
						}});
						 
					}
				});
                wangyi.share(shar); 
				break;
            case R.drawable.logo_shortmessage: 
		    	// SMS hands off to the messaging app, and no callback follows, so Share is never
		    	// called for this target.
		    	shareid = "10";
			    Uri smsToUri = Uri.parse("smsto:");        
	 		    Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);

		  			       	        
	  		    // The message body holds a fixed prefix followed by the article url.
	  		    sendIntent.putExtra("sms_body", "分享给你一篇文章,网址："+url);

			    sendIntent.setType("vnd.android-dir/mms-sms");

			        // Starts the messaging app with request code 1002.
			        startActivityForResult(sendIntent, 1002);
            	break;  
            case R.drawable.logo_tencentweibo: 
            	// Tencent shows only a toast, with no dialog to dismiss.
            	Toast.makeText(ArticleshareActivity.this, "正在分享到腾讯微博...", Toast.LENGTH_LONG).show();
            	shareid = "7";
                TencentWeibo.ShareParams sh = new TencentWeibo.ShareParams();         
              
                tengxunweibo = ShareSDK.getPlatform(context, TencentWeibo.NAME);      
                // The title again joins the article title and link with a comma, and the link is
                // also set as url.
                sh.setTitle(title+","+url);
                sh.setText(zhaiyao);
                sh.setImageUrl(imageurl);
                sh.setUrl(url);
                
                // Asks the Tencent platform to follow the account "sample_account" before the
                // share starts.
                tengxunweibo.followFriend("sample_account");
                                                            
                // Completion reports the share through Share; error and cancel only show a toast.
                tengxunweibo.setPlatformActionListener(new PlatformActionListener() {
						
					public void onError(Platform platform, int action, Throwable throwable) {
						runOnUiThread(new Runnable() { public void run() {
						Toast.makeText(ArticleshareActivity.this.getApplicationContext(), "操作失败", Toast.LENGTH_LONG).show();
						}});
					}
						
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> res) {
						runOnUiThread(new Runnable() { public void run() {
						Share();
                        Log.i("weibo", "腾讯weibo分享成功");
  					    Toast.makeText(ArticleshareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
						}});
						}
						
				   public void onCancel(Platform platform, int action) {	 
					runOnUiThread(new Runnable() { public void run() {
					Log.i("7777", "腾讯weibo分享失败"); 
				    Toast.makeText(ArticleshareActivity.this, "取消分享", Toast.LENGTH_LONG).show();
					}});
                   }
                }); 
                tengxunweibo.share(sh);
                
                break;
			    }  
		}  
	} 
	
	/**
	 * Stores the given OnekeyShare in parent; only this setter writes that field.
	 */
	public void setParent(OnekeyShare parent){
		Log.i("diaoyong","ceshi");
		this.parent =parent;
	}

	/**
	 * Returns the activity's pare field, which only setPare writes; the listener class has its own
	 * separate pare.
	 */
	public OnekeyShare getPare() {
		return pare;
	}

	public void setPare(OnekeyShare pare) {
		this.pare = pare;
	}


}
