/*
 * Queues push reports onto one background thread and posts them as form-encoded strings through
 * HttpUpload. A lazily created singleton owns a single-thread executor, so reports run one at a
 * time in submission order and their PushConfigManager reads and writes do not interleave.
 * reportRegidExt decides by reportType whether a registration report is due, builds it, then
 * stores the upload result and time. reportAction builds and sends a per-message action report.
 * Outcomes reach the optional OnStateListener as a boolean.
 */
package com.cmcm.sdk.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.sdk.inter.OnStateListener;
import com.cmcm.sdk.push.PushConfigManager;
import com.cmcm.sdk.push.PushUtil;
import com.cmcm.sdk.push.api.CMPushSDK;
import com.cmcm.sdk.push.bean.BussinessData;
import com.cmcm.sdk.push.bean.DependsData;
import com.cmcm.sdk.push.bean.ReportData;
import com.cmcm.sdk.utils.LogUtils;
import com.cmcm.sdk.utils.SdkUtils;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpThreadPool
{
	/**
	 * Created once in the constructor with a single worker thread, so a slow upload delays every
	 * report queued behind it.
	 */
	ExecutorService executor = null;
	private Download.DownloadObserver mReportActionObserver = null;
	private Download.DownloadObserver mReportRegIDObserver = null;
	
	/**
	 * volatile makes the double-checked creation in getInstance hand other threads a fully
	 * constructed instance.
	 */
	private static volatile HttpThreadPool mInst = null;
	
	public static HttpThreadPool getInstance()
	{
		if (null == mInst) 
		{
			synchronized (HttpThreadPool.class) 
			{
				if (null == mInst) 
				{
					mInst = new HttpThreadPool();
				}
			}
		}
		return mInst;
	}
	
	private HttpThreadPool()
    {
		executor = Executors.newSingleThreadExecutor();
		// Both observers have empty bodies, so HttpUpload's progress events are dropped; an
		// observer is still needed because uploadData calls it without a null check.
		mReportActionObserver = new Download.DownloadObserver() 
		{
			
			@Override
			public void downloadObserver(int event, int value, int len, Object obj) 
			{
			}
		};
		
		mReportRegIDObserver = new Download.DownloadObserver() {
			
			@Override
			public void downloadObserver(int event, int value, int len,
					Object obj) {
			}
		};

    }
	
	/**
	 * reportType 0 always sends. Types 1 and 2 send only if the last upload failed, no snapshot is
	 * stored, the params changed or SdkUtils.isOverHour passes; otherwise the listener gets true
	 * with no upload.
	 */
	public void reportRegidExt( final Context context, final String event, final Map<String, String> map, final int reportType, final OnStateListener onStateListener)
	{
		executor.execute( new Runnable() { 
		    public void run() { 					    	
		    	LogUtils.d("reportRegidExt event:"+event+ "  reportType:"+reportType);
		        StringBuilder param=new StringBuilder();
				String supplement="";
		        ReportData data = BussinessData.getInstance().getReportData(context);
				PushConfigManager config = PushConfigManager.getInstanse(context);
				if(reportType == 0){
					param.append(data.toReportRegIdPublic());
					param.append(data.toReportExtString());
					// The snapshot is saved before the caller's map is appended, so later type 1
					// comparisons never see those entries.
					config.setStringValue("push_sdk_public_params_regid", param.toString());
					param.append(SdkUtils.toStringExtParamsNoCheck(map));
				}else if(1 == reportType){
					// Defaults of true and empty mean a first call sends the public params with no
					// supplement.
					boolean lastResult = config.getBooleanValue("push_sdk_report_result", true);
					String lastReportContent = config.getStringValue("push_sdk_public_params_regid", "");
					if(!lastResult){
						supplement="last_time_report_fail";
						param.append(data.toReportRegIdPublic());
					}else{
						if(TextUtils.isEmpty(lastReportContent)){
							param.append(data.toReportRegIdPublic());
						}else{
							// Gets the stored snapshot and the builder itself; a non-empty reason
							// is added to the event tag.
							String reason = data.checkParamsChange(lastReportContent,param,null);
							if(!TextUtils.isEmpty(reason)){
								supplement="sdk_params_change_"+reason;
							}else{
								// A missing stored time defaults to 0; when isOverHour with 22 is
								// false the upload is skipped.
								boolean isBigTwentyFour = SdkUtils.isOverHour(config.getLongValue("push_sdk_report_regid_time", 0L), 22);
								if(!isBigTwentyFour){
									if(onStateListener!=null){
										onStateListener.OnResult(true);
									}
									return;
								}else{
									supplement="sdk_over_24h";
								}
							}

						}
					}
					param.append(data.toReportExtString());
					config.setStringValue("push_sdk_public_params_regid", param.toString());
				}else if(2 == reportType){
					boolean lastResult = config.getBooleanValue("push_app_report_result", true);
					String lastReportContent = config.getStringValue("push_app_public_params_regid", "");
					if(!lastResult){
						supplement="last_time_report_fail";
						param.append(data.toReportRegIdPublic());
					}else{
						if(TextUtils.isEmpty(lastReportContent)){
							param.append(data.toReportRegIdPublic());
						}else{
							// Unlike type 1, the caller's map is passed into the comparison.
							String reason = data.checkParamsChangeApp(lastReportContent,param,map);
							if(!TextUtils.isEmpty(reason)){
								supplement="app_params_change_"+reason;
							}else{
								boolean isBigTwentyFour = SdkUtils.isOverHour(config.getLongValue("push_app_report_regid_time", 0L), 22);
								if(!isBigTwentyFour){
									if(onStateListener!=null){
										onStateListener.OnResult(true);
									}
									return;
								}else{
									supplement="sdk_over_24h";
								}
							}

						}
					}
					param.append(SdkUtils.toStringExtParamsCheck(data.getExtParamsMap(), map));
					// Saved after the checked extra params are appended, so the app snapshot
					// includes them.
					config.setStringValue("push_app_public_params_regid", param.toString());
				}
				// A reportType other than 0, 1 or 2 adds no public params yet still uploads, and
				// its result goes under the push_sdk_ keys.
				DependsData dependsData = DependsData.getInstance(context);
				if(null == dependsData)
				{
					if(null != onStateListener)
					{
						onStateListener.OnResult(false);
					}
					return;
				}
				String appflag = dependsData.getAppFlag();
				if(TextUtils.isEmpty(appflag)){
					if(onStateListener!=null){
						onStateListener.OnResult(false);
					}
					if(CMPushSDK.isDebug()){
						throw new RuntimeException("appflag is null ,please check cmpush_config");
					}
					return;
				}
				param.append("&appflag="+ appflag);
				SdkUtils.appendRegId(context, param);
				// Example: event "reg" with supplement "sdk_over_24h" sends
				// &event=reg-sdk_over_24h; an empty event sends only the supplement, and with both
				// empty no event field is added.
				if(!TextUtils.isEmpty(event)){
					param.append("&event=");
					param.append(Uri.encode(TextUtils.isEmpty(supplement)?event:event+"-"+supplement));
				}else{
					if(!TextUtils.isEmpty(supplement)){
						param.append("&event=");
						param.append(Uri.encode(supplement));
					}
				}
		        String sUrl = dependsData.getReportRegUrl();
		        HttpUpload httpUpload = new HttpUpload();
		        boolean uploaded = httpUpload.uploadData(sUrl, null, mReportActionObserver,param.toString());
				// The time is stored whether or not the upload worked; a false result forces
				// last_time_report_fail on the next call of that type.
				if(reportType == 2){
					config.setBooleanValue("push_app_report_result", uploaded);
					config.setLongValue("push_app_report_regid_time", System.currentTimeMillis());
				}else{
					config.setBooleanValue("push_sdk_report_result", uploaded);
					config.setLongValue("push_sdk_report_regid_time", System.currentTimeMillis());
				}
				if(null != onStateListener)
		        {
		        	onStateListener.OnResult(uploaded);
		        }

		    } 
		});		
	}
	
	/**
	 * @param pushType 推送类型，为 -1 时不上报
	 */
	public void reportAction( final Context context,final int action,final String pushId,
							  final String msgId,final String fcmMessageId,final String strSource, final int pushType, final Map<String,String> map, final OnStateListener onStateListener  )
	{
		executor.execute( new Runnable() { 
		    public void run() { 					    	
		    	LogUtils.d("reportAction action:"+action);
		    	PushUtil push = PushUtil.getInstance(strSource);
				Context appContext = push.getApplicationContext();
				// DependsData comes from the application context of the PushUtil for strSource,
				// while regid time and ReportData use the context passed in.
				DependsData dependsData = DependsData.getInstance(appContext);
				if(null == dependsData)
				{
					if(null != onStateListener)
					{
						onStateListener.OnResult(false);
					}
					return;
				}
				StringBuilder param = new StringBuilder();
				String appflag = dependsData.getAppFlag();
				if(TextUtils.isEmpty(appflag)){
					// In debug builds this throws on the worker thread before the listener hears
					// anything.
					if(CMPushSDK.isDebug()){
						throw new RuntimeException(strSource+"appflag is null ,please check cmpush_config");
					}
					if(onStateListener!=null){
						onStateListener.OnResult(false);
					}
					return;
				}
				param.append("&appflag="+ appflag);
				param.append("&platform=");
				param.append(strSource);
				if (pushType!=-1)
				{
					param.append("&push_through=");
					param.append(pushType);
				}
				// Optional ids are URL-encoded and sent only when non-empty; action is always
				// sent.
				if(!TextUtils.isEmpty(pushId)){
					param.append("&pushid=");
					param.append(Uri.encode(pushId));
				}
				if(!TextUtils.isEmpty(msgId)){
					param.append("&msgid=");
					param.append(Uri.encode(msgId));
				}
				if(!TextUtils.isEmpty(fcmMessageId)){
					param.append("&fcm_msg=");
					param.append(Uri.encode(fcmMessageId));
				}
				param.append("&action=");
				param.append(action);
				SdkUtils.appendRegIdTime(context, param, strSource);
		        ReportData data = BussinessData.getInstance().getReportData(context);
				param.append(data.toReportFeedbackPublic());
				param.append(SdkUtils.toStringExtParamsCheck(data.getExtParamsMap(), map));
		        
		        HttpUpload httpUpload = new HttpUpload();
		        boolean uploaded = httpUpload.uploadData(dependsData.getReportFeedBackUrl(), null, mReportActionObserver,param.toString());
		        if(null != onStateListener)
		        {
		        	onStateListener.OnResult(uploaded);
		        }

		    } 
		});		
	}
}
