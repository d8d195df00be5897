package com.xiaomi.channel.commonutils.logger;

/** Stand-in for the MiPush SDK's LoggerInterface: where the SDK writes its log lines. */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
