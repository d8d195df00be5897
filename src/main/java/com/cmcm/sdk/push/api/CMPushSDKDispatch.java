package com.cmcm.sdk.push.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.sdk.http.HttpThreadPool;
import com.cmcm.sdk.push.PushUtil;
import com.cmcm.sdk.push.bean.PushMessage;

import java.util.ArrayList;

/**
 * Takes the platforms' events and hands each on to the app as a broadcast inside the app's own
 * package: the vendor's extras, then "platform" and the event's own extras.
 */
public class CMPushSDKDispatch {
    public static final String ACTION_REGISTER = "com.cmcm.sdk.push.REGISTER";
    public static final String ACTION_COMMAND_RESULT = "com.cmcm.sdk.push.COMMAND_RESULT";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.cmcm.sdk.push.NOTIFICATION_ARRIVED";
    public static final String ACTION_THROUGH_MESSAGE = "com.cmcm.sdk.push.THROUGH_MESSAGE";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.cmcm.sdk.push.NOTIFICATION_CLICKED";

    private static final CMPushSDKDispatch sInstance = new CMPushSDKDispatch();

    public static CMPushSDKDispatch getInstance() {
        return sInstance;
    }

    /**
     * Stores the platform's token and reports it: always when it is new, otherwise only when the
     * reported parameters changed, the last report failed or 22 hours passed. Extras "token".
     */
    public void onRegister(Context context, String token, Bundle extras, String platform) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        PushUtil push = PushUtil.getInstance(platform);
        int reportType = token.equals(push.getRegId(context)) ? 1 : 0;
        push.saveRegId(context, token);
        HttpThreadPool.getInstance().reportRegidExt(context, "register_" + platform, null, reportType, null);
        Intent intent = newIntent(context, ACTION_REGISTER, extras, platform);
        intent.putExtra("token", token);
        context.sendBroadcast(intent);
    }

    /** Extras "command", "arguments" (a string list), "resultCode", "reason", "category". */
    public void onCommandResult(Context context, CMPushCommandMessage message) {
        Intent intent = newIntent(context, ACTION_COMMAND_RESULT, null, null);
        intent.putExtra("command", message.getCommand());
        if (message.getCommandArguments() != null) {
            intent.putStringArrayListExtra("arguments", new ArrayList<String>(message.getCommandArguments()));
        }
        intent.putExtra("resultCode", message.getResultCode());
        intent.putExtra("reason", message.getReason());
        intent.putExtra("category", message.getCategory());
        context.sendBroadcast(intent);
    }

    /** Parses content, reports the arrival (feedback 1) when it has a head, and hands it on. */
    public void onReceiveNotification(Context context, String content, Bundle extras,
                                      CMPushSDKMessage message, String platform) {
        PushMessage.MessageHead messageHead = null;
        if (!TextUtils.isEmpty(content)) {
            PushMessage pushMsg = new PushMessage();
            content = pushMsg.parseMsg(content);
            messageHead = pushMsg.getHead();
            if (messageHead != null) {
                PushUtil.getInstance().reportFeedback(context, 1, messageHead.getPushid(),
                        messageHead.getMsgid(), platform, 1);
            }
        }
        message.setContent(content);
        message.setPlatform(platform);
        message.setMessageHead(messageHead);
        sendMessage(context, ACTION_NOTIFICATION_ARRIVED, extras, message);
    }

    public void onReceiveThroughMessage(Context context, Bundle extras, CMPushSDKMessage message) {
        sendMessage(context, ACTION_THROUGH_MESSAGE, extras, message);
    }

    public void onNotificationClicked(Context context, Bundle extras, CMPushSDKMessage message) {
        sendMessage(context, ACTION_NOTIFICATION_CLICKED, extras, message);
    }

    /** Extras "content" (without _cm_head), "through", and "pushid" and "msgid" of its head. */
    private void sendMessage(Context context, String action, Bundle extras, CMPushSDKMessage message) {
        Intent intent = newIntent(context, action, extras, message.getPlatform());
        intent.putExtra("content", message.getContent());
        intent.putExtra("through", message.isThrough());
        if (message.getMessageHead() != null) {
            intent.putExtra("pushid", message.getMessageHead().getPushid());
            intent.putExtra("msgid", message.getMessageHead().getMsgid());
        }
        context.sendBroadcast(intent);
    }

    private Intent newIntent(Context context, String action, Bundle extras, String platform) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("platform", platform);
        return intent;
    }
}
