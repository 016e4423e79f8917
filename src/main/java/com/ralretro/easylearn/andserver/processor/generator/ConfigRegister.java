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
     * Keyed by process profile; the "default" entry covers profiles without their own.
     */
    public Map<String, WebConfig> mMap = new HashMap<>();

    public ConfigRegister() {
        mMap.put("default", new CHAppConfig());
    }

    @Override
    public void onRegister(Context service, String processProfile, Register register) {
        WebConfig webConfig = mMap.get(processProfile);
        if (webConfig == null) {
            // Unknown profiles use the "default" configuration.
            webConfig = mMap.get("default");
        }

        // Null only if "default" was removed from the public map; then nothing is registered.
        if (webConfig != null) {
            Delegate delegate = Delegate.newInstance();
            webConfig.onConfig(service, delegate);

            List<Website> websiteList = delegate.getWebsites();
            // A null or empty list only skips this loop.
            if (websiteList != null && !websiteList.isEmpty()) {
                for (Website website : websiteList) {
                    register.addAdapter(website);
                }
            }

            register.setMultipart(delegate.getMultipart());
        }
    }
}
