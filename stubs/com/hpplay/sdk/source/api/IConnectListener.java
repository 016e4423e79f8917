// Stand-in for the Lelink casting SDK (com.hpplay, served by no registry): connection changes of a
// LelinkPlayer.
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface IConnectListener {
    /**
     * protocol: 1 = Lelink.
     */
    void onConnect(LelinkServiceInfo info, int protocol);

    void onDisconnect(LelinkServiceInfo info, int what, int extra);
}
