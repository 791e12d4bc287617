/*
 * Static bridge methods that take string arguments, mostly JSON, and return strings. Each method
 * parses its input on the calling thread, then posts the real SDK call to the UI thread through
 * AppActivityDelegate.sAppActivity.runOnUiThread. It returns at once, before that posted work
 * runs. Methods that report an outcome do so later by passing a result string and an int listener
 * handle to Cocos2dxPlatformUtils.callLuaFuncAndReleaseListenerOnGLThread. A JSONException is
 * logged and nothing is posted, and the caller still gets "". getVideoState and isLoginDy instead
 * query synchronously and return "true" or "false".
 */
package com.caldalin.gameapp.platform;

import com.caldalin.gameapp.AppActivityDelegate;
import com.caldalin.gameapp.utils.InvokeCallback;
import com.caldalin.gameapp.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUtils {
	/**
	 * The raw id is not JSON. startSession sets the flags that TalkingDataManager.onResume and
	 * onPause check, so until this posted call runs, those two calls do nothing.
	 */
	public static String startTDSession(final String id) {
		// The parameter is final so the Runnable can capture it. The returned "" says nothing
		// about whether the posted call succeeded.
		AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TalkingDataManager.getInstance().startSession(id);
			}
		});
		return "";
	}

	public static String setTDAcount(String str) {
		try {
			// Malformed JSON or a missing "id" throws JSONException, so the catch below runs and
			// no account is set.
			JSONObject jsonObject = new JSONObject(str);

			final String id = jsonObject.getString("id");
			AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the id comes from the input. The other fields are fixed: name "guest",
					// level 0, sex 0 (UNKNOW in setUserId), age 0 and server "s1".
					TalkingDataManager.getInstance().setUserId(id, 0, "guest", 0, 0, 0, "s1");
				}
			});
		} catch (JSONException e) {
			LogUtils.e("error", e);
		}

		return "";
	}

	/**
	 * Expects {"iapId","orderId","price","currency","count","payType"}. For example,
	 * {"iapId":"p1","orderId":"o9","price":6.0,"currency":"CNY","count":60,"payType":"x"} leads to
	 * requestTDCharge("o9","p1",6.0,"CNY",60,"x").
	 */
	public static String onTDChargeRequst(String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);

			final String iapId = jsonObject.getString("iapId");
			final String orderId = jsonObject.getString("orderId");
			final double price = jsonObject.getDouble("price");
			final String currency = jsonObject.getString("currency");
			final int count = jsonObject.getInt("count");
			final String payType = jsonObject.getString("payType");
			AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The argument order differs from the reading order: orderId comes first, then
					// iapId.
					TalkingDataManager.getInstance().requestTDCharge(orderId, iapId, price, currency, count, payType);
				}
			});
		} catch (JSONException e) {
			LogUtils.e("error", e);
		}

		return "";
	}

	/**
	 * Takes the raw order id, not JSON, and forwards it unchanged to chargeTDSuccess.
	 */
	public static String onTDChargeSuccess(final String orderId) {
		AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TalkingDataManager.getInstance().chargeTDSuccess(orderId);
			}
		});
		return "";
	}

	/**
	 * Expects {"amount": number, "reason": string}. A missing key throws, and nothing is posted.
	 */
	public static String onTDReward(String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			final double amount = jsonObject.getDouble("amount");
			final String reason= jsonObject.getString("reason");
			AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable()
			{
			@Override
			public void run()
			{
				TalkingDataManager.getInstance().onTDReward(amount, reason);
			}});
			
		} catch (JSONException e) {
			LogUtils.e("error", e);
		}
		return "";
	}

	public static String onTDPurchase(String str)
	{
		try {
			JSONObject jsonObject = new JSONObject(str);
			final String itemName = jsonObject.getString("item");
			final int count = jsonObject.getInt("count");
			// getInt truncates a fractional number, so a price of 2.5 becomes 2.
			final int price = jsonObject.getInt("price");
			
			AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TalkingDataManager.getInstance().purchaseTDItem(itemName, count, price);
				}
			});
		} catch (JSONException e) {
			LogUtils.e("error", e);
		}
		return "";
	}

	/**
	 * Expects {"item": string, "count": int}.
	 */
	public static String onTDUse(String str) {

		try {
			JSONObject jsonObject = new JSONObject(str);
			final String itemName = jsonObject.getString("item");
			final int count = jsonObject.getInt("count");
			
			AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TalkingDataManager.getInstance().onTDUse(itemName, count);
				}
			});
		} catch (JSONException e) {
			LogUtils.e("error", e);
		}
		return "";
	}

	/**
	 * The mission id is passed raw, not as JSON, as it is in onTDComplete.
	 */
	public static String onTDBegin(final String missionId) {
		AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TalkingDataManager.getInstance().onTDBegin(missionId);
			}
		});
		return "";
	}

	public static String onTDComplete(final String missionId) {
		AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TalkingDataManager.getInstance().onTDComplete(missionId);
			}
		});

		return "";
	}

	/**
	 * Expects {"missionId","cause"}. Both are required strings.
	 */
	public static String onTDFailed(String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			final String missionId = jsonObject.getString("missionId");
			final String cause = jsonObject.getString("cause");
			AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TalkingDataManager.getInstance().onTDFailed(missionId, cause);
				}
			});
		} catch (JSONException e) {
			LogUtils.e("error", e);
		}
		return "";
	}

	/**
	 * For example, {"event":"lvl","a":1,"b":"x"} leads to logTDEvent("lvl", {a=1, b="x"}). Values
	 * keep their JSON types, so a nested object stays a JSONObject.
	 */
	public static String onTDEvent(final String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			final String eventId = jsonObject.getString("event");
			// The map is filled completely before the Runnable is posted, and it is not touched
			// afterwards.
			final Map<String, Object> eventMap = new HashMap<String, Object>();
			// every key except "event" becomes an event parameter
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (!key.equals("event"))
					eventMap.put(key, jsonObject.get(key));
			}
			AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TalkingDataManager.getInstance().logTDEvent(eventId, eventMap);
				}
			});
			return "";
		} catch (JSONException e) {
			LogUtils.e("error", e);
		}
		return "";
	}
	
	/**
	 * Forwards to ByteSdkManager.onEnterGame, not to TalkingDataManager. playerId and sex must be
	 * ints.
	 */
	public static String onTDLogin(String str) {
	    
        try {
            JSONObject jsonObject = new JSONObject(str);
            final String snsId      = jsonObject.getString("snsId");
            final int    playerId   = jsonObject.getInt  ("playerId");
            final String nick       = jsonObject.getString("nick");
            final int    sex        = jsonObject.getInt  ("sex"); //0 未知 1,男，2女
            AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ByteSdkManager.getInstance().onEnterGame(snsId, playerId, nick, sex);
                }
            });
        } catch (JSONException e) {
            LogUtils.e("error", e);
        }
        return "";
	}
	
	public static String onTDEventRaw(final String str) {
	    return "";
    }

	/**
	 * For example, {"event":"e","k":2} leads to sendEvent("e", {"k":2}). The same parsed object is
	 * passed on, minus its "event" key.
	 */
	public static String onTouTiaoEventRaw(final String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			final String eventId = jsonObject.getString("event");
			// The key is removed before posting, so the Runnable sees only the parameters.
			jsonObject.remove("event");
			AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ByteSdkManager.getInstance().sendEvent(eventId, jsonObject);
				}
			});
		} catch (JSONException e) {
			LogUtils.e("error", e);
		}
		return "";
	}

	public static String initVideoAd(String str) {
		return "";
	}

	/**
	 * msg is ignored. listener is the int handle that receives the result once the video flow
	 * reports back.
	 */
	public static String playRewardVideo(String msg, final int listener) {
		AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdManager.getInstance().playVideo(new PlatformCallback() {
					@Override
					public void callback(int errorCode, String message) {
						String resultStr = "false";
						// Only errorCode 1 counts as success. Any other code, such as 0 or -1,
						// yields "false".
						if (errorCode == 1) {
							resultStr = "true";
						}

						Cocos2dxPlatformUtils.callLuaFuncAndReleaseListenerOnGLThread(listener, resultStr);
					}
				});
			}
		});
		return "";
	}
	
	
	/**
	 * Runs on the calling thread without posting. The argument is ignored, and "" is passed to
	 * getVideoState.
	 */
	public static String getVideoState(String msg) {
		return AdManager.getInstance().getVideoState("") ? "true" : "false";
	}


	/**
	 * The three outcomes map to "true" (success), "false" (error) and "" (cancel), so the receiver
	 * can tell a cancel from a failure.
	 */
	public static String loginDy(String msg, final int listener) {
		AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null first argument is passed, and msg is never used.
				ByteSdkManager.getInstance().login(null, new InvokeCallback() {
							@Override
							public void onError(int errorCode, String message) {
								Cocos2dxPlatformUtils.callLuaFuncAndReleaseListenerOnGLThread(listener, "false");
							}

							@Override
							public void onSuccess(Object object) {
								Cocos2dxPlatformUtils.callLuaFuncAndReleaseListenerOnGLThread(listener, "true");
							}

							@Override
							public void onCancel() {
								Cocos2dxPlatformUtils.callLuaFuncAndReleaseListenerOnGLThread(listener, "");
							}
						});
			}
		});
		return "";
	}


	/**
	 * Uses the same three-way mapping as loginDy.
	 */
	public static String logoutDy(String msg, final int listener) {
		AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ByteSdkManager.getInstance().logout(null, new InvokeCallback() {
					@Override
					public void onError(int errorCode, String message) {
						Cocos2dxPlatformUtils.callLuaFuncAndReleaseListenerOnGLThread(listener, "false");
					}

					@Override
					public void onSuccess(Object object) {
						Cocos2dxPlatformUtils.callLuaFuncAndReleaseListenerOnGLThread(listener, "true");
					}

					@Override
					public void onCancel() {
						Cocos2dxPlatformUtils.callLuaFuncAndReleaseListenerOnGLThread(listener, "");
					}
				});
			}
		});
		return "";
	}

	public static String isLoginDy(String msg) {
		// Read directly on the caller's thread, unlike the posted calls.
		boolean isLogin = ByteSdkManager.getInstance().isLogin();
		return isLogin? "true" : "false";
	}

	/**
	 * VivoSdkManager.onAppExit only ever invokes onSuccess or onCancel. The listener therefore
	 * receives "true" on confirm or "" on cancel.
	 */
	public static String quitGame(String msg, final int listener) {
		AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VivoSdkManager.getInstance().onAppExit(AppActivityDelegate.sAppActivity, new InvokeCallback() {
					@Override
					public void onError(int errorCode, String message) {
						Cocos2dxPlatformUtils.callLuaFuncAndReleaseListenerOnGLThread(listener, "false");
					}

					@Override
					public void onSuccess(Object result) {
						Cocos2dxPlatformUtils.callLuaFuncAndReleaseListenerOnGLThread(listener, "true");
					}

					@Override
					public void onCancel() {
						Cocos2dxPlatformUtils.callLuaFuncAndReleaseListenerOnGLThread(listener, "");
					}
				});
			}
		});
		return "";
	}
}
