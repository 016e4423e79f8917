// Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk is served by no registry): the answer
// to an authorisation or user-info request.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
