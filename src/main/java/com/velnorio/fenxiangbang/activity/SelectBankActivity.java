/*
 * Loads a bank list for the stored user and lets the user pick one. onCreate reads uid and token
 * from the UESRDATA preferences and posts them to /ajax/bank. When state is 1, the reply's
 * data.list fills the ListView. A tap stores the chosen bank's name and id back into the same
 * preferences, returns result code 3 and closes the screen.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBankActivity extends Activity{
	/**
	 * Preferences file that holds the session values; an absent uid or token is read as an empty
	 * string and sent as such.
	 */
	public SharedPreferences ud;
	/**
	 * Name of the last tapped bank, also written under kBANK_NAME.
	 */
	String ptitle;
	private String uid;
	private String token;
	
	private ProgressDialog pDialog;
	private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.service.example");
	
	ListView  choose_bank; 
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_select_bank);
    	
    	choose_bank= (ListView) findViewById(R.id.choose_bank);  
    	//读取token
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
    	
		choosebank();
    }
	
	
	/**
	 * Posts the stored credentials and fills the list from the reply; nothing is shown when state
	 * is not 1, and only onStart and onSuccess are overridden on the handler.
	 */
	public void choosebank()
	{
		
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL+"/ajax/bank", params, new JsonHttpResponseHandler(){
			
			 @Override
		        public void onStart()
		        {
		        	SelectBankActivity.this.setProgressBarIndeterminateVisibility(true);
		        };
	     
	    	@Override
	    	public void onSuccess(JSONObject datas)
			{
	    		
					try {
						 // data and list are read before state is checked, so a reply lacking
						 // either throws JSONException, which is only printed.
						 JSONObject newdata = datas.getJSONObject("data");
							JSONArray jsonArray = newdata.getJSONArray("list");
							
							
							int status = datas.getInt("state"); 
								
								if(status==1)
								{
									   int count = jsonArray.length();     
									   // Each row maps bankname to the display name and bankid to
									   // bank_id; the adapter binds only bankname to R.id.bank.
									   ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
									   for (int i=0;i<count;i++){
						                	
						                	String name = jsonArray.getJSONObject(i).getString("name");
						                	String bankid = jsonArray.getJSONObject(i).getString("bank_id");
						              
						                    HashMap<String, Object> map = new HashMap<String, Object>();
						                    

						                    map.put("bankname",name);
						                    map.put("bankid", bankid);  	                
						                 
						                    listItem.add(map);
						                    	
						                }
									   
									   SimpleAdapter listItemAdapter = new SimpleAdapter(SelectBankActivity.this,listItem,R.layout.selsectbank_listiyem,new String[] { "bankname" }, new int[] { R.id.bank });

									   choose_bank.setOnItemClickListener(new AdapterView.OnItemClickListener()
					       	    	    {  


					       	    		@Override
					       	    		public void onItemClick(AdapterView<?> arg0,
					       	    				View arg1, int arg2, long arg3) {
					       	    			 HashMap<String, Object> cmap;  
					       	    			String tid;  
					       	    			// arg2 is the tapped position, which indexes listItem
					       	    			// directly because the adapter shows listItem in
					       	    			// order.
					       	    			cmap = listItem.get(arg2);  
				       	    		        tid =(String)cmap.get("bankid"); 
				       	    		        ptitle=(String) cmap.get("bankname");
					       	    			SharedPreferences ud =getSharedPreferences("UESRDATA", MODE_PRIVATE);
					       	    			SharedPreferences.Editor editor = ud.edit();
					       	    			
					       	    			editor.putString("kBANK_NAME", ptitle);
					       	    			editor.putString("kBANK_ID", tid);									
					       	    			// commit writes synchronously, so the chosen bank is
					       	    			// stored before the result is set and the activity
					       	    			// finishes.
					       	    			editor.commit();
					       	    			
		       	    			     		Intent _intent = new Intent(SelectBankActivity.this,SettingBankActivity.class);
									    	    // Result code 3 reports a pick; the intent names
									    	    // SettingBankActivity but carries no extras, so the
									    	    // bank is passed back only through kBANK_NAME and
									    	    // kBANK_ID in preferences.
									    	    SelectBankActivity.this.setResult(3, _intent);
									    	    finish();
					       	    			}  
					               }); 
									   // The listener is set before the adapter, so it is in place
									   // as soon as rows appear.
									   choose_bank.setAdapter(listItemAdapter);
			 
									  	
								 }
	    	
	    			
						} catch (JSONException e) {
							e.printStackTrace();
							
						}
		 		
						
		 		
				}
			
});		
		
	}
}
