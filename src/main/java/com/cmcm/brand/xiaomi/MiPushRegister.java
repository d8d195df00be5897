/*
 * Handles Xiaomi push registration for the SDK as a PushRegister. It passes registration, alias
 * and topic calls to MiPushClient, and reads and clears the stored registration state through
 * MiPushConfigManager. initialize hooks Xiaomi logging into LogUtils and loads the previous
 * registration ID into mOldReg_id; register refreshes that ID again before registering. Every
 * manager lookup tolerates a null manager by falling back to null or 0.
 */
package com.cmcm.brand.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushRegister;
import com.cmcm.sdk.push.PushUtil;
import com.cmcm.sdk.push.bean.DependsData;
import com.cmcm.sdk.utils.DeviceParams;
import com.cmcm.sdk.utils.LogUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Arrays;
import java.util.List;

public class MiPushRegister extends PushRegister {

    public MiPushRegister(){
        mOldReg_id = null;
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        // Xiaomi SDK log lines, with or without a throwable, go to LogUtils at debug level; the
        // throwable and the tag are ignored.
        Logger.setLogger(context, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                LogUtils.d(content);
            }

            @Override
            public void log(String content) {
                LogUtils.d(content);
            }
        });

        MiPushConfigManager manager = MiPushConfigManager.getInstanse(context);
        if(manager != null) {
            mOldReg_id = manager.getRegID();
            LogUtils.d("initialize: mOldReg_id:" + mOldReg_id);
        }
    }

    @Override
    public void register(Context context) {

        MiPushConfigManager manager = MiPushConfigManager.getInstanse(context);
        if(manager != null) {
            mOldReg_id = manager.getRegID();
        }

        // App credentials come from DependsData, built on the application context of the "mipush"
        // PushUtil. If DependsData is null, or the app ID or key is null, no registration call is
        // made.
        DependsData dependsData = DependsData.getInstance(PushUtil.getInstance("mipush").
                getApplicationContext());
        if (dependsData == null) return;
        if (dependsData.getXiaomiAppKey() != null && dependsData.getXiaomiAppId() != null) {
            MiPushClient.registerPush(context, dependsData.getXiaomiAppId(),
                    dependsData.getXiaomiAppKey());
        }

    }

    @Override
    public void unregister(Context context) {

        // After unregistering, the stored ID is blanked and the time zeroed, so getRegId returns
        // "" and isRegistered returns false.
        MiPushClient.unregisterPush(context);
        MiPushConfigManager manager = MiPushConfigManager.getInstanse(context);
        if(manager != null) {
            manager.setRegID("");
            manager.setRegTime(0);
        }
    }

    @Override
    public boolean isRegistered(Context context) {
        MiPushConfigManager manager = MiPushConfigManager.getInstanse(context);
        int regVersion = 0;
        if(manager != null) {
            regVersion = manager.getRegVersion();
        }
        // A registration only counts if it was made under the current APK version. E.g. a stored
        // version of 3 with an app version of 4 makes this return false, and so does the fallback
        // of 0 when no manager exists and the app version is nonzero.
        boolean isUpdated = regVersion != DeviceParams.getApkVersionNum(context);
        return !TextUtils.isEmpty(getRegId(context)) && !isUpdated;
    }

    @Override
    public String getRegId(Context context){
        String regID = null;
        MiPushConfigManager manager = MiPushConfigManager.getInstanse(context);
        if(manager != null) {
            regID = manager.getRegID();
        }
        return regID;
    }

    @Override
    public long getRegTime(Context context){
        long regTime = 0;
        MiPushConfigManager manager = MiPushConfigManager.getInstanse(context);
        if(manager != null) {
            regTime = manager.getRegTime();
        }
        return regTime;
    }

    @Override
    public void unSubscribe(Context context, String topic) {
        if (TextUtils.isEmpty(topic)){
            return;
        }
        // One string can name several topics; each item is unsubscribed separately.
        List<String> itemList = getAliasOrTopicsList(topic);
        for(int i = 0;i < itemList.size();i++){
            MiPushClient.unsubscribe(context, itemList.get(i), null );
        }
    }

    @Override
    public void setAlias(Context context, String alias) {
        if (TextUtils.isEmpty(alias)){
            return;
        }
        MiPushClient.setAlias(context, alias, null );
    }

    @Override
    public void unsetAlias(Context context, String alias) {
        if (TextUtils.isEmpty(alias)){
            return;
        }
        MiPushClient.unsetAlias(context, alias, null );
    }

    @Override
    public void subScrible(Context context, String topic) {
        if (TextUtils.isEmpty(topic)){
            return;
        }
        List<String> itemList = getAliasOrTopicsList(topic);
        // Each split item is subscribed on its own, with no callback category.
        for(int i = 0;i < itemList.size();i++){
            MiPushClient.subscribe(context, itemList.get(i), null);
        }
    }

    private List<String> getAliasOrTopicsList (String topics){
        // Splits on the ASCII comma, semicolon, backtick, tilde, exclamation and question marks,
        // whitespace and period, plus full-width punctuation and the middle dot. E.g.
        // "news;sports" gives "news" and "sports", while adjacent separators such as ", " leave an
        // empty item between them; String.split drops trailing empty items.
        return Arrays.asList(topics.split("[,;`~!?\\s.，。；？！·]"));
    }
}
