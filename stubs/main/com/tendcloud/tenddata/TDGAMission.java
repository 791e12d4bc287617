/*
 * Stand-in for the TalkingData analytics SDK (not served by any registry): missions, each
 * recorded as one log line under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

public class TDGAMission {
    public static void onBegin(String missionId) {
        TalkingDataGA.report("onBegin", missionId);
    }

    public static void onCompleted(String missionId) {
        TalkingDataGA.report("onCompleted", missionId);
    }

    public static void onFailed(String missionId, String cause) {
        TalkingDataGA.report("onFailed", missionId, cause);
    }
}
