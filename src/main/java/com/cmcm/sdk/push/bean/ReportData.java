package com.cmcm.sdk.push.bean;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.sdk.utils.DeviceParams;
import com.cmcm.sdk.utils.SdkUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * What the reports say of the app and the device: public parameters (package, app version, OS,
 * brand, model) and ext parameters (language, country, time zone).
 */
public class ReportData {
    private final Map<String, String> mPublic = new LinkedHashMap<String, String>();
    private final Map<String, String> mExt = new LinkedHashMap<String, String>();

    public ReportData(Context context) {
        mPublic.put("pkg", context.getPackageName());
        mPublic.put("apkversion", String.valueOf(DeviceParams.getApkVersionNum(context)));
        mPublic.put("osversion", String.valueOf(Build.VERSION.SDK_INT));
        mPublic.put("brand", Build.BRAND);
        mPublic.put("model", Build.MODEL);
        Locale locale = Locale.getDefault();
        mExt.put("language", locale.getLanguage());
        mExt.put("country", locale.getCountry());
        mExt.put("timezone", TimeZone.getDefault().getID());
    }

    public String toReportRegIdPublic() {
        return SdkUtils.toStringExtParamsNoCheck(mPublic);
    }

    /** A feedback names only the app: the device went with the registration. */
    public String toReportFeedbackPublic() {
        StringBuilder sb = new StringBuilder();
        sb.append("&pkg=").append(mPublic.get("pkg"));
        sb.append("&apkversion=").append(mPublic.get("apkversion"));
        return sb.toString();
    }

    public String toReportExtString() {
        return SdkUtils.toStringExtParamsNoCheck(mExt);
    }

    public Map<String, String> getExtParamsMap() {
        return mExt;
    }

    /**
     * Appends the public parameters to param and names, joined by "_", those of the public and ext
     * parameters and of map (where ext holds no such key) whose value differs from lastReport's;
     * "" when none does.
     */
    public String checkParamsChange(String lastReport, StringBuilder param, Map<String, String> map) {
        param.append(toReportRegIdPublic());
        Map<String, String> last = new HashMap<String, String>();
        for (String pair : lastReport.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    last.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    last.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        Map<String, String> now = new LinkedHashMap<String, String>(mPublic);
        now.putAll(mExt);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (!now.containsKey(entry.getKey())) {
                    now.put(entry.getKey(), entry.getValue());
                }
            }
        }
        StringBuilder changed = new StringBuilder();
        for (Map.Entry<String, String> entry : now.entrySet()) {
            if (!TextUtils.equals(last.get(entry.getKey()), entry.getValue() == null ? "" : entry.getValue())) {
                if (changed.length() > 0) {
                    changed.append('_');
                }
                changed.append(entry.getKey());
            }
        }
        return changed.toString();
    }

    /** The same check against the last report of the app's own parameters (map). */
    public String checkParamsChangeApp(String lastReport, StringBuilder param, Map<String, String> map) {
        return checkParamsChange(lastReport, param, map);
    }
}
