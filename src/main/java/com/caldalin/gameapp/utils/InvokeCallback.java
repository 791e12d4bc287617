package com.caldalin.gameapp.utils;

/**
 * One answer of an asynchronous call: exactly one of the three methods is called.
 */
public interface InvokeCallback {
    void onSuccess(Object obj);

    void onError(int errorCode, String message);

    void onCancel();
}
