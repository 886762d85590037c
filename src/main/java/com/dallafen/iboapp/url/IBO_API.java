package com.dallafen.iboapp.url;

/**
 * Addresses of the activation and update services. They are settings that point at the local
 * stand-in server on this machine; both end with "/".
 */
public class IBO_API {
    public static final String OLD_BASE_URL = "http://127.0.0.1:18765/ibo/old/";
    /**
     * Paths are appended straight after the trailing slash, so they must not start with one.
     */
    public static final String BASE_URL = "http://127.0.0.1:18765/ibo/";
    // File name of a downloaded update, under files/Iboapp/.
    public static final String APP_NAME = "IPTVPlayer.apk";
}
