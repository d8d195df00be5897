/*
 * Reads report settings from an INI file named kctrl.dat in the given directory, or in the default
 * path when none is given. When the file could not be opened, lookups fall back to defaults:
 * product 0, priority 2 and the app's configured server URL. getServerUrl maps a product section
 * to its priority, then to the common key server<priority>.
 */
package example.reportflutterplugin.kinfoc;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import example.reportflutterplugin.ReportFlutterPlugin;

public class ReportConfig {
    private IniFile store;
    boolean loaded=false;;
    public final int defaultPriority = 2;

    private final String fileName="kctrl.dat";

    /**
     * 初始化，加载配置文件
     *
     * @param configPath 配置文件路径
     */
    public ReportConfig(Context context, String configPath)
    {
        try
        {
            if (TextUtils.isEmpty(configPath)) {
                configPath = PathUtils.getDefaultPath(context);
                if(TextUtils.isEmpty(configPath)){
                    // Without any usable directory, loaded stays false and every getter returns
                    // its default.
                    return;
                }
                configPath = configPath+ File.separatorChar + fileName;
                store = new IniFile(configPath);
            } else{
                configPath = configPath + File.separatorChar+fileName;
                store = new IniFile(configPath);
            }
            loaded = true;
        }
        catch(Exception e)
        {
            loaded = false;
        }
    }

    public int getProductId(){
        int productId = 0;
        if(loaded){
            productId = this.store.getInt("common", "product", 0);
        }
        return productId;
    }

    /**
     * 获取指定优先级
     */
    public int getPriority(String product) {
        int priority = defaultPriority;
        if (loaded)
        {
            priority = this.store.getInt(product, "priority", defaultPriority);
        }
        return priority;
    }

    public String getServer(int pri) {
        if (loaded) {
            // For priority 2 the key is "server2" in the [common] section, with the app's server
            // URL as fallback.
            String server = "server" + (pri);
            return store.getString("common", server, ReportFlutterPlugin.Companion.getAppConfig().getInfocServerUrl());
        }
        return ReportFlutterPlugin.Companion.getAppConfig().getInfocServerUrl();
    }

    public String getServerUrl(String product) {
        int priority = getPriority(product);
        return getServer(priority);
    }
}
