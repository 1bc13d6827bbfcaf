/*
 * Lets a logged-in user request a cash withdrawal. onCreate checks for a stored token and either
 * calls info() to load the balance and minimum amount, or sends the user to LoginActivity. The
 * withdraw button handler in myclick compares the typed amount with the shown balance and the
 * loaded minimum, then calls bank() to ask the server for the saved bank card. If a card comes
 * back, its details go into the UESRDATA preferences and WithdrawalActivity opens; otherwise
 * setAlertDialog offers SettingBankActivity. The balance TextView and the least field, both filled
 * by info(), are what the button check relies on, so info() must succeed before any withdrawal can
 * proceed.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CashapplyActivity extends Activity {
	private String token;
	public SharedPreferences ud;
	/**
	 * Base address from myApplication.kApiURL; bank() and info() append their endpoint paths to
	 * it.
	 */
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.shareapp.example");
	/**
	 * Shared by both requests: each onStart creates a new dialog here and each onFinish dismisses
	 * it.
	 */
	private ProgressDialog pDialog;
	TextView balance_cashapply;
	EditText sum_cashapply;
	String yu;
	String balance;
	/**
	 * Minimum withdrawal amount as text from the info response. It stays null until info()
	 * succeeds.
	 */
	String least;
	TextView zuidijine;
	/**
	 * yue, shuru and zuidi hold the parsed balance, typed amount and minimum, and are set again on
	 * every withdraw click.
	 */
	Double yue;
	Double shuru;
	Double zuidi;
	AlertDialog dialog1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashapply);
		balance_cashapply = (TextView) findViewById(R.id.balance_cashapply);
		zuidijine = (TextView) findViewById(R.id.zuidijine);
		sum_cashapply = (EditText) findViewById(R.id.sum_cashapply);
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		// The empty-string default means no stored login, and only a non-empty token loads the
		// withdrawal info.
		token = ud.getString("kUTOKEN_KEY", "");
		if (token.toString().length() != 0) {
			info();

		} else {
			Toast.makeText(CashapplyActivity.this, "请登录后提取现金!", Toast.LENGTH_LONG).show();
			Intent in = new Intent(CashapplyActivity.this, LoginActivity.class);
			startActivity(in);
			// Finishing removes this screen from the back stack, so returning from login does not
			// land on a screen that was never filled.
			this.finish();
		}

	}

	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_cashapply:
			finish();

			break;
		case R.id.cashapply_btn:
			// The typed amount is saved under kMONEY_KEY before any range check, so it is stored
			// even when the checks below reject it.
			if (sum_cashapply.getText().toString().length() != 0) {
				shuru = Double.parseDouble(sum_cashapply.getText().toString());
				ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
				SharedPreferences.Editor editor = ud.edit();
				editor.putString("kMONEY_KEY",
						sum_cashapply.getText().toString());
				editor.commit();
				// While info() has not succeeded, the click ends here silently, after the amount
				// has already been saved.
				if (least == null) {
					break;
				}
				// The balance is parsed back from the TextView that info() filled, not taken from
				// yu.
				yue = Double.parseDouble(balance_cashapply.getText().toString());
				zuidi = Double.parseDouble(least);
				// Both bounds are inclusive. Example with a balance of 50 and a minimum of 10: 60
				// is rejected as over the balance, 5 as under the minimum, and 10 and 50 both
				// pass.
				if (shuru > yue) {
					Toast.makeText(this, "您输入的提现金额大于您的账号余额，请核对后重新填写", Toast.LENGTH_LONG)
							.show();
					break;

				} else if (shuru < zuidi) {
					Toast.makeText(this, "您输入的提现金额小于于最低提现标准，请核对后重新填写", Toast.LENGTH_LONG)
							.show();
					break;
				}

				// Reached only when the amount lies between the minimum and the balance.
				bank();
			} else {
				Toast.makeText(this, "请输入提现金额", Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

	public void bank() {

		// Same fixed request parameters as info(); only the token varies per user.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();

		client.post(kApiURL + "/finance/withdraw", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						setProgressBarIndeterminateVisibility(true);
						pDialog = new ProgressDialog(CashapplyActivity.this);
						pDialog.setMessage("获取银行卡信息中.请稍候..");
						pDialog.setIndeterminate(true);
						// The dialog cannot be cancelled, so the user cannot press the button
						// again while the request is running.
						pDialog.setCancelable(false);
						pDialog.show();

					}

					public void onSuccess(JSONObject datas) {
						Log.i("2222222", "datas" + datas);
						try {
							Log.i("9999", "datas" + datas);
							int status = datas.getInt("state");
							Log.i("6666", "status=" + status);

							// A state of 1 means success; any other value shows the server's msg
							// text instead.
							if (status == 1) {
								String infotext = datas.getJSONObject("data")
										.getString("info");

								// data.info is first read as text to test whether a card exists. A
								// length of 2 or less, such as {} or [], counts as no card bound
								// and opens the bank dialog.
								if (infotext.length() > 2) {

									JSONObject info = datas
											.getJSONObject("data")
											.getJSONObject("info");
									Log.i("88888", "info=" + info);
									String bank_id = datas
											.getJSONObject("data")
											.getJSONObject("info")
											.getString("bank_id");
									String turename = datas
											.getJSONObject("data")
											.getJSONObject("info")
											.getString("truename");
									String banknum = datas
											.getJSONObject("data")
											.getJSONObject("info")
											.getString("banknum");
									String bankname = datas
											.getJSONObject("data")
											.getJSONObject("info")
											.getString("bankname");
									Context ctx = CashapplyActivity.this;
									ud = ctx.getSharedPreferences("UESRDATA",
											MODE_PRIVATE);
									SharedPreferences.Editor editor = ud.edit();
									editor.putString("kBANK_ID", bank_id);
									editor.putString("kTURENAME", turename);
									editor.putString("kBANK_NUM", banknum);
									editor.putString("kBANK_NAME", bankname);
									// commit() writes synchronously, so the four card fields are
									// stored in UESRDATA before WithdrawalActivity starts.
									editor.commit();
									Log.i(">>>>>>>>>>>", "****" + bank_id
											+ "-" + turename + "-" + banknum
											+ "-" + bankname);
									Intent intent = new Intent(
											CashapplyActivity.this,
											WithdrawalActivity.class);

									// FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result
									// target on to WithdrawalActivity, and finish() then removes
									// this screen.
									CashapplyActivity.this
											.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
									finish();
								} else {

									setAlertDialog();

									Toast.makeText(CashapplyActivity.this,
											"请设置银行卡", Toast.LENGTH_LONG).show();
								}
							} else {
								String msg = datas.getString("msg");
								Toast.makeText(CashapplyActivity.this, msg, Toast.LENGTH_LONG)
										.show();
							}

						} catch (JSONException e) {
							// A missing or mistyped JSON field shows the same toast as a network
							// failure.
							e.printStackTrace();
							Toast.makeText(CashapplyActivity.this, "连接失败，请检查网络或重试",
									Toast.LENGTH_SHORT).show();
						}
					}

					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(CashapplyActivity.this, "连接失败，请检查网络或重试",
								1000).show();
					}

					public void onFinish() {
						setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();

					}
				});

	}

	public void setAlertDialog() {
		// The dialog is shown first, then its window content is replaced with dialog_bank, and the
		// yes/no buttons are looked up in that layout.
		dialog1 = new AlertDialog.Builder(CashapplyActivity.this).create();
		dialog1.show();
		dialog1.getWindow().setContentView(R.layout.dialog_bank);

		// 加窗口样式
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();

		// Stretches the dialog to the full display width.
		lp.width = display.getWidth();// 设置宽度
		dialog1.getWindow().setAttributes(lp); // 设置生效

		dialog1.getWindow().findViewById(R.id.yes)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// Opens the bank setup screen but leaves this screen open, so the user
						// comes back here after adding a card.
						Intent _intent = new Intent(CashapplyActivity.this,
								SettingBankActivity.class);
						startActivity(_intent);

						dialog1.dismiss();

					}
				});
		dialog1.getWindow().findViewById(R.id.no)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						dialog1.dismiss();

					}
				});
	}

	public void info() {

		RequestParams params = new RequestParams();

		params.put("token", token);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();

		client.post(kApiURL + "/user/info", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						setProgressBarIndeterminateVisibility(true);
						pDialog = new ProgressDialog(CashapplyActivity.this);
						pDialog.setMessage("获取提现资料中.请稍候..");
						pDialog.setIndeterminate(true);
						pDialog.setCancelable(false);
						pDialog.show();

					}

					public void onSuccess(JSONObject datas) {
						Log.i("2222222", "datas" + datas);
						try {
							Log.i("9999", "datas" + datas);
							int status = datas.getInt("state");
							Log.i("6666", "status=" + status);

							if (status == 1) {
								// amount sits one level deeper (data.info.info) than min_amount
								// (data.info). If amount parses but min_amount is missing, yu is
								// set, least stays null, and the withdraw button does nothing.
								yu = datas.getJSONObject("data")
										.getJSONObject("info")
										.getJSONObject("info")
										.getString("amount");
								least = datas.getJSONObject("data")
										.getJSONObject("info")
										.getString("min_amount");
								zuidijine.setText("最低提现金额为" + least + "元");

								balance_cashapply.setText(yu);
							} else {
								String msg = datas.getString("msg");
								Toast.makeText(CashapplyActivity.this, msg, Toast.LENGTH_LONG)
										.show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(CashapplyActivity.this, "连接失败，请检查网络或重试",
									Toast.LENGTH_SHORT).show();
						}
					}

					public void onFailure(Throwable e, String response) {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(CashapplyActivity.this, "连接失败，请检查网络或重试",
								1000).show();
					}

					public void onFinish() {
						setProgressBarIndeterminateVisibility(false);
						pDialog.dismiss();

					}
				});

	}

}
