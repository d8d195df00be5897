/*
 * Adapts Xiaomi push receiver callbacks into the shared CMPush dispatch and tags each message with
 * the platform "mipush". Command results are copied field by field into a CMPushCommandMessage; a
 * register command with one argument also announces its token. Pass-through and clicked payloads
 * are parsed by PushMessage into content and a head, and the head drives the PushUtil feedback
 * report. Arrived notifications are forwarded without parsing. Parse failures are printed and
 * swallowed, so the content, possibly unparsed, is still dispatched.
 */
package com.cmcm.brand.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushUtil;
import com.cmcm.sdk.push.api.CMPushCommandMessage;
import com.cmcm.sdk.push.api.CMPushSDKDispatch;
import com.cmcm.sdk.push.api.CMPushSDKMessage;
import com.cmcm.sdk.push.bean.PushMessage;
import com.cmcm.sdk.utils.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        if (message == null) {
            return;
        }
        LogUtils.d("receive:" + System.currentTimeMillis());
        String command = message.getCommand();
        LogUtils.d("======onCommandResult======");
        LogUtils.d("command:" + command);
        LogUtils.d("MiPushMessageReceiver  Process.myPid():"
                + android.os.Process.myPid() +
                "    Process.myTid():" + android.os.Process.myTid());
        List<String> arguments = message.getCommandArguments();
        // Only a register command with exactly one argument counts as a registration. That
        // argument is taken as the token and announced before the generic command result, so
        // onRegister is dispatched first.
        if ("register".equals(command)) {
            if (arguments != null && arguments.size() == 1) {
                String token = arguments.get(0);
                CMPushSDKDispatch.getInstance().onRegister(context, token,
                        null, "mipush");
            }
        }
        // Every command, register included, is also forwarded as a CMPushCommandMessage that
        // mirrors the Xiaomi message fields.
        CMPushCommandMessage commandMessage = new CMPushCommandMessage();
        commandMessage.setReason(message.getReason());
        commandMessage.setCategory(message.getCategory());
        commandMessage.setCommand(message.getCommand());
        commandMessage.setResultCode(message.getResultCode());
        commandMessage.setCommandArguments(message.getCommandArguments());
        CMPushSDKDispatch.getInstance().onCommandResult(context, commandMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        String sContent = message.getContent();
        LogUtils.d("======onNotificationMessageClicked======");
        LogUtils.d("sContent:" + sContent);
        CMPushSDKMessage sdkMessage = new CMPushSDKMessage();
        PushMessage.MessageHead messageHead = null;

        try {
            // Empty content skips parsing and is dispatched as is, with a null head.
            if(!TextUtils.isEmpty(sContent)) {
                PushMessage pushMsg = new PushMessage();
                sContent = pushMsg.parseMsg(sContent);
                messageHead = pushMsg.getHead();
                // Click feedback uses code 2 with a final argument of 1, the same values the
                // Huawei click path sends.
                if(messageHead != null) {
                    PushUtil.getInstance().reportFeedback(context, 2, messageHead.getPushid(),
                            messageHead.getMsgid(), "mipush", 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        sdkMessage.setContent(sContent);
        sdkMessage.setPlatform("mipush");
        sdkMessage.setMessageHead(messageHead);
        CMPushSDKDispatch.getInstance().onNotificationClicked(context,
                message.toBundle(), sdkMessage);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        String sContent = message.getContent();
        LogUtils.d("======onReceivePassThroughMessage======");
        LogUtils.d("pushMsg:" + sContent);
        CMPushSDKMessage sdkMessage = new CMPushSDKMessage();
        PushMessage.MessageHead messageHead = null;
        try {
            // Empty pass-through content is dropped with no feedback and no dispatch.
            if(TextUtils.isEmpty(sContent)) {
                return;
            }
            PushMessage pushMsg = new PushMessage();
            sContent = pushMsg.parseMsg(sContent);
            messageHead = pushMsg.getHead();
            if (messageHead != null) {
                // Repeats are reported with -1 and dropped; new messages are reported with 1 and
                // go on to a dispatch marked as through.
                if (pushMsg.isRepeat()) {
                    PushUtil.getInstance().reportFeedback(context, -1, messageHead.getPushid(),
                            messageHead.getMsgid(), "mipush", 0);
                    return;
                } else {
                    PushUtil.getInstance().reportFeedback(context, 1, messageHead.getPushid(),
                            messageHead.getMsgid(), "mipush", 0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // After a caught exception, sContent may be the raw text and the head null, but the
        // message is still dispatched.
        sdkMessage.setContent(sContent);
        sdkMessage.setPlatform("mipush");
        sdkMessage.setThrough(true);
        sdkMessage.setMessageHead(messageHead);
        CMPushSDKDispatch.getInstance().onReceiveThroughMessage(context,
                message.toBundle(), sdkMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        CMPushSDKMessage sdkMessage = new CMPushSDKMessage();
        String sContent = message.getContent();
        LogUtils.d("======onNotificationMessageArrived======");
        LogUtils.d("sContent:" + sContent);
        // The arrival is forwarded with the raw content and an empty CMPushSDKMessage; no parsing
        // or feedback happens in this method.
        CMPushSDKDispatch.getInstance().onReceiveNotification(
                context, sContent, message.toBundle(),
                sdkMessage, "mipush");
    }


}
