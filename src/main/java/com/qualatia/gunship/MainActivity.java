/*
 * Hosts the Unity game and connects it to Android services: in-app purchases through a Store built
 * from one Goods per SKU, ads and promotional views through Platform and a video-ad manager,
 * analytics through FlurryAgent, local notifications through AlarmManager, and saved player state
 * through SharedPreferencesHelper. Saved values are loaded into fields in onCreate and are read
 * back by plain getters. The internal* methods set a field and post a code to MyHandler, whose
 * handleMessage runs the matching _internal* method that touches views, the Platform handler or
 * storage. Purchase callbacks credit an amount from COINS_ADD at the SKU's index, save it and
 * notify the Unity object "Purchase". Daily bonus checks depend on currentServerTime, which only
 * the server-time listener sets.
 */
package com.qualatia.gunship;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends UnityPlayerActivity so the Unity player runs inside this activity, with the overlays and
 * handlers below added on top.
 */
public class MainActivity extends UnityPlayerActivity {
	/**
	 * Passed to FlurryAgent.onStartSession in onStart; the session is closed again in onStop.
	 */
	private static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	
	/**
	 * Index i here pairs with COINS_ADD[i] and with the i-th Goods built in the constructor, so
	 * both arrays and that list must stay in the same order. Indices 0 to 5 credit goldAmounts, 6
	 * to 11 credit moneyAmounts, and 12 and 13 set flags instead of adding an amount.
	 */
	private static final String[] SKU_ID = {"coin_0", "coin_1", "coin_2",
		"coin_3", "coin_4", "coin_5", 
		"diamond_0", "diamond_1", "diamond_2", "diamond_3", "diamond_4", "diamond_5", 
		"enemgy_add", "award_double"};
/**
 * For example, buying "coin_2" adds COINS_ADD[2] = 262500 to goldAmounts. The purchase callbacks
 * for indices 12 and 13 do not read their entries.
 */
private static final int[] COINS_ADD = {50000, 125000, 262500, 550000, 1500000, 3250000, 200, 500, 1050, 2200, 6000, 13000, 1, 1};

	/**
	 * Screen rectangles as left, top, right, bottom. internalShowFeatureView picks one from its
	 * rect argument and passes it as the payload of message 5 to the Platform handler. For
	 * example, the middle rectangle spans x 135 to 665 and y 410 to 480.
	 */
	private static final Rect FEATURE_VIEW_RECT_MIDDLE = new Rect(135, 410, 135+530, 410+70);
	private static final Rect FEATURE_VIEW_RECT_LEFT = new Rect(10, 420, 10+490, 420+60);
	private static final Rect FEATURE_VIEW_RECT_RIGHT = new Rect(200, 394, 200+600, 394+86);	
	private static final Rect FEATURE_VIEW_RECT_MIDDLE_LONG = new Rect(70, 394, 730, 480);
	/**
	 * Sent as the "unityClass" extra by internalSetNotification.
	 */
	public static String ActivityName = "com.qualatia.gunship.MainActivity";

	/**
	 * Wall-clock milliseconds taken in onCreate. internalGetLeftTime measures from this value.
	 */
	private long startTime;
	/**
	 * Found inside the inflated loading layout and set to GONE by _internalHideFakeloading.
	 */
	private RelativeLayout fakeLoading;
	private View mainLayout;

	/**
	 * Created in onCreate, so every load and save below depends on onCreate having run first.
	 */
	private SharedPreferencesHelper mSph;
	private boolean mIsAdFree;
	private long currentEnemyTime;
	/**
	 * Wall-clock seconds of the last energy mark. It is used only when the boot-clock difference
	 * comes out negative.
	 */
	private long lastTimeEnemyTime;
	/**
	 * Seconds of SystemClock.elapsedRealtime at the last energy mark. GetEnemyDiffTime prefers
	 * this value because it does not change when the user changes the wall clock.
	 */
	private long lastTimeEnemyTime_Clock;

	private final String ADFREE_NAME = "AdFree";
	private final String FALSE_STRING = "0";
	private final String TRUE_STRING = "1";

	/**
	 * Preference key plus its in-memory copy. The field is loaded in onCreate and written back by
	 * _internalSaveGoldAmounts.
	 */
	private final String GOLD_AMOUNTS_NAME = "gold_amounts";
	private int goldAmounts = 0;
	private final String MONEY_AMOUNTS_NAME = "money_amounts";
	private int moneyAmounts = 0;

	/**
	 * 0 until the award_double purchase sets it to 1.
	 */
	private int goldDouble = 0;
	private final String GOLD_DOUBLE = "goldDouble";

	/**
	 * 60 by default; the enemgy_add purchase raises it to 90. The same default is used when
	 * nothing is saved yet.
	 */
	private int maxEnemgy = 60;
	private final String MAX_ENEMGY = "maxEnemgy";
	
	/**
	 * Either 0 or 1. While it is 1, the show methods for the feature view and for the small
	 * full-screen views do nothing.
	 */
	private int isAdFree = 0;
	private final String IS_AD_FREE = "isAdFree";

	/**
	 * Offer start in wall-clock milliseconds. The two server-time fields are in seconds shifted by
	 * the time-zone offset, and LIMITED_TIME is one day in seconds (86400).
	 */
	private long timeLimitedOfferStartTime;
	private long lastServerTime = 0;
	private long currentServerTime = 0;
	private final int LIMITED_TIME = 60 * 60 * 24;
	/**
	 * Position in the daily bonus cycle. It is -1 before the first check, and internalCanShowBonus
	 * keeps it between 0 and 4.
	 */
	private int dailyBonusDay = -1;
	private int hasGetBonusDay = -1;
	private int mdailyBonusDay = -1;
	private boolean isSet = false;
	
