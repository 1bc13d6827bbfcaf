/*
 * Shows the guide layout; tapping guide_btn starts RegisterAndLoginActivity and finishes this
 * screen, so Back does not come back to the guide.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

//首次运行的引导页
public class GuideActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
	}
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.guide_btn://立即体验
			startActivity(new Intent(GuideActivity.this, RegisterAndLoginActivity.class));
			finish();
			break;
		}
	}
}
