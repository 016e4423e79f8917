// Stand-in for ShareSDK's QQ platform (cn.sharesdk is served by no registry): sign-in through the QQ
// app, see Platform.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getClientPackage() {
        return "com.tencent.mobileqq";
    }
}
