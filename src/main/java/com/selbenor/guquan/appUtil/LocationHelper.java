/*
 * Requests a location from the application's shared location client and passes each non-null fix
 * to a caller-supplied callback. getLocation records the callback, registers this helper's
 * listener once, then starts the client.
 */
package com.selbenor.guquan.appUtil;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.selbenor.guquan.base.GuQuanApplication;

/**
 * 百度定位的帮助类
 */
public class LocationHelper {
	public LocationResult locationResult;
	private Context context;
	private LocationClient mLocClient; 
	private MyLocationListenner myListener;
	
	
	public LocationHelper(Context context){
		this.context = context;
	}
	

	/**
	 * 获取地理位置的方法
	 */
    public  void getLocation(LocationResult result){
    	// The callback is replaced on every call, and the listener reads this field, so the most
    	// recent caller receives later fixes.
    	locationResult  = result;
    	mLocClient = GuQuanApplication.mLocationClient;
    	
    	// The null check registers the listener only once per helper, so repeated calls never
    	// deliver each fix twice.
    	if (myListener == null) {
    		myListener = new MyLocationListenner();
    		mLocClient.registerLocationListener(myListener);
    	}
		mLocClient.start();
	}

   
    
    /**
     * 定位后异步返回的地理结果实体
     */
	public abstract static class LocationResult{
		
		public abstract void gotLocation(BDLocation location);
	}
	   
	
    
    /**
     * 定位监听实现
     *
     */
   public class MyLocationListenner implements BDLocationListener{

				@Override
				public void onReceiveLocation(BDLocation location) {
					// Null results are dropped, so gotLocation is only ever called with a real
					// location.
					if(location!=null)
					  locationResult.gotLocation(location);
				}
				
				public void onReceivePoi(BDLocation poiLocation) {
					if(poiLocation!=null){
						 locationResult.gotLocation(poiLocation);
					}
				}
			}
 }
