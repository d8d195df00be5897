package com.huawei.android.hms.agent.common;

/**
 * Stand-in for the HMS agent's HMSAgentLog: the agent's debug and error lines go to the
 * callback set here.
 */
public final class HMSAgentLog {
    private static IHMSAgentLogCallback sCallback;

    /** Where the agent's log lines go. */
    public interface IHMSAgentLogCallback {
        void logD(String tag, String info);

        void logV(String tag, String info);

        void logI(String tag, String info);

        void logW(String tag, String info);

        void logE(String tag, String info);
    }

    public static void setHMSAgentLogCallback(IHMSAgentLogCallback callback) {
        sCallback = callback;
    }

    public static void d(String info) {
        if (sCallback != null) {
            sCallback.logD("HMSAgent", info);
        }
    }

    public static void e(String info) {
        if (sCallback != null) {
            sCallback.logE("HMSAgent", info);
        }
    }
}
