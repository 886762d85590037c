package com.dallafen.iboapp.utility;

import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Locale;

/**
 * Device identifiers, time formatting and the addresses of the weather lookups. The addresses are
 * settings: they point at the local stand-in servers on this machine.
 */
public class Utils {
    public static String fetchPublicIpFromFirstSource = "http://127.0.0.1:18765/ip/first";
    public static String fetchPublicIpFromSecondSource = "http://127.0.0.1:18765/ip/second";
    // The public IP is appended; the answer is JSON with "lat" and "lon".
    public static String fetchLogLatUrl = "http://127.0.0.1:18765/geo/";
    // "lat=..&lon=..&APPID=" and the key are appended.
    public static String weatherURL = "http://127.0.0.1:18765/weather?";
    public static String weatherAPI_KEY = "local";
    public static String latitude;
    public static String longitude;

    /**
     * Returns the hardware address of the named interface as "AA:BB:CC:DD:EE:FF", or "" when the
     * interface does not exist or has no address.
     */
    public static String getMACAddress(String ifName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(ifName);
            if (networkInterface == null) {
                return "";
            }
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                // %02X keeps leading zeros and prints a byte as unsigned: 0x0A gives "0A" and
                // (byte) 0xFF gives "FF".
                builder.append(String.format(Locale.ENGLISH, "%02X", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may come back null; callers get "" instead.
        return deviceId == null ? "" : deviceId;
    }

    /**
     * For example 65000 gives "1:05" and 3725000 gives "1:02:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // Negative input counts as 0, and the part under a second is dropped: 1999 gives "0:01".
        long totalSeconds = Math.max(0, milliseconds) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
    }
}
