/*
 * Applies one WebConfig to an AndServer Register for a given group: the config fills a fresh
 * Delegate, each of whose websites becomes an adapter, and whose multipart setting is then passed
 * to the register.
 */
package com.ralretro.easylearn.andserver.processor.generator;

import android.content.Context;

import com.robot.td.minirobot.widget.andserver.CHAppConfig;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebServer配置
 */
public final class ConfigRegister implements OnRegister {

    /**
     * Keyed by server group; the "default" entry covers groups without their own.
     */
    public Map<String, WebConfig> mMap = new HashMap<>();

    public ConfigRegister() {
        // Only the fallback entry is created here; mMap is public, so other code can add or
        // replace group entries.
        mMap.put("default", new CHAppConfig());
    }

    @Override
    public void onRegister(Context context, String group, Register register) {
        WebConfig webConfig = mMap.get(group);
        if (webConfig == null) {
            // Unknown groups use the "default" configuration.
            webConfig = mMap.get("default");
        }

        // This guard only matters if the default entry was removed; then nothing is registered at
        // all.
        if (webConfig != null) {
            Delegate delegate = Delegate.newInstance();
            webConfig.onConfig(context, delegate);

            List<Website> websiteList = delegate.getWebsites();
            // A null or empty website list adds no adapters, but multipart is still set below.
            if (websiteList != null && !websiteList.isEmpty()) {
                for (Website website : websiteList) {
                    register.addAdapter(website);
                }
            }

            // This runs after onConfig, so it carries whatever multipart setting the config placed
            // on the delegate.
            register.setMultipart(delegate.getMultipart());
        }
    }
}
