/*
 * Holds one process-wide instance made on first use, with two id lists that callers change in
 * place and a ReportData built from the first context passed to getReportData.
 */
package com.cmcm.sdk.push.bean;

import android.content.Context;

import java.util.ArrayList;

/**
 * The process's push state: the ids of the latest messages (PushMessage's duplicate queues) and
 * the device's report data.
 */
public class BussinessData {
    private static BussinessData sInstance = null;
    /**
     * The getters return these lists themselves, not copies, so a change made by one caller is
     * seen by every other.
     */
    private final ArrayList<String> mPushidList = new ArrayList<String>();
    private final ArrayList<String> mMsgidList = new ArrayList<String>();
    private ReportData mReportData = null;

    public static synchronized BussinessData getInstance() {
        if (sInstance == null) {
            sInstance = new BussinessData();
        }
        return sInstance;
    }

    public ArrayList<String> getPushidList() {
        return mPushidList;
    }

    public ArrayList<String> getMsgidList() {
        return mMsgidList;
    }

    public synchronized ReportData getReportData(Context context) {
        // Later calls return this first object whatever context they pass.
        if (mReportData == null) {
            mReportData = new ReportData(context);
        }
        return mReportData;
    }
}
