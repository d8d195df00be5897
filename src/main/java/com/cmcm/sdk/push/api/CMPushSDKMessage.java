package com.cmcm.sdk.push.api;

import com.cmcm.sdk.push.bean.PushMessage;

/** A received message as the app gets it: its content without _cm_head, platform and head. */
public class CMPushSDKMessage {
    private String content;
    private String platform;
    private boolean through;
    private PushMessage.MessageHead messageHead;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** Whether it came as a pass-through message rather than a notification. */
    public boolean isThrough() {
        return through;
    }

    public void setThrough(boolean through) {
        this.through = through;
    }

    public PushMessage.MessageHead getMessageHead() {
        return messageHead;
    }

    public void setMessageHead(PushMessage.MessageHead messageHead) {
        this.messageHead = messageHead;
    }
}
