/*
 * Builds the home screen fragment. On view creation it reads the stored login data from the
 * UESRDATA preferences and adjusts which tiles show. When Wi-Fi or mobile data is connected and a
 * token exists, it asks the server for today's sign-in state and for the banner image list. The
 * banner list fills a Gallery through GalleryIndexAdapter and a RadioGroup of indicator dots, and
 * addEvn keeps the checked dot in step with the selected image. A Timer started in onResume and
 * cancelled in onPause posts to handler_gallery, which flings the Gallery forward. Tile clicks
 * start activities, call the sign-in endpoint, or pass a code string to the host activity through
 * OnButtonClickListener, which onAttach requires the host to implement.
 */
package com.velnorio.fenxiangbang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.activity.AccountingActivity;
import com.velnorio.fenxiangbang.activity.Main_missionActivity;
import com.velnorio.fenxiangbang.activity.R;
import com.velnorio.fenxiangbang.base.ImageLoader;
import com.velnorio.fenxiangbang.base.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields and the token, uid and type values are filled in onCreateView and read later by
 * the network callbacks and the click listener, so those callbacks depend on onCreateView having
 * run first.
 */
public class HomeFragment extends Fragment {
	RelativeLayout setting_layout;
	RelativeLayout sign_layout, mission_layout, alter_layout, acc_layout,
	publish_layout;
	public SharedPreferences ud;
	private Context context;
	TextView sign_text;
	String type;
	Boolean isInternetPresent = false;
	TextView time_text;
	SimpleDateFormat sDateFormat;
	String nowdate;
	RadioButton rdb_home;
	private View view;
	private JSONArray exhlist;
	String article_id;
	private String token;
	private String uid;
	private Gallery myGallery;
	RelativeLayout wenzi;
	private RadioButton[] gallery_point;
	private RadioGroup gallery_points;
	private Timer time;
	public ImageLoader imageLoader;
	public static String ISCODE;
	int index;
	int count;
	ArrayList<String> list;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.app.example");//接口地址
	private String kURL = com.velnorio.fenxiangbang.base.myApplication.kURL("http://file.app.example/");//服务器图片地址
	int signnum;
	Button sign_in;
	ImageView imageView;
	ImageView imageView2;
	private LinearLayout layout;
	private LayoutInflater inflater;
	LinearLayout mLinearLayout;
	LinearLayout viewgroup;
	OnButtonClickListener mListener;
	String message;
	private String sign;
	//mainactivity与fragmnet之间数据传递及方法调用
	public interface OnButtonClickListener {
		/**
		 * Implemented by the host activity; the fragment passes it a short code string chosen by
		 * which tile was tapped.
		 */
		public void OnButtonClickListener(String message);
	}

