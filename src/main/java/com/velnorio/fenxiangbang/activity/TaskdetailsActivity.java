/*
 * Shows one share task, picked by the "touid" intent extra, and guides the user through applying
 * for it and sharing it to WeChat Moments. onCreate saves the task id, then sends two posts to
 * /task/info. articledetails fills the header texts and sets the apply button from the task and
 * join status. getTaskinfo fills the ListView with price tiers through TaskAdapter. Once the user
 * is approved, the button shares the article to WeChat Moments, and on completion Share reports
 * the share to /task/success. The bundle field carries the article url to ApplymissionActivity and
 * PreviewActivity, and onActivityResult marks the button pending after an application.
 */
package com.velnorio.fenxiangbang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.MD5.MD5;
import com.velnorio.fenxiangbang.adapter.TaskAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskdetailsActivity extends Activity{
	TextView article_title_taskdetail,time_taskdetail,browse_number_taskdetail,explain_taskdetail,apply_number_taskdetail,intransit_number_taskdetail;
	TextView state_taskdetail;
	String weixinpengyouaccessToken;
	Button apply_taskdetail;
	Button preview_taskdetail;
	ListView sum_taskdetail;
	private ProgressDialog pDialog;
	ArrayList<HashMap<String, String>> listItem;
	public PlatformActionListener paListener;
	/**
	 * Starts as the intent extras. articledetails replaces it with a fresh bundle holding url,
	 * plus weixin for running tasks. myclick forwards whatever it holds at click time.
	 */
	Bundle bundle;
	String url;
	TaskAdapter listItemAdapter;
	String id;
	/**
	 * Per-user share link taken from the join record and used as the shared page url. biaoti, zhai
	 * and imagurl are the shared title, text and image, and all four are set only when the task is
	 * running.
	 */
	String uri;
	String biaoti;
	String zhai;
	String imagurl;
	/**
	 * Join id from the server, which Share both signs and sends. It is assigned only when the join
	 * status is 1.
	 */
	String applyId;
	public SharedPreferences ud;
	private String token;
	private String uid;
	Platform weixinpengyou;
	private Context context;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.taskshare.example");
	 String imageurl,zhaiyao,title;
	 private JSONArray exhlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskdetails);
		article_title_taskdetail=(TextView) findViewById(R.id.article_title_taskdetail);
		state_taskdetail=(TextView) findViewById(R.id.state_taskdetail);
		ShareSDK.initSDK(this);
		context = this;
		time_taskdetail=(TextView) findViewById(R.id.time_taskdetail);
		browse_number_taskdetail=(TextView) findViewById(R.id.browse_number_taskdetail);
		apply_number_taskdetail=(TextView) findViewById(R.id.apply_number_taskdetail);
		explain_taskdetail=(TextView) findViewById(R.id.explain_taskdetail);
		sum_taskdetail=(ListView) findViewById(R.id.sum_taskdetail);
		apply_taskdetail=(Button) findViewById(R.id.apply_taskdetail);
		bundle = getIntent().getExtras();
		id = bundle.getString("touid");
		// A caller status of 1 shows the pending label at once, before any server reply can change
		// it.
		int status=bundle.getInt("status");
		Log.i(">>>>>>>>>>>", "stutas="+status);
		if (status==1) {
			apply_taskdetail.setText("报名审核中");
		}
		// Stores the task id under kMISSION_ID in the UESRDATA preferences; commit writes it
		// synchronously.
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		 SharedPreferences.Editor editor = ud.edit();
		 editor.putString("kMISSION_ID", id);
		 editor.commit();
		// Both requests are asynchronous, so their replies can arrive in either order and each one
		// updates only its own views.
		articledetails();
		getTaskinfo();
	}

	public void articledetails() {
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("id", id);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/task/info", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// progressbar
				TaskdetailsActivity.this.setProgressBarIndeterminateVisibility(true);
				 // The dialog is modal and not cancelable. onFinish dismisses it on both success
				 // and failure.
				 pDialog = new ProgressDialog(TaskdetailsActivity.this);
			        pDialog.setMessage("加载中.请稍候..");
			        pDialog.setIndeterminate(true);
			        pDialog.setCancelable(false);
			        pDialog.show();
			}

			@Override
			public void onSuccess(JSONObject datas) {
				int status;
				try {
					status = datas.getInt("state");
					// A state of 1 means success; any other value just shows the server's msg
					// text.
					if (status == 1) {
						// This view is looked up here rather than in onCreate, so it is bound only
						// once a successful reply arrives.
						intransit_number_taskdetail=(TextView) findViewById(R.id.intransit_ca_taskdetail);
						title=datas.getJSONObject("data").getJSONObject("info").getString("title");
						Log.i(">>>>", "datas="+datas);
						article_title_taskdetail.setText(title);
					    // sta is the task status: 1 running, 0 invalid, -1 ended. Any other value
					    // leaves the state label and button untouched.
					    int sta=datas.getJSONObject("data").getJSONObject("info").getInt("status");
					     browse_number_taskdetail.setText(datas.getJSONObject("data").getJSONObject("info").getString("view_num"));
					     url = datas.getJSONObject("data").getJSONObject("article").getString("url");
					     Log.i("url", "url"+url);
					    time_taskdetail.setText(datas.getJSONObject("data").getJSONObject("info").getString("endymd"));
					    zhaiyao=datas.getJSONObject("data").getJSONObject("info").getString("description");
					    explain_taskdetail.setText(zhaiyao);//摘要
					    imageurl=datas.getJSONObject("data").getJSONObject("info").getString("pic");
						apply_number_taskdetail.setText(datas.getJSONObject("data").getJSONObject("info").getString("join_num"));
						intransit_number_taskdetail.setText(datas.getJSONObject("data").getJSONObject("info").getString("ipnum"));
						// Replaces the intent extras, so myclick later forwards url (plus weixin
						// when running) but no longer touid or status.
						bundle = new Bundle();
						bundle.putString("url", url);
						Log.i("999999", "sta="+sta);
						if (sta==1) {
						
							String weixin=datas.getJSONObject("data").getJSONObject("info").getString("weixin");
							Log.i("ysnahogg", "weixin=" + weixin);
							bundle.putString("weixin", weixin);
							biaoti=datas.getJSONObject("data").getJSONObject("article").getString("title");
							zhai=datas.getJSONObject("data").getJSONObject("article").getString("description");
							imagurl=datas.getJSONObject("data").getJSONObject("info").getString("pic");
							state_taskdetail.setText("进行中..");
							// join is this user's entry, read following the labels below: 1
							// approved and ready to share, 0 awaiting review, 2 shared and under
							// review, 3 done, -1 rejected, -2 unqualified.
							int join=datas.getJSONObject("data").getJSONObject("join").getInt("status");
							Log.i("7777", "join="+join);
							if (join == 1) {
								
								applyId=datas.getJSONObject("data").getJSONObject("join").getString("join_id");
					     	     uri=datas.getJSONObject("data").getJSONObject("join").getString("url");
								apply_taskdetail.setText("分享");
								apply_taskdetail.setClickable(true);
								// Only the approved state installs a click listener here; every
								// other branch disables the button.
								apply_taskdetail.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Toast.makeText(TaskdetailsActivity.this, "正在启动微信中...", Toast.LENGTH_LONG).show();
										weixinpengyou = ShareSDK.getPlatform(context,WechatMoments.NAME);
									    WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
									    sp.setShareType(Platform.SHARE_WEBPAGE);
									    sp.setTitle(biaoti);
									    sp.setText(zhai);
									    sp.setImageUrl(imagurl);
									    sp.setUrl(uri);
									    Log.i("ysnaho", "sp="+sp);
									    // The callbacks hand UI work to runOnUiThread so that the
									    // toasts and Share run on the main thread.
									    weixinpengyou.setPlatformActionListener(new PlatformActionListener() {
										@Override
										public void onError(Platform arg0, int arg1,
												Throwable arg2) {
											
										}
										
										@Override
										public void onComplete(Platform arg0, int arg1,
												HashMap<String, Object> arg2) {
											System.out.println("微信测试分享成功回调");
											runOnUiThread(new Runnable() { public void run() {
											// Share reports the completed share, and the button
											// changes only after the server accepts that report.
											Share();
											Toast.makeText(TaskdetailsActivity.this, "分享成功", Toast.LENGTH_LONG).show();
											}});
										}
										
										@Override
										public void onCancel(Platform arg0, int arg1) {
											runOnUiThread(new Runnable() { public void run() {
											Toast.makeText(TaskdetailsActivity.this, "分享取消", Toast.LENGTH_LONG).show();
											}});
											
										}
									});
									    weixinpengyou.share(sp);
									}
								});
							}else if (join==-1) {
								apply_taskdetail.setText("审核未通过");
								apply_taskdetail.setClickable(false);
							}else if (join==0) {
								apply_taskdetail.setText("报名审核中");
								apply_taskdetail.setClickable(false);
							}else if (join==2) {
								apply_taskdetail.setText("已分享审核中");
								apply_taskdetail.setClickable(false);
							}else if (join==3) {
								apply_taskdetail.setText("已完成");
								apply_taskdetail.setBackgroundResource(R.drawable.huise_btn);
								apply_taskdetail.setClickable(false);
							}else if (join==-2) {
								apply_taskdetail.setText("不合格");
								apply_taskdetail.setClickable(false);
							}
						}else if (sta==0) {
							state_taskdetail.setText("无效任务");
						}else if (sta==-1) {
							state_taskdetail.setText("已结束");
							apply_taskdetail.setText("已结束");
							apply_taskdetail.setBackgroundResource(R.drawable.huise_btn);
							apply_taskdetail.setClickable(false);
						}
						
					} else {
						String msg = datas.getString("msg");
						Toast.makeText(TaskdetailsActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable e, String response) {
				TaskdetailsActivity.this.setProgressBarIndeterminateVisibility(false);
				Toast.makeText(TaskdetailsActivity.this, "连接失败，请检查网络或重试", 1000).show();
			}
			@Override
			public void onFinish() {
				TaskdetailsActivity.this.setProgressBarIndeterminateVisibility(false);
				pDialog.dismiss();
			}
		});
	}
	

	/**
	 * A second fetch of /task/info, used only for the data.list price tiers. It shows no progress
	 * dialog and reads id and token again from the intent and preferences.
	 */
	public void getTaskinfo(){
		bundle = getIntent().getExtras();
		id = bundle.getString("touid");
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("id", id);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/task/info", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject datas) {
				try {
					// Each list entry must have startnum, endnum and price. They are copied under
					// the Itemstartnum, Itemendnum and Itemprice keys for TaskAdapter, and an
					// empty list yields an adapter with no rows.
					exhlist = datas.getJSONObject("data").getJSONArray("list");
					datas.getString("state");
					Log.i("555555", "data="+datas);
					// listview的动态添加
					int count = exhlist.length();
					listItem = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < count; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject fdata = (JSONObject) exhlist.get(i);
						String startnum=fdata.getString("startnum");
						String endnum=fdata.getString("endnum");
						String price=fdata.getString("price");
						map.put("Itemstartnum",startnum);
						map.put("Itemendnum",endnum);
						map.put("Itemprice", price);
						listItem.add(map);
						Log.i("================", "map="+map);
					}
					System.out.println("my:" + listItem);
					listItemAdapter = new TaskAdapter(TaskdetailsActivity.this, listItem);
					// 添加并且显示
					sum_taskdetail.setAdapter(listItemAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable e, String response) {
				TaskdetailsActivity.this.setProgressBarIndeterminateVisibility(false);
				Toast.makeText(TaskdetailsActivity.this, "无法访问,请重试或检查网络", 1000).show();
			}
		});
	}
