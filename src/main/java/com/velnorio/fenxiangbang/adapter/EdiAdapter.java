/*
 * Binds a list of maps to edi_item rows: each map's ItemPic URL is loaded into the row's image
 * through an ImageLoader, and its Itemdescription becomes the row's text. The list passed in is
 * held, not copied, so later changes by the caller appear once the adapter is told the data
 * changed. Positions map straight onto list indices.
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

/**
 * 修改文章: 每行一张图片和它的描述
 * */
public class EdiAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater = null;
	/**
	 * One loader per adapter, with its own memory cache and thread pool, created from the
	 * application context rather than the activity.
	 */
	public ImageLoader imageLoader;
	private ArrayList<HashMap<String, String>> data;
	
	public EdiAdapter(Activity a, ArrayList<HashMap<String, String>> items){
		activity = a;
		data = items;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position, not the map; callers that want a row's data must index the list
		// themselves.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		// A recycled row still shows its old picture until DisplayImage finishes, but DisplayImage
		// records the new URL, so a late download for the old row is dropped.
		if (convertView == null){
			vi = inflater.inflate(R.layout.edi_item, null);
		}
		
		ImageView edipic = (ImageView)vi.findViewById(R.id.edi_pic);// 图片；
		TextView  editext = (TextView)vi.findViewById(R.id.edi_text);// 描述；
		
		HashMap<String, String> postdata = data.get(position);
		imageLoader.DisplayImage(postdata.get("ItemPic"), edipic);
		editext.setText(postdata.get("Itemdescription"));
		
	 return vi;
	} 
}
