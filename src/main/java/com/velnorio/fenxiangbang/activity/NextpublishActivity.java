/*
 * Shows a newly published article, read from the Intent extras, and lets the author leave or go on
 * to add content. onCreate fills the title, description, author and time views from the extras
 * bundle that PublishActivity builds under the keys title, id, description, name and time. The
 * on-screen back button and the hardware Back key raise the same confirmation dialog, and only its
 * positive choice finishes the activity. The choose-photo button opens a bottom dialog whose photo
 * and text-only options each start the next screen and finish this one.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class NextpublishActivity extends Activity {
	
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100; /*拍照*/
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	TextView article_title_nextpublish,article_content_nextpublish,name_nextpublish,time_nextpublish;
	Button choose_photo_nextpublish,back_nextpublish;
	 private Uri fileUri;	/*uri 拍照*/
	 private ProgressDialog pDialog;
	 private String token;
	 private long mExitTime;
	 AlertDialog dialog1;		/*选择图片或纯文章的底部对话框*/
	 
	 private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.app.example");
 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nextpublish);	
		
		article_title_nextpublish=(TextView)findViewById(R.id.article_title_nextpublish);
		article_content_nextpublish=(TextView)findViewById(R.id.article_content_nextpublish);
		name_nextpublish=(TextView)findViewById(R.id.name_nextpublish);
		time_nextpublish=(TextView)findViewById(R.id.time_nextpublish);
		
		// The extras must be present: PublishActivity.onSuccess starts this screen with all five
		// keys, and id is read here but shown nowhere.
		Bundle b = this.getIntent().getExtras();	
		String title=b.getString("title");
		String id=b.getString("id");
		String description=b.getString("description");
		String name=b.getString("name");
		String time=b.getString("time");
		article_title_nextpublish.setText(title);
		article_content_nextpublish.setText(description);
		name_nextpublish.setText("作者："+name);
		time_nextpublish.setText("发表于"+time);		
	}
	/**
	 * Click handler switched on the tapped view's id; back asks before leaving because the article
	 * is not finished yet, and choose-photo defers to setAlertDialog.
	 */
	public void myclick(View v){
		switch(v.getId()){
		case R.id.back_nextpublish:
			AlertDialog.Builder builder = new AlertDialog.Builder(NextpublishActivity.this); 
			builder.setTitle("提示");
			builder.setMessage("您的文章尚未编辑完成，您确定要返回吗？");
			builder.setPositiveButton("确定返回", new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NextpublishActivity.this.finish();			
				}
			});
			// The empty negative listener just lets the dialog close and keeps the user on this
			// screen.
			builder.setNegativeButton(
					"取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
						}
					});
			builder.create().show(); 
			break;
		case R.id.choose_photo_nextpublish:
			setAlertDialog();
			break;
		}
	}
	/**
	 * Builds an empty AlertDialog, pins its window to the bottom with the mystyle animation, and
	 * swaps in the dialog_icon layout that holds the photo, quxiao and chunwenzhang views.
	 */
	public void setAlertDialog(){
		dialog1=new AlertDialog.Builder(this).create();
    		Window window= dialog1.getWindow();
    		window.setGravity(Gravity.BOTTOM);
    		window.setWindowAnimations(R.style.mystyle);
    		dialog1.show();  
    		// The custom content is set after show() because AlertDialog installs its own layout
    		// when first shown, which would replace content set earlier; the findViewById calls
    		// below depend on this layout being in place.
    		dialog1.getWindow().setContentView(R.layout.dialog_icon);
    		
    		dialog1.getWindow().findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View arg0) {
					startActivity(new Intent(NextpublishActivity.this,ImgFileListActivity.class));
					// Finishing takes this screen off the back stack, so Back from the image list
					// does not return to the unfinished article.
					finish();
					dialog1.dismiss();					

    			}
    		});
    		dialog1.getWindow().findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View arg0) {		
    				dialog1.dismiss();
    			}
    		});
   		    dialog1.getWindow().findViewById(R.id.chunwenzhang).setOnClickListener(new View.OnClickListener() {
 			 
    			@Override
    			public void onClick(View arg0) {
					Intent intent=new Intent(NextpublishActivity.this,TextarticleActivity.class);
					startActivityForResult(intent, 2);			    		
					// As in the photo path, this activity finishes right after starting the
					// text-only editor.
					finish();
					dialog1.dismiss();
    			}
    		});
	}

	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Only Back is intercepted and consumed by returning true, showing the same
	        // confirmation as the on-screen button; every other key gets the default handling.
	        if(keyCode==KeyEvent.KEYCODE_BACK){
	        AlertDialog.Builder builder = new AlertDialog.Builder(NextpublishActivity.this); 
			builder.setTitle("提示");
			builder.setMessage("您的文章尚未编辑完成，您确定要返回吗？");
			builder.setPositiveButton("确定返回", new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NextpublishActivity.this.finish();			
				}
			});
			builder.setNegativeButton(
					"取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
						}
					});
			builder.create().show();   
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	}

}
