/*
 * Shows price tiers: each map becomes one task_item row, with Itemstartnum and Itemendnum joined
 * as the view-count range and Itemprice as the unit price. The list is held by reference, and
 * positions map straight onto list indices.
 */
package com.velnorio.fenxiangbang.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorio.fenxiangbang.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 任务详情的价格档位(浏览数区间-单价)
 * */
public class TaskAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater = null;
	private ArrayList<HashMap<String, String>> data;
	
	public TaskAdapter(Activity a, ArrayList<HashMap<String, String>> items){
		activity = a;
		data = items;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position, not the map.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		if (convertView == null){
			// Recycled rows are reused as they are; both text fields are overwritten below, so no
			// stale values remain.
			vi = inflater.inflate(R.layout.task_item, null);
		}
		
		TextView  tasknum = (TextView)vi.findViewById(R.id.task_num);// 浏览数区间；
		TextView  taskprice = (TextView)vi.findViewById(R.id.task_price);// 单价；
		
		HashMap<String, String> postdata = data.get(position);
		// A tier with start 0 and end 100 shows "0-100"; a missing key prints as "null", because
		// string concatenation turns a null value into that word.
		tasknum.setText(postdata.get("Itemstartnum")+"-"+postdata.get("Itemendnum"));
		taskprice.setText(postdata.get("Itemprice"));
		
	 return vi;
	} 
}
