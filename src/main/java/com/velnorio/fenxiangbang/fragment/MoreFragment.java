/*
 * Builds the "more" menu screen: every row shares one click listener that either opens an activity
 * or runs an explicit version check, and user data comes from the "UESRDATA" preferences. Each
 * time the view is created, the fragment silently posts to the checkversion endpoint, shows the
 * new_version badge when the server answers state 2, and resets kISCODE to "0". The explicit check
 * posts the same parameters but blocks with a progress dialog. It then shows an alert that either
 * offers to open the download URL or reports that the app is current. Both requests read
 * credentials from ud, so onCreateView must assign it before either runs.
 */
package com.velnorio.fenxiangbang.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.activity.AboutActivity;
import com.velnorio.fenxiangbang.activity.FeedbackActivity;
import com.velnorio.fenxiangbang.activity.MymissionActivity;
import com.velnorio.fenxiangbang.activity.R;
import com.velnorio.fenxiangbang.activity.TicklingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment {
	/**
	 * Menu rows all routed to the listener click; mission_more only gets the listener when the
	 * stored user type is 1.
	 */
	RelativeLayout aboutus_user, agreement_user, detection_user,
			mission_more, tickling_user;
	private ProgressDialog pDialog;
	/**
	 * Filled from data.url on a state-2 reply and read later, when the download button is pressed,
	 * after onSuccess has already returned.
	 */
	private String version_url;
	public SharedPreferences ud;
	private View view;
	TextView new_version;
	/**
	 * Base URL shared by both version-check posts, which append "/help/checkversion".
	 */
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.app.example");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.activity_more_fragment, null);
		aboutus_user = (RelativeLayout) view.findViewById(R.id.aboutus_user);
		detection_user = (RelativeLayout) view
				.findViewById(R.id.detection_user);
		agreement_user = (RelativeLayout) view
				.findViewById(R.id.agreement_user);
		mission_more = (RelativeLayout) view.findViewById(R.id.mission_more);
		new_version = (TextView) view.findViewById(R.id.new_version);
		tickling_user = (RelativeLayout) view.findViewById(R.id.tickling_user);
		aboutus_user.setOnClickListener(click);
		detection_user.setOnClickListener(click);
		agreement_user.setOnClickListener(click);
		tickling_user.setOnClickListener(click);
		// Must be assigned before checkversionSilently below, which reads the stored name, token
		// and id from it.
		ud = getActivity().getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
		String type = ud.getString("kTYPE_KEY", "");
		// An empty kTYPE_KEY counts as type 0; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		int userType = type.length() == 0 ? 0 : Integer.valueOf(type);
		// Types other than 0 and 1 leave mission_more with its layout visibility and no click
		// listener.
		if (userType == 0) {

			mission_more.setVisibility(View.GONE);
		} else if (userType == 1) {
			mission_more.setVisibility(View.VISIBLE);
			mission_more.setOnClickListener(click);
		}
		// The request is asynchronous, so the badge can only appear after the view has been
		// returned and shown.
		checkversionSilently();
		SharedPreferences.Editor ed = ud.edit();
		// commit writes synchronously, so kISCODE is already "0" on disk when this method returns.
		ed.putString("kISCODE", "0");
		ed.commit();

		return view;
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mission_more:
				Intent in_mission = new Intent(getActivity(),
						MymissionActivity.class);
				startActivity(in_mission);
				break;
			case R.id.aboutus_user:
				Intent in_about = new Intent(getActivity(),
						AboutActivity.class);
				startActivity(in_about);
				break;
			case R.id.agreement_user:
				Intent in_feedback = new Intent(getActivity(),
						FeedbackActivity.class);
				startActivity(in_feedback);
				break;
			case R.id.detection_user:
				checkversion();
				break;
			case R.id.tickling_user:
				Intent in_tickling = new Intent(getActivity(),
						TicklingActivity.class);
				startActivity(in_tickling);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads the credentials at click time, so a login stored after the view was created is still
	 * sent.
	 */
	public void checkversion() {
		String uname = ud.getString("kUNAME_KEY", "");
		String utoken = ud.getString("kUTOKEN_KEY", "");
		String uid = ud.getString("kUID_KEY", "");

		RequestParams params = new RequestParams();
		params.put("musername", uname);
		params.put("muid", uid);

		params.put("token", utoken);
		params.put("muid", uid);
		params.put("verstion", "1.6");
		params.put("ostype", "android");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/help/checkversion", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// called before request is started
						setProgressBarIndeterminateVisibility(true);
						// The dialog cannot be cancelled and is closed only in onFinish, so the
						// user waits until the request ends either way.
						pDialog = new ProgressDialog(getActivity());
						pDialog.setMessage("检测新版本中.请稍候...");
						pDialog.setIndeterminate(true);
						pDialog.setCancelable(false);
						pDialog.show();
					}

					@Override
					public void onSuccess(JSONObject datas) {
						// A detached fragment has no activity to build dialogs on, so the reply is
						// dropped.
						if (getActivity() == null) return;
						try {

							int status = datas.getInt("state");
							System.out.println("all:" + datas);
							String msg = datas.getString("msg");
							// State 2 means a newer build exists; if data.url is missing,
							// JSONException skips the dialog entirely.
							if (status == 2) {
								version_url = datas.getJSONObject("data")
										.getString("url");

								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity()).setTitle("提示");

								builder.setMessage(msg);
								builder.setPositiveButton("立即下载",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												Intent intent = new Intent();
												intent.setData(Uri
														.parse(version_url));
												intent.setAction(Intent.ACTION_VIEW);
												// ACTION_VIEW on the URL lets the system choose a
												// handler, such as a browser, to fetch the update.
												startActivity(intent);

											}
										});
								builder.setNegativeButton("取消", null);
								builder.show();

							} else {
								// An empty server message is replaced with the default "already
								// latest" text, so the alert never shows blank.
								if (msg.isEmpty() || msg.equals("")) {
									msg = "当前已是最新版本！";
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity()).setTitle("提示");

								builder.setMessage(msg);

								builder.setNegativeButton("确定", null);
								builder.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						if (getActivity() == null) return;
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(getActivity(), "连接失败，请检查网络或重试",
								1000).show();
					}

					@Override
					public void onFinish() {
						// called either way after onSuccess or onFailure
						setProgressBarIndeterminateVisibility(false);
						// onFinish runs after both success and failure, making this the single
						// place the dialog is closed.
						pDialog.dismiss();
					}
				});
	}

	/**
	 * Sends the same request as checkversion but without a dialog; the only visible effect on
	 * success is the badge.
	 */
	public void checkversionSilently() {
		String uname = ud.getString("kUNAME_KEY", "");
		String utoken = ud.getString("kUTOKEN_KEY", "");
		String uid = ud.getString("kUID_KEY", "");

		RequestParams params = new RequestParams();
		params.put("musername", uname);
		params.put("muid", uid);

		params.put("token", utoken);
		params.put("muid", uid);
		params.put("verstion", "1.6");
		params.put("ostype", "android");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/help/checkversion", params,
				new JsonHttpResponseHandler() {


					@Override
					public void onSuccess(JSONObject datas) {
						try {

							int status = datas.getInt("state");
							System.out.println("all:" + datas);
							// The value is unused, but a reply without "msg" throws here, so the
							// badge stays hidden even when state is 2.
							datas.getString("msg");
							if (status == 2) {
								new_version.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						// Failure still toasts, so a network error on opening the screen is
						// reported even though no check was requested.
						if (getActivity() == null) return;
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(getActivity(), "连接失败，请检查网络或重试",
								1000).show();
					}

					
				});
	}

	/**
	 * The body is empty, so the calls made from the response handlers change nothing on screen.
	 */
	protected void setProgressBarIndeterminateVisibility(boolean b) {
	}
}
