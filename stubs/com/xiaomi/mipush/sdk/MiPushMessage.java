package com.xiaomi.mipush.sdk;

import android.os.Bundle;

/** Stand-in for the MiPush SDK's MiPushMessage: a message's content. */
public class MiPushMessage {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        return bundle;
    }
}
