/*
 * Binds rows of withdrawal records to list items showing the amount, the time and a processing
 * status. getView reuses or inflates withdraw_listitem and reads fixed keys from each row's map.
 * An Itemamount of "50" shows "提现50元".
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

public class WithdrawalrecorAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private ArrayList<HashMap<String, String>> data;
	
	public WithdrawalrecorAdapter(Activity a, ArrayList<HashMap<String, String>> items){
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
			vi = inflater.inflate(R.layout.withdraw_listitem, null);
		}
		
		TextView  withdraw_num = (TextView)vi.findViewById(R.id.withdraw_num);
		TextView  status_num = (TextView)vi.findViewById(R.id.status_num);
		TextView  time = (TextView)vi.findViewById(R.id.time);
		
		HashMap<String, String> postdata = data.get(position);
		withdraw_num.setText("提现"+postdata.get("Itemamount")+"元");
		time.setText(postdata.get("ItemTime"));
		// Calling equals on the "0" literal also handles a missing key: only "0" shows "已处理", and
		// any other value, including null, shows "等待审核".
		if(!"0".equals(postdata.get("Itemstatus"))){
			status_num.setText("等待审核");
		}else{
			status_num.setText("已处理");
		}
		
		
		
		
	 return vi;
	} 
}
