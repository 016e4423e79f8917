// Stand-in for the Lelink casting SDK (com.hpplay, served by no registry): one cast receiver, with
// its name, whether it is online and whether the player is connected to it.
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {
    private String name;
    private boolean onLine;
    private boolean connect;

    public LelinkServiceInfo(String name, boolean onLine) {
        this.name = name;
        this.onLine = onLine;
    }

    public String getName() {
        return name;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }
}
