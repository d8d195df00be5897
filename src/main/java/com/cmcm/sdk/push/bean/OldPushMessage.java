/*
 * Parses a flat JSON push message into a key/value map and copies the known sections, named by
 * PushMessageSectionName constants, into typed fields. load must run first; until then every
 * getter returns its default (null, -1 or 0). Callers then use isTimeAvailable to check the
 * start/end window, isPkgAvailable to check installed-package conditions, and getValue for any raw
 * field. MessageType maps the section string and numeric codes to message kinds.
 */
package com.cmcm.sdk.push.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushMessageSectionName;
import com.cmcm.sdk.utils.CommonFunc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OldPushMessage {
	public static final String sCHANNEL_NOTIFICATION = "notification";
	public static final String sCHANNEL_INSIDE = "inside";
	public static final int sREPORT_ARRIVED = 1;
	public static final int sREPORT_CLICKED = 2;
	public static final int sREPORT_DELETED = 3;
	public static final int sREPORT_SHOWED = 5;

	private String mJsonContent = null;
	private MsgNotifyType mNotifyType;
	private int mMsgAction = -1;
	private int mMsgChannel = -1;
	private String mMsgID;
	private boolean mDelegateDownload = false;
	protected String[] mPkgsNeeded = null;
	protected String[] mNoPkgs = null;

	private String msExtraData = null;

	public boolean mbFromClickNotificationBanner = false;

	private enum MsgNotifyType {
		Notify_Shake, Notify_Ring
	}

	/**
	 * Filled by load with every top-level key and its value read through getString. Neither
	 * collection is cleared, so a second load adds to the entries of the first.
	 */
	private List<String> mKeys = new ArrayList<String>();
	private Map<String, String> mMaps = new HashMap<String, String>();
	private MessageType mMsgType = null;

	/**
	 * Start and end are compared with seconds in isTimeAvailable(); a value of 0 or below means
	 * that bound is not set.
	 */
	private long mStartTime = -1;
	private long mEndTime = -1;
	/**
	 * Stays 0 unless load finds a non-empty report-ratio value.
	 */
	private int mReportRatio = 0;

	public OldPushMessage() {

	}

	public boolean load(String content) {
		if (TextUtils.isEmpty(content)) {
			return false;
		}
		try {
			this.mJsonContent = content;
			JSONObject jsonObject = new JSONObject(content);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = jsonObject.getString(key);
				mKeys.add(key);
				mMaps.put(key, value);
			}
			String temp;
			// The section picks the message kind: notification gives TYPE_Notify, inside gives
			// TYPE_Pipe, and any other value leaves mMsgType null.
			if (mMaps.containsKey(PushMessageSectionName.KEY_SECTION)) {
				temp = mMaps.get(PushMessageSectionName.KEY_SECTION);
				if (!TextUtils.isEmpty(temp)) {
					if (temp.equals(sCHANNEL_NOTIFICATION)) {
						mMsgType = MessageType.TYPE_Notify;
					} else if (temp.equals(sCHANNEL_INSIDE)) {
						mMsgType = MessageType.TYPE_Pipe;
					}
				}
			}
			if (mMaps.containsKey(PushMessageSectionName.KEY_ACTION)) {
				temp = mMaps.get(PushMessageSectionName.KEY_ACTION);
				if (!TextUtils.isEmpty(temp)) {
					mMsgAction = (int) CommonFunc.string2Long(temp, 0);
				}
			}
			if (mMaps.containsKey(PushMessageSectionName.KEY_CHANNEL)) {
				temp = mMaps.get(PushMessageSectionName.KEY_CHANNEL);
				if (!TextUtils.isEmpty(temp)) {
					mMsgChannel = (int) CommonFunc.string2Long(temp, 0);
				}
			}
			if (mMaps.containsKey(PushMessageSectionName.KEY_START_TIME)) {
				temp = mMaps.get(PushMessageSectionName.KEY_START_TIME);
				if (!TextUtils.isEmpty(temp)) {
					mStartTime = CommonFunc.string2Long(temp, 0);
				}
			}
			if (mMaps.containsKey(PushMessageSectionName.KEY_END_TIME)) {
				temp = mMaps.get(PushMessageSectionName.KEY_END_TIME);
				if (!TextUtils.isEmpty(temp)) {
					mEndTime = CommonFunc.string2Long(temp, 0);
				}
			}
			if (mMaps.containsKey(PushMessageSectionName.KEY_REPORT_RATIO)) {
				temp = mMaps.get(PushMessageSectionName.KEY_REPORT_RATIO);
				if (!TextUtils.isEmpty(temp)) {
					mReportRatio = (int) CommonFunc.string2Long(temp, 100);
				}
			}
			if (mMaps.containsKey(PushMessageSectionName.KEY_DELEGATE_DOWNLOAD)) {
				temp = mMaps.get(PushMessageSectionName.KEY_DELEGATE_DOWNLOAD);
				if (!TextUtils.isEmpty(temp)) {
					mDelegateDownload = temp.equalsIgnoreCase("true");
				}
			}
			if (mMaps.containsKey(PushMessageSectionName.KEY_PKGS_NEED)) {
				temp = mMaps.get(PushMessageSectionName.KEY_PKGS_NEED);
				if (!TextUtils.isEmpty(temp)) {
					// Comma-separated package names are split without trimming, so a,b yields two
					// names and any spaces stay part of a name.
					mPkgsNeeded = temp.split(",");
				}
			}
			if (mMaps.containsKey(PushMessageSectionName.KEY_NO_PKGS)) {
				temp = mMaps.get(PushMessageSectionName.KEY_NO_PKGS);
				if (!TextUtils.isEmpty(temp)) {
					mNoPkgs = temp.split(",");
				}
			}
			if (mMaps.containsKey(PushMessageSectionName.KEY_MSG_ID)) {
				temp = mMaps.get(PushMessageSectionName.KEY_MSG_ID);
				if (!TextUtils.isEmpty(temp)) {
					mMsgID = temp;
				}
			}

			if (mMaps.containsKey(PushMessageSectionName.KEY_PKG_DATA)) {
				temp = mMaps.get(PushMessageSectionName.KEY_PKG_DATA);
				if (!TextUtils.isEmpty(temp)) {
					msExtraData = temp;
				}
			}

			// Any exception while parsing, such as content that is not a JSON object, is printed
			// and makes the result false.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 取得消息类型
	 *
	 * @return 取得消息类型, <b>null</b>表示未设置
	 */
	public MessageType getMsgType() {
		return mMsgType;
	}

	/**
	 * 取得消息对应的动作信息
	 *
	 * @return 消息对应的动作, -1表示未设置
	 */
	public int getAction() {
		return mMsgAction;
	}

	public int getTarget() {
		return mMsgChannel;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public int getReportRatio() {
		return mReportRatio;
	}

	public String getID() {
		return mMsgID;
	}

	public String[] getNeedPkgs() {
		return mPkgsNeeded;
	}

	public String[] getNoPkgs() {
		return mNoPkgs;
	}

	public String getValue(String key) {
		if (mMaps != null && mMaps.containsKey(key)) {
			return mMaps.get(key);
		} else
			return null;
	}

	public String getOriginalContent() {
		return mJsonContent;
	}

	public String getExtraData() {
		return msExtraData;
	}

	public enum MessageType {
		TYPE_Notify(1), TYPE_Pipe(2), TYPE_Other(3);
		private int mValue = 0;

		private MessageType(int value) {
			this.mValue = value;
		}

		/**
		 * Maps the numeric codes 1, 2 and 3 back to kinds, and any other number returns null. This
		 * overloads the enum's built-in valueOf(String).
		 */
		public static MessageType valueOf(int value) {
			switch (value) {
			case 1:
				return TYPE_Notify;
			case 2:
				return TYPE_Pipe;
			case 3:
				return TYPE_Other;
			}
			return null;
		}

		public int value() {
			return mValue;
		}
	}

	// 代理下载标志
	public boolean isDelegateDownload() {
		return mDelegateDownload;
	}

	/**
	 * Comparisons are strict. With start 100 and end 200, a nowtime of 150 passes, while 100 and
	 * 200 fail. With only end 200 set, any nowtime below 200 passes. With neither bound set, every
	 * time passes.
	 */
	public boolean isTimeAvailable(long nowtime) {
		if (mStartTime > 0 || mEndTime > 0) {
			if (mStartTime <= 0) {
				if (mEndTime > nowtime) {
					return true;
				}
			} else if (mEndTime <= 0) {
				if (mStartTime < nowtime) {
					return true;
				}
			} else {
				if (mStartTime < nowtime && mEndTime > nowtime) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	public boolean isTimeAvailable() {
		// Uses the current time in seconds, so start and end must be stored in seconds for the
		// same rules as the overload to hold.
		long now = System.currentTimeMillis() / 1000;
		if (mStartTime > 0 || mEndTime > 0) {
			if (mStartTime <= 0) {
				if (mEndTime > now) {
					return true;
				}
			} else if (mEndTime <= 0) {
				if (mStartTime < now) {
					return true;
				}
			} else {
				if (mStartTime < now && mEndTime > now) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when every needed package is installed and no excluded package is. An
	 * unset or empty list adds no condition, and a null context returns false.
	 */
	public boolean isPkgAvailable(Context context) {
		if (context == null)
			return false;
		boolean pkgNeed = true;
		boolean pkgNo = true;
		if (mPkgsNeeded != null && mPkgsNeeded.length > 0) {
			for (String pkg : mPkgsNeeded) {
				if (!isHasPackage(context, pkg)) {
					pkgNeed = false;
					break;
				}
			}
		}
		if (mNoPkgs != null && mNoPkgs.length > 0) {
			for (String pkg : mNoPkgs) {
				if (isHasPackage(context, pkg)) {
					pkgNo = false;
					break;
				}
			}
		}
		if (pkgNeed && pkgNo) {
			return true;
		}
		return false;
	}

	public boolean isBindPermanentNotify() {
		// Read from the raw map rather than from a parsed field; any casing of true counts.
		String value = getValue(PushMessageSectionName.KEY_BIND_PERMANENT_NOTIFY);
		if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}

	private boolean isHasPackage(Context context, String pkgName) {
		if (context == null || pkgName == null)
			return false;
		boolean isPkgExisted = false;
		try {
			// getPackageInfo throws when the package is not installed, so reaching the next line
			// means it exists; any exception counts as absent.
			context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_GIDS);
			isPkgExisted = true;
		} catch (Exception e) {
			// do nothing
		}
		return isPkgExisted;
	}

}
