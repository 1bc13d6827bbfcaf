/*
 * Lets a logged-in user publish an article from a title field and a description field. Both
 * buttons call publish, but only when a stored token exists. publish posts to "/article/pub". On
 * state 1 it saves the returned article fields to preferences and opens NextpublishActivity with
 * the same values in a Bundle; otherwise it toasts the server's message. The token is read once in
 * onCreateView, so a login made later is seen only after the view is recreated.
 */
package com.velnorio.fenxiangbang.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorio.fenxiangbang.activity.NextpublishActivity;
import com.velnorio.fenxiangbang.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishFragment extends Fragment {
	private ProgressDialog pDialog;
	private View view;
	EditText article_title_publish,  contacts_publish;
	Button next,next_publish;
	private String token;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.app.example");
	public SharedPreferences ud;
	/**
	 * Filled from the server's info object in onSuccess, then copied both to preferences and to
	 * the next activity's extras.
	 */
	String id, title, description, time, name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.activity_publish_fragment, null);
		article_title_publish=(EditText) view.findViewById(R.id.article_title_publish);
		contacts_publish=(EditText) view.findViewById(R.id.contacts_publish);
		next=(Button) view.findViewById(R.id.next);
		next_publish=(Button) view.findViewById(R.id.next_publish);
		next_publish.setOnClickListener(click);
		next.setOnClickListener(click);

		ud = getActivity().getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
		// Captured once per view creation; an empty string means not logged in and blocks
		// publishing.
		token = ud.getString("kUTOKEN_KEY", "");
		return view;
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.next_publish:
				// Both buttons apply the same rule: an empty token shows a login toast instead of
				// sending anything.
				if (token.toString().length() != 0) {
					publish();
				} else {
					Toast.makeText(getActivity(), "请登录后发表文章!", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (token.toString().length() != 0) {
					publish();
				} else {
					Toast.makeText(getActivity(), "请登录后发表文章!", Toast.LENGTH_LONG).show();
				}
				break;
				
				
			}
		}

	};

	public void publish() {

		// title,description,token,service,nowversion,phone_version,appkey
		RequestParams params = new RequestParams();
		// Field texts are read at call time and sent even when empty; rejection then arrives as a
		// non-1 state whose msg is toasted.
		params.put("title", article_title_publish.getText().toString());
		params.put("description",contacts_publish.getText().toString());
		params.put("token", token);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");


		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/article/pub", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// called before request is started
						setProgressBarIndeterminateVisibility(true);
						// The dialog is not cancellable, which keeps further taps from firing
						// duplicate posts until onFinish dismisses it.
						pDialog = new ProgressDialog(getActivity());
						pDialog.setMessage("请稍候...");
						pDialog.setIndeterminate(true);
						pDialog.setCancelable(false);
						pDialog.show();
					}

					@Override
					public void onSuccess(JSONObject datas) {
						try {
							Log.i("5555555555555", "" + "datas" + datas);
							int status = datas.getInt("state");
							Log.i("111111", "" + "status=" + status);

							// State 1 is success and requires data.info with all five keys; a
							// missing key throws JSONException, so nothing is saved and no screen
							// opens.
							if (status == 1) {
								JSONObject data = datas
										.getJSONObject("data");
								JSONObject info = data
										.getJSONObject("info");
								id = info.getString("article_id");
								title = info.getString("title");
								description = info
										.getString("description");
								time = info.getString("addymd");
								name = info.getString("nickname");
								Log.i("11111", "" + "id=" + id);
								Context ctx = getActivity();
								ud = ctx.getSharedPreferences("UESRDATA",
										Context.MODE_PRIVATE);

								// Committed synchronously, before the activity starts, so the
								// saved article is on disk when it opens.
								SharedPreferences.Editor ed2 = ud.edit();
								ed2.putString("kARTICLEID_KEY", id);
								ed2.putString("kTITLE_KEY", title);
								ed2.putString("kDESCRITON_KEY", description);
								ed2.putString("kTIME_KEY", time);
								ed2.putString("kNAME_KEY", name);
								ed2.commit();
								Toast.makeText(getActivity(), "发表成功", Toast.LENGTH_LONG)
										.show();
								Intent in_nextpublish = new Intent(getActivity(),
										NextpublishActivity.class);
								Log.i("???", ""
										+ ud.getString("karticletitle", ""));
								// The Bundle carries the same five values directly, for example
								// title under "title" and article_id under "id".
								Bundle bd = new Bundle();
								bd.putString("title", title);
								bd.putString("id", id);
								bd.putString("description", description);
								bd.putString("time", time);
								bd.putString("name", name);
								in_nextpublish.putExtras(bd);
								startActivity(in_nextpublish);
							} else {
								// Any other state shows the server's msg; a reply without msg
								// throws and shows nothing.
								String msg = datas.getString("msg");
								Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(getActivity(), "连接失败，请检查网络或重试",
								1000).show();
					}

					@Override
					public void onFinish() {
						// called either way after onSuccess or onFailure
						setProgressBarIndeterminateVisibility(false);
						// Runs after both success and failure, so the dialog always closes.
						pDialog.dismiss();
					}
				});
	}

	/**
	 * The body is empty, so the calls from the handlers have no visible effect.
	 */
	protected void setProgressBarIndeterminateVisibility(boolean b) {
	}

}
