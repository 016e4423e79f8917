// Stand-in for ShareSDK's PlatformDb (cn.sharesdk is served by no registry): the signed-in user of a
// platform. The stand-in signs nobody in, so it stays empty.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String getUserName() {
        return values.get("nickname");
    }

    public String getToken() {
        return values.get("token");
    }

    public boolean isValid() {
        String token = getToken();
        return token != null && token.length() > 0;
    }

    public void removeAccount() {
        values.clear();
    }
}
