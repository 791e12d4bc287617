/*
 * Drives one rewarded video ad from the video ad SDK and reports its progress to the script side
 * as JSON events through notifyMsgFromNative. onAppCreate() starts the SDK with APP_ID, and
 * onCreate() stores the activity and starts the first load. Listener callbacks set state and
 * answer any waiting PlatformCallback once, with 1 for a reward and 0 otherwise. playVideo() shows
 * the ad when it has loaded, or waits for onAdLoad() to show it.
 */
package com.caldalin.gameapp.platform;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.caldalin.gameapp.utils.LogUtils;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.util.VOpenLog;
import com.vivo.mobilead.video.VideoAdParams;
import com.vivo.mobilead.video.VivoVideoAd;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager implements VideoAdListener {
	private static final String TAG = "AdManager";

	private static AdManager instance = null;

	public static AdManager getInstance() {
		if (null == instance) {
			instance = new AdManager();
		}

		return instance;
	}

	private String APP_ID = "YOUR_VIVO_APP_ID";
	private String POS_ID = "YOUR_VIVO_POS_ID";

	/**
	 * 0 is loading, 1 is loaded, 2 is a failed load or play, 3 is closed after a reward, and 4 is
	 * a frequency or request limit.
	 */
	private int state = 0;
	/**
	 * Wall-clock milliseconds of the last loadVideo() call.
	 */
	private long time = 0;
	/**
	 * The caller waiting for a result; adCallback() clears it, so each caller is answered at most
	 * once.
	 */
	private PlatformCallback callback = null;
	private Activity mActivity = null;

	private VivoVideoAd mVivoVideoAd = null;

	/**
	 * Set when playback completes, and read on close to decide whether a reward is due.
	 */
	private boolean isReward = false;

	public void onAppCreate(Application application) {
		try {
			printStatusMsg("video init start---------------------");
			// 初始化视频广告
			VivoAdManager.getInstance().init(application, APP_ID);
			VOpenLog.setEnableLog(true);
			Log.d("BEE", "[AdManager::onAppCreate] init: " + APP_ID);
			printStatusMsg("video init ok=================================");
		} catch (Exception e) {
			printStatusMsg("video init err:" + e.toString());
		}
	}

	public void onCreate(Activity activity) {
		initData(activity);
	}

	public void onDestroy(Activity activity) {
		printStatusMsg("video destroy");
	}

	private void initData(Activity activity) {
		if (APP_ID != "") {
			try {
				mActivity = activity;
				loadVideo(POS_ID);
			} catch (Exception e) {
				mVivoVideoAd = null;
				printStatusMsg("video data err:" + e.toString());
			}
		}
	}

	/**
	 * Returns false and starts a load when no ad exists yet, and returns true in state 1. In any
	 * other state it reloads if the last load began more than 60000 ms ago. For example, a failure
	 * 90 s old triggers a reload that sets state 0, so the call returns true.
	 */
	public boolean getVideoState(String adId) {
		boolean isReady = false;
		if (mVivoVideoAd == null) { // 还未创建广告
			loadVideo(adId);
		} else if (state == 1) { // 已经加载完成
			isReady = true;
		} else {
			// 超过1分钟重新加载
			if (time > 0 && new Date().getTime() - time > 60 * 1000l) {
				loadVideo(adId);
			}
			if (state == 0) {
				isReady = true;
			}
		}

		return isReady;
	}

	private void loadVideo(String adId) {
		// Each load replaces the ad object, sets state to 0, records the time and sends adReload
		// before the SDK load starts.
		VideoAdParams.Builder builder = new VideoAdParams.Builder(POS_ID);
		mVivoVideoAd = new VivoVideoAd(mActivity, builder.build(), this);
		printStatusMsg("video load");
		state = 0;
		time = new Date().getTime();
		try {
			JSONObject msg = new JSONObject();
			msg.put("event", "adReload");
			Cocos2dxPlatformUtils.notifyMsgFromNative(msg);
		} catch (JSONException e) {
			LogUtils.e("error", e);
		}
		mVivoVideoAd.loadAd();
	}

	public void playVideo(PlatformCallback callback) {
		printStatusMsg("video play");
		this.callback = callback;
		// In state 0 the callback is only stored, and onAdLoad() calls playVideo() again. In
		// states 2, 3 and 4 the caller gets 0 at once.
		if (state != 0) {

			if (state == 1) {
				mVivoVideoAd.showAd(mActivity);
			} else {
				adCallback(false);
			}
		}
	}

	private void adCallback(boolean isReward) {
		if (callback != null) {
			callback.callback(isReward ? 1 : 0, null);
			callback = null;
		}
	}

	private void printStatusMsg(String txt) {
		if (txt == null)
			return;
		Log.d(TAG, TAG + " " + txt);

	}

	@Override
	public void onAdFailed(String error) {
		Log.d(TAG, TAG + " video " + error);
		printStatusMsg("onAdFailed ===========================================" + error);
		try {
			JSONObject msg = new JSONObject();
			msg.put("event", "adLoadFailed");
			msg.put("code", error);
			Cocos2dxPlatformUtils.notifyMsgFromNative(msg);
		} catch (JSONException e) {
			LogUtils.e("error", e);
		}
		state = 2;
		adCallback(false);
	}

	@Override
	public void onAdLoad() {
		state = 1;
		try {
			JSONObject msg = new JSONObject();
			msg.put("event", "adDidLoad");
			Cocos2dxPlatformUtils.notifyMsgFromNative(msg);
		} catch (JSONException e) {
			LogUtils.e("error", e);
		}
		// A callback stored by playVideo() during loading means a show was requested, so the ad is
		// shown as soon as it loads.
		if (callback != null) {
			playVideo(callback);
		}
	}

	@Override
	public void onFrequency() {
		// Frequency and request limits both set state 4 and answer the waiting caller with 0.
		state = 4;
		adCallback(false);
	}

	@Override
	public void onNetError(String error) {
		Log.d(TAG, TAG + " video " + error);
		try {
			JSONObject msg = new JSONObject();
			msg.put("event", "adLoadFailed");
			msg.put("code", error);
			Cocos2dxPlatformUtils.notifyMsgFromNative(msg);
		} catch (JSONException e) {
			LogUtils.e("error", e);
		}
		state = 2;
		adCallback(false);
	}

	@Override
	public void onRequestLimit() {
		state = 4;
		adCallback(false);
	}

	@Override
	public void onVideoClose(int playTime) {
		// A reward is given only if onVideoCompletion() came first. A new load then starts for the
		// next show, and isReward is cleared for it.
		if (isReward) {
			state = 3;
			loadVideo(null);
			adCallback(true);
			isReward = false;
		} else {
			adCallback(false);
		}
	}

	@Override
	public void onVideoCloseAfterComplete() {
		// This close always counts as rewarded, and it reloads the same way as a completed close
		// in onVideoClose().
		state = 3;
		loadVideo(null);
		adCallback(true);
		isReward = false;
	}

	@Override
	public void onVideoCompletion() {
		printStatusMsg(" play onVideoCompletion");
		isReward = true;
	}

	@Override
	public void onVideoError(String error) {
		printStatusMsg(" play error " + error);
		state = 2;
		adCallback(false);
	}

	@Override
	public void onVideoStart() {
		try {
			JSONObject msg = new JSONObject();
			msg.put("event", "adShow");
			Cocos2dxPlatformUtils.notifyMsgFromNative(msg);
		} catch (JSONException e) {
			LogUtils.e("error", e);
		}
	}

}
