/*
 * Stand-in for the vivo ad SDK (not served by any registry): what a video ad tells its listener.
 */
package com.vivo.ad.video;

public interface VideoAdListener {
    void onAdFailed(String error);

    void onAdLoad();

    void onFrequency();

    void onNetError(String error);

    void onRequestLimit();

    void onVideoClose(int playTime);

    void onVideoCloseAfterComplete();

    void onVideoCompletion();

    void onVideoError(String error);

    void onVideoStart();
}