/**
 * Click handler matched by view id. Apply starts ApplymissionActivity with request code 2 and the
 * current bundle, and preview passes the same bundle to PreviewActivity.
 */
public void myclick(View v){
	switch (v.getId()) {
	case R.id.back_taskdetail:
		finish();
		break;
	case R.id.apply_taskdetail:
		// 需要传一些信息
		Intent it=new Intent(this, ApplymissionActivity.class);
		it.putExtras(bundle);
		this.startActivityForResult(it, 2);
		break;
	case R.id.preview_taskdetail:
		Intent ite=new Intent(this, PreviewActivity.class);
		ite.putExtras(bundle);
		startActivity(ite);
		break;
	}
}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only result code 5 changes anything, turning the button into a disabled pending label. The
	// request code is not checked.
	if (resultCode==5) {
		apply_taskdetail.setText("报名审核中");
		apply_taskdetail.setClickable(false);
	}
}
@SuppressLint("SimpleDateFormat")
public void Share() {
	String shareid = "1";
	String key = "YOUR_SHARE_HASH_KEY";
	RequestParams params = new RequestParams();
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
	Date date1 = new Date(System.currentTimeMillis());
	try {
		// The parsed instant is the Unix epoch, so re_str is the current time in milliseconds
		// since the epoch. The conditional only keeps it non-negative: a clock 1500 ms past the
		// epoch gives "1500".
		Date date2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ssZ").parse("1970/01/01 08:00:00+0800");
		String re_str = Long.toString((date1.getTime() - date2.getTime())>0?(date1.getTime() - date2.getTime()):(date2.getTime() - date1.getTime()));
		Log.i("------------", "re_str"+re_str);
		// The hash is the MD5 of applyId, shareid, re_str, key and token joined in that order. If
		// parsing fails, neither hash nor time is added, but the request is still sent.
		String hash = MD5.getMD5Str(applyId + shareid + re_str + key + token);
		params.put("hash", hash);
		params.put("time", re_str);
	} catch (ParseException e2) {
		e2.printStackTrace();
	}
	params.put("shareid", shareid);
	params.put("token", token);
	params.put("id", applyId);
	params.put("service", "1");
	params.put("nowversion", "1");
	params.put("phone_version", "1");
	params.put("appkey", "YOUR_SHARE_APP_KEY");
	AsyncHttpClient client = new AsyncHttpClient();
	client.post(kApiURL + "/task/success", params, new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject datas) {
			Log.i("2222222", "datas" + datas);
			int status;
			try {
				Log.i("9999", "datas" + datas);
				status = datas.getInt("state");
				Log.i("6666", "status="+status);
				// On acceptance the button shows shared-under-review and is disabled, the same
				// label as join status 2.
				if (status == 1) {
					apply_taskdetail.setText("已分享审核中");
					apply_taskdetail.setClickable(false);
				} else {
					String msg = datas.getString("msg");
					Toast.makeText(TaskdetailsActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		@Override
		public void onFailure(Throwable e, String response) {
			TaskdetailsActivity.this.setProgressBarIndeterminateVisibility(false);
			Toast.makeText(TaskdetailsActivity.this, "连接失败，请检查网络或重试", 1000).show();
		}
	});
}

}
