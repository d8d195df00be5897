package com.cmcm.sdk.push;

import android.content.Context;

/**
 * A push platform's registration: CMPushSDK.start runs initialize, then register.
 */
public abstract class PushRegister {
    /** The registration id stored before the current registration request. */
    protected String mOldReg_id;

    /** Prepares the platform; nothing to do for a platform that needs no preparing. */
    public void initialize(Context context) {
    }

    public abstract void register(Context context);

    public abstract void unregister(Context context);

    public abstract boolean isRegistered(Context context);

    public abstract String getRegId(Context context);

    public abstract long getRegTime(Context context);

    public abstract void subScrible(Context context, String topic);

    public abstract void unSubscribe(Context context, String topic);

    public abstract void setAlias(Context context, String alias);

    public abstract void unsetAlias(Context context, String alias);
}
