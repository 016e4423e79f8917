// Stand-in for MobSDK's entry class (com.mob:MobSDK is served by no registry): the app context,
// the app key and the privacy-policy consent that ShareSDK and SMSSDK need. Nothing is sent anywhere.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;
    private static String appkey;
    private static String appSecret;
    private static Boolean policyGranted;

    public static void init(Context context) {
        init(context, null, null);
    }

    public static void init(Context context, String appkey, String appSecret) {
        MobSDK.context = context.getApplicationContext();
        MobSDK.appkey = appkey;
        MobSDK.appSecret = appSecret;
    }

    /**
     * The context given to init; without one, the running application (the real SDK starts
     * itself from a content provider).
     */
    public static Context getContext() {
        if (context == null) {
            try {
                Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (application instanceof Context) {
                    context = (Context) application;
                }
            } catch (Exception ignored) {
            }
        }
        return context;
    }

    public static String getAppkey() {
        return appkey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    /**
     * Records whether the user accepted the privacy policy; the callback is told at once.
     */
    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    /**
     * The consent given through submitPolicyGrantResult, or null before any.
     */
    public static Boolean getPolicyGrantResult() {
        return policyGranted;
    }
}
