/*
 * Pairs a Bluetooth device with its signal strength (rssi) and a connection-state code. The
 * setters let one entry be updated in place instead of being rebuilt.
 */
package com.robot.td.minirobot.model.bean;

import android.bluetooth.BluetoothDevice;

public class CHBleBean {
    public BluetoothDevice device;

    public CHBleBean(BluetoothDevice device, int rssi,int connectState) {
        this.device = device;
        this.rssi = rssi;
        this.connectState=connectState;
    }

    public int rssi;

    /**
     * The only constructor always assigns this field, so the initial 0 never survives
     * construction.
     */
    public int connectState=0;
    public BluetoothDevice getDevice() {
        return device;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getRssi() {
        return rssi;
    }
    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public int getConnectState() {
        return connectState;
    }
}
