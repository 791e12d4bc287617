/*
 * Stand-in for the vivo union SDK (an app store's account SDK, not served by any registry): the
 * user's answer to the quit question.
 */
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitConfirm();

    void onExitCancel();
}
