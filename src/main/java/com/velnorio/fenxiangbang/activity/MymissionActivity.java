/*
 * Switches between two fragments in the fragment_mymission container using a two-segment tab bar.
 * onCreate attaches one listener to both tabs and the back button, then shows Applymissionfragment
 * first. Selecting a tab restyles both tabs: the selected one gets its _se drawable and #4a90e2
 * text, and the other gets its plain drawable and white text. The container content is then
 * replaced with a new fragment instance.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnorio.fenxiangbang.fragment.Applymissionfragment;
import com.velnorio.fenxiangbang.fragment.Finishmissionfragment;

public class MymissionActivity extends Activity {
	TextView apply_mymission,finish_mymission;
    Button back_mymission;
    
    /**
     * One listener serves all three views and branches on the view id.
     */
    View.OnClickListener click= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each tap builds a new fragment, and replace removes the current one, so tapping the
			// tab already selected reloads it. The transaction is not added to the back stack, so
			// Back leaves the activity rather than returning to the previous tab.
			case R.id.apply_mymission:
				apply_mymission.setBackgroundResource(R.drawable.btn_seg_l_se);  
				apply_mymission.setTextColor(Color.parseColor("#4a90e2")); 
				
				finish_mymission.setBackgroundResource(R.drawable.btn_seg_r);  
				finish_mymission.setTextColor(Color.parseColor("#ffffff")); 
				//实例化碎片对象  
		        Applymissionfragment fragment=new Applymissionfragment(); 
		        //得到FragmentManager  
		        FragmentManager fmanger=getFragmentManager(); 
		        //开启Fragment事务  
		        FragmentTransaction ftran=fmanger.beginTransaction(); 
		        //替换容器中现有的Fragment
		        ftran.replace(R.id.fragment_mymission, fragment);  
		        //提交  
		        ftran.commit();  
				break;
			// Mirror of the left-tab case, with the two tabs' roles swapped.
			case R.id.finish_mymission:
				finish_mymission.setBackgroundResource(R.drawable.btn_seg_r_se);  
				finish_mymission.setTextColor(Color.parseColor("#4a90e2")); 
				
				apply_mymission.setBackgroundResource(R.drawable.btn_seg_l);  
				apply_mymission.setTextColor(Color.parseColor("#ffffff")); 
				//实例化碎片对象  
		        Finishmissionfragment fragmenthp=new Finishmissionfragment(); 
		        //得到FragmentManager  
		        FragmentManager fmangerhp=getFragmentManager(); 
		        //开启Fragment事务  
		        FragmentTransaction ftranhp=fmangerhp.beginTransaction(); 
		        //替换容器中现有的Fragment
		        ftranhp.replace(R.id.fragment_mymission, fragmenthp);  
		        //提交  
		        ftranhp.commit(); 
				break;
			case R.id.back_mymission:
				finish();
				break;
			}
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymission);
		
		apply_mymission=(TextView) findViewById(R.id.apply_mymission);
		finish_mymission=(TextView) findViewById(R.id.finish_mymission);
		back_mymission=(Button) findViewById(R.id.back_mymission);
		apply_mymission.setOnClickListener(click);
		finish_mymission.setOnClickListener(click);
		// The first fragment is placed directly, without going through the click handler, so the
		// tabs' initial styling comes from the layout rather than from the listener.
		back_mymission.setOnClickListener(click);
		//实例化碎片对象  
	    Applymissionfragment fragment=new Applymissionfragment();  
	    //得到FragmentManager  
	    FragmentManager fmanger=getFragmentManager();  
	    //开启Fragment事务  
	    FragmentTransaction ftran=fmanger.beginTransaction();  
	    //替换容器中现有的Fragment
	    ftran.replace(R.id.fragment_mymission, fragment);    
	    //提交  
	    ftran.commit();
	}
	
}
