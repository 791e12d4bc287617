/*
 * Stand-in for the TalkingData analytics SDK (not served by any registry): items bought and used,
 * each recorded as one log line under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

public class TDGAItem {
    public static void onPurchase(String item, int count, int price) {
        TalkingDataGA.report("onPurchase", item, count, price);
    }

    public static void onUse(String item, int count) {
        TalkingDataGA.report("onUse", item, count);
    }
}
