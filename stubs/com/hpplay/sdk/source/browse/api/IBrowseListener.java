// Stand-in for the Lelink casting SDK (com.hpplay, served by no registry): the result of a browse.
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {
    /**
     * resultCode 1 = the receivers found; list is a copy, the receivers in it are the known ones.
     */
    void onBrowse(int resultCode, List<LelinkServiceInfo> list);
}
