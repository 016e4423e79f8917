/*
 * Reports the kind and state of the active network through ConnectivityManager, opens the Wi-Fi
 * settings screen and formats the Wi-Fi IPv4 address. getNetState and isWifiUnavailable both read
 * the capabilities of whichever network is active at the moment of the call; nothing is cached.
 */
package com.robot.td.minirobot.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.Locale;

public class NetUtils {

    public enum NetState {
        NET_NO, NET_WIFI, NET_MOBILE
    }

    public static ConnectivityManager getManager() {
        return (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkCapabilities getCapabilities() {
        ConnectivityManager manager = getManager();
        return manager.getNetworkCapabilities(manager.getActiveNetwork());
    }

    public static NetState getNetState() {
        NetworkCapabilities capabilities = getCapabilities();
        // No capabilities is taken to mean no connection.
        if (capabilities == null) {
            return NetState.NET_NO;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetState.NET_WIFI;
        }
        // Wi-Fi wins when a network reports both transports; any transport other than these two
        // counts as NET_NO.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? NetState.NET_MOBILE : NetState.NET_NO;
    }

    /**
     * On Wi-Fi that doesn't reach the internet.
     */
    public static boolean isWifiUnavailable() {
        NetworkCapabilities capabilities = getCapabilities();
        // VALIDATED means the system's connectivity check reached the internet; the active network
        // is checked whatever its transport, so an unvalidated mobile network also reads as
        // unavailable.
        return capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public static void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getContext().startActivity(intent);
    }

    /**
     * This device's address on the Wi-Fi network, as a.b.c.d.
     */
    public static String getIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
    }
}
