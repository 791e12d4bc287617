/*
 * Stand-in for the TalkingData analytics SDK (not served by any registry): charges and rewards,
 * each recorded as one log line under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {
    public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
            String currencyType, int virtualCurrencyAmount, String paymentType) {
        TalkingDataGA.report("onChargeRequest", orderId, iapId, currencyAmount, currencyType,
                virtualCurrencyAmount, paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        TalkingDataGA.report("onChargeSuccess", orderId);
    }

    public static void onReward(double amount, String reason) {
        TalkingDataGA.report("onReward", amount, reason);
    }
}
