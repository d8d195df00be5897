/*
 * Parses push payloads and detects repeated deliveries using a small head section. parseMsg or
 * parseHead fills head, from the _cm_head object or from the whole message. isRepeat then checks
 * and records the head's pushid and msgid in two bounded lists fetched from
 * BussinessData.getInstance(). A message whose repeated value is 1 counts as a repeat when its
 * pushid or msgid was seen before; other messages are only recorded.
 */
package com.cmcm.sdk.push.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送的一个通知消息体
 */
public class PushMessage implements Serializable {
    private String pushid;
    private String msgid;
    private MessageHead head;

    public MessageHead getHead() {
        return head;
    }


    public String getPushid() {
        return pushid;
    }

    public String getMsgid() {
        return msgid;
    }

    public class MessageHead implements Serializable {
        private String pushid;
        private String msgid;
        private String repeated;
        private String content;

        public String getPushid() {
            return pushid;
        }

        public void setPushid(String pushid) {
            this.pushid = pushid;
        }

        public String getMsgid() {
            return msgid;
        }

        public void setMsgid(String msgid) {
            this.msgid = msgid;
        }

        public String getRepeated() {
            return repeated;
        }

        public void setRepeated(String repeated) {
            this.repeated = repeated;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Treats the whole message as the head: content keeps the raw text, and pushid, msgid and
     * repeated come from its top level. An empty message or invalid JSON leaves any earlier head
     * unchanged.
     */
    public void parseHead(String msg) {

        try {
            if (!TextUtils.isEmpty(msg)) {
                JSONObject json = new JSONObject(msg);
                this.head = new MessageHead();
                head.setContent(msg);
                head.setPushid(json.optString("pushid"));
                head.setMsgid(json.optString("msgid"));
                head.setRepeated(json.optString("repeated"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String parseMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(msg);
            // Missing top-level ids become empty strings through optString.
            pushid = json.optString("pushid");
            msgid = json.optString("msgid");
            JSONObject jsonHead = json.optJSONObject("_cm_head");

            if (jsonHead != null) {
                head = new MessageHead();
                head.setContent(jsonHead.toString());
                head.setPushid(jsonHead.optString("pushid"));
                head.setMsgid(jsonHead.optString("msgid"));
                head.setRepeated(jsonHead.optString("repeated"));

            }

            // Removing _cm_head leaves only the payload fields in the returned JSON:
            // {"a":1,"_cm_head":{...}} becomes {"a":1}.
            if (json.has("_cm_head")) {
                json.remove("_cm_head");
            }

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Invalid JSON returns the input unchanged, and pushid, msgid and head keep their earlier
        // values.
        return msg;
    }

    public boolean isRepeat() {
        if (head == null) return false;

        if (!TextUtils.isEmpty(head.getRepeated())) {
            if ("1".equals(head.getRepeated())) {
                // Checking the pushid also records it. The msgid is checked and recorded only when
                // the pushid was not a repeat. Empty ids are never recorded and never count as
                // repeats.
                if (repeatQueue(head.getPushid(), BussinessData.getInstance().getPushidList())) {
                    return true;
                } else {
                    return repeatQueue(head.getMsgid(), BussinessData.getInstance().getMsgidList());
                }
            } else {
                addQueue();
            }
        } else {
            addQueue();
        }
        return false;
    }

    /**
     * Reached only with a non-null head. It records ids without reporting repeats, so a later
     * message flagged as repeated can match them.
     */
    private void addQueue() {
        String pushid = head.getPushid();
        if (!TextUtils.isEmpty(pushid)) {
            repeatQueue(pushid, BussinessData.getInstance().getPushidList());
        }

        String msgid = head.getMsgid();
        if (!TextUtils.isEmpty(msgid)) {
            repeatQueue(msgid, BussinessData.getInstance().getMsgidList());
        }
    }

    // Records the id at the end of a bounded queue; returns whether it was already present
    private boolean repeatQueue(String id, ArrayList<String> list) {
        boolean isRepeat = false;
        if (!TextUtils.isEmpty(id)) {
            if (list.contains(id)) {
                isRepeat = true;
                list.remove(id);
            }

            // Keeps at most 20 ids: with 20 stored, the oldest at index 0 is dropped before
            // appending. A repeated id is removed first, so it moves to the newest end instead of
            // appearing twice.
            if (list.size() < 20) {
                list.add(id);
            } else {
                list.remove(0);
                list.add(id);
            }
        }
        return isRepeat;
    }
}