		/**
		 * Returns the same view object across calls. The first call inflates it; later calls
		 * detach it from its previous parent, because a view can have only one parent and the
		 * container could not add it while it is still attached. Everything below rebinds views
		 * and listeners and reissues the requests on every call.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,

		Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			//通过inflater获得LinearLayout
			if (view == null) {
				view = inflater.inflate(R.layout.activity_home_fragment,
						container, false);
			} else {
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null) {
					parent.removeView(view);
				}
			}




			// This context is reused by the adapter and by the dp-to-pixel conversion in the
			// banner callback.
			context = this.getActivity();
			Log.i("contex", "context="+context);
			sign_layout = (RelativeLayout) view.findViewById(R.id.sign_layout);
			mission_layout = (RelativeLayout) view
					.findViewById(R.id.mission_layout);
			alter_layout = (RelativeLayout) view.findViewById(R.id.alter_layout);
			acc_layout = (RelativeLayout) view.findViewById(R.id.acc_layout);
			setting_layout = (RelativeLayout) view
					.findViewById(R.id.setting_layout);
			publish_layout = (RelativeLayout) view
					.findViewById(R.id.publish_layout);
			sign_text = (TextView) view.findViewById(R.id.sign_text);
			time_text = (TextView) view.findViewById(R.id.time_text);
			rdb_home = (RadioButton) view.findViewById(R.id.rdb_home);
			imageLoader = new ImageLoader(HomeFragment.this.getActivity().getApplicationContext());
			sign_layout.setOnClickListener(click);
			mission_layout.setOnClickListener(click);
			alter_layout.setOnClickListener(click);
			acc_layout.setOnClickListener(click);
			setting_layout.setOnClickListener(click);
			publish_layout.setOnClickListener(click);
	
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd");

			// Formatted with the device's default locale and time zone.
			nowdate = sDateFormat.format(new Date());

			time_text.setText(nowdate);
			//滚动图数据加载及适配器调用
			myGallery = (Gallery) view.findViewById(R.id.myGallery);
			gallery_points = (RadioGroup) view
					.findViewById(R.id.galleryRaidoGroup);

			//从sharepreferences读取用户信息
			ud=getActivity().getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
			// Each key falls back to an empty string when absent; an empty token is treated below
			// as not logged in.
			token= ud.getString("kUTOKEN_KEY", "");//获取token
			uid=ud.getString("kUID_KEY", "");//获取uid
			type=ud.getString("kTYPE_KEY", "");//获取type
			Log.i("99999999", "uid="+uid);
			// kTYPE_KEY is empty before login and counts as 0. Only type 1 changes the layout;
			// 0 and 2 keep the XML visibility.
			int typeInt = type.length() == 0 ? 0 : Integer.valueOf(type);
			if(typeInt==0){
				
			}
			else if (typeInt==2){
				
			}else if(typeInt==1){
				mission_layout.setVisibility(View.VISIBLE);
				publish_layout.setVisibility(View.GONE);
			}
			
			
			//网络情况监听，收集签到与滚动图数据
			
			ConnectivityManager cm = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Wi-Fi and mobile are checked in separate blocks, and each block needs a non-empty
			// token before it sends any request.
			NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (wifiNetInfo.isConnected()) {
				if (token.toString().length() != 0) {
					sign();
					getNewslist();
					addEvn();
				} else {
					Toast.makeText(getActivity(), "请登录后查看文章", Toast.LENGTH_LONG)
							.show();
				}
			}
			if (mobileNetInfo != null && mobileNetInfo.isConnected()) {
				if (token.toString().length() != 0) {
					sign();
					getNewslist();
					addEvn();
				} else {
					Toast.makeText(getActivity(), "请登录后查看文章", Toast.LENGTH_LONG)
							.show();
				}
			}

			// Shown only when neither network is connected; a null mobile entry counts as not
			// connected.
			if (!wifiNetInfo.isConnected()&&(mobileNetInfo == null || !mobileNetInfo.isConnected())) {
				Toast.makeText(getActivity(), "请开启网络访问或连接WIFI",
						Toast.LENGTH_SHORT).show();
			}
			// Written on every view creation, whether or not a request was sent; onKeyDown writes
			// the same value.
			SharedPreferences.Editor ISCodecheck =ud.edit();
			ISCodecheck.putString("kISCODE", "1");
			ISCodecheck.commit();

			return view;
		}

	

		/**
		 * The Timer thread does not touch the Gallery. It only sends an empty Message, and this
		 * handler, bound to the looper of the thread that built the fragment, performs the slide.
		 * It builds two synthetic motion events and calls onFling with x velocity -800 and y
		 * velocity 0, so the Gallery scrolls as if swiped rather than having its position set
		 * directly.
		 */
		final Handler handler_gallery = new Handler() {//滚动图自动滑动处理机用于自动滑动
			@Override
			public void handleMessage(Message msg) {
				MotionEvent e1 = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) 89.333336,
						(float) 265.33334, 0);
				MotionEvent e2 = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, (float) 238.00003, 0);
				myGallery.onFling(e2, e1, -800, 0);
				super.handleMessage(msg);
			}
		};

		
		
	
		//post方法获取首页滚动图地址
		public void getNewslist() {
			// Posts uid, token and appkey. The reply is read as data.list, an array of objects
			// each holding a pic path relative to kURL.
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("token", token);
			params.put("appkey", "YOUR_APP_KEY");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(kApiURL+"/main/index", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject datas) {
							// The reply can arrive after the fragment is detached; without an
							// activity the inflation and dp conversion below cannot run, so it
							// returns early.
							if (getActivity() == null) return;
							try {
								exhlist = datas.getJSONObject("data").getJSONArray(
										"list");
								// state is only logged. If it or data.list is missing, the
								// JSONException skips the adapter and the dots entirely.
								String state=datas.getString("state");
								Log.i("555555", "state="+state);
								count=exhlist.length();
								list = new ArrayList<String>();
								// Entries that are not objects or lack pic are skipped, so list
								// can be shorter than count; the adapter and the dots both follow
								// list.size(), not count.
								for (index = 0; index < count; index++) {
									try {
										JSONObject item;
										String url;

										item = (JSONObject) exhlist
												.get(index);
										url = item.getString("pic");
										list.add(url);
										
									} catch (Exception e) {
										
									}
									
								}
								GalleryIndexAdapter adapter = new GalleryIndexAdapter(
										list, context);

								myGallery.setAdapter(adapter);
								// 创建每个展开项
								gallery_point = new RadioButton[list.size()];
								// Clears dots from an earlier response so that a repeated request
								// does not stack a second row.
								gallery_points.removeAllViews();

								// 显示点

								for (int i = 0; i < gallery_point.length; i++) {

									// Each dot is inflated from gallery_icon and then moved into
									// the RadioGroup.
									layout = (LinearLayout) View.inflate(
											getActivity(), R.layout.gallery_icon,
											null);

									gallery_point[i] = (RadioButton) layout
											.findViewById(R.id.gallery_radiobutton);

									// The id equals the index, so addEvn can check a dot by
									// reducing the Gallery position.
									gallery_point[i].setId(i);
									// 10 dp converted to pixels, used for both the width and the
									// height of each dot.
									int wh = Tool.dp2px(context, 10);
									/**

									 * 动态设置LayoutParams

									 */
									// RadioGroup里面的每个对象
									RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(

											wh,wh);
									gallery_point[i].setLayoutParams(params);

									/**

									 * 设置每个RadioButton的左上右下的边距

									 * 第一个参数就是距离左边的距离

									 * 第二个参数就是距离上边的距离

									 * 第三个参数就是距离右边的距离

									 * 第四个参数就是距离下面的距离

									 */
									params.setMargins(4, 0, 4, 0);
									// Dots are indicators only; tapping one does not change the
									// Gallery selection.
									gallery_point[i].setClickable(false);
									// Taken out of its inflated parent first, because a view with
									// a parent cannot be added to the RadioGroup.
									layout.removeView(gallery_point[i]);
									gallery_points.addView(gallery_point[i]);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@SuppressLint("ShowToast")
						@Override
						public void onFailure(Throwable arg0, String arg1) {
							// On failure only the empty progress hook runs, so the Gallery stays
							// empty and no message is shown.
							setProgressBarIndeterminateVisibility(false);
						}
					});
		}

		/**
		 * Gallery positions run up to Integer.MAX_VALUE, so the position is reduced modulo the dot
		 * count; for example, position 7 with 3 dots checks dot 1. Selections only start once an
		 * adapter with items is set, and gallery_point is filled in that same callback.
		 */
		void addEvn() {//滚动图滑动监听事件
			myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					gallery_points.check(gallery_point[position
							% gallery_point.length].getId());

				}


				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		@Override
		public void onResume() {
			// Runs after onCreateView, so myGallery exists before the first tick reaches the
			// handler.
			autogallery();
			super.onResume();
		}

		@Override
		public void onPause() {
			time.cancel();
			super.onPause();
		}

		private void autogallery() {//滚动图自动滑动实现函数
			time = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {//run（）方法进行不断的轮循，实现自动滑动
					// A new empty Message is sent on each tick; the handler does not read its
					// contents.
					Message m = new Message();
					handler_gallery.sendMessage(m);
				}
			};
			// First automatic slide after 8000 ms, then one every 5000 ms. Every onResume creates
			// a new Timer with its own task; onPause cancels it.
			time.schedule(task, 8000, 5000);
		}
		
		//签到方法请求数据，验证今日是否签到
		public void sign(){
			// Asks whether today's sign-in is done. On state 1 it stores data.num in signnum even
			// when issign is not 1, but changes sign_text only when issign is 1. signly later
			// shows signnum + 1.
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("service", "1");
			params.put("nowversion", "1");
			params.put("phone_version", "1");
			params.put("appkey", "YOUR_APP_KEY");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(kApiURL+"/user/issign", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject datas) {

							try {
								
								int status = datas.getInt("state");
								Log.i("7777777777", "datas="+datas);
								if (status == 1) {
									int issign =datas.getJSONObject("data").getInt("issign");
									signnum = datas.getJSONObject("data").getInt("num");
									if(issign==1){
										sign_text.setText("已签到" + signnum + "次");
									}	
								}
							
							} catch (JSONException e) {
								e.printStackTrace();
							}catch (Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable arg0, String arg1) {
							if (getActivity() == null) return;
							setProgressBarIndeterminateVisibility(false);
							Toast.makeText(getActivity(), "连接失败，请检查网络或重试",
									Toast.LENGTH_LONG).show();
						}

					});
		}

		//Fragment中没有进度条，此处为空实现
		protected void setProgressBarIndeterminateVisibility(boolean b) {
		}

		//滚动图适配器，循环显示图片
		public class GalleryIndexAdapter extends BaseAdapter {

			List<String> imagList;
			Context context;
		

			public ImageLoader imageLoader;

			/**
			 * Keeps a reference to the caller's list and builds its own ImageLoader from the
			 * hosting activity.
			 */
			public GalleryIndexAdapter(ArrayList<String> list, Context cx) {

				this.imagList = list;
				this.context = cx;
				Log.i("contex", "context="+context);
				imageLoader = new ImageLoader(HomeFragment.this.getActivity());
			}

			@Override
			public int getCount() {
				// The adapter reports Integer.MAX_VALUE items so the Gallery can keep scrolling in
				// both directions; getView wraps the position back onto the real image list. With no
				// image it reports none.
				return imagList.size() == 0 ? 0 : Integer.MAX_VALUE;
			}

			@Override
			public Object getItem(int position) {
				// getItem returns null and getItemId returns 0 for every position; nothing in this
				// fragment reads them.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new ImageView is made on each call and convertView is not reused. The position
				// is wrapped onto the list, so with 3 images, position 4 loads image 1 from kURL
				// plus its stored pic path.
				ImageView imageView = new ImageView(this.context);
				this.imageLoader.DisplayImage(kURL
						+ imagList.get(position % imagList.size()), imageView);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
				return imageView;
			}

		}

		//首页各按钮点击监听事件
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tiles that change content in the host send a code through mListener: 121 for
				// publish, 111 for alter and 512 for setting; what each code does is up to the
				// host.
				switch (v.getId()) {
		
				case R.id.sign_layout:
					signly();
					break;
				case R.id.mission_layout:
					startActivity(new Intent(getActivity(),Main_missionActivity.class));
					break;
				case R.id.publish_layout:
				
					message = "121";
					mListener.OnButtonClickListener(message);
					break;
				case R.id.alter_layout:
					message = "111";
					mListener.OnButtonClickListener(message);
					break;
				case R.id.acc_layout:
					startActivity(new Intent(getActivity(),AccountingActivity.class));
					
					
					break;
				case R.id.setting_layout:
					message = "512";
					mListener.OnButtonClickListener(message);
					break;

				

				default:
					break;
				}

			}
		};

