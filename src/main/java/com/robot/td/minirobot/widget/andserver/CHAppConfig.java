package com.robot.td.minirobot.widget.andserver;

import android.content.Context;

import com.robot.td.minirobot.utils.DownLoadUtils;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.AssetsWebsite;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;

import java.io.File;

/**
 * What the local web server of CHThreejsActivity serves (found through ConfigRegister): the viewer
 * page from the assets folder "threejs" (http://localhost:8080/index.html) and the downloaded 3D
 * models from DownLoadUtils' 3D folder (http://localhost:8080/&lt;name&gt;.zip).
 */
public class CHAppConfig implements WebConfig {

    public static final String ASSETS_ROOT = "/threejs";

    @Override
    public void onConfig(Context context, Delegate delegate) {
        delegate.addWebsite(new AssetsWebsite(context, ASSETS_ROOT));
        File models = DownLoadUtils.getInternalFile(context, DownLoadUtils.CONSTRUCT_3D);
        models.mkdirs();
        delegate.addWebsite(new StorageWebsite(models.getAbsolutePath()));
    }
}
