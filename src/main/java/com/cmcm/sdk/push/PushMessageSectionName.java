/*
 * Names the JSON keys under which a push message's sections and their fields are read, so code
 * that parses or builds a message shares one spelling of each key.
 */
package com.cmcm.sdk.push;

/** The JSON keys of a push message's sections. */
public class PushMessageSectionName {
    public static final String KEY_SECTION = "section";
    public static final String KEY_ACTION = "action";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";
    public static final String KEY_REPORT_RATIO = "report_ratio";
    public static final String KEY_DELEGATE_DOWNLOAD = "delegate_download";
    public static final String KEY_PKGS_NEED = "pkgs_need";
    public static final String KEY_NO_PKGS = "no_pkgs";
    /**
     * Written "msgid" without an underscore, unlike the other keys, so "msg_id" would miss the
     * field.
     */
    public static final String KEY_MSG_ID = "msgid";
    public static final String KEY_PKG_DATA = "pkg_data";
    public static final String KEY_BIND_PERMANENT_NOTIFY = "bind_permanent_notify";
    public static final String KEY_PUSH_VERSION = "push_version";
}