//签到结果，方法请求接口数据
		public void signly() {//签到方法
			// Posts the sign-in. On state 1 the text shows signnum + 1 without asking the server
			// again, so signnum 4 shows 已签到5次, and further taps on sign_layout are disabled. Any
			// other state shows the server's msg text.
			RequestParams params = new RequestParams();

			params.put("token", token);
			params.put("service", "1");
			params.put("nowversion", "1");
			params.put("phone_version", "1");
			params.put("appkey", "YOUR_APP_KEY");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(kApiURL+"/user/sign", params,

					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject datas) {
							if (getActivity() == null) return;
							Log.i("2222222", "datas"+datas);
							try {
								Log.i("9999", "datas"+datas);
								int status = datas.getInt("state");
								Log.i("6666", "status="+status);
								if (status == 1) {
									sign_text.setText("已签到" + (signnum + 1)
											+ "次");
									sign_layout.setClickable(false);
									Toast.makeText(getActivity(), "签到成功",
											Toast.LENGTH_LONG).show();
								} else {
									
									String msg = datas.getString("msg");
									Toast.makeText(getActivity(), msg,
											Toast.LENGTH_LONG).show();
								}
						
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable arg0, String arg1) {
							if (getActivity() == null) return;
							setProgressBarIndeterminateVisibility(false);
							Toast.makeText(getActivity(), "连接失败，请检查网络或重试",
									1000).show();
						}

					});
		}

		//返回键按下时记录kISCODE
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Not a Fragment callback, so it acts only when the host forwards key events to it. It
			// returns false in every case, so the caller treats the key as not consumed.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				ud = getActivity().getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = ud.edit();
				editor.putString("kISCODE", "1");
				editor.commit();
			}
			return false;
		}


//连接mainactivity的接口，用于与activity通信传递数据
	@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);

			// Throws ClassCastException when the host does not implement OnButtonClickListener,
			// because the click handler calls mListener without a null check.
			try {
				mListener = (OnButtonClickListener) activity;

			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ "must implement OnGridViewSelectedListener");

			}
		}
		}
