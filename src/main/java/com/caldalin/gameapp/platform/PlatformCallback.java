package com.caldalin.gameapp.platform;

/**
 * The answer of an ad or SDK call: errorCode 1 is success.
 */
public interface PlatformCallback {
    void callback(int errorCode, String message);
}
