/*
 * Binds rows of missions to list items showing a title, an end time, a bonus range, a city and a
 * status. getView reuses or inflates mission_listview and fills the text from fixed keys of each
 * row's map. The status label comes from parsing the Itemzhuangtai string as an integer.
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
import com.velnorio.fenxiangbang.base.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MissionAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private ArrayList<HashMap<String, String>> data;
	
	public MissionAdapter(Activity a, ArrayList<HashMap<String, String>> items){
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
		if (convertView == null){
			vi = inflater.inflate(R.layout.mission_listview, null);
		}
		
		TextView  missiontitle = (TextView)vi.findViewById(R.id.title_text);
		TextView  missiontime = (TextView)vi.findViewById(R.id.time_mission);
		TextView  missionbonus = (TextView)vi.findViewById(R.id.cost_text);
		TextView  missioncity = (TextView)vi.findViewById(R.id.city_mission);// 地区；
		TextView  state_mission = (TextView)vi.findViewById(R.id.state_mission);// 状态；
		
		HashMap<String, String> postdata = data.get(position);
		missiontitle.setText(postdata.get("ItemTitle"));
		missiontime.setText(postdata.get("ItemendTime"));
		// Joins the minimum and maximum bonus, so Itemminbonus "5" and Itemmaxbonus "20" give
		// "￥5~20".
		missionbonus.setText("￥"+postdata.get("Itemminbonus")+"~"+postdata.get("Itemmaxbonus"));
		missioncity.setText(postdata.get("Itemcity"));
		
		// Integer.valueOf throws NumberFormatException if the string is not a whole number.
		int status = Integer.valueOf(postdata.get("Itemzhuangtai"));
		// Only 1, which shows "进行中...", and -1, which shows "已结束", set the label; any other value
		// leaves whatever text the view already held, which on a recycled row is the previous
		// mission's status.
		if(status==1){
			state_mission.setText("进行中...");
		}else if(status==-1){
			state_mission.setText("已结束");
		}
		
	 return vi;
	} 
}
