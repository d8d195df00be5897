/*
 * Carries one platform command's result as a plain mutable holder; a platform fills it with the
 * setters and CMPushSDKDispatch.onCommandResult copies each field into a broadcast's extras.
 */
package com.cmcm.sdk.push.api;

import java.util.List;

/** A platform's answer to a command (register, set-alias, subscribe-topic...). */
public class CMPushCommandMessage {
    /**
     * Unset fields stay null, and resultCode 0, and go into the broadcast as such.
     */
    private String command;
    /**
     * May stay null; onCommandResult then leaves out the "arguments" extra, and otherwise copies
     * the list into an ArrayList.
     */
    private List<String> commandArguments;
    private long resultCode;
    private String reason;
    private String category;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public void setCommandArguments(List<String> commandArguments) {
        this.commandArguments = commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
