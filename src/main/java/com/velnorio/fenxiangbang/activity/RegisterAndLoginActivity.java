/*
 * Entry choice screen: the two buttons open LoginActivity or RegisterActivity, and each path
 * finishes this activity so Back from the chosen screen does not return here.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class RegisterAndLoginActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_and_login);	
	}
	public void myclick(View v){
		// Ids other than login and register fall through the switch and do nothing.
		switch(v.getId()){
		case R.id.login:
			Intent mainIntent = new Intent(RegisterAndLoginActivity.this, LoginActivity.class);
            startActivity(mainIntent);          
            finish();
			break;
		case R.id.register:
			Intent intent = new Intent(RegisterAndLoginActivity.this, RegisterActivity.class);
            startActivity(intent);          
            finish();
			break;
		}
	}

}
