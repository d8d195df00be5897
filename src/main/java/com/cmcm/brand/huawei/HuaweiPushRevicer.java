/*
 * Bridges Huawei push receiver callbacks into the shared CMPush dispatch and tags every forwarded
 * message with the platform "huawei". A new token is cached statically and announced as a
 * registration. A pass-through payload is decoded as UTF-8, split by PushMessage into content and
 * a head, reported, and then forwarded. A notification click first unwraps its JSON extras, then
 * is reported and forwarded. Feedback goes to PushUtil only when a head was parsed. Parse failures
 * are printed and swallowed, so the message is still dispatched.
 */
package com.cmcm.brand.huawei;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushUtil;
import com.cmcm.sdk.push.api.CMPushSDKDispatch;
import com.cmcm.sdk.push.api.CMPushSDKMessage;
import com.cmcm.sdk.push.bean.PushMessage;
import com.cmcm.sdk.utils.LogUtils;
import com.huawei.hms.support.api.push.PushReceiver;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPushRevicer extends PushReceiver {
    /**
     * Holds the last token delivered by onToken in a static so other code can read it without the
     * receiver instance; each new token overwrites it.
     */
    public static String token;

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        LogUtils.d("======onToken==========");
        HuaweiPushRevicer.token = token;
        CMPushSDKDispatch.getInstance().onRegister(context, token, extras, "huawei");
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        LogUtils.d("======onPushMsg==========");
        PushMessage.MessageHead messageHead = null;

        String sContent = null;
        try {
            sContent = new String(msg, "UTF-8");
            LogUtils.d("content:" + sContent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        CMPushSDKMessage sdkMsg = new CMPushSDKMessage();
        try {
            // An empty payload is dropped here, with no feedback and no dispatch.
            if (TextUtils.isEmpty(sContent)) {
                return false;
            }
            PushMessage pushMsg = new PushMessage();
            sContent = pushMsg.parseMsg(sContent);
            messageHead = pushMsg.getHead();
            if (messageHead != null) {
                // A message that PushMessage marks as repeated is reported with code -1 and not
                // dispatched; a fresh one is reported with 1 and continues below.
                if (pushMsg.isRepeat()) {
                    PushUtil.getInstance().reportFeedback(context, -1, messageHead.getPushid(), messageHead.getMsgid(),
                            "huawei", 0);
                    return false;
                } else {
                    PushUtil.getInstance().reportFeedback(context, 1, messageHead.getPushid(),
                            messageHead.getMsgid(), "huawei", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is also reached after a caught exception, in which case sContent may still hold the
        // raw decoded text and messageHead may be null.
        sdkMsg.setContent(sContent);
        sdkMsg.setPlatform("huawei");
        sdkMsg.setThrough(true);
        sdkMsg.setMessageHead(messageHead);
        CMPushSDKDispatch.getInstance().onReceiveThroughMessage(context, bundle, sdkMsg);
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        LogUtils.d("======onEvent==========");
        super.onEvent(context, event, extras);
        // The extras are expected to carry a "pushMsg" string holding a JSON array; only its first
        // object is inspected.
        String pushMsg = extras.getString("pushMsg");
        CMPushSDKMessage sdkMessage = new CMPushSDKMessage();
        PushMessage.MessageHead messageHead = null;
        if (!TextUtils.isEmpty(pushMsg)) {
            try {
                JSONArray jsonArray = new JSONArray(pushMsg);
                JSONObject jsonObject = jsonArray.optJSONObject(0);
                if (jsonObject != null && (jsonObject.has("_cm_msg") || jsonObject.has("_cm_head"))) {
                    PushMessage pushMessage = new PushMessage();
                    pushMessage.parseHead(jsonObject.optString("_cm_head"));
                    // "_cm_msg" takes priority as the content; otherwise the object minus its head
                    // becomes the content, e.g. [{"_cm_head":"h","k":1}] yields {"k":1} and
                    // [{"_cm_head":"h"}] yields "".
                    if (jsonObject.has("_cm_msg")) {
                        pushMsg = jsonObject.optString("_cm_msg");
                    } else {
                        jsonObject.remove("_cm_head");
                        if (jsonObject.length() > 0) {
                            pushMsg = jsonObject.toString();
                        } else {
                            pushMsg = "";
                        }
                    }
                    messageHead = pushMessage.getHead();
                    if (messageHead != null) {
                        PushUtil.getInstance().reportFeedback(context, 2, messageHead
                                .getPushid(), messageHead.getMsgid(), "huawei", 1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // If the string is not a JSON array, or its first object has neither key, the raw extras
        // string is forwarded unchanged with a null head.
        sdkMessage.setContent(pushMsg);
        sdkMessage.setPlatform("huawei");
        sdkMessage.setMessageHead(messageHead);
        CMPushSDKDispatch.getInstance().onNotificationClicked(context, extras, sdkMessage);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        LogUtils.d("======onPushState==========");
    }
}
