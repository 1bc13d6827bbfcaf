/*
 * Binds rows of posts to list items with a title, a time, a view count and a picture. getView
 * reuses or inflates row_userlist and reads fixed keys from each row's map. If ItemPic holds a
 * URL, the shared ImageLoader loads that image into the row. If it is empty, a local placeholder
 * drawable is shown.
 */
package com.velnorio.fenxiangbang.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorio.fenxiangbang.activity.R;
import com.velnorio.fenxiangbang.base.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterListUser extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private ArrayList<HashMap<String, String>> data;
	
	public AdapterListUser(Activity a, ArrayList<HashMap<String, String>> items){
		activity = a;
		data = items;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	public void loadData() {
	}
	
	@Override
	public int getCount() {
		return data.size();
		
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		// A recycled view keeps the old row's content until every field below is set again.
		if (convertView == null){
			vi = inflater.inflate(R.layout.row_userlist, null);
		}
		
		TextView  forumtitle = (TextView)vi.findViewById(R.id.exhtitle);
		TextView  timecont = (TextView)vi.findViewById(R.id.timecont);// 发表时间；
		TextView  numcont = (TextView)vi.findViewById(R.id.numcont);
		ImageView exhpic = (ImageView)vi.findViewById(R.id.exhpic);//头像；
		
		HashMap<String, String> postdata = data.get(position);
		forumtitle.setText(postdata.get("ItemTitle"));
		timecont.setText(postdata.get("ItemTime"));
		// For Itemviewnum "42" the count reads "浏览：42".
		numcont.setText("浏览："+postdata.get("Itemviewnum"));
		
		 String urlpath = postdata.get("ItemPic");
		 // Both branches set the picture visible and set its content, so a recycled row never
		 // keeps the previous row's image or visibility.
		 if (!urlpath.equals("")&& !urlpath.isEmpty()) {
			 exhpic.setVisibility(View.VISIBLE);
			 imageLoader.DisplayImage(urlpath, exhpic);
		 } else {
			 exhpic.setVisibility(View.VISIBLE);
			 exhpic.setImageResource(R.drawable.icon_listnopic);//本地资源图片
		 }	
	 return vi;
	} 
}
