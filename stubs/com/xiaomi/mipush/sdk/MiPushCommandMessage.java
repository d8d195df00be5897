/*
 * Unlike the SDK's class, result code, reason and category stay 0 or null.
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

/** Stand-in for the MiPush SDK's MiPushCommandMessage: a command, its arguments and its result. */
public class MiPushCommandMessage {
    private String command;
    private List<String> commandArguments;
    private long resultCode;
    private String reason;
    private String category;

    public MiPushCommandMessage(String command, List<String> commandArguments) {
        this.command = command;
        this.commandArguments = commandArguments;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    public String getCategory() {
        return category;
    }
}
