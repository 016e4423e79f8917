// Stand-in for the Lelink casting SDK (com.hpplay, served by no registry): a browse reports the
// receivers in DEVICES (at first one online stand-in receiver; a test may add more) to the browse
// listener on the main thread BROWSE_DELAY_MS later, as the SDK answers from its own thread once
// the network has been searched.
package com.hpplay.sdk.source.browse.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LelinkServiceManager implements ILelinkServiceManager {
    public static final String DEFAULT_RECEIVER_NAME = "Lelink receiver";

    /**
     * The receivers on the network. Shared by every browse and every player.
     */
    public static final List<LelinkServiceInfo> DEVICES = Collections.synchronizedList(new ArrayList<LelinkServiceInfo>());

    static {
        resetDevices();
    }

    /**
     * How long a browse takes; the screen that browses may not have its list yet when it asks.
     */
    public static long BROWSE_DELAY_MS = 500;

    private static LelinkServiceManager instance;

    private IBrowseListener browseListener;
    private boolean browsing;

    /**
     * The context may be null; the stand-in needs none.
     */
    public static synchronized LelinkServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new LelinkServiceManager();
        }
        return instance;
    }

    /**
     * Back to one online, unconnected stand-in receiver (for tests).
     */
    public static void resetDevices() {
        DEVICES.clear();
        DEVICES.add(new LelinkServiceInfo(DEFAULT_RECEIVER_NAME, true));
    }

    @Override
    public void setOnBrowseListener(IBrowseListener listener) {
        browseListener = listener;
    }

    @Override
    public void browse(int type) {
        browsing = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                IBrowseListener listener = browseListener;
                if (browsing && listener != null) {
                    List<LelinkServiceInfo> found;
                    synchronized (DEVICES) {
                        found = new ArrayList<>(DEVICES);
                    }
                    listener.onBrowse(1, found);
                }
            }
        }, BROWSE_DELAY_MS);
    }

    @Override
    public void stopBrowse() {
        browsing = false;
    }
}
