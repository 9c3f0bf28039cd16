/*
 * Fetches the home configuration JSON from the URL HomeLoader builds, and falls back to the
 * bundled home.txt asset when the request fails; either text goes to parseHomeConfig. Parsing
 * stores a newer configuration through HomeLoader.saveHome and copies ad and home-page settings
 * into AdBlockPrefs. The task defines no onPostExecute, so its only effects are these stored
 * values.
 */
package com.lorderel.browser.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.lorderel.browser.R;
import com.lorderel.browser.database.DatabaseHelper;
import com.lorderel.browser.util.AdBlockPrefs;
import com.lorderel.browser.util.HomeLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

	public class HomeConfigTask extends AsyncTask<Void, Void, Boolean> {
	     private Context context;
	     public HomeConfigTask(Context context) {
	         this.context = context;
	     }
	     protected Boolean fetchHomeConfig(Void... params) {
	    	 URL url;
	    	 HttpURLConnection conn = null;
	    	 InputStreamReader is=null;
	    	 StringBuffer buf= null;
	         try {
	        	 try{
		     		url = new URL(HomeLoader.buildHomeUrl(context));
		     		conn = (HttpURLConnection)url.openConnection();
		     		conn.setConnectTimeout(10000);
		     		conn.setReadTimeout(10000);
		     		is = new InputStreamReader(conn.getInputStream());
		     		buf= new StringBuffer();
			    	BufferedReader  br = new BufferedReader(is);
			         String line=null;
			         // Lines are joined without separators, which leaves valid JSON intact since
			         // JSON strings cannot hold raw line breaks.
			         while((line=br.readLine())!=null)
			         {
			        	 buf.append(line);
			         }
		     		if(buf!=null&&buf.length()>0){
		     			parseHomeConfig(buf.toString());
		     		}
	        	 }catch(Exception e1){
	        		 // 网络请求失败时读取assets中的home.txt
	        		 AssetManager assetManager=context.getAssets();
	        		 // Any exception in the network branch lands here, including one thrown while
	        		 // reading or from parseHomeConfig; if the asset also fails, the outer catch
	        		 // swallows it.
	        		 InputStream assetStream=assetManager.open("home.txt");
	        		 BufferedReader br = new BufferedReader(new InputStreamReader(assetStream));
	        		 buf= new StringBuffer();
	        		 String line=null;
			         while((line=br.readLine())!=null)
			         {
			        	 buf.append(line);
			         }
			         br.close();
		     		if(buf!=null&&buf.length()>0){
		     			parseHomeConfig(buf.toString());
		     		}
	        	 }finally{
	        		// Runs after either branch so the connection is released whether the network
	        		// or the asset text was used.
	        		try {  
	        			 if(is!=null)
	        				 is.close();
	     				if (conn != null) { 
	     					conn.disconnect(); 
	     				} 
	     			} catch (Exception e2) { 

	     				e2.printStackTrace(); 
	     			} 
	        	 }
	         } catch (Exception e) {
	        	
	         }
	        return null;
	     }

	     void parseHomeConfig(String result) {
	    	     try {
						JSONObject json = new JSONObject(result);
						
						DatabaseHelper databaseHelper = new DatabaseHelper(context);
						databaseHelper.open(false);
						// The stored copy is replaced only when code is the string "200" and
						// version exceeds the saved sp_home_version, default 0: with 3 saved,
						// version 4 is stored and version 3 is skipped. If version is missing,
						// getInt throws and the ads and home sections below are skipped too.
						if(json.has("code")&&json.getString("code").equals("200")){
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
							int version=prefs.getInt(context.getString(R.string.sp_home_version), 0);
							if(json.getInt("version")>version){//版本变化才会更新
								HomeLoader.saveHome(context, result);
							}
						}
						databaseHelper.close();
						
						
						
						json = new JSONObject(result);
						// 处理广告启动项
						if (json.has("ads")) {
							// ads must contain ad1 with time, count and link; any missing one
							// throws and the home section is skipped.
							JSONObject jsonAds = json.getJSONObject("ads");
							JSONObject jsonAd = jsonAds.getJSONObject("ad1");
							AdBlockPrefs.putLong(context, "fretime", jsonAd.getLong("time"));
							AdBlockPrefs.putInt(context, "frecount", jsonAd.getInt("count"));
							AdBlockPrefs.putString(context, "jshost", jsonAd.getString("link"));
						}
						
						// 保存首页地址与导航地址
						if (json.has("home")) {
							JSONObject jsonHome =json.getJSONObject("home");
							if(jsonHome!=null&&jsonHome.length()>0){
								// homepage is required once home is non-empty, while navigation is
								// optional; getString throws on a missing key rather than
								// returning null.
								String homepage=jsonHome.getString("homepage");
								if(homepage!=null){
									AdBlockPrefs.putString(context, "jshome", homepage);
								}
								
								if(jsonHome.has("navigation")){
									String navigation=jsonHome.getString("navigation");
									if(navigation!=null){
										AdBlockPrefs.putString(context, "homeSecond", navigation);
									}
								}
								
								
							}
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	     }
	     @Override
	     protected Boolean doInBackground(Void... params) {
	         return fetchHomeConfig(params);
	     }
	 }
