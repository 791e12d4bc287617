/*
 * Lazily created singleton that forwards game analytics calls to TalkingData's static APIs. init
 * stores the Activity, and startSession initializes TalkingDataGA with it. startSession also sets
 * two flags that gate onResume and onPause. The other tracking methods forward directly to
 * TDGAAccount, TDGAVirtualCurrency, TDGAItem, TDGAMission or TalkingDataGA, without checking those
 * flags.
 */
package com.caldalin.gameapp.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caldalin.gameapp.ConfigInfo;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Map;

public class TalkingDataManager
{


    private static TalkingDataManager instance = null;
    /**
     * mActivity is null until init runs. startSession, onResume and onPause all pass it to
     * TalkingDataGA, so init must be called first.
     */
    protected Activity mActivity=null;
    /**
     * Set only by startSession. While false, onResume and onPause are no-ops.
     */
    private boolean mIsInitTalkingData = false;
    /**
     * Alternates between resume and pause, so neither call is sent twice in a row.
     */
    private boolean mIsStartSession = false;
    
    /**
     * Gets the instance.
     */
    public static TalkingDataManager getInstance()
    {
        if(instance == null)
        {
            instance = new TalkingDataManager();
        }
        return instance;
    }
    
    protected TalkingDataManager()
    {
    	
    }
    
    /**
     * Inits the service.
     * 
     * @param activity the activity
     */
    public void init(Activity activity)
    {
        mActivity = activity;
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
    }

    public void onResume()
    {
        // startSession leaves this flag true, so the first onResume after it is skipped. A resume
        // is sent only after an onPause has cleared the flag.
        if (mIsInitTalkingData && !mIsStartSession) {
            TalkingDataGA.onResume(mActivity);
            mIsStartSession = true;
        }
    }

    public void onPause()
    {
        if (mIsInitTalkingData && mIsStartSession) {
            TalkingDataGA.onPause(mActivity);
            mIsStartSession = false;
        }
    }
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}
	
	
	public void startSession(String id)
	{
        // The channel comes from ConfigInfo.gameAppChannel, not from the caller.
        TalkingDataGA.init(mActivity, id, ConfigInfo.gameAppChannel);
        mIsInitTalkingData = true;
        mIsStartSession = true;
	}

	public void setUserId(String userId, int type, String name, int level, int sex, int age, String server)
	{
	    TDGAAccount account = TDGAAccount.setAccount(userId);
	    account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
	    account.setAccountName(name);
	    account.setLevel(level);
	    // sex 0 gives UNKNOW and 1 gives MALE. Any other value, such as 2 or -1, gives FEMALE.
	    if(sex == 0)
	    {
	        account.setGender(TDGAAccount.Gender.UNKNOW);
	    }
	    else if(sex == 1)
	    {
	        account.setGender(TDGAAccount.Gender.MALE);
	    }
	    else
	    {
	        account.setGender(TDGAAccount.Gender.FEMALE);
	    }
	    account.setAge(age);
	    account.setGameServer(server);
	}
	
	/**
	 * The arguments are passed in the same order that TDGAVirtualCurrency.onChargeRequest takes
	 * them.
	 */
	public void requestTDCharge(String orderId, String iapId, double currencyAmount, String currencyType, int virtualCurrencyAmount, String paymentType)
	{
	    TDGAVirtualCurrency.onChargeRequest(orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
	}
    
	public void chargeTDSuccess(String orderId)
    {
        TDGAVirtualCurrency.onChargeSuccess(orderId);
    }
    
	public void onTDReward(double amount, String reason)
    {
        TDGAVirtualCurrency.onReward(amount, reason);
    }
	
	public void purchaseTDItem(String itemName, int count, int price)
    {
        TDGAItem.onPurchase(itemName, count, price);
    }
    
	public void onTDUse(String itemName, int count)
    {
        TDGAItem.onUse(itemName, count);
    }

	
    //---关卡
    public void onTDBegin(String mapId)
    {
        // Mission ids arrive here as mapId. onTDComplete and onTDFailed use the same id.
        TDGAMission.onBegin(mapId);
    }
    
	public void onTDComplete(String mapId)
    {
        TDGAMission.onCompleted(mapId);
    }
	
	public void onTDFailed(String mapId, String cause)
    {
        TDGAMission.onFailed(mapId, cause);
    }
	
	
	public void logTDEvent(String eventId, Map<String, Object> dict)
	{
		// The map is passed exactly as PlatformUtils.onTDEvent built it, without the "event" key.
		TalkingDataGA.onEvent(eventId, dict);
	}
}
