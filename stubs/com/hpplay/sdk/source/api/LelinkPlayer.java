// Stand-in for the Lelink casting SDK (com.hpplay, served by no registry): connect marks the
// receiver connected and tells the connect listener (later, on the main thread, as the SDK answers
// from its own thread); setDataSource + start records what was pushed (pushedUrl, pushedType).
package com.hpplay.sdk.source.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class LelinkPlayer {
    private IConnectListener connectListener;
    private LelinkServiceInfo connected;
    private LelinkPlayerInfo dataSource;

    /**
     * The url and type of the last start() while connected; null and 0 before (for tests).
     */
    public String pushedUrl;
    public int pushedType;

    public LelinkPlayer(Context context) {
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public void connect(final LelinkServiceInfo info) {
        if (info == null) {
            return;
        }
        info.setConnect(true);
        connected = info;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IConnectListener listener = connectListener;
                if (listener != null) {
                    listener.onConnect(info, 1);
                }
            }
        });
    }

    public boolean disConnect(final LelinkServiceInfo info) {
        if (info == null || !info.isConnect()) {
            return false;
        }
        info.setConnect(false);
        if (connected == info) {
            connected = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IConnectListener listener = connectListener;
                if (listener != null) {
                    listener.onDisconnect(info, 212000, 0);
                }
            }
        });
        return true;
    }

    public void setDataSource(LelinkPlayerInfo info) {
        dataSource = info;
    }

    /**
     * Pushes the data source to the connected receiver; nothing happens with no receiver or no
     * source.
     */
    public void start() {
        if (connected == null || dataSource == null) {
            return;
        }
        pushedUrl = dataSource.getUrl();
        pushedType = dataSource.getType();
    }
}
