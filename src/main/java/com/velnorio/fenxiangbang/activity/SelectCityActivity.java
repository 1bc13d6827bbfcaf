/*
 * Walks the user through a three-level area choice, province, city and town, on one ListView. Each
 * getcitylist call posts the current level as type and the parent row's sid as id to /ajax/area.
 * The reply's data.type tells which level the list holds, and a tap stores that level's id and
 * name under kC1, kC2 or kC3 and then asks for the next level. On the third tap, citynameinfo
 * posts the three stored ids to /user/area and gotoHome leaves for InformationActivity. typevalue
 * and sid carry the state from one request to the next.
 */
package com.velnorio.fenxiangbang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends Activity {
	public SharedPreferences ud;
	String ptitle;
	/**
	 * Id of the last tapped row, read from province_id, city_id or town_id depending on the list
	 * level.
	 */
	String tid;
	//获取地区id
	private String sid;
	
	private String token;
	
	  String provincename;//保存城市一级标题
	  String cityname;//保存城市二级标题
	  /**
	   * Public static, so the last chosen town name stays readable from other classes after this
	   * activity finishes.
	   */
	  public static String str;//保存城市三级标题
	  
	  private Handler handler;
	  private ProgressDialog pDialog;
	  private String kApiURL = com.velnorio.fenxiangbang.base.myApplication.kApiURL("https://api.service.example");
	  
	  /**
	   * Level sent as type; it starts at 0, is set to the reply's type on success, and is set to
	   * that type plus one on a tap.
	   */
	  private int  typevalue;

	  private ListView  list;  
	  Fragment	fragment;
	 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.activity_selectcity);
    	
    	
        
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		// An absent token is read as an empty string and sent as such.
		token = ud.getString("kUTOKEN_KEY", "");
		
        getcitylist();
    }
	
	//获取城市列表信息
	public void getcitylist() {
		
		RequestParams params = new RequestParams();
		
		// Trace: the first call sends type 0 with a null id; after a province tap it sends type 1
		// with that province's sid, and after a city tap type 2 with the city's sid.
		String typestr = String.valueOf(typevalue);
		params.put("type", typestr);
		params.put("id", sid);
		params.put("token", token);

		params.put("service", "1");
        params.put("nowversion", "1");
        params.put("phone_version", "1");
        params.put("appkey", "YOUR_APP_KEY");
        
        list= (ListView) findViewById(R.id.ListViewmore);  
        AsyncHttpClient client = new AsyncHttpClient();
        // Each successful reply replaces the list's adapter and click listener with ones built
        // from that reply, so a tap acts on the rows now shown.
        client.post(kApiURL+"/ajax/area", params, new JsonHttpResponseHandler(){
        	@Override
	        public void onStart()
	        {
	                SelectCityActivity.this.setProgressBarIndeterminateVisibility(true);
	        }
	
			@Override
			public void onSuccess(JSONObject datas)
			{
                
					try {
						JSONObject newdata = datas.getJSONObject("data");
						// data and list are read before state, so a reply lacking either throws,
						// and the catch only prints it without showing the alert below.
						JSONArray jsonArray = newdata.getJSONArray("list");
							
							int status = datas.getInt("state"); 
								
								if(status==1)
								{
									 typevalue =newdata.getInt("type"); 
								
									   int count = jsonArray.length();     
									   ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
									   for (int i=0;i<count;i++){
						                	
						                	String name= new String ();
						                	String cityid = new String ();
						                	// The id key depends on the level: province_id for 0,
						                	// city_id for 1 and town_id for 2; for any other type,
						                	// name and cityid keep their initial empty values
						                	// while sid is still read.
						                	if (typevalue==0){
						                		name = jsonArray.getJSONObject(i).getString("name");
							                	cityid = jsonArray.getJSONObject(i).getString("province_id");
						                	}else if(typevalue==1){
						                		name = jsonArray.getJSONObject(i).getString("name");
							                	cityid = jsonArray.getJSONObject(i).getString("city_id");
						                	}else if(typevalue==2){
						                		name = jsonArray.getJSONObject(i).getString("name");
							                	cityid = jsonArray.getJSONObject(i).getString("town_id");
						                	}
						                	String sidstr = jsonArray.getJSONObject(i).getString("sid");
						                    HashMap<String, Object> map = new HashMap<String, Object>();
						                    

						                    map.put("cityname",name);
						                    map.put("cityid", cityid);
						                    map.put("sid",sidstr);
						                    		                
						                 
						                    listItem.add(map);
						                    	
						                }
									   
									   // Only cityname is displayed; cityid and sid stay in the
									   // row map for the tap handler.
									   SimpleAdapter listItemAdapter = new SimpleAdapter(SelectCityActivity.this,listItem,R.layout.row_citylist,new String[] { "cityname" }, new int[] { R.id.cityname });

									   list.setOnItemClickListener(new AdapterView.OnItemClickListener()
					       	    	    {  


					       	    		@Override
					       	    		public void onItemClick(AdapterView<?> arg0,
					       	    				View arg1, int arg2, long arg3) {
					       	    			// The level follows the list shown, whatever taps came
					       	    			// before. A tap on the province list (0) gives 1 and
					       	    			// stores the kC1 keys; a tap on the town list (2) gives 3.
					       	    			typevalue=newdata.optInt("type")+1;
					       	    			
					       	    			 HashMap<String, Object> cmap = listItem.get(arg2);  
					       	    			// This row's sid becomes the id of the next
					       	    			// getcitylist request.
					       	    			sid=(String)cmap.get("sid");
				       	    		        tid =(String)cmap.get("cityid"); 
				       	    		        ptitle=(String) cmap.get("cityname");
				       	    		        
					       	    			SharedPreferences ud =getSharedPreferences("UESRDATA", MODE_PRIVATE);
					       	    			SharedPreferences.Editor editor = ud.edit();
					       	    			if (typevalue==1){
					       	    				editor.putString("kC1ID_KEY", tid);       
							       	    		editor.putString("kC1NAME_KEY",ptitle );
							       	    		Log.i("-----","tid="+tid);
							       	    		provincename=ptitle;
					       	    			}else if (typevalue==2){
					       	    				editor.putString("kC2ID_KEY", tid);       
							       	    		editor.putString("kC2NAME_KEY",ptitle );
							       	    		Log.i("======","tid="+tid);
							       	    		cityname=ptitle;
					       	    			}else if (typevalue==3){
					       	    				editor.putString("kC3ID_KEY", tid);       
							       	    		editor.putString("kC3NAME_KEY",ptitle );
							       	    		Log.i("+++++++","tid="+tid);
							       	    		str=ptitle;
					       	    			}
										    	// commit is synchronous, so the kC3 id is stored
										    	// before citynameinfo reads all three ids back from
										    	// the preferences.
										    	editor.commit();
										    	
							       	    		// Level 3 means a town was tapped, so the choice is
							       	    		// posted and the screen left; otherwise the next
							       	    		// level is requested.
							       	    		if(typevalue==3){
							       	    			citynameinfo();
								       	    		Log.i("???",""+ud.getString("karticletitle", ""));
							       	    			// Runs right after citynameinfo starts its request,
							       	    			// without waiting for the reply.
							       	    			gotoHome();	
							       	    		}else{
							       	    			getcitylist();
							       	    		}
							       	    		
					       	    		} 

					               }); 
									   list.setAdapter(listItemAdapter);
			 
									  	
								 }else{
						
								  // When state is not 1, the server's msg is shown in a dialog
								  // whose two buttons only close it, and the list keeps its
								  // previous rows.
								  String msg = datas.getString("msg");   
					           	    new AlertDialog.Builder(SelectCityActivity.this).setTitle("提示")
					           	    .setMessage(msg)
					           	    .setPositiveButton("确定", null)
					           	    .setNegativeButton("取消", null)
					           	    .show();
											    
								}
	    	
	    			
						} catch (JSONException e) {
							e.printStackTrace();
							
						}
		 		
						
		 		}
		 	
			@Override
		    public void onFailure(Throwable e, String response)
			{
		        
		        // Only the progress indicator is hidden; the list, sid and typevalue are
		        // unchanged, so the user stays on the current level.
		        SelectCityActivity.this.setProgressBarIndeterminateVisibility(false);
			}
			public void onFinish()
	        {
	                
		
	    }
	});
}
	
	//跳转活动
	public void gotoHome() {
		
		// InformationActivity is started with request code 3, this screen's result is set to 3
		// with no data, and this screen finishes.
		Intent aintent = new Intent(SelectCityActivity.this,InformationActivity.class);
    	startActivityForResult(aintent,3);
    	setResult(3);
    	finish();

		
	}
	
	
	/**
	 * Sends the province, city and town ids stored under kC1ID_KEY, kC2ID_KEY and kC3ID_KEY, each
	 * read as an empty string if absent, along with the token; the reply only produces a toast.
	 */
	public void citynameinfo()
	{
		RequestParams params = new RequestParams();
		
		params.put("token", token);								//凭证
		params.put("provinceid", ud.getString("kC1ID_KEY", ""));      //省份id
		params.put("cityid", ud.getString("kC2ID_KEY", ""));			//城市id
		params.put("townid", ud.getString("kC3ID_KEY", ""));		//区域id
		params.put("service", "1");
		params.put("nowversion", "1");
		params.put("phone_version", "1");
		params.put("appkey", "YOUR_APP_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL+"/user/area", params, new JsonHttpResponseHandler(){
			
			
	    	@Override
	    	public void onSuccess(JSONObject datas)
			{
					try {
						Log.i("2222222","state"+datas);
						
						int status = datas.getInt("state"); 
						// msg is read before status is checked, so a reply without msg throws and shows no
						// toast even on success.
						String msg = datas.getString("msg"); 
						Log.i("bbbbbb","msg="+msg);
						if (status==1)
						{
							
							Toast toast=Toast.makeText(SelectCityActivity.this, "选择城市成功", Toast.LENGTH_LONG);
					        toast.show();
						}
						else
						{
							Toast toast=Toast.makeText(SelectCityActivity.this, msg, Toast.LENGTH_LONG);	
					        toast.show();
						
						}       
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
	
	}
	
	    @Override
   
		public void onFailure(Throwable e, String response)
			{
	    	// A failure of this request only hides the indicator and shows the network toast; the
	    	// stored choice stays in preferences.
	    	SelectCityActivity.this.setProgressBarIndeterminateVisibility(false);
	    	
	    	Toast toast=Toast.makeText(SelectCityActivity.this, "连接失败，请检查网络或重试", Toast.LENGTH_SHORT);	
           toast.show();
        }
    
        
});
	}

}
