/*
 * Finds a non-loopback IPv4 address by walking the addresses of every network interface. It falls
 * back to the loopback text when none matches or enumeration fails.
 */
package com.norlaro.apppaysdk.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SystemUtils {

    /**
     * The device's first IPv4 address that is not a loopback one, else "127.0.0.1".
     */
    public static String getLocalIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the device has no interfaces, which ends the
            // loop at once.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 and loopback addresses are skipped; the first match in enumeration
                    // order wins.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.info(SystemUtils.class, "no network interface: " + e);
        }
        return "127.0.0.1";
    }
}
