/*
 * Loads push configuration once per process from the bundled asset cmpush_config and serves it to
 * the rest of the SDK. getInstance builds the single instance. Its constructor reads the asset and
 * hands the text to parsePushRes, which fills the app flag, the two base URLs and one PushResource
 * per provider section. Getters then read these fields without further I/O. The report URL getters
 * also need setUrlFlag to have been called.
 */
package com.cmcm.sdk.push.bean;

import android.content.Context;
import android.content.res.AssetManager;

import com.cmcm.sdk.push.api.CMPushSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class DependsData {
	private static final String REGID_URL = "/rpc/device/register";
	private static final String FEEDBACK_URL = "/rpc/feedback/android";
	private static final String PUSH_RES = "cmpush_config";
	
	/**
	 * Chooses which base URL the report getters use; while it is null (setUrlFlag not called) they
	 * return an empty string.
	 */
	private CMPushSDK.Server serverFlag;

	private static DependsData instance = null;

	private boolean mbInited = false;

	private String appflag;
	// 国内域名
	private String domesticurl;
	// 国外域名
	private String overseasurl;

	// google gcm 初始化所需的资源
	private PushResource mGCMResource;
	// 小米 初始化所需的资源
	private PushResource mXiaomiResource;
	// OPPO 初始化所需的资源
	private PushResource mOppoResource;

	/**
	 * Each resource stays null when its section is absent or is not a JSON object, so the provider
	 * getters return null for a missing configuration.
	 */
	private PushResource mHuaweiResource;
	private DependsData(Context context) {
		init(context);
	}

	/**
	 * A null context before the first construction returns null. Once built, the instance is kept
	 * even if loading failed, and because init only runs from the constructor, the asset is not
	 * read again.
	 */
	public synchronized static DependsData getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new DependsData(context);
		}
		return instance;
	}
	
	public void setUrlFlag(CMPushSDK.Server flag) {
		serverFlag = flag;
	}

	public boolean isInited() {
		return mbInited;
	}

	private void init(Context context) {
		if (isInited() || context == null) {
			return;
		}
		try {
			AssetManager assetManager = context.getAssets();
			InputStream is = assetManager.open(PUSH_RES);
			byte[] buffer = new byte[1024];
			String contentString = "";
			int size = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Copies the asset in 1024-byte chunks until read reports end of stream, so a config
			// larger than the buffer is still read whole.
			while ((size = is.read(buffer)) > 0) {
				baos.write(buffer, 0, size);
			}
			is.close();
			contentString = baos.toString();
			parsePushRes(contentString);
			// Set after parsePushRes returns, and parsePushRes handles its own JSON errors. So the
			// flag means the asset was read, not that its content was valid. An asset that cannot
			// be opened leaves it false.
			mbInited = true;
		} catch (Exception e) {

		}
	}

	private void parsePushRes(String content) {
		if (content == null || content.length() == 0) {
			return;
		}
		try {
			JSONObject jsonObj = new JSONObject(content);
			appflag = jsonObj.optString("appflag");
			domesticurl = jsonObj.optString("domesticurl");
			overseasurl = jsonObj.optString("overseasurl");

			JSONObject gcmObj = jsonObj.optJSONObject("gcm");
			if (gcmObj != null) {
				mGCMResource = new PushResource();
				// The gcm section stores its sendid in sAppId, which getGCMSendId returns;
				// optString gives an empty string for a missing key.
				mGCMResource.sAppId = gcmObj.optString("sendid");
			}

			JSONObject xiaomiObj = jsonObj.optJSONObject("xiaomi");
			if (xiaomiObj != null) {
				mXiaomiResource = new PushResource();
				mXiaomiResource.sAppId = xiaomiObj.optString("appid");
				mXiaomiResource.sAppKey = xiaomiObj.optString("appkey");
			}

			JSONObject oppoObj = jsonObj.optJSONObject("oppo");
			if (oppoObj != null) {
				mOppoResource = new PushResource();
				mOppoResource.sAppId = oppoObj.optString("appid");
				mOppoResource.sAppKey = oppoObj.optString("appkey");
				mOppoResource.sSecret = oppoObj.optString("appsecret");
			}

			JSONObject huaweiObj = jsonObj.optJSONObject("huawei");
			if (huaweiObj != null) {
				mHuaweiResource = new PushResource();
				mHuaweiResource.sAppId = huaweiObj.optString("appid");
				mHuaweiResource.sAppKey = huaweiObj.optString("appkey");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取GCM所需的SendId
	 */
	public String getGCMSendId() {
		return (mGCMResource == null) ? null : mGCMResource.sAppId;
	}

	/**
	 * 获取小米所需的AppID
	 */
	public String getXiaomiAppId() {
		return (mXiaomiResource == null) ? null : mXiaomiResource.sAppId;
	}

	/**
	 * 获取小米所需的AppKey
	 */
	public String getXiaomiAppKey() {
		return (mXiaomiResource == null) ? null : mXiaomiResource.sAppKey;
	}

	/**
	 * 获取OPPO所需的AppID
	 */
	public String getOppoAppId() {
		return (mOppoResource == null) ? null : mOppoResource.sAppId;
	}

	/**
	 * 获取OPPO所需的AppKey
	 */
	public String getOppoAppKey() {
		return (mOppoResource == null) ? null : mOppoResource.sAppKey;
	}

	/**
	 * 获取OPPO所需的AppSecret
	 */
	public String getOppoAppSecret() {
		return (mOppoResource == null) ? null : mOppoResource.sSecret;
	}

	public String getHuaweiAppId() {
		return (mHuaweiResource == null) ? null : mHuaweiResource.sAppId;
	}

	public String getHuaweiAppKey() {
		return (mHuaweiResource == null) ? null : mHuaweiResource.sAppKey;
	}

	public String getAppFlag() {
		return appflag;
	}

	/**
	 * 获取注册的URL
	 */
	public String getReportRegUrl() {
		if (serverFlag == CMPushSDK.Server.DOMESTIC) {
			// A domesticurl of D gives D + /rpc/device/register. If the config never loaded,
			// domesticurl is null and Java concatenation produces text starting with null.
			return domesticurl + REGID_URL;
		} else if (serverFlag == CMPushSDK.Server.OVERSEAS) {
			return overseasurl + REGID_URL;
		} else {
			return "";
		}
	}

	/**
	 * 获取反馈的URL
	 */
	public String getReportFeedBackUrl() {
		if (serverFlag == CMPushSDK.Server.DOMESTIC) {
			return domesticurl + FEEDBACK_URL;
		} else if (serverFlag == CMPushSDK.Server.OVERSEAS) {
			return overseasurl + FEEDBACK_URL;
		} else {
			return "";
		}
	}

	/**
	 * Holds one provider's credentials; sSecret is filled only for the oppo section.
	 */
	private class PushResource {
		String sAppId;
		String sAppKey;
		String sSecret;
	}
}
