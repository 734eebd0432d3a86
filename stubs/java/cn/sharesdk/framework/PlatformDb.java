// Stand-in for ShareSDK PlatformDb: the signed-in user's data (empty, as sign-in is not available).
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private final HashMap<String, String> data = new HashMap<String, String>();

    public String get(String key) {
        return data.get(key);
    }

    public String getToken() {
        return get("token");
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserGender() {
        return get("gender");
    }

    public String getUserIcon() {
        return get("icon");
    }
}
