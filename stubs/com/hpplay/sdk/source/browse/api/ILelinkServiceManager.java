// Stand-in for the Lelink casting SDK (com.hpplay, served by no registry): finds cast receivers.
package com.hpplay.sdk.source.browse.api;

public interface ILelinkServiceManager {
    void setOnBrowseListener(IBrowseListener listener);

    /**
     * type 0 = every kind of receiver.
     */
    void browse(int type);

    void stopBrowse();
}
