// Stand-in for the Lelink casting SDK (com.hpplay, served by no registry): what to push to the
// receiver.
package com.hpplay.sdk.source.api;

public class LelinkPlayerInfo {
    /**
     * 101 audio, 102 video, 103 picture.
     */
    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
