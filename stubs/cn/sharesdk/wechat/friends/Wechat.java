// Stand-in for ShareSDK's WeChat platform (cn.sharesdk is served by no registry): sign-in through
// the WeChat app, see Platform.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getClientPackage() {
        return "com.tencent.mm";
    }
}
