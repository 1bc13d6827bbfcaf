/*
 * Shows the agreement layout; myclick finishes the screen only for the back_feedback view, and any
 * other id falls through the switch.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

//用户协议
public class FeedbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_feedback:
			finish();
			break;
		}
	}
}