	/**
	 * Preference keys exactly as stored on the device. Renaming one leaves values saved under the
	 * old name unread.
	 */
	private final String LAST_TIME_ENEMY_TIME = "enemyTime";
	private final String LAST_TIME_ENEMY_TIME_CLOCK = "clockTime";
	private final String LAST_SERVER_TIME = "lastSeverTime";
	private final String DAILY_BONUS_DAY = "dailyBonusDay";
	private final String TIME_LIMITED_OFFER_START_TIME = "timeLimitedOfferStartTime";
	
	/**
	 * Target GameObject and method for UnitySendMessage after a purchase succeeds. The message
	 * body is the SKU string.
	 */
	private String unityBillingObjectName = "Purchase";
	private String unityPurchaseSuccessFunName = "purchaseSuccess";

	
	/**
	 * Passed to the Store together with the Goods list.
	 */
	private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private Store store;
	
	private final String SELECTED_ADS_FLAGS = "selectedAdsFlags";
	/**
	 * hasGetTodayBonus is recomputed by the bonus checks. hasSetDailybonusDay makes dailyBonusDay
	 * advance only once per new day, however often internalCanShowBonus runs, until
	 * _internalSaveDailyBonus clears it.
	 */
	private boolean hasGetTodayBonus = false;
	private boolean hasSetDailybonusDay = false;
	/**
	 * Builds the Store with one Goods per SKU in SKU_ID order; each onPurchaseSuccess updates
	 * state, saves it and reports the SKU to Unity. billHandler is taken from the finished store,
	 * which is why it can be a final field assigned here.
	 */
	public MainActivity() {
		store = new Store(base64EncodedPublicKey, 
				new Goods(SKU_ID[0]) {
					@Override
					public void onPurchaseSuccess(Purchase p) {
						// coin_0 credits gold and saves it. Unlike coin_1 to coin_5, it does not
						// call _internalSetAdFree.
						goldAmounts += COINS_ADD[0];
						_internalSaveGoldAmounts();
						UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[0]);
					}
				}, 
				new Goods(SKU_ID[1]) {
					@Override
					public void onPurchaseSuccess(Purchase p) {
						// For example, coin_1 adds 125000 gold and marks the player ad-free.
						// Marking ad-free also queues hiding of the feature view.
						goldAmounts += COINS_ADD[1];
						_internalSaveGoldAmounts();
						_internalSetAdFree();
						UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[1]);
					}
				}, 
				new Goods(SKU_ID[2]) {
					@Override
					public void onPurchaseSuccess(Purchase p) {
						goldAmounts += COINS_ADD[2];
						_internalSaveGoldAmounts();
						_internalSetAdFree();
						UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[2]);
					}
				},
				new Goods(SKU_ID[3]) {
					@Override
					public void onPurchaseSuccess(Purchase p) {
						goldAmounts += COINS_ADD[3];
						_internalSaveGoldAmounts();
						_internalSetAdFree();
						UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[3]);
					}
				},
				new Goods(SKU_ID[4]) {
					@Override
					public void onPurchaseSuccess(Purchase p) {
						goldAmounts += COINS_ADD[4];
						_internalSaveGoldAmounts();
						_internalSetAdFree();
						UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[4]);
					}
				},
				new Goods(SKU_ID[5]) {
					@Override
					public void onPurchaseSuccess(Purchase p) {
						goldAmounts += COINS_ADD[5];
						_internalSaveGoldAmounts();
						_internalSetAdFree();
						UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[5]);
					}
				},
				new Goods(SKU_ID[6]) {
					@Override
					public void onPurchaseSuccess(Purchase p) {
						// diamond_0 adds 200 to moneyAmounts. Like coin_0, it does not mark the
						// player ad-free.
						moneyAmounts += COINS_ADD[6];
						_internalSaveMoneyAmounts();
						UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[6]);
					}
				},
				new Goods(SKU_ID[7]) {
					@Override
					public void onPurchaseSuccess(Purchase p) {
						moneyAmounts += COINS_ADD[7];
						_internalSaveMoneyAmounts();
						_internalSetAdFree();
						UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[7]);
					}
				},
				new Goods(SKU_ID[8]) {
					@Override
					public void onPurchaseSuccess(Purchase p) {
						moneyAmounts += COINS_ADD[8];
						_internalSaveMoneyAmounts();
						_internalSetAdFree();
						UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[8]);
					}
				},
				new Goods(SKU_ID[9]) {
					@Override
					public void onPurchaseSuccess(Purchase p) {
						moneyAmounts += COINS_ADD[9];
						_internalSaveMoneyAmounts();
						_internalSetAdFree();
						UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[9]);
					}
				},
				new Goods(SKU_ID[10]) {
					@Override
					public void onPurchaseSuccess(Purchase p) {
						moneyAmounts += COINS_ADD[10];
						_internalSaveMoneyAmounts();
						_internalSetAdFree();
						UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[10]);
					}
				},
				new Goods(SKU_ID[11]) {
					@Override
					public void onPurchaseSuccess(Purchase p) {
						moneyAmounts += COINS_ADD[11];
						_internalSaveMoneyAmounts();
						_internalSetAdFree();
						UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[11]);
					}
				},
				new Goods(SKU_ID[12]) {
					@Override
					public void onPurchaseSuccess(Purchase p) {
						// Sets maxEnemgy to 90 rather than adding COINS_ADD[12].
						_internalSaveEnemgyMax();
						UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[12]);
					}
			},
				new Goods(SKU_ID[13]) {
					@Override
					public void onPurchaseSuccess(Purchase p) {
						// Sets goldDouble to 1 rather than adding COINS_ADD[13].
						_internalSaveGoldDouble();
						UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[13]);
					}
			}
				);
				
		// callBilling posts to this handler.
		billHandler = store.getBillingHandler();
	}

	/**
	 * Chosen in onCreate by SDK level. isAdReadyToDisplay and playRewarded delegate to it and need
	 * onCreate to have run.
	 */
	VideoAds m_oVideoAds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The full-screen unit ID is configured before the activity and Platform are created.
		Platform.setFull_Admob_ID("YOUR_ADMOB_FULLSCREEN_UNIT_ID");
		super.onCreate(savedInstanceState);

		Platform.onCreate(this, true, true);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// The loading layout is laid over the Unity view at full size and stays visible until
		// HANDLER_FAKE_LOADING_HIDE is handled.
		mainLayout = getLayoutInflater().inflate(R.layout.loading, null);
		this.addContentView(mainLayout, layoutparams);

		fakeLoading = this.findViewById(R.id.fake_loading);

		startTime = System.currentTimeMillis();

		mSph = new SharedPreferencesHelper(this, "Gunship");

		// Restores saved state. On first launch the defaults apply: 0 for the amounts and flags,
		// 60 for maxEnemgy, 0 for the times and -1 for dailyBonusDay.
		goldAmounts = mSph.getInt(GOLD_AMOUNTS_NAME, 0);
		moneyAmounts = mSph.getInt(MONEY_AMOUNTS_NAME, 0);
		goldDouble = mSph.getInt(GOLD_DOUBLE, 0);
		maxEnemgy = mSph.getInt(MAX_ENEMGY, 60);
		isAdFree = mSph.getInt(IS_AD_FREE, 0);
		lastTimeEnemyTime = mSph.getLong(LAST_TIME_ENEMY_TIME, 0);
		lastTimeEnemyTime_Clock = mSph.getLong(LAST_TIME_ENEMY_TIME_CLOCK, 0);
		lastServerTime = mSph.getLong(LAST_SERVER_TIME, 0);
		dailyBonusDay = mSph.getInt(DAILY_BONUS_DAY, -1);
		timeLimitedOfferStartTime = mSph.getLong(TIME_LIMITED_OFFER_START_TIME, 0);
		
		// Stores server time in seconds, shifted by the time-zone offset, so the day division in
		// getIntervalDay counts days in that offset's zone.
		Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {
			@Override
			public void onServerTimeRecived(long data) {
				// Any negative value is stored as 0, which the bonus checks treat as no server
				// time.
				if(data == -1 || data < 0) {
					currentServerTime = 0;
				} else {
					currentServerTime = data + DGlobalPrefences.GetTimeZoneOffsetSecond();
				}
			}
			
		});
		
		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {
			@Override
			public void onFullSCreenClosed() {
				// Tells Unity's "StartUI" object that the full-screen view closed.
				UnityPlayer.UnitySendMessage("StartUI", "closeScreenView", "");
			}
		});
		
		// Tells Unity's "Platform" object that Android setup has run.
		UnityPlayer.UnitySendMessage("Platform", "onAndroidCreate", "1");
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Consumes a finished purchase asynchronously. Nothing happens if any argument is null,
		// and an IllegalStateException from the helper is printed and swallowed.
		Platform.setInAppBillingStartConsumeListener(new Resources.InAppBillingStartConsumeListener() {
			
			@Override
			public void onInAppBillingStartConsume(IabHelper mHelper, Purchase purchase,
					IabHelper.OnConsumeFinishedListener mConsumeFinishedListener) {
				if(mHelper != null && purchase != null && mConsumeFinishedListener != null) {
					try {
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					} catch (IllegalStateException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		// Uses UnityAdsMgr, also registered as the UnityAds listener, on SDK 9 and above; older
		// devices get ApplovinAdsMgr.
		if (Build.VERSION.SDK_INT >= 9)
		{
			UnityAdsMgr unityAdsMgr = new UnityAdsMgr(this);
			m_oVideoAds = unityAdsMgr;
			UnityAds.setListener(unityAdsMgr);
		} else {
			m_oVideoAds = new ApplovinAdsMgr(this);
		}
	}
	
	public boolean isAdReadyToDisplay() {
		return m_oVideoAds.isAdReadyToDisplay();
	}
	public int GetSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
	/**
	 * When no ad is ready this returns quietly without telling the caller.
	 */
	public void playRewarded()	{
		if (m_oVideoAds.isAdReadyToDisplay())
			m_oVideoAds.playRewarded();
	}
	/**
	 * Builds a PendingIntent with the same request code and action that SetNotification uses, so
	 * the alarm manager matches and cancels the alarm for that id. The context is taken from
	 * UnityPlayer.currentActivity.
	 */
	public void internalCancelNotification(int id) {
		Activity activity = UnityPlayer.currentActivity;
		AlarmManager am = (AlarmManager) activity.getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(activity, MyReceiver.class).setAction(MyReceiver.class.getName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pendingIntent);

	}
	/**
	 * Fills in ActivityName as the Unity class and the literal "type" as the type.
	 */
	public void internalSetNotification(int id,int hasGetReward, long delay, String title, String message) {
		SetNotification(id,hasGetReward, ActivityName, delay, title, message, "type");
	}

	/**
	 * The request code is the id, so each id holds one alarm, and FLAG_UPDATE_CURRENT replaces the
	 * extras of an earlier one. Id 1 repeats daily at 9:00, id 2 repeats every three days starting
	 * after delay, and any other id fires once after delay milliseconds.
	 */
	public void SetNotification(int id,int hasGetReward, String unityClass, long delay, String title, String message,
			String type) {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, MyReceiver.class).setAction(MyReceiver.class.getName());
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("id", id);
		intent.putExtra("unityClass", unityClass);
		intent.putExtra("Type", type);

		if (id == 1) {
			// daily reminder at 9:00, today or tomorrow
			Time t = new Time();
			t.setToNow();
			int beginH = 9;
			int h = t.hour;
			int m = t.minute;
			int s = t.second;
			// At 14:30:00, h is 14, so beginH becomes 33 and the delay is (118800 - 52200) s =
			// 18.5 h, which lands on tomorrow at 9:00. At 07:00 with hasGetReward 0 the delay is 2
			// h. hasGetReward 1 always moves the alarm to tomorrow.
			if(h>=9||hasGetReward==1){
				beginH = 24+9;
			}
			
			// Computed in int before widening. The largest value, 33 * 3600 * 1000 = 118,800,000,
			// fits in an int.
			long millTime = ((beginH)*3600-(h*3600+m*60+s))*1000;
			long startTime = millTime+System.currentTimeMillis();

			am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		} else if (id == 2) {
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, AlarmManager.INTERVAL_DAY * 3,
					PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}
	
	/**
	 * Records the current server time as the moment the bonus was taken and allows the next day to
	 * advance the cycle again. If no server time is known, lastServerTime is saved as 0.
	 */
	private void _internalSaveDailyBonus() {
		lastServerTime = currentServerTime;
		hasSetDailybonusDay = false;
		mSph.putLong(LAST_SERVER_TIME, lastServerTime);
		mSph.putInt(DAILY_BONUS_DAY, dailyBonusDay);
	}

	/**
	 * Queued so the save runs on MyHandler's thread.
	 */
	private void internalSaveDailyBonus() {
		myHandler.sendEmptyMessage(HANDLER_SAVE_DAILY_BONUS);
	}

	/**
	 * Requests server time, then decides using currentServerTime as last stored by the listener.
	 * Interval 0 means today's bonus was taken. Interval 1 advances the cycle once and wraps 5 to
	 * 0; for example, day 4 becomes 0. Any other interval, including the first run with
	 * lastServerTime 0, resets to day 0. The return value is false only when no server time is
	 * known.
	 */
	private boolean internalCanShowBonus() {
		Platform.getServerTime();
		if(currentServerTime != 0 && currentServerTime != -1) {
		    int intervalDay = getIntervalDay(lastServerTime, currentServerTime);
		    if(intervalDay == 0) {
		    	hasGetTodayBonus = true;
		    } else if(intervalDay == 1) {
		    	hasGetTodayBonus = false;
		    	if(!hasSetDailybonusDay) {
		    		dailyBonusDay++;
		    		hasSetDailybonusDay = true;
		    	}
		    	if(dailyBonusDay == 5) {
		    		dailyBonusDay = 0;
		    	}
		    } else {
		    	hasGetTodayBonus = false;
				dailyBonusDay = 0;
		    	
		    }
		    return true;
		} else {
			hasGetTodayBonus = false;
			return false;
		}
		
	}
	/**
	 * Does not check whether server time is known. With both times at 0 the interval is 0, and it
	 * reports true.
	 */
	private boolean internalReadHasGetTodayBonus() {
		boolean bResult = true;
		int intervalDay = getIntervalDay(lastServerTime, currentServerTime);
		if(intervalDay == 0) {
	    	hasGetTodayBonus = true;
	    } else {
	    	hasGetTodayBonus = false;
	    	bResult = false;
	    }
		return bResult;
	}
	private int internalGetDailyBonusDay() {
		return dailyBonusDay;
	}
	
	/**
	 * Compares whole day numbers, not elapsed time. For example, last 86399 and current 86400 are
	 * one second apart but give 1, while 0 and 86399 give 0.
	 */
	private int getIntervalDay(long lastTimeSeconds, long currentTimeSeconds) {
		int secondsPerDay = 60 * 60 * 24;
		return (int) (currentTimeSeconds / secondsPerDay - lastTimeSeconds / secondsPerDay);
		
	}
	private void _internalSaveTimeLimitedOffer() {
		mSph.putLong(TIME_LIMITED_OFFER_START_TIME, timeLimitedOfferStartTime);
	}
	
	
	/**
	 * time == 1 backdates the start by a full day, so internalGetRemainLimitedTime returns 0 or
	 * less at once. 1000 * 60 * 60 * 24 = 86,400,000 fits in an int.
	 */
	private void internalSaveTimeLimitedOffer(int time) {
		timeLimitedOfferStartTime = System.currentTimeMillis();
		if(time == 1) {
			timeLimitedOfferStartTime = timeLimitedOfferStartTime - 1000 * 60 * 60 * 24;
		}
		
		myHandler.sendEmptyMessage(HANDLER_SAVE_TIME_LIMITED_OFFER);
	}
	/**
	 * Seconds left in a one-day window. For example, a start one hour ago gives 86400 - 3600 =
	 * 82800. Once the window has passed the result is negative, since it is not clamped.
	 */
	private int internalGetRemainLimitedTime() {
		long elapsedMillis = System.currentTimeMillis() - timeLimitedOfferStartTime;
		return LIMITED_TIME - (int) (elapsedMillis / 1000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session is opened here and closed in onStop, so the two calls stay paired
		// with the visible lifetime.
		FlurryAgent.onStartSession(this, FLURRY_ID);
		Platform.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Platform.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Platform.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Platform.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Platform.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Store gets the result first; the superclass sees it only when the Store reports it
		// did not handle it.
		if (!store.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/********************************************************************************************
	 * 
	 * In-app billing Section
	 * 
	 ********************************************************************************************
	 */
	public void creatBilling() {
		// Runs directly or through the IAP_CREATE_BILLING message.
		store.onCreate(this);
	}

	private void disposeIAP() {
		store.onDestroy();
	}

	/**
	 * callBilling passes its argument unchanged as the message's what to the Store's handler.
	 */
	public final Handler billHandler;
	public void callBilling(int skuId) {
		billHandler.sendEmptyMessage(skuId);
	}

	/********************************************************************************************
	 * 
	 * End : In-app billing Section
	 * 
	 ********************************************************************************************
	 */
	private void _internalQuitGame() {
		// Ends the activity; queued through HANDLER_QUITGAME.
		finish();
	}

	/**
	 * Opens the store listing for this package. Any exception from startActivity is turned into a
	 * long toast instead of a crash.
	 */
	private void _internalDirectToMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url = "market://details?id=" + getPackageName();
		intent.setData(Uri.parse(url));
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast toast = Toast.makeText(this, "Market Not Work", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	// the numeric codes below are messages understood by the Platform handler
	private void _internalShowFullScreenSmall() {
		// Each Platform call below is skipped while Platform.getActivity() is null.
		if (Platform.getActivity() != null) {
			
			Message msg = Platform.getHandler(this).obtainMessage(9);
			Platform.getHandler(this).sendMessage(msg);

		}
	}
	
	private void _internalShowFullScreenSmallExit() {
		if (Platform.getActivity() != null) {
			// The payload true goes with message 17.
			Message msg = Platform.getHandler(this).obtainMessage(17, true);
			Platform.getHandler(this).sendMessage(msg);
		}
	}
	
	private void _internalHideFullScreenSmall() {
		if (Platform.getActivity() != null) {
			Platform.getHandler(this).sendEmptyMessage(16);
		}
	}

	private void _internalShowFeatureView() {
		if ((featureViewRect != null) && (Platform.getActivity() != null)) {
			// The chosen rectangle travels as the message payload. Nothing is sent when
			// featureViewRect was cleared by internalHideFeatureView.
			Message msg = Message.obtain(Platform.getHandler(this), 5, featureViewRect);
			Platform.getHandler(this).sendMessage(msg);
		}

	}

	private void _internalHideFeatureView() {
		if (Platform.getActivity() != null) {
			Platform.getHandler(this).sendEmptyMessage(6);
		}

	}

	private void _internalDisableFeatureScreen() {
		// Not sent while a full-screen view is showing.
		if (!Platform.isFullScreenShowing()) {
			if (Platform.getActivity() != null) {
				Platform.getHandler(this).sendEmptyMessage(1);
			}
		}
	}

	private void _internalHideFakeloading() {
		fakeLoading.setVisibility(View.GONE);
	}

	private void _internalMoreGames() {
		if (Platform.getActivity() != null) {
			Platform.getHandler(this).sendEmptyMessage(2);
		}
	}

	/**
	 * Persists the flag at once and queues hiding of the feature view. Purchase callbacks call it
	 * directly, and HANDLER_SETADFREE reaches it through MyHandler.
	 */
	private void _internalSetAdFree() {
		isAdFree = 1;
		mSph.putInt(IS_AD_FREE, 1);
		internalHideFeatureView();
	}

	private void _internalSaveGoldAmounts() {
		// Saves whatever goldAmounts holds; callers set the field first.
		mSph.putInt(GOLD_AMOUNTS_NAME, goldAmounts);
	}

	private void _internalSaveMoneyAmounts() {
		mSph.putInt(MONEY_AMOUNTS_NAME, moneyAmounts);
	}
	
	private void _internalSaveGoldDouble() {
		// The flag only goes from 0 to 1; nothing here sets it back.
		goldDouble = 1;
		mSph.putInt(GOLD_DOUBLE, goldDouble);
	}
	
	private void _internalSaveEnemgyMax() {
		// Fixed at 90 regardless of how often the purchase happens.
		maxEnemgy = 90;
		mSph.putInt(MAX_ENEMGY, maxEnemgy);
	}

	/**
	 * Returns true without checking anything.
	 */
	private boolean isUnityAndroidConnectSuccess() {
		return true;
	}

	/**
	 * Milliseconds since onCreate, returned as a float.
	 */
	private float internalGetLeftTime() {
		return System.currentTimeMillis() - startTime;
	}
	/**
	 * Message codes for MyHandler only, separate from the numeric codes sent to the Platform
	 * handler. Each value must be unique within MyHandler's switch.
	 */
	private final int HANDLER_RATING = 0;
	private final int HANDLER_FEATURE_VIEW_SHOW = 1;
	private final int HANDLER_FEATURE_VIEW_HIDE = 2;
	private final int HANDLER_FEATURE_SCREEN_DISABLE = 3;
	private final int HANDLER_FAKE_LOADING_HIDE = 5;
	private final int HANDLER_MOREGAMES = 6;
	private final int HANDLER_SETADFREE = 7;
	private final int HANDLER_QUITGAME = 8;

	private final int HANDLER_SAVEGOLDAMOUNTS = 9;
	private final int HANDLER_SAVE_DAILY_BONUS = 10;
	private final int HANDLER_SAVE_TIME_LIMITED_OFFER = 11;

	private final int IAP_DISPOSE = 17;
	private final int IAP_CREATE_BILLING = 18;

	private final int HANDLER_FULL_SCREEN_SMALL_SHOW = 20;
	private final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW = 21;
	private final int HANDLER_FULL_SCREEN_SMALL_HIDE = 22;
	private final int HANDLER_SAVE_MONEY_AMOUNTS = 23;
	/**
	 * The rectangle currently requested, or null after a hide. internalShowFeatureView compares
	 * against it by reference.
	 */
	private Rect featureViewRect;
	/**
	 * Created during field initialisation with no looper argument, so it is bound to the looper of
	 * the thread that constructs the activity.
	 */
	private MyHandler myHandler = new MyHandler();

	/**
	 * 1 picks left, 2 right, 3 middle-long, and any other value middle. If the same rectangle is
	 * already current, the method returns without posting, so repeated calls send one message.
	 * After a hide clears featureViewRect, the next show posts again.
	 */
	private void internalShowFeatureView(int rect) {
		if (isAdFree == 0) {
			if(rect == 1) {
				if(featureViewRect == FEATURE_VIEW_RECT_LEFT) {
					return;
				} else {
					featureViewRect = FEATURE_VIEW_RECT_LEFT;
				}
			} else if(rect == 2) {
				if(featureViewRect == FEATURE_VIEW_RECT_RIGHT) {
					return;
				} else {
					featureViewRect = FEATURE_VIEW_RECT_RIGHT;
				}
			}else if(rect == 3){
				if(featureViewRect == FEATURE_VIEW_RECT_MIDDLE_LONG) {
					return;
				} else {
					featureViewRect = FEATURE_VIEW_RECT_MIDDLE_LONG;
				}
				
			} else {
				if(featureViewRect == FEATURE_VIEW_RECT_MIDDLE) {
					return;
				} else {
					featureViewRect = FEATURE_VIEW_RECT_MIDDLE;
				}
			}
			
			myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
		}
	}

	private void internalHideFeatureView() {
		// Clearing the rectangle lets the next show call post again even with the same position.
		featureViewRect = null;
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
	}
	
	private void internalShowFullScreenSmall() {
		if (isAdFree == 0) {
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW);
		}
	}

	private void internalShowFullScreenExitSmall() {
		if (isAdFree == 0) {
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
		}
	}
	
	private void internalHideFullScreenSmall() {
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
	}
	
	private boolean internalIsFullScreenSmallShowing() {
		return Platform.isFullScreenSmallShowing();
	}

	private boolean internalIsFulScreenSmallReady() {
		return Platform.isFullScreenSmallIsReady();
	}
	
	private void internalDirectToMarket() {
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}

	private void internalDisableFeatureScreen() {
		myHandler.sendEmptyMessage(HANDLER_FEATURE_SCREEN_DISABLE);
	}

	private void internalHideFakeLoading() {
		myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
	}

	private void internalMoreGames() {
		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}

	private void internalSetAdFreeTrue() {
		myHandler.sendEmptyMessage(HANDLER_SETADFREE);
	}

	private void internalQuitGame() {
		myHandler.sendEmptyMessage(HANDLER_QUITGAME);
	}

	/**
	 * Replaces the stored total instead of adding to it, then queues the save.
	 */
	private void internalSaveGoldAmounts(int goldAmounts) {
		this.goldAmounts = goldAmounts;
		myHandler.sendEmptyMessage(HANDLER_SAVEGOLDAMOUNTS);
	}

	/**
	 * Replaces the stored total, then queues the save.
	 */
	private void internalSaveMoneyAmounts(int moneyAmounts) {
		this.moneyAmounts = moneyAmounts;
		myHandler.sendEmptyMessage(HANDLER_SAVE_MONEY_AMOUNTS);
	}
	private int internalGetGoldAmounts() {
		return goldAmounts;
	}

	private int internalGetAdFree() {
		return isAdFree;
	}
	
	private int internalMaxEnemgy() {
		return maxEnemgy;
	}
	private int internalGoldDouble() {
		return goldDouble;
	}
	
	/**
	 * isPurchase 1 logs under "purchaseCount" and any other value under "openCount". For example,
	 * i = 3 logs "coin 3".
	 */
	private void flurryEvent_onPurchase_coin(int i, int isPurchase) {
		Map<String, String> eventParams = new HashMap<String, String>();
		if (isPurchase == 1) {
			eventParams.put("purchaseCount", "coin " + i);
		}else {
			eventParams.put("openCount", "coin " + i);
		}
		FlurryAgent.logEvent("BUY_Dollar", eventParams);
	}
	private void flurryEvent_onPurchase_diamond(int i, int isPurchase) {
		Map<String, String> eventParams = new HashMap<String, String>();
		if (isPurchase == 1) {
			eventParams.put("purchaseCount", "diamond " + i);
		}else {
			eventParams.put("openCount", "diamond " + i);
		}
		FlurryAgent.logEvent("BUY_Dollar", eventParams);
	}
	
	/**
	 * i = 0 means "enemy add" and any other value means "double gold".
	 */
	private void flurryEvent_onPurchase_extra(int i, int isPurchase) {
		Map<String, String> eventParams = new HashMap<String, String>();
		if (isPurchase == 1) {
			if(i == 0) {
				eventParams.put("purchaseCount", "enemy add");
			} else {
				eventParams.put("purchaseCount", "double gold");
			}
		}else {
			if(i == 0) {
				eventParams.put("openCount", "enemy add");
			} else {
				eventParams.put("openCount", "double gold");
			}
		}
		FlurryAgent.logEvent("BUY_Dollar", eventParams);
	}

	/**
	 * Types 0 to 7 each set one parameter, and coutBonus is folded into the text where used. Any
	 * other type logs "Buy_gem" with no parameters.
	 */
	private void flurryEvent_diamond_spendType(int type, int coutBonus) {
		Map<String, String> eventParams = new HashMap<String, String>();
		if (type == 0) {
			eventParams.put("buyEnemy", "one day buy " + coutBonus + " times");
		}else if (type == 1) {
			eventParams.put("dieResume", "one battle resume " + coutBonus + " times");
		}else if (type == 2) {
			eventParams.put("stage", "health");
		} else if (type == 3) {
			eventParams.put("stage", "weapon");
		} else if (type == 4) {
			eventParams.put("slotFree", "slot free");
		} else if (type == 5) {
			eventParams.put("slot", "spend diamond slot " + coutBonus + " times");
		} else if (type == 6) {
			eventParams.put("lift", "lift buy");
		} else if(type == 7) {
			if(coutBonus == 0) {
				eventParams.put("planeAddWeapon", "close");
			} else {
				eventParams.put("planeAddWeapon", "buy");
			}
		}
		FlurryAgent.logEvent("Buy_gem", eventParams);
	}
	
	private void flurryEvent_buyPlane(int index) {
		Map<String, String> eventParams = new HashMap<String, String>();
			// For example, index 2 logs "gunship2".
			eventParams.put("buyGunship ", "gunship" + index);
		FlurryAgent.logEvent("Buy_Gunship", eventParams);
	}
	
	private void flurryEvent_buyWeapon(int index) {
		Map<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("buyWeapon", "" + index);
		FlurryAgent.logEvent("Buy_Weapon", eventParams);
	}
	
/**
 * The key itself carries the index. For example, weapon 3 at 4 stars logs weapon3 = "4".
 */
private void flurryEvent_UpgradeWeapon(int index, int starCount) {
	Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("weapon" + index , "" + starCount);
	FlurryAgent.logEvent("Upgrade_Weapon", eventParams);
	}

	private void flurryEvent_lockLevel(int level) {
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("levelLock", "level" + level);
		FlurryAgent.logEvent("Level", eventParams);
	}
	
	private void flurryEvent_LevelDiff(int type, int level) {
		Map<String, String> eventParams = new HashMap<String, String>();
		// 0 logs a play, 1 a success, and any other value a failure.
		if (type == 0) {
			eventParams.put("playLevel", "pass level " + level);
		} else if (type == 1) {
			eventParams.put("success", "success level " + level);
		}else {
			eventParams.put("fail", "fail level " + level);
		}
		FlurryAgent.logEvent("Level", eventParams);
	}
	
	private void flurryEvent_lockBoss(int type) {
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("BossLock", "boss diffculty "+type +"  lock");
		FlurryAgent.logEvent("Boss", eventParams);
	}
	
	private void flurryEvent_BossPlay(int type) {
		Map<String, String> eventParams = new HashMap<String, String>();
		// 0 is tank, 1 is ship, and any other value is plane.
		if(type==0)
		{
			eventParams.put("BossOver", "tank");
		}else if(type ==1){
			eventParams.put("BossOver", "ship");
		}else{
			eventParams.put("BossOver", "plane");
		}
		
		FlurryAgent.logEvent("Boss", eventParams);
	}
	private void flurryEvent_BossDiff(int type,int diff) {
		Map<String, String> eventParams = new HashMap<String, String>();
		// For example, type 1 with diff 2 logs "ship2".
		if(type==0)
		{
			eventParams.put("BossPass", "tank"+diff);
		}else if(type ==1){
			eventParams.put("BossPass", "ship"+diff);
		}else{
			eventParams.put("BossPass", "plane"+diff);
		}
		
		FlurryAgent.logEvent("Boss", eventParams);
	}
	
	private void flurryEvent_LoginIn(int type,int index) {
		Map<String, String> eventParams = new HashMap<String, String>();
		// Type 0 logs under "DialyBounds" and any other type under "SignIn".
		if(type==0)
		{
			eventParams.put("DialyBounds", "day" + index);
		}else {
			eventParams.put("SignIn", "day" + index);
		}
		
		FlurryAgent.logEvent("Other", eventParams);
	}
	private void flurryEvent_DialyMission(String description) {
		Map<String, String> eventParams = new HashMap<String, String>();

		eventParams.put("DailyMission", description);
		
		FlurryAgent.logEvent("Other", eventParams);
	}
	
	private void flurryEvent_AddClip(int index) {
		Map<String, String> eventParams = new HashMap<String, String>();

		eventParams.put("AddClip", "weapon" + index);
		
		FlurryAgent.logEvent("Other", eventParams);
	}
	
	private void flurryEvent_UseStage(int type) {
		Map<String, String> eventParams = new HashMap<String, String>();
		if(type==0){
			eventParams.put("UseStage", "useHealth");
		}else {
			eventParams.put("UseStage", "useWeapon");
		}

		
		FlurryAgent.logEvent("Other", eventParams);
	}
	
	private void flurryEvent_UseAimOpen(int level) {
		Map<String, String> eventParams = new HashMap<String, String>();

		eventParams.put("openAim", "level" +level);
		
		FlurryAgent.logEvent("Other", eventParams);
	}
	
	private void flurryEvent_slot(int type,int coustNum,String description) {
		Map<String, String> eventParams = new HashMap<String, String>();

		// For example, description "spin", type 1 and count 3 produce "spin_result_1_count_3".
		eventParams.put("slotResult", description + "_" + "result" + "_" + type + "_" + "count" + "_" + coustNum);
		
		FlurryAgent.logEvent("Other", eventParams);
	}
	
	/**
	 * Requests a refresh, then returns the last time the listener stored, or 0 when none is known.
	 */
	private long GetServerTime() {
		Platform.getServerTime();
		if(currentServerTime != 0 && currentServerTime != -1) {
			return currentServerTime;
		}
		return 0;
	}
	
	/**
	 * Counts the whole 360-second intervals since the last energy mark, using boot-clock seconds
	 * and falling back to wall-clock seconds when that difference is negative. For example, diff
	 * 1000 gives count 2 and remainder 280. The in-memory marks move forward by 720 seconds, and
	 * the saved marks become now minus 280, so the partial interval carries over. A count of 0
	 * changes nothing.
	 */
	private int GetEnemyDiffTime() {
		long curClockTime = SystemClock.elapsedRealtime()/1000;
		long curTime = System.currentTimeMillis()/1000;
		long diff = curClockTime - lastTimeEnemyTime_Clock;
		if(diff<0)
		{
			diff = curTime - lastTimeEnemyTime;
		}
		int count  = (int) (diff/360);
		if(count>=1)
		{
			lastTimeEnemyTime = lastTimeEnemyTime + count*360;
			mSph.putLong(LAST_TIME_ENEMY_TIME, curTime - diff%360);  
			lastTimeEnemyTime_Clock = lastTimeEnemyTime_Clock + count*360;
			mSph.putLong(LAST_TIME_ENEMY_TIME_CLOCK, curClockTime - diff%360);  
		}else{
			count = 0;
		}	
		
		return count;
	}
	
	/**
	 * Seconds until the next energy interval ends, using the same clock choice. For example, diff
	 * 1000 gives 360 - 280 = 80. An exact multiple of 360 gives 360, not 0.
	 */
	private int GetEnemyLastTime() {
		long curClockTime = SystemClock.elapsedRealtime()/1000;
		long curTime = System.currentTimeMillis()/1000;
		int diff = (int) (curClockTime - lastTimeEnemyTime_Clock);
		if(diff<0)
		{
			diff = (int) (curTime - lastTimeEnemyTime);
		}
		int nexttime = 360 - diff%360;
		return nexttime;
	}

	private int internalGetMoneyAmounts() {
		return moneyAmounts;
	}

	/**
	 * Maps each HANDLER_ or IAP_ code to its _internal* action so that work runs on this handler's
	 * thread. Codes not listed are ignored.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_RATING:
				_internalDirectToMarket();
				break;
			case HANDLER_FEATURE_VIEW_SHOW:
				_internalShowFeatureView();
				break;
			case HANDLER_FEATURE_VIEW_HIDE:
				_internalHideFeatureView();
				break;
			case HANDLER_FEATURE_SCREEN_DISABLE:
				_internalDisableFeatureScreen();
				break;
			case HANDLER_FAKE_LOADING_HIDE:
				_internalHideFakeloading();
				break;
			case HANDLER_MOREGAMES:
				_internalMoreGames();
				break;
			case HANDLER_SETADFREE:
				_internalSetAdFree();
				break;
			case HANDLER_QUITGAME:
				_internalQuitGame();
				break;
			case HANDLER_SAVEGOLDAMOUNTS:
				_internalSaveGoldAmounts();
				break;
			case HANDLER_SAVE_DAILY_BONUS:
				_internalSaveDailyBonus();
				break;
			case HANDLER_SAVE_TIME_LIMITED_OFFER:
				_internalSaveTimeLimitedOffer();
				break;
			case IAP_DISPOSE:
				disposeIAP();
				break;
			case IAP_CREATE_BILLING:
				creatBilling();
				break;
			case HANDLER_FULL_SCREEN_SMALL_SHOW:
				_internalShowFullScreenSmall();
				break;
			case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
				_internalShowFullScreenSmallExit();
				break;
			case HANDLER_FULL_SCREEN_SMALL_HIDE:
				_internalHideFullScreenSmall();
				break;
			case HANDLER_SAVE_MONEY_AMOUNTS:
				_internalSaveMoneyAmounts();
				break;
			}
		}
	}
}
