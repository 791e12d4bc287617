/*
 * Stand-in for the TalkingData analytics SDK (not served by any registry): the player's account,
 * each setting recorded as one log line under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

public class TDGAAccount {
    public enum AccountType { ANONYMOUS }

    public enum Gender { UNKNOW, MALE, FEMALE }

    private final String id;

    private TDGAAccount(String id) {
        this.id = id;
    }

    public static TDGAAccount setAccount(String id) {
        TalkingDataGA.report("setAccount", id);
        return new TDGAAccount(id);
    }

    public void setAccountType(AccountType type) {
        TalkingDataGA.report("setAccountType", id, type);
    }

    public void setAccountName(String name) {
        TalkingDataGA.report("setAccountName", id, name);
    }

    public void setLevel(int level) {
        TalkingDataGA.report("setLevel", id, level);
    }

    public void setGender(Gender gender) {
        TalkingDataGA.report("setGender", id, gender);
    }

    public void setAge(int age) {
        TalkingDataGA.report("setAge", id, age);
    }

    public void setGameServer(String server) {
        TalkingDataGA.report("setGameServer", id, server);
    }
}
