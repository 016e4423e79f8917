// Stand-in for ShareSDK's Platform (cn.sharesdk is served by no registry): a sign-in through another
// app (WeChat, QQ). No such app answers here: authorize and showUser report onError when the
// platform's app is not installed, and onCancel when it is (the user came back without signing in);
// the report comes from a background thread, as the SDK's does.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mob.MobSDK;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    public abstract String getName();

    /**
     * The package of the platform's own app.
     */
    public abstract String getClientPackage();

    public PlatformDb getDb() {
        return db;
    }

    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    public boolean isSSODisabled() {
        return ssoDisabled;
    }

    /**
     * True when the platform's app is installed.
     */
    public boolean isClientValid() {
        Context context = MobSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void authorize() {
        report(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        report(ACTION_USER_INFOR);
    }

    private void report(final int action) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        final boolean installed = isClientValid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (installed) {
                    target.onCancel(Platform.this, action);
                } else {
                    target.onError(Platform.this, action, new Throwable(getName() + " client is not installed"));
                }
            }
        }, "ShareSDK-" + getName()).start();
    }
}
