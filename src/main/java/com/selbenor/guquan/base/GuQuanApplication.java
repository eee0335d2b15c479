/*
 * Sets up process-wide services when the app starts: a Baidu location client whose fixes go into a
 * static field, the Baidu map SDK, a single-thread executor, and an XMPP manager whose connect
 * callback starts the chat service. TaskSubmitter hands runnables to that executor only while it
 * is still running. TaskTracker keeps a shared counter that it changes only while holding the
 * tracker's own lock. Both helpers read shared objects through the application's getters, so a
 * value swapped in by a setter is used from then on.
 */
package com.selbenor.guquan.base;

import android.content.Intent;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.selbenor.guquan.asmack.ChatService;
import com.selbenor.guquan.asmack.XmppManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GuQuanApplication extends FrontiaApplication{
	/**
	 * Seeded from the client's last known location, then replaced by each non-null result the
	 * listener receives.
	 */
	public static BDLocation gloabLocation;
	
	public static String deviceId;
	private TaskSubmitter taskSubmitter;// 任务提交者
	private TaskTracker taskTracker;// 任务追踪器
	private ExecutorService executorService;// 线程池对象
	private XmppManager xmppManager;
	public static LocationClient mLocationClient = null;
	public GeofenceClient mGeofenceClient;
	
	@Override
	 public void onCreate() {
		super.onCreate();
		 mLocationClient = new LocationClient(this);
		 mGeofenceClient = new GeofenceClient(this);
		 setOption();
		 MyLocationListenner myListener = new MyLocationListenner();
		 mLocationClient.registerLocationListener(myListener);    //注册监听函数
		 gloabLocation = mLocationClient.getLastKnownLocation();
		 SDKInitializer.initialize(getApplicationContext());
		 executorService = Executors.newSingleThreadExecutor();
		 taskSubmitter = new TaskSubmitter(this);
		 taskTracker = new TaskTracker(this);
		 xmppManager = new XmppManager(this);
		 // The callback is an inner class of a second XmppManager, which serves only as its outer
		 // object; the callback is registered on xmppManager, and each result it reports starts
		 // ChatService.
		 XmppManager.ConnnectRsult connnectRsult = new XmppManager(this).new ConnnectRsult(){
				@Override
				public void getResult() {
					Intent intent = new Intent(GuQuanApplication.this,ChatService.class);
					startService(intent);
				}
			};
			 xmppManager.setConnnectRsult(connnectRsult);
	}
	 
	 private void setOption(){
		 LocationClientOption option = new LocationClientOption();
		 option.setOpenGps(false);
		 option.setCoorType("bd09ll");     //返回的定位结果是百度经纬度
		 // Interval in milliseconds: 60*1000 = 60000, so one fix per minute.
		 option.setScanSpan(60*1000);
		 option.setIsNeedAddress(true);
		 option.setNeedDeviceDirect(true);
		 option.setIsNeedAddress(true);  //返回的定位结果包含地址信息
		 mLocationClient.setLocOption(option);
	 }
	public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
           if (location != null){
        	   gloabLocation = location;
           }
             
        }

        public void onReceivePoi(BDLocation poiLocation) {
           if (poiLocation != null){
        	   gloabLocation = poiLocation;
           }
             
        }
    }
	public ExecutorService getExecutorService() {
		return executorService;
	}

	public void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}

	public TaskSubmitter getTaskSubmitter() {
		return taskSubmitter;
	}

	public void setTaskSubmitter(TaskSubmitter taskSubmitter) {
		this.taskSubmitter = taskSubmitter;
	}

	public TaskTracker getTaskTracker() {
		return taskTracker;
	}

	public void setTaskTracker(TaskTracker taskTracker) {
		this.taskTracker = taskTracker;
	}

	public XmppManager getXmppManager() {
		return xmppManager;
	}

	public void setXmppManager(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
	}

	/**
	 * 任务提交者 1.判断是否关闭ExecutorService
	 */
	public class TaskSubmitter {
		final GuQuanApplication guquanApplication;
		public TaskSubmitter(GuQuanApplication notificationService) {
			this.guquanApplication = notificationService;
		}

		@SuppressWarnings("rawtypes")
		public Future<?> submit(Runnable task) {
			Future<?> result = null;
			if (!guquanApplication.getExecutorService().isTerminated()
					&& !guquanApplication.getExecutorService().isShutdown() && task != null) {
				result = guquanApplication.getExecutorService().submit(task);
			}
			return result;
		}

	}
	
	/**
	 * 追踪器
	 */
	public class TaskTracker {
		final GuQuanApplication guquanApplication;
		
		public int count;
		
		public TaskTracker(GuQuanApplication guquanApplication) {
			this.guquanApplication = guquanApplication;
			this.count = 0;
		}
		
		public void increase (){
			// Locks the tracker held by the application, which is this object unless
			// setTaskTracker replaced it, and changes that object's count, so concurrent
			// increments and decrements through these methods are not lost.
			synchronized (this.guquanApplication.getTaskTracker()) {
				this.guquanApplication.getTaskTracker().count++;
			}
		}
		
		public void decrease (){
			synchronized (this.guquanApplication.getTaskTracker()) {
				this.guquanApplication.getTaskTracker().count--;
			}
		}
	}
}
