/*
 * Reports connectivity from the active network that ConnectivityManager gives, and the device's
 * IPv4 address from the network interfaces. isConnect and getNetworkType both go through
 * activeNetwork, which turns a missing service or a SecurityException into null, so callers see
 * false or "none" rather than an exception. getIpAddress ignores its Context.
 */
package com.misarel.gsp.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Network state; needs ACCESS_NETWORK_STATE.
 */
@SuppressWarnings("deprecation")
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isConnect(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A null NetworkInfo, meaning no service, no permission or no active network, counts as
        // not connected.
        return info != null && info.isConnected();
    }

    /**
     * @return "wifi", "mobile", "none" when not connected, else the type name in lower case.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // Any other type falls back to its own name, for example "ETHERNET" becomes
                // "ethernet"; Locale.US keeps the lower-casing the same under locales such as
                // Turkish.
                return info.getTypeName().toLowerCase(Locale.US);
        }
    }

    /**
     * @return The first non-loopback IPv4 address, "" without one.
     */
    public static String getIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            // Interfaces and their addresses are scanned in the order the system lists them, so on
            // a device with several the first IPv4 match wins.
            for (NetworkInterface ni : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no address
        }
        // Reached both when no address matched and when the interface scan threw.
        return "";
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getSystemService can return null, which is passed on as no network.
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // Thrown when ACCESS_NETWORK_STATE is not granted; treated the same as having no
            // network.
            return null;
        }
    }
}
